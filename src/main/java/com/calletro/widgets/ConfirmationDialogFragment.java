package com.calletro.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.calletro.util.StringUtil;

/**
 * A message with one button that closes it. Arguments: "dialog_message_key" (the message) and
 * "dialog_confirmation_key" (the button's text; OK when empty). Shown with an Activity's
 * getFragmentManager().
 */
public class ConfirmationDialogFragment extends DialogFragment {

    public static final String MESSAGE_KEY = "dialog_message_key";
    public static final String CONFIRMATION_KEY = "dialog_confirmation_key";

    public ConfirmationDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        String message = arguments != null ? arguments.getString(MESSAGE_KEY) : null;
        String confirmation = arguments != null ? arguments.getString(CONFIRMATION_KEY) : null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(message);
        if (StringUtil.isEmpty(confirmation)) {
            builder.setPositiveButton(android.R.string.ok, null);
        } else {
            builder.setPositiveButton(confirmation, null);
        }
        return builder.create();
    }
}
