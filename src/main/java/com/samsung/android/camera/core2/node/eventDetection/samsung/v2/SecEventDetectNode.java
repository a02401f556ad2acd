/*
 * Feeds preview frames to an EventFinder and turns the events it reports into SlowMotionEvent
 * objects for the node callback. initEventDetection sets the finder up, and releaseEventDetection
 * or deinitialization tears it down. The mIsEventFinderInitialized flag is read and written under
 * the object lock and gates frame processing, the background-preview check and result requests.
 * Frames come in through processBackgroundPreviewInternal together with the latest device
 * orientation, which setDeviceOrientation stores without taking the lock.
 * requestEventDetectionResult reads the event list under the lock but calls the callback after
 * releasing it.
 */
package com.samsung.android.camera.core2.node.eventDetection.samsung.v2;

import android.graphics.ImageFormat;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.container.SlowMotionEvent;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.eventDetection.EventDetectNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.srcb.eventdetector.EventFinder;

public class SecEventDetectNode extends EventDetectNodeBase {

    private static final CLog.Tag SEC_EVENT_DETECTION_V2_TAG = new CLog.Tag("V2/SecEventDetectNode");

    /**
     * Passed to EventFinder.init as its frame-rate argument, together with the preview size and
     * the YUV_420_888 format.
     */
    private static final int EVENT_FINDER_RUNNING_FRAME_RATE = 10;

    private final EventFinder mEventFinder;
    /**
     * Volatile because setDeviceOrientation writes it without the lock while frame processing
     * reads it inside the lock.
     */
    private volatile int mDeviceOrientation;
    /**
     * True between a successful init and a successful release. If either native call throws, the
     * flag keeps its previous value.
     */
    private boolean mIsEventFinderInitialized;

    private final Size mPreviewSize;
    private final Integer mLensFacing;
    private final Integer mSensorOrientation;
    private final NodeCallback mNodeCallback;

    /**
     * Lens facing and sensor orientation are read from the capability once here and reused for
     * every frame's orientation calculation. Preview size and callback must be non-null.
     */
    public SecEventDetectNode(EventDetectionInitParam initParam, NodeCallback callback) {
        super(1800200, SEC_EVENT_DETECTION_V2_TAG, false, initParam.mPreviewSize);
        CLog.v(SEC_EVENT_DETECTION_V2_TAG, "SecEventDetectNode - previewSize: %s, callback: %s",
                initParam.mPreviewSize, callback);

        ConditionChecker.checkNotNull(initParam.mPreviewSize, "previewSize");
        ConditionChecker.checkNotNull(callback, "callback");


        mEventFinder = new EventFinder();
        mPreviewSize = initParam.mPreviewSize;
        mLensFacing = initParam.mCamCapability.getLensFacing();
        mSensorOrientation = initParam.mCamCapability.getSensorOrientation();
        mNodeCallback = callback;
    }

    @Override
    public synchronized void initEventDetection() {

        CLog.i(SEC_EVENT_DETECTION_V2_TAG, "initEventDetection E");
        try {
            // Makes repeated calls harmless: a second call while already initialized does nothing.
            if (!mIsEventFinderInitialized) {
                mEventFinder.init(mPreviewSize.getWidth(), mPreviewSize.getHeight(),
                        ImageFormat.YUV_420_888, EVENT_FINDER_RUNNING_FRAME_RATE);
                mIsEventFinderInitialized = true;
            }
        } catch (InvalidOperationException e) {
            // The exception is logged and swallowed, so the flag stays false and later frames and
            // result requests take their "not initialized" paths.
            CLog.e(SEC_EVENT_DETECTION_V2_TAG, "initEventDetection is failed : " + e);
        } finally {
            CLog.i(SEC_EVENT_DETECTION_V2_TAG, "initEventDetection X");
        }
    }

    /**
     * Releases the finder after the base deinitialization, so the node never leaves a native
     * finder allocated once it is deinitialized.
     */
    @Override
    protected synchronized void onDeinitialized() {
        super.onDeinitialized();
        CLog.v(SEC_EVENT_DETECTION_V2_TAG, "onDeinitialized");
        releaseEventDetection();
    }

    @Override
    public synchronized void releaseEventDetection() {

        CLog.i(SEC_EVENT_DETECTION_V2_TAG, "releaseEventDetection E");
        try {
            // Skips release when nothing was initialized, so calling this twice, or after a failed
            // init, does not touch the finder.
            if (mIsEventFinderInitialized) {
                mEventFinder.release();
                mIsEventFinderInitialized = false;
            }
        } catch (InvalidOperationException e) {
            CLog.e(SEC_EVENT_DETECTION_V2_TAG, "releaseEventDetection is failed : " + e);
        } finally {
            CLog.i(SEC_EVENT_DETECTION_V2_TAG, "releaseEventDetection X");
        }
    }

    @Override
    public void requestEventDetectionResult() {
        CLog.v(SEC_EVENT_DETECTION_V2_TAG,"requestEventDetectionResult");

        boolean isEventFinderInitialized;
        EventFinder.EventResult[] results;
        // Copies the flag and fetches the list under the lock, so a concurrent release cannot run
        // between the check and getEventList. The callback is then invoked outside the lock.
        synchronized (this) {
            isEventFinderInitialized = mIsEventFinderInitialized;
            if (isEventFinderInitialized) {
                results = mEventFinder.getEventList();
            } else {
                results = null;
            }
        }

        // Each failure path still reports to the callback, passing an empty array rather than
        // null.
        if (!isEventFinderInitialized) {
            CLog.e(SEC_EVENT_DETECTION_V2_TAG,"requestEventDetectionResult is failed : "
                    + "EventFinder is not initialized");
            mNodeCallback.onEventDetectionResult(new SlowMotionEvent[0]);
            return;
        }

        if (results == null || results.length < 1) {
            CLog.w(SEC_EVENT_DETECTION_V2_TAG,"requestEventDetectionResult is failed : "
                    + "event results are empty");
            mNodeCallback.onEventDetectionResult(new SlowMotionEvent[0]);
            return;
        }

        // Maps the results one to one, keeping their order; for example, three results with start
        // and end times become three SlowMotionEvents with the same times.
        SlowMotionEvent[] events = new SlowMotionEvent[results.length];
        for (int i = 0; i < results.length; i++) {
            events[i] = new SlowMotionEvent(results[i].startTime, results[i].endTime);
        }

        mNodeCallback.onEventDetectionResult(events);
    }

    @Override
    protected synchronized void processBackgroundPreviewInternal(byte[] yuvData,
                                                                 ImageInfo imageInfo,
                                                                 ExtraBundle extraBundle) {
        // Returns early instead of throwing, so frames that arrive before init or after release
        // are dropped quietly.
        if (!mIsEventFinderInitialized) {
            CLog.v(SEC_EVENT_DETECTION_V2_TAG, "processBackgroundPreviewInternal : "
                    + "processing is skipped, EventFinder is not initialized");
            return;
        }

        try {
            // Combines the latest device orientation with the cached lens facing and sensor
            // orientation to get the rotation passed to the finder.
            int jpegOrientation = ImageUtils.getImageOrientation(mDeviceOrientation,
                    mLensFacing, mSensorOrientation);
            CLog.v(SEC_EVENT_DETECTION_V2_TAG, "processBackgroundPreviewInternal - mJpegOrientation : "
                    + jpegOrientation);
            // timestamp is converted from nanoseconds to microseconds
            ExtraPreviewInfo extraPreviewInfo = new ExtraPreviewInfo(
                    imageInfo.getTimestamp() / 1000L,
                    imageInfo.getStrideInfo().getRowStride(),
                    imageInfo.getStrideInfo().getHeightSlice());
            CLog.v(SEC_EVENT_DETECTION_V2_TAG, "processBackgroundPreviewInternal: PreviewSize(%s), "
                    + "ExtraPreviewInfo(%s)", mPreviewSize, extraPreviewInfo.toString());
            // Width and height come from this frame's ImageInfo rather than the stored preview
            // size. Row stride and slice height let the finder step over any padding in yuvData.
            mEventFinder.processFrame(yuvData, imageInfo.getSize().getWidth(), imageInfo.getSize().getHeight(),
                    extraPreviewInfo.rowStride, extraPreviewInfo.heightSlice,
                    jpegOrientation, extraPreviewInfo.timeStamp);
        } catch (Exception e) {
            // Any failure drops only this frame; the finder remains initialized for the next one.
            CLog.w(SEC_EVENT_DETECTION_V2_TAG,"processBackgroundPreviewInternal is failed : " + e);
        }
    }

    /**
     * Requires both the base condition and an initialized finder, so the base class does not
     * schedule background frames that would just be skipped.
     */
    @Override
    public synchronized boolean needProcessBackgroundPreview() {
        return super.needProcessBackgroundPreview() && mIsEventFinderInitialized;
    }

    public void setDeviceOrientation(int deviceOrientation) {
        mDeviceOrientation = deviceOrientation;
    }
}
