/*
 * Covers the three cases of PermissionsUtil.requestPermission: every permission already granted,
 * some needing a system request, and a rationale dialog shown before the request. Answers reach
 * the callback as a map from permission to granted, collected in answers. A pending request is
 * completed by passing the requested permissions and results to handlePermissionResponse, as an
 * activity does from onRequestPermissionsResult.
 */
package com.calletro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilTest {

    /**
     * One map per callback, so the list size counts how many times an answer was delivered.
     */
    private final List<Map<String, Boolean>> answers = new ArrayList<>();

    @Test
    public void grantedPermissionsAnswerAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CAMERA is granted before the request, so no system request is made.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        PermissionsUtil.requestPermission(activity, new String[]{Manifest.permission.CAMERA}, "camera_rationale", answers::add);

        // Read without idling the looper, so the answer must come before requestPermission
        // returns.
        assertEquals(Collections.singletonMap(Manifest.permission.CAMERA, true), answers.get(0));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedPermissionsAreRequestedAndTheResultComesBackOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        // Neither permission is granted, so a system request is made with MOCK_REQUEST_CODE and no
        // answer is given yet.
        PermissionsUtil.requestPermission(activity, asked, "camera_rationale", answers::add);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionsUtil.MOCK_REQUEST_CODE, request.requestCode);
        assertEquals(0, answers.size());
        // what the activity forwards from onRequestPermissionsResult
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // Passed twice on purpose: the second response must not deliver another answer.
        PermissionsUtil.handlePermissionResponse(activity, request.requestedPermissions, results);
        PermissionsUtil.handlePermissionResponse(activity, request.requestedPermissions, results);
        // Idled so that any answer posted to the main looper is delivered before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        // Results map by position: CAMERA is granted and RECORD_AUDIO is denied.
        assertEquals(true, answers.get(0).get(Manifest.permission.CAMERA));
        assertEquals(false, answers.get(0).get(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void aRationaleIsShownFirstAndItsOkButtonMakesTheRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Flags CAMERA as needing a rationale, so requestPermission shows a dialog instead of
        // requesting right away.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Map<String, String> texts = new HashMap<>();
        texts.put("camera_rationale", "The camera scans your ticket");
        texts.put("permission_ok_button", "Allow");
        // The dialog message and the positive button label are looked up by key in the
        // localization strings: the rationale key passed in and permission_ok_button.
        AppData.setLocalizationStrings(texts);

        PermissionsUtil.requestPermission(activity, new String[]{Manifest.permission.CAMERA}, "camera_rationale", answers::add);

        // No request is made until the positive button is pressed.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The camera scans your ticket", shadowOf(dialog).getMessage().toString());
        assertEquals("Allow", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request made by the button click is only visible after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
