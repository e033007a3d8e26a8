/*
 * Fills the shared details page with a contact text and, when an address is configured, a button
 * that opens a mail composer addressed to it with the app name as subject. The address is read
 * again on every bind, so a changed property shows on the next resume.
 */
package com.calletro.genericapp.fragments.settingsinnerfragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

/**
 * "Contact us": a mail to the app's contact address (property, else app extension,
 * "contact_us_email"); without an address only the text is shown.
 */
public class SettingsContactUsDetailsFragment extends SettingsDetailsFragment {

    private static final String CONTACT_EMAIL_KEY = "contact_us_email";

    public static SettingsContactUsDetailsFragment newInstance() {
        return new SettingsContactUsDetailsFragment();
    }

    @Override
    protected void bind() {
        titleView.setText("Contact us");
        textView.setText("Questions or feedback? Write to us.");
        final String address = getContactAddress();
        // An empty or missing address clears the status and hides the button, so a rebound page
        // never keeps an action from an earlier address.
        if (StringUtil.isEmpty(address)) {
            statusView.setText("");
            setAction(null, null);
            return;
        }
        statusView.setText(address);
        setAction("Send e-mail", v -> {
            // ACTION_SENDTO with a mailto: URI reaches only apps that handle that scheme; when
            // none is installed startActivity throws and the status line says so.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
            intent.putExtra(Intent.EXTRA_SUBJECT, OSUtil.getApplicationName());
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                statusView.setText("No e-mail app to send with: " + address);
            }
        });
    }

    private static String getContactAddress() {
        // The property wins; the app extension is read only when the property is empty, and its
        // value becomes text through toString.
        String address = AppData.getProperty(CONTACT_EMAIL_KEY);
        if (StringUtil.isEmpty(address)) {
            Object extension = AppData.getAPExtension(CONTACT_EMAIL_KEY);
            address = extension != null ? extension.toString() : null;
        }
        return address;
    }
}
