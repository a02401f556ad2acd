/*
 * Mirrors the main camera preview onto a flip device's small sub display and shows shutter, timer
 * and recording feedback there while the back camera is in use and the sub-screen presentation
 * setting is on. start() connects the sub screen if the settings allow it and registers for
 * settings, shutter, timer and recording events; stop() undoes both. Connecting builds a
 * Presentation for the sub display and starts a background HandlerThread. On that thread a
 * PixelCopyHandler loops every 20 ms, cropping a centered slice of the preview SurfaceView into a
 * bitmap sized to the sub display and handing it to the UI thread. The subScreenConnected flag
 * gates most view updates and blocks a second connect or disconnect.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.app.Presentation;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;

import com.samsung.android.aremoji.camera.contract.SmallSubScreenForFlipContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.RecordingManager;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.camera.feature.Feature;

import java.lang.ref.WeakReference;

public class SmallSubScreenForFlipPresenter extends AbstractPresenter<SmallSubScreenForFlipContract.View> implements
        SmallSubScreenForFlipContract.Presenter, CameraSettings.CameraSettingChangedListener,
        Engine.ShutterEventListener, Engine.ShutterTimerManager.TimerEventListener,
        RecordingManager.RecordingManagerEventListener {
    private static final String TAG = "SubScreenForFlipPresenter";
    /**
     * True only between a connectSubScreen that found a sub display and the next
     * disconnectSubScreen; it stops double connects and blocks view calls when no presentation
     * exists.
     */
    private boolean subScreenConnected = false;
    /**
     * Created together on connect and torn down on disconnect; the handler is bound to this
     * thread's looper, so a new handler is built each time the thread is restarted.
     */
    private HandlerThread pixelCopyThread;
    private PixelCopyHandler pixelCopyHandler;

    public SmallSubScreenForFlipPresenter(CameraContext cameraContext, Engine engine,
                                          SmallSubScreenForFlipContract.View view) {
        super(cameraContext, engine, view);
    }

    /**
     * When no sub display is found this returns before setting the flag or starting copies, so a
     * later settings change can try again.
     */
    private void connectSubScreen() {
        Log.v(TAG, "connectSubScreen");

        Display subDisplay = FoldUtil.getSubDisplay(mContext);
        if (subDisplay == null) {
            Log.e(TAG, "There is no sub screen");
            return;
        }

        Presentation presentation = new Presentation(mContext, subDisplay);
        mView.initPresentationView(presentation);
        mView.showView();

        subScreenConnected = true;

        // The handler only exists after startPixelCopyThread, so this order is required; removing
        // pending start messages before sending one keeps a single self-reposting copy loop.
        startPixelCopyThread();
        pixelCopyHandler.removeMessages(PixelCopyHandler.MSG_REQUEST_START);
        pixelCopyHandler.sendEmptyMessage(PixelCopyHandler.MSG_REQUEST_START);
    }

    /**
     * Reached only while subScreenConnected is true, so pixelCopyHandler has already been set by
     * connectSubScreen. Pending start messages are removed before the thread is stopped so no new
     * copy round is queued.
     */
    private void disconnectSubScreen() {
        Log.v(TAG, "disconnectSubScreen");

        mView.hideView();
        mView.releasePresentation();

        subScreenConnected = false;

        pixelCopyHandler.removeMessages(PixelCopyHandler.MSG_REQUEST_START);
        stopPixelCopyThread();
    }

    /**
     * Both conditions must hold; a front-facing camera keeps the sub screen off even when the
     * presentation setting is on.
     */
    private boolean shouldShowSubScreen() {
        return mCameraSettings.getSubScreenPresentationSetting() == CameraSettings.SUB_SCREEN_PRESENTATION_ON &&
                mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_BACK;
    }

    private void startPixelCopyThread() {
        pixelCopyThread = new HandlerThread("PixelCopyThreadForFlip");
        pixelCopyThread.start();

        pixelCopyHandler = new PixelCopyHandler(this, pixelCopyThread.getLooper());
    }

    private void stopPixelCopyThread() {
        if (pixelCopyThread != null) {
            // quitSafely lets messages that are already due finish and drops delayed ones, and
            // join blocks the caller until the copy thread has ended.
            pixelCopyThread.quitSafely();
            try {
                pixelCopyThread.join();
            } catch (InterruptedException e) {
            }
            pixelCopyThread = null;
        }
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        Log.v(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + value);

        // Only the two keys registered in start() are handled. A connect or disconnect runs only
        // when the wanted state differs from subScreenConnected, so repeated notifications with
        // the same result do nothing.
        switch (key) {
            case CAMERA_FACING:
            case SUB_SCREEN_PRESENTATION:
                if (shouldShowSubScreen()) {
                    if (!subScreenConnected) {
                        connectSubScreen();
                    }
                } else {
                    if (subScreenConnected) {
                        disconnectSubScreen();
                    }
                }
                break;
        }
    }

    @Override
    public void onCancelRecordingRequested() {
        // no- op
    }

    @Override
    public void onStopRecordingRequested() {
        // no-op
    }

    @Override
    public void onRecordingEvent(RecordingManager.RecordingEvent event) {
        Log.d(TAG, "onRecordingEvent() called with: event = [" + event.toString() + "]");

        // The recording UI lives on the presentation, so events that arrive while the sub screen
        // is not connected are ignored.
        if (!subScreenConnected) {
            return;
        }

        switch (event) {
            case RECORD_CANCELLED:
                // fall through
            case RECORD_STOPPED: {
                mView.hideRecordingIndicator();
                break;
            }
            case RECORD_PAUSED: {
                // Pause passes true and resume passes false to the tick/REC icon setter.
                mView.setRecordingTickRecIcon(true);
                break;
            }
            case RECORD_RESUMED: {
                mView.setRecordingTickRecIcon(false);
                break;
            }
            case RECORD_STARTED: {
                mView.showRecordingIndicator();
                break;
            }
        }
    }

    @Override
    public void onRecordingTick(long elapsed, long currentFileSize) {
        if (!subScreenConnected) {
            return;
        }

        // Integer division drops the milliseconds: an elapsed value of 65400 gives 65 seconds.
        int recordingTimeSeconds = (int) (elapsed / 1000);
        mView.updateRecordingTime(recordingTimeSeconds);
    }

    @Override
    public void onRecordingRestricted(boolean doesRestriction) {
        //no-op
    }

    @Override
    public void onRecordingTrackStarted() {
        //no-op
    }

    @Override
    public void onRecordingMaxFileSizeReached() {
        // no-op
    }

    @Override
    public void onRecordingMaxDurationReached() {
        // no-op
    }

    @Override
    public void onOneShotTimerEvent(int remainTime) {
        // no-op
    }

    @Override
    public void onSecondTimerEvent(int remainedTime) {
        // This path checks only the settings, not subScreenConnected.
        if (!shouldShowSubScreen()) {
            return;
        }

        // A countdown value of 0, or a wheel animation that is already running, leaves the view
        // unchanged, so later ticks do not restart a running animation.
        if (mView.isTimerAnimationRunning() || remainedTime == 0) {
            return;
        }

        mView.setTimerVisibility(View.VISIBLE);

        mView.startWheelTimerAnimation(remainedTime);
    }

    @Override
    public void onShutter() {
        if (shouldShowSubScreen() && subScreenConnected) {
            // The animation is posted to the activity's UI thread instead of running on the
            // calling thread.
            mCameraContext.getActivity().runOnUiThread(this::runShutterAnimation);
        }
    }

    @Override
    public void onTimerCanceled() {
        if (shouldShowSubScreen() && subScreenConnected) {
            mView.setTimerVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void start() {
        // On devices without the sub-screen preview feature, start and stop return at once, so no
        // listener is ever registered or unregistered.
        if (!Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FLIP_DEVICE) {
            return;
        }

        // Connects right away when the current settings already allow it, because the settings
        // listener registered below handles only later changes.
        if (shouldShowSubScreen() && !subScreenConnected) {
            connectSubScreen();
        }

        mEngine.getRecordingManager().register(this);
        mEngine.registerShutterEventListener(this);
        mEngine.getShutterTimerManager().registerTimerEventListener(this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.SUB_SCREEN_PRESENTATION, this);
    }

    @Override
    public void stop() {
        if (!Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FLIP_DEVICE) {
            return;
        }

        // The copy thread is stopped and the presentation released before the listeners are
        // removed.
        if (subScreenConnected) {
            disconnectSubScreen();
        }

        mEngine.getRecordingManager().unregister(this);
        mEngine.unregisterShutterEventListener(this);
        mEngine.getShutterTimerManager().unregisterTimerEventListener(this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.SUB_SCREEN_PRESENTATION, this);
    }

    private void runShutterAnimation() {
        mView.startShutterAnimation();
    }

    private void showPreview(Bitmap bitmap) {
        mView.updatePreview(bitmap);
    }

    // Pixel Copy for sub screen preview
    private static class PixelCopyHandler extends Handler {
        private static final int MSG_REQUEST_START = 0x01;
        /**
         * Held weakly so queued messages on the copy thread do not keep the presenter reachable;
         * handleMessage ends the loop once the reference is cleared.
         */
        private final WeakReference<SmallSubScreenForFlipPresenter> presenterRef;
        /**
         * Filled from the sub display's real size at construction; it sets both the crop ratio and
         * the size of each destination bitmap.
         */
        private final Point subDisplaySize = new Point();
        private float aspectRatio;

        private PixelCopyHandler(SmallSubScreenForFlipPresenter presenter, Looper looper) {
            super(looper);

            presenterRef = new WeakReference<>(presenter);

            Display subDisplay = FoldUtil.getSubDisplay(presenter.mContext);
            if (subDisplay != null) {
                subDisplay.getRealSize(subDisplaySize);
                // aspectRatio = height / width    ex)height = 720, width = 540   aspectRatio = 1.3
                aspectRatio = (float) subDisplaySize.y / (float) subDisplaySize.x;
            }
        }

        /**
         * A round is skipped when there is no surface view, the preview surface isn't created, or
         * the view has no width or height; the next scheduled message tries again.
         */
        private void requestPixelCopy() {
            SmallSubScreenForFlipPresenter presenter = presenterRef.get();
            SurfaceView surfaceView = presenter.mEngine.getSurfaceView();
            Size size = presenter.mEngine.getFixedSurfaceSize();

            if (surfaceView == null || !presenter.mEngine.isPreviewSurfaceCreated()
                    || surfaceView.getWidth() <= 0 || surfaceView.getHeight() <= 0) {
                return;
            }

            // The fixed surface size is turned to portrait: the shorter side becomes the width and
            // the longer side the height, whatever order the engine reports them in.
            int surfaceWidth = Math.min(size.getWidth(), size.getHeight());
            int surfaceHeight = Math.max(size.getWidth(), size.getHeight());

            // Example with a 1080 by 1920 surface and a 540 by 720 sub display: the ratio is about
            // 1.3333, so appropriateHeight is 1440, top is (1920 - 1440) / 2 = 240 and bottom is
            // 1680, and the full width of rows 240 to 1680 is copied.
            int appropriateHeight = Math.round(surfaceWidth * aspectRatio);

            // Copy a vertically centered area that matches the sub display aspect ratio
            int top = (surfaceHeight - appropriateHeight) / 2;
            int bottom = top + appropriateHeight;

            Rect sourceRect = new Rect(0, top, surfaceWidth, bottom);

            // A new bitmap is made each round at sub display resolution; PixelCopy scales the
            // cropped source to fill it, so the frame arrives already sized for the sub screen.
            Bitmap bitmap = Bitmap.createBitmap(subDisplaySize.x, subDisplaySize.y, Bitmap.Config.ARGB_8888);

            try {
                // Passing this handler makes the completion callback run on the copy thread. An
                // IllegalArgumentException for an invalid surface is logged and only this round is
                // lost.
                PixelCopy.request(surfaceView, sourceRect, bitmap,
                        copyResult -> onPixelCopyFinished(presenter, bitmap, copyResult), this);
            } catch (IllegalArgumentException ignored) {
                Log.w(TAG, "Surface isn't valid");
            }
        }

        private static void onPixelCopyFinished(SmallSubScreenForFlipPresenter presenter, Bitmap bitmap, int copyResult) {
            // Only a successful copy reaches the view; any other result code is logged and that
            // bitmap is not shown.
            if (copyResult == PixelCopy.SUCCESS) {
                postPreviewBitmap(presenter, bitmap);
            } else {
                Log.e(TAG, "copy failed : " + copyResult);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            SmallSubScreenForFlipPresenter presenter = presenterRef.get();
            if (presenter == null) {
                Log.w(TAG, "handleMessage - presenter is not running, return.");
                return;
            }

            // Each start message makes one copy request and schedules the next one 20 ms later,
            // which caps the loop at about 50 requests a second until its messages are removed or
            // the looper quits.
            if (msg.what == MSG_REQUEST_START) {
                requestPixelCopy();
                sendEmptyMessageDelayed(MSG_REQUEST_START, 20);
            }
        }
    }

    /**
     * Static bridge that lets the handler's static callback reach the presenter instance.
     */
    private static void postPreviewBitmap(SmallSubScreenForFlipPresenter presenter, Bitmap bitmap) {
        presenter.dispatchPreviewToUi(bitmap);
    }

    /**
     * The view is updated only on the activity's UI thread, so the bitmap made on the copy thread
     * is posted there.
     */
    private void dispatchPreviewToUi(Bitmap bitmap) {
        mCameraContext.getActivity().runOnUiThread(() -> showPreview(bitmap));
    }
}
