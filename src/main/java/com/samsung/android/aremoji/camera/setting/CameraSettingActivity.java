/*
 * Hosts the camera settings screen. It takes the camera settings parceled into its launch intent,
 * shows them through a preference fragment placed in the list container, and refuses to stay open
 * in split, popup or other multi-window modes. While the activity lives, broadcast receivers keep
 * the storage choice and the about-page badge in step. On devices reporting Bixby support, an
 * executor manager built in onResume and released in onPause sends commands back through
 * handleExecutorCommand. Turning on the location tag runs a chain: a guide dialog, then a
 * permission check, then a high-accuracy location settings check; their answers return through
 * onActivityResult and end in setLocationTag on the fragment.
 */
package com.samsung.android.aremoji.camera.setting;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.CameraDialog;
import com.samsung.android.aremoji.camera.executor.CameraExecutorManagerImpl;
import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.interfaces.CameraExecutorManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.setting.aboutpage.AboutCameraActivity;
import com.samsung.android.aremoji.camera.util.CameraUtil;
import com.samsung.android.aremoji.camera.util.StorageUtils;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.PermissionUtils;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.feature.SemFloatingFeature;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;

/**
 * Camera Settings Activity
 *
 * @see PreferenceSettingFragment
 */
public class CameraSettingActivity extends AppCompatActivity implements CameraDialogManager.CameraDialogListener {
    protected static final String TAG = "CameraSettingActivity";
    protected static final int NONE = 0;

    /**
     * Created in onResume only when the Bixby floating feature is on, and released and nulled in
     * onPause, so it is null whenever the activity is not resumed.
     */
    CameraExecutorManager cameraExecutorManager;

    /**
     * Created in onCreate only after every early exit is passed. It stays null when the activity
     * finished early or permissions were missing, which is why the receivers,
     * handleExecutorCommand and setLocationTag check it.
     */
    private PreferenceSettingFragment settingFragment;
    /**
     * Fetched lazily by ensureLocationManager on the first provider query.
     */
    private LocationManager locationManager;
    /**
     * Set when the permission flow returns for a GPS EULA dialog; onResume then shows the
     * from-setting EULA dialog and clears it.
     */
    private boolean gpsEulaPending = false;
    /**
     * Set after the about page or contact page is started and cleared in each onResume.
     * startAboutCameraActivity ignores requests while it is set, so a second tap cannot open the
     * about page twice.
     */
    private boolean subActivityStarted = false;
    /**
     * Holds the user's answer to the location settings resolution dialog; isNetworkProviderEnabled
     * treats true as if the network provider were on.
     */
    private boolean locationSettingsResolved = false;
    /**
     * Read from the launch intent's parcel in onCreate. The activity finishes when it is null, so
     * code that runs after onCreate completes finds it set.
     */
    private CameraSettingsImpl cameraSettings = null;

    /**
     * Dialog ids this activity listens to. The same array is registered in onResume and
     * unregistered in onPause, so the pair always matches.
     */
    private final CameraDialogManager.DialogId[] locationTagDialogIds = {
            CameraDialogManager.DialogId.LOCATION_TAG_GUIDE_FROM_SETTING,
            CameraDialogManager.DialogId.LOCATION_TAG_GUIDE_CHINA_FROM_SETTING };

    /**
     * Receives broadcast intents VOLUME_STATE_CHANGED<br>
     * Detects volume state changes of external storage
     */
    private final BroadcastReceiver storageStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.v(TAG, "onReceive [" + action + "]");

            // nothing to update without the settings fragment
            if (settingFragment == null) {
                return;
            }

            if (Constants.INTENT_ACTION_VOLUME_STATE_CHANGED.equals(action)) {
                // -1 is the fallback when the extra is missing; it matches neither branch below,
                // so such an intent is ignored.
                int state = intent.getIntExtra(Constants.INTENT_EXTRA_KEY_VOLUME_STATE, -1);
                Log.v(TAG, "state [" + state + "]");

                // mounted state
                if (2 == state) {
                    // The SD volume is re-read first so the mounted check below sees the new
                    // state. Storage switches to the card only when it is really mounted, and the
                    // menu is redrawn to show the change.
                    StorageUtils.setExternalSDStorageVolume(context);

                    if (StorageUtils.isExternalSdStorageMounted()) {
                        cameraSettings.setStorage(CameraSettings.STORAGE_MMC);
                        settingFragment.refreshMenu();
                    }
                } else if (state == 0) {
                    StorageUtils.setExternalSDStorageVolume(context);

                    if (!StorageUtils.isExternalSdStorageMounted()) {
                        cameraSettings.setStorage(CameraSettings.STORAGE_PHONE);
                        settingFragment.refreshMenu();
                    }
                }
            }
        }
    };

    /**
     * received when update check is completed
     */
    private final BroadcastReceiver updateCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.v(TAG, "onReceive [" + action + "]");

            // nothing to update without the settings fragment
            if (settingFragment == null) {
                return;
            }

            if (EmojiLocalBroadcastManager.ACTION_UPDATE_CHECK_COMPLETED.equals(action)) {
                // Redraws the about entry's badge once the update check finishes.
                settingFragment.updateAboutCameraBadge();
            }
        }
    };

    /**
     * Gives the list container equal side margins as a fraction of the display width; for example,
     * a rate of 0.05 on a 1080-pixel-wide display gives 54 pixels on each side. Called after
     * setContentView and again on each configuration change, and does nothing if the container is
     * absent.
     */
    private void adjustListMargins() {
        FrameLayout container = findViewById(R.id.listContainer);
        if (container == null) {
            return;
        }
        float marginRate = ScreenUtil.getFlexibleSpacingList(getApplicationContext());
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        lp.leftMargin = (int) (marginRate * getResources().getDisplayMetrics().widthPixels);
        lp.rightMargin = (int) (marginRate * getResources().getDisplayMetrics().widthPixels);
        container.setLayoutParams(lp);
    }

    private void ensureLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }
    }

    /**
     * handle commands invoked by CameraExecutorManager
     *
     * @param command command identifier
     */
    private void handleExecutorCommand(int command) {
        Log.v(TAG, "onExecutorCommand : " + command);

        switch (command) {
            case CameraExecutorManager.SETTING_CONTACT_US:
                startContactUsActivity();
                break;

            case CameraExecutorManager.SETTING_RETURN_TO_CAMERA_FROM_REAR_SETTING:
                finishWithCameraSwitch(CameraSettings.CAMERA_FACING_BACK);
                break;

            case CameraExecutorManager.SETTING_RETURN_TO_CAMERA_FROM_FRONT_SETTING:
                finishWithCameraSwitch(CameraSettings.CAMERA_FACING_FRONT);
                break;

            // All three refresh commands are handled alike: if a submenu is on the back stack it
            // is popped and the title reset, then the main menu is refreshed.
            case CameraExecutorManager.SETTING_REFRESH_REAR_MENU:
            case CameraExecutorManager.SETTING_REFRESH_FRONT_MENU:
            case CameraExecutorManager.SETTING_REFRESH_COMMON_MENU:
                if (settingFragment != null) {
                    // The immediate pop completes before refreshMenuForBixby runs, so the refresh
                    // is applied with the main menu showing; only the top back stack entry is
                    // removed.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setTitle(R.string.settings);
                        }

                        // go back to main setting menu
                        getSupportFragmentManager().popBackStackImmediate();
                    }

                    settingFragment.refreshMenuForBixby();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Ends settings and tells the caller whether the camera must flip to reach the requested
     * facing. If the current facing is back and the command came from the front settings,
     * isNeedToSwitchCamera is true; if they match, it is false.
     */
    private void finishWithCameraSwitch(int cameraFacing) {
        final Intent data = new Intent();
        final boolean switchNeeded = cameraSettings.getCameraFacing() != cameraFacing;
        data.putExtra("isNeedToSwitchCamera", switchNeeded);

        // This result code carries the switch decision back to whoever started this activity.
        setResult(Constants.RESULT_CODE_RETURN_TO_CAMERA_FROM_BIXBY, data);
        finish();
    }

    /**
     * The storage receiver is registered only on devices with a micro SD slot; the update receiver
     * goes through the app's local broadcast manager on the application context.
     */
    private void registerReceivers() {
        if (Feature.MICRO_SD_SLOT) {
            final IntentFilter storageStateFilter = new IntentFilter();
            storageStateFilter.addAction(Constants.INTENT_ACTION_VOLUME_STATE_CHANGED);
            registerReceiver(storageStateReceiver, storageStateFilter);
        }

        EmojiLocalBroadcastManager.register(getApplicationContext(),
                updateCheckReceiver, new IntentFilter(EmojiLocalBroadcastManager.ACTION_UPDATE_CHECK_COMPLETED));
    }

    /**
     * Runs from onDestroy even when onCreate returned before registering, or on devices without an
     * SD slot. The storage unregister therefore catches the IllegalArgumentException that Android
     * throws for a receiver that was never registered.
     */
    private void unregisterReceivers() {
        EmojiLocalBroadcastManager.unregister(getApplicationContext(), updateCheckReceiver);

        try {
            unregisterReceiver(storageStateReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "mBroadcastReceiver isn't registered : " + e);
        }
    }

    /**
     * Get camera settings parceled
     *
     * @return Parceled camera setting. Null is returned if a bundle is not passed.
     */
    protected CameraSettingsImpl getCameraSettings() {
        // ignore
        if (isInMultiWindowMode()) {
            return null;
        }

        // The settings arrive as a Parcelable named setting inside the camera-parcel bundle extra;
        // a missing bundle yields null, and onCreate then finishes.
        final Bundle bundle = getIntent().getBundleExtra("camera-parcel");
        if (bundle == null) {
            Log.w(TAG, "Bundle is null.");
            return null;
        }

        CameraSettingsImpl settings = bundle.getParcelable("setting");
        Log.v(TAG, "CameraSettings[Parcel] given by " + settings);
        return settings;
    }

    /**
     * Scans the Key values in declaration order and returns the first whose preference key equals
     * the argument. Keys without a preference key are skipped, and a null or unknown argument
     * gives null.
     */
    protected CameraSettings.Key getKeyByPreferenceKey(String key) {
        for (CameraSettings.Key cKey : CameraSettings.Key.values()) {
            if (cKey.getPreferenceKey() != null && cKey.getPreferenceKey().equals(key)) {
                return cKey;
            }
        }

        return null;
    }

    /**
     * True when the network location provider is on, or when the user has already accepted the
     * resolution dialog during this activity's life; requestHighAccuracyLocationMode uses it to
     * skip the settings check.
     */
    public boolean isNetworkProviderEnabled() {
        ensureLocationManager();
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationSettingsResolved;
    }

    @Override
    public void onCancelDialog(CameraDialogManager.DialogId id) {
        // empty
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent location) {
        super.onActivityResult(requestCode, resultCode, location);
        Log.v(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);

        // Two flows come back here: the location permission flow started from
        // onPositiveButtonClicked, and the resolution dialog started from resolveLocationSettings.
        switch (requestCode) {
            case Constants.REQUEST_CODE_LOCATION_PERMISSION:
                if (resultCode == RESULT_OK && location != null) {
                    Bundle bundle = location.getExtras();
                    if (bundle != null) {
                        // The dialog that started the permission flow travels as its ordinal, put
                        // there from id.ordinal() in onPositiveButtonClicked, and is mapped back
                        // through DialogId.values().
                        CameraDialogManager.DialogId dialogId =
                                CameraDialogManager.DialogId.values()[bundle.getInt(PermissionUtils.LOCATION_DIALOG_ID)];
                        switch (dialogId) {
                            case GPS_EULA:
                            case GPS_EULA_CHINA:
                                // The EULA dialog is not shown from here; the flag defers it to
                                // onResume.
                                gpsEulaPending = true;
                                break;
                            case LOCATION_TAG_GUIDE_FROM_SETTING:
                            case LOCATION_TAG_GUIDE_CHINA_FROM_SETTING:
                                // Permission was granted from a location tag guide, so the flow
                                // goes on to the location settings check.
                                requestHighAccuracyLocationMode();
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // A refused permission or an empty result turns the location tag off.
                    setLocationTag(false);
                }
                break;

            // This code comes from the resolution dialog in resolveLocationSettings. RESULT_OK and
            // RESULT_CANCELED each set both the flag and the tag, and any other result code
            // changes nothing.
            case Constants.REQUEST_CODE_CHECK_SETTINGS:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.v(TAG, "All required changes were successfully made");
                        // From now on isNetworkProviderEnabled reports true, so a later request
                        // skips the settings check.
                        locationSettingsResolved = true;
                        setLocationTag(true);
                        break;
                    case RESULT_CANCELED:
                        Log.v(TAG, "The user was asked to change settings, but chose not to");
                        locationSettingsResolved = false;
                        setLocationTag(false);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Status bar visibility follows the new orientation, and the margins follow the new width.
        ScreenUtil.hideStatusBarForLandscape(this, newConfig.orientation);
        adjustListMargins();
    }

    @Override
    public void onCreateDialog(CameraDialogManager.DialogId id) {
        // empty
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");

        // Each multi-window kind gets its own message before the activity finishes; onResume and
        // onMultiWindowModeChanged repeat the same check for a mode entered later.
        if (isInMultiWindowMode()) {
            if (ScreenUtil.isMultiWindowSplitScreen()) {
                Toast.makeText(this, getResources().getString(R.string.not_support_splitscreen),
                        Toast.LENGTH_LONG).show();
            } else if (ScreenUtil.isMultiWindowPopupScreen()) {
                Toast.makeText(this, getResources().getString(R.string.not_support_popupscreen),
                        Toast.LENGTH_LONG).show();
            } else {
                CharSequence text = getResources().getString(R.string.not_support_multiwindow,
                        getResources().getString(R.string.settings));
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            }

            finish();
            return;
        }

        cameraSettings = getCameraSettings();
        if (cameraSettings == null) {
            Log.w(TAG, "Finish. CameraSettings is null.");
            finish();
            return;
        }

        // When runtime permissions are missing, the activity stays open without a layout,
        // receivers or fragment; settingFragment stays null, which the null checks elsewhere rely
        // on.
        if (!PermissionUtils.checkRuntimePermission(this, false)) {
            return;
        }

        // Receivers are registered only once the activity is going to stay open;
        // unregisterReceivers copes with the paths that return earlier.
        registerReceivers();

        // setting main layout
        setContentView(R.layout.camera_setting_root);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // clear back stack resources
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Popping everything inclusively means the new fragment starts at the main menu level
            // rather than under a restored submenu.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Display the fragment as the main content
        settingFragment = PreferenceSettingFragment.newInstance();
        // replace swaps out any fragment already in the container, such as one restored after
        // recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.listContainer, settingFragment).commit();

        adjustListMargins();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");

        unregisterReceivers();

        if (cameraExecutorManager != null) {
            cameraExecutorManager = null;
        }
    }

    @Override
    public void onDismissDialog(CameraDialogManager.DialogId id) {
        // empty
    }

    @Override
    public boolean onKey(CameraDialogManager.DialogId id,
            int keyCode, KeyEvent keyEvent) {
        // empty
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first leaves a submenu. At the main menu, a launch marked reverse_create returns
        // RESULT_CANCELED and uses finishAffinity to close this activity together with those below
        // it in the task; otherwise only this activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "BACK KEY PRESSED!");

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // The analytics screen id is reset to the main settings menu, passing whether the
                // sub display is in use.
                SamsungAnalyticsLogUtil.setScreenIdInSettingMenu(
                        FoldUtil.isSubDisplay(getApplicationContext()));
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.settings);
                }

                // go back to main setting menu
                getSupportFragmentManager().popBackStack();
            } else if (getIntent().getBooleanExtra("reverse_create", false)) {
                setResult(RESULT_CANCELED, null);
                finishAffinity();
            } else {
                finish();
            }

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.v(TAG, "onMultiWindowModeChanged");

        // Same handling as in onCreate, for a window that enters multi-window mode while already
        // open.
        if (isInMultiWindowMode) {
            if (ScreenUtil.isMultiWindowSplitScreen()) {
                Toast.makeText(this, getResources().getString(R.string.not_support_splitscreen),
                        Toast.LENGTH_LONG).show();
            } else if (ScreenUtil.isMultiWindowPopupScreen()) {
                Toast.makeText(this, getResources().getString(R.string.not_support_popupscreen),
                        Toast.LENGTH_LONG).show();
            } else {
                CharSequence text = getResources().getString(R.string.not_support_multiwindow,
                        getResources().getString(R.string.settings));
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            }

            finish();
        }
    }

    @Override
    public void onNegativeButtonClicked(CameraDialogManager.DialogId id) {
        // empty
    }

    @Override
    public void onStop(CameraDialogManager.DialogId id) {
        // empty
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow mirrors the back key but has no reverse_create case.
        if (item.getItemId() == android.R.id.home) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                SamsungAnalyticsLogUtil.setScreenIdInSettingMenu(
                        FoldUtil.isSubDisplay(getApplicationContext()));
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.settings);
                }
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");

        // Releasing the executor here pairs with its creation in onResume, so a fresh one is built
        // on each resume.
        if (cameraExecutorManager != null) {
            cameraExecutorManager.deInitialize();
            cameraExecutorManager = null;
        }

        CameraDialog.unregisterCameraDialogListener(this, locationTagDialogIds);
    }

    /**
     * Only the two location tag guide dialogs, the ids in locationTagDialogIds, lead anywhere.
     */
    @Override
    public void onPositiveButtonClicked(CameraDialogManager.DialogId id) {
        switch (id) {
            case LOCATION_TAG_GUIDE_FROM_SETTING:
            case LOCATION_TAG_GUIDE_CHINA_FROM_SETTING:
                // The request code passed here is the one handled in onActivityResult. When the
                // call returns false the high-accuracy request runs at once.
                if (!PermissionUtils.startCheckLocationPermission(this, id.ordinal(), Constants.REQUEST_CODE_LOCATION_PERMISSION)) {
                    requestHighAccuracyLocationMode();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");

        if (isInMultiWindowMode()) {
            if (ScreenUtil.isMultiWindowSplitScreen()) {
                Toast.makeText(this, getResources().getString(R.string.not_support_splitscreen),
                        Toast.LENGTH_LONG).show();
            } else if (ScreenUtil.isMultiWindowPopupScreen()) {
                Toast.makeText(this, getResources().getString(R.string.not_support_popupscreen),
                        Toast.LENGTH_LONG).show();
            } else {
                CharSequence text = getResources().getString(R.string.not_support_multiwindow,
                        getResources().getString(R.string.settings));
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            }

            finish();
            return;
        }

        // This registration mirrors the unregister in onPause.
        CameraDialog.registerCameraDialogListener(this, locationTagDialogIds);
        // Returning to the foreground means any started sub activity has ended, so the about page
        // may be opened again.
        subActivityStarted = false;
        // The flag is set by onActivityResult while the activity is not yet resumed, and the
        // dialog is shown here. The flag is cleared even without a fragment, so it fires at most
        // once.
        if (gpsEulaPending) {
            if (settingFragment != null) {
                settingFragment.showCameraDialog(Feature.COUNTRY_CHINA
                        ? CameraDialogManager.DialogId.GPS_EULA_CHINA_FROM_SETTING
                        : CameraDialogManager.DialogId.GPS_EULA_FROM_SETTING);
            }
            gpsEulaPending = false;
        }

        SamsungAnalyticsLogUtil.setScreenIdInSettingMenu(
                FoldUtil.isSubDisplay(getApplicationContext()));

        // Only devices reporting Bixby support get an executor; it receives the parceled settings,
        // starts on fragment 0, and sends its commands to handleExecutorCommand.
        if (SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_BIXBY")) {
            cameraExecutorManager = new CameraExecutorManagerImpl(this, cameraSettings);
            cameraExecutorManager.initialize(null, null);
            cameraExecutorManager.setCurrentFragment(0);
            cameraExecutorManager.setExecutorCommandListener(this::handleExecutorCommand);
        }
    }

    /**
     * Turns the location tag on directly when network location is already usable, or when on a
     * China device Google Play services is disabled. Otherwise it asks Google Play services
     * whether high-accuracy location settings are satisfied, and the tag is set later through
     * onActivityResult.
     */
    public void requestHighAccuracyLocationMode() {
        Log.v(TAG, "requestHighAccuracyLocationMode");

        if (isNetworkProviderEnabled()) {
            Log.v(TAG, "network provider enabled is true. Set location tag on.");
            setLocationTag(true);
            return;
        }

        if (Feature.COUNTRY_CHINA && !CameraUtil.isGooglePlayServicesEnabled(getApplicationContext())) {
            // ignore the request as Google Play Services is disabled
            Log.v(TAG, "Google Play services is disabled, ignore to request high accuracy location mode");
            setLocationTag(true);
            return;
        }

        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(Constants.UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(Constants.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        // The outcome arrives in resolveLocationSettings; when a resolution dialog is shown, the
        // answer comes back to onActivityResult under REQUEST_CODE_CHECK_SETTINGS.
        LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build())
                .addOnCompleteListener(this::resolveLocationSettings);
    }

    /**
     * Forwards to the fragment, and does nothing when the fragment was never created.
     */
    public void setLocationTag(boolean on) {
        if (settingFragment != null) {
            settingFragment.setLocationTag(on);
        }
    }

    /**
     * Starts the about page at most once per foreground stay: the flag is set only after
     * startActivity succeeds and is cleared again in onResume.
     */
    public void startAboutCameraActivity() {
        if (subActivityStarted) {
            Log.w(TAG, "startAboutCameraActivity : Ignored. already sub activity was started");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), AboutCameraActivity.class);

        try {
            startActivity(intent);
            subActivityStarted = true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Opens the contact-us page via a link <code>voc://view/contactUs</code>
     */
    public void startContactUsActivity() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("voc://view/contactUs"));
        // The extras identify this app to the activity that handles the link.
        intent.putExtra("packageName", "com.samsung.android.aremoji");
        intent.putExtra("appId", "YOUR_VOC_APP_ID");
        intent.putExtra("appName", "AR Emoji");

        // start only if some activity handles the link
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            subActivityStarted = true;
        }
    }

    /**
     * A missing target activity is only logged, and settings stay open;
     * startStickerSettingActivity below works the same way.
     */
    public void startPermissionsActivity() {
        Log.v(TAG, "startPermissionsActivity");
        try {
            Intent permissionsIntent = new Intent(getApplicationContext(), PermissionsActivity.class);
            startActivity(permissionsIntent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "PermissionsActivity not found");
        }
    }

    public void startStickerSettingActivity() {
        Log.v(TAG, "startStickerSettingActivity");
        try {
            Intent stickerSettingsIntent = new Intent(getApplicationContext(), StickerSettingActivity.class);
            startActivity(stickerSettingsIntent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "StickerSettingActivity not found");
        }
    }

    /**
     * Landscape hides the status bar on each start; onConfigurationChanged repeats this when the
     * orientation changes.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Hide Status bar
        ScreenUtil.hideStatusBarForLandscape(this, getResources().getConfiguration().orientation);
    }

    /**
     * Lets code in this package set the flag that isNetworkProviderEnabled ORs in, without going
     * through the resolution dialog.
     */
    void setLocationSettingsResolved(boolean locationSettingsResolved) {
        this.locationSettingsResolved = locationSettingsResolved;
    }

    /**
     * Receives the settings check outcome from requestHighAccuracyLocationMode, and getResult
     * rethrows a failure as ApiException. Only RESOLUTION_REQUIRED leads further, to the dialog
     * whose answer reaches onActivityResult under REQUEST_CODE_CHECK_SETTINGS; a successful check
     * and other status codes return without further action.
     */
    private void resolveLocationSettings(Task<?> task) {
        try {
            task.getResult(ApiException.class);
        } catch (ApiException exception) {
            switch (exception.getStatusCode()) {
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.v(TAG, "task onComplete SETTINGS_CHANGE_UNAVAILABLE");
                    // Location settings are not satisfied and cannot be fixed,
                    // so no dialog is shown.
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    Log.v(TAG, "task onComplete RESOLUTION_REQUIRED");
                    // Location settings are not satisfied. But could be
                    // fixed by showing the user a dialog.
                    try {
                        final ResolvableApiException resolvable = (ResolvableApiException) exception;
                        // Show the resolution dialog; the result arrives in onActivityResult().
                        resolvable.startResolutionForResult(this, Constants.REQUEST_CODE_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException | ClassCastException e) {
                        // Ignore the error.
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
