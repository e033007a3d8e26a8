package com.calletro.util.push;

import android.content.Intent;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Push helpers common to every provider: the Play services status names and the analytics of a
 * push notification the user opened. A push plugin that shows a notification puts the extras
 * below into the intent that starts the app.
 */
public class PushUtilCommon {

    /**
     * The push's id (String).
     */
    public static final String EXTRA_PUSH_ID = "push_id";
    /**
     * The text the notification showed (String).
     */
    public static final String EXTRA_PUSH_MESSAGE = "push_message";
    /**
     * More analytics properties of the push (a HashMap of String to String).
     */
    public static final String EXTRA_PUSH_ANALYTICS_PARAMS = "push_analytics_params";

    public static final String OPEN_PUSH_EVENT = "Open Push Notification";

    public enum eGooglePlayStatus {
        valid, missing, outOfDate, disabled, invalid, otherError
    }

    /**
     * Logs that a push notification opened the app, once per intent: the push extras are removed
     * after logging. An intent without a push id or message logs nothing.
     */
    public static void sendNotificationAnalyticsParams(Intent intent) {
        if (intent == null) {
            return;
        }
        String pushId = intent.getStringExtra(EXTRA_PUSH_ID);
        String message = intent.getStringExtra(EXTRA_PUSH_MESSAGE);
        if (StringUtil.isEmpty(pushId) && StringUtil.isEmpty(message)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        Serializable extraParams = intent.getSerializableExtra(EXTRA_PUSH_ANALYTICS_PARAMS);
        if (extraParams instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) extraParams).entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    params.put(entry.getKey().toString(), entry.getValue().toString());
                }
            }
        }
        if (StringUtil.isNotEmpty(pushId)) {
            params.put("Push ID", pushId);
        }
        if (StringUtil.isNotEmpty(message)) {
            params.put("Message", message);
        }
        AnalyticsAgentUtil.logEvent(OPEN_PUSH_EVENT, params);

        intent.removeExtra(EXTRA_PUSH_ID);
        intent.removeExtra(EXTRA_PUSH_MESSAGE);
        intent.removeExtra(EXTRA_PUSH_ANALYTICS_PARAMS);
    }
}
