package com.calletro.genericapp.fragments.settingsinnerfragments;

import com.calletro.plugin_manager.login.LoginContract;
import com.calletro.plugin_manager.login.LoginManager;

import java.util.HashMap;

/**
 * "Account": whether the user is signed in through the app's login plugin, with a button to sign
 * in or out. Without a login plugin sign-in is reported as not available.
 */
public class SettingsLoginDetailsFragment extends SettingsDetailsFragment {

    public static SettingsLoginDetailsFragment newInstance() {
        return new SettingsLoginDetailsFragment();
    }

    @Override
    protected void bind() {
        titleView.setText("Account");
        textView.setText("");
        final LoginContract loginPlugin = LoginManager.getLoginPlugin();
        if (loginPlugin == null) {
            statusView.setText("Sign-in is not available");
            setAction(null, null);
            return;
        }
        final LoginContract.Callback refresh = result -> {
            if (isAdded()) {
                bind();
            }
        };
        if (loginPlugin.isTokenValid()) {
            statusView.setText("Signed in");
            setAction("Sign out", v -> loginPlugin.logout(getContext(), new HashMap<String, Object>(), refresh));
        } else {
            statusView.setText("Not signed in");
            setAction("Sign in", v -> loginPlugin.login(getContext(), new HashMap<String, Object>(), refresh));
        }
    }
}
