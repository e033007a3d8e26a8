/*
 * Shows a header and a login/logout button, both styled from the "styles" entry of the component
 * metadata through a UserAccountConfigurator. The button text depends on whether the login plugin
 * holds a non-empty token. A tap starts login or logout through that plugin with a
 * UserAccountTrigger flag. The plugin callback re-reads the token to refresh the text. Each tap
 * also logs an analytics event carrying the plugin name and the configured button text, and holder
 * data is ignored.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.UserAccountConfigurator;
import com.calletro.loader.image.ImageLoader;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.login.LoginContract;
import com.calletro.plugin_manager.login.LoginManager;
import com.calletro.util.OSUtil;
import com.calletro.util.TextUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserAccountComponent extends StandAloneComponentLayout {

    private final static String TAG = UserAccountComponent.class.getSimpleName();
    /**
     * The first two names are keys inside the analytics params map, and the next two are the event
     * names themselves.
     */
    private final static String ANALYTIC_PLUGIN_EVENT_NAME              = "Login Plugin";
    private final static String ANALYTIC_COMPONENT_TEXT_EVENT_NAME      = "Component Text";
    private final static String ANALYTIC_TAP_AUTH_EVENT_NAME            = "Tap Authenticate";
    private final static String ANALYTIC_TAP_LOGOUT_EVENT_NAME          = "Tap Logout";
    /**
     * Sent with the value "true" in the extra params of every login and logout call started from
     * this component.
     */
    private final static String KEY_USER_ACCOUNT_TRIGGER                = "UserAccountTrigger";

    private TextView actionButtonTv;
    private UserAccountConfigurator configurator;

    public UserAccountComponent(Context context) {
        super(context);
    }

    public UserAccountComponent (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The configurator must exist before styling runs. The initial text reflects the login state
     * at init time. The click handler decides between login and logout at tap time, not from this
     * initial state.
     */
    @Override
    public void init(ComponentMetaData metaData) {
        super.init(metaData);
        LinkedTreeMap<String, String> configurationParams = getConfigurationParams(metaData);

        configurator = new UserAccountConfigurator(configurationParams);
        TextView headerTv       = (TextView) findViewById(R.id.tv_user_account_header);
        actionButtonTv   = (TextView) findViewById(R.id.tv_user_account_action_button);

        setHeaderStyling(headerTv, configurator);
        setActionButtonStyling(actionButtonTv, configurator);
        setActionButtonText(actionButtonTv, configurator, isUserLogged());

        actionButtonTv.setOnClickListener(v -> {
            Context context = v.getContext();
            handleUserAuth(context);
        });
    }

    /**
     * A null or "" token counts as logged out and triggers login; any other token triggers logout.
     * Nothing happens without a login plugin or a context.
     */
    private void handleUserAuth(Context context) {
        LoginContract loginPlugin = LoginManager.getLoginPlugin();
        if (loginPlugin == null || context == null) return;

        if (TextUtils.isEmpty(loginPlugin.getToken())) {
            triggerLogin(loginPlugin, context);
        } else {
            triggerLogout(loginPlugin, context);
        }
    }

    private boolean isUserLogged() {
        LoginContract loginPlugin = LoginManager.getLoginPlugin();
        return loginPlugin != null && !TextUtils.isEmpty(loginPlugin.getToken());
    }

    private void triggerLogout(LoginContract loginPlugin, Context context) {
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put(KEY_USER_ACCOUNT_TRIGGER, String.valueOf(true));
        // The callback ignores the result and asks isUserLogged again, so the text follows the
        // plugin's token state once the logout completes. The null checks guard against a callback
        // arriving before init has run.
        loginPlugin.logout(context, extraParams, result -> {
            if (actionButtonTv != null && configurator != null) {
                setActionButtonText(actionButtonTv, configurator, isUserLogged());
            }
        });
        // Logged right after the logout call starts, without waiting for its outcome.
        sendLogoutEventAnalytic();
    }

    private void triggerLogin(LoginContract loginPlugin, Context context) {
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put(KEY_USER_ACCOUNT_TRIGGER, String.valueOf(true));
        loginPlugin.login(context, null, extraParams, result -> {
            if (actionButtonTv != null && configurator != null) {
                setActionButtonText(actionButtonTv, configurator, isUserLogged());
            }
        });
        // Logged right after the login call starts, so it counts taps rather than successful
        // logins.
        sendLoginEventAnalytic();
    }

    private void setHeaderStyling(final TextView headerTv, final UserAccountConfigurator configurator) {
        headerTv.setBackgroundColor(
                configurator.getColor(UserAccountConfigurator.UIMapping.HEADER_BCKG_COLOR));
        headerTv.setText(configurator.getValue(UserAccountConfigurator.UIMapping.HEADER_TEXT));
        headerTv.setTextColor(
                configurator.getColor(UserAccountConfigurator.UIMapping.HEADER_TITLE_FONT_COLOR));
        // Font size, margins and height all come from configurator sizes. The margins and height
        // are passed through convertPixelsToDP before use.
        headerTv.setTextSize(configurator.getSize(UserAccountConfigurator.UIMapping.HEADER_TITLE_FONT_SIZE));
        TextUtil.setTextFont(headerTv, configurator.getValue(UserAccountConfigurator.UIMapping.HEADER_TITLE_FONT_FAMILY));
        setViewHorizontalPadding(headerTv, configurator, UserAccountConfigurator.UIMapping.HEADER_TITLE_MARGIN_PHONE,
                UserAccountConfigurator.UIMapping.HEADER_TITLE_MARGIN_TABLET);
        setViewHeight(headerTv, configurator, UserAccountConfigurator.UIMapping.HEADER_HEIGHT);
    }

    private void setActionButtonStyling(final TextView buttonTv, final UserAccountConfigurator configurator) {
        buttonTv.setBackgroundColor(
                configurator.getColor(UserAccountConfigurator.UIMapping.ACTION_BUTTON_BACKGROUND_COLOR));
        buttonTv.setTextColor(
                configurator.getColor(UserAccountConfigurator.UIMapping.ACTION_BUTTON_FONT_COLOR));
        buttonTv.setTextSize(configurator.getSize(UserAccountConfigurator.UIMapping.ACTION_BUTTON_FONT_SIZE));
        TextUtil.setTextFont(buttonTv, configurator.getValue(UserAccountConfigurator.UIMapping.ACTION_BUTTON_FONT_FAMILY));
        // The same configured height is applied again to the layout params by setViewHeight below.
        buttonTv.setHeight(OSUtil.convertPixelsToDP(
                configurator.getSize(UserAccountConfigurator.UIMapping.ACTION_BUTTON_HEIGHT)));
        setViewHorizontalPadding(buttonTv, configurator, UserAccountConfigurator.UIMapping.ACTION_BUTTON_TEXT_MARGIN_PHONE,
                UserAccountConfigurator.UIMapping.ACTION_BUTTON_TEXT_MARGIN_TABLET);
        setViewHeight(buttonTv, configurator, UserAccountConfigurator.UIMapping.ACTION_BUTTON_HEIGHT);

        // Replaces the flat background color with a tint that switches to the feedback color when
        // pressed or focused.
        ViewCompat.setBackgroundTintList(buttonTv, getActionButtonColorStates(configurator));

    }

    private void setActionButtonText(final TextView buttonTv, final UserAccountConfigurator configurator, boolean isUserLogged) {
        buttonTv.setText(configurator.getValue(
                isUserLogged ? UserAccountConfigurator.UIMapping.LOGOUT_TEXT : UserAccountConfigurator.UIMapping.AUTH_TEXT));
    }

    /**
     * Chooses the tablet or phone mapping with OSUtil.isTablet. The value pads left and right
     * equally, and top and bottom stay 0.
     */
    private void setViewHorizontalPadding(final TextView headerTv,
                                          final UserAccountConfigurator configurator,
                                          final UserAccountConfigurator.UIMapping phoneMapping,
                                          final UserAccountConfigurator.UIMapping tableMapping) {
        int paddingSideInDp;
        if(OSUtil.isTablet()) {
            paddingSideInDp = OSUtil.convertPixelsToDP(
                    configurator.getSize(tableMapping));
        } else {
            paddingSideInDp = OSUtil.convertPixelsToDP(
                    configurator.getSize(phoneMapping));
        }

        headerTv.setPadding(paddingSideInDp, 0, paddingSideInDp, 0);
    }

    private void setViewHeight(final TextView headerTv, final UserAccountConfigurator configurator,
                               final UserAccountConfigurator.UIMapping headerHeight) {
        // The cast requires the view's parent to give it LinearLayout.LayoutParams.
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) headerTv.getLayoutParams();
        layoutParams.height = OSUtil.convertPixelsToDP(
                configurator.getSize(headerHeight));
        headerTv.setLayoutParams(layoutParams);
    }

    /**
     * A ColorStateList uses the first row whose states all match. For example, a button that is
     * both pressed and enabled matches the pressed row first and gets the feedback color. An
     * enabled button that is neither pressed nor focused gets the normal background color.
     */
    private ColorStateList getActionButtonColorStates(UserAccountConfigurator configurator) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_enabled},
        };
        int[] colors = new int[]{
                configurator.getColor(
                        UserAccountConfigurator.UIMapping.ACTION_BUTTON_BCKG_FEEDBACK_COLOR),
                configurator.getColor(
                        UserAccountConfigurator.UIMapping.ACTION_BUTTON_BCKG_FEEDBACK_COLOR),
                configurator.getColor(
                        UserAccountConfigurator.UIMapping.ACTION_BUTTON_BACKGROUND_COLOR)
        };

        return new ColorStateList(states, colors);
    }

    /**
     * A missing "styles" key gives an empty map. So does a value that is not a LinkedTreeMap,
     * because its ClassCastException is caught; the generic String types inside are not checked.
     */
    @SuppressWarnings("unchecked")
    private LinkedTreeMap<String, String> getConfigurationParams(ComponentMetaData metaData) {
        LinkedTreeMap <String, String> componentMap;
        Map<String, Object> configurationMap = metaData.getComponentMap();
        if (configurationMap.containsKey("styles")) {
            try{
                componentMap = (LinkedTreeMap<String, String>) configurationMap.get("styles");
            } catch (Exception e) {
                Log.e(TAG, "Failed to obtain configuration map");
                componentMap = new LinkedTreeMap<>();
            }
        } else {
            componentMap = new LinkedTreeMap<>();
        }
        return componentMap;
    }

    private void sendLogoutEventAnalytic() {
        AnalyticsAgentUtil.logEvent(
                ANALYTIC_TAP_LOGOUT_EVENT_NAME,
                buildAnalyticParams(UserAccountConfigurator.UIMapping.LOGOUT_TEXT)
        );
    }

    private void sendLoginEventAnalytic() {
        AnalyticsAgentUtil.logEvent(
                ANALYTIC_TAP_AUTH_EVENT_NAME,
                buildAnalyticParams(UserAccountConfigurator.UIMapping.AUTH_TEXT)
        );
    }

    /**
     * Example result: "Login Plugin" maps to the plugin's name or "", and "Component Text" maps to
     * the configured text for the given mapping, or "" before the configurator exists.
     */
    private Map<String, String> buildAnalyticParams(UserAccountConfigurator.UIMapping actionButtonText) {
        Map<String, String> analyticParams = new HashMap<>();
        analyticParams.put(ANALYTIC_PLUGIN_EVENT_NAME, getLoginPluginName());
        analyticParams.put(
                ANALYTIC_COMPONENT_TEXT_EVENT_NAME,
                configurator != null ? configurator.getValue(actionButtonText) : ""
        );

        return analyticParams;
    }

    /**
     * Returns "" when no login plugin is initiated or when its name is null or empty.
     */
    private String getLoginPluginName() {
        String loginPluginName = null;
        PluginManager.InitiatedPlugin initiatedPlugin = PluginManager.getInstance()
                .getInitiatedPlugin(Plugin.Type.LOGIN);
        if (initiatedPlugin != null && initiatedPlugin.plugin != null) {
            loginPluginName = initiatedPlugin.plugin.name;
        }

        return TextUtils.isEmpty(loginPluginName) ? "" : loginPluginName;
    }

    @Override
    protected void onHoldersDataLoaded() {
        // do nothing
    }

    @Override
    protected void refreshAdapter(ArrayList<ImageLoader.ImageHolder> list) {
        // do nothing
    }
}
