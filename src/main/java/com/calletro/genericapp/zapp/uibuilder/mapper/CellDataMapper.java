package com.calletro.genericapp.zapp.uibuilder.mapper;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;
import com.calletro.util.StringUtil;

import javax.inject.Inject;

/**
 * Copies a cell's settings for the current screen size (paddings, spacing, aspect ratios,
 * background colour, image key) into component metadata.
 */
public class CellDataMapper {
    static final String IMAGE_BASE_PLACEHOLDER = "image_base";

    private final ScreenSizeHelper screenSizeHelper;

    @Inject
    public CellDataMapper(ScreenSizeHelper screenSizeHelper) {
        this.screenSizeHelper = screenSizeHelper;
    }

    /**
     * Returns the same metadata object, changed. A null cell, or a cell without a Screen entry for
     * this screen size, leaves the metadata as it is (apart from the placeholder fallback).
     * Optional string values (background colour, image key) only replace existing ones when set.
     */
    public ComponentMetaData decorateWithCellMetadata(ComponentMetaData componentMetaData, FamilyEntity.Cell cell) {
        if (cell == null) {
            return componentMetaData;
        }

        if (cell.useImageBaseFallback() && StringUtil.isEmpty(componentMetaData.getCellPlaceholder())) {
            componentMetaData.setCellPlaceholder(IMAGE_BASE_PLACEHOLDER);
        }

        FamilyEntity.Screen screen = cell.getScreen(screenSizeHelper.getName());
        if (screen == null) {
            return componentMetaData;
        }

        componentMetaData.setSidePadding(screen.getSidePadding());
        componentMetaData.setTopBottomPadding(screen.getTopBottomPadding());
        componentMetaData.setLeftPadding(screen.getLeftPadding());
        componentMetaData.setRightPadding(screen.getRightPadding());
        componentMetaData.setTopPadding(screen.getPaddingTop());
        componentMetaData.setBottomPadding(screen.getBottomPadding());
        componentMetaData.setInnerSpacing(screen.getInnerSpacing());
        componentMetaData.setAspectRatio(screen.getAspectRatio());
        componentMetaData.setCellAspectRatio(screen.getAspectCellRatio());
        if (screen.getClipToPadding()) {
            componentMetaData.setClipToPadding(true);
        }
        if (StringUtil.isNotEmpty(screen.getComponentBackgroundColorResId())) {
            componentMetaData.setBackgroundColor(screen.getComponentBackgroundColorResId());
        }
        if (StringUtil.isNotEmpty(screen.getImageJsonKey())) {
            componentMetaData.setImageJsonKey(screen.getImageJsonKey());
        }
        return componentMetaData;
    }
}
