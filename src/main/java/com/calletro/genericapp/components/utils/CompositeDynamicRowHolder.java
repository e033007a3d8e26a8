package com.calletro.genericapp.components.utils;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.views.DynamicComponentListLayout.CellHolder;
import com.calletro.loader.image.ImageLoader.ImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a dynamic list inside the composite list. Its view type is the row's template index
 * shifted past the templates of the dynamic lists above it.
 */
public class CompositeDynamicRowHolder extends CompositeRowHolder {

    private final DynamicListComponentUtil.CellHolderList<CellHolder> cells;
    private final int relativeRowIndex;
    private final int overallDynamicRowsCount;

    /**
     * @param relativeRowIndex        the row's index within its dynamic list
     * @param overallDynamicRowsCount the number of row templates of the dynamic lists above
     */
    public CompositeDynamicRowHolder(ComponentMetaData itemMetaData, DynamicListComponentUtil.CellHolderList<CellHolder> cells,
                                     int relativeRowIndex, int overallDynamicRowsCount) {
        super(cells != null ? cells.size() : 0, itemMetaData);
        this.cells = cells != null ? cells : new DynamicListComponentUtil.CellHolderList<CellHolder>();
        this.relativeRowIndex = relativeRowIndex;
        this.overallDynamicRowsCount = overallDynamicRowsCount;
        List<ImageHolder> holders = new ArrayList<>();
        for (CellHolder cell : this.cells) {
            holders.add(cell.holder);
        }
        setHolders(holders);
    }

    public int getRowViewType() {
        ComponentMetaData metaData = getItemMetaData();
        int templateIndex = metaData.getDynamicRowsMetaData() != null
                ? metaData.getDynamicRowsMetaData().getRowMetaDataIndex(relativeRowIndex) : 0;
        return overallDynamicRowsCount + templateIndex;
    }

    public int getRelativePosition() {
        return relativeRowIndex;
    }

    public DynamicListComponentUtil.CellHolderList<CellHolder> getCells() {
        return cells;
    }
}
