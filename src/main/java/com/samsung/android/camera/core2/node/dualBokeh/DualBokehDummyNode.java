/*
 * Stands in for a dual bokeh node that does no bokeh work. Every getter reports its call by name
 * through printDummyMethodCallingMessage and returns 0, and every setter reports its call the same
 * way and drops its argument. No state is kept, so a value passed to a setter never reaches the
 * matching getter: setBokehBlurLevel(5) followed by getBokehBlurLevel() still yields 0. Calls may
 * come in any order or repeat.
 */
package com.samsung.android.camera.core2.node.dualBokeh;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class DualBokehDummyNode extends DualBokehNodeBase {
    private static final CLog.Tag DUAL_BOKEH_DUMMY_TAG = new CLog.Tag("DualBokehDummyNode");

    /**
     * Construct a DualBokehDummyNode
     */
    @SuppressLint("WrongConstant")
    public DualBokehDummyNode() {
        // Passes node id -1 and false to the base; the WrongConstant suppression on the
        // constructor keeps lint from rejecting -1 as the id.
        super(-1, DUAL_BOKEH_DUMMY_TAG, false);
    }

    @Override
    public int getBokehBlurLevel() {
        // Each getter answers 0 no matter what was set before, since the class stores nothing.
        printDummyMethodCallingMessage("getBokehBlurLevel");
        return 0;
    }

    @Override
    public int getBokehEffectLevel() {
        printDummyMethodCallingMessage("getBokehEffectLevel");
        return 0;
    }

    @Override
    public int getBokehEffectType() {
        printDummyMethodCallingMessage("getBokehEffectType");
        return 0;
    }

    @Override
    public int getBokehRelightLevel() {
        printDummyMethodCallingMessage("getBokehRelightLevel");
        return 0;
    }

    @Override
    public int getDeviceOrientation() {
        printDummyMethodCallingMessage("getDeviceOrientation");
        return 0;
    }

    @Override
    public int getFaceColorLevel() {
        printDummyMethodCallingMessage("getFaceColorLevel");
        return 0;
    }

    @Override
    public int getSkinSoftenLevel() {
        printDummyMethodCallingMessage("getSkinSoftenLevel");
        return 0;
    }

    /**
     * Setters only report the call; the value is neither checked nor kept, so any int, negatives
     * included, is accepted.
     */
    @Override
    public void setBokehBlurLevel(int level) {
        printDummyMethodCallingMessage("setBokehBlurLevel");
    }

    @Override
    public void setBokehEffectLevel(int level) {
        printDummyMethodCallingMessage("setBokehEffectLevel");
    }

    @Override
    public void setBokehEffectType(int type) {
        printDummyMethodCallingMessage("setBokehEffectType");
    }

    @Override
    public void setBokehRelightLevel(int level) {
        printDummyMethodCallingMessage("setBokehRelightLevel");
    }

    @Override
    public void setBokehState(int state) {
        printDummyMethodCallingMessage("setBokehState");
    }

    @Override
    public void setCameraId(int cameraId) {
        printDummyMethodCallingMessage("setCameraId");
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        printDummyMethodCallingMessage("setDeviceOrientation");
    }

    @Override
    public void setFaceColorLevel(int level) {
        printDummyMethodCallingMessage("setFaceColorLevel");
    }

    @Override
    public void setFlipMode(int flipMode) {
        printDummyMethodCallingMessage("setFlipMode");
    }

    /**
     * The meta array is never read, so a null or empty array causes no error in this method.
     */
    @Override
    public void setPreviewResultMeta(byte[] meta) {
        printDummyMethodCallingMessage("setPreviewResultMeta");
    }

    @Override
    public void setSkinSoftenLevel(int level) {
        printDummyMethodCallingMessage("setSkinSoftenLevel");
    }
}
