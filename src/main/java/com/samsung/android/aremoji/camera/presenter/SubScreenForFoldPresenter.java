/*
 * Mirrors the camera preview onto the fold device's sub display, and shows shutter, timer and
 * recording state there. `start` and `stop` do nothing unless the feature flag is set. Otherwise
 * they register and unregister this presenter with the engine, its timer and recording managers,
 * and three camera settings. The sub screen is connected only while the presentation setting is on
 * and the back camera is used. Connecting opens a `Presentation` and starts a `HandlerThread`,
 * whose handler copies the `SurfaceView` into a bitmap every 20 ms and posts it to the UI thread.
 * The shared `subScreenConnected` flag gates every view-updating callback.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.app.Presentation;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;

import com.samsung.android.aremoji.camera.contract.SubScreenForFoldContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.RecordingManager;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.view.SemWindowManager;

import java.lang.ref.WeakReference;

public class SubScreenForFoldPresenter
        extends AbstractPresenter<SubScreenForFoldContract.View>
        implements SubScreenForFoldContract.Presenter,
        CameraSettings.CameraSettingChangedListener,
        Engine.ShutterEventListener,
        Engine.ShutterTimerManager.TimerEventListener,
        RecordingManager.RecordingManagerEventListener,
        Engine.ShutterTimerManager.ShutterTimerStateListener {

    private static final String TAG = "SubScreenForFoldPresenter";

    /**
     * Background thread whose looper runs `PixelCopyHandler`; a new one is created on each connect
     * and it is set to null after `stopPixelCopyThread`.
     */
    private HandlerThread pixelCopyThread;
    private PixelCopyHandler pixelCopyHandler;

    /**
     * True only between `connectSubScreen` and `disconnectSubScreen`; callbacks check it so they
     * never touch a released presentation.
     */
    private boolean subScreenConnected = false;

    public SubScreenForFoldPresenter(CameraContext context,
            Engine engine,
            SubScreenForFoldContract.View view) {
        super(context, engine, view);
    }

    /**
     * Returns before setting the flag when there is no sub display, so every later callback keeps
     * skipping its view work and no copy thread is started.
     */
    private void connectSubScreen() {
        Log.v(TAG, "connectSubScreen");

        Display display = FoldUtil.getSubDisplay(mContext);
        if (display == null) {
            Log.e(TAG, "There is no sub screen");
            return;
        }

        mView.initPresentationView(new Presentation(mContext, display));
        mView.showView();
        subScreenConnected = true;

        startPixelCopyThread();
        // Clearing any pending message before sending one keeps a single self-rescheduling copy
        // loop running on this handler.
        pixelCopyHandler.removeMessages(PixelCopyHandler.MSG_COPY_PREVIEW_FRAME);
        pixelCopyHandler.sendEmptyMessage(PixelCopyHandler.MSG_COPY_PREVIEW_FRAME);

        // The swipe button is hidden in play mode, the same rule that `onCameraSettingChanged`
        // applies for `AR_EMOJI_MODE`.
        if (mCameraSettings.getArEmojiMode() != CameraSettings.MODE_PLAY) {
            mView.setSwipeButtonVisibility(View.VISIBLE);
        }
    }

    /**
     * Every caller first checks `subScreenConnected`, so `pixelCopyHandler` was already set by
     * `connectSubScreen` when this runs.
     */
    private void disconnectSubScreen() {
        Log.v(TAG, "disconnectSubScreen");

        mView.hideView();
        mView.releasePresentation();
        subScreenConnected = false;

        // The pending delayed copy is dropped before the looper quits; `join` in
        // `stopPixelCopyThread` then waits for any copy already in progress.
        pixelCopyHandler.removeMessages(PixelCopyHandler.MSG_COPY_PREVIEW_FRAME);
        stopPixelCopyThread();
    }

    /**
     * Both conditions must hold. For example, with the setting on but the front camera selected
     * this returns false, so switching to the front camera disconnects the sub screen.
     */
    private boolean isSubScreenPresentationEnabled() {
        return mCameraSettings.getSubScreenPresentationSetting() == CameraSettings.SUB_SCREEN_PRESENTATION_ON &&
                mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_BACK;
    }

    @Override
    public void start() {
        // With the flag off, `start` and `stop` both return at once, so registration stays
        // symmetric.
        if (!Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FOLD_DEVICE) {
            return;
        }
        // The connection check prevents a second `Presentation` and a second copy thread when
        // `start` runs while already connected.
        if (isSubScreenPresentationEnabled() && !subScreenConnected) {
            connectSubScreen();
        }
        mEngine.getRecordingManager().register(this);
        mEngine.registerShutterEventListener(this);
        mEngine.getShutterTimerManager().registerTimerEventListener(this);
        mEngine.getShutterTimerManager().registerShutterTimerStateListener(this);

        mCameraSettings.registerCameraSettingChangedListener(
                CameraSettings.Key.CAMERA_FACING, this);
        mCameraSettings.registerCameraSettingChangedListener(
                CameraSettings.Key.SUB_SCREEN_PRESENTATION, this);
        mCameraSettings.registerCameraSettingChangedListener(
                CameraSettings.Key.AR_EMOJI_MODE, this);
    }

    @Override
    public void stop() {
        if (!Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FOLD_DEVICE) {
            return;
        }
        if (subScreenConnected) {
            disconnectSubScreen();
        }
        mEngine.getRecordingManager().unregister(this);
        mEngine.unregisterShutterEventListener(this);
        mEngine.getShutterTimerManager().unregisterTimerEventListener(this);
        mEngine.getShutterTimerManager().unregisterShutterTimerStateListener(this);

        mCameraSettings.unregisterCameraSettingChangedListener(
                CameraSettings.Key.CAMERA_FACING, this);
        mCameraSettings.unregisterCameraSettingChangedListener(
                CameraSettings.Key.SUB_SCREEN_PRESENTATION, this);
        mCameraSettings.unregisterCameraSettingChangedListener(
                CameraSettings.Key.AR_EMOJI_MODE, this);
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        Log.v(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + value);
        // Facing and presentation changes ignore `value` and re-evaluate the combined condition.
        // The mode change uses `value` directly and updates the swipe button even while
        // disconnected.
        switch (key) {
            case CAMERA_FACING:
            case SUB_SCREEN_PRESENTATION:
                if (isSubScreenPresentationEnabled()) {
                    if (!subScreenConnected) {
                        connectSubScreen();
                    }
                } else {
                    if (subScreenConnected) {
                        disconnectSubScreen();
                    }
                }
                break;

            case AR_EMOJI_MODE:
                if (value == CameraSettings.MODE_PLAY) {
                    mView.setSwipeButtonVisibility(View.INVISIBLE);
                } else {
                    mView.setSwipeButtonVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onShutter() {
        if (isSubScreenPresentationEnabled() && subScreenConnected) {
            // `runOnUiThread` makes the animation run on the activity's main thread, whatever
            // thread delivers the shutter event.
            mCameraContext.getActivity().runOnUiThread(this::playShutterAnimation);
        }
    }

    @Override
    public void onTimerCanceled() {
        if (isSubScreenPresentationEnabled() && subScreenConnected) {
            mView.setTimerVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSecondTimerEvent(int millisUntilFinished) {
        if (isSubScreenPresentationEnabled() && subScreenConnected) {
            // Integer division truncates. For example, 2999 ms gives 2 and shows image 2, while
            // 999 ms gives 0 and hides the timer.
            int sec = millisUntilFinished / 1000;
            if (sec == 0) {
                mView.setTimerVisibility(View.INVISIBLE);
            } else {
                mView.setTimerVisibility(View.VISIBLE);
                mView.changeTimerImage(sec);
            }
        }
    }

    @Override
    public void onRecordingEvent(RecordingManager.RecordingEvent event) {
        Log.d(TAG, "onRecordingEvent() called with: event = [" + event.toString() + "]");
        // Events that arrive while disconnected are dropped; `connectSubScreen` does not restore
        // the recording indicator afterwards.
        if (!subScreenConnected) {
            return;
        }

        switch (event) {
            case RECORD_STARTED:
                mView.showRecordingIndicator();
                break;
            case RECORD_PAUSED:
                // Pausing passes true and resuming passes false; `onRecordingTrackStarted` also
                // starts with false.
                mView.setTimeBgColor(true);
                break;
            case RECORD_RESUMED:
                mView.setTimeBgColor(false);
                break;
            case RECORD_STOPPED:
            case RECORD_CANCELLED:
                mView.hideRecordingIndicator();
                break;
        }
    }

    @Override
    public void onRecordingMaxDurationReached() {
        // do nothing
    }

    @Override
    public void onRecordingMaxFileSizeReached() {
        // do nothing
    }

    @Override
    public void onStopRecordingRequested() {
        // do nothing
    }

    @Override
    public void onCancelRecordingRequested() {
        // do nothing
    }

    @Override
    public void onRecordingRestricted(boolean isHeating) {
        // do nothing
    }

    @Override
    public void onRecordingTick(long recordingTimeInMilliSec, long currentFileSize) {
        if (!subScreenConnected) {
            return;
        }
        // Milliseconds are truncated to whole seconds, e.g. 61500 becomes 61.
        int sec = (int) (recordingTimeInMilliSec / 1000);
        mView.updateRecordingTime(sec);
    }

    @Override
    public void onRecordingTrackStarted() {
        if (!subScreenConnected) {
            return;
        }
        // The time background is shown only if the camera context reports that recording is in
        // progress.
        if (mCameraContext.isRecording()) {
            mView.setTimeBgColor(false);
            mView.setTimeBgVisibility(true);
        }
    }

    @Override
    public void onShutterTimerStateChanged(int state, int timeRemaining) {
        if (!subScreenConnected) {
            return;
        }
        switch (state) {
            case CAPTURE_TIMER_STARTED:
            case RECORDING_TIMER_STARTED:
                mView.setTimerVisibility(View.VISIBLE);
                // The view is shown for every start, but the progress wheel is skipped when the
                // remaining time equals `TIMER_ONESHOT`.
                if (timeRemaining != Engine.ShutterTimerManager.TIMER_ONESHOT) {
                    mView.startProgressWheelAnimation(timeRemaining);
                }
                break;

            case CAPTURE_TIMER_CANCELED:
            case RECORDING_TIMER_CANCELED:
                mView.setTimerVisibility(View.INVISIBLE);
                break;
        }
    }

    private void playShutterAnimation() {
        mView.startShutterAnimation();
    }

    private void showPreviewBitmap(Bitmap bitmap) {
        mView.updatePreview(bitmap);
    }

    /**
     * Called from the pixel copy thread via `deliverPreviewBitmap`; this hops to the UI thread
     * before the view is updated.
     */
    private void postPreviewBitmap(Bitmap bitmap) {
        mCameraContext.getActivity().runOnUiThread(() -> showPreviewBitmap(bitmap));
    }

    private void startPixelCopyThread() {
        pixelCopyThread = new HandlerThread("PixelCopyThreadForFold");
        pixelCopyThread.start();
        // The handler is bound to this thread's looper, and it is also passed to
        // `PixelCopy.request`. So message handling, copy requests and copy results all run on this
        // one thread.
        pixelCopyHandler = new PixelCopyHandler(this, pixelCopyThread.getLooper());
    }

    /**
     * `join` blocks the caller until the looper has exited, and an interruption is ignored. The
     * handler field is kept and is replaced on the next connect.
     */
    private void stopPixelCopyThread() {
        if (pixelCopyThread != null) {
            pixelCopyThread.quitSafely();
            try {
                pixelCopyThread.join();
            } catch (InterruptedException ignored) {
            }
            pixelCopyThread = null;
        }
    }

    /**
     * Static with a `WeakReference`, so queued messages don't hold the presenter strongly; once it
     * is collected, `handleMessage` ends the loop.
     */
    private static class PixelCopyHandler extends Handler {
        private static final int MSG_COPY_PREVIEW_FRAME = 0x1;
        /**
         * The delay follows each copy request, giving roughly 50 requests per second at most.
         */
        private static final int INTERVAL_COPY_PREVIEW_FRAME = 20;

        private final WeakReference<SubScreenForFoldPresenter> presenterRef;
        /**
         * Read once from the sub display's real size; it stays (0,0) if there is no sub display.
         */
        private final Point surfaceSize = new Point();

        private PixelCopyHandler(SubScreenForFoldPresenter presenter, Looper looper) {
            super(looper);
            presenterRef = new WeakReference<>(presenter);

            Display display = FoldUtil.getSubDisplay(presenter.mContext);
            if (display != null) {
                display.getRealSize(surfaceSize);
            }
        }

        private void copyPreviewFrame() {
            SubScreenForFoldPresenter presenter = presenterRef.get();
            SurfaceView surfaceView = presenter.mEngine.getSurfaceView();
            // Skips this frame until the surface exists, reports created, and has a positive size;
            // the loop still reschedules.
            if (surfaceView == null
                    || !presenter.mEngine.isPreviewSurfaceCreated()
                    || surfaceView.getWidth() <= 0
                    || surfaceView.getHeight() <= 0) {
                return;
            }

            // Long side divided by short side, e.g. a 1080x2340 surface gives about 2.1667. With a
            // 720-wide sub display, the bitmap is 720x1560, always taller than wide.
            double ratio = (double) Math.max(surfaceView.getWidth(),
                    surfaceView.getHeight()) /
                    Math.min(surfaceView.getWidth(),
                            surfaceView.getHeight());
            Bitmap previewBitmap = Bitmap.createBitmap(surfaceSize.x, (int) (surfaceSize.x * ratio), Bitmap.Config.ARGB_8888);

            // An invalid surface makes the request throw `IllegalArgumentException`; the frame is
            // skipped and the next scheduled copy retries.
            try {
                PixelCopy.request(surfaceView, previewBitmap,
                        copyResult -> onPixelCopyResult(presenter, previewBitmap, copyResult),
                        this);
            } catch (IllegalArgumentException ignored) {
                Log.w(TAG, "Surface isn't valid");
                return;
            }
        }

        /**
         * On any result other than success the bitmap is not delivered and is only logged.
         */
        private static void onPixelCopyResult(SubScreenForFoldPresenter presenter, Bitmap bitmap, int copyResult) {
            if (copyResult == PixelCopy.SUCCESS) {
                deliverPreviewBitmap(presenter, bitmap);
            } else {
                Log.e(TAG, "copy failed : " + copyResult);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (presenterRef.get() == null) {
                Log.w(TAG, "handleMessage - presenter is not running, return.");
                return;
            }

            if (msg.what == MSG_COPY_PREVIEW_FRAME) {
                copyPreviewFrame();
                // Rescheduled after every copy attempt, whether or not a bitmap was requested.
                sendEmptyMessageDelayed(MSG_COPY_PREVIEW_FRAME, INTERVAL_COPY_PREVIEW_FRAME);
            }
        }
    }

    /**
     * Static bridge that lets the nested static handler reach the presenter's private posting
     * method.
     */
    static void deliverPreviewBitmap(SubScreenForFoldPresenter presenter, Bitmap bitmap) {
        presenter.postPreviewBitmap(bitmap);
    }

    /**
     * Stores the rear selfie setting before asking `SemWindowManager` to force the default display
     * device.
     */
    @Override
    public void onRearSelfieOn() {
        Log.i(TAG, "onRearSelfieOn");
        mCameraSettings.setRearSelfie(CameraSettings.REAR_SELFIE_ON);
        SemWindowManager.getInstance().setForcedDefaultDisplayDevice(5);
    }

    /**
     * The sub screen timer is driven only by second events and state changes; one-shot events
     * leave it unchanged.
     */
    @Override
    public void onOneShotTimerEvent(int millisUntilFinished) {
        /* not handled */
    }
}
