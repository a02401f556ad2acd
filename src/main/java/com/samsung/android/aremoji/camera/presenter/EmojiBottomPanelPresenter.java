/*
 * Presents the bottom panel: mode carousel, switch-camera button and gallery thumbnail. start()
 * registers it as listener for preview events, four camera setting keys, flex state and EventBus
 * events, plus thumbnail and preview-layout listeners depending on tablet UX and device flags;
 * stop() undoes them. Snapping the carousel changes the AR emoji mode, picks the camera facing and
 * preview rect, and reconnects the engine. Scrolling stays disabled until onStartPreviewCompleted
 * re-enables it. The thumbnail is refreshed from the latest gallery media or from a freshly taken
 * bitmap, and lastThumbnailUri is shared between these paths to skip redundant redraws.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.EmojiBottomPanelContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.PreviewLayoutManager;
import com.samsung.android.aremoji.camera.plugin.ModeContent;
import com.samsung.android.aremoji.camera.util.ImageUtils;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.camera.feature.Feature;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class EmojiBottomPanelPresenter extends AbstractPresenter<EmojiBottomPanelContract.View>
        implements EmojiBottomPanelContract.Presenter,
        CameraSettings.CameraSettingChangedListener,
        Engine.ThumbnailEventListener,
        Engine.PreviewEventListener,
        PreviewLayoutManager.PreviewLayoutChangedListener,
        PreviewLayoutManager.PreviewTransitionStateListener,
        CameraFlexStateManager.FlexStateChangedListener {
    private static final String TAG = "EmojiBottomPanelPresenter";

    /**
     * URI of the media last drawn on the gallery button; null forces the next onThumbnailTaken()
     * to redraw.
     */
    private Uri lastThumbnailUri;
    /**
     * Orientation of that image, compared so a rotated image with the same URI is still redrawn.
     */
    private int lastThumbnailOrientation;
    /**
     * Last rear-selfie value seen, so the mode list is rebuilt only when the value actually
     * changes.
     */
    private int lastRearSelfie = CameraSettings.REAR_SELFIE_OFF;
    /**
     * Last flex state seen; start() also reads it to decide whether to register for thumbnails on
     * tablet UX.
     */
    private int lastFlexState = CameraFlexStateManager.NONE;


    public EmojiBottomPanelPresenter(CameraContext cameraContext, Engine engine, EmojiBottomPanelContract.View view) {
        super(cameraContext, engine, view);
    }

    /**
     * Linear search of ModeContent.ITEMS for the item whose setting value equals mode; used to
     * snap the carousel back to the current mode when a new snap is refused.
     */
    private int findModeIndex(int mode) {
        for (int index = 0; index < ModeContent.ITEMS.size(); index++) {
            if (mode == ModeContent.ITEMS.get(index).getSettingValue()) {
                return index;
            }
        }
        // fall back to the first mode
        return 0;
    }

    /**
     * Does nothing unless SUPPORT_MODE_MASK is on; scene and mask share one tracking mode, and
     * mirror's depends on SUPPORT_HAND.
     */
    private void applyHumanTrackingMode(int currentMode) {
        if (Feature.SUPPORT_MODE_MASK) {
            switch (currentMode) {
                case CameraSettings.MODE_SCENE:
                case CameraSettings.MODE_MASK:
                    mEngine.setHumanTrackingMode(321);
                    break;
                case CameraSettings.MODE_MIRROR:
                    int trackingMode = (Feature.SUPPORT_HAND) ? 295 : 291;
                    mEngine.setHumanTrackingMode(trackingMode);
                    break;
                default:
                    Log.w(TAG, "Not expected tracking mode : " + mCameraSettings.getArEmojiMode());
                    break;
            }
        }
    }

    @Override
    public void handleGalleryClicked() {
        mCameraContext.launchGallery(mView.getImageThumbnailView(), null);
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_LAUNCH_GALLERY);
    }

    /**
     * A snap onto the current mode returns at once; while recording, when ARCore is needed but
     * unavailable, or when the engine is not idle in PREVIEWING with an empty request queue, the
     * carousel is snapped back and nothing changes.
     */
    @Override
    public void handleModeSnapped(int position) {
        Log.v(TAG, "handleModeSnapped : " + position);
        ModeContent.ModeItem selectedItem = ModeContent.ITEMS.get(position);
        int currentMode = mCameraSettings.getArEmojiMode();
        if (currentMode == selectedItem.getSettingValue()) {
            Log.d(TAG, "Current mode value is same. Return");
            return;
        }

        if (mCameraContext.isRecording()) {
            mView.setSnap(findModeIndex(currentMode));
            return;
        }

        if (selectedItem.getSettingValue() == CameraSettings.MODE_PLAY && !mCameraContext.isArCoreAvailable()) {
            Log.d(TAG, "ArCore is not available now");
            mView.setSnap(findModeIndex(currentMode));
            return;
        }

        if (!mEngine.isCurrentState(Engine.State.PREVIEWING) || !mEngine.isRequestQueueEmpty()) {
            Log.w(TAG, "Not supported engine state. Return.");
            mView.setSnap(findModeIndex(currentMode));
            return;
        }

        // From here the new mode is committed to the settings before the engine is reconnected, so
        // listeners see the new mode first.
        mCameraSettings.setArEmojiMode(selectedItem.getSettingValue());
        int cameraFacing = selectedItem.getDefaultFacing();

        // Under-display camera on the main LCD, or rear selfie on, forces the back camera whatever
        // the mode's default facing is.
        if ((Feature.SUPPORT_UNDER_DISPLAY_CAMERA && FoldUtil.isMainLcd(mContext)) ||
                mCameraSettings.getRearSelfie() == CameraSettings.REAR_SELFIE_ON) {
            cameraFacing = CameraSettings.CAMERA_FACING_BACK;
        }

        Rect previewRect;
        // Play mode always uses the full preview ratio; other modes use the stored ratio of the
        // chosen facing.
        if (selectedItem.getSettingValue() == CameraSettings.MODE_PLAY) {
            previewRect = mCameraContext.getPreviewManager().calculatePreviewLayoutRect(CameraSettings.PREVIEW_RATIO_FULL);
        } else {
            previewRect = mCameraContext.getPreviewManager().calculatePreviewLayoutRect(cameraFacing == CameraSettings.CAMERA_FACING_BACK ? mCameraSettings.getBackPreviewRatio() : mCameraSettings.getFrontPreviewRatio());
        }
        // The preview animation is prepared with the target rect before the engine switch below
        // starts.
        mCameraContext.preparePreviewAnimation(CameraSettings.PreviewAnimationType.PREVIEW_RATIO_CHANGE, previewRect);
        boolean isCameraFacingChanged = false;
        if (cameraFacing != mCameraSettings.getCameraFacing()) {
            isCameraFacingChanged = true;
        }

        // Entering or leaving play mode toggles ARCore; between two other modes the maker is fully
        // connected if facing changes, otherwise just reconnected.
        if (selectedItem.getSettingValue() == CameraSettings.MODE_PLAY) {
            mEngine.setArCoreMode(true, isCameraFacingChanged);
        } else if (currentMode == CameraSettings.MODE_PLAY) {
            mEngine.setArCoreMode(false, isCameraFacingChanged);
        } else {
            if (isCameraFacingChanged) {
                mEngine.connectMaker(true, false);
            } else {
                mEngine.reconnectMaker();
            }
        }

        // Scrolling is blocked until onStartPreviewCompleted re-enables it, so no second snap can
        // start while the engine switches.
        mView.setScrollEnabled(false);
    }

    @Override
    public void handleNextModeSnap() {
        Log.d(TAG, "handleNextModeSnap");
        if (mCameraSettings.getCreateMode() != CameraSettings.CREATE_MODE_ON
                && mView.isModeSelectorVisible()) {
            // Treats the mode setting value minus one as the carousel position; for example mode 2
            // is position 1, and the next snap goes to position 2 only if it is below ITEMS.size()
            // - 1.
            int modePosition = mCameraSettings.getArEmojiMode() - 1;
            if (modePosition < ModeContent.ITEMS.size() - 1) {
                mView.setSnap(modePosition + 1);
            }
        }
    }

    @Override
    public void handlePreviousModeSnap() {
        Log.d(TAG, "handlePreviousModeSnap");
        if (mCameraSettings.getCreateMode() != CameraSettings.CREATE_MODE_ON
                && mView.isModeSelectorVisible()) {
            // Position 0 is the first item, so there is no previous snap from it.
            int modePosition = mCameraSettings.getArEmojiMode() - 1;
            if (modePosition > 0) {
                mView.setSnap(modePosition - 1);
            }
        }
    }

    @Override
    public void handleSwitchCameraClicked() {
        // The animation and analytics log run only when the command receiver accepts the switch.
        boolean result = mCameraContext.getCommandReceiver().onSwitchCameraSelect();

        if (result) {
            mView.startSwitchCameraAnimation();
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_SWITCH_CAMERA_BUTTON);
        }
    }

    @Override
    public void start() {
        mEngine.registerPreviewEventListener(this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.REAR_SELFIE, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);
        EventBus.getDefault().register(this);
        // With tablet UX, only tablets track preview layout; the thumbnail listener is added here
        // without tablet UX, otherwise on flex or here when already flexed.
        if (ScreenUtil.isTabletUXSupported(mContext)) {
            if (Feature.DEVICE_TABLET) {
                mCameraContext.getPreviewManager().registerPreviewLayoutChangedListener(this);
                mCameraContext.getPreviewManager().registerPreviewTransitionStateListener(this);
            }
            // On tablet UX, thumbnails are tracked only when already flexed; onFlexStateChanged
            // registers them later otherwise.
            if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW && lastFlexState != CameraFlexStateManager.NONE) {
                mEngine.registerThumbnailEventListener(this);
            }
        } else {
            mEngine.registerThumbnailEventListener(this);
        }
    }

    @Override
    public void stop() {
        mEngine.unregisterPreviewEventListener(this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.REAR_SELFIE, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);
        EventBus.getDefault().unregister(this);
        if (ScreenUtil.isTabletUXSupported(mContext)) {
            if (Feature.DEVICE_TABLET) {
                mCameraContext.getPreviewManager().unregisterPreviewLayoutChangedListener(this);
                mCameraContext.getPreviewManager().unregisterPreviewTransitionStateListener(this);
            }
            // Both branches unregister the thumbnail listener, covering the tablet case where it
            // may have been added by onFlexStateChanged.
            mEngine.unregisterThumbnailEventListener(this);
        } else {
            mEngine.unregisterThumbnailEventListener(this);
        }
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        Log.v(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + value);
        boolean shouldDisableSwitchCamera;
        switch (key) {
            case AR_EMOJI_MODE:
                applyHumanTrackingMode(value);
                // Switching is disabled in play mode, for an under-display camera on the main LCD,
                // or with rear selfie on, matching the conditions that force facing in
                // handleModeSnapped.
                shouldDisableSwitchCamera = (value == CameraSettings.MODE_PLAY) ||
                        ((Feature.SUPPORT_UNDER_DISPLAY_CAMERA && FoldUtil.isMainLcd(mContext)) ||
                                mCameraSettings.getRearSelfie() == CameraSettings.REAR_SELFIE_ON);
                if (shouldDisableSwitchCamera) {
                    mView.disableSwitchCameraButton();
                } else {
                    mView.enableSwitchCameraButton();
                }
                break;
            case REAR_SELFIE:
                // Repeated callbacks with the same value do not rebuild the mode list.
                if (lastRearSelfie != value) {
                    mView.refreshModeList(value == CameraSettings.REAR_SELFIE_ON);
                    lastRearSelfie = value;
                }
                break;
            case CAMERA_FACING:
                mView.updateSwitchCameraContentDescription(value);
                break;
            case CREATE_MODE:
                // Create mode hides the whole panel; leaving it shows the panel again.
                if (value == CameraSettings.CREATE_MODE_ON)
                    mView.hideView();
                else
                    mView.showView();
                break;
            default:
        }
    }

    @Override
    public void onFlexStateChanged(int flexState, Rect resultRect) {
        Log.v(TAG, "onFlexStateChanged : flexState = " + flexState);
        // Repeated callbacks with the same state are ignored, so registration and redraw happen
        // once per transition.
        if (lastFlexState == flexState) return;

        lastFlexState = flexState;
        boolean isFlexed = flexState != CameraFlexStateManager.NONE;
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            mView.handleFlexModeChanged(flexState, resultRect);
            if (isFlexed) {
                // Unlike the AR_EMOJI_MODE case, rear selfie is not checked here.
                boolean shouldDisableSwitchCamera = (mCameraSettings.getArEmojiMode() == CameraSettings.MODE_PLAY)
                        || (Feature.SUPPORT_UNDER_DISPLAY_CAMERA && FoldUtil.isMainLcd(mContext));

                if (shouldDisableSwitchCamera) {
                    mView.disableSwitchCameraButton();
                } else {
                    mView.enableSwitchCameraButton();
                }
                // lastThumbnailUri is cleared before onThumbnailTaken() so its same-URI check
                // cannot skip the redraw for the newly flexed layout.
                mEngine.registerThumbnailEventListener(this);
                lastThumbnailUri = null;
                onThumbnailTaken();
            } else if (ScreenUtil.isTabletUXSupported(mContext)) {
                // Leaving flex on tablet UX stops thumbnail updates, matching start(), which
                // registers them there only when flexed.
                mEngine.unregisterThumbnailEventListener(this);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PresenterEvents.Event event) {
        Log.d(TAG, "Event occurred: " + event);
        switch (event) {
            case EVENT_SHOW_RECORDING_PANEL:
            case EVENT_CAPTURE_TIMER_STARTED:
            case EVENT_RECORDING_TIMER_STARTED:
            case EVENT_FILTER_OPEN:
                mView.hideView();
                break;
            case EVENT_HIDE_RECORDING_PANEL:
            case EVENT_CAPTURE_TIMER_CANCELED:
            case EVENT_CAPTURE_TIMER_FINISHED:
            case EVENT_RECORDING_TIMER_CANCELED:
            case EVENT_FILTER_CLOSE:
                mView.showView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPreviewLayoutChanged() {
        // Recomputes the preview rect from the current preview ratio instead of taking one from
        // the caller.
        Rect resultPreviewRect = mCameraContext.getPreviewManager().calculatePreviewLayoutRect(mCameraContext.getCameraSettings().getPreviewRatio());
        mView.onPreviewLayoutChanged(resultPreviewRect);
    }

    @Override
    public void onPreviewTransitionState(PreviewLayoutManager.TransitionState stateToTransit, Rect beforePreviewRect, Rect currentPreviewRect) {
        // Only the TRANSIT state is forwarded, using the rect from before the transition.
        if (stateToTransit.equals(PreviewLayoutManager.TransitionState.TRANSIT)) {
            mView.onPreviewLayoutChanged(beforePreviewRect);
        }
    }

    @Override
    public void onStartPreviewCompleted() {
        applyHumanTrackingMode(mCameraSettings.getArEmojiMode());
        if (mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_ON) {
            SamsungAnalyticsLogUtil.setSAScreenId(SamsungAnalyticsLogIdMap.SCREEN_MAKER_CREATE);
        } else {
            SamsungAnalyticsLogUtil.setSAScreenId(
                    SamsungAnalyticsLogIdMap.getScreenIdByArEmojiMode(mCameraContext.getContext(), mCameraSettings.getArEmojiMode(),
                            mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT, lastFlexState));
        }

        mView.setScrollEnabled(true);

        // In mask mode the carousel is not re-snapped; other modes snap to their setting value
        // minus one.
        if (mCameraSettings.getArEmojiMode() != CameraSettings.MODE_MASK) {
            mView.setSnap(mCameraSettings.getArEmojiMode() - 1);
        }
    }

    @Override
    public void onThumbnailTaken() {
        // Can be posted to the UI thread by updateThumbnail(), so the activity may already be
        // destroyed when it runs.
        if (mCameraContext == null || mCameraContext.getActivity().isDestroyed()) {
            return;
        }

        // On tablet UX with no flex and capture-and-view off, the panel shows no thumbnail, so
        // nothing is loaded.
        if (ScreenUtil.isTabletUXSupported(mContext) &&
                mCameraContext.getFlexStateManager().getFlexState() == CameraFlexStateManager.NONE &&
                mCameraSettings.getCaptureAndViewMode() == CameraSettings.CAPTURE_AND_VIEW_MODE_OFF) {
            Log.i(TAG, "onThumbnailTaken : Returned. Tablet concept");
            return;
        }

        Log.i(TAG, "onThumbnailTaken");
        CameraContext.LatestMedia latestMedia = mCameraContext.getLatestMedia();
        if (latestMedia == null) {
            Log.w(TAG, "onThumbnailTaken : return because latestMedia is null");
            return;
        }

        // Skips redrawing the same URI: a video always counts as unchanged, while an image is
        // redrawn if its orientation changed, for example from 0 to 90.
        if (lastThumbnailUri != null && lastThumbnailUri.equals(latestMedia.getSecMpUri()) &&
                (latestMedia.getType() == CameraContext.LatestMedia.MEDIA_TYPE_VIDEO || (latestMedia.getType() == CameraContext.LatestMedia.MEDIA_TYPE_IMAGE && lastThumbnailOrientation == latestMedia.getOrientation()))) {
            Log.d(TAG, "returning because thumbnail uri is same");
            return;
        }
        lastThumbnailUri = latestMedia.getSecMpUri();
        // A null URI is stored before returning, so the next non-null URI always passes the check
        // above.
        if (lastThumbnailUri == null) {
            mView.showEmptyGalleryImage();
            return;
        }

        lastThumbnailOrientation = latestMedia.getOrientation();
        Log.v(TAG, "updateThumbnail.latest : uri = " + lastThumbnailUri + ", orientation = " + lastThumbnailOrientation);

        Bitmap bitmap = null;
        if (latestMedia.getSecMpUri() != null) {
            bitmap = latestMedia.getThumbnail();
        }
        float width = mCameraContext.getContext().getResources().getDimension(R.dimen.bottom_panel_item_thumbnail_size) / 2 * 2;

        if (bitmap != null) {
            // Bitmaps in a config ImageUtils does not support are copied to ARGB_8888 before
            // cropping to a square of the thumbnail size.
            if (!ImageUtils.isSupportedConfig(bitmap)) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) width, (int) width);
        } else {
            Log.v(TAG, "updateThumbnail.latest : thumbnail bitmap is invalid");
            Log.v(TAG, "updateThumbnail.latest : current uri has broken image");

            // Without a thumbnail bitmap, an error icon chosen by media type, image or video, is
            // drawn instead.
            bitmap = ImageUtils.getBitmap(mCameraContext.getContext(),
                    latestMedia.getType() == CameraContext.LatestMedia.MEDIA_TYPE_IMAGE ? R.drawable.camera_main_btn_02_image_error : R.drawable.camera_main_btn_02_video_error);
        }
        Drawable drawable = ImageUtils.getRoundedBitmapDrawable(mCameraContext.getContext().getResources(), bitmap, mCameraContext.getContext().getResources().getDimension(R.dimen.bottom_panel_item_thumbnail_radius));
        mView.updateGalleryButton(drawable);
    }

    @Override
    public void onThumbnailTaken(Bitmap bitmap, int orientation) {
        if (ScreenUtil.isTabletUXSupported(mContext) &&
                mCameraContext.getFlexStateManager().getFlexState() == CameraFlexStateManager.NONE &&
                mCameraSettings.getCaptureAndViewMode() == CameraSettings.CAPTURE_AND_VIEW_MODE_OFF) {
            Log.i(TAG, "onThumbnailTaken : Returned. Tablet concept");
            return;
        }

        if (mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_ON) {
            Log.i(TAG, "onThumbnailTaken : Returned. Create Mode");
            return;
        }
        Log.i(TAG, "onThumbnailTaken by take picture or record video");
        // Clearing the URI lets the next onThumbnailTaken() redraw from gallery media even if the
        // URI matches the old one.
        lastThumbnailUri = null;
        float width = mCameraContext.getContext().getResources().getDimension(R.dimen.bottom_panel_item_thumbnail_size) / 2 * 2;
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) width, (int) width);

        Matrix mat = new Matrix();
        // The cropped square is rotated by the given orientation in degrees before rounding.
        mat.postRotate(orientation);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
        Drawable drawable = ImageUtils.getRoundedBitmapDrawable(mCameraContext.getContext().getResources(), rotatedBitmap, mCameraContext.getContext().getResources().getDimension(R.dimen.bottom_panel_item_thumbnail_radius));

        // The drawable is built on the calling thread; only the view update is posted to the UI
        // thread.
        mCameraContext.getActivity().runOnUiThread(() -> {
            setGalleryDrawable(drawable);
        });
    }

    private void setGalleryDrawable(Drawable drawable) {
        mView.updateGalleryButton(drawable);
    }

    @Override
    public void updateThumbnail() {
        // Posts the gallery-based refresh to the UI thread, so it runs after the current UI work.
        mCameraContext.getActivity().runOnUiThread(this::onThumbnailTaken);
    }
}
