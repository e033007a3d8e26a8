package com.calletro.genericapp.components.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.model.DynamicRowsMetaData;
import com.calletro.genericapp.components.views.DynamicComponentListLayout.CellHolder;
import com.calletro.genericapp.contstants.GenericAppConstants.CellItemType;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APModel;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays the cells of a dynamic list out in rows following its row templates
 * (ComponentMetaData.getDynamicRowsMetaData): row n takes as many cells as its template has, and
 * shows each with the template's cell layout and image key.
 */
public class DynamicListComponentUtil {

    /**
     * The cells of one row.
     */
    public static class CellHolderList<T> extends ArrayList<T> {
        public CellHolderList() {
        }
    }

    /**
     * Result of processComponentHolders: the cells row by row.
     */
    public static class OrderHoldersByRowData {
        public List<CellHolderList<CellHolder>> holdersByRow = new ArrayList<>();

        public OrderHoldersByRowData() {
        }
    }

    /**
     * The rows of a dynamic list whose inner components loaded their own items, in component
     * order. Each cell keeps its own component (for its click and placeholder).
     */
    public static List<CellHolderList<CellHolder>> getHoldersByRow(ComponentMetaData metaData,
                                                                    LinkedHashMap<ComponentMetaData, List<ImageHolder>> holdersByComponent) {
        List<CellHolder> cells = new ArrayList<>();
        if (holdersByComponent != null) {
            for (Map.Entry<ComponentMetaData, List<ImageHolder>> entry : holdersByComponent.entrySet()) {
                cells.addAll(getCellHoldersForComponent(entry.getKey(), entry.getValue()));
            }
        }
        OrderHoldersByRowData result = new OrderHoldersByRowData();
        processComponentHolders(metaData, cells, result);
        return result.holdersByRow;
    }

    /**
     * The rows of a dynamic list that loaded its own items.
     */
    public static List<CellHolderList<CellHolder>> getHoldersByRow(ComponentMetaData metaData, List<ImageHolder> holders) {
        OrderHoldersByRowData result = new OrderHoldersByRowData();
        processComponentHolders(metaData, getCellHoldersForComponent(metaData, holders), result);
        return result.holdersByRow;
    }

    /**
     * The component's cells: its holders without header and empty cells. Never null.
     */
    public static List<CellHolder> getCellHoldersForComponent(ComponentMetaData metaData, List<ImageHolder> holders) {
        List<CellHolder> cells = new ArrayList<>();
        if (holders == null) {
            return cells;
        }
        for (ImageHolder holder : holders) {
            if (holder == null) {
                continue;
            }
            String cellType = holder.getExtension(ImageHoldersUtil.CELL_TYPE);
            if (CellItemType.HEADER.name().equals(cellType) || CellItemType.NONE.name().equals(cellType)) {
                continue;
            }
            cells.add(new CellHolder(metaData, holder));
        }
        return cells;
    }

    /**
     * Cuts the cells into rows: row n gets as many cells as template getRowMetaDataIndex(n) has;
     * the last row may be shorter. Without templates every cell is a row. The rows are added to
     * result.holdersByRow.
     */
    public static void processComponentHolders(ComponentMetaData metaData, List<CellHolder> cells, OrderHoldersByRowData result) {
        if (cells == null || result == null) {
            return;
        }
        DynamicRowsMetaData rowsMetaData = metaData != null ? metaData.getDynamicRowsMetaData() : null;
        int index = 0;
        int rowIndex = 0;
        while (index < cells.size()) {
            DynamicRowsMetaData.DynamicRowMetaData template = rowsMetaData != null ? rowsMetaData.getRowMetaData(rowIndex) : null;
            int cellsInRow = template != null ? template.getNumOfCells() : 1;
            CellHolderList<CellHolder> row = new CellHolderList<>();
            for (int i = 0; i < cellsInRow && index < cells.size(); i++) {
                row.add(cells.get(index++));
            }
            result.holdersByRow.add(row);
            rowIndex++;
        }
    }

    /**
     * The view of row position: its cells side by side (one above the other in a horizontal
     * list), each inflated from the template's cell layout (else the component's cell layout),
     * sized by the template's ratio and divided by the rows' divider width.
     */
    public static View getAdapterView(int position, View convertView, ViewGroup parent, ComponentMetaData metaData,
                                      ArrayList<CellHolder> cells, boolean vertical, int count) {
        DynamicRowsMetaData rowsMetaData = metaData.getDynamicRowsMetaData();
        DynamicRowsMetaData.DynamicRowMetaData template = rowsMetaData != null ? rowsMetaData.getRowMetaData(position) : null;
        int divider = OSUtil.convertDPToPixels(rowsMetaData != null ? rowsMetaData.getDivWidth() : 0);

        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(vertical ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        int rowHeight = AbsListView.LayoutParams.WRAP_CONTENT;
        if (vertical && template != null && template.getAspectRatio() > 0 && parent.getWidth() > 0) {
            rowHeight = Math.round((parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()) * template.getAspectRatio());
        }
        row.setLayoutParams(vertical
                ? new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight)
                : new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.MATCH_PARENT));
        // a divider below every row but the last
        row.setPadding(0, 0, vertical ? 0 : (position < count - 1 ? divider : 0), vertical && position < count - 1 ? divider : 0);

        int cellsInRow = template != null ? template.getNumOfCells() : Math.max(1, cells != null ? cells.size() : 1);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        for (int i = 0; i < cellsInRow; i++) {
            CellHolder cell = cells != null && i < cells.size() ? cells.get(i) : null;
            ComponentMetaData cellMetaData = cell != null && cell.metaData != null ? cell.metaData : metaData;
            String layoutName = template != null && StringUtil.isNotEmpty(template.getCellLayout(i))
                    ? template.getCellLayout(i) : cellMetaData.getComponentStyle().getCellLayoutName();
            int layoutId = OSUtil.getLayoutResourceIdentifier(layoutName);
            View cellView = layoutId != 0 ? inflater.inflate(layoutId, row, false) : new View(parent.getContext());

            LinearLayout.LayoutParams params = vertical
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f);
            if (i > 0) {
                if (vertical) {
                    params.leftMargin = divider;
                } else {
                    params.topMargin = divider;
                }
            }
            cellView.setLayoutParams(params);

            if (cell != null && cell.holder != null) {
                String imageKey = template != null ? template.getCellImageKey(i) : null;
                applyImageKey(cell.holder, imageKey);
                ComponentsUtil.populateCellData(cell.holder, null, cellView, true, cellMetaData, cellMetaData.getTargetScreen());
            } else {
                cellView.setVisibility(View.INVISIBLE);
            }
            row.addView(cellView);
        }
        return row;
    }

    /**
     * Shows the model's image under this cell's key, when the model has one.
     */
    private static void applyImageKey(ImageHolder holder, String imageKey) {
        if (StringUtil.isEmpty(imageKey)) {
            return;
        }
        Serializable model = holder.getSerializable(ImageHoldersUtil.MODEL_KEY);
        String url = null;
        if (model instanceof APAtomEntry) {
            url = ImageHoldersUtil.getImageUrl((APAtomEntry) model, imageKey);
        } else if (model instanceof APModel) {
            url = ((APModel) model).getImage_json(imageKey);
        }
        if (StringUtil.isNotEmpty(url)) {
            holder.setUrl(url);
        }
    }
}
