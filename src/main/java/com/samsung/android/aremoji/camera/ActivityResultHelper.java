package com.samsung.android.aremoji.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.PermissionUtils;

/**
 * Used by Camera class to help handling the result of activities.
 */
 class ActivityResultHelper {

    private static final String TAG = "ActivityResultHelper";

    /**
     * Handle activity result but only relative to location settings
     */
   static void handleActivityResult(Camera camera, int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored.
        switch (requestCode) {
            case Constants.REQUEST_CODE_CHECK_SETTINGS:
                handleLocationSettingsResult(camera, resultCode);
                break;
            case Constants.REQUEST_CODE_LOCATION_PERMISSION:
                handleLocationDialogResult(camera, resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Handle the result of the location settings change request
     * @param resultCode result of the settings change
     */
    private static void handleLocationSettingsResult(Camera camera, int resultCode) {
        // The location tag is set to 1 whether the user accepted or declined. Other result codes
        // leave it unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Log.v(TAG, "All required changes were successfully made");
                camera.getCameraSettings().setLocationTag(CameraSettings.LOCATION_TAG_ON);
                break;
            case Activity.RESULT_CANCELED:
                Log.v(TAG, "The user was asked to change settings, but chose not to");
                camera.getCameraSettings().setLocationTag(CameraSettings.LOCATION_TAG_ON);
                break;
        }
    }

    /**
     * An OK result without data changes nothing. Result codes other than OK and CANCELED also
     * leave the tag as it is.
     */
    private static void handleLocationDialogResult(Camera camera, int resultCode, Intent data) {
        if ((resultCode == Activity.RESULT_OK) && (data != null)) {
            // The user was requested to change settings, then set the user tag
            camera.getCameraSettings().setLocationTag(CameraSettings.LOCATION_TAG_ON);
            Bundle extras = data.getExtras();
            // Bundle.getInt gives 0 when the key is absent, so a missing id maps to the first
            // DialogId. A value outside the enum range throws ArrayIndexOutOfBoundsException.
            if (extras != null && CameraDialogManager.DialogId.values()[extras.getInt(PermissionUtils.LOCATION_DIALOG_ID)]
                    == CameraDialogManager.DialogId.LOCATION_TAG_GUIDE_LAUNCH_CAMERA) {
                camera.requestHighAccuracyLocationMode();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // The user cancelled the task of changing settings
            camera.getCameraSettings().setLocationTag(CameraSettings.LOCATION_TAG_OFF);
        }
    }
}
