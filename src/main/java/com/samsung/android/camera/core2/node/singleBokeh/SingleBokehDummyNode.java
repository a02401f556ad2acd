/*
 * Implements a single-bokeh node that accepts every configuration call declared by
 * SingleBokehNodeBase but keeps no state. Each override only passes its own method label to
 * printDummyMethodCallingMessage; setters drop their arguments, and getters return fixed values
 * (false for flags, -1 for levels, modes and orientation). Because nothing is stored, a value set
 * through one method is never seen by the matching getter, so callers must not rely on round
 * trips. The node is built inactive, with node id -1.
 */
package com.samsung.android.camera.core2.node.singleBokeh;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Pair;
import android.util.Size;

import com.samsung.android.camera.core2.util.CLog;

public class SingleBokehDummyNode extends SingleBokehNodeBase {
    /**
     * One tag shared by every instance and handed to the base constructor, so all calls on this
     * node are reported under the same label.
     */
    private static final CLog.Tag SINGLE_BOKEH_DUMMY_TAG = new CLog.Tag("V1/SingleBokehDummyNode");

    /**
     * Passes node id -1 and isActivated false to Node2; the lint annotation silences the
     * WrongConstant check that the literal id would otherwise trigger.
     */
    @SuppressLint("WrongConstant")
    public SingleBokehDummyNode() {
        super(-1, SINGLE_BOKEH_DUMMY_TAG, false);
    }

    // ********* SingleBokehNodeBase Virtual functions - start ********* //
    @Override
    public void setFaceDetectionEnable(boolean present) {
        // The flag is discarded, so a later getFaceDetectionEnable call still returns false.
        printDummyMethodCallingMessage("setFaceDetectionEnable");
    }

    /**
     * Returns false whatever was passed to setFaceDetectionEnable.
     */
    @Override
    public boolean getFaceDetectionEnable() {
        printDummyMethodCallingMessage("getFaceDetectionEnable");
        return false;
    }

    @Override
    public boolean getSaveAsFlipProperty() {
        printDummyMethodCallingMessage("getSaveAsFlipProperty");
        return false;
    }

    @Override
    public void setSaveAsFlipProperty(boolean enable) {
        // The flip flag is not kept; getSaveAsFlipProperty keeps returning false.
        printDummyMethodCallingMessage("setSaveAsFlipProperty");
    }

    @Override
    public void setSensorCameraLandscape(boolean enable) {
        printDummyMethodCallingMessage("setSensorCameraLandscape");
    }

    @Override
    public boolean getSensorCameraLandscape() {
        printDummyMethodCallingMessage("getSensorCameraLandscape");
        return false;
    }

    /**
     * The tone mode is ignored; getSelfieToneMode stays at -1.
     */
    @Override
    public void setSelfieToneMode(int toneMode) {
        printDummyMethodCallingMessage("setSelfieToneMode");
    }

    @Override
    public int getSelfieToneMode() {
        printDummyMethodCallingMessage("getSelfieToneMode");
        // -1 is the fixed answer for every int getter in this class.
        return -1;
    }

    @Override
    public void setSlimFaceLevel(int slimLevel) {
        printDummyMethodCallingMessage("setSlimFaceLevel");
    }

    @Override
    public int getSlimFaceLevel() {
        printDummyMethodCallingMessage("getSlimFaceLevel");
        return -1;
    }

    @Override
    public void setEyeEnlargementLevel(int eyeLevel) {
        printDummyMethodCallingMessage("setEyeEnlargementLevel");
    }

    @Override
    public int getEyeEnlargementLevel() {
        printDummyMethodCallingMessage("getEyeEnlargementLevel");
        return -1;
    }

    @Override
    public void setRelightLevel(int relightLevel) {
        printDummyMethodCallingMessage("setRelightLevel");
    }

    @Override
    public int getRelightLevel() {
        printDummyMethodCallingMessage("getRelightLevel");
        return -1;
    }

    @Override
    public void setSkinBrightLevel(int skinbrightLevel) {
        printDummyMethodCallingMessage("setSkinBrightLevel");
    }

    @Override
    public int getSkinBrightLevel() {
        printDummyMethodCallingMessage("getSkinBrightLevel");
        return -1;
    }

    /**
     * The orientation value is discarded; getDeviceOrientation keeps returning -1.
     */
    @Override
    public void setDeviceOrientation(int orientation) {
        printDummyMethodCallingMessage("bbb");
    }

    @Override
    public int getDeviceOrientation() {
        printDummyMethodCallingMessage("getDeviceOrientation");
        return -1;
    }

    @Override
    public void setSpecialEffectInfo(Pair<Integer, Integer> specialEffectInfo) {
        // Neither element of the pair is read, so a null pair is accepted here without error.
        printDummyMethodCallingMessage("setSpecialEffectInfo");
    }

    @Override
    public int getSpecialEffectType() {
        printDummyMethodCallingMessage("getSpecialEffectType");
        return -1;
    }

    @Override
    public void setBokehFaceRetouchLevel(int bokehLevel) {
        printDummyMethodCallingMessage("setBokehFaceRetouchLevel");
    }

    @Override
    public int getBokehFaceRetouchLevel() {
        printDummyMethodCallingMessage("getDeviceOrientation");
        return -1;
    }

    @Override
    public void setFaceColorLevel(int faceColorLevel) {
        printDummyMethodCallingMessage("setFaceColorLevel");
    }

    @Override
    public int getFaceColorLevel() {
        printDummyMethodCallingMessage("getFaceColorLevel");
        return -1;
    }

    @Override
    public void setPreviewSkinSoftenLevel(int skinSoftenLevel) {
        printDummyMethodCallingMessage("setPreviewSkinSoftenLevel");
    }

    @Override
    public int getPreviewSkinSoftenLevel() {
        printDummyMethodCallingMessage("getPreviewSkinSoftenLevel");
        return -1;
    }

    @Override
    public void setPictureSkinSoftenLevel(int skinSoftenLevel) {
        printDummyMethodCallingMessage("setPictureSkinSoftenLevel");
    }

    @Override
    public int getPictureSkinSoftenLevel() {
        printDummyMethodCallingMessage("getPictureSkinSoftenLevel");
        return -1;
    }

    /**
     * Only the report happens: no capture setup is done, and the size and orientation are not
     * read, so nulls pass.
     */
    @Override
    public void prepareTakePicture(Size previewSize, Integer jpegOrientation) {
        printDummyMethodCallingMessage("prepareTakePicture");
    }

    @Override
    public void setPreviewResult(CaptureResult result) {
        // The capture result is not inspected.
        printDummyMethodCallingMessage("setPreviewResult");
    }

    @Override
    public void setAfRegion(MeteringRectangle[] meteringRegions, Rect cropRegions, Rect appliedSensorZoomRect) {
        // None of the arrays or rectangles are dereferenced, so null regions are accepted.
        printDummyMethodCallingMessage("setAfRegion");
    }

    @Override
    public void setPreviewHwFaceInfo(Face[] face, Rect sensorSize, Rect appliedSensorZoomRect) {
        // Face data and both rectangles are ignored, including null arrays.
        printDummyMethodCallingMessage("setPreviewHwFaceInfo");
    }


    // ********* SingleBokehNodeBase Virtual functions - end ********* //
}
