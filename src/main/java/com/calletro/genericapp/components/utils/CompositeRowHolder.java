package com.calletro.genericapp.components.utils;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.loader.image.ImageLoader.ImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the composite list: the component it belongs to, its cells (holders; a grid row may
 * hold null padding cells) and, for rows that are not the component's own cells (the header
 * row), their internal type.
 */
public class CompositeRowHolder {

    /**
     * Rows that are not cells of their component.
     */
    public enum InternalType {
        HEADER
    }

    private final int columns;
    private final ComponentMetaData itemMetaData;
    private List<ImageHolder> holders = new ArrayList<>();
    private InternalType internalType;
    private boolean firstInComponent;

    /**
     * @param columns the number of cells the row has room for
     */
    public CompositeRowHolder(int columns, ComponentMetaData itemMetaData) {
        this.columns = columns;
        this.itemMetaData = itemMetaData;
    }

    /**
     * Adds a cell (null for an empty cell). A non-null internal type marks the row.
     */
    public void addHolder(ImageHolder holder, InternalType internalType) {
        if (holders == null) {
            holders = new ArrayList<>();
        }
        holders.add(holder);
        if (internalType != null) {
            this.internalType = internalType;
        }
    }

    /**
     * May be null: such a row has no cells.
     */
    public void setHolders(List<ImageHolder> holders) {
        this.holders = holders;
    }

    public List<ImageHolder> getHolders() {
        return holders;
    }

    public void clearHolders() {
        if (holders != null) {
            holders.clear();
        }
    }

    /**
     * The number of cells the row has room for.
     */
    public int getSize() {
        return columns;
    }

    public ComponentMetaData getItemMetaData() {
        return itemMetaData;
    }

    /**
     * Null for a row of cells.
     */
    public InternalType getInternalType() {
        return internalType;
    }

    public boolean isFirstInComponent() {
        return firstInComponent;
    }

    public void setIsFirstInComponent(boolean firstInComponent) {
        this.firstInComponent = firstInComponent;
    }
}
