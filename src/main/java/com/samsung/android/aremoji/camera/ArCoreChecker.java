package com.samsung.android.aremoji.camera;

import android.app.Activity;
import android.util.Log;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;

/**
 * A class used to check if the device supports ARCore
 */
class ArCoreChecker {

    private static final String TAG = "ARCoreChecker";

    /**
     * Check if the ar core apk is installed and kindly ask to install it otherwise
     *
     * @return if the apk is installed
     */
    static boolean ensureArCoreInstalled(Activity activity) {
        // Only not-installed and too-old trigger an install request. Availability values not
        // listed fall through with needInstall false and end in true.
        boolean needInstall = false;
        switch (ArCoreApk.getInstance().checkAvailability(activity.getApplicationContext())) {
            case SUPPORTED_INSTALLED:
                Log.d(TAG, "ArCore apk is installed.");
                // The requested resource is already installed.
                break;
            case SUPPORTED_NOT_INSTALLED:
                Log.d(TAG, "ArCore apk is not installed.");
                needInstall = true;
                break;
            case SUPPORTED_APK_TOO_OLD:
                Log.d(TAG, "ArCore apk is too old.");
                needInstall = true;
                break;
            case UNKNOWN_ERROR:
                Log.e(TAG, "ArCoreApk checkAvailability - UNKNOWN_ERROR");
                // No action required.
                return false;
            case UNKNOWN_CHECKING:
                Log.e(TAG, "ArCoreApk checkAvailability - UNKNOWN_CHECKING");
                // No action required.
                return false;
            case UNKNOWN_TIMED_OUT:
                Log.e(TAG, "ArCoreApk checkAvailability - UNKNOWN_TIMED_OUT");
                // No action required.
                return false;
            default:
                break;
        }
        if (needInstall) {

            try {
                // Passing true shows the install prompt. INSTALL_REQUESTED falls to default and
                // returns false, while the install is still in progress, so a later call once the
                // activity resumes can return true.
                switch (ArCoreApk.getInstance().requestInstall(activity, true)) {
                    case INSTALLED:
                        return true;
                    default:
                        break;
                }
            } catch (UnavailableUserDeclinedInstallationException e) {
                Log.w(TAG, "ArCore is not installed. User declined installation.");
            } catch (UnavailableDeviceNotCompatibleException e) {
                Log.w(TAG, "This device does not support ARCore");
            } catch (RuntimeException e) {
                Log.w(TAG, "Fail to install the ARCore apk : ", e);
            }
            return false;
        }

        return true;
    }

    private ArCoreChecker() {
        // make sure this class is uninstantiable
    }

}
