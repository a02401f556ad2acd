/*
 * Manages the camera screen's dialogs. It shows, replaces, dismisses and queries CameraDialog
 * fragments, each tagged with the string of its DialogId ordinal, so a new dialog replaces an
 * earlier one with the same id. It also acts as the listener for those dialogs, registered in
 * initialize and removed in clear. Button clicks, key presses, stops and dismissals are turned
 * into storage switches, settings changes, update checks, or finishing the app. The storage
 * methods pick between phone and card storage and choose which storage dialog to show.
 */
package com.samsung.android.aremoji.camera;

import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.ProtectedCameraContext;
import com.samsung.android.aremoji.camera.util.RestrictionPolicyUtil;
import com.samsung.android.aremoji.camera.util.StorageUtils;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.PermissionUtils;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.manager.AppUpdateCheckManager;
import com.samsung.android.camera.feature.Feature;

public class CameraDialogManagerImpl implements CameraDialogManager, CameraDialogManager.CameraDialogListener {
    private static final String TAG = "CameraDialogManagerImpl";

    private final ProtectedCameraContext cameraContext;
    /**
     * The cast runs at construction and throws ClassCastException if the activity is not an
     * AppCompatActivity; the support fragment manager used below needs it.
     */
    private final AppCompatActivity activity;

    CameraDialogManagerImpl(ProtectedCameraContext cameraContext) {
        this.cameraContext = cameraContext;
        this.activity = (AppCompatActivity) cameraContext.getActivity();
    }

    @Override
    public void initialize() {
        // Registering itself lets the callbacks below react to every dialog this class shows.
        this.registerCameraDialogListener(this);
    }

    @Override
    public void registerCameraDialogListener(CameraDialogListener cameraDialogListener) {
        // Listener registration is delegated to a static CameraDialog method, so the listener set
        // is not held in this instance.
        CameraDialog.registerAllCameraDialogListener(cameraDialogListener);
    }

    @Override
    public void unregisterCameraDialogListener(CameraDialogListener cameraDialogListener) {
        CameraDialog.unregisterAllCameraDialogListener(cameraDialogListener);
    }

    @Override
    public void checkExternalSdStorage() {
        boolean extStorageMounted = StorageUtils.isExternalSdStorageMounted();
        Log.v(TAG, "checkExternalSdStorage : " + extStorageMounted);
        // The card is treated as unusable when it is unmounted, when Util.isKNOXMode() is true, or
        // when SD writes are restricted. In that case a card setting is moved to phone and the
        // change-storage prompt is reset and closed. A usable card while phone storage is selected
        // instead offers the change-storage dialog.
        if (extStorageMounted == false || Util.isKNOXMode() || RestrictionPolicyUtil.isSdCardWriteRestricted(cameraContext.getContext())) {
            if (cameraContext.getCameraSettings().getStorage() == CameraSettings.STORAGE_MMC) {
                cameraContext.getCameraSettings().setStorage(CameraSettings.STORAGE_PHONE);
                CameraDialog.resetChangeStorageSettingDialogEnabled(cameraContext.getContext());
                dismissCameraDialog(CameraDialogManager.DialogId.CHANGE_STORAGE_SETTING);
            }
        } else if (cameraContext.getCameraSettings().getStorage() == CameraSettings.STORAGE_PHONE) {
            showCameraDialog(CameraDialogManager.DialogId.CHANGE_STORAGE_SETTING);
        }

        // The return values are not used; these queries run before the cached status is read
        // below. With the card selected, storage 0 is queried as well.
        StorageUtils.getAvailableStorage(cameraContext.getCameraSettings().getStorage());
        if (cameraContext.getCameraSettings().getStorage() == CameraSettings.STORAGE_MMC) {
            StorageUtils.getAvailableStorage(0);
        }

        // The cached status of the now-selected storage decides between showing the storage dialog
        // and closing it.
        if (StorageUtils.getCachedStorageStatus(cameraContext.getCameraSettings().getStorage()) != StorageUtils.STORAGE_STATUS_OK) {
            showStorageDialog();
        } else {
            dismissCameraDialog(CameraDialogManager.DialogId.STORAGE_STATUS);
        }
    }

    @Override
    public void showCameraDialog(CameraDialogManager.DialogId dialogId) {
        // The transaction is begun before an existing dialog with the same tag is dismissed, so
        // the new fragment replaces it.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        DialogFragment previousDialog =
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Integer.toString(dialogId.ordinal()));

        if (previousDialog != null) {
            previousDialog.dismissAllowingStateLoss();
        }

        DialogFragment dialogFragment = CameraDialog.newInstance(dialogId);

        try {
            // show throws IllegalStateException after the activity's state is saved; the exception
            // is logged and no dialog appears.
            dialogFragment.show(fragmentTransaction, Integer.toString(dialogId.ordinal()));
        } catch (IllegalStateException e) {
            Log.e(TAG, "showCameraDialog : " + e);
        }
    }

    @Override
    public void showCameraDialog(CameraDialogManager.DialogId dialogId, String customTitle, String customMessage) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        DialogFragment previousDialog =
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Integer.toString(dialogId.ordinal()));

        if (previousDialog != null) {
            previousDialog.dismissAllowingStateLoss();
        }

        DialogFragment dialogFragment = CameraDialog.newInstance(dialogId, customTitle, customMessage);

        try {
            dialogFragment.show(fragmentTransaction, Integer.toString(dialogId.ordinal()));
        } catch (IllegalStateException e) {
            Log.e(TAG, "showCameraDialog : " + e);
        }
    }

    @Override
    public void showStorageDialog() {
        // The default text is a general memory-full warning. If the status is not OK or fewer than
        // 20971520 bytes are free: storage 0 with a mounted, available card gets the "will save to
        // SD card" text, and storage 1 with phone status OK gets the "will save to internal
        // storage" text. Any other low-space case shows STORAGE_STATUS_NOT_ENOUGH_SPACE instead
        // and returns.
        int storage = cameraContext.getCameraSettings().getStorage();

        String title = cameraContext.getContext().getString(R.string.warning_msg);
        String message = cameraContext.getContext().getString(R.string.device_memory_full);

        if ((StorageUtils.getCachedStorageStatus(storage) != StorageUtils.STORAGE_STATUS_OK)
                || (StorageUtils.getAvailableStorage(storage) < 20971520L)) {

            if ((storage == 0) && StorageUtils.isExternalSdStorageMounted()
                    && StorageUtils.isExternalMemoryAvailable()) {

                Log.v(TAG, "change_to_card_memory");
                title = cameraContext.getContext().getString(R.string.internal_storage_full);
                message = cameraContext.getContext().getString(R.string.pictures_and_videos_will_be_saved_to_sd_card);
            } else if ((storage == 1)
                    && (StorageUtils.getCachedStorageStatus(CameraSettings.STORAGE_PHONE) == StorageUtils.STORAGE_STATUS_OK)) {

                Log.v(TAG, "change_to_phone_memory");
                title = cameraContext.getContext().getString(R.string.sd_card_full);
                message = cameraContext.getContext().getString(R.string.pictures_and_videos_will_be_saved_to_internal_storage);
            } else {
                showCameraDialog(CameraDialogManager.DialogId.STORAGE_STATUS_NOT_ENOUGH_SPACE);
                return;
            }
        }

        showCameraDialog(CameraDialogManager.DialogId.STORAGE_STATUS, title, message);
    }

    @Override
    public synchronized void startUpdateCheck() {
        if (!Util.isNetworkPermissionEnabled(cameraContext.getContext())) {
            Log.v(TAG, "startUpdateCheck - User has not yet agreed to use the data");
            DialogId dialogId = CameraDialogManager.DialogId.UPDATE_USING_DATA_DLG;

            if (!isCameraDialogVisible(dialogId)) {
                showCameraDialog(dialogId);
            } else {
                Log.v(TAG, "startUpdateCheck - using data dialog already shown in this launching");
            }
        } else {
            Log.v(TAG, "startUpdateCheck - User has agreed to use the data");

            if (AppUpdateCheckManager.getInstance(cameraContext.getContext())
                    .checkTimeForAppUpdate(cameraContext.getContext())) {
                AppUpdateCheckManager.getInstance(cameraContext.getContext()).start();
            }
        }
    }

    @Override
    public void dismissCameraDialog(DialogId dialogId) {
        DialogFragment dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(Integer.toString(dialogId.ordinal())));

        // Dismissing an id that has no fragment is a no-op.
        if (dialog == null) {
            return;
        }

        dialog.dismissAllowingStateLoss();
    }

    @Override
    public boolean isCameraDialogVisible(DialogId dialogId) {
        DialogFragment previousDialog = null;

        // A null id is reported as not visible, which avoids calling ordinal() on null.
        if (dialogId == null) {
            return false;
        } else {
            previousDialog = (DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(Integer.toString(dialogId.ordinal()));
        }

        // Visible means the fragment exists, its dialog has been created, it is added, not
        // detached, not hidden, and the dialog is showing.
        return (null != previousDialog)
                && (null != previousDialog.getDialog())
                && previousDialog.isAdded()
                && !previousDialog.isDetached()
                && !previousDialog.isHidden()
                && previousDialog.getDialog().isShowing();
    }

    @Override
    public void clear() {
        // The listener is removed before every dialog is dismissed.
        unregisterCameraDialogListener(this);
        dismissAllCameraDialogs();
    }

    private void dismissAllCameraDialogs() {
        DialogId[] dialogIds = CameraDialogManager.DialogId.values();
        // Every DialogId value is looked up by its ordinal tag, and each fragment found is
        // dismissed.
        for (DialogId id : dialogIds) {
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(Integer.toString(id.ordinal()));
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
        }
    }

    private void finishOrKillApp() {
        // In lock task mode the whole process is killed; otherwise only the activity finishes.
        if (cameraContext.isInLockTaskMode()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            cameraContext.getActivity().finish();
        }
    }

    @Override
    public void onPositiveButtonClicked(DialogId dialogId) {
        switch (dialogId) {
            case STORAGE_STATUS:
                // These branches mirror showStorageDialog: storage 0 with a usable card switches
                // to the card, storage 1 with phone status OK switches to phone, and any other
                // case finishes the activity directly.
                int storage = cameraContext.getCameraSettings().getStorage();
                if (storage == 0
                        && StorageUtils.isExternalSdStorageMounted() && StorageUtils.isExternalMemoryAvailable()) {
                    cameraContext.getCameraSettings().setStorage(CameraSettings.STORAGE_MMC);
                } else if (storage == 1
                        && StorageUtils.getCachedStorageStatus(CameraSettings.STORAGE_PHONE) == StorageUtils.STORAGE_STATUS_OK) {
                    cameraContext.getCameraSettings().setStorage(CameraSettings.STORAGE_PHONE);
                } else {
                    cameraContext.getActivity().finish();
                }
                break;

            case CHANGE_STORAGE_SETTING:
                // Accepting the change closes the storage status dialog, selects the card, and
                // turns the change-storage prompt off.
                dismissCameraDialog(CameraDialogManager.DialogId.STORAGE_STATUS);
                cameraContext.getCameraSettings().setStorage(CameraSettings.STORAGE_MMC);
                CameraDialog.setChangeStorageSettingDialogEnabled(cameraContext.getContext(), false);
                break;

            case TALK_BACK_GUIDE:
                // Voice control is turned on only when the microphone is not restricted.
                if (RestrictionPolicyUtil.isMicroPhoneRestricted(cameraContext.getContext())) {
                    Log.w(TAG, "skipped - microphone is restricted.");
                } else {
                    cameraContext.getCameraSettings().setVoiceControl(CameraSettings.VOICE_CONTROL_ON);
                }
                break;
            case UPDATE_USING_DATA_DLG:
                // Consent is saved before re-entering startUpdateCheck, so the second pass sees it
                // and runs the update check.
                SharedPreferencesHelper.savePreferences(cameraContext.getContext(),
                        Constants.PREF_KEY_NETWORK_PERMISSION_ENABLED, true);
                startUpdateCheck();
                break;
            case LOCATION_TAG_GUIDE_LAUNCH_CAMERA:
                // High-accuracy location mode is requested only when startCheckLocationPermission
                // returns false.
                if (!PermissionUtils.startCheckLocationPermission(cameraContext.getActivity(),
                        dialogId.ordinal(),
                        Constants.REQUEST_CODE_LOCATION_PERMISSION)) {
                    cameraContext.requestHighAccuracyLocationMode();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(DialogId dialogId) {
        // Declining the data-use dialog closes the app; a negative answer on any other dialog does
        // nothing.
        if (dialogId == CameraDialogManager.DialogId.UPDATE_USING_DATA_DLG) {
            finishOrKillApp();
        }
    }

    @Override
    public void onStop(DialogId dialogId) {
        // These five dialogs close the app when the dialog stops.
        switch (dialogId) {
            case OVERHEAT:
            case UNABLE_TO_USE_CAMERA_DURING_VIDEO_CALL:
            case CAMERA_BUSY:
            case FINISH_ON_ERROR:
            case FORCED_UPDATE_DLG:
                finishOrKillApp();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateDialog(DialogId dialogId) {
        // do nothing
    }

    @Override
    public void onDismissDialog(DialogId dialogId) {
        switch (dialogId) {
            case STORAGE_STATUS:
                // Dismissing the storage dialog closes the app only on devices without a micro SD
                // slot.
                if (!Feature.MICRO_SD_SLOT) {
                    finishOrKillApp();
                }
                break;
            case OVERHEAT:
            case UNABLE_TO_USE_CAMERA_DURING_VIDEO_CALL:
            case CAMERA_BUSY:
            case FINISH_ON_ERROR:
            case FORCED_UPDATE_DLG:
                finishOrKillApp();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancelDialog(DialogId dialogId) {
        // do nothing
    }

    @Override
    public boolean onKey(DialogId dialogId, int keyCode, KeyEvent event) {
        // back, menu and search keys close the app on these dialogs
        switch (dialogId) {
            case OVERHEAT:
            case UNABLE_TO_USE_CAMERA_DURING_VIDEO_CALL:
            case CAMERA_BUSY:
            case FINISH_ON_ERROR:
            case FORCED_UPDATE_DLG:
            case STORAGE_STATUS:
            case UPDATE_USING_DATA_DLG:
                // Only ACTION_DOWN events are acted on, and only these three keys are consumed.
                // Key-up events, other keys, and keys on any other dialog return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_MENU:
                        case KeyEvent.KEYCODE_SEARCH:
                            finishOrKillApp();
                            return true;
                        default:
                            return false;
                    }
                } else {
                    return false;
                }
            default:
                break;
        }
        return false;
    }
}
