/*
 * Shows the Facebook connection state on the shared details page and switches its one button
 * between connecting and disconnecting, depending on whether the stored token is valid on each
 * bind.
 */
package com.calletro.genericapp.fragments.settingsinnerfragments;

import com.calletro.util.APLogger;
import com.calletro.util.FacebookUtil;
import com.facebook.login.LoginManager;

import java.util.Collections;

/**
 * "Facebook": whether the app is connected to the user's Facebook account, with a button to
 * connect (Facebook login, answered through the activity's callback manager) or disconnect.
 */
public class SettingsFacebookDetailsFragment extends SettingsDetailsFragment {

    public static SettingsFacebookDetailsFragment newInstance() {
        return new SettingsFacebookDetailsFragment();
    }

    @Override
    protected void bind() {
        titleView.setText("Facebook");
        textView.setText("Share what you watch with your friends on Facebook.");
        if (FacebookUtil.isTokenValid()) {
            statusView.setText("Connected");
            setAction("Disconnect", v -> {
                // Clearing the token and calling bind again redraws the page as not connected at
                // once, without waiting for a resume.
                FacebookUtil.clearToken();
                bind();
            });
        } else {
            statusView.setText("Not connected");
            setAction("Connect", v -> {
                try {
                    // Nothing here redraws the page after login; the new state shows when bind
                    // runs on the next resume.
                    LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
                } catch (RuntimeException e) {
                    APLogger.error("SettingsFacebook", "Facebook login not available: " + e.getMessage());
                    statusView.setText("Facebook is not available");
                }
            });
        }
    }
}
