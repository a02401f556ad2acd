/*
 * Drives a native slow motion event detector through numbered native commands, guarded by one
 * initialized flag. initEventDetection starts the native side with the preview size. While the
 * flag is set, each background preview frame is sent with its timestamp and stride layout, and
 * requestEventDetectionResult asks for the result. Events come back through the native callback
 * registered in the constructor and are handed to the NodeCallback as a SlowMotionEvent array.
 * Every method that reads or writes the flag is synchronized, so init, release, frame processing
 * and requests never interleave.
 */
package com.samsung.android.camera.core2.node.eventDetection.samsung.v1;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.container.SlowMotionEvent;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.eventDetection.EventDetectNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageInfo;

/**
 * Event Detection Node for Slow Motion
 */
public class SecEventDetectNode extends EventDetectNodeBase {
    private static final CLog.Tag SEC_EVENT_DETECTION_V1_TAG = new CLog.Tag("V1/SecEventDetectNode");

    // --------------------- NATIVE COMMANDS -----------------------------
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_INIT = new NativeNode.Command<Integer>(100, Size.class) {
    };
    /**
     * Takes the frame bytes plus an ExtraPreviewInfo; as with init, a nonzero Integer reply is
     * treated as failure by the caller.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PROCESS_BG = new NativeNode.Command<Integer>(102,
            byte[].class, ExtraPreviewInfo.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_REQUEST_DETECTION_RESULT =
            new NativeNode.Command<Void>(103) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_RELEASE = new NativeNode.Command<Void>(104) {
    };

    // --------------------- NATIVE CALLBACKS -----------------------------

    private static final int NATIVE_CALLBACK_EVENT_DETECTION_DATA = 1;

    // --------------------- MEMBER VARIABLES -----------------------------
    private final NodeCallback mNodeCallback;
    private final Size mPreviewSize;
    /**
     * Set only after the native init returns 0, and cleared only after a release call that does
     * not throw; the other methods check it before touching the native side.
     */
    private boolean mIsEventFinderInitialized;

    public SecEventDetectNode(EventDetectionInitParam parameter, NodeCallback callback) {
        // Native callbacks are switched on (true) so the event data callback registered below can
        // be delivered.
        super(1800100, SEC_EVENT_DETECTION_V1_TAG, true, parameter.mPreviewSize);
        mNativeCallbacks.put(NATIVE_CALLBACK_EVENT_DETECTION_DATA, new NativeNode.NativeCallback<SlowMotionEvent[], Void, Void>() {
            @Override
            public void onPostEventFromNative(SlowMotionEvent[] events, Void inputArg0, Void inputArg1) {
                // A null event array from native becomes an empty one, so the NodeCallback never
                // receives null.
                getNodeCallback().onEventDetectionResult(events == null ? new SlowMotionEvent[0] : events);
            }
        });
        CLog.v(SEC_EVENT_DETECTION_V1_TAG, "SecEventDetectNode - previewSize: %s, callback: %s",
                parameter.mPreviewSize, callback);

        // Rejects a null preview size or callback before either is stored, so the fields read
        // later are never null.
        ConditionChecker.checkNotNull(parameter.mPreviewSize, "previewSize");
        ConditionChecker.checkNotNull(callback, "callback");

        mPreviewSize = parameter.mPreviewSize;
        mNodeCallback = callback;
    }

    @Override
    public synchronized void initEventDetection() {
        CLog.v(SEC_EVENT_DETECTION_V1_TAG, "initEventDetection");
        // Repeated calls do nothing once initialized, so the native init runs at most once between
        // releases.
        if (mIsEventFinderInitialized) {
            return;
        }
        try {
            int result = nativeCall(NATIVE_COMMAND_INIT, mPreviewSize);

            // A nonzero result leaves the flag false, so frames keep being skipped and a later
            // call can retry the init.
            if (result != 0) {
                CLog.e(SEC_EVENT_DETECTION_V1_TAG, "initEventDetection is failed : NATIVE_COMMAND_INIT(%d)", result);
                return;
            }
            mIsEventFinderInitialized = true;
        } catch (InvalidOperationException e) {
            CLog.e(SEC_EVENT_DETECTION_V1_TAG, "initEventDetection is failed : " + e);
        }
    }

    @Override
    protected synchronized void onDeinitialized() {
        // The base deinitialization runs first, then the native detector is released; release
        // returns at once if init never succeeded.
        super.onDeinitialized();
        CLog.v(SEC_EVENT_DETECTION_V1_TAG, "onDeinitialized");
        releaseEventDetection();
    }

    @Override
    public synchronized void releaseEventDetection() {
        CLog.v(SEC_EVENT_DETECTION_V1_TAG, "releaseEventDetection");
        if (!mIsEventFinderInitialized) {
            return;
        }
        try {
            nativeCall(NATIVE_COMMAND_RELEASE);
            // The flag is cleared only if the native release did not throw; after an exception it
            // stays set, so a later release tries again.
            mIsEventFinderInitialized = false;
        } catch (InvalidOperationException e) {
            CLog.e(SEC_EVENT_DETECTION_V1_TAG, "releaseEventDetection is failed : " + e);
        }
    }

    @Override
    public synchronized void requestEventDetectionResult() {
        CLog.v(SEC_EVENT_DETECTION_V1_TAG, "requestEventDetectionResult");
        // Without initialization the callback is answered at once with an empty array, so a
        // waiting caller still gets a reply.
        if (!mIsEventFinderInitialized) {
            CLog.e(SEC_EVENT_DETECTION_V1_TAG,
                    "requestEventDetectionResult is failed : EventFinder is not initialized");
            mNodeCallback.onEventDetectionResult(new SlowMotionEvent[0]);
            return;
        }
        // Unlike init and release, an InvalidOperationException from this call is not caught here
        // and reaches the caller.
        nativeCall(NATIVE_COMMAND_REQUEST_DETECTION_RESULT);
    }

    @Override
    protected synchronized void processBackgroundPreviewInternal(byte[] imageBuffer, ImageInfo imageInfo, ExtraBundle extraBundle) {
        if (!mIsEventFinderInitialized) {
            CLog.v(SEC_EVENT_DETECTION_V1_TAG, "processBackgroundPreviewInternal : processing is skipped, EventFinder is not initialized");
            return;
        }

        // Any exception, not only InvalidOperationException, is logged as a warning, so one
        // failing frame does not stop later frames.
        try {
            // The timestamp is divided by 1000 before sending, so 33,000,000 becomes 33,000; the
            // row stride and height slice give the buffer layout.
            ExtraPreviewInfo previewInfo = new ExtraPreviewInfo(imageInfo.getTimestamp() / 1000L,
                    imageInfo.getStrideInfo().getRowStride(),
                    imageInfo.getStrideInfo().getHeightSlice());
            CLog.v(SEC_EVENT_DETECTION_V1_TAG, "processBackgroundPreviewInternal: PreviewSize(%s), ExtraPreviewInfo(%s)", mPreviewSize.toString(), previewInfo.toString());
            int result = nativeCall(NATIVE_COMMAND_PROCESS_BG, imageBuffer, previewInfo);
            if (result != 0) {
                CLog.w(SEC_EVENT_DETECTION_V1_TAG,
                        "processBackgroundPreviewInternal is failed : NATIVE_COMMAND_PROCESS_BG(%d)", result);
            }
        } catch (Exception e) {
            CLog.w(SEC_EVENT_DETECTION_V1_TAG, "processBackgroundPreviewInternal is failed : " + e);
        }
    }

    private NodeCallback getNodeCallback() {
        return mNodeCallback;
    }

    @Override
    public synchronized boolean needProcessBackgroundPreview() {
        // Reports no need for background frames until detection is initialized, whatever the base
        // decides.
        return super.needProcessBackgroundPreview() && mIsEventFinderInitialized;
    }
}
