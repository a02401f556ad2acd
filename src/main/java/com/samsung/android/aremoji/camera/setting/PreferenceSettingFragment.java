/*
 * Builds the camera settings screen from an XML resource and keeps each entry in step with the
 * stored camera settings. Setup runs once, in this order: inflate the screen, remove entries
 * hidden by feature flags or device state, then attach the shared change listener to every leaf
 * entry. Later calls to onCreatePreferences and every onResume only re-read values from the
 * settings. Changes made by the user pass through a type-based dispatcher that writes the setting
 * and logs an analytics event. Location-tag guide dialogs are tagged by their DialogId ordinal, so
 * the code that shows them and the code in onStop that dismisses them use the same tag.
 */
package com.samsung.android.aremoji.camera.setting;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.CameraDialog;
import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager.DialogId;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings.Key;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.util.CameraUtil;
import com.samsung.android.aremoji.camera.util.ShortcutUtil;
import com.samsung.android.aremoji.camera.util.StorageUtils;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.speech.SemSpeechRecognizer;

import java.util.HashMap;
import com.samsung.android.compat.SemCompat;

/**
 * Acts as the click listener only for entries that have no setting Key, such as the manage,
 * permissions, contact and about entries.
 */
public class PreferenceSettingFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    private static final String TAG = "PrefSettingFragment";

    /**
     * Both references are fetched again in onCreatePreferences and onResume, and every listener
     * and helper below expects them to be non-null.
     */
    private CameraSettingActivity cameraActivity;
    private CameraSettingsImpl cameraSettings;

    /**
     * Kept even after the entry is taken out of the tree, so refreshMenu can add it back once an
     * SD card is mounted.
     */
    private Preference storagePreference;

    /**
     * Set only at the end of initPreferenceScreen, so refreshPreference does nothing during the
     * first setup pass, where updatePreferenceAttributes sets the initial values instead.
     */
    private boolean initialized = false;

    /**
     * Maps preference keys to analytics event IDs; getAnalyticsCode throws for any key that is not
     * here, so every entry that can be clicked or changed needs an entry in this map.
     */
    private static final HashMap<String, String> analyticsCodes = new HashMap<String, String>() {{
        put(CameraSettings.PREF_KEY_MANAGE_EMOJI, SamsungAnalyticsLogIdMap.EVENT_SETTING_MANAGE_EMOJI);
        put(Key.APP_SHORTCUT.getPreferenceKey(), SamsungAnalyticsLogIdMap.EVENT_SETTING_ADD_AR_EMOJI_ICON);
        put(Key.LOCATION_TAG.getPreferenceKey(), SamsungAnalyticsLogIdMap.EVENT_SETTING_LOCATION_TAGS);
        put(Key.STORAGE.getPreferenceKey(), SamsungAnalyticsLogIdMap.EVENT_SETTING_STORAGE_LOCATION);
        put(Key.VOLUME_KEY_AS.getPreferenceKey(), SamsungAnalyticsLogIdMap.EVENT_SETTING_USE_VOLUME_KEY_AS_SHUTTER);
        put(Key.VOICE_CONTROL.getPreferenceKey(), SamsungAnalyticsLogIdMap.EVENT_SETTING_VOICE_CONTROL);
        put(Key.SHUTTER_SOUND.getPreferenceKey(), SamsungAnalyticsLogIdMap.EVENT_SETTING_SHUTTER_SOUND);
        put(CameraSettings.PREF_KEY_PERMISSIONS, SamsungAnalyticsLogIdMap.EVENT_SETTING_PERMISSIONS);
        put(CameraSettings.PREF_KEY_CONTACT_US, SamsungAnalyticsLogIdMap.EVENT_SETTING_CONTACT_US);
        put(CameraSettings.PREF_KEY_ABOUT_CAMERA, SamsungAnalyticsLogIdMap.EVENT_SETTING_ABOUT_AR_EMOJI);
    }};

    /**
     * Attaches an empty argument Bundle so the fragment can be recreated by the framework with
     * arguments present.
     */
    public static PreferenceSettingFragment newInstance() {
        PreferenceSettingFragment fragment = new PreferenceSettingFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public PreferenceSettingFragment() {
        Log.v(TAG, "PreferenceSettingFragment");
    }

    /**
     * An unmapped key ends the calling click or change handler with a RuntimeException rather than
     * logging nothing.
     */
    private String getAnalyticsCode(String key) {
        String code = analyticsCodes.get(key);
        if (code != null) {
            return code;
        } else {
            throw new RuntimeException("No defined key " + key);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The cast assumes the host is always a CameraSettingActivity; when the fragment is
        // detached there is no activity and setup is skipped.
        cameraActivity = (CameraSettingActivity) getActivity();
        if (cameraActivity == null) {
            Log.w(TAG, "onCreatePreferences : activity is null");
            return;
        }
        cameraSettings = cameraActivity.getCameraSettings();
        if (cameraSettings == null) {
            Log.w(TAG, "Finish. CameraSettings is null.");
            cameraActivity.finish();
            return;
        }
        // The first call inflates and wires the screen; later calls on the same instance only
        // refresh values, so the listeners are not wired a second time.
        if (!initialized) {
            initPreferenceScreen(rootKey);
        } else {
            refreshMenu();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference item) {
        String key = item.getKey();
        Log.v(TAG, "onPreferenceClick - prefKey : " + key);
        if (key == null) {
            return false;
        }
        // The event is logged before dispatch, so the key must be in analyticsCodes even for
        // entries that only open another activity.
        SamsungAnalyticsLogUtil.sendSALog(getAnalyticsCode(key));
        // Every branch returns false, so the click is never reported as consumed and the framework
        // goes on with its default click handling.
        switch (key) {
            case CameraSettings.PREF_KEY_MANAGE_EMOJI:
                cameraActivity.startStickerSettingActivity();
                break;
            case CameraSettings.PREF_KEY_ABOUT_CAMERA:
                cameraActivity.startAboutCameraActivity();
                return false;
            case CameraSettings.PREF_KEY_CONTACT_US:
                cameraActivity.startContactUsActivity();
                return false;
            case CameraSettings.PREF_KEY_PERMISSIONS:
                cameraActivity.startPermissionsActivity();
                return false;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is fetched again because the fragment may have been attached to a new
        // instance since it was created.
        cameraActivity = (CameraSettingActivity) getActivity();
        if (cameraActivity == null) {
            Log.w(TAG, "onResume : activity is null");
            return;
        }
        cameraSettings = cameraActivity.getCameraSettings();
        if (cameraSettings == null) {
            Log.w(TAG, "Finish. CameraSettings is null.");
            cameraActivity.finish();
        } else {
            // Re-reads every value on each resume so the screen shows settings that changed while
            // it was not visible.
            refreshMenu();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Dismisses the location dialogs before super.onStop, allowing state loss, so none is left
        // behind to be restored with stale state.
        dismissDialog(DialogId.GPS_EULA_FROM_SETTING);
        dismissDialog(DialogId.GPS_EULA_CHINA_FROM_SETTING);
        dismissDialog(DialogId.LOCATION_TAG_GUIDE_FROM_SETTING);
        dismissDialog(DialogId.LOCATION_TAG_GUIDE_CHINA_FROM_SETTING);

        super.onStop();
    }

    /**
     * Leaf values are refreshed first. The storage entry is then shown only while an external SD
     * card is mounted. It is added back to the root screen, not to its original category, and it
     * must be in the tree before syncPreferenceValue runs, because findPreference does not find an
     * entry that has been removed.
     */
    protected void refreshMenu() {
        refreshGroup(getPreferenceScreen());
        if (storagePreference != null) {
            if (StorageUtils.isExternalSdStorageMounted()) {
                addToScreen(storagePreference);
                syncPreferenceValue(storagePreference);
                // The cast assumes the storage entry is declared as a SpinnerPreference.
                storagePreference.setSummary(((SpinnerPreference) storagePreference).getEntry());
            } else {
                removePreferenceFromParent(storagePreference);
            }
        }
    }

    /**
     * Unlike refreshGroup, this walks only one level of categories and ignores the initialized
     * flag. Each entry's value is synced before its summary is refreshed, so the summary shows the
     * new value.
     */
    protected void refreshMenuForBixby() {
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            if (getPreferenceScreen().getPreference(i) instanceof PreferenceCategory) {
                PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().getPreference(i);

                for (int j = 0; j < category.getPreferenceCount(); j++) {
                    syncPreferenceValue(category.getPreference(j));
                    refreshSpinnerPreference(category.getPreference(j));
                }
            } else {
                syncPreferenceValue(getPreferenceScreen().getPreference(i));
                refreshSpinnerPreference(getPreferenceScreen().getPreference(i));
            }
        }
    }

    public void setLocationTag(boolean on) {
        CameraSwitchPreference preference = (CameraSwitchPreference) findPreference(Key.LOCATION_TAG.getPreferenceKey());
        // Does nothing when the preference already holds the requested state, so the setting is
        // written only on a real change.
        if (preference == null || on == preference.isChecked()) {
            return;
        }
        // The switch is updated before the setting is written, which stores the new state as an
        // int through Util.toInt.
        preference.setChecked(on);
        cameraSettings.setLocationTag(Util.toInt(on));
    }

    /**
     * The tag is the DialogId ordinal as a string, the same tag that dismissDialog looks up. An
     * existing dialog with that tag is dismissed first, so only one copy is shown. If show throws
     * IllegalStateException, for example after state has been saved, the dialog is dropped and the
     * error is only logged.
     */
    public void showCameraDialog(DialogId id) {
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        DialogFragment prev = (DialogFragment) getParentFragmentManager().findFragmentByTag(Integer.toString(id.ordinal()));

        if (prev != null) {
            prev.dismissAllowingStateLoss();
        }
        DialogFragment dialog = CameraDialog.newInstance(id);
        try {
            dialog.show(fragmentTransaction, Integer.toString(id.ordinal()));
        } catch (IllegalStateException ex) {
            Log.e(TAG, "showCameraDialog : " + ex);
        }
    }

    /**
     * The badge is a widget layout on the about entry; resource 0 clears it.
     */
    public void updateAboutCameraBadge() {
        Preference cameraView = findPreference(CameraSettings.PREF_KEY_ABOUT_CAMERA);
        if (cameraView != null) {
            if (isAboutCameraBadgeEnabled()) {
                cameraView.setWidgetLayoutResource(R.layout.about_page_badge);
            } else {
                cameraView.setWidgetLayoutResource(0);
            }
        }
    }

    private Preference findPreferenceForKey(Key key) {
        return findPreference(key.getPreferenceKey());
    }

    /**
     * Reads the update-badge flag from shared preferences and returns false when it has never been
     * stored.
     */
    private boolean isAboutCameraBadgeEnabled() {
        return SharedPreferencesHelper.loadPreferences(cameraActivity.getApplicationContext(),
                Constants.PREF_KEY_APP_UPDATE_BADGE_ENABLED, false);
    }

    /**
     * Installed on each leaf entry by setupPreferenceGroup; returning true accepts the new value
     * and returning false rejects it. SpinnerPreference extends ListPreference, so it must be
     * checked before ListPreference or spinner changes would take the plain-list path.
     */
    private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (cameraActivity.isFinishing()) {
                Log.w(TAG, "Return, camera is finishing");
                return false;
            }
            Key settingKey =
                    cameraActivity.getKeyByPreferenceKey(preference.getKey());
            if (settingKey == null) {
                Log.v(TAG, "onPreferenceChange : settingKey is null");
                return false;
            }

            Log.v(TAG, "onPreferenceChange - key : " + settingKey.name().toLowerCase() + ", value : " + newValue);

            if (preference instanceof CameraSwitchPreference) {
                return handleSwitchChange((CameraSwitchPreference) preference, newValue);
            } else if (preference instanceof SpinnerPreference) {
                return handleSpinnerChange((SpinnerPreference) preference, newValue);
            } else if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 for an unknown value. For example, with entry values
                // {"0","1"} and a new value of "1", index 1 is stored and entry 1 becomes the
                // summary; an unknown value stores -1 and clears the summary.
                int idx = listPreference.findIndexOfValue(newValue.toString());
                cameraSettings.setSettingValue(settingKey, idx);
                listPreference.setSummary(idx >= 0 ? listPreference.getEntries()[idx] : null);
            }

            return true;
        }
    };

    /**
     * newValue is unboxed as a boolean, so only switch changes may reach this method. The location
     * tag and app shortcut cases have their own handling; every other switch stores 0 or 1, and
     * all accepted paths then log the new state as 1 or 0.
     */
    private boolean handleSwitchChange(CameraSwitchPreference preference, Object newValue) {
        Key settingKey = cameraActivity.getKeyByPreferenceKey(preference.getKey());
        if (settingKey == null) {
            Log.v(TAG, "handlePreferenceChanged : settingKey is null");
            return false;
        }

        boolean isChecked = (boolean) newValue;

        switch (settingKey) {
            case LOCATION_TAG:
                if (isChecked) {
                    // When the guide dialog is shown, the switch is forced off and the change is
                    // rejected, so no setting is written and no toggle event is logged.
                    if (showLocationTagGuideIfNeeded()) {
                        preference.setChecked(false);
                        return false;
                    }
                } else {
                    // Turning the location tag off also notifies the activity before the setting
                    // is stored.
                    cameraActivity.setLocationTag(false);
                }
                cameraSettings.setSettingValue(settingKey, Util.toInt(isChecked));
                break;
            case APP_SHORTCUT:
                // For this key only the shortcuts are installed or removed; no setting value is
                // written.
                if (isChecked) {
                    ShortcutUtil.installAppShortcuts(getContext());
                } else {
                    ShortcutUtil.uninstallAppShortcuts(getContext());
                }
                break;
            default:
                cameraSettings.setSettingValue(settingKey, Util.toInt(isChecked));
                break;
        }
        SamsungAnalyticsLogUtil.sendSALog(getAnalyticsCode(settingKey.getPreferenceKey()), isChecked ? 1L : 0L);
        return true;
    }

    /**
     * Entry values must be integer strings, because the new value is parsed with Integer.parseInt
     * and stored as the setting value.
     */
    private boolean handleSpinnerChange(SpinnerPreference preference, Object newValue) {
        Key settingKey =
                cameraActivity.getKeyByPreferenceKey(preference.getKey());
        if (settingKey == null) {
            Log.w(TAG, "handlePreferenceChanged : settingKey is null");
            return false;
        }

        int settingValue = Integer.parseInt(newValue.toString());
        cameraSettings.setSettingValue(settingKey, settingValue);

        // The storage case logs a fixed event ID instead of looking it up; it is the same ID that
        // analyticsCodes holds for the storage key.
        if (settingKey == Key.STORAGE) {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_SETTING_STORAGE_LOCATION, settingValue);
        } else {
            SamsungAnalyticsLogUtil.sendSALog(getAnalyticsCode(preference.getKey()), settingValue);
        }
        return true;
    }

    private void addToScreen(Preference preference) {
        getPreferenceScreen().addPreference(preference);
    }

    /**
     * Recurses into categories and treats every other entry as a leaf. Every leaf gets the shared
     * change listener. Leaves that map to a setting Key get their attributes from the settings;
     * the rest are action entries that get this fragment as their click listener.
     */
    private void setupPreferenceGroup(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference item = group.getPreference(i);
            Key key = cameraActivity.getKeyByPreferenceKey(item.getKey());
            if (item instanceof PreferenceCategory) {
                setupPreferenceGroup((PreferenceGroup) item);
            } else {    // leaf preference
                item.setOnPreferenceChangeListener(preferenceChangeListener);
                // This call has no effect during the first setup, because initialized is still
                // false at that point.
                refreshPreference(item);
                if (CameraSettings.PREF_KEY_APP_SHORTCUT.equals(item.getKey())) {
                    // The app name is inserted into the shortcut title's format string.
                    item.setTitle(getString(R.string.Title_App_Shortcut, getString(R.string.app_name_camera)));
                }
                if (key != null) {
                    updatePreferenceAttributes(item);
                } else {
                    switch (item.getKey()) {
                        case CameraSettings.PREF_KEY_MANAGE_EMOJI:
                        case CameraSettings.PREF_KEY_CONTACT_US:
                        case CameraSettings.PREF_KEY_PERMISSIONS:
                            item.setOnPreferenceClickListener(this);
                            break;
                        case CameraSettings.PREF_KEY_ABOUT_CAMERA:
                            item.setTitle(getString(R.string.about_ar_emoji_camera));
                            item.setOnPreferenceClickListener(this);
                            updateAboutCameraBadge();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Hidden and unsupported entries are removed before wiring, so removed entries never get
     * listeners, and the storage entry is captured in the same pass. initialized is set last,
     * which keeps refreshPreference inactive during the setup pass.
     */
    private synchronized void initPreferenceScreen(String rootKey) {
        setPreferencesFromResource(R.xml.setting, rootKey);
        removeHiddenPreferences();
        updateUnsupportedPreferences();
        setupPreferenceGroup(getPreferenceScreen());
        initialized = true;
    }

    /**
     * Refreshes the summary before syncing the value, and does nothing until the screen has been
     * built.
     */
    private void refreshPreference(Preference preference) {
        if (!initialized) {
            return;
        }
        refreshSpinnerPreference(preference);
        syncPreferenceValue(preference);
    }

    /**
     * Visits leaf entries depth-first through nested categories.
     */
    private void refreshGroup(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceCategory) {
                refreshGroup((PreferenceGroup) preference);
            } else {
                refreshPreference(preference);
            }
        }
    }

    private void refreshSpinnerPreference(Preference preference) {
        if (preference instanceof SpinnerPreference) {
            refreshSummary((SpinnerPreference) preference);
        }
    }

    /**
     * The summary changes only when the current value matches an entry, so an unmatched value
     * keeps the previous summary.
     */
    private void refreshSummary(SpinnerPreference preference) {
        Key settingKey = cameraActivity.getKeyByPreferenceKey(preference.getKey());
        if (settingKey == null) {
            Log.w(TAG, "refreshSummary : settingKey is null");
            return;
        }
        if (preference.getEntry() != null) {
            preference.setSummary(preference.getEntry());
        }
    }

    /**
     * Removes the entry from its direct parent, whether that is a category or the screen, and does
     * nothing for an entry that is already detached.
     */
    private void removePreferenceFromParent(Preference preference) {
        PreferenceGroup parent = preference.getParent();
        if (parent != null) {
            parent.removePreference(preference);
        }
    }

    private void removePreferenceByKey(CharSequence key) {
        Preference preference = findPreference(key);
        if (preference != null) {
            Log.v(TAG, "removePreference: preference=" + preference.getKey());
            removePreferenceFromParent(preference);
        }
    }

    /**
     * Only entries that map to a setting Key are synced; action entries are skipped.
     */
    private void syncPreferenceValue(Preference preference) {
        Key settingKey = cameraActivity.getKeyByPreferenceKey(preference.getKey());
        if (settingKey != null) {
            updatePreferenceValue(settingKey);
        }
    }

    /**
     * Looks the entry up again by key, so an entry that has been removed from the tree is skipped.
     * Switches are checked from the int value through Util.toBoolean, and spinners are set to the
     * int value.
     */
    private void updatePreferenceValue(Key key) {
        Preference pref = findPreferenceForKey(key);
        if (pref == null) {
            return;
        }

        if (pref instanceof CameraSwitchPreference) {
            Log.v(TAG, "setChecked : " + key.name().toLowerCase()
                    + " settingValue=" + cameraSettings.getSettingValue(key));
            ((CameraSwitchPreference) pref).setChecked(Util.toBoolean(cameraSettings.getSettingValue(key)));
        } else if (pref instanceof SpinnerPreference) {
            Log.v(TAG, "setChecked : " + key.name().toLowerCase()
                    + " settingValue=" + cameraSettings.getSettingValue(key));
            ((SpinnerPreference) pref).setSpinnerValue(cameraSettings.getSettingValue(key));
        }
    }

    /**
     * The shutter-sound entry is removed when its feature flag is off. The voice-control entry
     * stays only when voice commands are supported and a specific agent package is installed.
     */
    private void removeHiddenPreferences() {
        if (!Feature.ENABLE_SHUTTER_SOUND_MENU) {
            removePreferenceByKey(Key.SHUTTER_SOUND.getPreferenceKey());
        }

        if (!Feature.SUPPORT_VOICE_COMMAND || !Util.isPkgExist(cameraActivity.getApplicationContext(), "com.samsung.android.bixby.agent")) {
            removePreferenceByKey(Key.VOICE_CONTROL.getPreferenceKey());
        }
    }

    /**
     * Checks types in a fixed order, with SpinnerPreference before ListPreference because it is a
     * subclass; an entry matching none of the types is left unchanged.
     */
    private void updatePreferenceAttributes(Preference preference) {
        if (preference instanceof CameraSwitchPreference) {
            updateSwitchAttributes((CameraSwitchPreference) preference);
        } else if (preference instanceof SettingPreference) {
            updateSettingAttributes((SettingPreference) preference);
        } else if (preference instanceof SpinnerPreference) {
            updateSpinnerAttributes((SpinnerPreference) preference);
        } else if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setSummary(listPreference.getEntry());
        }
    }

    private void updateSwitchAttributes(CameraSwitchPreference preference) {
        Key settingKey = cameraActivity.getKeyByPreferenceKey(preference.getKey());
        if (settingKey == null) {
            Log.v(TAG, "updatePreferenceAttr : settingKey is null");
            return;
        }
        // The default value comes from the settings store rather than from the XML.
        preference.setDefaultValue(cameraSettings.getDefaultValue(settingKey));

        int settingValue = cameraSettings.getSettingValue(settingKey);
        if (settingKey == Key.VOICE_CONTROL) {
            SemSpeechRecognizer semSpeechRecognizer = new SemSpeechRecognizer();
            // The voice-control summary is formatted from the first five returned command strings;
            // when the array is null the summary stays as declared.
            String[] command = semSpeechRecognizer.getCommandStringArray(7);
            if (command != null) {
                preference.setSummary(getString(R.string.voice_control_summary,
                        command[0], command[1], command[2], command[3], command[4]));
            }
        }
        preference.setChecked(Util.toBoolean(settingValue));
    }

    private void updateSettingAttributes(SettingPreference preference) {
        Key settingKey = cameraActivity.getKeyByPreferenceKey(preference.getKey());
        if (settingKey == null) {
            Log.v(TAG, "updatePreferenceAttr : settingKey is null");
            return;
        }
        // Only the summary color is changed; the value and summary text come from the XML.
        SemCompat.seslSetSummaryColor(preference, cameraActivity.getColorStateList(R.color.colorprimarydark));
    }

    private void updateSpinnerAttributes(SpinnerPreference preference) {
        Key settingKey = cameraActivity.getKeyByPreferenceKey(preference.getKey());
        if (settingKey == null) {
            Log.v(TAG, "updatePreferenceAttr : settingKey is null");
            return;
        }
        int settingValue = cameraSettings.getSettingValue(settingKey);
        SemCompat.seslSetSummaryColor(preference, cameraActivity.getColorStateList(R.color.colorprimarydark));
        // The value is set before the summary so that getEntry reflects the stored setting.
        preference.setSpinnerValue(settingValue);
        preference.setSummary(preference.getEntry());
    }

    /**
     * The contact entry is removed when the required manager version is not supported. The storage
     * entry is kept in storagePreference even when it is removed, and it is removed when the
     * device has no micro SD slot or no card is mounted.
     */
    private void updateUnsupportedPreferences() {
        if (!Util.isSamsungManagerVersionSupported(getContext())) {
            removePreferenceByKey(CameraSettings.PREF_KEY_CONTACT_US);
        }

        storagePreference = findPreference(Key.STORAGE.getPreferenceKey());
        if (storagePreference != null) {
            SemCompat.seslSetSummaryColor(storagePreference, cameraActivity.getColorStateList(R.color.colorprimarydark));
            if (!Feature.MICRO_SD_SLOT || !StorageUtils.isExternalSdStorageMounted()) {
                removePreferenceByKey(Key.STORAGE.getPreferenceKey());
            }
        }
    }

    /**
     * Returns true only when a guide dialog was shown, which tells the caller to reject turning
     * the tag on. With the China flag set and Play services disabled, it returns false without a
     * dialog, so the switch turns on. When the network location provider is off, it shows the
     * region-specific guide, logs the event with 1 and returns true.
     */
    private boolean showLocationTagGuideIfNeeded() {
        if (Feature.COUNTRY_CHINA && !CameraUtil.isGooglePlayServicesEnabled(requireContext())) {
            Log.v(TAG, "Google Play services is disabled, return");
            return false;
        }
        if (!cameraActivity.isNetworkProviderEnabled()) {
            if (Feature.COUNTRY_CHINA) {
                showCameraDialog(DialogId.LOCATION_TAG_GUIDE_CHINA_FROM_SETTING);
            } else {
                showCameraDialog(DialogId.LOCATION_TAG_GUIDE_FROM_SETTING);
            }
            SamsungAnalyticsLogUtil.sendSALog(getAnalyticsCode(Key.LOCATION_TAG.getPreferenceKey()), 1L);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks the dialog up by its ordinal tag, the same tag showCameraDialog uses, and does nothing
     * when no such dialog exists.
     */
    private void dismissDialog(DialogId id) {
        DialogFragment dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag(Integer.toString(id.ordinal()));
        if (dialog == null) {
            return;
        }
        dialog.dismissAllowingStateLoss();
    }
}
