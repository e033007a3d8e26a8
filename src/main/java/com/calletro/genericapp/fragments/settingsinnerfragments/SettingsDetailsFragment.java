package com.calletro.genericapp.fragments.settingsinnerfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.R;

/**
 * Common page of the settings details: a title, a text, a status line and one action button
 * (settings_details_fragment). Each page fills them in bind(), again on every resume.
 */
abstract class SettingsDetailsFragment extends Fragment {

    protected TextView titleView;
    protected TextView textView;
    protected TextView statusView;
    protected Button actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_details_fragment, container, false);
        titleView = view.findViewById(R.id.settings_details_title);
        textView = view.findViewById(R.id.settings_details_text);
        statusView = view.findViewById(R.id.settings_details_status);
        actionButton = view.findViewById(R.id.settings_details_button);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        bind();
    }

    protected abstract void bind();

    /**
     * Shows the button with this label and action, or hides it for a null label.
     */
    protected void setAction(String label, View.OnClickListener listener) {
        if (label == null) {
            actionButton.setVisibility(View.GONE);
            actionButton.setOnClickListener(null);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(label);
            actionButton.setOnClickListener(listener);
        }
    }
}
