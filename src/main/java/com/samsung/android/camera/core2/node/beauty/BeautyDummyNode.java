/*
 * Implements BeautyNodeBase with no beauty behaviour at all: every setter drops its argument and
 * every getter returns a fixed default (false, 0 or null), so the class keeps no state between
 * calls and call order does not matter. Most methods first pass their own name to
 * printDummyMethodCallingMessage, which comes from the parent chain. reconfigure and the four
 * setters for brightness value, colour temperature, LLS and ISO have empty bodies and skip that
 * call. Callers can swap this node in wherever a BeautyNodeBase is expected and read back "no
 * beauty needed" from every query.
 */
package com.samsung.android.camera.core2.node.beauty;

import android.annotation.SuppressLint;
import android.graphics.Point;

import com.samsung.android.camera.core2.util.CLog;

public class BeautyDummyNode extends BeautyNodeBase {

    /**
     * Tag handed to the parent constructor, so this node is identified by it rather than by a
     * caller-chosen tag.
     */
    private static final CLog.Tag BEAUTY_DUMMY_TAG = new CLog.Tag("BeautyDummyNode");

    /**
     * Passes -1 as hwUnitReserved and false as useNodeLooper to the three-argument BeautyNodeBase
     * constructor. The annotation silences lint's WrongConstant check on those literal arguments.
     */
    @SuppressLint("WrongConstant")
    public BeautyDummyNode() {
        super(-1, BEAUTY_DUMMY_TAG, false);
    }

    /**
     * Both flags are ignored; calling this is optional because no later method depends on it
     * having run.
     */
    @Override
    public void initialize(boolean isPictureBeautyEnable, boolean isDualBeautyEnable) {
        printDummyMethodCallingMessage("initialize");
    }

    /**
     * Overrides the base no-op with another no-op, and unlike most methods here it does not call
     * printDummyMethodCallingMessage.
     */
    @Override
    public void reconfigure(BeautyInitParam param) {
        //do nothing
    }

    @Override
    public void deinitialize() {
        printDummyMethodCallingMessage("deinitialize");
    }

    @Override
    public void setPreviewBeautyEnable(boolean enable) {
        printDummyMethodCallingMessage("setPreviewBeautyEnable");
    }

    /**
     * Always false, even right after setPreviewBeautyEnable(true), because the setter stores
     * nothing.
     */
    @Override
    public boolean getPreviewBeautyEnable(){
        printDummyMethodCallingMessage("getPreviewBeautyEnable");
        return false;
    }

    /**
     * Returning false tells any caller that checks this before still-capture processing that no
     * picture beauty step applies.
     */
    @Override
    public boolean needPictureBeauty(){
        printDummyMethodCallingMessage("needPictureBeauty");
        return false;
    }

    /**
     * Returning false likewise reports that preview frames need no beauty step.
     */
    @Override
    public boolean needPreviewBeauty(){
        printDummyMethodCallingMessage("needPreviewBeauty");
        return false;
    }

    @Override
    public void setBeautyEffectIgnore(boolean ignore) {
        printDummyMethodCallingMessage("setBeautyEffectIgnore");
    }

    @Override
    public void setBeautyBypass(boolean bypass) {
        printDummyMethodCallingMessage("setBeautyBypass");
    }

    @Override
    public boolean getBeautyEffectIgnore() {
        printDummyMethodCallingMessage("getBeautyEffectIgnore");
        return false;
    }

    @Override
    public boolean getBeautyBypass() {
        printDummyMethodCallingMessage("getBeautyBypass");
        return false;
    }

    @Override
    public void setBeautyFaceRetouchLevel(int faceRetouchLevel) {
        printDummyMethodCallingMessage("setBeautyFaceRetouchLevel");
    }

    /**
     * Shows the pattern shared by all level getters: setBeautyFaceRetouchLevel(5) followed by this
     * call yields 0, since the level was never kept.
     */
    @Override
    public int getBeautyFaceRetouchLevel() {
        printDummyMethodCallingMessage("getBeautyFaceRetouchLevel");
        return 0;
    }

    @Override
    public void setBeautySmoothnessLevel(int smoothnessLevel) {
        printDummyMethodCallingMessage("setBeautySmoothnessLevel");
    }

    @Override
    public int getBeautySmoothnessLevel() {
        printDummyMethodCallingMessage("getBeautySmoothnessLevel");
        return 0;
    }

    @Override
    public void setBeautyStrEnable(boolean enable) {
        printDummyMethodCallingMessage("setBeautyStrEnable");
    }

    @Override
    public boolean getBeautyStrEnable() {
        printDummyMethodCallingMessage("getBeautyStrEnable");
        return false;
    }

    @Override
    public void setSkinBrightLevel(int skinBrightLevel) {
        printDummyMethodCallingMessage("setSkinBrightLevel");
    }

    @Override
    public int getSkinBrightLevel() {
        printDummyMethodCallingMessage("getSkinBrightLevel");
        return 0;
    }

    @Override
    public void setFaceColorLevel(int faceColorLevel) {
        printDummyMethodCallingMessage("setFaceColorLevel");
    }

    @Override
    public int getFaceColorLevel() {
        printDummyMethodCallingMessage("getFaceColorLevel");
        return 0;
    }

    @Override
    public void setSlimFaceLevel(int slimFaceLevel) {
        printDummyMethodCallingMessage("setSlimFaceLevel");
    }

    @Override
    public int getSlimFaceLevel() {
        printDummyMethodCallingMessage("getSlimFaceLevel");
        return 0;
    }

    @Override
    public void setEyeEnlargementLevel(int eyeEnlargementLevel) {
        printDummyMethodCallingMessage("setEyeEnlargementLevel");
    }

    @Override
    public int getEyeEnlargementLevel() {
        printDummyMethodCallingMessage("getEyeEnlargementLevel");
        return 0;
    }

    /**
     * The support value is discarded, so getReshapeAutoSupport still returns 0 afterwards.
     */
    @Override
    public void setReshapeAutoSupport(int support) {
        printDummyMethodCallingMessage("setReshapeAutoSupport");

    }

    @Override
    public int getReshapeAutoSupport() {
        printDummyMethodCallingMessage("getReshapeAutoSupport");
        return 0;
    }

    @Override
    public void setReshapeChinLevel(int level) {
        printDummyMethodCallingMessage("setReshapeChinLevel");
    }

    @Override
    public int getReshapeChinLevel() {
        printDummyMethodCallingMessage("getReshapeChinLevel");
        return 0;
    }

    @Override
    public void setReshapeNoseLevel(int level) {
        printDummyMethodCallingMessage("setReshapeNoseLevel");
    }

    @Override
    public int getReshapeNoseLevel() {
        printDummyMethodCallingMessage("getReshapeNoseLevel");
        return 0;
    }

    @Override
    public void setReshapeEyeLevel(int level) {
        printDummyMethodCallingMessage("setReshapeEyeLevel");
    }

    @Override
    public int getReshapeEyeLevel() {
        printDummyMethodCallingMessage("getReshapeEyeLevel");
        return 0;
    }

    @Override
    public void setReshapeCheekLevel(int level) {
        printDummyMethodCallingMessage("setReshapeCheekLevel");
    }

    @Override
    public int getReshapeCheekLevel() {
        printDummyMethodCallingMessage("getReshapeCheekLevel");
        return 0;
    }

    @Override
    public void setReshapeLipLevel(int level) {
        printDummyMethodCallingMessage("setReshapeLipLevel");
    }

    @Override
    public int getReshapeLipLevel() {
        printDummyMethodCallingMessage("getReshapeLipLevel");
        return 0;
    }

    @Override
    public void setSelfieToneMode(int mode) {
        printDummyMethodCallingMessage("setSelfieToneMode");
    }

    @Override
    public int getSelfieToneMode() {
        printDummyMethodCallingMessage("getSelfieToneMode");
        return 0;
    }

    @Override
    public void setSmartBeautyEnable(boolean enable) {
        printDummyMethodCallingMessage("setSmartBeautyEnable");
    }

    @Override
    public boolean getSmartBeautyEnable() {
        printDummyMethodCallingMessage("getSmartBeautyEnable");
        return false;
    }

    @Override
    public void setSmartBeautyLevel(int level) {
        printDummyMethodCallingMessage("setSmartBeautyLevel");
    }

    @Override
    public int getSmartBeautyLevel() {
        printDummyMethodCallingMessage("getSmartBeautyLevel");
        return 0;
    }

    @Override
    public void setFaceDetectionEnable(boolean enable) {
        printDummyMethodCallingMessage("setFaceDetectionEnable");
    }

    @Override
    public boolean getFaceDetectionEnable() {
        printDummyMethodCallingMessage("getFaceDetectionEnable");
        return false;
    }

    @Override
    public void setProlightingType(int lightingType) {
        printDummyMethodCallingMessage("setProlightingType");
    }

    @Override
    public int getProlightingType() {
        printDummyMethodCallingMessage("getProlightingType");
        return 0;
    }

    @Override
    public void setRelightEnabled(boolean enabled) {
        printDummyMethodCallingMessage("setRelightEnabled");
    }

    @Override
    public boolean getRelightEnabled() {
        printDummyMethodCallingMessage("getRelightEnabled");
        return false;
    }

    @Override
    public void setRelightLevel(int level) {
        printDummyMethodCallingMessage("setRelightLevel");
    }

    @Override
    public int getRelightLevel() {
        printDummyMethodCallingMessage("getRelightLevel");
        return 0;
    }

    @Override
    public void setRelightDirection(Point point) {
        printDummyMethodCallingMessage("setRelightDirection");
    }

    /**
     * Returns null rather than a Point, so a caller that dereferences the relight direction
     * without a null check would throw on this node.
     */
    @Override
    public Point getRelightDirection() {
        printDummyMethodCallingMessage("getRelightDirection");
        return null;
    }

    @Override
    public void setDeviceOrientation(int value) {
        printDummyMethodCallingMessage("setDeviceOrientation");
    }

    @Override
    public int getDeviceOrientation() {
        printDummyMethodCallingMessage("getDeviceOrientation");
        return 0;
    }

    /**
     * Empty body, so unlike the matching getter this setter produces no
     * printDummyMethodCallingMessage call.
     */
    @Override
    public void setBrightnessValueProperty(int value) {
    }

    @Override
    public int getBrightnessValueProperty() {
        printDummyMethodCallingMessage("getBrightnessValueProperty");
        return 0;
    }

    @Override
    public void setFlipModeProperty(int value) {
        printDummyMethodCallingMessage("setFlipModeProperty");
    }

    @Override
    public int getFlipModeProperty() {
        printDummyMethodCallingMessage("getFlipModeProperty");
        return 0;
    }

    /**
     * Empty body with no message call, the same as setBrightnessValueProperty.
     */
    @Override
    public void setColorTemperatureProperty(int value) {
    }

    @Override
    public int getColorTemperatureProperty() {
        printDummyMethodCallingMessage("getColorTemperatureProperty");
        return 0;
    }

    /**
     * Empty body with no message call; getLLSProperty still reports false.
     */
    @Override
    public void setLLSProperty(boolean value) {
    }

    @Override
    public boolean getLLSProperty() {
        printDummyMethodCallingMessage("getLLSProperty");
        return false;
    }

    /**
     * Empty body with no message call; getIsoProperty still reports 0.
     */
    @Override
    public void setIsoProperty(int value) {
    }

    @Override
    public int getIsoProperty() {
        printDummyMethodCallingMessage("getIsoProperty");
        return 0;
    }

    /**
     * Always false, consistent with every level getter returning 0.
     */
    @Override
    public boolean isBeautyLevelApplied(){
        printDummyMethodCallingMessage("isBeautyLevelApplied");
        return false;
    }
}
