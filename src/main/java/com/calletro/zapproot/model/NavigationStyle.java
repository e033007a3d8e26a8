package com.calletro.zapproot.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "styles" object of a UI-builder navigation (Gson model), e.g.
 * {"style": "center", "state": "on_top", "presentation_style": "logo", "homescreen_show_logo": true,
 * "android_font_name": "Roboto-Bold", "title_size": 18, "title_size_tablet": 22,
 * "title_color": "#FFFFFF", "background_style": "color", "background_color": "#1565C0",
 * "background_image_url": null}.
 */
public class NavigationStyle implements Serializable {

    public static final NavigationStyle EMPTY_NAVIGATION_STYLE = new NavigationStyle();

    /**
     * Where the toolbar is: hidden, drawn over the content, or above the content.
     */
    public enum State {
        @SerializedName("hidden")
        HIDDEN,
        @SerializedName("overlay")
        OVERLAY,
        @SerializedName("on_top")
        ON_TOP
    }

    /**
     * Alignment of the title and logo.
     */
    public enum Style {
        @SerializedName("left")
        LEFT,
        @SerializedName("center")
        CENTER
    }

    public enum PresentationStyle {
        @SerializedName("title")
        TITLE,
        @SerializedName("logo")
        LOGO
    }

    public enum BackgroundStyle {
        @SerializedName("image")
        IMAGE,
        @SerializedName("color")
        COLOR
    }

    @SerializedName("style")
    public Style style;

    /**
     * ON_TOP when the JSON has none.
     */
    @SerializedName("state")
    public State state = State.ON_TOP;

    /**
     * TITLE when the JSON has none.
     */
    @SerializedName("presentation_style")
    public PresentationStyle presentationStyle = PresentationStyle.TITLE;

    @SerializedName("homescreen_show_logo")
    public boolean homescreenShowLogo;

    @SerializedName(value = "android_font_name", alternate = {"font_name"})
    public String fontName;

    @SerializedName("title_size")
    public Integer titleSize;

    @SerializedName("title_size_tablet")
    public Integer titleSizeTablet;

    @SerializedName("title_color")
    public String titleColor;

    @SerializedName("background_style")
    public BackgroundStyle backgroundStyle;

    @SerializedName("background_image_url")
    public String backgroundImageUrl;

    @SerializedName("background_color")
    public String backgroundColor;
}
