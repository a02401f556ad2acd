package com.samsung.android.aremoji.camera.interfaces;

import android.view.KeyEvent;

/**
 * @brief Camera popup dialog manager
 */
public interface CameraDialogManager {

    /**
     * Identifies a dialog for showCameraDialog, dismissCameraDialog and isCameraDialogVisible, and
     * is handed back in every CameraDialogListener callback, so one listener can tell dialogs
     * apart by id.
     */
    enum DialogId {
        DEFAULT,
        FINISH_ON_ERROR,
        STORAGE_STATUS,
        STORAGE_STATUS_NOT_ENOUGH_SPACE,
        UNABLE_TO_USE_CAMERA_DURING_VIDEO_CALL,
        CHANGE_STORAGE_SETTING,
        /**
         * Guide and EULA dialogs have a separate id per entry point and for the China variant, so
         * each can be shown, dismissed and checked for visibility on its own.
         */
        LOCATION_TAG_GUIDE_LAUNCH_CAMERA,
        LOCATION_TAG_GUIDE_FROM_SETTING,
        LOCATION_TAG_GUIDE_CHINA_FROM_SETTING,
        GPS_EULA,
        GPS_EULA_CHINA,
        GPS_EULA_FROM_SETTING,
        GPS_EULA_CHINA_FROM_SETTING,
        OVERHEAT,
        TALK_BACK_GUIDE,
        CAMERA_BUSY,
        RUNTIME_PERMISSIONS,
        RUNTIME_PERMISSIONS_LOCATION,
        ERROR_RECORDING_START_FAIL,
        ACTIVITY_NOT_FOUND,
        MY_EMOJI_REACHED_MAX_COUNT_DLG,
        FORCED_SOUND_WAIVER_CONDITION_DLG,
        UPDATE_USING_DATA_DLG,
        DOWNLOAD_AR_EMOJI_EDITOR_DLG,
        ENABLE_AR_EMOJI_EDITOR_DLG,
        EMOJI_MAKER_LEGAL_INFORMATION_FOR_GALLERY_PICKER,
        FORCED_UPDATE_DLG,
        /**
         * Entries are compared by identity, not by number; inserting or reordering entries only
         * changes ordinal() and the order of values().
         */
        NO_NETWORK_CONNECTION_DLG,
    }

    /**
     * @brief The interface Camera Dialog listener.
     */
    public interface CameraDialogListener {

        /**
         * @brief Handles dialog created.
         *
         * @param dialogId the dialog id
         */
        void onCreateDialog(DialogId dialogId);

        /**
         * @brief Handles dialog stopped.
         *
         * @param dialogId the dialog id
         */
        void onStop(DialogId dialogId);

        /**
         * @brief Handles dialog dismissed.
         *
         * @param dialogId the dialog id
         */
        void onDismissDialog(DialogId dialogId);

        /**
         * @brief Handles dialog canceled.
         *
         * @param dialogId the dialog id
         */
        void onCancelDialog(DialogId dialogId);

        /**
         * @brief Handles dialog key down event.
         *
         * @param dialogId the dialog id
         * @param keyCode  the key code
         * @param event    the event
         * @return true if dialog handles the key event
         */
        boolean onKey(DialogId dialogId, int keyCode, KeyEvent event);

        /**
         * @brief Handles positive button click event.
         *
         * @param dialogId the dialog id
         */
        void onPositiveButtonClicked(DialogId dialogId);

        /**
         * @brief Handles negative button click event.
         *
         * @param dialogId the dialog id
         */
        void onNegativeButtonClicked(DialogId dialogId);
    }

    /**
     * @brief Register camera dialog listener.
     *
     * @param listener the listener
     */
    void registerCameraDialogListener(CameraDialogListener listener);

    /**
     * @brief Unregister camera dialog listener.
     *
     * @param listener the listener
     */
    void unregisterCameraDialogListener(CameraDialogListener listener);

    /**
     * @brief Show camera dialog.
     *
     * @param dialogId the dialog id
     */
    void showCameraDialog(DialogId dialogId);

    /**
     * @brief Show camera dialog.
     *
     * @param dialogId      the dialog id
     * @param featureDialog the feature dialog
     * @param extraId   the extra id
     */
    void showCameraDialog(DialogId dialogId, String featureDialog, String extraId);

    /**
     * @brief Dismiss camera dialog.
     *
     * @param dialogId the dialog id
     */
    void dismissCameraDialog(DialogId dialogId);

    /**
     * @brief Check whether camera dialog is visible.
     *
     * @param dialogId the dialog id
     * @return <code>true</code> if the dialog is visible.
     */
    boolean isCameraDialogVisible(DialogId dialogId);

    /**
     * @brief Show storage dialog.
     */
    void showStorageDialog();

    /**
     * @brief Check for mmc  status.
     */
    void checkExternalSdStorage();

    /**
     * @brief Initialize manager.
     */
    void initialize();

    /**
     * @brief Start update check.
     */
    void startUpdateCheck();

    /**
     * @brief Clear manager
     */
    void clear();
}
