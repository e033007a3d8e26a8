/*
 * Groups string constants that name screens, containers and player controls. Most values are
 * lowercase snake case; LiveDrawerCloseButton uses spaces instead.
 */
package com.calletro.zapp_automation;

public final class CustomAccessibilityIdentifiers {
    public static final String GenericScreenId = "default_screen_accessibility_identifier";
    public static final String LiveDrawerScreen = "live_drawer_screen";
    public static final String BottomTabBarContainer = "bottom_tab_bar_container";
    public static final String SideMenuScreen = "side_menu_main_container";

    // Global labeles
    public static final String LiveDrawerCloseButton = "live dismiss icon";
    public static final String EpgScreen = "epg_screen";
    public static final String CalletroPlayerScreenId = "calletro_player_screen";
    public static final String ArticleScreen = "article_screen";
    public static final String WebViewScreen = "web_view_screen";
    public static final String ImageGalleryScreen = "photo_album_screen";

    //Item specifics
    public static final String EpgNowButton = "epg_now_button";
    /**
     * The player control values share the controls_ prefix, while their constant names use the
     * CalletroPlayer prefix.
     */
    public static final String CalletroPlayerPlayButton = "controls_play_button";
    public static final String CalletroPlayerPauseButton = "controls_pause_button";
    public static final String CalletroPlayerChromecastButton = "controls_chromecast_button";
    public static final String CalletroPlayerSubtitlesButton = "controls_subtitles_button";
    public static final String CalletroPlayerNativeShareButton = "controls_native_share_button";

    public static final String SpecialButton = "special_button";
}
