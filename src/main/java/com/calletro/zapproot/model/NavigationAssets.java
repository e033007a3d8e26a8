package com.calletro.zapproot.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "assets" object of a UI-builder navigation (Gson model): image URLs of the app logo and of
 * the toolbar's back and menu buttons, e.g. {"app_logo": "http://…/logo.png",
 * "back_button": "http://…/back.png", "menu_button": "http://…/menu.png"}.
 */
public class NavigationAssets implements Serializable {

    public static final NavigationAssets EMPTY_NAVIGATION_ASSETS = new NavigationAssets();

    @SerializedName("app_logo")
    public String appLogoUrl;

    @SerializedName("back_button")
    public String backButtonUrl;

    @SerializedName("menu_button")
    public String menuButtonUrl;
}
