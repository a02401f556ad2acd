/*
 * Defines what a beauty processing node must offer on top of Node2: paired setters and getters for
 * retouch, reshape, relighting, smart beauty, face detection and capture-property values, plus
 * needPreviewBeauty and needPictureBeauty queries. Subclasses such as BeautyDummyNode implement
 * every abstract pair. setPreviewProperties and reconfigure are the only concrete instance
 * methods, and both do nothing unless overridden. Settings come in as a BeautyInitParam.
 * NodeCallback declares the callbacks for software face detection, preview processing results and
 * errors.
 */
package com.samsung.android.camera.core2.node.beauty;

import android.graphics.Point;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.Node2;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

public abstract class BeautyNodeBase extends Node2 {

    /**
     * Leaves the looper choice to Node2's two-argument constructor.
     */
    protected BeautyNodeBase(int hwUnitReserved, CLog.Tag tag) {
        super(hwUnitReserved, tag);
    }

    /**
     * useNodeLooper is forwarded unchanged to Node2; BeautyDummyNode uses this form with false.
     */
    protected BeautyNodeBase(int hwUnitReserved, CLog.Tag tag, boolean useNodeLooper) {
        super(hwUnitReserved, tag, useNodeLooper);
    }

    /**
     * Implementations report here whether preview frames should go through beauty processing; the
     * dummy implementation always answers false.
     */
    public abstract boolean needPreviewBeauty();

    public abstract boolean needPictureBeauty();

    public abstract void setPreviewBeautyEnable(boolean enable);

    public abstract boolean getPreviewBeautyEnable();

    public abstract void setBeautyEffectIgnore(boolean ignore);

    public abstract boolean getBeautyEffectIgnore();

    public abstract void setBeautyBypass(boolean bypass);

    public abstract boolean getBeautyBypass();

    public abstract void setBeautyFaceRetouchLevel(int faceRetouchLevel);

    public abstract int getBeautyFaceRetouchLevel();

    public abstract void setBeautySmoothnessLevel(int smoothnessLevel);

    public abstract int getBeautySmoothnessLevel();

    public abstract void setBeautyStrEnable(boolean enable);

    public abstract boolean getBeautyStrEnable();

    public abstract void setSkinBrightLevel(int skinBrightLevel);

    public abstract int getSkinBrightLevel();

    public abstract void setFaceColorLevel(int faceColorLevel);

    public abstract int getFaceColorLevel();

    public abstract void setSlimFaceLevel(int slimFaceLevel);

    public abstract int getSlimFaceLevel();

    public abstract void setEyeEnlargementLevel(int eyeEnlargementLevel);

    public abstract int getEyeEnlargementLevel();

    public abstract void setReshapeAutoSupport(int support);

    public abstract int getReshapeAutoSupport();

    public abstract void setReshapeChinLevel(int level);

    public abstract int getReshapeChinLevel();

    public abstract void setReshapeNoseLevel(int level);

    public abstract int getReshapeNoseLevel();

    public abstract void setReshapeEyeLevel(int level);

    public abstract int getReshapeEyeLevel();

    public abstract void setReshapeCheekLevel(int level);

    public abstract int getReshapeCheekLevel();

    public abstract void setReshapeLipLevel(int level);

    public abstract int getReshapeLipLevel();

    public abstract void setSelfieToneMode(int mode);

    public abstract int getSelfieToneMode();

    public abstract void setSmartBeautyEnable(boolean enable);

    public abstract boolean getSmartBeautyEnable();

    public abstract void setSmartBeautyLevel(int level);

    public abstract int getSmartBeautyLevel();

    public abstract void setFaceDetectionEnable(boolean enable);

    public abstract boolean getFaceDetectionEnable();

    public abstract void setProlightingType(int lightingType);

    public abstract int getProlightingType();

    public abstract void setRelightEnabled(boolean enabled);

    public abstract boolean getRelightEnabled();

    public abstract void setRelightLevel(int level);

    public abstract int getRelightLevel();

    public abstract void setRelightDirection(Point point);

    public abstract Point getRelightDirection();

    public abstract void setDeviceOrientation(int value);

    public abstract int getDeviceOrientation();

    public abstract void setBrightnessValueProperty(int value);

    public abstract int getBrightnessValueProperty();

    public abstract void setFlipModeProperty(int value);

    public abstract int getFlipModeProperty();

    public abstract void setColorTemperatureProperty(int value);

    public abstract int getColorTemperatureProperty();

    public abstract void setLLSProperty(boolean value);

    public abstract boolean getLLSProperty();

    public abstract void setIsoProperty(int value);

    public abstract int getIsoProperty();

    public abstract boolean isBeautyLevelApplied();

    /**
     * Hook that receives a preview CaptureResult; the base does nothing with it, so only
     * overriding subclasses react.
     */
    public void setPreviewProperties(CaptureResult result){
    }

    /**
     * Mutable holder of setup values; all fields are public and can be changed after construction.
     */
    public static class BeautyInitParam {
        public Size previewSize;
        public CamCapability camCapability;
        public boolean videoMode;
        public int shootingMode;
        /**
         * Defaults to videoMode false and shootingMode 0.
         */
        public BeautyInitParam(Size previewSize, CamCapability camCapability) {
            this(previewSize, camCapability, false, 0);
        }

        /**
         * Example: new BeautyInitParam(size, cap, 3) gives videoMode false and shootingMode 3.
         */
        public BeautyInitParam(Size previewSize, CamCapability camCapability, int shootingMode) {
            this(previewSize, camCapability, false, shootingMode);
        }

        /**
         * Keeps shootingMode at 0 and sets only the video flag.
         */
        public BeautyInitParam(Size previewSize, CamCapability camCapability, boolean videoMode) {
            this(previewSize, camCapability, videoMode, 0);
        }

        /**
         * Every other constructor chains here, so field assignment happens in one place.
         */
        public BeautyInitParam(Size previewSize, CamCapability camCapability, boolean videoMode, int shootingMode) {
            this.previewSize = previewSize;
            this.camCapability = camCapability;
            this.videoMode = videoMode;
            this.shootingMode = shootingMode;
        }

        /**
         * Locale.UK fixes the number formatting of %d regardless of device locale. camCapability
         * is shown as its identity hash in hex, which distinguishes instances without calling
         * their own toString. videoMode is left out of the output.
         */
        @Override
        public String toString(){
            return String.format(Locale.UK, "BeautyInitParam - previewSize %s, camCapability(%s), shootingMode %d",
                    this.previewSize, Integer.toHexString(System.identityHashCode(camCapability)), this.shootingMode);
        }
    }

    /**
     * Declares callbacks for results a node delivers outward; result in onPreviewProcessResult is
     * an untyped Object, so receivers must interpret it according to type.
     */
    public interface NodeCallback {
        /**
         * The only constant declared next to onPreviewProcessResult, whose type argument is an
         * int.
         */
        int PREVIEW_RESULT_BRIGHTEN = 1;

        void onSwFaceDetection(Face[] result);
        void onPreviewProcessResult(int type, Object result);
        void onError();
    }

    /**
     * Default does nothing; subclasses override it to apply a new BeautyInitParam.
     */
    public void reconfigure(BeautyInitParam param) {}
}
