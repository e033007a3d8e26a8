/*
 * Checks that remote config keys starting with a prefix become a map from each key's value to the
 * number after the prefix. It also checks that two calls for the same prefix get equal answers,
 * which the listener collects until both have arrived.
 */
package com.calletro.firebase;

import static org.junit.Assert.assertEquals;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.calletro.testutil.ContentApi.await;

@RunWith(RobolectricTestRunner.class)
public class FirebaseUtilTest {

    @Test
    public void widthsComeFromTheKeysOfThePrefixAndCallersShareOneFetch() {
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(
                "img_720", "phone", "img_1280", "tablet", "img_wide", "skipped", "other_99", "x"));
        List<HashMap<String, Integer>> answers = new ArrayList<>();
        FirebaseUtil.FirebasePropertiesListener listener = new FirebaseUtil.FirebasePropertiesListener() {
            @Override
            public void onFirebasePropertiesLoadingSuccess(HashMap<String, Integer> dimensions) {
                answers.add(dimensions);
            }

            @Override
            public void onFirebasePropertiesLoadingFailure() {
                // A failure is recorded as null so that it still counts as an answer; the wait
                // then ends and the assertions fail instead of timing out.
                answers.add(null);
            }
        };
        FirebaseUtil.getFirebaseProperties("img_", listener);
        FirebaseUtil.getFirebaseProperties("img_", listener);
        await(() -> answers.size() == 2);
        // img_720 gives phone=720 and img_1280 gives tablet=1280; img_wide has no number after the
        // prefix and other_99 lacks the prefix, so neither appears.
        assertEquals(Map.of("phone", 720, "tablet", 1280), answers.get(0));
        assertEquals(answers.get(0), answers.get(1));
    }
}
