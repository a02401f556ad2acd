/*
 * Builds the home settings list from an XML preference resource and wires each entry to its
 * action: cloud sync, app shortcut, permissions, contact, about and about synced data. Entries the
 * device can't support are removed first, so every later lookup tolerates a missing preference.
 * The cloud sync entry is refreshed on each resume and whenever the account manager's sync status
 * subject emits. Each refresh shows a download prompt, shows a log-in prompt, or runs an
 * asynchronous precondition check whose result either applies the stored sync state or shows why
 * sync is unavailable. On resume the list also scrolls to and flashes, once, the key passed in
 * through the fragment arguments.
 */
package com.samsung.android.aremoji.home.setting;

import android.accounts.Account;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.home.setting.aboutpage.AboutActivity;
import com.samsung.android.aremoji.home.sync.SamsungAccountManager;
import com.samsung.android.aremoji.home.sync.SamsungCloudSettingManager;
import com.samsung.android.aremoji.home.sync.exception.SamsungCloudNoNetworkUsageConsent;
import com.samsung.android.aremoji.home.sync.exception.SamsungCloudNoPersonalInfoException;
import com.samsung.android.aremoji.home.sync.exception.SamsungCloudNoPrivacyNoticeException;
import com.samsung.android.aremoji.home.sync.exception.SamsungCloudNoSyncInEdpException;
import com.samsung.android.aremoji.home.util.HomeUtil;
import com.samsung.android.aremoji.home.util.ShortcutUtil;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.compat.SemCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SettingsFragment extends PreferenceFragmentCompat {

    private static final String TAG = "SettingsFragment";
    /**
     * Holds the sync status subscription; it is cleared in onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set in onAttach and used by most methods for resources, shared preferences and package
     * checks.
     */
    private Context context;
    /**
     * Key to scroll to and highlight on the next resume; it is emptied once read, so the highlight
     * happens at most once.
     */
    private String pendingHighlightKey;
    private SyncSwitchPreference cloudSyncPreference;
    /**
     * Only the latest precondition check is kept. An earlier check is disposed before a new one
     * starts, so a stale result can't overwrite a newer state.
     */
    private Disposable cloudPreconditionDisposable;
    private SwitchPreferenceCompat appShortcutPreference;

    private void initCloudSyncPreference() {
        Log.v(TAG, "initCloudSyncPreference");
        // Null when the cloud sync category was removed as unsupported. In that case no listeners
        // or subscription are set up, and onResume skips the cloud refresh.
        cloudSyncPreference = findPreference(getString(R.string.key_home_cloud_sync));
        if (cloudSyncPreference != null) {
            int resId = getCloudSyncTitleResId();
            cloudSyncPreference.setTitle(resId);

            cloudSyncPreference.setOnPreferenceChangeListener(this::onCloudSyncChanged);
            cloudSyncPreference.setOnPreferenceClickListener(this::onCloudSyncClicked);
            // Each emission of the sync status subject reruns updateCloudSyncPreference on the
            // main thread; the emitted value itself is ignored.
            disposables.add(SamsungAccountManager.getInstance().getSyncStatusSubject()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSyncStatusChanged, SettingsFragment::onSyncStatusError));
        }

        Preference aboutSyncedDataPreference = findPreference(getString(R.string.key_home_about_synced_data));
        if (aboutSyncedDataPreference != null) {
            aboutSyncedDataPreference.setOnPreferenceClickListener(this::onAboutSyncedDataClicked);
        }
    }

    private void initOtherPreferences() {
        Preference appShortcutPreference = findPreference(getString(R.string.key_home_app_shortcut));
        if (appShortcutPreference != null) {
            appShortcutPreference.setTitle(getString(R.string.Title_App_Shortcut, getString(R.string.home_app_name)));
            appShortcutPreference.setOnPreferenceChangeListener(this::onAppShortcutChanged);
        }

        Preference permissionsPreference = findPreference(getString(R.string.key_home_permissions));
        if (permissionsPreference != null) {
            permissionsPreference.setOnPreferenceClickListener(this::onPermissionsClicked);
        }
        Preference contactUsPreference = findPreference(getString(R.string.key_home_contact_us));
        if (contactUsPreference != null) {
            contactUsPreference.setOnPreferenceClickListener(this::onContactUsClicked);
        }

        Preference aboutPreference = findPreference(getString(R.string.key_about_home));
        if (aboutPreference != null) {
            String title = getString(R.string.home_settings_about_title, getString(R.string.home_app_name));
            aboutPreference.setTitle(title);
            aboutPreference.setOnPreferenceClickListener(this::onAboutClicked);
        }
        // The badge is refreshed only here, when the preferences are created.
        updateAboutBadge();
    }

    /**
     * Copies whether the shortcut component is actually enabled into the default shared
     * preferences, under the switch's key. It runs before the preference resource is inflated, so
     * the switch starts from the real component state rather than an old stored value.
     */
    private void saveAppShortcutState() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean isShortcutComponentEnabled = ShortcutUtil.isShortcutComponentEnabled(context);
        editor.putBoolean(getString(R.string.key_home_app_shortcut), isShortcutComponentEnabled);
        editor.apply();
    }

    /**
     * Stores the new switch state in the setting manager, logs it as 1 or 0, and rewrites the
     * summary. Returning true lets the preference keep the new value.
     */
    private boolean onCloudSyncChanged(Preference preference, Object value) {
        Log.v(TAG, "cloudSyncPreference - onPreferenceChange : value=" + value);
        boolean syncEnabled = (boolean) value;
        SamsungCloudSettingManager.getInstance().setCloudSyncEnabled(syncEnabled);

        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_SYNC_WITH_SAMSUNG_CLOUD,
                syncEnabled ? 1L : 0L);

        // Set the summary
        Account account = SamsungAccountManager.getInstance().getAccount(context);
        updateCloudSyncSummary(account, syncEnabled);

        return true;
    }

    private boolean onAboutSyncedDataClicked(Preference preference) {
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_ABOUT_SYNC);
        startAboutSyncedDataActivity();
        return true;
    }

    /**
     * Handler for app shortcut update.
     */
    private boolean onAppShortcutChanged(Preference preference, Object newValue) {
        // Installs or removes the app shortcuts according to the new value. When the fragment has
        // no context nothing is done, but the change is still accepted by returning true. The
        // analytics value is 0 when turning on and 1 when turning off.
        Boolean isOnShortcutState = (Boolean) newValue;
        if (getContext() != null) {
            if (isOnShortcutState) {
                ShortcutUtil.installAppShortcuts(getContext());
            } else {
                ShortcutUtil.uninstallAppShortcuts(getContext());
            }
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_SETTINGS_ADD_SHORTCUT,
                    isOnShortcutState ? 0L : 1L);
        }
        return true;
    }

    /**
     * Handler for permissions preference click.
     */
    private boolean onPermissionsClicked(Preference preference) {
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_SETTINGS_PERMISSIONS);
        startPermissionsActivity();
        return true;
    }

    private boolean onContactUsClicked(Preference preference) {
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_SETTINGS_CONTACT_US);
        openContactUs();
        return true;
    }

    private boolean onAboutClicked(Preference preference) {
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_SETTINGS_ABOUT);
        startAboutActivity();
        return true;
    }

    /**
     * Highlights the list item at the given position.<br>
     * - flow: setPressed(true) -> highlight -> setPressed(false) -> without highlight<br>
     * - if view is outside of screen, then findViewHolderForAdapterPosition will return null.<br>
     */
    private void highlightListItem(int position) {
        RecyclerView listView = getListView();
        RecyclerView.ViewHolder vh = listView.findViewHolderForAdapterPosition(position);
        if (vh == null) {
            // view is outside of screen
            return;
        }
        View view = vh.itemView;
        // Centres the ripple hotspot in the row when it has a background drawable, so the press
        // feedback starts from the middle.
        if (null != view.getBackground()) {
            int x = view.getWidth() / 2;
            int y = view.getHeight() / 2;
            view.getBackground().setHotspot(x, y);
        }
        view.setPressed(true);
        view.setPressed(false);

        Log.d(TAG, "Request highlight applied.");
    }

    /**
     * Maps each known precondition failure to its own summary text, hides the switch and applies
     * the summary colour. An unknown error is only logged and leaves the preference showing
     * whatever it showed before.
     */
    private void handleCloudPreconditionError(Throwable throwable) {
        if (throwable instanceof SamsungCloudNoNetworkUsageConsent) {
            Log.v(TAG, "checkCloudPrecondition: Network use is not allowed.");
            cloudSyncPreference.setShowSwitch(false);
            cloudSyncPreference.setSummary(getString(R.string.cloud_sync_allow_use_network));
            SemCompat.seslSetSummaryColor(cloudSyncPreference, context.getColorStateList(R.color.summarycolor));
        } else if (throwable instanceof SamsungCloudNoPersonalInfoException) {
            Log.v(TAG, "checkCloudPrecondition: Personal information agreements needed.");
            cloudSyncPreference.setShowSwitch(false);
            cloudSyncPreference.setSummary(getString(R.string.cloud_sync_no_personal_info));
            SemCompat.seslSetSummaryColor(cloudSyncPreference, context.getColorStateList(R.color.summarycolor));
        } else if (throwable instanceof SamsungCloudNoPrivacyNoticeException) {
            Log.v(TAG, "checkCloudPrecondition: Privacy Notice agreements needed.");
            cloudSyncPreference.setShowSwitch(false);
            cloudSyncPreference.setSummary(getString(R.string.cloud_sync_no_privacy_notice_agreement));
            SemCompat.seslSetSummaryColor(cloudSyncPreference, context.getColorStateList(R.color.summarycolor));
        } else if (throwable instanceof SamsungCloudNoSyncInEdpException) {
            Log.v(TAG, "checkCloudPrecondition: No sync in EDP");
            cloudSyncPreference.setShowSwitch(false);
            cloudSyncPreference.setSummary(getString(R.string.cloud_sync_no_sync_in_edp));
            SemCompat.seslSetSummaryColor(cloudSyncPreference, context.getColorStateList(R.color.summarycolor));
        } else {
            Log.e(TAG, "Failed to checkCloudPrecondition : ", throwable);
        }
    }

    /**
     * Puts the key into the fragment arguments under EXTRA_FRAGMENT_ARG_KEY; onCreatePreferences
     * reads it back as the key to highlight on the next resume.
     */
    static SettingsFragment newInstance(String rootKey) {
        SettingsFragment f = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(Constants.EXTRA_FRAGMENT_ARG_KEY, rootKey);
        f.setArguments(args);
        return f;
    }

    /**
     * Signed in with the cloud app missing: opens a store download page. Signed in with the switch
     * visible: opens the sync settings. Signed in with the switch hidden: returns false, so the
     * click counts as unhandled. Not signed in: starts the account log-in screen, and returns
     * false if no activity can handle it.
     */
    private boolean onCloudSyncClicked(Preference preference) {
        if (SamsungAccountManager.getInstance().isLoggedIn(context)) {
            if (needsCloudAppDownload()) {
                Log.d(TAG, "onCloudSyncPreferenceClicked: open Galaxy Store");
                Util.openGalaxyAppsDeepLinkForDownload(context, Constants.PACKAGE_NAME_SCLOUD);
            } else {
                Log.d(TAG, "onCloudSyncPreferenceClicked: try to show sync settings");
                if (cloudSyncPreference.getShowSwitch()) {
                    SamsungCloudSettingManager.getInstance().showSyncSetting();
                } else {
                    return false;
                }
            }
        } else {
            try {
                Log.d(TAG, "onCloudSyncPreferenceClicked: show log-in screen");
                startActivity(SamsungAccountManager.getInstance().getLoginIntent());
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "SamsungAccountLogin : Activity is not found");
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the preference from its direct parent group; a key that isn't present, or a
     * preference without a parent, is silently ignored.
     */
    private void removePreferenceByKey(CharSequence key) {
        Preference preference = findPreference(key);
        if (preference != null) {
            Log.v(TAG, "removePreference: preference=" + preference.getKey());
            PreferenceGroup parent = preference.getParent();
            if (parent != null) {
                parent.removePreference(preference);
            }
        }
    }

    private void startAboutActivity() {
        Intent i = new Intent();
        i.setClass(context, AboutActivity.class);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startAboutActivity - ActivityNotFoundException");
        }
    }

    private void startAboutSyncedDataActivity() {
        Log.v(TAG, "startAboutSyncedDataActivity");
        try {
            startActivity(new Intent(getContext(), AboutSyncedDataActivity.class));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "AboutSyncedDataActivity not found");
        }
    }

    /**
     * Started only when some installed activity resolves the contact URI, so when none does,
     * nothing happens and nothing is thrown.
     */
    private void openContactUs() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("voc://view/contactUs"));
        intent.putExtra("packageName", Constants.PACKAGE_NAME_AR_EMOJI);
        intent.putExtra("appId", "YOUR_APP_ID");
        intent.putExtra("appName", "AR Emoji");
        PackageManager packageManager = context.getPackageManager();
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
        }
    }

    private void startPermissionsActivity() {
        Log.v(TAG, "startPermissionsActivity");
        try {
            startActivity(new Intent(getContext(), PermissionsActivity.class));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "PermissionsActivity not found");
        }
    }

    /**
     * Shows the badge widget when the stored update flag is true and clears it with resource 0
     * otherwise; the flag defaults to false when it was never stored.
     */
    private void updateAboutBadge() {
        Preference preference = findPreference(getString(R.string.key_about_home));
        if (preference != null) {
            boolean newVersionAvailable = SharedPreferencesHelper.loadPreferences(context, Constants.PREF_KEY_APP_UPDATE_BADGE_ENABLED, false);
            if (newVersionAvailable) {
                preference.setWidgetLayoutResource(R.layout.about_page_badge);
            } else {
                preference.setWidgetLayoutResource(0);
            }
        }
    }

    /**
     * Re-reads the component state on each resume, so the switch follows the component even if it
     * changed while the screen was paused.
     */
    private void updateAppShortcutSwitch() {
        if (appShortcutPreference == null) {
            return;
        }
        boolean isOnShortcutState = ShortcutUtil.isShortcutComponentEnabled(context);
        appShortcutPreference.setChecked(isOnShortcutState);
    }

    /**
     * When global automatic sync is off, the switch is hidden and the summary says so, whatever
     * syncEnabled is. Otherwise the switch is shown, and the summary is the account name when sync
     * is on or a turned-off message when it is off.
     */
    private void updateCloudSyncSummary(Account account, boolean syncEnabled) {
        if (ContentResolver.getMasterSyncAutomatically()) {
            cloudSyncPreference.setShowSwitch(true);
            if (syncEnabled) {
                cloudSyncPreference.setSummary(account.name);
            } else {
                cloudSyncPreference.setSummary(getString(R.string.cloud_sync_turned_off));
            }
        } else {
            cloudSyncPreference.setShowSwitch(false);
            cloudSyncPreference.setSummary(getString(R.string.cloud_auto_sync_turned_off));
        }
        SemCompat.seslSetSummaryColor(cloudSyncPreference, context.getColorStateList(R.color.colorprimarydark));
    }

    /**
     * Three exclusive states, checked in order: the cloud app must be downloaded, no account is
     * signed in, or an account is signed in. Only the last starts the asynchronous precondition
     * check. Its success calls applyCloudSyncState and its failure goes to
     * handleCloudPreconditionError, both on the main thread.
     */
    private void updateCloudSyncPreference() {
        if (cloudSyncPreference == null) {
            return;
        }
        Log.d(TAG, "updateCloudSyncPreference");

        Account account = SamsungAccountManager.getInstance().getAccount(context);
        if (needsCloudAppDownload()) {
            Log.d(TAG, "updateCloudSyncPreference: Need to download cloud app.");
            cloudSyncPreference.setShowSwitch(false);
            cloudSyncPreference.setSummary(getString(R.string.uninstalled_app_popup_message, getString(R.string.samsung_cloud)));
            SemCompat.seslSetSummaryColor(cloudSyncPreference, context.getColorStateList(R.color.summarycolor));
        } else if (account == null) {
            Log.d(TAG, "updateCloudSyncPreference: user not logged-in");
            cloudSyncPreference.setShowSwitch(false);
            cloudSyncPreference.setSummary(getString(R.string.cloud_sync_summary, getString(HomeUtil.getSamsungCloudStringId())));
            SemCompat.seslSetSummaryColor(cloudSyncPreference, context.getColorStateList(R.color.summarycolor));
        } else {
            // The previous handle is disposed and cleared before the new check replaces it.
            if (cloudPreconditionDisposable != null) {
                cloudPreconditionDisposable.dispose();
                cloudPreconditionDisposable = null;
            }
            // The check runs on an io thread; the returned handle is kept so that onDestroy or the
            // next refresh can dispose it.
            cloudPreconditionDisposable = SamsungCloudSettingManager.getInstance().checkCloudPrecondition().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> this.onCloudPreconditionPassed(account), this::handleCloudPreconditionError);
        }
    }

    /**
     * Reads the stored sync setting from the manager, sets the switch to it and refreshes the
     * summary to match.
     */
    private void applyCloudSyncState(Account account) {
        boolean syncEnabled = SamsungCloudSettingManager.getInstance().isCloudSyncOn();
        cloudSyncPreference.setChecked(syncEnabled);
        updateCloudSyncSummary(account, syncEnabled);
    }

    /**
     * Contact is removed when the manager version check fails, and the whole cloud sync category
     * is removed when cloud sync is unsupported.
     */
    private void removeUnsupportedPreferences() {
        if (!Util.isSamsungManagerVersionSupported(context)) {
            removePreferenceByKey(getString(R.string.key_home_contact_us));
        }
        if (!HomeUtil.isSamsungCloudSyncSupported(context)) {
            removePreferenceByKey(getString(R.string.key_home_cloud_sync_category));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A missing or null key reads back as an empty string, which processListViewHighlight
        // treats as nothing to highlight.
        if (getArguments() != null) {
            pendingHighlightKey = getArguments().getString(Constants.EXTRA_FRAGMENT_ARG_KEY, "");
        }

        saveAppShortcutState();
        setPreferencesFromResource(R.xml.home_setting, rootKey);

        // Removal comes before the init calls, which look entries up by key and skip any that are
        // gone, leaving their fields null.
        removeUnsupportedPreferences();
        initOtherPreferences();

        initCloudSyncPreference();
        initAppShortcutPreference();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        // Clearing disposes the sync status subscription. The precondition handle is disposed
        // separately because it is not part of the composite.
        disposables.clear();
        if (cloudPreconditionDisposable != null) {
            cloudPreconditionDisposable.dispose();
            cloudPreconditionDisposable = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Undoes the listener registration made in onResume.
        SamsungAccountManager.getInstance().unregisterSyncStatusChangeListener(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        // Listener registration, the cloud refresh and the highlight run only when the cloud sync
        // entry exists. A pending highlight key is therefore not processed when the cloud sync
        // category has been removed.
        if (cloudSyncPreference != null) {
            SamsungAccountManager.getInstance().registerSyncStatusChangeListener(getContext());
            updateCloudSyncPreference();
            processListViewHighlight();
        }

        updateAppShortcutSwitch();
    }

    protected void processListViewHighlight() {
        Log.d(TAG, "processListViewHighlight " + pendingHighlightKey);
        // The key is taken and emptied first, so the scroll and highlight happen on at most one
        // resume, even when the list or adapter isn't ready and the method returns early.
        String requestedKey = pendingHighlightKey;
        pendingHighlightKey = "";
        if (getListView() == null
                || getListView().getAdapter() == null
                || TextUtils.isEmpty(requestedKey)) {
            return;
        }
        // The preference list adapter implements the position callback, which returns the adapter
        // position of a key, or a negative value when the key is not in the list.
        PreferenceGroup.PreferencePositionCallback adapter = (PreferenceGroup.PreferencePositionCallback) getListView().getAdapter();
        int position = adapter.getPreferenceAdapterPosition(requestedKey);
        if (position >= 0) {
            getListView().smoothScrollToPosition(position);
        }
        if (findPreference(requestedKey) != null) {
            // The 600 ms delay gives the smooth scroll time to bring the row on screen.
            // highlightListItem then looks up the row's view holder and returns without effect if
            // the row is still off screen.
            new Handler(Looper.getMainLooper()).postDelayed(() -> highlightListItem(position), 600L);
        }
    }

    private int getCloudSyncTitleResId() {
        if (Feature.REPLACE_SAMSUNG_CLOUD_AS_SAMSUNG_ACCOUNT) {
            return R.string.sync_with_samsung_account;
        } else {
            return R.string.sync_with_samsung_cloud;
        }
    }

    private void initAppShortcutPreference() {
        appShortcutPreference = findPreference(getString(R.string.key_home_app_shortcut));
    }

    /**
     * True only when Feature.COUNTRY_CHINA is set and the cloud package is not installed. Both the
     * click handler and the refresh use it to point the user to a download instead of sync.
     */
    private boolean needsCloudAppDownload() {
        return Feature.COUNTRY_CHINA && !Util.isPkgExist(context.getApplicationContext(), Constants.PACKAGE_NAME_SCLOUD);
    }

    private void onSyncStatusChanged(Boolean isSyncOn) {
        updateCloudSyncPreference();
    }

    /**
     * Only logs the error. An error ends the subscription, so the entry then stops following sync
     * status changes until the preferences are created again.
     */
    private static void onSyncStatusError(Throwable throwable) {
        Log.e(TAG, "Unexpected error occurred", throwable);
    }

    private void onCloudPreconditionPassed(Account account) {
        applyCloudSyncState(account);
    }
}
