/*
 * Reports whether Google Play services can be used on the device, as an eGooglePlayStatus value.
 */
package com.calletro.util.push;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

public class PushUtil extends PushUtilCommon{

    /**
     * @return the device google play status
     */
    public static eGooglePlayStatus getDeviceGooglePlayVersion(Context context) {

        eGooglePlayStatus playStatus;

        // Codes 0, 1, 2, 3 and 9 are ConnectionResult's SUCCESS, SERVICE_MISSING,
        // SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED and SERVICE_INVALID; any other code
        // becomes otherError.
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Google Play services availability result codes
        switch (errorCode) {
            case 0:
                playStatus = eGooglePlayStatus.valid;
                break;
            case 1:
                playStatus = eGooglePlayStatus.missing;
                break;
            case 2:
                playStatus = eGooglePlayStatus.outOfDate;
                break;
            case 3:
                playStatus = eGooglePlayStatus.disabled;
                break;
            case 9:
                playStatus = eGooglePlayStatus.invalid;
                break;
            default:
                playStatus = eGooglePlayStatus.otherError;
                break;
        }

        return playStatus;
    }
}
