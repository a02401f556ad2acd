/*
 * Decides which runtime permissions the app needs, checks whether they are granted, and sends the
 * user to a permission-request activity or to the app's settings page. initPermissionLists fills
 * two static lists, one with location and one without, and getRequiredPermissions picks one
 * according to the location-tag preference. "Do not ask again" is detected by recording
 * shouldShowRequestPermissionRationale before a request and comparing it after the request; the
 * result is kept in a private SharedPreferences file. The class also looks up group labels, icons
 * and description strings for the permission screens.
 */
package com.samsung.android.aremoji.common;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.RECORD_AUDIO;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PermissionUtils {

    public static final String AR_HOME_FLAG = "ar_home_flag";
    public static final String LOCATION_DIALOG_ID = "location_dialog_id";
    public static final String PACKAGE_URI_PREFIX = "package:";
    public static final String PREVIOUS_ACTIVITY_INTENT = "previous_intent";

    /**
     * Name of a separate SharedPreferences file whose keys are permission names and whose values
     * are the persisted permanently-denied flags.
     */
    private static final String PERMISSION_CLICKED_DO_NOT_ASK_AGAIN_SHARED_PREF =
            "pref_permission_clicked_do_not_ask_again";

    /**
     * Refilled on every initPermissionLists call. Before the first call both lists are empty, so
     * getRequiredPermissions returns an empty array, which hasPermissions treats as all granted.
     */
    private static final ArrayList<String> permissionsWithLocation = new ArrayList<>();
    private static final ArrayList<String> permissionsNoLocation = new ArrayList<>();
    /**
     * Kept in memory only. It is created by the first updatePrevShouldShowRationaleState call and
     * lost with the process; after that, isPermanentlyDenied returns false until a state is
     * recorded again.
     */
    private static HashMap<String, Boolean> prevShouldShowRationale;

    private static final String[] defaultPermissions = {
            CAMERA,
            RECORD_AUDIO,
            ACCESS_COARSE_LOCATION,
    };

    private static final String[] basicPermissions = {
            CAMERA,
            RECORD_AUDIO,
    };

    private static final String[] locationPermissions = {
            ACCESS_FINE_LOCATION,
            ACCESS_COARSE_LOCATION,
    };

    private static final String[] readMediaPermissions = {
            READ_MEDIA_VIDEO,
            READ_MEDIA_IMAGES,
    };

    // also update it when required permissions update
    private static final ArrayMap<String, Integer> permissionDescriptions = new ArrayMap<>();

    private PermissionUtils() {
        initPermissionLists(/* isARHome= */false);
    }

    /**
     * A null map and a missing entry both count as false.
     */
    private static boolean wasShouldShowRationale(String permission) {
        if (prevShouldShowRationale == null) {
            return false;
        }
        return Boolean.TRUE.equals(prevShouldShowRationale.get(permission));
    }

    /**
     * Returns true when rationale was eligible before the request but is no longer eligible after
     * it. For example, true before and false now gives true; false before always gives false.
     */
    private static boolean isPermanentlyDenied(Activity context, String permission) {
        boolean prevShouldShowRational = wasShouldShowRationale(permission);
        boolean curShouldShowRational = context.shouldShowRequestPermissionRationale(permission);
        return prevShouldShowRational && !curShouldShowRational;
    }

    /**
     * Returns true when every required permission is granted. Otherwise it launches
     * RequestPermissionActivity with the original intent and the AR home flag attached. It then
     * finishes the calling activity even if the launch failed and returns false.
     */
    public static boolean checkRuntimePermission(Activity activity, boolean isARHome) {
        Log.d(LOG_TAG, "checkRuntimePermission : isARHome = " + isARHome);

        // The lists must be rebuilt before getRequiredPermissions below, because their contents
        // depend on isARHome.
        initPermissionLists(isARHome);
        if (!hasPermissions(activity.getApplicationContext(), getRequiredPermissions(activity.getApplicationContext()))) {
            Intent requestIntent = new Intent();
            requestIntent.setClassName(activity, "com.samsung.android.aremoji.camera.RequestPermissionActivity");
            requestIntent.putExtra(PREVIOUS_ACTIVITY_INTENT, activity.getIntent());
            requestIntent.putExtra(AR_HOME_FLAG, isARHome);
            // FLAG_ACTIVITY_FORWARD_RESULT sends the request activity's result to the activity
            // that started this one.
            requestIntent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            try {
                activity.startActivity(requestIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "Activity is not found");
            }
            activity.finish();
            return false;
        }
        return true;
    }

    private static void initPermissionLists(boolean isARHome) {
        // Clearing first stops repeated calls from adding duplicates. Without AR home, the
        // location list ends as CAMERA, RECORD_AUDIO, ACCESS_COARSE_LOCATION, READ_MEDIA_VIDEO and
        // READ_MEDIA_IMAGES. The other list ends as CAMERA, RECORD_AUDIO, READ_MEDIA_VIDEO and
        // READ_MEDIA_IMAGES.
        permissionsWithLocation.clear();
        permissionsNoLocation.clear();
        Collections.addAll(permissionsWithLocation, defaultPermissions);
        Collections.addAll(permissionsNoLocation, basicPermissions);
        permissionsWithLocation.add(READ_MEDIA_VIDEO);
        permissionsWithLocation.add(READ_MEDIA_IMAGES);
        permissionsNoLocation.add(READ_MEDIA_VIDEO);
        permissionsNoLocation.add(READ_MEDIA_IMAGES);
        // For AR home, both lists drop RECORD_AUDIO and the location list also drops
        // ACCESS_COARSE_LOCATION. That leaves CAMERA, READ_MEDIA_VIDEO and READ_MEDIA_IMAGES in
        // each list.
        if (isARHome) {
            permissionsWithLocation.remove(RECORD_AUDIO);
            permissionsWithLocation.remove(ACCESS_COARSE_LOCATION);
            permissionsNoLocation.remove(RECORD_AUDIO);
        }

        // Both location permissions share one description, and so do both media permissions;
        // repeated puts just overwrite the same entries.
        permissionDescriptions.put(CAMERA, R.string.permission_camera_description);
        permissionDescriptions.put(RECORD_AUDIO, R.string.permission_microphone_description);
        permissionDescriptions.put(ACCESS_COARSE_LOCATION, R.string.permission_location_description);
        permissionDescriptions.put(READ_MEDIA_VIDEO, R.string.permission_storage_description);
        permissionDescriptions.put(READ_MEDIA_IMAGES, R.string.permission_storage_description);
        permissionDescriptions.put(ACCESS_FINE_LOCATION, R.string.permission_location_description);
    }

    /**
     * Attaches a bundle whose fragment-argument key holds "permission_settings", placed under the
     * ":settings:show_fragment_args" extra for the settings screen.
     */
    private static void addSettingsFragmentArgs(Intent intent) {
        Bundle args = new Bundle();

        args.putString(Constants.EXTRA_FRAGMENT_ARG_KEY, "permission_settings");
        intent.putExtra(":settings:show_fragment_args", args);
    }

    /**
     * Reads the persisted permanently-denied flag, which is false when nothing was ever stored.
     */
    public static boolean getIsPermanentDeniedPermission(Context context, String permission) {
        return context.getSharedPreferences(PERMISSION_CLICKED_DO_NOT_ASK_AGAIN_SHARED_PREF,
                Context.MODE_PRIVATE)
                .getBoolean(permission, false);
    }

    /**
     * Returns null when the package manager is missing or when the group or its icon cannot be
     * found.
     */
    public static Drawable getPermissionGroupDrawable(Context context, String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                Log.w(LOG_TAG, "PackageManager is null");
                return null;
            }
            int iconResId = pm.getPermissionGroupInfo(getPermissionGroup(permission), PackageManager.GET_META_DATA).icon;
            return context.getDrawable(iconResId);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ex) {
            Log.w(LOG_TAG, "getPermissionGroupDrawable - Couldn't get resource");
        }
        return null;
    }

    /**
     * The first element is the group label, or null if it could not be resolved. The second is
     * this app's description string for the permission, taken from permissionDescriptions.
     */
    public static Pair<String, String> getPermissionGroupString(Context context, String permission) {
        String groupLabel = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                Log.w(LOG_TAG, "getPermissionGroupString - PackageManager is null");
                return null;
            }
            PermissionGroupInfo pgi = pm.getPermissionGroupInfo(getPermissionGroup(permission),
                    PackageManager.GET_META_DATA);
            groupLabel = context.getResources().getString(pgi.labelRes);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ex) {
            Log.w(LOG_TAG, "getPermissionGroupString - Couldn't get resource");
        }
        return Pair.create(
                groupLabel,
                context.getResources().getString(permissionDescriptions.getOrDefault(permission, 0))
        );
    }

    /**
     * Chooses the location list when Util.toBoolean turns the location-tag preference (default 0)
     * into true. Either way the method returns a new array built by toArray.
     */
    public static String[] getRequiredPermissions(Context context) {
        final String[] result;
        if (Util.toBoolean(SharedPreferencesHelper.loadPreferences(context,
                CameraSettings.Key.LOCATION_TAG.getPreferenceKey(), 0))) {
            result = permissionsWithLocation.toArray(new String[0]);
        } else {
            result = permissionsNoLocation.toArray(new String[0]);
        }

        return result;
    }

    /**
     * Granting either fine or coarse location is enough.
     */
    public static boolean hasLocationPermissions(Context context) {
        for (String permission : locationPermissions) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every listed permission must be granted; an empty array returns true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so a
     * read right after this call already sees the new value.
     */
    public static void setIsPermanentDeniedPermission(Context context, String permission,
            boolean isDenied) {
        context.getSharedPreferences(PERMISSION_CLICKED_DO_NOT_ASK_AGAIN_SHARED_PREF,
                Context.MODE_PRIVATE)
                .edit()
                .putBoolean(permission, isDenied)
                .apply();
    }

    /**
     * Opens this app's details page in system settings as a new task, with the permission-settings
     * fragment argument attached. A missing settings activity is only logged.
     */
    public static void startApplicationSettingInfo(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse(PACKAGE_URI_PREFIX + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        addSettingsFragmentArgs(intent);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException exception) {
            Log.e(LOG_TAG, "startApplicationSettingInfo - Activity is not found!");
        }
    }

    /**
     * Returns true when no location permission is granted and RequestPermissionActivity was asked
     * to show dialogId, even if that launch failed. Returns false when either location permission
     * is already granted.
     */
    public static boolean startCheckLocationPermission(Activity activity, int dialogId,
            int requestCode) {
        Log.d(LOG_TAG, "startCheckLocationPermission");
        if (!hasLocationPermissions(activity.getApplicationContext())) {
            Intent requestIntent = new Intent();
            requestIntent.setClassName(activity,
                    "com.samsung.android.aremoji.camera.RequestPermissionActivity");
            requestIntent.putExtra(LOCATION_DIALOG_ID, dialogId);
            try {
                activity.startActivityForResult(requestIntent, requestCode);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "Activity is not found");
            }
            return true;
        }
        return false;
    }

    /**
     * Call this before requesting a permission, so that verifyDoNotAskAgainClicked has a baseline.
     * When rationale is eligible now, the persisted permanently-denied flag is cleared.
     */
    public static void updatePrevShouldShowRationaleState(Activity context, String permission) {
        if (prevShouldShowRationale == null) {
            prevShouldShowRationale = new HashMap<>();
        }
        boolean currentState = context.shouldShowRequestPermissionRationale(permission);
        prevShouldShowRationale.put(permission, currentState);

        if (currentState) {
            setIsPermanentDeniedPermission(context, permission, false);
        }
    }

    /**
     * Call this after the request result. It only ever sets the persisted flag; clearing happens
     * in updatePrevShouldShowRationaleState.
     */
    public static void verifyDoNotAskAgainClicked(Activity activity, String permission) {
        if (isPermanentlyDenied(activity, permission)) {
            setIsPermanentDeniedPermission(activity, permission, true);
        }
    }

    /**
     * Maps a permission to the platform permission group used for labels and icons; unrecognized
     * permissions fall to the default branch.
     */
    private static String getPermissionGroup(String permission) {
        switch (permission) {
            case CAMERA: {
                return Manifest.permission_group.CAMERA;
            }
            case RECORD_AUDIO: {
                return Manifest.permission_group.MICROPHONE;
            }
            case ACCESS_FINE_LOCATION:
            case ACCESS_COARSE_LOCATION: {
                return Manifest.permission_group.LOCATION;
            }
            case READ_MEDIA_VIDEO:
            case READ_MEDIA_IMAGES: {
                return Manifest.permission_group.READ_MEDIA_VISUAL;
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Returns the internal array itself, so callers must not change it.
     */
    public static String[] getLocationPermission() {
        return locationPermissions;
    }

    /**
     * Returns the internal array itself, so callers must not change it.
     */
    public static String[] getReadMediaPermission() {
        return readMediaPermissions;
    }

    /**
     * Unlike the permanently-denied flag, this requested flag lives in SharedPreferencesHelper's
     * store, keyed by the permission name, and defaults to false.
     */
    public static boolean isPermissionAlreadyRequested(Context context, String permission) {
        return SharedPreferencesHelper.loadPreferences(context, permission, false);
    }

    /**
     * Sets the flag to true; nothing in this class resets it.
     */
    public static void setPermissionRequested(Context context, String permission) {
        SharedPreferencesHelper.savePreferences(context, permission, true);
    }

    private static final String LOG_TAG = "PermissionUtils";
}
