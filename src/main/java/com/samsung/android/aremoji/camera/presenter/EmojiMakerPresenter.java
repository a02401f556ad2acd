/*
 * Runs the emoji-maker capture screen: while create mode is on it enables software face detection,
 * turns a shutter press into an engine capture, and crops, rotates and saves the JPEG before
 * launching EmojiMakerActivity with the resulting files. Settings, preview, face-detection,
 * flex-state and configuration listeners are registered in start and removed in stop, and they
 * share the faceDetected, tableMode, flexState and flexRect fields. A captured frame goes from
 * onPictureSaved into a cache file, then to a worker thread that writes a cropped and a full-size
 * image, and back to the UI thread into onImageCaptured. onBackKey leaves create mode and restores
 * the preview ratio and engine mode.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;

import androidx.exifinterface.media.ExifInterface;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.EmojiMakerActivity;
import com.samsung.android.aremoji.camera.contract.EmojiMakerContract;
import com.samsung.android.aremoji.camera.interfaces.CallbackManager;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.util.CameraUtil;
import com.samsung.android.aremoji.camera.util.ExifUtil;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.DimensionWrapper;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.camera.feature.Feature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * mContext, mCameraContext, mCameraSettings, mEngine and mView are inherited from
 * AbstractPresenter; the camera-setting and flex-state callbacks only act once start has
 * registered this instance.
 */
public class EmojiMakerPresenter extends AbstractPresenter<EmojiMakerContract.View> implements EmojiMakerContract.Presenter, CameraSettings.CameraSettingChangedListener, Engine.PreviewEventListener, CallbackManager.SwFaceDetectionListener, CameraFlexStateManager.FlexStateChangedListener {
    private static final String TAG = "EmojiMakerPresenter";
    /**
     * The same file name is used for the cache temp file and for the copy under the files
     * directory, so the two directories are what keep the files apart.
     */
    private static final String SELFIE_CAPTURED_FILE_NAME = "selfie.jpg";
    /**
     * Holds the result of the latest software detection frame; it is reset to false on entering
     * create mode and on preview restart, and onImageCaptured reads it to set the success extra.
     */
    private boolean faceDetected = false;
    /**
     * True whenever flexState is not NONE, but it is only updated while
     * SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW is off; it picks the phone crop offset and the
     * analytics screen id.
     */
    private boolean tableMode = false;
    /**
     * Returned by getCameraPreviewRect(true) in place of the preview layout rect once a table-mode
     * change has stored it.
     */
    private Rect flexRect;
    private int flexState = CameraFlexStateManager.NONE;
    /**
     * -1 matches no display rotation value, so the first configuration broadcast after start
     * always refreshes the layout direction.
     */
    private int lastDisplayRotation = -1;

    public EmojiMakerPresenter(CameraContext cameraContext, Engine engine, EmojiMakerContract.View view) {
        super(cameraContext, engine, view);
    }

    /**
     * Listener and skin tone level are switched together: detection on sets level 1 with this as
     * listener, off sets level 0 and clears the listener.
     */
    private void setFaceDetectionActive(boolean detect) {
        mEngine.getCallbackManager().setSwFaceDetectionListener(detect ? this : null);
        int skinToneLevel = detect ? 1 : 0;
        mEngine.setSkinToneLevel(skinToneLevel);
    }

    /**
     * Runs on the worker thread. It decodes the file at path, crops it around the on-screen face
     * circle, applies the EXIF rotation, writes the crop back over path and the full rotated image
     * to reviewPath, and then posts the launch of the maker activity to the UI thread.
     */
    private void rotateAndSaveImage(String path, String reviewPath) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = ExifUtil.convertExifOrientationToMediaOrientation(orientation);

            Bitmap sourceBitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.fromFile(new File(path)));

            if (sourceBitmap == null) {
                Log.e(TAG, "bitmap is invalid");
                return;
            }

            // createBitmap applies this matrix to the extracted region, so every crop coordinate
            // below is in the axes of the stored, unrotated bitmap.
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);

            int width = ScreenUtil.getScreenWidthPixels(mContext);
            int height = ScreenUtil.getScreenHeightPixels(mContext);

            int startX = 0;
            int startY = 0;
            int cropWidth = 0;
            int cropHeight = 0;

            if (ScreenUtil.isTabletUXSupported(mContext)) {
                int rotation = ScreenUtil.getDisplayRotation(mCameraContext.getActivity());
                Rect previewRect = getCameraPreviewRect(false);
                int previewWidth = 0, previewHeight = 0;
                if (previewRect != null) {
                    previewWidth = previewRect.width();
                    previewHeight = previewRect.height();
                }

                // Landscape tablet: ratio converts preview pixels to bitmap pixels using bitmap
                // height over preview height, and the crop is a square the size of the face circle
                // dimension. startY subtracts half the vertical gap between screen and preview
                // from the circle's top margin.
                if (width > height) {
                    int circleSize = (int) (width - mCameraContext.getContext().getResources().getDimension(R.dimen.emoji_maker_face_circle_size));
                    float ratio = (float) sourceBitmap.getHeight() / previewHeight;

                    cropWidth = (int) (mCameraContext.getContext().getResources().getDimension(R.dimen.emoji_maker_face_circle_size)
                            * ratio);
                    cropHeight = (int) (mCameraContext.getContext().getResources().getDimension(R.dimen.emoji_maker_face_circle_size)
                            * ratio);
                    startX = (int) ((circleSize / 2 - (int) mCameraContext.getContext().getResources().getDimension(R.dimen.preview_base_top_margin)
                            - DimensionWrapper.getPreviewAdditionalTopMargin(mCameraContext.getContext(), CameraSettings.PREVIEW_RATIO_NORMAL))
                            * ratio);
                    startY = (int) (
                            (mCameraContext.getContext().getResources().getDimension(R.dimen.emoji_maker_face_circle_margin_top_tablet)
                                    - ((float) (height - previewHeight) / 2))
                            * ratio);
                    // At ROTATION_270 the vertical offset is taken from the opposite edge of the
                    // bitmap.
                    if (rotation == Surface.ROTATION_270) {
                        startY = sourceBitmap.getHeight() - cropHeight - startY;
                    }
                } else {
                    // Portrait tablet: the crop keeps the full square height and removes the
                    // scaled circleSize from the width, starting at the circle's scaled offset
                    // from the preview top.
                    int circleSize = (int) (previewWidth - mCameraContext.getContext().getResources().getDimension(R.dimen.emoji_maker_face_circle_size));
                    float ratio = (float) sourceBitmap.getHeight() / previewWidth;
                    // face circle offset from the preview top, scaled to the bitmap
                    int circleOffset = (int) (((int) mCameraContext.getContext().getResources().getDimension(R.dimen.emoji_maker_face_circle_margin_top_tablet)
                            - (int) mCameraContext.getContext().getResources().getDimension(R.dimen.preview_base_top_margin)
                            - DimensionWrapper.getPreviewAdditionalTopMargin(mCameraContext.getContext(), CameraSettings.PREVIEW_RATIO_NORMAL))
                            * ratio);

                    int square = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight()); // 1:1
                    cropHeight = square;
                    cropWidth = square - (int) (circleSize * ratio);
                    startX = circleOffset;
                    // At ROTATION_180 the horizontal offset is mirrored against the bitmap width.
                    if (rotation == Surface.ROTATION_180) {
                        startX = sourceBitmap.getWidth() - cropWidth - startX;
                    }
                    startY = 0;
                }
            } else {
                // Phone: example with screen width 1000, circle dimension 800 and a 4000x3000
                // bitmap gives circleSize 200 and ratio 3.0. So cropWidth is 3000, cropHeight is
                // 3000 - 600 = 2400, and startY is 600 / 2 = 300.
                int circleSize = (int) (width - mCameraContext.getContext().getResources().getDimension(R.dimen.emoji_maker_face_circle_size));
                float ratio = (float) sourceBitmap.getHeight() / width;

                int square = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                cropWidth = square;
                cropHeight = square - (int) (circleSize * ratio);
                // In table mode the square is centred along the longer side; with the 4000x3000
                // example startX is |4000 - 3000| / 2 = 500.
                if (tableMode) {
                    int bitmapWidth = sourceBitmap.getWidth();
                    int bitmapHeight = sourceBitmap.getHeight();
                    startX = Math.abs((bitmapWidth - bitmapHeight) / 2);
                } else if (ScreenUtil.is16by9PhoneUX(mContext)) {
                    startX = 0;
                } else {
                    // Other phone layouts shift the crop by the quick settings bar height, scaled
                    // to the bitmap.
                    float quickSettingHeight = mCameraContext.getContext().getResources().getDimension(R.dimen.quick_settings_height);
                    startX = (int) (quickSettingHeight * ratio);
                }
                startY = (int) (circleSize * ratio) / 2;
            }

            Bitmap result;
            // When the computed region would extend past the right or bottom edge, the whole
            // bitmap is used instead, so createBitmap is not asked for an out-of-range width or
            // height.
            if (startX + cropWidth <= sourceBitmap.getWidth() && startY + cropHeight <= sourceBitmap.getHeight()) {
                result = Bitmap.createBitmap(sourceBitmap, startX, startY, cropWidth, cropHeight, matrix, true);
            } else {
                result = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            }
            Bitmap fullResult = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

            // The cropped image overwrites the cache file it was decoded from, and the full image
            // goes to reviewPath.
            saveCapturedBitmap(result, path);
            saveCapturedBitmap(fullResult, reviewPath);

            // The arguments are passed in swapped order, so onImageCaptured receives the full
            // image file as its path and the cropped file as its reviewPath.
            mCameraContext.getActivity().runOnUiThread(() -> notifyImageCaptured(reviewPath, path));

        } catch (IOException e) {
            // An IOException from reading EXIF or decoding the file skips both writes and the
            // UI-thread post, so the maker activity is not launched for this capture.
            Log.e(TAG, "error while saving rotated image. " + e.getMessage());
        }
    }

    /**
     * Starts a new thread for each capture; no thread is reused or joined.
     */
    private void rotateAndSaveInBackground(String path, String reviewPath) {
        new Thread(() -> rotateAndSaveImage(path, reviewPath)).start();
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and closes the stream in every case. It returns
     * true when opening and compressing raised no IOException, and false otherwise.
     */
    public static boolean saveCapturedBitmap(Bitmap bitmap, String path) {
        boolean saved = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            saved = true;
        } catch (IOException e) {
            Log.e(TAG, "Error while saving bitmap: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while closing file stream");
                }
            }
        }
        return saved;
    }

    @Override
    public Rect getCameraPreviewRect(boolean withFlex) {
        if (mCameraContext != null && mCameraSettings != null) {
            if (withFlex && flexRect != null) {
                return flexRect;
            } else {
                return mCameraContext.getPreviewManager().getPreviewLayoutRect();
            }
        } else {
            return null;
        }
    }

    @Override
    public void handleCaptureClicked() {
        Log.d(TAG, "handleCaptureClicked");
        // Camera facing plus one, as a string, is the analytics detail value.
        String cameraId = Integer.toString(mCameraSettings.getCameraFacing() + 1);
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKER_TAKE_SHOT_VIEW, cameraId);
        mEngine.handleShutterReleased(CameraContext.CaptureMethod.BUTTON);
    }


    @Override
    public void handleSwitchCameraClicked() {
        // The animation and the analytics event only happen when the command receiver accepts the
        // switch.
        if (mCameraContext.getCommandReceiver().onSwitchCameraSelect()) {
            mView.startSwitchCameraAnimation();
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKER_SWITCH_CAMERA, "1");
        }
    }

    @Override
    public boolean onBackKey() {
        if (mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_ON) {
            SamsungAnalyticsLogUtil.sendSALog("1021");
            mCameraSettings.setCreateMode(CameraSettings.CREATE_MODE_OFF);
            mCameraSettings.resetOverriddenBackPreviewRatio();
            mCameraSettings.resetOverriddenFrontPreviewRatio();
            mCameraSettings.resetOverriddenArEmojiMode();
            Rect previewRect;
            if (mCameraSettings.getArEmojiMode() == CameraSettings.MODE_PLAY) {
                // Play mode always goes back to the full preview ratio, while other modes use the
                // ratio currently in the settings.
                previewRect = mCameraContext.getPreviewManager().calculatePreviewLayoutRect(CameraSettings.PREVIEW_RATIO_FULL);
            } else {
                previewRect = mCameraContext.getPreviewManager().calculatePreviewLayoutRect(mCameraSettings.getPreviewRatio());
            }
            // The preview animation is prepared with the target rect before the engine switches
            // mode below.
            mCameraContext.preparePreviewAnimation(CameraSettings.PreviewAnimationType.PREVIEW_RATIO_CHANGE, previewRect);
            if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW && flexState != CameraFlexStateManager.NONE) {
                mView.hideView();
            }
            // In play mode the second setArCoreMode argument is true for the front camera and
            // false for the back camera.
            if (mCameraSettings.getArEmojiMode() == CameraSettings.MODE_PLAY) {
                if (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_BACK) {
                    mEngine.setArCoreMode(true, false);
                } else {
                    mEngine.setArCoreMode(true, true);
                }
            } else {
                mEngine.connectMaker(false, false);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        Log.v(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + value);

        switch (key) {
            case CREATE_MODE:
                if (value == CameraSettings.CREATE_MODE_ON) {
                    if (tableMode) {
                        SamsungAnalyticsLogUtil.setSAScreenId(SamsungAnalyticsLogIdMap.SCREEN_MAKER_CREATE_HALF_FOLD);
                    } else {
                        SamsungAnalyticsLogUtil.setSAScreenId(SamsungAnalyticsLogIdMap.SCREEN_MAKER_CREATE);
                    }
                    mView.showView();
                    mView.refreshFaceCirclePosition();
                    // Detection state is cleared before detection is re-enabled, so a face seen
                    // before entering create mode cannot mark the capture as successful.
                    faceDetected = false;
                    mView.setDetectedFaceGuide(false);
                    setFaceDetectionActive(true);
                } else {
                    String screenId = SamsungAnalyticsLogIdMap.getScreenIdByArEmojiMode(mCameraContext.getContext(),
                            mCameraSettings.getArEmojiMode(), mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT, flexState);
                    SamsungAnalyticsLogUtil.setSAScreenId(screenId);
                    mView.hideView();
                    setFaceDetectionActive(false);
                }
                break;
            case REAR_SELFIE:
                // The switch button is also disabled on the main display of an
                // under-display-camera device, even when rear selfie is off.
                if (value == CameraSettings.REAR_SELFIE_ON || (Feature.SUPPORT_UNDER_DISPLAY_CAMERA && FoldUtil.isMainLcd(mContext))) {
                    mView.disableSwitchCameraButton();
                } else {
                    mView.enableSwitchCameraButton();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFlexStateChanged(int flexState, Rect flexRect) {
        Log.v(TAG, "onFlexStateChanged : flexState = " + flexState);
        if (this.flexState == flexState) {
            return;
        }
        this.flexState = flexState;
        // With SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW on, tableMode, flexRect and the view stay as
        // they were.
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            return;
        }

        tableMode = flexState != CameraFlexStateManager.NONE;
        if (tableMode && mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_ON) {
            // flexRect is only stored when entering table mode while create mode is on.
            this.flexRect = flexRect;
        }
        // A visible view runs its own flex transition; a hidden one only recomputes the face
        // circle position.
        if (mView.isVisible()) {
            mView.handleFlexModeChanged(flexState, flexRect);
        } else {
            mView.refreshFaceCirclePosition();
        }
    }

    @Override
    public void onImageCaptured(String path, String reviewPath, boolean isFromGalleryPicker) {
        Log.d(TAG, "onImageCaptured, path: " + path + ", review path: " + reviewPath + ", face detected: " + faceDetected);

        Intent intent = new Intent(mCameraContext.getContext(), EmojiMakerActivity.class);
        intent.putExtra(Constants.KEY_MESSAGE_FROM_GALLERY_PICKER, isFromGalleryPicker);
        // Gallery-picked images always count as successful; camera captures depend on the last
        // face detection result.
        intent.putExtra(Constants.KEY_MESSAGE_EMOJI_SUCCESS, isFromGalleryPicker || faceDetected);
        intent.putExtra(Constants.KEY_MESSAGE_CAPTURED_IMAGE_PATH, path);
        intent.putExtra(Constants.KEY_MESSAGE_CAPTURED_REVIEW_IMAGE_PATH, reviewPath);
        // Passing true asks the view for the face circle geometry in its table-mode form.
        intent.putExtra(Constants.KEY_TABLE_MODE_IMAGE_CIRCLE_CENTER_Y, mView.getFaceCircleCenterY(true));
        intent.putExtra(Constants.KEY_TABLE_MODE_IMAGE_CIRCLE_RADIUS, mView.getFaceCircleRadius(true));
        // The skip-sticker flag is copied from the intent that launched the current activity.
        boolean skip = mCameraContext.getActivity().getIntent().getBooleanExtra(Constants.KEY_SKIP_MYEMOJI_STICKER, false);
        intent.putExtra(Constants.KEY_SKIP_MYEMOJI_STICKER, skip);
        // The camera context is marked before startActivityForResult, so the launch is already
        // flagged when the new activity starts.
        mCameraContext.setIsCreateModeActivityLaunching();
        mCameraContext.getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_MYEMOJI_MAKER);
        mCameraContext.getActivity().overridePendingTransition(R.anim.alpha_in_scale, R.anim.alpha_out);
    }

    @Override
    public void onPictureSaved(byte[] data) {
        Log.v(TAG, "onPictureSaved");

        String tempPath = mCameraContext.getContext().getCacheDir() + File.separator + SELFIE_CAPTURED_FILE_NAME;
        Uri uri = Uri.fromFile(new File(tempPath));
        if (uri != null) {
            if (CameraUtil.writeImageDataToRequestedUri(mCameraContext.getContext(), uri, data)) {
                rotateAndSaveInBackground(tempPath, getSelfiePath());
            }

            // Sent right after the write attempt, before the background save writes the cropped
            // and full files.
            EmojiLocalBroadcastManager.send(mCameraContext.getContext(), new Intent(EmojiLocalBroadcastManager.ACTION_PICTURE_SAVED));
        }
    }

    @Override
    public void onStartPreviewCompleted() {
        Log.v(TAG, "onStartPreviewCompleted");
        if (mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_ON) {
            faceDetected = false;
            mView.setDetectedFaceGuide(faceDetected);
            setFaceDetectionActive(true);
        }
    }

    @Override
    public boolean onSwFaceDetection(Rect[] rects) {
        if (rects.length > 0) {
            faceDetected = true;
            mView.setDetectedFaceGuide(true);
        } else {
            faceDetected = false;
            mView.setDetectedFaceGuide(false);
        }
        return true;
    }

    @Override
    public void start() {
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.REAR_SELFIE, this);
        mEngine.registerPreviewEventListener(this);
        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);
        EmojiLocalBroadcastManager.register(mCameraContext.getContext(), configurationReceiver, new IntentFilter(EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED));

        mView.updateLayoutDirection();
    }

    @Override
    public void stop() {
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.REAR_SELFIE, this);
        mEngine.unregisterPreviewEventListener(this);
        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);
        setFaceDetectionActive(false);
        EmojiLocalBroadcastManager.unregister(mCameraContext.getContext(), configurationReceiver);
        // Restores the sentinel so the first configuration change after the next start updates the
        // layout direction.
        lastDisplayRotation = -1;
    }

    /**
     * Refreshes layout direction only when the display rotation actually changed; other
     * configuration changes are ignored.
     */
    BroadcastReceiver configurationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action = " + action);
            if (action == null) {
                return;
            }

            switch (action) {
                case EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED: {
                    int rotation = ScreenUtil.getDisplayRotation(mCameraContext.getActivity());
                    if (lastDisplayRotation != rotation) {
                        mView.updateLayoutDirection();
                        lastDisplayRotation = rotation;
                    }
                    break;
                }
            }
        }
    };

    /**
     * Final full-size image location: the emoji maker directory inside the app files directory,
     * with the shared selfie file name.
     */
    private String getSelfiePath() {
        return getEmojiDirectory() + File.separator + SELFIE_CAPTURED_FILE_NAME;
    }

    private String getEmojiDirectory() {
        return mContext.getFilesDir().getAbsolutePath() + File.separator + Constants.EMOJI_MAKER_DIR_NAME;
    }

    /**
     * Used from the UI-thread post in rotateAndSaveImage; captures from the camera are never
     * marked as gallery-picked.
     */
    private void notifyImageCaptured(String path, String reviewPath) {
        onImageCaptured(path, reviewPath, false);
    }

    @Override
    public boolean isTableModeEnabled() {
        return this.tableMode;
    }
}
