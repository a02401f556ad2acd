/*
 * A face-alignment node that does no work. Each overridden method only calls
 * printDummyMethodCallingMessage with its own name. Setters store nothing, and getters return -1
 * for orientation, type and interval. The constructor turns native callbacks off and gives the
 * base class an empty preview size. Code that needs some face-alignment node can hold this one and
 * get fixed answers, and no native library or preview data is involved.
 */
package com.samsung.android.camera.core2.node.faceAlignment;

import android.annotation.SuppressLint;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

public class FaceAlignmentDummyNode extends FaceAlignmentNodeBase {
    private static final CLog.Tag FACE_ALIGNMENT_DUMMY_TAG = new CLog.Tag("FaceAlignmentDummyNode");

    @SuppressLint("WrongConstant")
    public FaceAlignmentDummyNode() {
        // The node id is -1, native callbacks are off and the preview size is 0x0, so nothing
        // about this node depends on a real camera configuration.
        super(-1, FACE_ALIGNMENT_DUMMY_TAG, false, new Size(0, 0));
    }

    @Override
    protected void processBackgroundPreviewInternal(DirectBuffer input, ImageInfo extraImageInfo, ExtraBundle extraBundle) {
        printDummyMethodCallingMessage("processBackgroundPreviewInternal");

    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        printDummyMethodCallingMessage("setDeviceOrientation");

    }

    @Override
    public int getDeviceOrientation() {
        printDummyMethodCallingMessage("getDeviceOrientation");
        // This -1 is a fixed answer and does not reflect any earlier setDeviceOrientation call,
        // because that setter keeps nothing.
        return -1;
    }

    @Override
    public void setInterval(long interval) {
        printDummyMethodCallingMessage("setInterval");
    }

    @Override
    public long getInterval() {
        printDummyMethodCallingMessage("getInterval");
        // Like the other getters, this returns a constant, whatever setInterval received.
        return -1L;
    }

    @Override
    public void setFaceAlignmentType(int type) {
        printDummyMethodCallingMessage("setFaceAlignmentType");
    }

    @Override
    public int getFaceAlignmentType() {
        printDummyMethodCallingMessage("getFaceAlignmentType");
        return -1;

    }
}
