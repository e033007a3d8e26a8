package com.calletro.genericapp.components.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Row templates of a dynamic list. Items are laid out row by row: row n uses template
 * getRowMetaDataIndex(n), and the templates repeat in order. Each template says how many cells
 * the row has, the cell layout and image key of each cell, and the row's height ratio.
 */
public class DynamicRowsMetaData implements Serializable {

    private List<DynamicRowMetaData> rowsMetaData = new ArrayList<>();
    /**
     * Space between two cells of a row, in dp.
     */
    private int divWidth;

    public DynamicRowsMetaData() {
    }

    /**
     * Never null.
     */
    public List<DynamicRowMetaData> getRowsMetaData() {
        if (rowsMetaData == null) {
            rowsMetaData = new ArrayList<>();
        }
        return rowsMetaData;
    }

    public int getDivWidth() {
        return divWidth;
    }

    /**
     * The template index of a row: with 3 templates, rows 0..5 use 0, 1, 2, 0, 1, 2. 0 when there
     * are no templates.
     */
    public int getRowMetaDataIndex(int position) {
        int count = getRowsMetaData().size();
        if (count == 0 || position < 0) {
            return 0;
        }
        return position % count;
    }

    /**
     * The template of a row, or null when there are no templates.
     */
    public DynamicRowMetaData getRowMetaData(int position) {
        return getRowsMetaData().isEmpty() ? null : getRowsMetaData().get(getRowMetaDataIndex(position));
    }

    public static class DynamicRowMetaData implements Serializable {
        /**
         * Layout name of each cell, left to right; its size is the number of cells in the row.
         */
        private List<String> cellLayouts = new ArrayList<>();
        /**
         * Image key of each cell (the key in the item's images), left to right.
         */
        private List<String> cellImagesKeys = new ArrayList<>();
        /**
         * Row height as a ratio of the row width; 0 keeps the cells' own height.
         */
        private float aspectRatio;

        public DynamicRowMetaData() {
        }

        public List<String> getCellLayouts() {
            return cellLayouts != null ? cellLayouts : new ArrayList<String>();
        }

        public List<String> getCellImagesKeys() {
            return cellImagesKeys != null ? cellImagesKeys : new ArrayList<String>();
        }

        /**
         * Cells in the row: the number of cell layouts, at least 1.
         */
        public int getNumOfCells() {
            return Math.max(1, getCellLayouts().size());
        }

        /**
         * The layout name of cell i, the last layout for a cell past the list, or null.
         */
        public String getCellLayout(int i) {
            List<String> layouts = getCellLayouts();
            if (layouts.isEmpty()) {
                return null;
            }
            return layouts.get(Math.min(i, layouts.size() - 1));
        }

        /**
         * The image key of cell i, or null.
         */
        public String getCellImageKey(int i) {
            List<String> keys = getCellImagesKeys();
            return i >= 0 && i < keys.size() ? keys.get(i) : null;
        }

        public float getAspectRatio() {
            return aspectRatio;
        }

    }
}
