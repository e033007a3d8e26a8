/*
 * Runs Android runtime permission requests and delivers results through a callback instead of the
 * Activity's own result method. requestPermission builds a granted or denied map for the asked
 * permissions; if all are granted it calls the listener at once, otherwise it may show a rationale
 * dialog, then registers a receiver and asks the system. The Activity must forward
 * onRequestPermissionsResult to handlePermissionResponse, which rebroadcasts the result locally
 * under INTENT_PERMISSION_ACTION. The matching receiver turns the arrays into a map, calls the
 * listener and unregisters itself.
 */
package com.calletro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PermissionsUtil {

    /**
     * Every request uses this fixed code, and handlePermissionResponse does not check it, so
     * results are matched to requests by their permission arrays instead.
     */
    public static final int MOCK_REQUEST_CODE = 1;
    public static final String INTENT_PERMISSION_ACTION = "intent_permission_action";
    public static final String INTENT_REQUESTED_PERMISSIONS_EXTRA = "intent_requested_permissions";
    public static final String INTENT_GRANTED_PERMISSIONS_EXTRA = "intent_granted_permissions";

    public static void requestPermission(final Activity activity,
                                         final String[] permissions,
                                         String rationaleKey,
                                         final PermissionRequestListener listener) {

        // Duplicate permission strings collapse into one map entry.
        final HashMap<String, Boolean> permissionStatusMap = getPermissionsStatusMap(activity, permissions);

        // An empty permissions array gives an empty map, which counts as all granted, so the
        // listener gets an empty map at once.
        if (!areAllPermissionsGranted(permissionStatusMap)) {
            // The dialog is shown if any denied permission is flagged by the system as needing an
            // explanation.
            if (shouldShowRationale(activity, permissionStatusMap)) {
                showPermissionRationale(activity, rationaleKey, permissions, listener);
            } else {
                registerReceiverAndRequestPermission(
                        activity,
                        permissions,
                        listener);
            }
        } else {
            // The listener is called synchronously with the all-true map; no system request or
            // receiver is involved.
            listener.onPermissionResponse(permissionStatusMap);

        }
    }

    /**
     * <p>This method handles the general permission request call in order to send the permissions results to the registered receivers.</p>
     * <p>This MUST be called by {@code Activity} overriding the {@code onRequestPermissionsResult(int, String[], int[])} method.</p>
     *
     * @param activity           activity that received the {@code onRequestPermissionsResult(...)} call
     * @param requestedPermissions requested permissions
     * @param grantedPermissions   granted permissions
     */
    public static void handlePermissionResponse(Activity activity, String[] requestedPermissions, int[] grantedPermissions) {
        Intent intent = new Intent(INTENT_PERMISSION_ACTION);
        intent.putExtra(INTENT_REQUESTED_PERMISSIONS_EXTRA, requestedPermissions);
        intent.putExtra(INTENT_GRANTED_PERMISSIONS_EXTRA, grantedPermissions);
        // The broadcast stays inside the app process and reaches every registered
        // PermissionResponseReceiver, each of which filters by its own permission array.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * <p>This method checks if the {@code permission} is granted.</p>
     *
     * @param context    context used to check the permission
     * @param permission to be checked if granted
     * @return true if the requested permission is granted, false otherwise
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        // A null context yields false without a lookup; this check goes through PackageManager
        // with the package name rather than the Activity-based checks used below.
        return context != null && context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean shouldShowRationale(final Activity activity, HashMap<String, Boolean> permissionStatusMap) {
        for (Map.Entry<String, Boolean> entry : permissionStatusMap.entrySet()) {
            String permission = entry.getKey();
            Boolean isGranted = entry.getValue();
            // Granted permissions are skipped, so the rationale flag only matters for denied ones.
            if (!isGranted && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private static void showPermissionRationale(final Activity activity,
                                                final String rationaleKey,
                                                final String[] permissions,
                                                final PermissionRequestListener listener) {

        // The message comes from the caller's key, while both button labels use fixed keys.
        final String message = StringUtil.getTextFromKey(rationaleKey);
        final String ok = StringUtil.getTextFromKey("permission_ok_button");
        final String cancel = StringUtil.getTextFromKey("permission_cancel_button");

        // Only the positive button continues the request; the cancel button has no handler, so
        // declining registers no receiver and never calls the listener.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        registerReceiverAndRequestPermission(activity, permissions, listener);
                    }
                })
                .setNegativeButton(cancel, null)
                .create()
                .show();

    }

    private static HashMap<String, Boolean> getPermissionsStatusMap(Activity activity, String[] permissions) {
        HashMap<String, Boolean> permissionStatusMap = new HashMap<>();
        for (String permission : permissions) {
            int grant = ContextCompat.checkSelfPermission(activity, permission);
            permissionStatusMap.put(permission, grant == PackageManager.PERMISSION_GRANTED);
        }

        return permissionStatusMap;
    }

    private static boolean areAllPermissionsGranted(HashMap<String, Boolean> permissionStatusMap) {
        for (Boolean isGranted : permissionStatusMap.values()) {
            if (!isGranted) {
                return false;
            }
        }
        return true;
    }

    private static void registerReceiverAndRequestPermission(Activity activity, String[] permissions, PermissionRequestListener listener) {
        PermissionResponseReceiver receiver = new PermissionResponseReceiver(listener);
        // The array is cloned so later changes to the caller's array cannot affect which broadcast
        // this receiver accepts.
        receiver.permissions = permissions.clone();
        // The receiver is registered before the system request starts, so the forwarded result
        // cannot arrive while nothing is listening.
        receiver.register(activity);
        ActivityCompat.requestPermissions(activity, permissions, MOCK_REQUEST_CODE);
    }

    /**
     * Receives the result of a permission request
     */
    public interface PermissionRequestListener {
        void onPermissionResponse(Map<String, Boolean> permissionStatusMap);
    }

    private static class PermissionResponseReceiver extends BroadcastReceiver {

        private PermissionRequestListener listener;
        /**
         * Set right after construction and compared in order with the broadcast's requested array,
         * so the same permissions in a different order do not match.
         */
        private String[] permissions;

        public PermissionResponseReceiver(PermissionRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int[] jointPermissionGrantResults = intent.getIntArrayExtra(INTENT_GRANTED_PERMISSIONS_EXTRA);
            String[] requestedPermissions = intent.getStringArrayExtra(INTENT_REQUESTED_PERMISSIONS_EXTRA);

            // Results of other requests are ignored. An empty result, such as an interrupted
            // request, is still delivered.
            if (requestedPermissions.length > 0 && !Arrays.equals(permissions, requestedPermissions)) {
                return;
            }

            HashMap<String, Boolean> permissionResultsMap = new HashMap<>();

            // Results pair with permissions by index; for example requested {CAMERA, RECORD_AUDIO}
            // with results {GRANTED, DENIED} yields CAMERA true and RECORD_AUDIO false.
            for (int i = 0; i < requestedPermissions.length; i++) {
                String permission = requestedPermissions[i];
                int permissionResult = jointPermissionGrantResults[i];

                permissionResultsMap.put(permission, permissionResult == PackageManager.PERMISSION_GRANTED);
            }

            // The listener runs before unregistering; two registered receivers with identical
            // arrays both accept the same broadcast.
            listener.onPermissionResponse(permissionResultsMap);

            // Each receiver handles one broadcast for its own request and then unregisters. A request whose result
            // never comes back keeps its receiver registered.
            unregister(context);
        }

        protected void register(Context context) {
            // handlePermissionResponse sends this action through the same LocalBroadcastManager,
            // and unregister must use that manager too.
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(INTENT_PERMISSION_ACTION));
        }

        protected void unregister(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }

}
