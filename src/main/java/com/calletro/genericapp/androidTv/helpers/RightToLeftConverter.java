package com.calletro.genericapp.androidTv.helpers;

import android.text.TextUtils;
import android.view.View;

import com.calletro.util.AppData;

import java.util.Locale;

/**
 * Lays a view out right to left when the app is set to RTL or the locale is written right to left.
 */
public class RightToLeftConverter {

    private RightToLeftConverter() {
    }

    /**
     * Does nothing for a null view or a left-to-right setting.
     */
    public static void changeToRtlIfNeeded(View view) {
        if (view != null && isRtl()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    private static boolean isRtl() {
        Locale locale = AppData.getLocale() != null ? AppData.getLocale() : Locale.getDefault();
        return AppData.isRTL() || TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }
}
