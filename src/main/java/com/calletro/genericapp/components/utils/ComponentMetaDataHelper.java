package com.calletro.genericapp.components.utils;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.util.StringUtil;

/**
 * Decisions about how a screen's component tree is loaded.
 */
public class ComponentMetaDataHelper {

    /**
     * True when the screen was opened with a data source of its own (an id and a type) that its
     * first component shows directly: the screen was opened from a component's header, or it has
     * a single component that is not a group.
     */
    public boolean willLoadSingleChildComponentDirectly(ComponentMetaData metaData, boolean isTargetedByHeader) {
        if (metaData == null || StringUtil.isEmpty(metaData.getDataSourceId()) || metaData.getSourceType() == null
                || metaData.getComponents().isEmpty() || metaData.getComponents().get(0) == null) {
            return false;
        }
        if (isTargetedByHeader) {
            return true;
        }
        return metaData.getComponents().size() == 1
                && metaData.getComponents().get(0).getComponentType() != ComponentMetaData.ComponentType.GROUP;
    }
}
