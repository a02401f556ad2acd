/*
 * Holds the beauty, relighting and camera-state settings used by Samsung beauty nodes as protected
 * fields, which subclasses can read directly and outside callers set and read through the
 * overridden accessors. The constructor and reconfigure seed preview size, lens facing and sensor
 * orientation from a BeautyInitParam and reset the selfie tone mode and pro-lighting type.
 * setPreviewProperties copies ISO, brightness and color temperature from each preview
 * CaptureResult into the same fields their getters return. needPictureBeauty and needPreviewBeauty
 * combine the stored levels and flags into the decision of whether beauty processing runs.
 */
package com.samsung.android.camera.core2.node.beauty.samsung;

import android.graphics.Point;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;

import java.util.Objects;
import java.util.Optional;

/**
 * Base class for BeautyNode.
 * This class provides implementation of some features of beauty.
 */
public abstract class SecBeautyNodeBase extends BeautyNodeBase {

    /**
     * The only final field; it is assigned once in the constructor after its null check, and
     * reconfigure never replaces it.
     */
    protected final NodeCallback mNodeCallback;
    /**
     * Replaced on every reconfigure, so subclasses should read it when needed rather than cache
     * it.
     */
    protected Size mPreviewSize;

    protected int mLensFacing;
    protected boolean mVideoMode;


    protected int mSensorOrientation;
    /**
     * Stays 0 until setDeviceOrientation is called, whereas the sensor orientation comes from the
     * camera capability.
     */
    protected int mDeviceOrientation;

    protected int mShootingMode;
    protected boolean mPreviewBeautyEnable;

    /**
     * Setters store these levels as given, with no clamping. Most count as applied only when above
     * zero, but skin bright, chin, nose and lip count when non-zero, so a negative value there
     * still turns beauty on.
     */
    protected int mBeautySmoothnessLevel;
    protected int mBeautyFaceRetouchLevel;
    protected int mBeautyReshapeEyeLevel;
    protected int mBeautyEyeEnlargeLevel;
    protected int mBeautyReshapeChinLevel;
    protected int mBeautyReshapeCheekLevel;
    protected int mBeautySlimFaceLevel;
    protected int mBeautyFaceColorLevel;
    protected int mBeautySkinBrightLevel;
    protected int mBeautyReshapeNoseLevel;
    protected int mBeautyReshapeLipLevel;
    protected int mBeautyReshapeAutoSupport;
    protected boolean mBeautyEffectIgnore;
    protected boolean mBeautyStrEnable;
    protected boolean mBeautyBypass;

    protected boolean mEnableSmartBeauty;
    protected int mSmartBeautyLevel;

    protected int mSelfieToneMode;
    protected int mProLightingType;

    protected boolean mRelightEnabled;
    /**
     * Null until setRelightDirection is called; the getter returns the same Point reference that
     * was stored.
     */
    protected Point mRelightDirection;
    protected int mRelightLevel;



    /**
     * Filled from preview results; each keeps its last value when a result lacks the matching key.
     */
    protected int mIsoProperty;
    protected int mFlipModeProperty;
    protected int mBrightnessValueProperty;
    protected int mColorTemperatureProperty;

    protected boolean mFaceDetectionEnable;
    protected byte[] mDebugInfo;

    /**
     * super runs before the null checks, so nodeTag reaches the parent constructor before it is
     * checked here. getLensFacing and getSensorOrientation are unboxed through
     * Objects.requireNonNull, which throws NullPointerException if either is null.
     */
    public SecBeautyNodeBase(int id, CLog.Tag nodeTag, BeautyInitParam beautyInitParam, NodeCallback nodeCallback, boolean needRequestInfo) {
        super(id, nodeTag, needRequestInfo);
        ConditionChecker.checkNotNull(nodeTag, "nodeTag");
        ConditionChecker.checkNotNull(beautyInitParam, "beautyInitParam");
        ConditionChecker.checkNotNull(nodeCallback, "callback");
        mPreviewSize = beautyInitParam.previewSize;

        mLensFacing = Objects.requireNonNull(beautyInitParam.camCapability.getLensFacing());
        mVideoMode = beautyInitParam.videoMode;

        mSensorOrientation = Objects.requireNonNull(beautyInitParam.camCapability.getSensorOrientation());
        mShootingMode = beautyInitParam.shootingMode;

        // Both start at -1, and reconfigure restores that value, so a tone mode or lighting type
        // set before reconfiguring does not survive it.
        mSelfieToneMode = -1;
        mProLightingType = -1;
        mNodeCallback = nodeCallback;
    }

    @Override
    public void reconfigure(BeautyInitParam beautyInitParam) {
        mPreviewSize = beautyInitParam.previewSize;
        mLensFacing = Objects.requireNonNull(beautyInitParam.camCapability.getLensFacing());
        mSensorOrientation = Objects.requireNonNull(beautyInitParam.camCapability.getSensorOrientation());
        mSelfieToneMode = -1;
        mProLightingType = -1;
    }

    @Override
    public void setPreviewProperties(CaptureResult result) {
        // The first element of the WDR sensitivity array becomes the ISO, so [400, 200] gives 400.
        // A missing key or an empty array leaves the previous ISO unchanged.
        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SENSOR_WDR_SENSITIVITY)).
                filter(isoArray -> isoArray.length > 0).ifPresent(isoArray -> setIsoProperty(isoArray[0]));
        // The boxed results are unboxed by the method references only when present, so absent keys
        // never reach the int setters.
        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).
                ifPresent(this::setBrightnessValueProperty);
        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_COLOR_TEMPERATURE)).
                ifPresent(this::setColorTemperatureProperty);

    }

    /**
     * All-zero levels give false. With every other level at 0 and skin bright at -2, the != 0 test
     * makes this true. The smart beauty level counts here, but the smart beauty enable flag does
     * not.
     */
    private boolean isBeautyBasicApplied() {
        return mBeautyEyeEnlargeLevel > 0 || mBeautyFaceColorLevel > 0 || mBeautyFaceRetouchLevel > 0
                || mBeautySlimFaceLevel > 0 || mBeautySmoothnessLevel > 0 || mSmartBeautyLevel > 0 || mBeautySkinBrightLevel != 0;
    }

    /**
     * Cheek and eye must be positive, while chin, nose and lip count in either direction, so a
     * chin level of -1 alone returns true.
     */
    private boolean isBeautyReshapeApplied() {
        return mBeautyReshapeCheekLevel > 0 || mBeautyReshapeEyeLevel > 0 || mBeautyReshapeChinLevel != 0
                || mBeautyReshapeNoseLevel != 0 || mBeautyReshapeLipLevel != 0;
    }

    @Override
    public boolean getBeautyBypass() {
        return mBeautyBypass;
    }

    @Override
    public boolean getBeautyEffectIgnore() {
        return mBeautyEffectIgnore;
    }

    @Override
    public int getBeautyFaceRetouchLevel() {
        return mBeautyFaceRetouchLevel;
    }

    @Override
    public int getBeautySmoothnessLevel() {
        return mBeautySmoothnessLevel;
    }

    @Override
    public boolean getBeautyStrEnable() {
        return mBeautyStrEnable;
    }

    @Override
    public int getBrightnessValueProperty() {
        return mBrightnessValueProperty;
    }

    @Override
    public int getColorTemperatureProperty() {
        return mColorTemperatureProperty;
    }

    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    @Override
    public int getEyeEnlargementLevel() {
        return mBeautyEyeEnlargeLevel;
    }

    @Override
    public int getFaceColorLevel() {
        return mBeautyFaceColorLevel;
    }

    @Override
    public boolean getFaceDetectionEnable() {
        return mFaceDetectionEnable;
    }

    @Override
    public int getFlipModeProperty() {
        return mFlipModeProperty;
    }

    @Override
    public int getIsoProperty() {
        return mIsoProperty;
    }

    /**
     * Always false, and setLLSProperty stores nothing, so the pair holds no state in this class.
     */
    @Override
    public boolean getLLSProperty() {
        return false;
    }

    @Override
    public boolean getPreviewBeautyEnable() {
        return mPreviewBeautyEnable;
    }

    @Override
    public int getProlightingType() {
        return mProLightingType;
    }

    @Override
    public Point getRelightDirection() {
        return mRelightDirection;
    }

    @Override
    public boolean getRelightEnabled() {
        return mRelightEnabled;
    }

    @Override
    public int getRelightLevel() {
        return mRelightLevel;
    }

    @Override
    public int getReshapeAutoSupport() {
        return mBeautyReshapeAutoSupport;
    }

    @Override
    public int getReshapeCheekLevel() {
        return mBeautyReshapeCheekLevel;
    }

    @Override
    public int getReshapeChinLevel() {
        return mBeautyReshapeChinLevel;
    }

    @Override
    public int getReshapeEyeLevel() {
        return mBeautyReshapeEyeLevel;
    }

    @Override
    public int getReshapeLipLevel() {
        return mBeautyReshapeLipLevel;
    }

    @Override
    public int getReshapeNoseLevel() {
        return mBeautyReshapeNoseLevel;
    }

    @Override
    public int getSelfieToneMode() {
        return mSelfieToneMode;
    }

    @Override
    public int getSkinBrightLevel() {
        return mBeautySkinBrightLevel;
    }

    @Override
    public int getSlimFaceLevel() {
        return mBeautySlimFaceLevel;
    }

    @Override
    public boolean getSmartBeautyEnable() {
        return mEnableSmartBeauty;
    }

    @Override
    public int getSmartBeautyLevel() {
        return mSmartBeautyLevel;
    }

    @Override
    public boolean isBeautyLevelApplied() {
        return isBeautyBasicApplied() || isBeautyReshapeApplied();
    }

    /**
     * Str enable forces picture beauty on its own. Otherwise the ignore flag vetoes the levels:
     * with ignore true and smoothness 3 the result is false, and with ignore false it is true.
     */
    @Override
    public boolean needPictureBeauty() {
        return (!mBeautyEffectIgnore && isBeautyLevelApplied()) || mBeautyStrEnable;
    }

    @Override
    public boolean needPreviewBeauty() {
        // Relight, face detection or str enable each turn preview beauty on by themselves. The
        // level check counts only when preview beauty is enabled and effects are not ignored, so
        // smoothness 5 with preview beauty disabled and all three flags off gives false.
        return (mPreviewBeautyEnable && !mBeautyEffectIgnore && isBeautyLevelApplied()) || mRelightEnabled || mFaceDetectionEnable || mBeautyStrEnable;
    }

    @Override
    public void setBeautyBypass(boolean bypass) {
        mBeautyBypass = bypass;
    }

    @Override
    public void setBeautyEffectIgnore(boolean ignore) {
        mBeautyEffectIgnore = ignore;
    }

    @Override
    public void setBeautyFaceRetouchLevel(int level) {
        mBeautyFaceRetouchLevel = level;
    }

    @Override
    public void setBeautySmoothnessLevel(int level) {
        mBeautySmoothnessLevel = level;
    }

    @Override
    public void setBeautyStrEnable(boolean enable) {
        mBeautyStrEnable = enable;
    }

    @Override
    public void setBrightnessValueProperty(int value) {
        mBrightnessValueProperty = value;
    }

    @Override
    public void setColorTemperatureProperty(int value) {
        mColorTemperatureProperty = value;
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        mDeviceOrientation = orientation;
    }

    @Override
    public void setEyeEnlargementLevel(int level) {
        mBeautyEyeEnlargeLevel = level;
    }

    @Override
    public void setFaceColorLevel(int level) {
        mBeautyFaceColorLevel = level;
    }

    @Override
    public void setFaceDetectionEnable(boolean enable) {
        mFaceDetectionEnable = enable;
    }

    @Override
    public void setFlipModeProperty(int flipMode) {
        mFlipModeProperty = flipMode;
    }

    @Override
    public void setIsoProperty(int iso) {
        mIsoProperty = iso;
    }

    @Override
    public void setLLSProperty(boolean enable) {

    }

    @Override
    public void setPreviewBeautyEnable(boolean enable) {
        mPreviewBeautyEnable = enable;
    }

    /**
     * A later reconfigure resets this back to -1.
     */
    @Override
    public void setProlightingType(int type) {
        mProLightingType = type;
    }

    @Override
    public void setRelightDirection(Point position) {
        mRelightDirection = position;
    }

    @Override
    public void setRelightEnabled(boolean enable) {
        mRelightEnabled = enable;
    }

    @Override
    public void setRelightLevel(int level) {
        mRelightLevel = level;
    }

    @Override
    public void setReshapeAutoSupport(int support) {
        mBeautyReshapeAutoSupport = support;
    }

    @Override
    public void setReshapeCheekLevel(int level) {
        mBeautyReshapeCheekLevel = level;
    }

    @Override
    public void setReshapeChinLevel(int level) {
        mBeautyReshapeChinLevel = level;
    }

    @Override
    public void setReshapeEyeLevel(int level) {
        mBeautyReshapeEyeLevel = level;
    }

    @Override
    public void setReshapeLipLevel(int level) {
        mBeautyReshapeLipLevel = level;
    }

    @Override
    public void setReshapeNoseLevel(int level) {
        mBeautyReshapeNoseLevel = level;
    }

    /**
     * Like the pro-lighting type, a later reconfigure resets this to -1.
     */
    @Override
    public void setSelfieToneMode(int mode) {
        mSelfieToneMode = mode;
    }

    @Override
    public void setSkinBrightLevel(int level) {
        mBeautySkinBrightLevel = level;
    }

    @Override
    public void setSlimFaceLevel(int level) {
        mBeautySlimFaceLevel = level;
    }

    /**
     * This flag is only stored and returned; it plays no part in isBeautyLevelApplied, which
     * checks only the smart beauty level.
     */
    @Override
    public void setSmartBeautyEnable(boolean enable) {
        mEnableSmartBeauty = enable;
    }

    /**
     * Any positive level marks basic beauty as applied, even when the smart beauty enable flag is
     * false.
     */
    @Override
    public void setSmartBeautyLevel(int level) {
        mSmartBeautyLevel = level;
    }
}
