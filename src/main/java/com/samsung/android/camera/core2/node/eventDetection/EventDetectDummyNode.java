/*
 * Provides an event detection node that runs no detection. The init, release and result-request
 * calls, and each background preview frame, only report the method name through
 * printDummyMethodCallingMessage. No NodeCallback is ever invoked, so a caller waiting for an
 * event result gets nothing from this node.
 */
package com.samsung.android.camera.core2.node.eventDetection;

import android.annotation.SuppressLint;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageInfo;

public class EventDetectDummyNode extends EventDetectNodeBase {
    private static final CLog.Tag EVENT_DETECTION_DUMMY_TAG = new CLog.Tag("EventDetectDummyNode");

    /**
     * Construct a EventDetectDummyNode
     */
    @SuppressLint("WrongConstant")
    public EventDetectDummyNode() {
        // The node id is -1, as the WrongConstant suppression allows. Native callbacks are off
        // and the preview size is 0x0.
        super(-1, EVENT_DETECTION_DUMMY_TAG, false,
                new Size(0, 0));
    }

    @Override
    protected void processBackgroundPreviewInternal(byte[] imageBuffer, ImageInfo imageInfo,
            ExtraBundle extraBundle) {
        // The frame buffer, image info and extra bundle are dropped unread, so no frame is ever
        // analyzed.
        printDummyMethodCallingMessage("processBackgroundPreviewInternal");
    }

    @Override
    public void initEventDetection() {
        printDummyMethodCallingMessage("initEventDetection");
    }

    @Override
    public void releaseEventDetection() {
        printDummyMethodCallingMessage("releaseEventDetection");
    }

    @Override
    public void requestEventDetectionResult() {
        printDummyMethodCallingMessage("requestEventDetectionResult");
    }
}
