/*
 * Stands in for a face landmark node when no real implementation is used. It registers with the
 * base under id -1, with native callbacks off and a 0x0 preview size, keeps no state and does no
 * work. Every override except setLatestRepeatingCaptureResult reports its own name through
 * printDummyMethodCallingMessage, and every getter returns -1.
 */
package com.samsung.android.camera.core2.node.faceLandmark;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

public class FaceLandmarkDummyNode extends FaceLandmarkNodeBase {
    private static final CLog.Tag FACE_LANDMARK_DUMMY_TAG =
            new CLog.Tag(FaceLandmarkDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public FaceLandmarkDummyNode() {
        // Id -1, no native callbacks and a 0x0 preview size.
        super(-1, FACE_LANDMARK_DUMMY_TAG, false, new Size(0, 0));
    }

    @Override
    public void setFaceLandmarkMode(int mode){
        printDummyMethodCallingMessage("setFaceLandmarkMode");
    }

    @Override
    public int getFaceLandmarkMode(){
        printDummyMethodCallingMessage("getFaceLandmarkMode");
        // The getters return -1 because nothing is ever stored, so a value passed to a setter can
        // never be read back.
        return -1;
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation){
        printDummyMethodCallingMessage("setDeviceOrientation");
    }

    @Override
    public int getDeviceOrientation(){
        printDummyMethodCallingMessage("getDeviceOrientation");
        return -1;
    }

    @Override
    public void setFaceLandmarkType(int calculationType){
        printDummyMethodCallingMessage("setFaceLandmarkType");
    }

    @Override
    public int getFaceLandmarkType(){
        printDummyMethodCallingMessage("getFaceLandmarkType");
        return -1;
    }

    @Override
    protected void processBackgroundPreviewInternal(DirectBuffer buffer, ImageInfo info, ExtraBundle outputExtras) {
        // No frame is processed and neither output port is set here.
        printDummyMethodCallingMessage("processBackgroundPreviewInternal");
    }

    /**
     * Unlike the other overrides, this one does not call printDummyMethodCallingMessage, so it
     * leaves no log entry.
     */
    @Override
    public void setLatestRepeatingCaptureResult(CaptureResult result){
    }

}
