package com.calletro.genericapp.components.styles;

import com.google.gson.annotations.SerializedName;

/**
 * How a group reuses its components once every component has taken its share of the items:
 * not at all, all of them again in order, or only the last "repeat number" of them.
 */
public enum RepeatPattern {
    @SerializedName(value = "no_repeat", alternate = {"NO_REPEAT", "none"})
    NO_REPEAT,
    @SerializedName(value = "repeat_all", alternate = {"REPEAT_ALL", "all"})
    REPEAT_ALL,
    @SerializedName(value = "repeat_last", alternate = {"REPEAT_LAST", "last"})
    REPEAT_LAST
}
