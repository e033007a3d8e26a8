/*
 * Runs the voucher redeem screen from launch to result. onCreate reads the voucher URL and item
 * from the intent, binds the views and sets the window-closed result as the default. A tap on
 * submit runs redeem, which checks the code and posts it on a background thread. The answer comes
 * back on the UI thread in onRedeemAnswered, which either stores the returned profile, sets the
 * success result and finishes, or logs the failure and shows a message. The redeeming flag links
 * the two halves so only one request is in flight.
 */
package com.calletro.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.model.APEndUserProfile;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.exception.APException;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.server.ConnectionManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Redeems a voucher code for the user. The code goes to the account's redeem endpoint: the
 * store front's redeem link (v12/accounts/{id}/redeem?signed params) with ".json", posted with
 * redeem_code. The answer is the user's end-user profile with the new voucher.
 *
 * Started for a result (request code 2022): a redeemed code ends it with the purchase-success
 * code (268435461), closing it without one with the redeem-window-closed code (268435460); the
 * store front passes both on as broker events. An empty code is not sent: the screen says a code
 * is needed.
 */
public class APRedeem extends AppCompatActivity {

    private static final String TAG = APRedeem.class.getSimpleName();

    public static final int REDEEM_REQUEST_CODE = 2022;
    private static final int RESULT_REDEEMED = 268435461;
    private static final int RESULT_WINDOW_CLOSED = 268435460;

    private static final String EXTRA_VOUCHER_URL = "voucher_url";
    private static final String EXTRA_PURCHASABLE_ITEM = "purchasable_item";

    private String voucherUrl;
    private PurchasableI purchasableItem;

    private EditText codeInput;
    private Button submitButton;
    private TextView messageView;
    /**
     * True from the moment a request is sent until its answer is handled; redeem and
     * onRedeemAnswered, its only writers, both run on the UI thread.
     */
    private boolean redeeming;

    public static void launchRedeemAuthActivity(Context context, String voucherUrl, PurchasableI item) {
        Intent intent = new Intent(context, APRedeem.class);
        intent.putExtra(EXTRA_VOUCHER_URL, voucherUrl);
        intent.putExtra(EXTRA_PURCHASABLE_ITEM, item);
        // Only an Activity caller can receive the result code; any other context starts the screen
        // in a new task, and no result comes back to it.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REDEEM_REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(OSUtil.getLayoutResourceIdentifier("ap_redeem_layout"));

        voucherUrl = getIntent().getStringExtra(EXTRA_VOUCHER_URL);
        purchasableItem = (PurchasableI) getIntent().getSerializableExtra(EXTRA_PURCHASABLE_ITEM);

        TextView title = findViewById(OSUtil.getResourceId("redeem_title"));
        title.setText(StringUtil.getTextFromKey("storefront_redeem_code_title"));
        codeInput = findViewById(OSUtil.getResourceId("redeem_code_input"));
        messageView = findViewById(OSUtil.getResourceId("redeem_message"));
        submitButton = findViewById(OSUtil.getResourceId("redeem_submit_button"));
        submitButton.setOnClickListener(v -> redeem(codeInput.getText().toString()));

        // Closing without a code leaves this result.
        setResult(RESULT_WINDOW_CLOSED, StoreFrontUtil.resultDataIntent(null));
        AnalyticsAgentUtil.setScreenView(this, "Generic", "Redeem Code");
    }

    private void redeem(String enteredCode) {
        // Trimming first means a code of only spaces counts as empty and gets the missing-code
        // message.
        final String code = enteredCode.trim();
        // Ignores further taps while a request is running; the button is also disabled below, but
        // this covers taps that arrive before that takes effect.
        if (redeeming) {
            return;
        }
        if (code.isEmpty()) {
            showMessage(StringUtil.getTextFromKey("redeem_code_missing_message"));
            return;
        }
        if (StringUtil.isEmpty(voucherUrl)) {
            showMessage(StringUtil.getTextFromKey("storefront_cannot_connect_message"));
            return;
        }
        redeeming = true;
        submitButton.setEnabled(false);
        showMessage(null);
        // The endpoint is built on the UI thread before the worker starts, so the thread only
        // reads final locals.
        final String endpoint = redeemEndpoint(voucherUrl);
        new Thread(() -> {
            String answer = null;
            // Stays 0 when the post returned without throwing; a connection error with no positive
            // code becomes -1, so 0 never stands for a thrown error.
            int failure = 0;
            try {
                Map<String, String> form = new HashMap<>();
                form.put("redeem_code", code);
                answer = ConnectionManager.getCalletroClient().doPost(endpoint, form, null);
            } catch (APException.APConnectionException e) {
                APLogger.warn(TAG, "redeem failed: " + e.getMessage());
                failure = e.getCode() > 0 ? e.getCode() : -1;
            }
            final String result = answer;
            final int status = failure;
            // Views may only be touched on the main thread, so the answer is handed back there.
            runOnUiThread(() -> onRedeemAnswered(code, result, status));
        }, "redeem").start();
    }

    /**
     * .../redeem?query becomes .../redeem.json?query (the same signed user).
     */
    static String redeemEndpoint(String pageUrl) {
        // Example: ".../redeem/?a=1" has the path ".../redeem/", which is trimmed to ".../redeem"
        // and returned as ".../redeem.json?a=1". A path that already ends in ".json" is unchanged,
        // and the query keeps its leading '?'.
        int queryStart = pageUrl.indexOf('?');
        String path = queryStart >= 0 ? pageUrl.substring(0, queryStart) : pageUrl;
        String query = queryStart >= 0 ? pageUrl.substring(queryStart) : "";
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (!path.endsWith(".json")) {
            path = path + ".json";
        }
        return path + query;
    }

    private void onRedeemAnswered(String code, String answer, int status) {
        // The activity may have been closed while the request ran; in that case the result already
        // set stays and no views are updated.
        if (isFinishing()) {
            return;
        }
        redeeming = false;
        submitButton.setEnabled(true);
        Map<String, String> params = new HashMap<>();
        params.put("Trigger", purchasableItem != null ? purchasableItem.getItemContentAnalytics() : "");

        // A missing answer and an unreadable one both take the failure branch. An unreadable
        // answer carries status 0, so it gets the cannot-connect message.
        APEndUserProfile profile = answer != null ? readProfile(answer) : null;
        if (profile == null) {
            params.put("Reason", String.valueOf(status));
            AnalyticsAgentUtil.logEvent("Redeem Code Failed", params);
            showMessage(failureMessage(status));
            return;
        }
        AppData.setUserProfile(profile);
        AnalyticsAgentUtil.logEvent("Redeem Code Succeeded", params);
        APLogger.info(TAG, "code " + code + " redeemed");
        setResult(RESULT_REDEEMED, StoreFrontUtil.resultDataIntent((Serializable) purchasableItem));
        finish();
    }

    private static APEndUserProfile readProfile(String answer) {
        try {
            JsonElement root = JsonParser.parseString(answer);
            JsonObject object = root.isJsonObject() ? root.getAsJsonObject() : null;
            // Accepts either a wrapper object holding "end_user_profile" or a root that is the
            // profile itself.
            JsonElement profile = object != null && object.has("end_user_profile") ? object.get("end_user_profile") : root;
            return SerializationUtils.fromJson(profile.toString(), APEndUserProfile.class);
        } catch (RuntimeException e) {
            APLogger.error(TAG, "unreadable redeem answer", e);
            return null;
        }
    }

    /**
     * 400: no code, 404: unknown code, 409: code already used, anything else: no connection.
     */
    private static String failureMessage(int status) {
        // Example: a 409 shows the already-used text, while -1 (no connection) or 0 (unreadable
        // answer) fall to the cannot-connect text.
        switch (status) {
            case 400:
                return StringUtil.getTextFromKey("redeem_code_missing_message");
            case 404:
                return StringUtil.getTextFromKey("redeem_code_invalid_message");
            case 409:
                return StringUtil.getTextFromKey("redeem_code_used_message");
            default:
                return StringUtil.getTextFromKey("storefront_cannot_connect_message");
        }
    }

    private void showMessage(String message) {
        messageView.setText(message);
        // A null or empty message hides the view, so showMessage(null) before a request clears any
        // earlier error.
        messageView.setVisibility(StringUtil.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
