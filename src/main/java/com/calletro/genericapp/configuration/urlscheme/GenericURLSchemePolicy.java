/*
 * Recognises and carries out app-specific special URLs on top of the default URL-scheme policy.
 * The URI host names the action, and the parsed query (SpecialUrlScheme.data) carries its
 * arguments. isSpecialUrlScheme answers whether a URL qualifies. handleSpecialScheme sends it
 * through a chain of host checks to handlers that open screens, start players, share text, pass
 * the scheme to plugins or regenerate the UUID. Parameters such as data_source and entry_id arrive
 * Base64-encoded and are decoded before use. The only instance field is the replaceable atom
 * handler, and the overrides for categories, players and web views replace the default policy's
 * handling of ordinary schemes.
 */
package com.calletro.genericapp.configuration.urlscheme;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calletro.app.CustomApplication;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.activities.GenericEPGFragmentActivity;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.activities.GenericSetFragmentActivity;
import com.calletro.genericapp.activities.GenericWebFragmentActivity;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.fragments.LegacyReactNativeFragment;
import com.calletro.genericapp.fragments.mappers.ReactNativeFragmentMapper;
import com.calletro.genericapp.hook_screen.HookScreenUtil;
import com.calletro.genericapp.pluginScreen.PluginScreenUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.hook_screen.HookScreen;
import com.calletro.hook_screen.HookScreenManager;
import com.calletro.hook_screen.HookScreenMangerListener;
import com.calletro.identityservice.UUIDUtil;
import com.calletro.model.APURLPlayable;
import com.calletro.model.APVodItem;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.player.VideoAdsUtil;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.PluginSchemeI;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayableType;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.FavoritesClientUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlScheme.DefaultUrlSchemePolicy;
import com.calletro.util.UrlScheme.UrlSchemeAtomHandlerI;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.share.ShareUtils;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GenericURLSchemePolicy extends DefaultUrlSchemePolicy {

    private static final String TAG = GenericURLSchemePolicy.class.getSimpleName();

    /**
     * Host values that select an action; the checks compare them with the URI host ignoring case,
     * so "presentepg" and "presentEPG" both match.
     */
    public static String PRESENT_LAYOUT = "presentlayout";
    public static String PRESENT_EPG = "presentEPG";
    public static String PRESENT_SETTINGS = "presentSettings";
    public static String PRESENT_LIVE_DRAWER = "presentLiveDrawer";
    public static String PRESENT_UUID_RESET = "generateNewUUID";
    /**
     * Query keys read from SpecialUrlScheme.data; the values under data_source and entry_id, and
     * dsurl for audio playlists, are Base64-encoded.
     */
    public static String SCREEN_NAME_KEY = "screenname";
    public static final String DATA_SOURCE_KEY = "data_source";
    public static String DATA_SOURCE_TYPE_KEY = "dstype";
    public static String DATA_SOURCE_ITEM_ID_KEY = "item_id";
    public static String DATA_SOURCE_ID_KEY = "dsid";
    public static String DATA_SOURCE_URL = "dsurl";
    public static String TITLE_PARAM_KEY = "title";
    public static String CHANNEL_ID_PARAM_KEY = "channel_id";
    public static String SHARE_DESCRIPTION_PARAM_KEY = "description";
    public static String SHARE_LINK_PARAM_KEY = "link_url";
    public static final String ENTRY_ID_KEY = "entry_id";
    public static String NEW_FEED = "newFeed";
    /**
     * Matches "screen_id" alone or "screen_id[n]" with n one or more digits; group 1 is the
     * bracketed part (null for the plain key) and group 2 the digits, which parseScreenIds relies
     * on.
     */
    public static final String SCREENS_ID_PATTERN = "screen_id(\\[([0-9]+)\\])?";

    public static final String SOURCE_TYPE_KEY = "source_type";
    public static String UNWRAPPED_JSON_PROPS = "unwrappedJSONProps";
    public static String DATA_SOURCE_TYPE_ATOM_ENTRY = "atom_entry";
    public static String DATA_SOURCE_TYPE_ATOM_FEED = "atom_feed";
    /**
     * Key under which handlePluginScheme stores the screen's map as a JSON string before the data
     * map goes to the plugin.
     */
    public static final String SCREEN_MAP = "screenMap";
    public static String SKIP_ADS = "skip_ads";


    public static String PLUGIN_TYPE = "type";
    public static String PLUGIN_IDENTIFIER = "plugin_identifier";

    public static String PRESENT_REACT_NATIVE = "presentRN";
    /**
     * A presentlayout URL whose screenname equals this value opens the storefront instead of a
     * generic set screen.
     */
    public static String SCREEN_NAME_OPEN_STOREFRONT = "subscription_root";
    private static String TIMELINE_ID = "timelineid";
    private static final String DLG_GENERATE_NEW_UUID_TITLE = "Do you want to regenerate UUID?";
    private static final String DLG_GENERATE_NEW_UUID_PROMPT = "New UUID will replace the old one and the app will be completely reloaded.";
    private static final String MSG_UUID_WAS_REGENERATED = "The UUID was regenerated";


    /**
     * Used only by handlePresentAtom; setAtomHandler swaps it, so atom loading can be replaced
     * without touching the dispatch.
     */
    UrlSchemeAtomHandlerI atomUrlSchemeHandler = new UrlSchemeAtomHandler();

    public void setAtomHandler(UrlSchemeAtomHandlerI mockAtomUrlHandler) {
        atomUrlSchemeHandler = mockAtomUrlHandler;
    }

    /**
     * Builds one play list from favorites (when favorites=true) followed by the VOD ids in
     * voditemids, optionally shuffles it, and plays it full screen with request code 333. Returns
     * true only when the list was non-empty. For example, favorites absent and voditemids="7,9"
     * plays two items and returns true, while neither parameter returns false without creating a
     * player.
     */
    public boolean handlePlayAll(Context activity, SpecialUrlScheme specialUrlScheme) {
        boolean videosWerePlayed = false;

        // Boolean.valueOf yields true only for "true" in any case; a missing parameter (null)
        // counts as false.
        boolean isFavorites = Boolean.valueOf(specialUrlScheme.data.get("favorites")).booleanValue();
        boolean isShuffle = Boolean.valueOf(specialUrlScheme.data.get("shuffle")).booleanValue();
        String videosIds = specialUrlScheme.data.get("voditemids");
        List<Playable> videoPlayableList = new ArrayList<Playable>();

        if (isFavorites) {
            // Favorites come first, so the VOD ids are appended after them.
            videoPlayableList = FavoritesClientUtil.getFavoritesPlayableArray();
        }

        if (StringUtil.isNotEmpty(videosIds)) {
            List<Playable> videoItems = getVodsByIds(videosIds);
            videoPlayableList.addAll(videoItems);
        }

        if (videoPlayableList.size() > 0) {
            if (isShuffle) {
                Collections.shuffle(videoPlayableList);
            }

            videosWerePlayed = true;

            PlayersManager playersManager = PlayersManager.getInstance();
            PlayerContract player = playersManager.createPlayer(videoPlayableList, activity);
            player.playInFullscreen(null, 333, activity);
        }

        return videosWerePlayed;
    }

    /**
     * Splits on commas and wraps each id in an otherwise empty APVodItem, keeping order; "12,34"
     * gives two items with ids "12" and "34". Trailing commas add nothing, but an inner empty part
     * such as "1,,2" yields an item with an empty id.
     */
    private List<Playable> getVodsByIds(String videosIdsCsv) {
        List<Playable> vodItems = new ArrayList<Playable>();

        String[] videosIdsArray = videosIdsCsv.split(",");

        for (String videoId : videosIdsArray) {
            APVodItem apVodItem = new APVodItem();
            apVodItem.setId(videoId);
            vodItems.add(apVodItem);
        }

        return vodItems;
    }

    /**
     * Reports whether handleSpecialScheme would act on the URL, though the checks run in a
     * different order. The share, EPG, settings, live drawer, play-all and youtube checks are
     * OR-ed first. A plugin host then returns true outright. The rest form an else-if chain: an
     * audio playlist host sets the result, while React Native, UUID-reset and UI-builder screen
     * URLs return true directly. Anything left is accepted only for a presentlayout or audioPlayer
     * action, or a present action carrying entry_id.
     */
    @Override
    public boolean isSpecialUrlScheme(String url) {

        Uri uri = Uri.parse(url);
        SpecialUrlScheme specialUrlScheme = SpecialUrlScheme.parseData(uri);

        boolean result = false;

        if (uri != null) {

            boolean comply = isShareNativeScheme(specialUrlScheme);
            result = comply
                    || isPresentEPGURLScheme(uri)
                    || isPresentSettingsURLScheme(uri)
                    || isPresentingLiveDrawerURLScheme(uri)
                    || isPlayAllURLSceheme(uri)
                    || isYoutubeRLScheme(uri);

            if (isPluginScheme(uri)) {
                return true;
            }

            if (isAudioPlayListScheme(uri)) {
                result = true;
            } else if (isPresentReactNativeURLScheme(uri)) {
                return true;
            }

            else if (isRequestGenerateNewUUIDScheme(uri)) {
                return true;
            }
            else if (isPresentUiBuilderScreen(specialUrlScheme)) {
                return true;
            }
            else if (specialUrlScheme != null && specialUrlScheme.action != null &&
                    ( PRESENT_LAYOUT.equalsIgnoreCase(specialUrlScheme.action.name())
                    || SpecialUrlScheme.SpecialAction.audioPlayer.equals(specialUrlScheme.action)
                    || isPresentAtomEntry(specialUrlScheme) ) ) {

                // PRESENT_LAYOUT is compared with the parsed action's enum name ignoring case, so
                // the presentlayout action enum matches whatever its capitalisation.
                result = true;
            }
        }

        return result;
    }

    /**
     * Compares with equals on the enum constant, so a null action simply gives false.
     */
    private boolean isShareNativeScheme(SpecialUrlScheme specialUrlScheme) {
        return SpecialUrlScheme.SpecialAction.nativeshare.equals(specialUrlScheme.action);
    }

    /**
     * The host is mapped through SpecialAction.fromName and compared with the constant by
     * identity; the plugin and youtube checks below work the same way.
     */
    private boolean isAudioPlayListScheme(Uri uri) {
        String action = getAction(uri);

        return SpecialUrlScheme.SpecialAction.fromName(action) == SpecialUrlScheme.SpecialAction.audioPlaylist;
    }

    /**
     * Needs a "present" host (any case) and at least one parameter key that matches
     * SCREENS_ID_PATTERN in full, such as "screen_id" or "screen_id[2]"; "screen_id[]" and
     * "screen_id2" do not count. A null scheme, URI or data map gives false.
     */
    private boolean isPresentUiBuilderScreen(SpecialUrlScheme specialUrlScheme) {
        if (specialUrlScheme != null) {
            Uri uri = specialUrlScheme.originalUri;

            if (uri != null && SpecialUrlScheme.SpecialAction.present.name().equalsIgnoreCase(uri.getHost())
                    && specialUrlScheme.data != null) {

                Set<String> keys = specialUrlScheme.data.keySet();

                for (String key : keys) {
                    if (key != null && key.matches(SCREENS_ID_PATTERN)) return true;
                }
            }
        }

        return false;
    }

    private boolean isPluginScheme(Uri uri) {
        String action = getAction(uri);

        return SpecialUrlScheme.SpecialAction.fromName(action) == SpecialUrlScheme.SpecialAction.plugin;
    }

    private boolean isYoutubeRLScheme(Uri uri) {
        String action = getAction(uri);

        return SpecialUrlScheme.SpecialAction.fromName(action) == SpecialUrlScheme.SpecialAction.youtube;
    }

    /**
     * Dispatches the URL to the first matching handler in this order: share, EPG, settings, live
     * drawer, play-all, youtube, React Native, UUID reset, plugin, UI-builder screen, audio
     * playlist. After those come the presentlayout, audioPlayer and present-entry actions.
     * Handlers that return a result pass it on; the void ones, and any URL no branch takes, end in
     * true.
     */
    @Override
    public boolean handleSpecialScheme(Context activity, String url) {
        Uri uri = Uri.parse(url);
        SpecialUrlScheme specialUrlScheme = SpecialUrlScheme.parseData(uri);

        if (uri != null) {
            if (isShareNativeScheme(specialUrlScheme)) {
                handleShareNative(activity, specialUrlScheme);
            } else if (isPresentEPGURLScheme(uri)) {
                handlePresentEPG(activity, uri);
            } else if (isPresentSettingsURLScheme(uri)) {
                handlePresentSettings(activity, uri);
            } else if (isPresentingLiveDrawerURLScheme(uri)) {
                boolean shouldAutoDisplayFuturePrograms = false;
                // The flag stays false unless the parameter is present and parses as "true",
                // ignoring case.
                if (specialUrlScheme.data.containsKey("autoDisplayFuturePrograms")) {
                    shouldAutoDisplayFuturePrograms = Boolean.parseBoolean(specialUrlScheme.data.get("autoDisplayFuturePrograms"));
                }
                handlePresentLiveDrawer(activity, shouldAutoDisplayFuturePrograms);
            } else if (isPlayAllURLSceheme(uri)) {
                return handlePlayAll(activity, specialUrlScheme);
            } else if (isYoutubeRLScheme(uri)) {
                return playYoutube(activity, specialUrlScheme);
            }

            else if (isPresentReactNativeURLScheme(uri)) {
                handlePresentReactNative(activity, uri);
            }
            else if(isRequestGenerateNewUUIDScheme(uri)) {
                requestGenerateNewUUIDScheme(activity);
            }

            else if (isPluginScheme(uri)) {
                return handlePluginScheme(activity, specialUrlScheme);
            }
            else if (isPresentUiBuilderScreen(specialUrlScheme)) {
                return handlePresentUiBuilderScreen(activity, specialUrlScheme);
            }
            else if (isAudioPlayListScheme(uri)) {
                return handleAudioPlayListScheme(activity, specialUrlScheme);
            }

            else if (specialUrlScheme != null && specialUrlScheme.data != null) {
                // The layout is chosen by dstype. atom_entry loads through the atom handler, and
                // atom_feed opens a set screen on the raw dsurl. Otherwise, the storefront screen
                // name opens the storefront, and any other name opens a set screen on dsid. The
                // title comes from the title parameter and the screen type is empty.
                if (PRESENT_LAYOUT.equalsIgnoreCase(specialUrlScheme.action.name())) {
                    String screenName = specialUrlScheme.data.get(SCREEN_NAME_KEY);

                    if (DATA_SOURCE_TYPE_ATOM_ENTRY.equalsIgnoreCase(specialUrlScheme.data.get(DATA_SOURCE_TYPE_KEY))) {
                        handlePresentAtom(activity, specialUrlScheme);
                    } else if (DATA_SOURCE_TYPE_ATOM_FEED.equalsIgnoreCase(specialUrlScheme.data.get(DATA_SOURCE_TYPE_KEY))) {
                        launchGenericSetActivity(activity, specialUrlScheme.data.get(DATA_SOURCE_TYPE_KEY), specialUrlScheme.data.get(DATA_SOURCE_URL),
                                specialUrlScheme.data.get(TITLE_PARAM_KEY), "", screenName, false);
                    } else if (SCREEN_NAME_OPEN_STOREFRONT.equals(screenName)) {
                        launchStoreFrontActivity(activity);
                    } else {
                        launchGenericSetActivity(activity, specialUrlScheme.data.get(DATA_SOURCE_TYPE_KEY), specialUrlScheme.data.get(DATA_SOURCE_ID_KEY),
                                specialUrlScheme.data.get(TITLE_PARAM_KEY), "", screenName, false);
                    }
                } else if (SpecialUrlScheme.SpecialAction.audioPlayer.equals(specialUrlScheme.action)) {
                    // Wraps mediaUrl in an audio atom entry so that PlayersManager picks a player
                    // for it; the data is forwarded only when that player implements
                    // PluginSchemeI, otherwise the method still ends in true.
                    APAtomEntry.Content content = new APAtomEntry.Content();
                    content.src = specialUrlScheme.data.get("mediaUrl");
                    content.type = "audio";
                    APAtomEntry atomEntry = new APAtomEntry();
                    atomEntry.setContent(content);
                    PlayerContract player = PlayersManager.getInstance().createPlayer(atomEntry.getPlayable(), activity);
                    if (player instanceof PluginSchemeI) {
                        return ((PluginSchemeI) player).handlePluginScheme(activity, specialUrlScheme.data);
                    }
                } else if (isPresentAtomEntry(specialUrlScheme)) {
                    return presentAtomEntry(activity, specialUrlScheme);
                }
            }
        }

        return true;
    }

    /**
     * The dialog is shown only from an Activity context; any other context is logged and ignored.
     */
    private void requestGenerateNewUUIDScheme(Context context) {
        if (!(context instanceof Activity)){
            APLogger.error(TAG, "requestGenerateNewUUIDScheme called but provided context is not an Activity");
            return;
        }
        // Yes dismisses the dialog rather than cancelling it, so the cancel listener's
        // notification is not fired on that path and the UUID is regenerated instead.
        new AlertDialog.Builder(context)
                .setTitle(DLG_GENERATE_NEW_UUID_TITLE)
                .setMessage(DLG_GENERATE_NEW_UUID_PROMPT)
                .setPositiveButton(android.R.string.yes, (dialog, whichButton) ->
                        generateNewUUID(context) )
                // Cancel, Back or a tap outside sends the event a waiting caller (the intro) goes on at.
                .setNegativeButton(android.R.string.no, (dialog, whichButton) -> dialog.cancel())
                .setOnCancelListener(dialog ->
                        APMessageBroker.getInstance().fireNotificationsByType(268435482, null)).show();

    }

    /**
     * The new UUID is stored and the toast shown before the reload is requested, so the reloaded
     * app starts with the new value.
     */
    private void generateNewUUID(Context context) {
        UUIDUtil.setUUID();
        Toast.makeText(context, MSG_UUID_WAS_REGENERATED, Toast.LENGTH_LONG).show();
        CustomApplication.reload();
    }

    /**
     * Requires action "present" in any case plus an entry_id key; the key's value is not checked
     * here.
     */
    private boolean isPresentAtomEntry(SpecialUrlScheme specialUrlScheme) {
        return SpecialUrlScheme.SpecialAction.present.name().equalsIgnoreCase(specialUrlScheme.action.name())
                && specialUrlScheme.data.containsKey(ENTRY_ID_KEY);
    }

    /**
     * Shares only when both link_url and description are present, and the title defaults to empty.
     * The body is the description, a newline, then the link: description "Watch this" and link "L"
     * give "Watch this\nL". The dialog title comes from the localized key
     * native_share_dialog_title.
     */
    private void handleShareNative(Context context, SpecialUrlScheme specialUrlScheme) {
        if (specialUrlScheme.data != null &&
                specialUrlScheme.data.containsKey(SHARE_LINK_PARAM_KEY) &&
                specialUrlScheme.data.containsKey(SHARE_DESCRIPTION_PARAM_KEY)) {
            String linkUrl = specialUrlScheme.data.get(SHARE_LINK_PARAM_KEY);
            String title = specialUrlScheme.data.containsKey(TITLE_PARAM_KEY)
                    ? specialUrlScheme.data.get(TITLE_PARAM_KEY) : "";
            String description = specialUrlScheme.data.get(SHARE_DESCRIPTION_PARAM_KEY);
            String shareTitle = StringUtil.getTextFromKey("native_share_dialog_title");
            ShareUtils.share(context, shareTitle, title, description + "\n" + linkUrl,null);
        }
    }

    /**
     * Decodes the Base64 dsurl and builds an audio atom entry from mediaUrl to get a matching
     * player. It then puts the decoded path back into the data map before handing the map to that
     * player. Returns the player's result when it implements PluginSchemeI, and false otherwise.
     * Invalid Base64 or any other exception is printed and also gives false.
     */
    private boolean handleAudioPlayListScheme(Context context, SpecialUrlScheme specialUrlScheme) {
        boolean handled = false;
        try {
            String path = getBase64DecodedParam(specialUrlScheme, DATA_SOURCE_URL);
            APAtomEntry.Content content = new APAtomEntry.Content();
            content.src = specialUrlScheme.data.get("mediaUrl");
            content.type = "audio";
            APAtomEntry atomEntry = new APAtomEntry();
            atomEntry.setContent(content);
            atomEntry.setType("audio");
            PlayerContract player = PlayersManager.getInstance().createPlayer(atomEntry.getPlayable(), context);
            // The decoded value overwrites the encoded one in the scheme's own data map, so the
            // player sees plain text; an absent or empty dsurl is stored as null.
            specialUrlScheme.data.put(DATA_SOURCE_URL, path);
            if (player instanceof PluginSchemeI) {
                return ((PluginSchemeI) player).handlePluginScheme(context, specialUrlScheme.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }

    /**
     * Both data_source and entry_id are Base64-decoded first. A decoding error or any exception
     * from the launch is logged at debug level and reported as false.
     */
    private boolean presentAtomEntry(Context activity, SpecialUrlScheme specialUrlScheme) {
        boolean present = false;
        try {
            present = new AtomEntryHandler().launchAtomEntryScreen(activity,
                    getBase64DecodedParam(specialUrlScheme, DATA_SOURCE_KEY),
                    getBase64DecodedParam(specialUrlScheme, ENTRY_ID_KEY),
                    specialUrlScheme);
        } catch (Exception e) {
            APLogger.debug(TAG, "could not present atom entry: " + e.getMessage());
        }
        return present;
    }

    /**
     * Tries screen ids in parseScreenIds order; the first id with a known screen is launched and
     * its result returned. If launching throws, the error is logged and the next id is tried, so
     * an unknown screen_id[0] with a known screen_id[1] opens the second. With no usable id the
     * result is false.
     */
    private boolean handlePresentUiBuilderScreen(Context activity, SpecialUrlScheme specialUrlScheme) {
        for (String possibleScreenId : parseScreenIds(specialUrlScheme.data)) {
            ZappScreen screen = ScreensManager.getInstance().getScreenForID(possibleScreenId);
            if (screen != null) {
                try {
                    return launchUiBuilderScreen(activity, specialUrlScheme, possibleScreenId);
                } catch (Exception e) {
                    APLogger.debug(TAG, "error while trying to present ui builder screen from url scheme: id = " + possibleScreenId);

                }
            }
        }

        APLogger.debug(TAG, "could not find a screen for the given url scheme");

        return false;
    }

    /**
     * Covers three cases. A plugin screen type goes to PluginScreenUtil with the decoded data
     * source and the title, empty when absent. An entry_id parameter opens the screen on that atom
     * entry. Otherwise a set screen opens on the data source: inside the current activity when
     * inner-fragment navigation is on, else in a new GenericSetActivity. Throws when data_source
     * is not valid Base64, which the caller catches.
     */
    private boolean launchUiBuilderScreen(Context activity, SpecialUrlScheme specialUrlScheme, String screenId) throws Exception {
        boolean handled = true;
        String dataSource = getBase64DecodedParam(specialUrlScheme, DATA_SOURCE_KEY);

        if (PluginScreenUtil.isPluginScreenTypeById(screenId)) {

            String title = "";
            if (specialUrlScheme != null && specialUrlScheme.data != null && specialUrlScheme.data.containsKey(TITLE_PARAM_KEY)) {
                title = specialUrlScheme.data.get(TITLE_PARAM_KEY);
            }

            PluginScreenUtil.processPluginScreen(activity, ScreensManager.getInstance().getScreenForID(screenId), dataSource,
                    title, 1);
        } else if (specialUrlScheme.data.containsKey(ENTRY_ID_KEY)) {
            handled = launchUiBuilderScreenWithAtomEntrySource(activity, specialUrlScheme, screenId, dataSource,
                    getBase64DecodedParam(specialUrlScheme, ENTRY_ID_KEY));
        } else {
            // The computed type is passed on only when a new activity is launched below.
            String dataSourceType = getDataSourceType(specialUrlScheme, dataSource);
            // A missing or empty data_source decodes to null and leaves the holder unprioritized.
            boolean shouldPrioritize = dataSource != null;

            if (NavigationUtils.shouldOpenContentInInnerFragment() &&
                    activity instanceof GenericBaseFragmentActivity) {
                final Fragment fragment = GenericFragmentUtil.getGenericSetFragmentForScreenType(activity, screenId,
                        new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.ATOM_FEED.name(), dataSource,
                                "", screenId), screenId, null);
                // The fragment is added through whichever of the three activity types hosts it
                // before the title is read from its arguments.
                if (activity instanceof GenericMainFragmentActivity) {
                    ((GenericMainFragmentActivity) activity).addFragment(fragment, NavigationMenuItem.Type.EXTERNAL_LINK, true);
                } else if (activity instanceof GenericSetFragmentActivity) {
                    ((GenericSetFragmentActivity) activity).addFragment(fragment);
                } else if (activity instanceof GenericSetActivity) {
                    ((GenericSetActivity) activity).addFragment(fragment);
                }
                // The activity title comes from the fragment's "screen_title" argument, not from
                // the URL's title. It is set once the fragment is added, whose back stack entry
                // keeps the title of the screen it covers.
                if (fragment.getArguments() != null) {
                    String title = fragment.getArguments().getString("screen_title");
                    GenericBaseFragmentActivity genericBaseFragmentActivity = (GenericBaseFragmentActivity) activity;
                    genericBaseFragmentActivity.setTitle(title);
                }
            } else {
                launchGenericSetActivity(activity, dataSourceType, dataSource, specialUrlScheme.data.get(TITLE_PARAM_KEY),
                        "", screenId, shouldPrioritize);
            }
        }
        return handled;
    }

    /**
     * Receives the data source and entry id already decoded, together with the target screen id.
     */
    private boolean launchUiBuilderScreenWithAtomEntrySource(Context activity, SpecialUrlScheme specialUrlScheme, String screenId, String dataSource, String entryId) {
        return new AtomEntryHandler().launchAtomEntryScreenWithScreenId(activity,
                dataSource,
                entryId,
                specialUrlScheme, screenId);
    }

    /**
     * Returns null for a missing or empty value; otherwise decodes with Base64.DEFAULT and builds
     * the string with the platform default charset. Invalid Base64 makes Base64.decode throw
     * IllegalArgumentException, which the callers catch.
     */
    private String getBase64DecodedParam(SpecialUrlScheme specialUrlScheme, String key) throws Exception {
        String result = null;
        String base64encoded = specialUrlScheme.data.get(key);

        if (StringUtil.isNotEmpty(base64encoded)) {
            result = new String(Base64.decode(base64encoded, Base64.DEFAULT));
        }

        return result;
    }

    /**
     * A numeric source, such as "12345", needs an explicit source_type from the three Calletro
     * values; any other type yields null. A non-numeric source is WEB_URL only when stated,
     * otherwise ATOM_FEED. An empty source always yields null.
     */
    private String getDataSourceType(SpecialUrlScheme specialUrlScheme, String dataSource) {
        String type = null;
        String dataSourceType = specialUrlScheme.data.get(SOURCE_TYPE_KEY);

        ComponentMetaData.DataSourceType dataSourceEnum = null;

        if (StringUtil.isNotEmpty(dataSource)) {
            //calletro
            if (dataSource.matches("[0-9]+")) {
                // The source_type names are compared case-sensitively, so a lower-case value
                // leaves a numeric source without a type.
                if ("CALLETRO_CATEGORY".equals(dataSourceType)) {
                    dataSourceEnum = ComponentMetaData.DataSourceType.CATEGORY;
                } else if ("CALLETRO_COLLECTION".equals(dataSourceType)) {
                    dataSourceEnum = ComponentMetaData.DataSourceType.COLLECTION;
                } else if ("CALLETRO_ATOM_FEED".equals(dataSourceType)) {
                    dataSourceEnum = ComponentMetaData.DataSourceType.ATOM_FEED;
                }
            } else {
                if ("WEB_URL".equals(dataSourceType)) {
                    dataSourceEnum = ComponentMetaData.DataSourceType.WEB_URL;
                } else {
                    dataSourceEnum = ComponentMetaData.DataSourceType.ATOM_FEED;
                }
            }
        }

        if (dataSourceEnum != null) type = dataSourceEnum.toString();

        return type;
    }

    //works with "screen_id" and "screen_id[n]". a plain "screen_id" is returned alone,
    //otherwise the screen ids are ordered by n, smallest first.
    private Collection<String> parseScreenIds(Map<String, String> params) {
        // The TreeMap keyed by n keeps values sorted by index: screen_id[3]=B and screen_id[1]=A
        // give [A, B]. Keys such as screen_id[01] and screen_id[1] share index 1, so the one met
        // later in map iteration wins.
        TreeMap<Integer, String> treeMap = new TreeMap<>();
        Pattern pattern = Pattern.compile(SCREENS_ID_PATTERN);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Matcher matcher = pattern.matcher(entry.getKey());
            if (matcher.matches()) {
                try {
                    if (matcher.group(1) == null) {
                        return Collections.singletonList(entry.getValue());
                    } else {
                        // An index too large for an int, such as screen_id[99999999999], throws
                        // NumberFormatException, and that key is skipped after a debug log.
                        treeMap.put(Integer.valueOf(matcher.group(2)), entry.getValue());
                    }
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    APLogger.debug(TAG, "Could not parse parameter key - " + entry.getKey());
                }
            }
        }

        // Empty when no key matched, so the caller's loop does nothing and it returns false.
        return treeMap.values();
    }

    /**
     * The title is given as both the first and third option, with "Generic" between them;
     * shouldPrioritize can only turn the holder's flag on.
     */
    private void launchGenericSetActivity(Context activity, String dataSourceType, String dataSource, String title, String screenType, String screenId, boolean shouldPrioritize) {
        final GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(dataSourceType, dataSource, screenType, screenId);
        if (shouldPrioritize) {
            dataSourceHolder.setShouldPrioritize(true);
        }
        GenericSetActivity.launchGenericSetActivityWithScreenId(activity, dataSourceHolder, new GenericSetActivity.GenericSetActivityOptions(title,
                "Generic", title), screenId);
    }

    /**
     * Reads the plugin type and identifier, with the identifier empty when absent. Consider a
     * UI-builder app whose screenname names a known screen. There the screen map is added to the
     * same data map as JSON under screenMap, and the screen's hook list is built, which decides
     * whether hooks run first.
     */
    private boolean handlePluginScheme(Context context, SpecialUrlScheme specialUrlScheme) {
        String type = specialUrlScheme.data.get(PLUGIN_TYPE);
        String identifier = specialUrlScheme.data.containsKey(PLUGIN_IDENTIFIER) ? specialUrlScheme.data.get(PLUGIN_IDENTIFIER) : "";

        Map<String, String> stringExtras = specialUrlScheme.data;

        ZappScreen zappScreen = null;
        List<HookScreen> hookScreenList = null;
        if (AppData.isUIBuilder() && stringExtras != null) {
            zappScreen = ScreensManager.getInstance().getScreenForID(stringExtras.get(SCREEN_NAME_KEY));
            if (zappScreen != null) {
                // This writes into specialUrlScheme.data itself, so the plugin receives the extra
                // entry along with the URL's parameters.
                stringExtras.put(SCREEN_MAP, new JSONObject(zappScreen.screenMap).toString());
                hookScreenList = HookScreenUtil.INSTANCE.generateHookScreenList(zappScreen.screenId);
            }
        }

        return handlePluginSchemeWithHookScreen(context, zappScreen, hookScreenList, type, identifier, stringExtras);
    }

    /**
     * When a screen's hooks should load, the plugin is started only from hookManagerCompleted
     * after the hooks finish. In that case the method returns true at once, without the plugin's
     * result. Otherwise the plugin is handled directly and its result is returned.
     */
    private boolean handlePluginSchemeWithHookScreen(Context context, ZappScreen zappScreen, List<HookScreen> hookScreenList, String type, String identifier, Map<String, String> stringExtras) {
        boolean success = true;
        if ((zappScreen != null) && HookScreenUtil.INSTANCE.shouldLoadHooks(hookScreenList)) {
            HookScreenManager.INSTANCE.init(context, zappScreen.screenId, new HookScreenMangerListener() {
                @Override
                public void hookManagerStarted() {
                    // Offline handling is paused while hooks run and restarted on both completion
                    // and failure; on failure the plugin is not opened.
                    if (context instanceof GenericBaseFragmentActivity) {
                        ((GenericBaseFragmentActivity) context).stopOfflineHandling();
                    }
                }

                @Override
                public void hookManagerCompleted() {
                    startOfflineHandling(context);
                    PluginManager.getInstance().handlePluginScheme(context, Plugin.Type.fromStr(type), identifier, stringExtras);
                }

                @Override
                public void hookManagerFailed() {
                    startOfflineHandling(context);
                }

                private void startOfflineHandling(Context context) {
                    if (context instanceof GenericBaseFragmentActivity) {
                        ((GenericBaseFragmentActivity) context).startOfflineHandling();
                    }
                }
            }, hookScreenList, null, zappScreen.screenMap);
        } else {
            success = PluginManager.getInstance().handlePluginScheme(context, Plugin.Type.fromStr(type), identifier, stringExtras);
        }
        return success;
    }

    /**
     * Requires a non-empty playlistid; name and description may be missing. The id is wrapped as a
     * list-type playable and played full screen with request code 333. Without an id nothing plays
     * and false is returned.
     */
    private boolean playYoutube(Context activity, SpecialUrlScheme specialUrlScheme) {

        boolean result = false;

        String playListId = specialUrlScheme.data.get("playlistid");
        String name = specialUrlScheme.data.get("name");
        String description = specialUrlScheme.data.get("description");

        if (StringUtil.isNotEmpty(playListId)) {
            APURLPlayable youtubePlayItem = new APURLPlayable(playListId, name, description);
            youtubePlayItem.setIsList(true);

            youtubePlayItem.setType(PlayableType.Youtube);

            PlayersManager playersManager = PlayersManager.getInstance();
            PlayerContract player = playersManager.createPlayer(youtubePlayItem, activity);
            player.playInFullscreen(null, 333, activity);

            result = true;
        }

        return result;
    }

    /**
     * Always returns true; the category is opened from the scheme's item id and external id, with
     * the other arguments null.
     */
    @Override
    public boolean launchCategory(Context activity, UrlSchemeUtil.UrlScheme urlScheme) {
        ShowComponentActivity.launchComponentCategoryActivity(activity, null, urlScheme.itemId, null, null, urlScheme.itemExternalID);
        return true;
    }

    /**
     * For a Channel, the account's channel is looked up by id, and false is returned when none
     * exists. For a Vod, a new item is always built from the id and external id, so it goes on to
     * play. Any other item type gives false. The preroll unit id comes from VideoAdsUtil for the
     * item id and its live flag.
     */
    @Override
    public boolean launchPlayer(Context activity, UrlSchemeUtil.UrlScheme urlScheme, boolean isFullscreen) {

        boolean success = false;

        Playable mediaItem = null;

        String adTargetingId = null;

        if (UrlSchemeUtil.UrlScheme.ItemType.Channel.equals(urlScheme.itemType)) {
            mediaItem = AppData.getAPAccount().getChannel(urlScheme.itemId);
            if (mediaItem != null) {
                adTargetingId = VideoAdsUtil.getItemPreroll(urlScheme.itemId, mediaItem.isLive(), false);
            }
        } else if (UrlSchemeUtil.UrlScheme.ItemType.Vod.equals(urlScheme.itemType)) {
            mediaItem = new APVodItem(urlScheme.itemId, null, null, urlScheme.itemExternalID);
            adTargetingId = VideoAdsUtil.getItemPreroll(urlScheme.itemId, mediaItem.isLive(), false);
        }

        // Full screen uses request code 333; otherwise PlayerContract.NO_REQUEST_CODE is passed.
        int requestCode = isFullscreen ? 333 : PlayerContract.NO_REQUEST_CODE;
        AdsConfiguration adsConfiguration;

        if (mediaItem != null) {
            success = true;

            if (UrlSchemeUtil.UrlScheme.ItemType.Vod.equals(urlScheme.itemType) && urlScheme.isSnippestMode) {
                // Snippet mode plays only the segment between startPosition and endPosition,
                // without the ads configuration. It casts the context to Activity, so it needs
                // one.
                VideoAdsUtil.startPlayerSegment((Activity) activity, mediaItem, requestCode, urlScheme.startPosition, urlScheme.endPosition);
            } else {
                adsConfiguration = new AdsConfiguration();
                adsConfiguration.setUnitId(adTargetingId);
                // A skip_ads value that is missing or not "true" (any case) leaves ads on.
                adsConfiguration.setSkipAd(Boolean.parseBoolean(urlScheme.data.get(SKIP_ADS)));
                VideoAdsUtil.playAdVideo(activity, mediaItem, requestCode, adsConfiguration);
            }
        }
        return success;
    }

    @Override
    public void launchWebViewActivity(Context activity, String urlToOpenInWebActicivity, boolean openInBrowser, boolean shouldHideToolBarWhenRotate, String webViewActivityTitle) {
        Log.d("GenericURLSchemePolicy", "urlToOpenInWebActicivity =" + urlToOpenInWebActicivity);
        if (openInBrowser) {
            // For a result, as the default policy does: a caller that waits (the intro) hears of its closing.
            OSUtil.launchBrowserForResult(activity, urlToOpenInWebActicivity, 336);
        } else {
            GenericWebFragmentActivity.launchGenericWebFragmentActivity(activity, webViewActivityTitle, urlToOpenInWebActicivity, shouldHideToolBarWhenRotate);
        }
    }

    /**
     * These helpers take the host as the action and compare it ignoring case; a null URI or host
     * never matches.
     */
    private boolean isPresentEPGURLScheme(Uri uri) {
        String action = getAction(uri);
        return PRESENT_EPG.equalsIgnoreCase(action);
    }

    private boolean isPresentSettingsURLScheme(Uri uri) {
        String action = getAction(uri);
        return PRESENT_SETTINGS.equalsIgnoreCase(action);
    }

    private boolean isPresentingLiveDrawerURLScheme(Uri uri) {
        String action = getAction(uri);
        return PRESENT_LIVE_DRAWER.equalsIgnoreCase(action);
    }

    public static boolean isPresentReactNativeURLScheme(Uri uri) {
        String action = getAction(uri);
        return PRESENT_REACT_NATIVE.equalsIgnoreCase(action);
    }

    private boolean isRequestGenerateNewUUIDScheme(Uri uri) {
        String action = getAction(uri);
        return PRESENT_UUID_RESET.equalsIgnoreCase(action);
    }


    /**
     * Declared static, so the anonymous generator has no enclosing policy instance and captures
     * only the URI string. The fragment is built from that string only when generateSerializable
     * is called.
     */
    private static void handlePresentReactNative(Context context, Uri uri) {
        String title = uri.getQueryParameter(TITLE_PARAM_KEY);

        final String uriString = uri.toString();

        GenericSetFragmentActivity.launchGenericSetFragmentActivity(context,
                title, new GenericSetFragmentActivity.SerializableGenerator<Fragment>() {
                    @Override
                    public Fragment generateSerializable() {
                        return GenericURLSchemePolicy.getReactFragmentFromScheme(uriString);
                    }
                });

    }

    /**
     * Chooses the single-bundle mapper or the legacy fragment by
     * APUIUtils.isSingleBundleReactNative(); both parse the same string back into a URI.
     */
    public static Fragment getReactFragmentFromScheme(String uriString) {
        return APUIUtils.isSingleBundleReactNative()
                ? ReactNativeFragmentMapper.INSTANCE.createFromUrlScheme(Uri.parse(uriString))
                : LegacyReactNativeFragment.createFromUrlScheme(Uri.parse(uriString));
    }

    private boolean isPlayAllURLSceheme(Uri uri) {
        String action = getAction(uri);

        return UrlSchemeUtil.UrlScheme.Action.PlayAll.toString().equalsIgnoreCase(action);
    }

    /**
     * title and channel_id are read straight from the query and are null when absent.
     */
    private void handlePresentEPG(Context activity, Uri uri) {

        String title = uri.getQueryParameter(TITLE_PARAM_KEY);
        String channelId = uri.getQueryParameter(CHANNEL_ID_PARAM_KEY);

        GenericEPGFragmentActivity.launchGenericEPGActivity(activity, title, channelId);
    }

    private void handlePresentSettings(Context activity, Uri uri) {
        String title = uri.getQueryParameter(TITLE_PARAM_KEY);
        NavigationUtils.handleSettingsScreenAsActivity(activity, title);
    }

    private void handlePresentLiveDrawer(Context activity, boolean autoDisplayFuturePrograms) {
        NavigationUtils.handleLiveDrawerPresentation(activity, autoDisplayFuturePrograms);
    }

    /**
     * A null URI gives null, which none of the equalsIgnoreCase checks match.
     */
    private static String getAction(Uri uri) {
        return uri != null ? uri.getHost() : null;
    }

    /**
     * dsid takes precedence: when it is non-empty the category is loaded even if dsurl is set.
     * dsurl is used only when dsid is empty, and with neither, or with no data map, nothing
     * happens.
     */
    public void handlePresentAtom(Context context, SpecialUrlScheme specialUrlScheme) {

        Map<String, String> data = specialUrlScheme.data;
        if (data != null) {

            String dataSourceUrl = data.get(DATA_SOURCE_URL);
            String sourceId = data.get(DATA_SOURCE_ID_KEY);

            if (StringUtil.isNotEmpty(sourceId)) {
                atomUrlSchemeHandler.loadAtomCategory(context, data, sourceId);
            } else if (StringUtil.isNotEmpty(dataSourceUrl)) {
                atomUrlSchemeHandler.loadAtomFeed(context, data, dataSourceUrl);
            }
        }
    }
}
