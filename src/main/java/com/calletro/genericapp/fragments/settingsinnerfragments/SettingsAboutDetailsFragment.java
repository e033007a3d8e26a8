/*
 * "About" settings detail. newInstance stores the description as an argument, and bind fills the
 * base class's views: a fixed title, the description as HTML or hidden when empty, a status line
 * with the app name and version, and no action.
 */
package com.calletro.genericapp.fragments.settingsinnerfragments;

import android.os.Bundle;
import android.view.View;

import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TextUtil;

/**
 * "About": the settings item's description (HTML) and the app's name and version.
 */
public class SettingsAboutDetailsFragment extends SettingsDetailsFragment {

    /**
     * Argument key shared by newInstance and bind.
     */
    private static final String DESCRIPTION_KEY = "description";

    public static SettingsAboutDetailsFragment newInstance(String description) {
        SettingsAboutDetailsFragment fragment = new SettingsAboutDetailsFragment();
        Bundle args = new Bundle();
        args.putString(DESCRIPTION_KEY, description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bind() {
        titleView.setText("About");
        // Missing arguments or a missing description are both treated as no description.
        String description = getArguments() != null ? getArguments().getString(DESCRIPTION_KEY) : null;
        if (StringUtil.isNotEmpty(description)) {
            // The description is rendered as HTML in the text view, which is shown only in this
            // branch.
            TextUtil.populateHTMLContent(getContext(), textView, description);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        // The name and version are joined by one space.
        statusView.setText(OSUtil.getApplicationName() + " " + OSUtil.getAppVersion(getContext()));
        // Both arguments are null because this screen has no action.
        setAction(null, null);
    }
}
