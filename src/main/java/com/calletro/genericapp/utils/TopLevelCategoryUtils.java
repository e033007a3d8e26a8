package com.calletro.genericapp.utils;

import com.calletro.model.APCategory;
import com.calletro.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names of the top-level categories seen so far. Each loaded model carries its top-level
 * category; ImageHoldersUtil registers it here when it builds the model's cell, so a click on the
 * cell can name it.
 */
public class TopLevelCategoryUtils {

    private static final Map<String, String> namesById = new ConcurrentHashMap<>();

    /**
     * Remembers the category's name under its id. Categories without id or name are ignored.
     */
    public static void register(APCategory category) {
        if (category != null && StringUtil.isNotEmpty(category.getId()) && StringUtil.isNotEmpty(category.getName())) {
            namesById.put(category.getId(), category.getName());
        }
    }

    /**
     * The name of the top-level category with this id, or null when it is unknown.
     */
    public static String getTopLevelCategoryName(String id) {
        return StringUtil.isEmpty(id) ? null : namesById.get(id);
    }
}
