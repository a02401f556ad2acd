package com.samsung.android.aremoji.camera.interfaces;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import com.samsung.android.aremoji.camera.item.CaptureViewItem;

/**
 * @brief Camera common interface
 */
public interface CameraContext extends ActivityContext {

    /**
     * @brief The enum Capture method.
     */
    static enum CaptureMethod {
        /**
         * Button capture method.
         */
        BUTTON,
        /**
         * Volume key capture method.
         */
        VOLUME_KEY,
        /**
         * Voice command capture method.
         */
        VOICE_COMMAND,
        /**
         * S pen capture method.
         */
        S_PEN,
        /**
         * Bixby command capture method.
         */
        BIXBY_COMMAND,
    };

    /**
     * @brief Updates the latest media.
     */
    void updateLatestMedia();

    /**
     * @brief Updates thumbnail.
     */
    void updateThumbnail();

    /**
     * @brief Launches the gallery application.
     *
     * @param galleryButton the gallery button
     * @param currentCaptureViewItem the current capture view item
     */
    void launchGallery(ImageView galleryButton, CaptureViewItem currentCaptureViewItem);

    /**
     * @brief Checks capture available.
     *
     * @return true if the capture is available
     */
    boolean isCaptureAvailable();

    /**
     * @brief Checks recording available.
     *
     * @param checkCaptureAvailable whether capture availability (no running timer, no gallery launch) is also checked
     * @return true if the recording is available
     */
    boolean isRecordingAvailable(boolean checkCaptureAvailable);

    /**
     * @brief Checks whether this application is in recording or not.
     *
     * @return true if this application is in recording state.
     */
    boolean isRecording();

    /**
     * @brief Returns the status of the shutter button.
     *
     * @return the status of the shutter button
     */
    boolean isShutterPressed();

    /**
     * @brief Returns the status of the camera capture.
     *
     * @return the status of the camera capture
     */
    boolean isCapturing();

    /**
     * @brief Returns the status of the record key.
     *
     * @return the status of the record key
     */
    boolean isRecordKeyPressed();

    /**
     * Every interaction should restart/renew Inactivity timeout period.
     *
     */
    void restartInactivityTimer();

    /**
     * @brief Stops inactivity timer.
     */
    void stopInactivityTimer();

    /**
     * @brief Gets application facilities : CommandInterface
     *
     * @return the command receiver
     */
    CommandInterface getCommandReceiver();

    /**
     * @brief initialize the voiceRecManager.
     */
    void startVoiceRecognizer();

    /**
     * @brief deinitialize the voiceRecManager.
     */
    void stopVoiceRecognizer();

    /**
     * @brief Information of the latest media.
     */
    public interface LatestMedia {
        /**
         * @brief Should return type that represents image (see {@link #getType()
         * )
         */
        public static final int MEDIA_TYPE_IMAGE = 0;

        /**
         * @brief Should return type that represents video (see {@link #getType()
         * )
         */
        public static final int MEDIA_TYPE_VIDEO = MEDIA_TYPE_IMAGE + 1;

        /**
         * @return If there is MP/SefMP file then this Uri contains the secmp
         * file, otherwise main 'jpeg' file..
         */
        Uri getSecMpUri();

        /**
         * @return content:// - URI for querying content provider
         */
        Uri getUri();

        /**
         * @return MediaStore.Images.ImageColumns.DATE_TAKEN or
         * MediaStore.Video.VideoColumns.DATE_TAKEN
         */
        long getDateTime();

        /**
         * @return Is there any only SEC (Extended) Bucket media
         */
        boolean isCameraBucketEmpty();

        /**
         * @return {@link android.provider.BaseColumns#_ID File ID }
         */
        long getId();

        /**
         * @return Must return one of values from {@link #MEDIA_TYPE_IMAGE} or
         * {@link #MEDIA_TYPE_VIDEO}
         */
        int getType();

        /**
         * @return Location MIME Type
         */
        String getMimeType();

        /**
         * @return Tumbnail (rotated on scan complete)
         */
        Bitmap getThumbnail();

        /**
         * @return Media image or video rotation
         */
        int getOrientation();

        /**
         * @return Height in pixels
         */
        int getHeight();

        /**
         * @return Width in pixels
         */
        int getWidth();

        /**
         * @return Video length in seconds (always returns 0 for Images)
         */
        int getDuration();

        /**
         * @return Absolute path of the image.
         */
        String getImagePath();
    }

    /**
     * @brief Gets latest media.
     *
     * @return the latest media
     */
    LatestMedia getLatestMedia();

    /**
     * @brief Start setting activity boolean.
     *
     * @return the boolean
     */
    boolean startCameraSettingActivity();

    /**
     * @brief restart camera.
     */
    void restartApplicationForFlexibleDisplay();

    /**
     * @brief Sends take picture analytics. User can check how many times each
     * way is used for capture.
     *
     * @param captureMethod Capture method
     */
    void sendTakePictureAnalytics(CaptureMethod captureMethod);

    /**
     * @brief Sends record video analytics. User can check how many times each
     * way is used for recording.
     *
     * @param startRecord Start/Stop Recording
     * @param recordMethod Recording method
     */
    void sendRecordVideoAnalytics(boolean startRecord, CaptureMethod recordMethod);

    /**
     * @brief Returns the {@link PreviewLayoutManager} for this camera.
     *
     * @return the {@link PreviewLayoutManager} for this camera
     */
    PreviewLayoutManager getPreviewManager();

    /**
     * @brief Returns the {@link CaptureViewManager} for this camera.
     *
     * @return the {@link CaptureViewManager} for this camera
     */
    CaptureViewManager getCaptureViewManager();

    /**
     * @brief Gets flex state manager.
     *
     * @return the flex state manager
     */
    CameraFlexStateManager getFlexStateManager();

    /**
     * @brief Gets camera dialog manager.
     *
     * @return the camera dialog manager
     */
    CameraDialogManager getCameraDialogManager();

    /**
     * @brief Gets camera settings.
     *
     * @return the camera settings
     */
    CameraSettings getCameraSettings();

    /**
     * @brief Gets the {@link SoundManager}
     *
     * @return the {@link SoundManager} for this camera
     */
    SoundManager getSoundManager();

    /**
     * @brief Gets background handler.
     *
     * @return the background handler
     */
    Handler getBackgroundHandler();

    /**
     * @brief Gets main handler.
     *
     * @return the main handler
     */
    Handler getMainHandler();

    /**
     * @brief Marks that create mode activity is launching.
     *
     */
    void setIsCreateModeActivityLaunching();

    /**
     * @brief check if setting activity is launching.
     *
     * @return true if setting activity is launching
     */
    boolean isSettingActivityLaunching();

    /**
     * @brief Check whether the camera supports ar core or not.
     *
     * @return true if the current camera's arcore is available
     */
    boolean isArCoreAvailable();

    /**
     * @brief Check whether the camera supports sticker or not.
     *
     * @return true if the current camera supports sticker
     */
    boolean isStickerSupported();

    /**
     * @brief Check whether camera notch needs to be hidden.
     *
     * @return true if notch needs to hide
     */
    boolean isHideCameraNotch();

    /**
     * @brief Apply animation with specific type and provided transformed preview rect.
     *
     * @param previewAnimationType type of animation need to apply.
     * @param targetTransformedRect transformed rect need to be shown on Screen.
     */
    void preparePreviewAnimation(CameraSettings.PreviewAnimationType previewAnimationType,
            Rect targetTransformedRect);
}
