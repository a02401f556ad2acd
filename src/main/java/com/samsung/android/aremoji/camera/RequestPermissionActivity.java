/*
 * Decides which runtime permissions still need granting, asks for them or shows a CameraDialog
 * when the system will no longer prompt, and then either relaunches a forwarded intent or returns
 * a result to its caller. onCreate picks between a location-only flow and a full-permission flow
 * from the launch extras. Answers arrive in onRequestPermissionsResult for system prompts and in
 * onActivityResult for dialog flows, told apart by request code. previousIntent and
 * locationDialogId are set in onCreate and read by the later callbacks, and onResume also
 * relaunches previousIntent once all required permissions are held.
 */
package com.samsung.android.aremoji.camera;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.common.PermissionUtils;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class RequestPermissionActivity extends AppCompatActivity {
    protected static final String TAG = "RequestPermission";
    protected static final int REQUEST_PERMISSION_CAMERA = 1;
    /**
     * Intent passed in under PREVIOUS_ACTIVITY_INTENT; when non-null it is started again once
     * permissions are granted, and its presence selects the full-permission flow.
     */
    private Intent previousIntent;
    /**
     * Dialog id from the LOCATION_DIALOG_ID extra, defaulting to -1; it doubles as the request
     * code of the location-only prompt and is echoed back in the result intent.
     */
    private int locationDialogId;

    /**
     * Binds title/description pairs and a parallel icon list to permission_item rows; icons must
     * be in the same order as items and at least as long, since both are read by the same
     * position.
     */
    public static class PermissionListAdapter extends ArrayAdapter<Pair<String, String>> {
        private final Context context;
        private final ArrayList<Pair<String, String>> items;
        private final ArrayList<Drawable> icons;

        public PermissionListAdapter(Context context, @LayoutRes int resource,
                                     ArrayList<Pair<String, String>> items, ArrayList<Drawable> icons) {
            super(context, resource, items);

            this.context = context;
            this.items = items;
            this.icons = icons;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewHolder viewHolder;

            // Child views are looked up and cached in a ViewHolder tag only for a freshly inflated
            // row; a recycled row reuses its tag.
            if (view == null) {
                view = inflater.inflate(R.layout.permission_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.icon = view.findViewById(R.id.image_view);
                viewHolder.title = view.findViewById(R.id.title);
                viewHolder.description = view.findViewById(R.id.description);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.icon.setBackground(icons.get(position));
            viewHolder.title.setText(items.get(position).first);
            viewHolder.description.setText(items.get(position).second);

            // Measures the description at the fixed item width so its layout holds the real
            // wrapped line count, then sets a minimum height of lines times rounded font spacing;
            // 3 lines at 20.4 px spacing give 3 × 20 = 60 px.
            int width = (int) context.getResources().getDimension(R.dimen.permission_item_name_width);
            viewHolder.description.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int lineCount = viewHolder.description.getLayout().getLineCount();
            float gap = viewHolder.description.getPaint().getFontSpacing();
            viewHolder.description.setMinHeight(lineCount * Math.round(gap));

            return view;
        }

        private static class ViewHolder {
            ImageView icon;
            TextView title;
            TextView description;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");

        boolean isArHome = false;
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        if (extra != null) {
            // When a previous intent is present, locationDialogId is not read and keeps its field
            // default of 0.
            previousIntent = (Intent) extra.get(PermissionUtils.PREVIOUS_ACTIVITY_INTENT);
            if (previousIntent == null) {
                locationDialogId = extra.getInt(PermissionUtils.LOCATION_DIALOG_ID, -1);
            }
            isArHome = extra.getBoolean(PermissionUtils.AR_HOME_FLAG);
        }

        // With neither a previous intent nor the AR home flag only location is requested;
        // otherwise every required permission is checked.
        if (previousIntent == null && !isArHome) {
            checkLocationPermissionGranted();
        } else {
            checkAllPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v(TAG, "onRequestPermissionsResult : " + requestCode);

        // Location permissions are judged by re-querying the granted state rather than by
        // grantResults, so they never land in deniedPermissions and refusing location alone does
        // not block the camera flow.
        ArrayList<String> deniedPermissions = new ArrayList<String>();
        boolean hasLocationPermission = false;
        for (int i = 0; i < permissions.length; i++) {
            if (Arrays.asList(PermissionUtils.getLocationPermission()).contains(permissions[i])) {
                hasLocationPermission |= PermissionUtils.hasLocationPermissions(getApplicationContext());
            } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        // Any result that leaves location ungranted stores 0 under the location tag preference,
        // whichever request code it came from.
        if (!hasLocationPermission) {
            int locationTag = 0;
            SharedPreferencesHelper.savePreferences(getApplicationContext(),
                    CameraSettings.Key.LOCATION_TAG.getPreferenceKey(), locationTag);
        }

        // Reply to the prompt from checkAllPermissionsGranted: if nothing but location was
        // refused, relaunch the previous intent when there is one and close without a transition
        // animation; otherwise just close.
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (deniedPermissions.isEmpty()) {
                if (previousIntent != null) {
                    launchPreviousIntent();
                }
                finish();
                overridePendingTransition(0, 0);
            } else {
                Log.w(TAG, "At least one permission denied, can't continue: " + deniedPermissions);
                finish();
            }
        } else if (requestCode == CameraDialogManager.DialogId.LOCATION_TAG_GUIDE_LAUNCH_CAMERA.ordinal()
                || requestCode == CameraDialogManager.DialogId.LOCATION_TAG_GUIDE_FROM_SETTING.ordinal()
                || requestCode == CameraDialogManager.DialogId.LOCATION_TAG_GUIDE_CHINA_FROM_SETTING.ordinal()
                || requestCode == CameraDialogManager.DialogId.GPS_EULA.ordinal()
                || requestCode == CameraDialogManager.DialogId.GPS_EULA_CHINA.ordinal()) {
            // Codes from the location-only flow, equal to the locationDialogId given to
            // requestPermissions; the caller gets the same code back in LOCATION_DIALOG_ID with OK
            // or CANCELED depending on whether location is now held.
            Intent intent = getIntent();
            intent.putExtra(PermissionUtils.LOCATION_DIALOG_ID, requestCode);
            if (hasLocationPermission) {
                setResult(Activity.RESULT_OK, intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            } else {
                // On refusal the coarse location permission is passed to
                // verifyDoNotAskAgainClicked before the result is set.
                PermissionUtils.verifyDoNotAskAgainClicked(this, ACCESS_COARSE_LOCATION);
                setResult(Activity.RESULT_CANCELED, intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult requestCode: " + requestCode);

        // Results of the dialog started by showCameraDialog, keyed by DialogId ordinal; success is
        // judged by re-checking every required permission, not by resultCode.
        if (requestCode == CameraDialogManager.DialogId.RUNTIME_PERMISSIONS.ordinal()) {
            if (PermissionUtils.hasPermissions(getApplicationContext(), PermissionUtils.getRequiredPermissions(getApplicationContext()))) {
                if (previousIntent != null) {
                    launchPreviousIntent();
                }
                finish();
                overridePendingTransition(0, 0);
            } else {
                finish();
            }
        } else if (requestCode == CameraDialogManager.DialogId.RUNTIME_PERMISSIONS_LOCATION.ordinal()) {
            // Mirrors the location prompt reply with the stored locationDialogId, but success here
            // requires all required permissions, not only location.
            Intent intent = getIntent();
            intent.putExtra(PermissionUtils.LOCATION_DIALOG_ID, locationDialogId);
            if (PermissionUtils.hasPermissions(getApplicationContext(), PermissionUtils.getRequiredPermissions(getApplicationContext()))) {
                setResult(Activity.RESULT_OK, intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            } else {
                setResult(Activity.RESULT_CANCELED, intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }

            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        // Also runs right after onCreate and on every return to this activity; once every required
        // permission is held and a previous intent exists, it is relaunched and this activity
        // closes.
        if (PermissionUtils.hasPermissions(getApplicationContext(), PermissionUtils.getRequiredPermissions(getApplicationContext()))
                && previousIntent != null) {
            launchPreviousIntent();
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Requests every required permission that is still denied, or shows the permission dialog
     * when the user can no longer be asked.
     */
    private void checkAllPermissionsGranted() {
        Log.v(TAG, "checkAllPermissionsGranted");
        // Collects required permissions still denied; if none are, nothing is requested here and
        // onResume handles the relaunch.
        ArrayList<String> deniedPermissions = new ArrayList<>();

        for (String permission : PermissionUtils.getRequiredPermissions(getApplicationContext())) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }

        if (!deniedPermissions.isEmpty()) {
            Log.v(TAG, "checkAllPermissionsGranted : denied permissions = " + deniedPermissions.size());

            // The system prompt is treated as unavailable when the first denied permission was
            // requested before and none of the denied ones wants a rationale; a dialog is shown
            // instead.
            if (PermissionUtils.isPermissionAlreadyRequested(getApplicationContext(), deniedPermissions.get(0))
                    && isRationaleNotNeeded(deniedPermissions.toArray(new String[deniedPermissions.size()]))) {

                // isOnlyLocationPermissionDenied strips location entries from deniedPermissions in
                // place; for denied CAMERA plus location, CAMERA remains, so the general message
                // and the RUNTIME_PERMISSIONS dialog are chosen.
                boolean isOnlyLocationPermissionDenied = isOnlyLocationPermissionDenied(deniedPermissions);
                String message = getResources().getString(isOnlyLocationPermissionDenied ? R.string.runtime_permission_message_for_location
                                                          : R.string.request_runtime_permission_message, getString(R.string.app_name));
                showCameraDialog(isOnlyLocationPermissionDenied ? CameraDialogManager.DialogId.RUNTIME_PERMISSIONS_LOCATION
                                                                : CameraDialogManager.DialogId.RUNTIME_PERMISSIONS, message);
            } else {
                // Marks each denied permission as requested so a later launch can tell a repeat
                // request from a first one.
                for (String permission : deniedPermissions) {
                    if (!PermissionUtils.isPermissionAlreadyRequested(getApplicationContext(), permission)) {
                        PermissionUtils.setPermissionRequested(this, permission);
                    }
                }

                // Use FINE_LOCATION instead of COARSE_LOCATION when requesting location permission
                if (deniedPermissions.removeAll(Arrays.asList(PermissionUtils.getLocationPermission()))) {
                    // Example: CAMERA plus any location entries becomes CAMERA plus one
                    // ACCESS_FINE_LOCATION; removeAll returns false when no location entry was
                    // present, so nothing is added.
                    deniedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }

                // The answer comes back to onRequestPermissionsResult under
                // REQUEST_PERMISSION_CAMERA.
                requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]),
                        REQUEST_PERMISSION_CAMERA);
            }
        }
    }

    /**
     * Requests the location permission on its own, asking for FINE_LOCATION instead of COARSE_LOCATION.
     */
    private void checkLocationPermissionGranted() {
        Log.v(TAG, "checkLocationPermissionGranted");

        // Nothing happens when location is already held.
        if (!PermissionUtils.hasLocationPermissions(getApplicationContext())) {
            // Same test as the full flow, with ACCESS_COARSE_LOCATION as the marker of an earlier
            // request.
            if (PermissionUtils.isPermissionAlreadyRequested(getApplicationContext(), ACCESS_COARSE_LOCATION)
                    && isRationaleNotNeeded(PermissionUtils.getLocationPermission())) {

                String message = getResources().getString(R.string.runtime_permission_message_for_location,
                        getString(R.string.app_name));
                showCameraDialog(CameraDialogManager.DialogId.RUNTIME_PERMISSIONS_LOCATION, message);
            } else {
                if (!PermissionUtils.isPermissionAlreadyRequested(getApplicationContext(), ACCESS_COARSE_LOCATION)) {
                    PermissionUtils.setPermissionRequested(this, ACCESS_COARSE_LOCATION);
                }

                // Records the current rationale state before asking whether the permission counts
                // as permanently denied; a permanent denial also falls back to the location
                // dialog.
                PermissionUtils.updatePrevShouldShowRationaleState(this, ACCESS_COARSE_LOCATION);
                if (!PermissionUtils.getIsPermanentDeniedPermission(getApplicationContext(), ACCESS_COARSE_LOCATION)) {
                    // locationDialogId serves as the request code, which
                    // onRequestPermissionsResult matches against the location DialogId ordinals.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationDialogId);
                } else {
                    String message = getResources().getString(R.string.runtime_permission_message_for_location,
                            getString(R.string.app_name));
                    showCameraDialog(CameraDialogManager.DialogId.RUNTIME_PERMISSIONS_LOCATION, message);
                }
            }
        }
    }

    /**
     * Mutates its argument: removes every location permission from it, then reports whether
     * nothing else remains denied.
     */
    private boolean isOnlyLocationPermissionDenied(ArrayList<String> deniedPermissions) {
        deniedPermissions.removeAll(Arrays.asList(PermissionUtils.getLocationPermission()));
        return deniedPermissions.isEmpty();
    }

    /**
     * True when no permission in the array wants a rationale, and also for an empty array.
     */
    private boolean isRationaleNotNeeded(String[] permissions) {
        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    private void showCameraDialog(CameraDialogManager.DialogId dialogId, String title) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment tag is the DialogId ordinal as a string, so a dialog already shown for the
        // same id is dismissed before the new one is added.
        DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(Integer.toString(dialogId.ordinal()));

        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }

        DialogFragment cameraDialog = CameraDialog.newInstance(dialogId, "", title);
        try {
            // show throws IllegalStateException once the activity state has been saved; it is
            // logged and no dialog appears.
            cameraDialog.show(fragmentTransaction, Integer.toString(dialogId.ordinal()));
        } catch (IllegalStateException e) {
            Log.e(TAG, "showCameraDialog : " + e);
        }
    }

    private void launchPreviousIntent() {
        // The previous intent is forwarded only when it carries neither the read nor the write URI
        // grant flag; otherwise nothing is started.
        boolean hasUriPermission = (previousIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION))!= 0;
        Log.d(TAG, "checkUriPermissionIntent : " + hasUriPermission);
        if (!hasUriPermission) {
            // Resolves the target and stops for an unresolved or unexported activity before
            // pinning the explicit component.
            ActivityInfo targetInfo = previousIntent.resolveActivityInfo(getPackageManager(), 0);
            if (targetInfo == null) {
                Log.e(TAG, "Activity is not found");
                return;
            }
            if (!targetInfo.exported) {
                Log.w(TAG, "launchPreviousIntent : target activity is not exported");
                return;
            }
            previousIntent.setComponent(new ComponentName(targetInfo.packageName, targetInfo.name));
            // setFlags replaces all existing flags, leaving only result forwarding and no
            // animation.
            previousIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            try {
                this.startActivity(previousIntent);
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "Activity is not found");
            }
        }
    }
}
