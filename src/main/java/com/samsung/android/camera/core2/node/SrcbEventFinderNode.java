/*
 * Runs a highlight event detector over background preview frames and reports the detected time
 * ranges as slow-motion events. initEventFinderNode must succeed before anything is analysed:
 * until then processBackgroundPreviewInternal ignores frames, and requestEventFinderResult
 * delivers an empty array. Each frame is passed with an orientation computed from the latest
 * device orientation, the lens facing and the sensor orientation, and with its timestamp divided
 * by 1000. releaseEventFinder, which deinitialization also runs, frees the detector, and
 * initEventFinderNode can then be called again. Every method that touches the detector or the init
 * flag is synchronized; only the orientation setter is not.
 */
package com.samsung.android.camera.core2.node;

import android.graphics.ImageFormat;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.container.SlowMotionEvent;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.srcb.highlight.EventFinder;

public class SrcbEventFinderNode extends BackgroundPreviewNodeBase<byte[]> {
    private final NodeCallback mNodeCallback;
    private final EventFinder mEventFinder;
    private final Size mPreviewSize;
    private final Integer mLensFacing;
    private final Integer mSensorOrientation;
    /**
     * Set only after a successful init and cleared by release; each detector call checks it under
     * the node lock.
     */
    private boolean mInitialized;
    /**
     * Volatile because setDeviceOrientation is not synchronized and can run on another thread
     * while frames are being processed.
     */
    private volatile int mDeviceOrientation;
    private static final CLog.Tag SRIB_EVENT_FINDER_TAG = new CLog.Tag("SrcbEventFinderNode");

    /**
     * EventFinder node's callback
     */
    public interface NodeCallback {
        /**
         * Callback for EventFinder's event list result
         *
         * @param slowMotionEvents event list result
         */
        void onEventFinderResult(SlowMotionEvent[] slowMotionEvents);
    }

    /**
     * Constructor
     *
     * @param previewSize The size of preview stream
     * @param capability A capability of camera device
     * @param callback Callback listener
     */
    public SrcbEventFinderNode(Size previewSize, CamCapability capability, NodeCallback callback) {
        super(330, SRIB_EVENT_FINDER_TAG, false, previewSize, 0, byte[].class);
        CLog.v(SRIB_EVENT_FINDER_TAG, "SrcbEventFinderNode - previewSize: %s, callback: %s", previewSize, callback);
        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(callback, "callback");

        mEventFinder = new EventFinder();
        mNodeCallback = callback;
        mPreviewSize = previewSize;
        // Lens facing and sensor orientation are read once here, so later capability changes are
        // not seen by this node.
        mLensFacing = capability.getLensFacing();
        mSensorOrientation = capability.getSensorOrientation();
    }

    /**
     * Initialize EventFinder
     */
    public synchronized void initEventFinderNode() {
        CLog.v(SRIB_EVENT_FINDER_TAG, "initEventFinderNode");

        // Repeated calls return early, so the detector is never initialized twice.
        if (mInitialized) {
            return;
        }
        // Initialized for YUV_420_888 at the preview dimensions; on failure the flag stays false,
        // so frames are skipped and result requests get an empty array.
        try {
            mEventFinder.init(mPreviewSize.getWidth(), mPreviewSize.getHeight(), ImageFormat.YUV_420_888);
        } catch (InvalidOperationException e) {
            CLog.e(SRIB_EVENT_FINDER_TAG, "initEventFinderNode is failed : " + e);
            return;
        }
        mInitialized = true;
    }

    @Override
    protected synchronized void onDeinitialized() {
        super.onDeinitialized();
        CLog.v(SRIB_EVENT_FINDER_TAG, "onDeinitialized");
        releaseEventFinder();
    }

    /**
     * Release EventFinder
     */
    public synchronized void releaseEventFinder() {
        CLog.v(SRIB_EVENT_FINDER_TAG, "releaseEventFinder");

        // Releases only what was initialized; the flag is cleared even if release throws, so a
        // later init can try again.
        if (!mInitialized) {
            return;
        }
        try {
            mEventFinder.release();
        } catch (InvalidOperationException e) {
            CLog.e(SRIB_EVENT_FINDER_TAG, "releaseEventFinder is failed : " + e);
        }
        mInitialized = false;
    }

    /**
     * Request Event Finder Result
     * If Library is not init, an empty list is delivered.
     */
    public synchronized void requestEventFinderResult() {
        CLog.v(SRIB_EVENT_FINDER_TAG, "requestEventFinderResult");

        // The callback is invoked on both paths, with an empty array when the library is not
        // initialized.
        if (!mInitialized) {
            CLog.e(SRIB_EVENT_FINDER_TAG, "requestEventFinderResult is failed : library is not initialized");
            mNodeCallback.onEventFinderResult(new SlowMotionEvent[0]);
            return;
        }
        final EventFinder.EventResult[] eventList = mEventFinder.getEventList();
        // Each library event becomes one SlowMotionEvent with the same start and end times, in the
        // same order; e.g. three events give an array of three.
        final SlowMotionEvent[] slowMotionEventList = new SlowMotionEvent[eventList.length];

        for (int i = 0; i < slowMotionEventList.length; i++) {
            slowMotionEventList[i] = new SlowMotionEvent(eventList[i].startTime, eventList[i].endTime);
        }
        mNodeCallback.onEventFinderResult(slowMotionEventList);
    }

    @Override
    protected synchronized void processBackgroundPreviewInternal(byte[] yuv, ImageInfo imageInfo, ExtraBundle extra) {
        if (mInitialized) {
            try {
                // Recomputed for every frame from the most recent device orientation.
                int jpegOrientation = ImageUtils.getImageOrientation(mDeviceOrientation, mLensFacing, mSensorOrientation);
                // The timestamp is divided by 1000 before it is handed to the detector; e.g.
                // 2,000,000 becomes 2000.
                ExtraPreviewInfo extraPreviewInfo = new ExtraPreviewInfo(imageInfo.getTimestamp() / 1000,
                        imageInfo.getStrideInfo().getRowStride(), imageInfo.getStrideInfo().getHeightSlice());

                CLog.v(SRIB_EVENT_FINDER_TAG,
                        "processBackgroundPreviewInternal: PreviewSize(%s), ExtraPreviewInfo(%s), " +
                        "mJpegOrientation(%d)", mPreviewSize.toString(), extraPreviewInfo.toString(), jpegOrientation);

                mEventFinder.processFrame(yuv, mPreviewSize.getWidth(), mPreviewSize.getHeight(), extraPreviewInfo.rowStride,
                        extraPreviewInfo.heightSlice, jpegOrientation, extraPreviewInfo.timeStamp);
            } catch (Exception e) {
                // A failure on one frame is only logged; the next frame is still processed
                // normally.
                CLog.w(SRIB_EVENT_FINDER_TAG, "processBackgroundPreviewInternal is failed : " + e);
            }
        }
    }

    /**
     * Check if Library was init
     *
     * @return true if Library was init
     */
    public synchronized boolean isEventFinderNodeInitialized() {
        return mInitialized;
    }

    /**
     * Set orientation of screen
     *
     * @param orientation device orientation
     */
    public void setDeviceOrientation(int orientation) {
        // The volatile write makes the new value visible to the next processed frame without
        // taking the lock.
        mDeviceOrientation = orientation;
    }
}
