/*
 * Builds and shows one of many alert dialogs, chosen by a CameraDialogManager.DialogId whose
 * ordinal is stored in the fragment arguments, and reports each dialog's events to static listener
 * registries. newInstance stores the id (plus an optional title and message), and onCreateDialog
 * reads it back to fill a CustomDialog builder. That builder wraps every button and key listener,
 * so registered listeners hear a click or key first, before the per-dialog handler in the inner
 * click classes runs. Those handlers act on the id (finish the activity, write preferences, open
 * settings) and then dismiss. The two listener collections are static and shared by all instances,
 * guarded by synchronizing on the collections themselves, while SharedPreferences flags decide
 * whether some dialogs appear again.
 */
package com.samsung.android.aremoji.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.util.CameraUtil;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.PermissionUtils;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.databinding.PermissionDialogBinding;
import com.samsung.android.camera.feature.Feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment keeps its identity only as the enum ordinal in its arguments bundle, so every
 * callback recovers it with DialogId.values()[ordinal] and it survives fragment recreation.
 */
public class CameraDialog extends DialogFragment {
    private static final String TAG = "CameraDialog";
    /**
     * Preference flag that defaults to true, so the change-storage dialog is allowed until a
     * negative click stores false; resetChangeStorageSettingDialogEnabled turns it back on.
     */
    private static final String PREF_CHANGE_STORAGE_SETTING_DIALOG_ENABLED = "change_storage_setting_dialog_enabled";
    /**
     * Defaults to false, so the gallery-picker legal notice counts as not agreed until
     * setEmojiMakerLegalInformationForGalleryPickerAgreed stores true.
     */
    private static final String PREF_LEGAL_INFORMATION_FOR_GALLERY_PICKER = "legal_information_for_gallery_picker";

    private static final String ID = "id";
    /**
     * TITLE and MESSAGE are filled only by the three-argument newInstance; otherwise getString
     * returns null and the builder gets a null title or message.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "msg";

    /**
     * Listeners told about every dialog id; registerAllCameraDialogListener skips a listener that
     * is already present.
     */
    private static final List<CameraDialogManager.CameraDialogListener> allListeners = new ArrayList<>();
    /**
     * Per-id listener lists, created on first registration for an id; unlike allListeners, the
     * same listener may appear twice and is then called twice.
     */
    private static final Map<CameraDialogManager.DialogId, ArrayList<CameraDialogManager.CameraDialogListener>> listenersById =
            new EnumMap<>(CameraDialogManager.DialogId.class);
    /**
     * Captured in onStart and compared in onConfigurationChanged to detect a dark-mode switch
     * while the dialog is up.
     */
    private boolean mNightMode = false;

    /**
     * True only when the stored flag is still true and both Util.isLDUModel() and
     * Util.isShopDemo(context) return false.
     */
    public static boolean isChangeStorageSettingDialogEnabled(Context context) {
        return SharedPreferencesHelper.loadPreferences(context, PREF_CHANGE_STORAGE_SETTING_DIALOG_ENABLED, true) &&
                !Util.isLDUModel() && !Util.isShopDemo(context);
    }

    /**
     * Never consumes a key itself, but passing it to setOnKeyListener makes CustomDialog install
     * dispatchKeyEvent, so registered listeners still see keys and can consume them by returning
     * true.
     */
    private static class OnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return false;
        }
    }

    private class OnNegativeButtonClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // getArguments() is non-null only when the fragment came from newInstance; the same
            // lookup is repeated in every callback below.
            final CameraDialogManager.DialogId dialogId = CameraDialogManager.DialogId.values()[
                    getArguments().getInt(ID)];
            switch (dialogId) {
                case STORAGE_STATUS:
                case STORAGE_STATUS_NOT_ENOUGH_SPACE:
                case RUNTIME_PERMISSIONS:
                case FORCED_UPDATE_DLG:
                    // Declining any of these dialogs closes the host activity.
                    getActivity().finish();
                    break;
                case CHANGE_STORAGE_SETTING:
                    // Storing false makes isChangeStorageSettingDialogEnabled return false, so the
                    // storage dialog is skipped from then on.
                    setChangeStorageSettingDialogEnabled(getContext(), false);
                    break;
                case RUNTIME_PERMISSIONS_LOCATION:
                    // Hands the activity's own launch intent back as a RESULT_CANCELED result,
                    // tagged with this dialog id under PermissionUtils.LOCATION_DIALOG_ID.
                    final Intent intent = getActivity().getIntent();
                    intent.putExtra(PermissionUtils.LOCATION_DIALOG_ID, dialogId);
                    // Strips URI grant flags first so the returned intent does not pass read,
                    // write, persistable or prefix URI grants back to the caller.
                    intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    getActivity().setResult(Activity.RESULT_CANCELED, intent);
                    getActivity().finish();
                    break;
                default:
                    break;
            }

            // Runs for every id, including those with no action, after the switch has done its
            // work.
            dismissDialogOf(CameraDialog.this);
        }
    }

    private class OnPositiveButtonClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            final CameraDialogManager.DialogId dialogId = CameraDialogManager.DialogId.values()[
                    getArguments().getInt(ID)];
            // These case values are positions in DialogId.values(), not names, so inserting or
            // reordering enum constants changes which branch runs, unlike the name-based switch in
            // the negative listener.
            switch (dialogId.ordinal()) {
                case 11:
                case 12: {
                    // Clears location_tag_first_launch_camera_key, so
                    // isLocationTagDialogEnabled(context, true) returns false afterwards.
                    setLocationTagDialogEnabled(getContext(), false);
                    break;
                }
                case 16: //Open permission setting
                case 17: {
                    // The ordinal is passed on as an int so the helper receives which of the two
                    // ids was clicked.
                    PermissionUtils.startApplicationSettingInfo(getActivity(), dialogId.ordinal());
                    break;
                }
                case 26: {
                    Util.openGalaxyAppsDeepLinkForUpdate(getContext());
                    break;
                }
                case 24: {
                    // Opens the system app-details settings page for the package given in the URI;
                    // NEW_TASK lets it start in its own task.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:com.samsung.android.aremojieditor"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        Log.e(TAG, "Settings : Activity is not found");
                        Toast.makeText(getContext(), R.string.activity_not_found_exception, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 23: {
                    Util.openGalaxyAppsDeepLinkForDownload(getContext(), Constants.PACKAGE_NAME_AR_EMOJI_EDITOR);
                    break;
                }
                case 21:
                    // Same key as isForcedSoundWaiverConditionDialogEnabled reads, so after OK
                    // that check returns false; the two literals must stay identical.
                    SharedPreferencesHelper.savePreferences(getActivity().getApplicationContext(), "forced_sound_waiver_condition_popup_enabled", false);
                    break;
                default:
                    break;
            }

            dismissDialogOf(CameraDialog.this);
        }
    }

    /**
     * Tags the fragment with the id's ordinal string, so a dialog already showing under that tag
     * is dismissed and a new instance is added. Called from onConfigurationChanged, this dismisses
     * the current fragment itself and adds a fresh copy.
     */
    private void showCameraDialog(CameraDialogManager.DialogId dialogId) {
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        DialogFragment prev = (DialogFragment) getParentFragmentManager().
                findFragmentByTag(Integer.toString(dialogId.ordinal()));
        if (prev != null) {
            prev.dismiss();
        }
        DialogFragment newFragment = CameraDialog.newInstance(dialogId);
        ft.add(newFragment, Integer.toString(dialogId.ordinal()));
        // Allowing state loss lets the swap run even after the activity saved its state, at the
        // cost of the change not being kept if the state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * A null id throws IllegalArgumentException; only the ordinal is stored, so title and message
     * stay null for dialogs made this way.
     */
    public static CameraDialog newInstance(CameraDialogManager.DialogId id) {
        if (id == null) {
            throw new IllegalArgumentException();
        }
        CameraDialog f = new CameraDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(ID, id.ordinal());
        f.setArguments(bundle);
        return f;
    }

    /**
     * The title and message are used only by ids whose branch in onCreateDialog reads them
     * (DEFAULT, FINISH_ON_ERROR, STORAGE_STATUS, MY_EMOJI_REACHED_MAX_COUNT_DLG, the
     * runtime-permission dialogs and FORCED_SOUND_WAIVER_CONDITION_DLG).
     */
    public static CameraDialog newInstance(CameraDialogManager.DialogId id, String title, String msg) {
        if (id == null) {
            throw new IllegalArgumentException();
        }
        CameraDialog f = new CameraDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(ID, id.ordinal());
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, msg);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Click handler for the underlined "more" link; opens the EULA dialog as a separate fragment
     * on top of this one.
     */
    private void onGpsEulaMoreClick(View v) {
        showCameraDialog(CameraDialogManager.DialogId.GPS_EULA);
    }

    private void onGpsEulaChinaMoreClick(View v) {
        showCameraDialog(CameraDialogManager.DialogId.GPS_EULA_CHINA);
    }

    /**
     * Defaults to true, so the dialog is allowed until its positive button stores false.
     */
    protected static boolean isForcedSoundWaiverConditionDialogEnabled(Context context) {
        return SharedPreferencesHelper.loadPreferences(context, "forced_sound_waiver_condition_popup_enabled", true);
    }

    /**
     * Builder that keeps the caller's button and key listeners in fields and hands AlertDialog its
     * own method references instead. Each click or key first reaches allListeners, then the list
     * for dialogId, and only then the caller's listener. setDialogId must be called before the
     * dialog is shown so the events carry the right id.
     */
    private static class CustomDialog extends AlertDialog.Builder {
        private DialogInterface.OnClickListener positiveClickListener;
        private DialogInterface.OnClickListener negativeClickListener;
        private DialogInterface.OnKeyListener keyListener;
        private CameraDialogManager.DialogId dialogId;

        @Override
        public AlertDialog.Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            negativeClickListener = listener;
            // The wrapper is installed even when listener is null, so a plain OK button still
            // notifies registered listeners before AlertDialog closes the dialog.
            return super.setNegativeButton(text, this::onNegativeButtonClicked);
        }

        @Override
        public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeClickListener = listener;
            return super.setNegativeButton(text, this::onNegativeTextButtonClicked);
        }

        private void onNegativeTextButtonClicked(DialogInterface dialog, int which) {
            // Each collection is locked separately, so a listener that registers or unregisters
            // from another thread waits only for the loop that uses that collection.
            synchronized (getAllListeners()) {
                for (CameraDialogManager.CameraDialogListener listener : getAllListeners()) {
                    listener.onNegativeButtonClicked(dialogId);
                }
            }
            synchronized (getListenersById()) {
                ArrayList<CameraDialogManager.CameraDialogListener> listeners = getListenersById().get(dialogId);
                if (listeners != null) {
                    for (CameraDialogManager.CameraDialogListener listener : listeners) {
                        listener.onNegativeButtonClicked(dialogId);
                    }
                }
            }

            // The caller's listener runs last, so registered listeners are told about the click
            // before any action such as finishing the activity.
            if (negativeClickListener != null) {
                negativeClickListener.onClick(dialog, which);
            }
        }

        private void onNegativeButtonClicked(DialogInterface dialog, int which) {
            synchronized (getAllListeners()) {
                for (CameraDialogManager.CameraDialogListener listener : getAllListeners()) {
                    listener.onNegativeButtonClicked(dialogId);
                }
            }
            synchronized (getListenersById()) {
                ArrayList<CameraDialogManager.CameraDialogListener> listeners = getListenersById().get(dialogId);
                if (listeners != null) {
                    for (CameraDialogManager.CameraDialogListener listener : listeners) {
                        listener.onNegativeButtonClicked(dialogId);
                    }
                }
            }

            if (negativeClickListener != null) {
                negativeClickListener.onClick(dialog, which);
            }
        }

        @Override
        public AlertDialog.Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            keyListener = listener;
            // Installs the wrapper even for a listener that never consumes, which is why the
            // dialogs pass OnKeyListener here.
            return super.setOnKeyListener(this::dispatchKeyEvent);
        }

        /**
         * ORs every result without short-circuiting, so each listener is called even after one
         * returns true. Example: global listener false, per-id listener true, own key listener
         * false, so the result is true and the key is consumed.
         */
        private boolean dispatchKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean result = false;
            synchronized (getAllListeners()) {
                for (CameraDialogManager.CameraDialogListener listener : getAllListeners()) {
                    boolean r = listener.onKey(dialogId, keyCode, event);
                    result |= r;
                }
            }
            synchronized (getListenersById()) {
                ArrayList<CameraDialogManager.CameraDialogListener> listeners = getListenersById().get(dialogId);
                if (listeners != null) {
                    for (CameraDialogManager.CameraDialogListener listener : listeners) {
                        boolean r = listener.onKey(dialogId, keyCode, event);
                        result |= r;
                    }
                }
            }

            if (keyListener != null) {
                boolean r = keyListener.onKey(dialog, keyCode, event);
                result |= r;
            }

            return result;
        }

        @Override
        public AlertDialog.Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            positiveClickListener = listener;
            // Same wrapping as the negative buttons; the int overload and the CharSequence
            // overload feed different but equivalent handlers.
            return super.setPositiveButton(text, this::onPositiveTextButtonClicked);
        }

        @Override
        public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveClickListener = listener;
            return super.setPositiveButton(text, this::onPositiveButtonClicked);
        }

        private void onPositiveTextButtonClicked(DialogInterface dialog, int which) {
            synchronized (getAllListeners()) {
                for (CameraDialogManager.CameraDialogListener listener : getAllListeners()) {
                    listener.onPositiveButtonClicked(dialogId);
                }
            }
            synchronized (getListenersById()) {
                ArrayList<CameraDialogManager.CameraDialogListener> listeners = getListenersById().get(dialogId);
                if (listeners != null) {
                    for (CameraDialogManager.CameraDialogListener listener : listeners) {
                        listener.onPositiveButtonClicked(dialogId);
                    }
                }
            }

            if (positiveClickListener != null) {
                positiveClickListener.onClick(dialog, which);
            }
        }

        private void onPositiveButtonClicked(DialogInterface dialog, int which) {
            synchronized (getAllListeners()) {
                for (CameraDialogManager.CameraDialogListener listener : getAllListeners()) {
                    listener.onPositiveButtonClicked(dialogId);
                }
            }
            synchronized (getListenersById()) {
                ArrayList<CameraDialogManager.CameraDialogListener> listeners = getListenersById().get(dialogId);
                if (listeners != null) {
                    for (CameraDialogManager.CameraDialogListener listener : listeners) {
                        listener.onPositiveButtonClicked(dialogId);
                    }
                }
            }

            if (positiveClickListener != null) {
                positiveClickListener.onClick(dialog, which);
            }
        }

        CustomDialog(Context ctx) {
            super(ctx);
        }

        /**
         * Static accessor used while building the runtime-permission dialog to read back the id
         * stored on the builder.
         */
        static CameraDialogManager.DialogId getDialogId(CustomDialog dialog) {
            return dialog.dialogId;
        }

        public void setDialogId(CameraDialogManager.DialogId dialogId) {
            this.dialogId = dialogId;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Listeners hear the cancel before the location flag is cleared and before the dismiss
        // request.
        final CameraDialogManager.DialogId dialogId = CameraDialogManager.DialogId.values()[
                getArguments().getInt(ID)];
        synchronized (getAllListeners()) {
            for (CameraDialogManager.CameraDialogListener listener : getAllListeners()) {
                listener.onCancelDialog(dialogId);
            }
        }
        synchronized (getListenersById()) {
            ArrayList<CameraDialogManager.CameraDialogListener> listeners = getListenersById().get(dialogId);
            if (listeners != null) {
                for (CameraDialogManager.CameraDialogListener listener : listeners) {
                    listener.onCancelDialog(dialogId);
                }
            }
        }

        switch (dialogId) {
            case GPS_EULA_FROM_SETTING:
            case GPS_EULA_CHINA_FROM_SETTING: {
                // Cancelling a from-settings GPS notice clears the first-launch location flag;
                // onDismiss does the same, and the second write is skipped because the setter only
                // writes on change.
                setLocationTagDialogEnabled(getContext(), false);
                break;
            }
            default:
                // nothing to do
        }

        dismissSafely();
    }

    /**
     * Returns false on the devices or builds Util and Feature flag, and in the China build when
     * Google Play services is off. On first launch it returns the stored first-launch flag
     * (default true). Otherwise a counter allows two showings: 0 becomes 1 and returns true, 1
     * becomes 2 and returns true, and 2 returns false. Each true result writes the counter, so
     * calling this only to check uses up a showing.
     */
    protected static boolean isLocationTagDialogEnabled(Context context, boolean isFirstLaunch) {
        if (Util.isLDUModel() || Util.isShopDemo(context) || Feature.UNPACK_BINARY) {
            return false;
        }

        if (Feature.COUNTRY_CHINA && !CameraUtil.isGooglePlayServicesEnabled(context)) {
            Log.v(TAG, "Google Play services is disabled, return");
            return false;
        }

        if (isFirstLaunch) {
            return SharedPreferencesHelper.loadPreferences(context,
                    "location_tag_first_launch_camera_key", true);
        }

        int count = SharedPreferencesHelper.loadPreferences(context,
                "location_tag_popup_display_count_key", 0);
        if (count < 2) {
            SharedPreferencesHelper.savePreferences(context, "location_tag_popup_display_count_key", count + 1);
            return true;
        }

        return false;
    }

    /**
     * Writes and logs only when the value differs from the stored one, so repeated calls with the
     * same value cost one read.
     */
    static void setChangeStorageSettingDialogEnabled(Context context, boolean enabled) {
        if (SharedPreferencesHelper.loadPreferences(context, PREF_CHANGE_STORAGE_SETTING_DIALOG_ENABLED, true) != enabled) {
            Log.v(TAG, "setChangeStorageSettingDialogEnabled " + enabled);
            SharedPreferencesHelper.savePreferences(context, PREF_CHANGE_STORAGE_SETTING_DIALOG_ENABLED, enabled);
        }
    }

    /**
     * Shares its key with the first-launch check in isLocationTagDialogEnabled; skips the write
     * when nothing changes.
     */
    static void setLocationTagDialogEnabled(Context context, boolean enabled) {
        if (SharedPreferencesHelper.loadPreferences(context, "location_tag_first_launch_camera_key", true) != enabled) {
            Log.v(TAG, "setLocationTagDialogEnabled " + enabled);
            SharedPreferencesHelper.savePreferences(context, "location_tag_first_launch_camera_key", enabled);
        }
    }

    /**
     * False until the user's agreement is stored.
     */
    public static boolean isEmojiMakerLegalInformationForGalleryPickerAgreed(Context context) {
        return SharedPreferencesHelper.loadPreferences(context, PREF_LEGAL_INFORMATION_FOR_GALLERY_PICKER, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The value was taken in onStart; on a change the dialog is rebuilt through
        // showCameraDialog, because the existing AlertDialog keeps the views and colors it was
        // built with.
        if (mNightMode != newConfig.isNightModeActive()) {
            mNightMode = newConfig.isNightModeActive();
            CameraDialogManager.DialogId dialogId = CameraDialogManager.DialogId.values()[getArguments().getInt(ID)];
            Log.v(TAG, "DarkMode is changed, show dialog again " + dialogId);
            showCameraDialog(dialogId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final CameraDialogManager.DialogId dialogId = CameraDialogManager.DialogId.values()[
                getArguments().getInt(ID)];
        // Matches enum ordinals, like the positive listener; the listed dialogs ignore back and
        // outside taps.
        switch (dialogId.ordinal()) {
            case 1:
            case 13:
            case 16:
            case 17:
            case 21:
            case 22:
            case 26: {
                // getDialog() is checked because the dialog may not exist when this is called.
                if (getDialog() != null) {
                    getDialog().setCancelable(false);
                    getDialog().setCanceledOnTouchOutside(false);
                }
                break;
            }
            default:
                // Nothing to do
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CameraDialogManager.DialogId dialogId = CameraDialogManager.DialogId.values()[
                getArguments().getInt(ID)];
        // CustomDialog gets its id at once so every listener it wraps reports the right dialog.
        AlertDialog.Builder builder = new CustomDialog(getActivity());
        ((CustomDialog)builder).setDialogId(dialogId);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        String title = getArguments().getString(TITLE);
        String message = getArguments().getString(MESSAGE);
        Log.v(TAG, "onCreateDialog id = " + dialogId + " msg = " + message);

        // Listeners hear onCreateDialog before any content is set, including for branches that
        // dismiss immediately.
        synchronized (getAllListeners()) {
            for (CameraDialogManager.CameraDialogListener listener : getAllListeners()) {
                listener.onCreateDialog(dialogId);
            }
        }
        synchronized (getListenersById()) {
            ArrayList<CameraDialogManager.CameraDialogListener> listeners = getListenersById().get(dialogId);
            if (listeners != null) {
                for (CameraDialogManager.CameraDialogListener listener : listeners) {
                    listener.onCreateDialog(dialogId);
                }
            }
        }

        switch (dialogId) {
            case GPS_EULA: {
                builder.setTitle(R.string.Title_GPS);
                builder.setMessage(R.string.message_EULA_GPS);
                // The notice must be closed with its OK button.
                builder.setCancelable(false /* cancelable */);
                builder.setPositiveButton(android.R.string.ok, new OnPositiveButtonClickListener());
                break;
            }
            case GPS_EULA_CHINA: {
                builder.setTitle(R.string.Title_GPS);
                // The extra paragraph is chosen by Util.isWifiOnly, giving a Wi-Fi-only wording
                // when it returns true.
                if (Util.isWifiOnly(getActivity().getApplicationContext())) {
                    builder.setMessage(getString(R.string.message_EULA_GPS) + "\n\n" +
                            getString(R.string.Using_Data_Background_Wifi));
                } else {
                    builder.setMessage(getString(R.string.message_EULA_GPS) + "\n\n" +
                            getString(R.string.Using_Data_Background));
                }
                builder.setCancelable(false /* cancelable */);
                builder.setPositiveButton(android.R.string.ok, new OnPositiveButtonClickListener());
                break;
            }
            case GPS_EULA_FROM_SETTING: {
                builder.setTitle(R.string.Title_GPS);
                builder.setMessage(R.string.message_EULA_GPS_from_setting);
                builder.setCancelable(false /* cancelable */);
                builder.setPositiveButton(android.R.string.ok, new OnPositiveButtonClickListener());
                break;
            }
            case GPS_EULA_CHINA_FROM_SETTING: {
                builder.setTitle(R.string.Title_GPS);
                if (Util.isWifiOnly(getActivity().getApplicationContext())) {
                    builder.setMessage(getString(R.string.message_EULA_GPS_from_setting) + "\n\n" +
                            getString(R.string.Using_Data_Background_Wifi));
                } else {
                    builder.setMessage(getString(R.string.message_EULA_GPS_from_setting) + "\n\n" +
                            getString(R.string.Using_Data_Background));
                }
                builder.setCancelable(false /* cancelable */);
                builder.setPositiveButton(android.R.string.ok, new OnPositiveButtonClickListener());
                break;
            }
            case TALK_BACK_GUIDE: {
                // When this Util mode check is true, dismissal is requested instead;
                // builder.create() at the end still returns a dialog with no content.
                if (Util.isKNOXMode()) {
                    dismissSafely();
                } else {
                    // The message depends on which screen reader CameraUtil reports as enabled.
                    if (CameraUtil.isSamsungTalkBackEnabled(getActivity())) {
                        builder.setMessage(R.string.voice_assistant_dialog_msg);
                    } else {
                        builder.setMessage(R.string.talkback_dialog_msg);
                    }
                    builder.setPositiveButton(R.string.enable_btn, new OnPositiveButtonClickListener());
                    builder.setNegativeButton(android.R.string.cancel, new OnNegativeButtonClickListener());
                }
                break;
            }
            case ERROR_RECORDING_START_FAIL: {
                builder.setTitle(R.string.warning_msg);
                builder.setMessage(R.string.recording_fail_lack_of_hw_resource);
                builder.setPositiveButton(android.R.string.ok, new OnPositiveButtonClickListener());
                break;
            }
            case OVERHEAT: {
                builder.setTitle(R.string.warning_msg);
                String text = getString(R.string.temperature_too_high_camera_off,
                        getResources().getString(R.string.app_name_camera),
                        getResources().getString(R.string.app_name));
                builder.setMessage(text);
                // A null listener still goes through the CustomDialog wrapper, so registered
                // listeners see the click and AlertDialog closes the dialog.
                builder.setPositiveButton(R.string.close, null);
                builder.setOnKeyListener(new OnKeyListener());
                break;
            }
            case LOCATION_TAG_GUIDE_CHINA_FROM_SETTING: {
                // Inflated without a parent because the AlertDialog hosts the view itself.
                View view = inflater.inflate(R.layout.network_permission_dialog, null);

                TextView usingDataText = view.findViewById(R.id.permission_message);

                if (Util.isWifiOnly(getActivity().getApplicationContext())) {
                    usingDataText.setText(R.string.Using_Data_Background_Wifi);
                } else {
                    usingDataText.setText(R.string.Using_Data_Background);
                }

                TextView messageText = (TextView) view.findViewById(R.id.message);
                String title_message = getString(R.string.location_tag_dialog_message_improve_location_accuracy_on);
                messageText.setText(title_message);

                TextView more = (TextView)view.findViewById(R.id.more);
                more.setFocusable(true);
                more.setOnClickListener(this::onGpsEulaChinaMoreClick);
                // Html.fromHtml with a u tag underlines the label so it reads as a link; the click
                // listener above opens the China EULA dialog.
                more.setText(Html.fromHtml("<u>" + getString(R.string.gps_more_message) + "</u>"));

                builder.setView(view);
                builder.setTitle(R.string.location_tag_dialog_title_improve_accuracy);
                builder.setPositiveButton(android.R.string.ok, new OnPositiveButtonClickListener());
                builder.setNegativeButton(android.R.string.cancel, new OnNegativeButtonClickListener());
                break;
            }
            case LOCATION_TAG_GUIDE_LAUNCH_CAMERA:
            case LOCATION_TAG_GUIDE_FROM_SETTING: {
                View view = inflater.inflate(R.layout.location_guide_dialog, null);
                TextView messageText = (TextView) view.findViewById(R.id.message);
                String title_message = getString(R.string.location_tag_dialog_message_improve_location_accuracy_on);
                messageText.setText(title_message);

                TextView more = (TextView)view.findViewById(R.id.more);
                more.setFocusable(true);
                more.setOnClickListener(this::onGpsEulaMoreClick);
                more.setText(Html.fromHtml("<u>" + getString(R.string.gps_more_message) + "</u>"));

                builder.setView(view);
                builder.setTitle(R.string.location_tag_dialog_title_improve_accuracy);
                builder.setPositiveButton(R.string.turnon_btn, new OnPositiveButtonClickListener());
                builder.setNegativeButton(android.R.string.cancel, new OnNegativeButtonClickListener());
                break;
            }
            case RUNTIME_PERMISSIONS:
            case RUNTIME_PERMISSIONS_LOCATION: {
                final PermissionDialogBinding binding = PermissionDialogBinding.inflate(
                        LayoutInflater.from(getContext()));
                binding.message.setText(message);
                // Only location permission is declined.
                if (CustomDialog.getDialogId((CustomDialog)builder).
                        equals(CameraDialogManager.DialogId.RUNTIME_PERMISSIONS_LOCATION)) {
                    binding.listView.setVisibility(View.GONE);
                } else {
                    ArrayList<Pair<String, String>> notGrantedGroupList = new ArrayList<>();
                    ArrayList<Drawable> notGrantedDrawableList = new ArrayList<>();
                    // Several read-media permissions may be required but should appear as one row:
                    // each denied one raises readMediaCount, and only the first adds a row.
                    // Example: camera denied plus two read-media permissions denied gives the
                    // counts 1 then 2 and the rows camera and one media group, in
                    // getRequiredPermissions order.
                    int readMediaCount = 0;

                    for (final String permission : PermissionUtils.getRequiredPermissions(getActivity().getApplicationContext())) {
                        if (getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                            if (Arrays.asList(PermissionUtils.getReadMediaPermission()).contains(permission)) {
                                readMediaCount++;
                            }
                            if (!Arrays.asList(PermissionUtils.getReadMediaPermission()).contains(permission) || readMediaCount <= 1) {
                                notGrantedGroupList.add(PermissionUtils.getPermissionGroupString(
                                        getActivity().getApplicationContext(), permission));
                                notGrantedDrawableList.add(PermissionUtils.getPermissionGroupDrawable(
                                        getActivity().getApplicationContext(), permission));
                            }
                        }
                    }

                    int dividerHeight = (int) getResources().getDimension(R.dimen.permission_item_layout_padding_top);
                    final ListAdapter listAdapter = new RequestPermissionActivity.PermissionListAdapter(
                            getActivity().getApplicationContext(), R.layout.permission_item,
                            notGrantedGroupList, notGrantedDrawableList);

                    binding.listView.setAdapter(listAdapter);
                    binding.listView.setDividerHeight(dividerHeight);

                    // Set the listView height from the measured items
                    int totalHeight = 0;
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        final View listItem = listAdapter.getView(i, null, binding.listView);
                        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        totalHeight += listItem.getMeasuredHeight();
                        totalHeight += dividerHeight;
                    }

                    final ViewGroup.LayoutParams params = binding.listView.getLayoutParams();
                    params.height = totalHeight - dividerHeight;
                    binding.listView.setLayoutParams(params);
                    binding.listView.requestLayout();
                }

                // Settings and cancel go to the listener classes: positive dispatches by ordinal
                // and negative finishes the activity for RUNTIME_PERMISSIONS and returns a
                // canceled result for the location id.
                builder.setView(binding.getRoot()).setPositiveButton(R.string.settings_btn, new OnPositiveButtonClickListener())
                        .setNegativeButton(android.R.string.cancel, new OnNegativeButtonClickListener()).setOnKeyListener(new OnKeyListener());
                break;
            }
            case DEFAULT:
            case FINISH_ON_ERROR: {
                // Title and message come from the arguments and are null unless the three-argument
                // newInstance was used.
                builder.setTitle(title);
                builder.setMessage(message);
                // No action beyond notifying listeners; AlertDialog closes itself.
                builder.setPositiveButton(android.R.string.ok, null);
                break;
            }
            case STORAGE_STATUS: {
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNegativeButton(android.R.string.cancel, new OnNegativeButtonClickListener());
                builder.setPositiveButton(android.R.string.ok, new OnPositiveButtonClickListener());
                builder.setOnKeyListener(new OnKeyListener());
                break;
            }
            case STORAGE_STATUS_NOT_ENOUGH_SPACE: {
                builder.setTitle(R.string.warning_msg);
                // The second setTitle call overrides the warning title set just before it.
                builder.setMessage(getString(R.string.delete_some_files_then_try_open_camera_again));
                builder.setTitle(R.string.not_enough_space);
                builder.setPositiveButton(android.R.string.ok, new OnPositiveButtonClickListener());
                builder.setOnKeyListener(new OnKeyListener());
                break;
            }
            case UNABLE_TO_USE_CAMERA_DURING_VIDEO_CALL: {
                builder.setMessage(R.string.cannot_start_camera_msg_during_video_call);
                builder.setTitle(R.string.cannot_start_camera_title);
                builder.setPositiveButton(R.string.close, null);
                builder.setOnKeyListener(new OnKeyListener());
                break;
            }
            case CAMERA_BUSY: {
                builder.setMessage(R.string.camera_busy_msg);
                builder.setTitle(R.string.cannot_start_camera_title)
                        .setPositiveButton(R.string.close, null);
                builder.setOnKeyListener(new OnKeyListener());
                break;
            }
            case CHANGE_STORAGE_SETTING: {
                // Re-checks the preference while building, so a dialog requested after a decline,
                // or on the devices the check excludes, is dismissed.
                if (!isChangeStorageSettingDialogEnabled(getContext())) {
                    /* The dialog is disabled, so dismiss it. */
                    dismissSafely();
                } else {
                    String storagePhoneSettingMessage = getResources().getString(R.string.storage_setting_dialog_message);

                    builder.setTitle(R.string.storage_setting_dialog_title).setMessage(storagePhoneSettingMessage).setCancelable(true);
                    builder.setPositiveButton(android.R.string.ok, new OnPositiveButtonClickListener());
                    builder.setNegativeButton(android.R.string.cancel, new OnNegativeButtonClickListener());
                }
                break;
            }
            case ACTIVITY_NOT_FOUND: {
                builder.setTitle(R.string.warning_msg);
                builder.setMessage(R.string.activity_not_found_exception);
                // OK is placed on the negative button, so OnNegativeButtonClickListener runs; it
                // has no case for this id and only dismisses.
                builder.setNegativeButton(android.R.string.ok, new OnNegativeButtonClickListener());
                break;
            }
            case UPDATE_USING_DATA_DLG: {
                /* Dismiss if the network permission is already enabled. */
                if (SharedPreferencesHelper.loadPreferences(getContext(), Constants.PREF_KEY_NETWORK_PERMISSION_ENABLED, false)) {
                    dismissSafely();
                } else {
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.using_and_access_data_warning_dialog_body,
                            getString(R.string.app_name_camera)) + "\n\n" +
                            getResources().getString(R.string.sub_desc_dot) + " " +
                            getResources().getString(R.string.access_data_warning_media) + "\n");
                    builder.setPositiveButton(R.string.using_data_warning_dialog_button_allow, new OnPositiveButtonClickListener());
                    builder.setNegativeButton(R.string.using_data_warning_dialog_button_deny, new OnNegativeButtonClickListener());
                    builder.setOnKeyListener(new OnKeyListener());
                }
                break;
            }
            case MY_EMOJI_REACHED_MAX_COUNT_DLG:
                builder.setTitle(title);
                builder.setMessage(message);
                // Like ACTIVITY_NOT_FOUND, OK sits on the negative button and only dismisses.
                builder.setNegativeButton(android.R.string.ok, new OnNegativeButtonClickListener());
                break;
            case FORCED_UPDATE_DLG: {
                final String title_app_update = getString(R.string.app_update_dialog_title, getString(R.string.app_name));
                final String msg_app_update = getString(R.string.app_update_dialog_available_msg, getString(R.string.app_name));
                builder.setTitle(title_app_update);
                builder.setMessage(msg_app_update);
                // Not cancelable, so the user must pick update or cancel; cancel finishes the
                // activity in the negative listener.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.update, new OnPositiveButtonClickListener());
                builder.setNegativeButton(android.R.string.cancel, new OnNegativeButtonClickListener());
                break;
            }
            case EMOJI_MAKER_LEGAL_INFORMATION_FOR_GALLERY_PICKER: {
                // An explicit null title gives the notice no title area.
                builder.setTitle(null);
                builder.setMessage(R.string.maker_legal_information_for_creating_emoji_from_image);
                builder.setPositiveButton(R.string.legal_information_continue, new OnPositiveButtonClickListener());
                break;
            }
            case DOWNLOAD_AR_EMOJI_EDITOR_DLG: {
                String title_dialog = getString(R.string.uninstalled_app_popup_title,
                        getString(R.string.myemoji_editor_app_name));
                String message_dialog = getString(R.string.uninstalled_app_popup_message,
                        getString(R.string.myemoji_editor_app_name));
                builder.setTitle(title_dialog);
                builder.setMessage(message_dialog);

                // The positive listener's ordinal switch decides what download or settings action
                // these two editor dialogs start.
                builder.setPositiveButton(R.string.downloading_dialog_download, new OnPositiveButtonClickListener());
                builder.setNegativeButton(android.R.string.cancel, new OnNegativeButtonClickListener());
                break;
            }
            case ENABLE_AR_EMOJI_EDITOR_DLG: {
                String title_dialog = getString(R.string.disabled_app_popup_title,
                        getString(R.string.myemoji_editor_app_name));
                String message_dialog = getString(R.string.disabled_app_popup_message,
                        getString(R.string.myemoji_editor_app_name));
                builder.setTitle(title_dialog);
                builder.setMessage(message_dialog);
                builder.setPositiveButton(R.string.settings_btn, new OnPositiveButtonClickListener());
                builder.setNegativeButton(android.R.string.cancel, new OnNegativeButtonClickListener());
                break;
            }
            case FORCED_SOUND_WAIVER_CONDITION_DLG: {
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new OnPositiveButtonClickListener());
                break;
            }
            case NO_NETWORK_CONNECTION_DLG: {
                builder.setTitle(R.string.no_network_connection_error);
                builder.setMessage(R.string.no_network_connection_message);
                builder.setPositiveButton(android.R.string.ok, new OnPositiveButtonClickListener());
                break;
            }
        }

        // Ids with no case in the switch get an empty dialog with only what the builder had before
        // the switch.
        return builder.create();
    }

    private void dismissSafely() {
        // Allowing state loss keeps dismissal from throwing when it happens after the activity
        // saved its state, for example from a click during teardown.
        dismissAllowingStateLoss();
    }

    /**
     * Static entry used by the inner click listeners with CameraDialog.this.
     */
    static void dismissDialogOf(CameraDialog dialog) {
        dialog.dismissSafely();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final CameraDialogManager.DialogId dialogId = CameraDialogManager.DialogId.values()[
                getArguments().getInt(ID)];
        // Listeners are notified before the activity check, so they hear the dismiss even when the
        // fragment is already detached.
        synchronized (getAllListeners()) {
            for (CameraDialogManager.CameraDialogListener listener : getAllListeners()) {
                listener.onDismissDialog(dialogId);
            }
        }
        synchronized (getListenersById()) {
            ArrayList<CameraDialogManager.CameraDialogListener> listeners = getListenersById().get(dialogId);
            if (listeners != null) {
                for (CameraDialogManager.CameraDialogListener listener : listeners) {
                    listener.onDismissDialog(dialogId);
                }
            }
        }

        // Without an attached activity there is no context for the preference write below, so it
        // returns early.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            Log.w(TAG, "onDismiss : return because getActivity() is null");
            return;
        }

        switch (dialogId) {
            case GPS_EULA_FROM_SETTING:
            case GPS_EULA_CHINA_FROM_SETTING: {
                setLocationTagDialogEnabled(getContext(), false);
                break;
            }
            default:
                // nothing to do
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Taken on every start so onConfigurationChanged compares against the mode the dialog was
        // last shown in.
        mNightMode = getResources().getConfiguration().isNightModeActive();
    }
    @Override
    public void onStop() {
        super.onStop();

        // Listeners get onStop after the fragment's own stop, with the id from the arguments.
        final CameraDialogManager.DialogId dialogId = CameraDialogManager.DialogId.values()[
                getArguments().getInt(ID)];
        synchronized (getAllListeners()) {
            for (CameraDialogManager.CameraDialogListener listener : getAllListeners()) {
                listener.onStop(dialogId);
            }
        }
        synchronized (getListenersById()) {
            ArrayList<CameraDialogManager.CameraDialogListener> listeners = getListenersById().get(dialogId);
            if (listeners != null) {
                for (CameraDialogManager.CameraDialogListener listener : listeners) {
                    listener.onStop(dialogId);
                }
            }
        }
    }

    /**
     * Duplicates are ignored, so a listener registered twice is still called once per event.
     */
    public static void registerAllCameraDialogListener(CameraDialogManager.CameraDialogListener listener) {
        synchronized (allListeners) {
            if (!allListeners.contains(listener)) {
                allListeners.add(listener);
            }
        }
    }

    public static void unregisterAllCameraDialogListener(CameraDialogManager.CameraDialogListener listener) {
        synchronized (allListeners) {
            // Removing a listener that is not registered does nothing.
            allListeners.remove(listener);
        }
    }

    /**
     * Adds the listener to each given id's list, creating the list on first use; there is no
     * duplicate check, so registering twice for one id means two calls.
     */
    public static void registerCameraDialogListener(CameraDialogManager.CameraDialogListener listener,
                                                    CameraDialogManager.DialogId... dialogId) {
        synchronized (listenersById) {
            for (CameraDialogManager.DialogId id : dialogId) {
                ArrayList<CameraDialogManager.CameraDialogListener> listeners = listenersById.get(id);
                if (listeners != null) {
                    listeners.add(listener);
                } else {
                    listeners = new ArrayList<>();
                    listeners.add(listener);
                    listenersById.put(id, listeners);
                }
            }
        }
    }

    /**
     * ArrayList.remove drops only the first match, so a listener registered twice for an id needs
     * two unregister calls; an id with no list only logs a warning.
     */
    public static void unregisterCameraDialogListener(CameraDialogManager.CameraDialogListener listener,
                                                      CameraDialogManager.DialogId... dialogId) {
        synchronized (listenersById) {
            for (CameraDialogManager.DialogId id : dialogId) {
                ArrayList<CameraDialogManager.CameraDialogListener> listeners = listenersById.get(id);
                if (listeners != null) {
                    listeners.remove(listener);
                } else {
                    Log.w(TAG, "Could not find listener. return.");
                }
            }
        }
    }

    public static void setEmojiMakerLegalInformationForGalleryPickerAgreed(Context context, boolean enabled) {
        SharedPreferencesHelper.savePreferences(context, PREF_LEGAL_INFORMATION_FOR_GALLERY_PICKER, enabled);
    }

    /**
     * Turns the change-storage dialog back on after a decline stored false.
     */
    public static void resetChangeStorageSettingDialogEnabled(Context context) {
        SharedPreferencesHelper.savePreferences(context, PREF_CHANGE_STORAGE_SETTING_DIALOG_ENABLED, true);
    }

    /**
     * Returns the live list itself; callers must synchronize on it as the dispatch loops here do.
     */
    static List<CameraDialogManager.CameraDialogListener> getAllListeners() {
        return allListeners;
    }

    /**
     * Returns the live map; callers lock on it before reading or changing its lists.
     */
    static Map<CameraDialogManager.DialogId, ArrayList<CameraDialogManager.CameraDialogListener>> getListenersById() {
        return listenersById;
    }
}
