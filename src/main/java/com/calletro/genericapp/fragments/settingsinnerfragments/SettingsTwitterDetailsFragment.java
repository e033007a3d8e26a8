package com.calletro.genericapp.fragments.settingsinnerfragments;

import com.calletro.util.TwitterUtil;

/**
 * "Twitter": whether the app holds the user's Twitter account for tweeting from the players and
 * item pages.
 */
public class SettingsTwitterDetailsFragment extends SettingsDetailsFragment {

    public static SettingsTwitterDetailsFragment newInstance() {
        return new SettingsTwitterDetailsFragment();
    }

    @Override
    protected void bind() {
        titleView.setText("Twitter");
        textView.setText("Tweet about what you watch from the player and the item pages.");
        statusView.setText(TwitterUtil.isAuthenticated() ? "Connected" : "Not connected");
        setAction(null, null);
    }
}
