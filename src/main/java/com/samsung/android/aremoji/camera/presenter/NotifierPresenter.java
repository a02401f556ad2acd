/*
 * Drives the notifier view's guide overlays: the human guide, the plane-recognition guide, the
 * play-drawing text, the avatar location arrow and the touch guide. It reacts to camera settings,
 * face-tracking data, plane detection, avatar state, flex and layout changes and event-bus events.
 * start() registers every listener and stop() undoes it, while the tracking listeners are attached
 * only once the preview starts or a usable sticker is chosen. A main-looper handler shows the
 * play-drawing text after a delay and hides it five seconds later. It shares
 * touchInteractionOccurred with the event-bus handler, which can cancel the showing.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.NotifierContract;
import com.samsung.android.aremoji.camera.interfaces.CallbackManager;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.PreviewLayoutManager;
import com.samsung.android.aremoji.camera.plugin.PlugInStickerStorage;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.camera.aremoji.HumanInfo;
import com.samsung.android.camera.feature.Feature;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class NotifierPresenter extends AbstractPresenter<NotifierContract.View> implements NotifierContract.Presenter,
        Engine.PreviewEventListener, CameraSettings.CameraSettingChangedListener,
        CallbackManager.HumanTrackingListener, CallbackManager.FRTrackingListener, Engine.PlaneDetectListener,
        CameraFlexStateManager.FlexStateChangedListener, Engine.AvatarStateListener, PreviewLayoutManager.PreviewLayoutChangedListener {

    private static final String TAG = "NotifierPresenter";

    /**
     * Set by EVENT_TOUCH_INTERACTION and cleared on each AR emoji mode change; while true, a
     * pending SHOW message does nothing, so the play-drawing text stays hidden.
     */
    public boolean touchInteractionOccurred = false;
    /**
     * Becomes true in onPlaneDetected and false only when the mode switches to play; it gates the
     * location arrow and the unreachable-avatar guide.
     */
    private boolean planeDetected = false;

    /**
     * Reset on every preview start and fed each frame of FR tracking data in mask mode.
     */
    private final HumanInfo.VisibleTest visibleTest = new HumanInfo.VisibleTest();

    private TextViewHandler textViewHandler = new TextViewHandler(mView, this);

    /**
     * Runs on the main looper and holds the view and presenter weakly, so a delayed message does
     * not keep them reachable; a message arriving after either is collected is dropped.
     */
    private static class TextViewHandler extends Handler {
        private final WeakReference<NotifierContract.View> viewRef;
        private final WeakReference<NotifierPresenter> presenterRef;

        private static final int HIDE_PLAY_DRAWING_GUIDE_TEXT = 0x01;
        private static final int PLAY_DRAWING_GUIDE_TIME = 5000;
        private static final int SHOW_PLAY_DRAWING_GUIDE_TEXT = 0x02;

        private TextViewHandler(NotifierContract.View view, NotifierPresenter presenter) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "handleMessage :: msg.what = " +  msg.what);

            NotifierContract.View view = viewRef.get();
            NotifierPresenter presenter = presenterRef.get();

            if (view == null || presenter == null) {
                return;
            }

            switch (msg.what) {
                case SHOW_PLAY_DRAWING_GUIDE_TEXT:
                    // The hide message is queued only when the text is actually shown, so the text
                    // stays up for PLAY_DRAWING_GUIDE_TIME (5000 ms) unless stop() removes the
                    // message first.
                    if (!presenter.touchInteractionOccurred) {
                        view.setPlayDrawingGuideVisibility(true);
                        presenter.textViewHandler.sendEmptyMessageDelayed(HIDE_PLAY_DRAWING_GUIDE_TEXT, PLAY_DRAWING_GUIDE_TIME);
                    }
                    break;
                case HIDE_PLAY_DRAWING_GUIDE_TEXT:
                    view.setPlayDrawingGuideVisibility(false);
                    break;
            }
        }
    }

    public NotifierPresenter(CameraContext cameraContext, Engine engine, NotifierContract.View view) {
        super(cameraContext, engine, view);
    }

    @Override
    public void start() {
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.STICKER, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);
        mCameraContext.getPreviewManager().registerPreviewLayoutChangedListener(this);
        mEngine.registerPreviewEventListener(this);
        mEngine.registerPlaneDetectListener(this);
        mEngine.setAvatarStateListener(this);
        // Paired with EventBus.getDefault().unregister(this) in stop(); onMessageEvent only receives events between the
        // two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop() {
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.STICKER, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);
        mCameraContext.getPreviewManager().unregisterPreviewLayoutChangedListener(this);
        mEngine.unregisterPreviewEventListener(this);
        mEngine.unregisterPlaneDetectListener(this);
        mEngine.setAvatarStateListener(null);
        // Drops a pending show or hide of the play-drawing guide text, hiding it if shown, before
        // the tracking listeners are detached.
        if (textViewHandler.hasMessages(TextViewHandler.HIDE_PLAY_DRAWING_GUIDE_TEXT)) {
            mView.setPlayDrawingGuideVisibility(false);
        }
        textViewHandler.removeMessages(TextViewHandler.SHOW_PLAY_DRAWING_GUIDE_TEXT);
        textViewHandler.removeMessages(TextViewHandler.HIDE_PLAY_DRAWING_GUIDE_TEXT);
        setTrackingListeners(false);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStartPreviewCompleted() {
        Log.v(TAG, "onStartPreviewCompleted");

        // Tracking starts on preview start only when create mode is off and the sticker is a
        // concrete character, not none, not the create entry and not marked downloadable.
        if (mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_OFF &&
                mCameraSettings.getStickerId() != CameraSettings.STICKER_NONE &&
                mCameraSettings.getStickerId() != CameraSettings.STICKER_CREATE &&
                !mCameraSettings.isCharacterDownloadable(mCameraSettings.getStickerId())) {
            setTrackingListeners(true);
            setHumanTrackingEnabled(true);
        }

        visibleTest.reset();
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        Log.d(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + value);

        switch (key) {
            case AR_EMOJI_MODE:
                mView.setHumanGuideVisibility(false);
                mView.setPlayDrawingGuideVisibility(false);
                mView.setLocationArrowVisibility(false);

                // Mirror mode gets an empty human-guide text; every other mode asks the user to
                // show a face.
                if (value == CameraSettings.MODE_MIRROR) {
                    mView.setHumanGuideText(R.string.null_string);
                } else {
                    mView.setHumanGuideText(R.string.face_detection_text);
                }

                // Entering play mode forgets any earlier plane so the arrow and touch guide wait
                // for a fresh detection.
                if (value == CameraSettings.MODE_PLAY) {
                    planeDetected = false;
                    mView.setPlaneRecognitionGuideVisibility(true);
                } else {
                    mView.setPlaneRecognitionGuideVisibility(false);
                }

                touchInteractionOccurred = false;
                break;
            case STICKER:
                // The view is shown only for a concrete character sticker, and tracking is
                // switched on before it is shown; choosing none, create or a downloadable sticker
                // just hides the view.
                if (value == CameraSettings.STICKER_NONE || value == CameraSettings.STICKER_CREATE
                        || mCameraSettings.isCharacterDownloadable(value)) {
                    mView.hideView();
                } else {
                    setTrackingListeners(true);
                    setHumanTrackingEnabled(true);
                    mView.showView();
                }
                break;
            case CREATE_MODE:
                // Returning here leaves the view hidden; when create mode turns off, the view is
                // shown again only if the current sticker qualifies, using the same test as
                // onStartPreviewCompleted.
                if (value == CameraSettings.CREATE_MODE_ON) {
                    mView.hideView();
                    return;
                }

                if (mCameraSettings.getStickerId() != CameraSettings.STICKER_NONE &&
                        mCameraSettings.getStickerId() != CameraSettings.STICKER_CREATE &&
                        !mCameraSettings.isCharacterDownloadable(mCameraSettings.getStickerId())) {
                    mView.showView();
                }
                break;
        }
    }

    @Override
    public void onHumanTrackingData(byte[] value) {
        // Frames are ignored while the camera is not running or while the engine still has queued
        // requests, so guide state and tracking parameters are only updated when the engine is
        // idle.
        if (!mCameraContext.isRunning()) {
            return;
        }

        if (!mEngine.isRequestQueueEmpty()) {
            return;
        }

        com.samsung.android.camera.aremoji.legacy.HumanInfo.FaceInfo faceInfo =
                com.samsung.android.camera.aremoji.legacy.HumanInfo.getFaceInfo(value);

        // Only scene and mask modes run the visibility test, each with its own mode argument;
        // other modes leave faceInfo as parsed.
        switch (mCameraSettings.getArEmojiMode()) {
            case CameraSettings.MODE_SCENE:
                com.samsung.android.camera.aremoji.legacy.HumanInfo.visibleTest(faceInfo, 101);
                break;
            case CameraSettings.MODE_MASK:
                com.samsung.android.camera.aremoji.legacy.HumanInfo.visibleTest(faceInfo, 102);
                break;
        }

        // The guide shows in any mode other than scene or mask; in those two modes it shows only
        // when no face is visible, e.g. mask mode with visibleFaceNum 0 shows it and with 1 hides
        // it.
        mView.setHumanGuideVisibility((mCameraSettings.getArEmojiMode() != CameraSettings.MODE_SCENE
                && mCameraSettings.getArEmojiMode() != CameraSettings.MODE_MASK)
                || faceInfo.visibleFaceNum == 0);
        // Only the raw tracking bytes are forwarded; the index list and parsed face info are
        // passed as null here, unlike the FR path.
        mEngine.setHumanTrackingParameter(null, value, null);
    }

    @Override
    public void onFRTrackingData(int[] visibleFaceIdxList, byte[] lookInfo, Rect[] rects) {
        if (!mCameraContext.isRunning()) {
            return;
        }

        if (!mEngine.isRequestQueueEmpty()) {
            return;
        }

        // FR data is used only in mask mode, and it goes through this presenter's own visibleTest
        // instance rather than the legacy static test.
        if (mCameraSettings.getArEmojiMode() != CameraSettings.MODE_MASK) {
            return;
        }

        HumanInfo.FaceInfo faceInfo = HumanInfo.getFaceInfo(lookInfo, visibleFaceIdxList);
        visibleTest.test(faceInfo, 102);
        mView.setHumanGuideVisibility(faceInfo.visibleFaceNum == 0);
        mEngine.setHumanTrackingParameter(visibleFaceIdxList, lookInfo, faceInfo);
    }

    @Override
    public void onPlaneDetected(int planeNum) {
        Log.v(TAG, "onPlaneDetected");
        planeDetected = true;
        mView.setPlaneRecognitionGuideVisibility(false);

        // the text guide follows once the popup guide has been shown often enough
        if (SharedPreferencesHelper.loadPreferences(mCameraContext.getContext(), Constants.PREF_KEY_PLAY_POPUP_GUIDE_COUNT, 0) >= 3
                && PlugInStickerStorage.isPathDrawingSupported(mCameraSettings.getStickerId())) {
            textViewHandler.sendEmptyMessageDelayed(TextViewHandler.SHOW_PLAY_DRAWING_GUIDE_TEXT, 5000L);
        }
    }

    @Override
    public void onAvatarIntoTheScreen() {
        Log.v(TAG, "onAvatarIntoTheScreen");
        mView.setLocationArrowVisibility(false);
    }

    @Override
    public void onAvatarOutOfTheScreen() {
        Log.v(TAG, "onAvatarOutOfTheScreen");

        // The arrow is only meaningful once a plane exists, so it stays hidden before the first
        // detection in play mode.
        if (planeDetected) {
            mView.setLocationArrowVisibility(true);
        }
    }

    @Override
    public void onAvatarDirection(int angle) {
        if (ScreenUtil.isTabletUXSupported(mCameraContext.getContext())) {
            // On tablet UX the arrow angle is offset by the display rotation; a rotation missing
            // from the map counts as 0. For example, ROTATION_90 maps to 270, so an angle of 120
            // gives (120 + 270) % 360 = 30.
            Integer degrees = rotationToDegrees.getOrDefault(mCameraContext.getDisplayRotation(), 0);
            if (degrees != null) {
                mView.setLocationArrowPosition((angle + degrees) % 360);
            }
        } else {
            // Without tablet UX the angle is only wrapped into 0 to 359, e.g. 370 becomes 10.
            mView.setLocationArrowPosition(angle % 360);
        }
    }

    @Override
    public void onAvatarUnreachable() {
        Log.v(TAG, "onAvatarUnreachable");

        // The touch effect and position text appear only after a plane is found;
        // onAvatarReplacingDone hides both again.
        if (planeDetected) {
            mView.showTouchEffectView();
            mView.showAvatarPositionGuideText();
        }
    }

    @Override
    public void onAvatarReplacingDone() {
        Log.v(TAG, "onAvatarReplacingDone");
        mView.hideTouchEffectView();
        mView.hideAvatarPositionGuideText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onMessageEvent(PresenterEvents.Event event) {
        Log.d(TAG, "Event occurred: " + event);

        switch (event) {
            // Timers starting hide the whole notifier view; the finish, cancel and hide-panel
            // events below show it again.
            case EVENT_CAPTURE_TIMER_STARTED:
            case EVENT_RECORDING_TIMER_STARTED:
                mView.hideView();
                break;
            case EVENT_CAPTURE_TIMER_CANCELED:
            case EVENT_CAPTURE_TIMER_FINISHED:
            case EVENT_RECORDING_TIMER_CANCELED:
            case EVENT_RECORDING_TIMER_FINISHED:
            case EVENT_HIDE_RECORDING_PANEL:
                mView.showView();
                break;
            case EVENT_TOUCH_INTERACTION:
                touchInteractionOccurred = true;
                break;
        }
    }

    @Override
    public void onFlexStateChanged(int flexState, Rect previewRect) {
        mView.handleFlexModeChanged(flexState, previewRect);
    }

    @Override
    public void onPreviewLayoutChanged() {
        mView.onPreviewLayoutChanged(getCameraPreviewRect());
    }

    @Override
    public Rect getCameraPreviewRect() {
        return mCameraContext.getPreviewManager().calculatePreviewLayoutRect(mCameraContext.getCameraSettings().getPreviewRatio());
    }

    /**
     * Everything is skipped unless mask mode is supported; the human-tracking listener is set or
     * cleared as a single slot, while the FR listener is registered or unregistered only when
     * multi-avatar is also supported.
     */
    private void setTrackingListeners(boolean enabled) {
        if (Feature.SUPPORT_MODE_MASK) {
            mEngine.getCallbackManager().setHumanTrackingListener(enabled ? this : null);

            if (Feature.SUPPORT_MULTI_AVATAR) {
                if (enabled) {
                    mEngine.getCallbackManager().registerFRTrackingListener(this);
                } else {
                    mEngine.getCallbackManager().unregisterFRTrackingListener(this);
                }
            }
        }
    }

    /**
     * Tracking itself is toggled only under mask-mode support; in this code it is only ever passed
     * true.
     */
    private void setHumanTrackingEnabled(boolean enabled) {
        if (Feature.SUPPORT_MODE_MASK) {
            mEngine.enableHumanTracking(enabled);
        }
    }

    // display rotation index to the angle added to the avatar direction
    private final static HashMap<Integer, Integer> rotationToDegrees = new HashMap<Integer, Integer>() {
        {
            put(Surface.ROTATION_0, 0);
            put(Surface.ROTATION_90, 270);
            put(Surface.ROTATION_180, 180);
            put(Surface.ROTATION_270, 90);
        }
    };
}
