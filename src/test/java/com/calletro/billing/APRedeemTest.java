package com.calletro.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calletro.loader.json.APRedeemLoader;
import com.calletro.model.APEndUserProfile;
import com.calletro.testutil.ContentApi;
import com.calletro.testutil.ContentApi.Listener;
import com.calletro.loader.json.APEndUserProfileLoader;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Redeeming a code on the account's redeem address, against the content API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class APRedeemTest {

    @Before
    public void setUp() throws Exception {
        ContentApi.start();
    }

    private static APRedeem submit(String code) {
        String url = new APRedeemLoader(null, ContentApi.ACCOUNT).getRedeemURl();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), APRedeem.class)
                .putExtra("voucher_url", url);
        APRedeem activity = Robolectric.buildActivity(APRedeem.class, intent).setup().get();
        ((EditText) activity.findViewById(OSUtil.getResourceId("redeem_code_input"))).setText(code);
        activity.findViewById(OSUtil.getResourceId("redeem_submit_button")).performClick();
        return activity;
    }

    @Test
    public void aCodeIsRedeemedOnceIntoTheUsersProfile() {
        APRedeem first = submit("DEMO-EPISODE-0001");
        ContentApi.await(first::isFinishing);
        assertEquals(268435461, shadowOf(first).getResultCode());
        assertEquals("DEMO-EPISODE-0001", AppData.getUserProfile().getVouchers().get(0).get("code"));

        // the stand-in keeps the voucher: the user's profile, loaded again, holds it
        Listener<APEndUserProfile> profile = new Listener<>();
        new APEndUserProfileLoader(profile, ContentApi.ACCOUNT).loadBean();
        boolean found = false;
        for (java.util.Map<String, String> voucher : profile.awaitResult().getVouchers()) {
            found |= "DEMO-EPISODE-0001".equals(voucher.get("code"));
        }
        assertTrue(found);

        APRedeem second = submit("DEMO-EPISODE-0001");
        TextView message = second.findViewById(OSUtil.getResourceId("redeem_message"));
        ContentApi.await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("This code has already been used.", message.getText().toString());
        assertFalse(second.isFinishing());
    }
}
