package com.calletro.genericapp.zapp.components.cell.icon;

import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;

/**
 * Applies a cell's display rules (which views show, which icon or text they carry) to a bound
 * cell, according to the type of the item in it.
 */
public interface IconSetter {
    void apply(GenericAppConstants.CellItemType cellItemType, ComponentsUtil.CellViewHolder cellViewHolder);
}
