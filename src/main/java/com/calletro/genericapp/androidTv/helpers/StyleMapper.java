package com.calletro.genericapp.androidTv.helpers;

import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * Maps style ids to layout resources, falling back to "tv_cell_grid_1_family_1".
 */
public class StyleMapper {

    private static final String SEPARATOR = "_";
    private static final String DEFAULT_MAPPED_STYLE = "tv_cell_grid_1_family_1";

    private HashMap<String, String> styleMap;

    public StyleMapper() {
        // GRID_1 maps to the same layout as the default.
        styleMap = new HashMap<>(4);
        styleMap.put("GRID_1", DEFAULT_MAPPED_STYLE);
        styleMap.put("GRID_2", "tv_cell_grid_2_family_1");
        styleMap.put("GRID_3", "tv_cell_grid_3_family_1");
        styleMap.put("HEADER_1", "tv_header_1_family_1");
    }

    public int mapStyle(String styleId) {
        return OSUtil.getLayoutResourceIdentifier(mapStyleName(styleId));
    }

    /**
     * Maps the style type to the passed in family.
     * If no such layout exists, the default style is used
     *
     * @param styleType example: GRID_1
     * @param family    example: FAMILY_SOME_UI_COLOR_RAW_VALUE
     * @return the resid found or else the default resid
     */
    public int mapStyle(String styleType, String family) {
        int layoutId = getResourceId(styleType, family);
        // 0 means no layout has the combined name, so the default is used.
        return layoutId == 0 ? OSUtil.getLayoutResourceIdentifier(DEFAULT_MAPPED_STYLE) : layoutId;
    }

    private int getResourceId(String styleType, String family) {
        // Builds the name from the lowercased type, "_", and the lowercased family. For example,
        // "GRID_2" and "FAMILY_DANUBE" give "grid_2_family_danube". Locale.ENGLISH keeps
        // lowercasing the same in every device locale. A null styleType or family throws here.
        return OSUtil.getLayoutResourceIdentifier(styleType.toLowerCase(Locale.ENGLISH) +
                SEPARATOR + family.toLowerCase(Locale.ENGLISH));
    }

    public boolean hasStyle(String styleType, String family) {
        // An empty family reports no style without a lookup.
        return StringUtil.isNotEmpty(family) && getResourceId(styleType, family) != 0;
    }

    private String mapStyleName(String styleId) {
        // A null, empty or unknown id gives the default layout name.
        return safeHasKey(styleId) ? styleMap.get(styleId) : DEFAULT_MAPPED_STYLE;
    }

    private boolean safeHasKey(String styleId) {
        return StringUtil.isNotEmpty(styleId) && styleMap.containsKey(styleId);
    }

}
