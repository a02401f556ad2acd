/*
 * Keeps the recording indicator in step with recording: it shows and hides the view on the
 * recording-panel bus events, colors the time background on pause and resume, shows elapsed
 * seconds on each tick, and lays the view out again when the preview layout, a preview transition
 * or the flex state changes. start() registers with the recording manager, the preview manager
 * (two listeners), EventBus and the flex-state manager, and stop() hides the view and unregisters
 * each. The constructor hides the view so it starts hidden.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.aremoji.camera.contract.RecordingIndicatorContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.PreviewLayoutManager;
import com.samsung.android.aremoji.camera.interfaces.RecordingManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordingIndicatorPresenter extends AbstractPresenter<RecordingIndicatorContract.View>
        implements RecordingIndicatorContract.Presenter, RecordingManager.RecordingManagerEventListener,
        PreviewLayoutManager.PreviewLayoutChangedListener, CameraFlexStateManager.FlexStateChangedListener,
        PreviewLayoutManager.PreviewTransitionStateListener {
    private static final String TAG = "RecordingIndicatorPresenter";

    public RecordingIndicatorPresenter(CameraContext cameraContext, Engine engine, RecordingIndicatorContract.View view) {
        super(cameraContext, engine, view);
        mView.hideView();
    }

    /**
     * Computed fresh on each call from the current preview ratio; nothing is cached.
     */
    @Override
    public Rect getCameraPreviewRect() {
        return mCameraContext.getPreviewManager().calculatePreviewLayoutRect(
                mCameraContext.getCameraSettings().getPreviewRatio());
    }

    @Override
    public void onCancelRecordingRequested() {
    }

    @Override
    public void onFlexStateChanged(int state, Rect previewRect) {
        mView.handleFlexModeChanged(state, previewRect);
    }

    @Override
    public void onRecordingMaxDurationReached() {

    }

    @Override
    public void onRecordingMaxFileSizeReached() {

    }

    @Override
    public void onRecordingRestricted(boolean restricted) {

    }

    @Override
    public void onStopRecordingRequested() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PresenterEvents.Event event) {
        Log.d(TAG, "Event occurred: " + event);
        switch (event) {
            case EVENT_SHOW_RECORDING_PANEL:
                this.mView.showView();
                break;
            case EVENT_HIDE_RECORDING_PANEL:
                this.mView.hideView();
                break;
        }
    }

    @Override
    public void onPreviewLayoutChanged() {
        Log.v(TAG, "onPreviewLayoutChanged");
        this.mView.changeLayout();
        // Layout is changed first, then the view gets the preview rect for the current ratio.
        this.mView.onPreviewLayoutChanged(getCameraPreviewRect());
    }

    @Override
    public void onPreviewTransitionState(PreviewLayoutManager.TransitionState transitionState, Rect previewRect, Rect captureRect) {
        // Only TRANSIT passes the rect on; other states are ignored, and unlike
        // onPreviewLayoutChanged no changeLayout is done.
        if (transitionState.equals(PreviewLayoutManager.TransitionState.TRANSIT)) {
            this.mView.onPreviewLayoutChanged(previewRect);
        }
    }

    @Override
    public void onRecordingEvent(RecordingManager.RecordingEvent event) {
        switch (event) {
            // Pause sets the background with true and resume with false; other events leave it as
            // is.
            case RECORD_PAUSED:
                this.mView.setTimeBgColor(true);
                break;
            case RECORD_RESUMED:
                this.mView.setTimeBgColor(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecordingTick(long recordingTimeInMilliSec, long currentFileSize) {
        // Integer division drops the fraction: 59999 ms shows 59, 60000 ms shows 60.
        long elapsedSecond = recordingTimeInMilliSec / 1000;
        Log.d(TAG, "updateRecordingTime : " + elapsedSecond);

        this.mView.updateRecordingTime((int) elapsedSecond);
    }

    @Override
    public void onRecordingTrackStarted() {
        // The background is reset to the not-paused value and shown only if recording is in
        // progress when the track starts.
        if (mCameraContext.isRecording()) {
            this.mView.setTimeBgColor(false);
            this.mView.setTimeBgVisibility(true);
        }
    }

    @Override
    public void start() {
        mEngine.getRecordingManager().register(this);
        mCameraContext.getPreviewManager().registerPreviewLayoutChangedListener(this);
        EventBus.getDefault().register(this);
        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);
        mCameraContext.getPreviewManager().registerPreviewTransitionStateListener(this);
    }

    @Override
    public void stop() {
        // Hidden before unregistering, so the indicator is not left on screen once events stop
        // arriving.
        mView.hideView();
        mEngine.getRecordingManager().unregister(this);
        mCameraContext.getPreviewManager().unregisterPreviewLayoutChangedListener(this);
        EventBus.getDefault().unregister(this);
        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);
        mCameraContext.getPreviewManager().unregisterPreviewTransitionStateListener(this);
    }
}
