/*
 * Runs panorama capture on top of a native stitching library. Preview frames are copied into a
 * small buffer deque and handed to a cached thread pool. There a task either sends a scaled RGBA
 * live preview (when idle) or feeds the frame through the library's frame selection, add and
 * UI-image steps (while capturing). A state machine guarded by mLock orders the calls:
 * onInitialized, startCapture, then stopCapture or cancelCapture, and finally onDeinitialized.
 * Stopping runs on the pool: it posts the thumbnail saved from the first added frame, asks the
 * library to stitch, and blocks until the result callback signals a second lock's condition.
 * Progress, errors, direction, UI strips and the stitched result all leave through the node
 * callback.
 */
package com.samsung.android.camera.core2.node.panorama;

import android.graphics.Point;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.util.BufferDeque;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.camera.core2.util.StringUtils;
import com.samsung.android.panorama.AddImage;
import com.samsung.android.panorama.CaptureParam;
import com.samsung.android.panorama.InitParam;
import com.samsung.android.panorama.Interface;
import com.samsung.android.panorama.PanoCallbackInterface;
import com.samsung.android.panorama.ResultParam;
import com.samsung.android.panorama.SelectFrames;
import com.samsung.android.panorama.UpdateUIImage;
import com.sec.android.app.TraceWrapper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PanoramaNode extends PanoramaNodeBase {
    private static final CLog.Tag SEC_PANORAMA_TAG = new CLog.Tag("PanoramaNode");
    private static final boolean DEBUG = false;

    /**
     * Limits checked during capture: more than 75 trace-direction errors with no plain success in
     * between, or more than 100 frames before any direction is found, end the capture with an
     * error; at most two preview tasks may be pending at once.
     */
    private static final int MAX_ERROR_COUNT = 75;
    private static final int MAX_NO_DIRECTION_COUNT = 100;
    private static final int MAX_CONCURRENT_PREVIEW_TASK = 2;

    private final PanoramaInitParam mInitParam;
    private final NodeCallback mNodeCallback;

    /**
     * Pool task queued by processPreview, one per accepted frame. It holds mLock for its whole
     * run, so it never overlaps a state change, a stop or a deinit. In INITIALIZED it only renders
     * the live preview. In CAPTURE a false result from panoramaCapture moves the node to
     * WAIT_CAPTURE. That state is outside this switch, so frames stop reaching the library until
     * stopCapture or cancelCapture is called.
     */
    private final Runnable mPanoramaPreviewTask = new Runnable() {
        @Override
        public void run() {
            mLock.lock();
            try {
                switch (mState) {
                    case INITIALIZED:
                    case CAPTURE:
                        try {
                            // Takes a slot from the deque filled by processPreview. The slot goes
                            // back to the deque only when it carried a buffer, after the frame has
                            // been fully used.
                            BufferDeque.BufferSlot slot = mBufferDeque.removeLastBufferAndClear();
                            ImageBuffer buffer = slot.getBuffer();
                            if (buffer != null) {
                                if (mState == State.INITIALIZED) {
                                    postLivePreview(buffer);
                                } else {
                                    if (!panoramaCapture(buffer)) {
                                        mState = State.WAIT_CAPTURE;
                                    }
                                }
                                mBufferDeque.releaseBuffer(slot);
                            }
                        } catch (Exception e) {
                            CLog.w(SEC_PANORAMA_TAG, "PanoramaPreviewTask fail - " + e);
                        }
                        break;
                    default:
                        break;
                }
            } finally {
                mLock.unlock();
            }
        }
    };

    /**
     * Pool task queued by stopCapture. stopCapture holds mLock while submitting and sets STOP
     * before releasing it, so this task, which needs mLock first, sees STOP unless a cancel or
     * deinit took the lock in between and reset the state. In that case it skips the stitch.
     */
    private final Runnable mStopTask = new Runnable() {
        @Override
        public void run() {
            mLock.lock();
            try {
                if (mState != State.STOP) {
                    CLog.w(SEC_PANORAMA_TAG, "stopTask - state %s, skip stitch work", mState.name());
                    return;
                }

                TraceWrapper.traceBegin("PanoramaNode-stopTask");

                // wait for terminating stitch work after calling stop()
                mStitchLock.lock();
                try {
                    // The thumbnail goes out before stitching starts. It holds the frame saved by
                    // saveThumbnail on the first successful addImage of this capture.
                    postThumbnail();
                    int ret = mPanoramaInterface.stop();
                    // On a stop failure no result callback is expected, so the task does not wait.
                    // It reports error code 0 and still falls through to clear the deque and
                    // return to INITIALIZED.
                    if (ret != 0) {
                        CLog.e(SEC_PANORAMA_TAG, "stopTask - PanoramaInterface.stop fail(%d)", ret);
                        mNodeCallback.onPanoramaError(0);
                    } else {
                        mStitchCondition.awaitUninterruptibly();
                    }
                } finally {
                    mStitchLock.unlock();
                }

                // Stale frames queued during the stitch are dropped, and the node returns to
                // INITIALIZED so that live preview resumes.
                mBufferDeque.clear();
                mState = State.INITIALIZED;

                TraceWrapper.traceEnd();
            } finally {
                mLock.unlock();
            }
        }
    };

    /**
     * Library callbacks. onResult must end by calling signalToStitchCondition on every path, valid
     * or not, or the stop task waiting on mStitchCondition never wakes.
     */
    private final PanoCallbackInterface mPanoramaInterfaceCallback = new PanoCallbackInterface() {
        @Override
        public void onProgress(int progress) {
            CLog.i(SEC_PANORAMA_TAG, "onProgress - %d", progress);
            mNodeCallback.onPanoramaProgressStitching(progress);
        }

        @Override
        public void onResult(ResultParam result) {
            // A result with an empty buffer or a non-positive size is reported as error code 0
            // instead of being passed on, and the waiting stop task is still released.
            if (result.panoramaJPEG.capacity() < 1 || result.panoramaJPEGSize < 1) {
                CLog.e(SEC_PANORAMA_TAG, "onResult - panoramaJPEG capacity(%d) or panoramaJPEGSize(%d) is less than 1",
                        result.panoramaJPEG.capacity(), result.panoramaJPEGSize);
                mNodeCallback.onPanoramaError(0);
                signalToStitchCondition();
                return;
            }
            if (result.width < 1 || result.height < 1) {
                CLog.e(SEC_PANORAMA_TAG, "onResult - result width(%d) or height(%d) is less than 1",
                        result.width, result.height);
                mNodeCallback.onPanoramaError(0);
                signalToStitchCondition();
                return;
            }

            CLog.i(SEC_PANORAMA_TAG, "onResult - jpeg buffer %s buffer size %d width %d height %d orientation %d " +
                            "croppedWidth %d croppedHeight %d fullPanoWidth %d", result.panoramaJPEG,
                    result.panoramaJPEGSize, result.width, result.height, result.orientation,
                    result.croppedWidth, result.croppedHeight, result.fullPanoWidth);
            // Wraps only the first panoramaJPEGSize bytes of the library's buffer, so capacity
            // beyond the encoded length is not exposed.
            DirectBuffer resultBuffer = DirectBuffer.wrap(result.panoramaJPEG, 0, result.panoramaJPEGSize, false);
            Size size = new Size(result.width, result.height);
            // For 90 or 270 degree results only the cropped size is swapped. For example,
            // croppedWidth 4000, croppedHeight 1000 at orientation 90 gives croppedSize 1000x4000,
            // while size stays width x height as reported.
            boolean isOrientationSwapped = (result.orientation == 90 || result.orientation == 270);
            Size croppedSize = (isOrientationSwapped) ? new Size(result.croppedHeight, result.croppedWidth)
                    : new Size(result.croppedWidth, result.croppedHeight);
            PanoramaCaptureResult ret = new PanoramaCaptureResult(resultBuffer, size, croppedSize,
                    result.fullPanoWidth, result.orientation, isOrientationSwapped, null);
            mNodeCallback.onPanoramaCaptureResult(ret);
            signalToStitchCondition();
        }
    };

    /**
     * Runs both the preview tasks and the stop task. release shuts it down, after which
     * processPreview stops submitting.
     */
    private final ExecutorServiceEx mPanoramaThreadPool = new ExecutorServiceEx(Executors.newCachedThreadPool());
    /**
     * Pending preview task futures. The list is synchronized because processPreview adds to it on
     * the caller's thread without mLock, while onDeinitialized clears it under mLock.
     */
    private final List<Future<?>> mPreviewTaskFutures = Collections.synchronizedList(new ArrayList<>());
    /**
     * mLock guards mState and every call into the library. mStitchLock and mStitchCondition only
     * pair the stop task's wait with the result callback.
     */
    private final ReentrantLock mLock = new ReentrantLock();
    private final ReentrantLock mStitchLock = new ReentrantLock();
    private final Condition mStitchCondition = mStitchLock.newCondition();

    private State mState = State.NONE;
    private Interface mPanoramaInterface;

    /**
     * Buffers allocated once in onInitialized and reused for every frame. The UI NV21 and RGBA
     * buffers are sized for the larger sweep direction, and the thumbnail buffer for
     * thumbnailSize.
     */
    private DirectBuffer mUIImageBuffer;
    private DirectBuffer mUIImageRgbaBuffer;
    private DirectBuffer mThumbnailBuffer;
    private DirectBuffer mScaledLivePreviewRgbaBuffer;

    private BufferDeque mBufferDeque;

    private Size mScaledPreviewSize;
    private Size mMaxUISize;
    private Size mMinUIUpdateSize;

    /**
     * Extent of the last posted UI image along the sweep axis: width for horizontal, height for
     * vertical. startCapture resets it to 0, which makes the next post send the full image.
     */
    private int mPreUIImageSize = 0;
    private int mFrameCnt;
    private int mMaxFrameCnt;
    private int mErrTraceCnt;
    private int mNoDirectionCnt;
    private int mAddCnt;
    /**
     * mDirection starts as the library's unknown value 0. Once detected it holds the node's own
     * code: 1 or 2 for horizontal, 4 or 8 for vertical. That is the value posted through
     * onPanoramaDirectionChanged and switched on in postUIImage.
     */
    private int mDeviceOrientation;
    private int mDirection;

    /**
     * Return codes of selectFrames. Values above the warning base are non-fatal warnings tested
     * bit by bit. Values above the error base, up to the warning base, are compared exactly in
     * isPanoramaCaptureErrorDetected.
     */
    private static final int PANORAMA_INTERFACE_ERR_NONE = 0x00000000;
    private static final int PANORAMA_INTERFACE_ERR_BASE = 0x00007000;
    private static final int PANORAMA_INTERFACE_ERR_TRACE_DIRECTION = PANORAMA_INTERFACE_ERR_BASE + 1; // error in processing trace direction detection
    private static final int PANORAMA_INTERFACE_ERR_TRACE_DIRECTION_BACK = PANORAMA_INTERFACE_ERR_BASE + 17; // alert when trace direction up and down back
    private static final int PANORAMA_INTERFACE_ERR_TRACE_LESS_FEATURE = PANORAMA_INTERFACE_ERR_BASE + 3; // fail trace with low feature

    private static final int PANORAMA_INTERFACE_WARN_BASE = 0x00008000;
    private static final int PANORAMA_INTERFACE_WARN_MOVE_SLOPE = PANORAMA_INTERFACE_WARN_BASE + 1; // slope
    private static final int PANORAMA_INTERFACE_WARN_SHAKE_TOO_BIG = PANORAMA_INTERFACE_WARN_BASE + 32; // shake too big
    private static final int PANORAMA_INTERFACE_WARN_TRACE_LITTLE_QUICK = PANORAMA_INTERFACE_WARN_BASE + 128; // trace little or quick

    /**
     * Direction values reported by the library in SelectFrames.direction.
     * detectPanoramaFrameDirection maps them to the node's codes stored in mDirection.
     */
    private static final int PANORAMA_INTERFACE_DIRECTION_UNKNOWN = 0;
    private static final int PANORAMA_INTERFACE_DIRECTION_LEFT2RIGHT = 1;
    private static final int PANORAMA_INTERFACE_DIRECTION_RIGHT2LEFT = 2;
    private static final int PANORAMA_INTERFACE_DIRECTION_TOP2BOTTOM = 3;
    private static final int PANORAMA_INTERFACE_DIRECTION_BOTTOM2TOP = 4;

    public PanoramaNode(PanoramaInitParam initParam, NodeCallback callback) {
        // Fails fast on a null init parameter or callback, so later code can use both without
        // checks.
        super(1290100, SEC_PANORAMA_TAG, DEBUG);
        CLog.i(SEC_PANORAMA_TAG, "PanoramaNode - %s, %s", initParam, callback);
        ConditionChecker.checkNotNull(initParam, "panoramaInitParam");
        ConditionChecker.checkNotNull(callback, "callback");
        mInitParam = initParam;
        mNodeCallback = callback;
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> initSettings) {
        CLog.i(SEC_PANORAMA_TAG, "onInitialized");
        mLock.lock();
        // Valid only from NONE or INITIALIZED, per the transition table. Holding mLock keeps
        // preview tasks from running against half-built buffers.
        try {
            mState.checkTransitState(State.INITIALIZED);

            mPanoramaInterface = new Interface(mPanoramaInterfaceCallback, mInitParam.context);
            InitParam panoramaInitParam = new InitParam(mInitParam.maxFrameCount, mInitParam.maxHorizontalRate,
                    mInitParam.maxVerticalRate, mInitParam.previewSize.getWidth(), mInitParam.previewSize.getHeight(),
                    mInitParam.cameraOrientation, mInitParam.scaleRate, mInitParam.scaleRate,
                    mInitParam.verticalViewAngle, mInitParam.horizontalViewAngle);
            int ret = mPanoramaInterface.init(panoramaInitParam);
            if (ret != 0) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "onInitialized - initialization for panorama library fail(%d)", ret));
            }

            // Example: a 1920x1080 preview with scaleRate 4 gives a 480x270 scaled preview, a
            // minimum UI step of 240x136 (135 rounded up to a multiple of 4), and, with
            // maxHorizontalRate 8, a maximum UI width of 3840.
            mScaledPreviewSize = new Size(CalculationUtils.alignDown(
                    mInitParam.previewSize.getWidth() / mInitParam.scaleRate, 2),
                    CalculationUtils.alignDown(mInitParam.previewSize.getHeight() / mInitParam.scaleRate, 2));
            // The RGBA buffers reserve extra bytes beyond width*height*4 for the marker size
            // reported by ImageUtils. Every copy out of them includes those bytes.
            mScaledLivePreviewRgbaBuffer = DirectBuffer.allocate(
                    ImgFormat.FLEX_RGBA_8888.getBufferSize(mScaledPreviewSize, null)
                            + ImageUtils.getRGBAMakerSize());
            mMinUIUpdateSize = new Size(CalculationUtils.alignUp(mScaledPreviewSize.getWidth() / 2, 4),
                    CalculationUtils.alignUp(mScaledPreviewSize.getHeight() / 2, 4));
            mMaxUISize = new Size(CalculationUtils.alignDown(mInitParam.previewSize.getWidth()
                    * mInitParam.maxHorizontalRate / mInitParam.scaleRate, 2),
                    CalculationUtils.alignDown(mInitParam.previewSize.getHeight()
                            * mInitParam.maxVerticalRate / mInitParam.scaleRate, 2));
            mThumbnailBuffer = DirectBuffer.allocate(ImageUtils.getNV21BufferSize(mInitParam.thumbnailSize));
            Size horizontalUISize = new Size(mMaxUISize.getWidth(), CalculationUtils.alignDown(
                    mInitParam.previewSize.getHeight() / mInitParam.scaleRate, 2));
            Size verticalUISize = new Size(CalculationUtils.alignDown(mInitParam.previewSize.getWidth()
                    / mInitParam.scaleRate, 2), mMaxUISize.getHeight());
            // A horizontal sweep needs maxUIWidth x scaledHeight, and a vertical sweep needs
            // scaledWidth x maxUIHeight. The buffers are sized for the larger area, so one pair
            // serves either direction. For example, 3840x270 beats 480x540, so the horizontal size
            // is used.
            if (horizontalUISize.getWidth() * horizontalUISize.getHeight()
                    > verticalUISize.getWidth() * verticalUISize.getHeight()) {
                mUIImageBuffer = DirectBuffer.allocate(ImageUtils.getNV21BufferSize(horizontalUISize));
                mUIImageRgbaBuffer = DirectBuffer.allocate(ImgFormat.FLEX_RGBA_8888
                        .getBufferSize(horizontalUISize, null) + ImageUtils.getRGBAMakerSize());
            } else {
                mUIImageBuffer = DirectBuffer.allocate(ImageUtils.getNV21BufferSize(verticalUISize));
                mUIImageRgbaBuffer = DirectBuffer.allocate(ImgFormat.FLEX_RGBA_8888
                        .getBufferSize(verticalUISize, null) + ImageUtils.getRGBAMakerSize());
            }

            // Three reusable slots, each big enough for a padded NV21 copy of the full preview
            // frame.
            mBufferDeque = new BufferDeque(3, ImageUtils.getPaddedNV21BufferSize(mInitParam.previewSize));
            mState = State.INITIALIZED;
        } finally {
            mLock.unlock();
        }

        // The parent's initialization runs only after the lock is released and the state is
        // INITIALIZED. If the library's init fails, the exception skips it entirely.
        super.onInitialized(initSettings);
    }

    @Override
    protected Image processPreview(Image image, ExtraBundle extraBundle) {
        // The state is read without mLock on the preview thread. A stale read at worst queues one
        // frame that the task then ignores after checking the state again under the lock.
        switch (mState) {
            case INITIALIZED:
            case CAPTURE:
                if (mPanoramaThreadPool.isShutdown()) {
                    // skipping is acceptable
                    break;
                }
                // Frames are dropped, not queued, when two preview tasks are already pending. This
                // bounds latency, and the deque only ever holds recent frames.
                if (checkPreviewTaskFuture()) {
                    BufferDeque bufferDeque = mBufferDeque;
                    if (bufferDeque != null) {
                        // The frame is copied into the deque before the task is submitted. A
                        // rejected submit after shutdown leaves a copy that the next task or
                        // deinit clears.
                        bufferDeque.addLastBuffer(image, null);
                        try {
                            Future<?> future = mPanoramaThreadPool.submit(mPanoramaPreviewTask);
                            mPreviewTaskFutures.add(future);
                        } catch (RejectedExecutionException e) {
                            // skipping is acceptable
                        }
                    }
                }
                break;
        }
        // The image is always returned unchanged, so downstream nodes see every frame whether or
        // not the panorama path used it.
        return image;
    }

    @Override
    public void release() {
        CLog.i(SEC_PANORAMA_TAG, "release");
        // Stops the pool before the parent releases, so no preview or stop task runs against the
        // torn-down node.
        mPanoramaThreadPool.shutdownSafely(SEC_PANORAMA_TAG, 3);
        super.release();
    }

    @Override
    protected void onDeinitialized() {
        CLog.i(SEC_PANORAMA_TAG, "onDeinitialized");
        mLock.lock();
        try {
            // An active capture is cancelled first, because the transition table only allows NONE
            // from INITIALIZED. If cancel fails, the state is forced to INITIALIZED so teardown
            // can still go on.
            switch (mState) {
                case CAPTURE:
                case WAIT_CAPTURE:
                case STOP:
                    try {
                        cancelCapture();
                    } catch (InvalidOperationException e) {
                        CLog.e(SEC_PANORAMA_TAG, "onDeinitialized - " + e);
                        mState = State.INITIALIZED;
                    }
                    break;
            }

            mState.checkTransitState(State.NONE);

            int ret = mPanoramaInterface.deinit();
            if (ret != 0) {
                CLog.e(SEC_PANORAMA_TAG, "onDeinitialized - PanoramaInterface.deinit fail(%d)", ret);
            }

            if (mBufferDeque != null) {
                mBufferDeque.close();
                mBufferDeque = null;
            }

            mPreviewTaskFutures.clear();
            mState = State.NONE;
        } catch (Exception e) {
            CLog.e(SEC_PANORAMA_TAG, "onDeinitialized fail - " + e);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        CLog.i(SEC_PANORAMA_TAG, "setDeviceOrientation - " + deviceOrientation);
        mDeviceOrientation = deviceOrientation;
    }

    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    /**
     * Motion stitching is not supported here: the setter ignores its argument and the getter
     * always returns false.
     */
    @Override
    public void setMotionStitchingEnable(boolean enabled) {}

    @Override
    public boolean getMotionStitchingEnable() {
        return false;
    }

    @Override
    public float getHorizontalViewAngleFactor() {
        CLog.v(SEC_PANORAMA_TAG, "getHorizontalViewAngleFactor");
        mLock.lock();
        try {
            // Both angle-factor getters require onInitialized to have run, since
            // mPanoramaInterface exists only after it.
            mState.checkStateNot(State.NONE);

            return mPanoramaInterface.getHorizontalViewAngleFactor();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public float getVerticalViewAngleFactor() {
        CLog.v(SEC_PANORAMA_TAG, "getVerticalViewAngleFactor");
        mLock.lock();
        try {
            mState.checkStateNot(State.NONE);

            return mPanoramaInterface.getVerticalViewAngleFactor();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void startCapture() {
        CLog.i(SEC_PANORAMA_TAG, "startCapture");
        TraceWrapper.traceBegin("PanoramaNode-startCapture");
        mLock.lock();
        try {
            // Allowed only from INITIALIZED. Counters and the deque are reset only after the
            // library accepts the capture, so a failed capture() leaves the previous state
            // untouched.
            mState.checkTransitState(State.CAPTURE);

            // The library receives the image orientation derived from device orientation, lens
            // facing and sensor orientation. The second and third CaptureParam arguments are fixed
            // at 0 and false, and the log reads the latter as isMotionPanorama.
            int orientation = ImageUtils.getImageOrientation(mDeviceOrientation, mInitParam.lensFacing,
                    mInitParam.cameraOrientation);
            CaptureParam panoramaCaptureParam = new CaptureParam(orientation, 0, false);
            CLog.v(SEC_PANORAMA_TAG, "startCapture - panoramaCaptureParam deviceOrientation %d motionPanoramaEnabled %b",
                    panoramaCaptureParam.deviceOrientation, panoramaCaptureParam.isMotionPanorama);
            int ret = mPanoramaInterface.capture(panoramaCaptureParam);
            if (ret != 0) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "startCapture - PanoramaInterface.capture fail(%d)", ret));
            }

            mErrTraceCnt = 0;
            mNoDirectionCnt = 0;
            mFrameCnt = 0;
            mMaxFrameCnt = mInitParam.maxFrameCount;
            mAddCnt = 0;
            mDirection = PANORAMA_INTERFACE_DIRECTION_UNKNOWN;
            mPreUIImageSize = 0;
            // Frames queued while idle are discarded, so the first frame handed to selectFrames
            // was taken after capture began.
            mBufferDeque.clear();
            mState = State.CAPTURE;
        } finally {
            mLock.unlock();
        }
        TraceWrapper.traceEnd();
    }

    @Override
    public void stopCapture() {
        CLog.i(SEC_PANORAMA_TAG, "stopCapture");
        mLock.lock();
        try {
            // Allowed from CAPTURE or WAIT_CAPTURE. The stitch itself runs in mStopTask on the
            // pool, so this call returns without waiting for the result.
            mState.checkTransitState(State.STOP);

            try {
                mPanoramaThreadPool.submit(mStopTask);
            } catch (RejectedExecutionException e) {
                throw new InvalidOperationException("stopCapture fail - " + e);
            }

            mState = State.STOP;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void cancelCapture() {
        CLog.i(SEC_PANORAMA_TAG, "cancelCapture");
        TraceWrapper.traceBegin("PanoramaNode-cancelCapture");
        mLock.lock();
        try {
            // INITIALIZED is reachable from every state except NONE, including itself, so
            // cancelling while idle still calls the library's cancel. A queued stop task later
            // sees INITIALIZED and skips its stitch.
            mState.checkTransitState(State.INITIALIZED);

            int ret = mPanoramaInterface.cancel();
            if (ret != 0) {
                throw new InvalidOperationException(String.format(
                        Locale.UK, "cancelCapture - PanoramaInterface.cancel fail(%d)", ret));
            }
            mState = State.INITIALIZED;
        } finally {
            mLock.unlock();
        }
        TraceWrapper.traceEnd();
    }

    /**
     * Drops finished futures, then allows a new task only while fewer than two are pending.
     */
    private boolean checkPreviewTaskFuture() {
        mPreviewTaskFutures.removeIf(Future::isDone);
        return mPreviewTaskFutures.size() < MAX_CONCURRENT_PREVIEW_TASK;
    }

    /**
     * Runs one capture frame through the library and returns false when capture must stop feeding
     * frames (error, frame limit, or progress above 95). Returns true when the frame was skipped
     * or used and capture may continue. The caller turns false into WAIT_CAPTURE.
     */
    private boolean panoramaCapture(ImageBuffer buffer) {
        //create panorama interface image(SelectFrames)
        ByteBuffer byteBuffer = buffer.rentByteBuffer();
        // Rewinding makes the library read the frame from offset 0. The row stride and height
        // slice tell it the padded layout of the NV21 copy.
        byteBuffer.rewind();
        StrideInfo strideInfo = buffer.getImageInfo().getStrideInfo();
        SelectFrames panoramaSelectedImage = new SelectFrames(
                byteBuffer, strideInfo.getRowStride(), strideInfo.getHeightSlice());
        //run panorama interface
        int ret = mPanoramaInterface.selectFrames(panoramaSelectedImage);
        // The rented buffer is returned right after selectFrames. Later steps here use only the
        // SelectFrames fields, and the thumbnail step rents from the ImageBuffer again.
        buffer.returnByteBuffer(byteBuffer);
        CLog.i(SEC_PANORAMA_TAG, "PanoramaInterface.selectFrames(%d) outputOffset.x %d, outputOffset.y %d, " +
                "selected %d, direction %d", ret, panoramaSelectedImage.point_x, panoramaSelectedImage.point_y,
                panoramaSelectedImage.select, panoramaSelectedImage.direction);

        if (isPanoramaCaptureErrorDetected(ret)) {
            return false;
        }

        if (!detectPanoramaFrameDirection(panoramaSelectedImage)) {
            return false;
        }

        // Offset updates are posted only once at least two frames have been added.
        if (mAddCnt > 1) {
            mNodeCallback.onPanoramaRectChanged(new Point(panoramaSelectedImage.point_x, panoramaSelectedImage.point_y));
        }

        // A frame that the library does not select is not counted toward the frame limit and still
        // keeps capture running.
        if (panoramaSelectedImage.select == 0) {
            CLog.w(SEC_PANORAMA_TAG, "processCapture - preview is not selected, skip addImage");
            return true;
        }

        // Only selected frames count. With maxFrameCount 20 the limit is 19, so the 19th selected
        // frame reports error code 3 and ends the capture before addImage, leaving at most 18
        // added frames.
        mFrameCnt++;
        int outputImageLimit = mMaxFrameCnt - 1;
        if (outputImageLimit <= mFrameCnt) {
            CLog.e(SEC_PANORAMA_TAG, "processCapture - max frame count is reached");
            mNodeCallback.onPanoramaError(3);
            return false;
        }
        AddImage panoramaAddImage = new AddImage();
        // A failed addImage is logged and capture continues. mAddCnt is not advanced, so the
        // thumbnail and direction steps wait for a later successful add.
        ret = mPanoramaInterface.addImage(panoramaAddImage);
        if (ret != 0) {
            CLog.w(SEC_PANORAMA_TAG, "processCapture - PanoramaInterface.addImage fail(%d)", ret);
            return true;
        }

        // mAddCnt is incremented inside this log call's arguments. The log call is the only place
        // the add count advances.
        CLog.i(SEC_PANORAMA_TAG, "processCapture - addCount %d", ++mAddCnt);
        // Progress above 95 sends notification 1 and stops feeding frames. Otherwise notification
        // 0 is sent for each successful add.
        if (panoramaAddImage.stitchProgress > 95) {
            CLog.w(SEC_PANORAMA_TAG, "processCapture - stitchProgress is reached 95%%");
            mNodeCallback.onPanoramaNotify(1);
            return false;
        }

        mNodeCallback.onPanoramaNotify(0);

        // The first successful add saves the thumbnail that mStopTask posts later. The second
        // posts the detected direction, which is also the point from which UI images and offsets
        // are sent.
        if (mAddCnt == 1) {
            if (!saveThumbnail(buffer)) {
                CLog.e(SEC_PANORAMA_TAG, "processCapture - saveThumbnail fail");
                mNodeCallback.onPanoramaError(-1);
                return false;
            }
        } else if (mAddCnt == 2) {
            CLog.i(SEC_PANORAMA_TAG, "processCapture - post Direction(%d)", mDirection);
            mNodeCallback.onPanoramaDirectionChanged(mDirection);
        }

        // The library writes the packed NV21 UI image into the shared mUIImageBuffer. postUIImage
        // converts it to RGBA before the buffer is returned.
        byteBuffer = mUIImageBuffer.rentByteBuffer();
        byteBuffer.rewind();
        UpdateUIImage panoramaUpdateUIImage = new UpdateUIImage(byteBuffer);
        ret = mPanoramaInterface.updateUIImage(panoramaUpdateUIImage);
        if (ret != 0) {
            CLog.e(SEC_PANORAMA_TAG, "processCapture - PanoramaInterface.updateUIImage fail(%d)", ret);
        } else {
            // in case of (mAddCnt >= 2), UI image can be updatable
            if (mAddCnt >= 2) {
                postUIImage(panoramaUpdateUIImage);
            }
        }
        mUIImageBuffer.returnByteBuffer(byteBuffer);
        return true;
    }

    /**
     * Converts the packed NV21 UI image to RGBA and posts only a strip of it along the sweep axis.
     * On the first post (mPreUIImageSize 0) the strip is the whole image. After that it is the
     * growth since the last post, rounded up to a multiple of 4, but at least the minimum UI step.
     * Any early return leaves mPreUIImageSize unchanged, so the skipped growth is counted in the
     * next post.
     */
    private void postUIImage(UpdateUIImage updateUIImage) {

        int uiImagePartialWidth = updateUIImage.UIWidth;
        int uiImagePartialHeight = updateUIImage.UIHeight;
        int qurammMaxResizeSize;
        switch (mDirection) {
            case PANORAMA_INTERFACE_DIRECTION_LEFT2RIGHT:
            case PANORAMA_INTERFACE_DIRECTION_RIGHT2LEFT: {
                if (mPreUIImageSize > 0) {
                    // Worked example with a minimum step of 240: the previous width is 600. A new
                    // width of 700 gives diff 100, so a 240-wide strip is sent. A new width of
                    // 1000 gives diff 400, so a 400-wide strip is sent. A new width of 550 is
                    // skipped.
                    int diff = updateUIImage.UIWidth - mPreUIImageSize;
                    if (diff < 0) {
                        CLog.e(SEC_PANORAMA_TAG, "postUIImage - width(%d) is lower than preUIImageSize(%d)(may be Lib bug)",
                                updateUIImage.UIWidth, mPreUIImageSize);
                        return;
                    } else {
                        if (diff > mMinUIUpdateSize.getWidth()) {
                            uiImagePartialWidth = CalculationUtils.alignUp(diff, 4);
                        } else {
                            if (updateUIImage.UIWidth < mMinUIUpdateSize.getWidth()) {
                                CLog.e(SEC_PANORAMA_TAG, "postUIImage - width(%d) is lower than minUIUpdateSize(%d)",
                                        updateUIImage.UIWidth, mMinUIUpdateSize.getWidth());
                                return;
                            }
                            uiImagePartialWidth = mMinUIUpdateSize.getWidth();
                        }
                    }
                }
                mPreUIImageSize = updateUIImage.UIWidth;
                qurammMaxResizeSize = mMaxUISize.getWidth();
            }
            break;
            // 4 and 8 are the node's vertical codes set in detectPanoramaFrameDirection
            // (bottom-to-top and top-to-bottom). The library values 3 and 4 never reach
            // mDirection.
            case 4:
            case 8: {
                if (mPreUIImageSize > 0) {
                    int diff = updateUIImage.UIHeight - mPreUIImageSize;
                    if (diff < 0) {
                        CLog.e(SEC_PANORAMA_TAG, "postUIImage - height(%d) is lower than preUIImageSize(%d)(may be Lib bug)",
                                updateUIImage.UIHeight, mPreUIImageSize);
                        return;
                    } else {
                        if (diff > mMinUIUpdateSize.getHeight()) {
                            uiImagePartialHeight = CalculationUtils.alignUp(diff, 4);
                        } else {
                            if (updateUIImage.UIHeight < mMinUIUpdateSize.getHeight()) {
                                CLog.e(SEC_PANORAMA_TAG, "postUIImage - height(%d) is lower than minUIUpdateSize(%d)",
                                        updateUIImage.UIHeight, mMinUIUpdateSize.getHeight());
                                return;
                            }
                            uiImagePartialHeight = mMinUIUpdateSize.getHeight();
                        }
                    }
                }
                mPreUIImageSize = updateUIImage.UIHeight;
                qurammMaxResizeSize = mMaxUISize.getHeight();
            }
            break;
            // An unknown direction posts nothing. postUIImage is only called once two frames were
            // added, and by then detectPanoramaFrameDirection has set a known direction.
            default: {
                CLog.e(SEC_PANORAMA_TAG, "postUIImage - direction(%d) is unknown", mDirection);
                return;
            }
        }
        CLog.i(SEC_PANORAMA_TAG, "postUIImage - uiImageWidth %d, uiImageHeight %d, partialWidth %d, partialHeight %d",
                updateUIImage.UIWidth, updateUIImage.UIHeight, uiImagePartialWidth, uiImagePartialHeight);
        // The direction and the maximum UI extent along the sweep axis go to the converter
        // together with the full and partial sizes. The RGBA result is read from the start of
        // mUIImageRgbaBuffer.
        if (!ImageUtils.convertPackedNV21ToRGBA_Partial(mUIImageBuffer, mUIImageRgbaBuffer,
                mDirection, updateUIImage.UIWidth, updateUIImage.UIHeight,
                uiImagePartialWidth, uiImagePartialHeight, true, 0, qurammMaxResizeSize)) {
            CLog.e(SEC_PANORAMA_TAG, "postUIImage - convertPackedNV21ToRGBA_Partial fail");
            return;
        }
        // The posted array is sized for the partial strip plus the RGBA marker bytes, so only that
        // prefix of the RGBA buffer is copied.
        byte[] ui = new byte[ImgFormat.FLEX_RGBA_8888.getBufferSize(new Size(uiImagePartialWidth,
                uiImagePartialHeight), null) + ImageUtils.getRGBAMakerSize()];
        mUIImageRgbaBuffer.rewind();
        mUIImageRgbaBuffer.get(ui);
        mNodeCallback.onPanoramaUIImageData(ui);
    }

    /**
     * Resizes the full padded NV21 preview frame to the scaled RGBA size with bilinear filtering.
     * It posts a fresh copy of the whole RGBA buffer, marker bytes included, so the shared buffer
     * can be reused by the next frame.
     */
    private void postLivePreview(ImageBuffer buffer) {
        StrideInfo strideInfo = buffer.getImageInfo().getStrideInfo();
        if(!ImageUtils.quramResizeNV21ToRGBA(buffer, mScaledLivePreviewRgbaBuffer,
                mInitParam.previewSize.getWidth(), mInitParam.previewSize.getHeight(),
                strideInfo.getRowStride(), strideInfo.getHeightSlice(),
                mScaledPreviewSize.getWidth(), mScaledPreviewSize.getHeight(),
                true, ImageUtils.QuramResizeType.BILINEAR)) {
            CLog.e(SEC_PANORAMA_TAG, "postLivePreview fail - quramResizeNV21ToRGBA fail");
        } else {
            byte[] livePreview = new byte[mScaledLivePreviewRgbaBuffer.capacity()];
            mScaledLivePreviewRgbaBuffer.rewind();
            mScaledLivePreviewRgbaBuffer.get(livePreview);
            mNodeCallback.onPanoramaLivePreviewData(livePreview);
        }
    }

    /**
     * Passes the shared thumbnail buffer itself, not a copy, together with its size.
     */
    private void postThumbnail() {
        CLog.v(SEC_PANORAMA_TAG, "postThumbnail");
        mNodeCallback.onPanoramaThumbnailData(mThumbnailBuffer, mInitParam.thumbnailSize);
    }

    /**
     * Downscales the given NV21 frame into the packed NV21 thumbnail buffer. On failure the caller
     * reports error code -1 and stops capture.
     */
    private boolean saveThumbnail(ImageBuffer buffer) {
        CLog.v(SEC_PANORAMA_TAG, "saveThumbnail");
        StrideInfo strideInfo = buffer.getImageInfo().getStrideInfo();
        if (!ImageUtils.quramResizeNV21ToPackedNV21(buffer, mThumbnailBuffer,
                mInitParam.previewSize.getWidth(), mInitParam.previewSize.getHeight(),
                strideInfo.getRowStride(), strideInfo.getHeightSlice(),
                mInitParam.thumbnailSize.getWidth(), mInitParam.thumbnailSize.getHeight())) {
            CLog.e(SEC_PANORAMA_TAG, "saveThumbnail - quramResizeNV21ToPackedNV21 fail");
            return false;
        }
        return true;
    }

    /**
     * Until a direction is known, each frame with library direction 0 counts toward the limit, and
     * the 101st such frame reports error code 1. The first non-zero direction is mapped and then
     * kept for the rest of the capture. Later frames are not checked again. An unmapped value
     * reports error code -1.
     */
    private boolean detectPanoramaFrameDirection(SelectFrames panoramaSelectedImage) {
        if (mDirection == PANORAMA_INTERFACE_DIRECTION_UNKNOWN) {
            if (panoramaSelectedImage.direction == 0) {
                mNoDirectionCnt++;
                if (mNoDirectionCnt > MAX_NO_DIRECTION_COUNT) {
                    CLog.e(SEC_PANORAMA_TAG, "processCapture - max unknown direction count is reached");
                    mNodeCallback.onPanoramaError(1);
                    return false;
                }
            } else {
                // library directions are mapped to the node's direction values
                switch (panoramaSelectedImage.direction) {
                    case PANORAMA_INTERFACE_DIRECTION_LEFT2RIGHT:
                        mDirection = 1;
                        break;
                    case PANORAMA_INTERFACE_DIRECTION_RIGHT2LEFT:
                        mDirection = 2;
                        break;
                    case PANORAMA_INTERFACE_DIRECTION_TOP2BOTTOM:
                        mDirection = 8;
                        break;
                    case PANORAMA_INTERFACE_DIRECTION_BOTTOM2TOP:
                        mDirection = 4;
                        break;
                    default:
                        CLog.e(SEC_PANORAMA_TAG, "processCapture - unknown lib direction(%d) is detected", panoramaSelectedImage.direction);
                        mNodeCallback.onPanoramaError(-1);
                        return false;
                }
                CLog.i(SEC_PANORAMA_TAG, "processCapture - direction(%d) is detected", panoramaSelectedImage.direction);
                mNoDirectionCnt = 0;
            }
        } // else use detected cached direction
        return true;
    }

    /**
     * Returns true only for errors that end the capture. Warnings above the warning base are
     * tested bit by bit: for example, 0x8021 has the shake and slope bits but not the trace bit,
     * so it only logs and returns false. The trace-direction error counts up, and its 76th
     * occurrence reports error code 2. Any return at or below the error base resets that count,
     * but warnings do not.
     */
    private boolean isPanoramaCaptureErrorDetected(int ret) {
        if (ret > PANORAMA_INTERFACE_WARN_BASE) {
            // Masking keeps the base bit together with the flag bit, so the result is above the
            // base only when the flag bit is set in ret (for a code that carries the base bit).
            if ((ret & PANORAMA_INTERFACE_WARN_SHAKE_TOO_BIG) > PANORAMA_INTERFACE_WARN_BASE) {
                CLog.w(SEC_PANORAMA_TAG, "processCapture - [lib warning] shake too big!");
            }
            if ((ret & PANORAMA_INTERFACE_WARN_MOVE_SLOPE) > PANORAMA_INTERFACE_WARN_BASE) {
                CLog.w(SEC_PANORAMA_TAG, "processCapture - [lib warning] move slope!");
            }
            if (((ret & PANORAMA_INTERFACE_WARN_TRACE_LITTLE_QUICK) > PANORAMA_INTERFACE_WARN_BASE)) {
                CLog.w(SEC_PANORAMA_TAG, "processCapture - [lib warning] trace little quick!");
                mNodeCallback.onPanoramaNotify(2);
            }
            return false;
        } else if (ret > PANORAMA_INTERFACE_ERR_BASE) {
            if (ret == PANORAMA_INTERFACE_ERR_TRACE_DIRECTION) {
                CLog.w(SEC_PANORAMA_TAG, "processCapture - [lib warning] trace direction fail!");
                mErrTraceCnt++;
                if (mErrTraceCnt > MAX_ERROR_COUNT) {
                    CLog.e(SEC_PANORAMA_TAG, "processCapture - max error count is reached");
                    mNodeCallback.onPanoramaError(2);
                    return true;
                }
            } else if (ret == PANORAMA_INTERFACE_ERR_TRACE_DIRECTION_BACK) {
                CLog.e(SEC_PANORAMA_TAG, "processCapture - [lib error] trace direction back fail!");
                mNodeCallback.onPanoramaError(2);
                return true;
            } else if (ret == PANORAMA_INTERFACE_ERR_TRACE_LESS_FEATURE) {
                CLog.e(SEC_PANORAMA_TAG, "processCapture - [lib error] trace no feature");
                mNodeCallback.onPanoramaError(2);
                return true;
            }
        } else {
            mErrTraceCnt = 0;
        }
        return false;
    }

    /**
     * Called from onResult on every path. Taking mStitchLock makes the signal wait until the stop
     * task is inside awaitUninterruptibly, which releases that lock.
     */
    private void signalToStitchCondition() {
        mStitchLock.lock();
        try {
            mStitchCondition.signal();
        } finally {
            mStitchLock.unlock();
        }
    }

    /**
     * Node lifecycle: NONE before init, INITIALIZED when idle, CAPTURE while feeding frames,
     * WAIT_CAPTURE after capture stopped itself, STOP while the stitch runs. Every checker throws
     * InvalidOperationException instead of returning a flag.
     */
    private enum State {
        NONE, INITIALIZED, CAPTURE, WAIT_CAPTURE, STOP;

        public void checkStateIn(State... states) {
            for (State state : states) {
                if (this == state) {
                    return;
                }
            }
            throw new InvalidOperationException(String.format(Locale.UK,
                    "checkStateIn fail - current state %s isn't one of %s", this.name(), StringUtils.deepToString(states)));
        }

        public void checkStateNot(State... states) {
            for (State state : states) {
                if (this == state) {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "checkStateNot fail - current state %s is one of %s", this.name(), StringUtils.deepToString(states)));
                }
            }
        }

        /**
         * Looks up the allowed next states for the current state. For example, STOP allows only
         * INITIALIZED, so a startCapture during a stitch throws.
         */
        public void checkTransitState(State next) {
            if (!Rule.getPossibleNextStates().get(this).contains(next)) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "checkTransitState fail - invalid state %s -> %s", this.name(), next.name()));
            }
        }

        /**
         * Transition table built once when the class loads. INITIALIZED may follow itself, which
         * lets onInitialized and cancelCapture run when already idle. Only INITIALIZED may go to
         * NONE or CAPTURE.
         */
        private static class Rule {
            private static final EnumMap<State, List<State>> POSSIBLE_NEXT_STATES;
            static {
                POSSIBLE_NEXT_STATES = new EnumMap<>(State.class);
                for (State state : State.values()) {
                    List<State> possibleNextStates = null;
                    switch (state) {
                        case NONE:
                            possibleNextStates
                                    = Collections.singletonList(INITIALIZED);
                            break;
                        case INITIALIZED:
                            possibleNextStates
                                    = Collections.unmodifiableList(Arrays.asList(INITIALIZED, CAPTURE, NONE));
                            break;
                        case CAPTURE:
                            possibleNextStates
                                    = Collections.unmodifiableList(Arrays.asList(INITIALIZED, STOP, WAIT_CAPTURE));
                            break;
                        case STOP:
                            possibleNextStates
                                    = Collections.singletonList(INITIALIZED);
                            break;
                        // A capture that stopped itself can still be stitched (STOP) or discarded
                        // (INITIALIZED), but it cannot go back to CAPTURE.
                        case WAIT_CAPTURE:
                            possibleNextStates
                                    = Collections.unmodifiableList(Arrays.asList(INITIALIZED, STOP));
                            break;
                    }
                    POSSIBLE_NEXT_STATES.put(state, possibleNextStates);
                }
            }

            static EnumMap<State, List<State>> getPossibleNextStates() {
                return POSSIBLE_NEXT_STATES;
            }
        }
    }
}
