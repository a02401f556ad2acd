/*
 * Stands in for a facial attribute node when no real engine is used. Each mode setter, getter,
 * interval call and preview frame only passes its own method name to
 * printDummyMethodCallingMessage. The getters report every attribute as disabled, and the interval
 * as -1.
 */
package com.samsung.android.camera.core2.node.facialAttribute;

import android.annotation.SuppressLint;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

public class FacialAttrDummyNode extends FacialAttrNodeBase {
    /**
     * Log tag shared by the constructor warning and the parent constructor.
     */
    private static final CLog.Tag FACIAL_ATTRIBUTE_DUMMY_TAG = new CLog.Tag("FacialAttrDummyNode");
    @SuppressLint("WrongConstant")
    public FacialAttrDummyNode() {
        // Built with id -1, no native callbacks and a 0x0 preview size, so nothing here needs
        // real preview dimensions.
        super(-1, FACIAL_ATTRIBUTE_DUMMY_TAG, false, new Size(0, 0));
        // Logs a warning on every construction, so using this node shows up in the log.
        CLog.w(FACIAL_ATTRIBUTE_DUMMY_TAG, "FacialAttrDummyNode");
    }

    @Override
    protected void processCustomPreviewInternal(ImageBuffer input, ExtraBundle extra) {
        // Frames are accepted but nothing is analysed and no callback is raised.
        printDummyMethodCallingMessage("processCustomPreviewInternal");
    }

    @Override
    public void setFacialAgeMode(boolean enable) {
        printDummyMethodCallingMessage("setFacialAgeMode");
    }

    @Override
    public void setFacialExpressionMode(boolean enable) {
        printDummyMethodCallingMessage("setFacialExpressionMode");
    }

    @Override
    public void setFacialGenderMode(boolean enable) {
        printDummyMethodCallingMessage("setFacialGenderMode");
    }

    @Override
    public boolean getFacialAgeMode() {
        printDummyMethodCallingMessage("getFacialAgeMode");
        // Reports the mode as off whatever setFacialAgeMode was given, because the setters keep no
        // state.
        return false;
    }

    @Override
    public boolean getFacialExpressionMode() {
        printDummyMethodCallingMessage("getFacialExpressionMode");
        return false;
    }

    @Override
    public boolean getFacialGenderMode() {
        printDummyMethodCallingMessage("getFacialGenderMode");
        return false;
    }

    @Override
    public void setInterval(long milliSecond) {
        printDummyMethodCallingMessage("setInterval");
    }

    @Override
    public long getInterval() {
        printDummyMethodCallingMessage("getInterval");
        // Returns -1 rather than a real period, since setInterval stores nothing.
        return -1L;
    }
}
