package com.calletro.genericapp.components.styles;

import com.google.gson.annotations.SerializedName;

/**
 * Where a tab swipe screen shows its tab strip ("tabs_style" of a screen picker).
 */
public enum TabStyle {
    @SerializedName(value = "top", alternate = {"TOP"})
    TOP,
    @SerializedName(value = "bottom", alternate = {"BOTTOM"})
    BOTTOM,
    @SerializedName(value = "hidden", alternate = {"HIDDEN"})
    HIDDEN
}
