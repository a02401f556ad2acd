/*
 * Defines the contract shared by single-bokeh processing nodes built on Node2: paired setters and
 * getters for face detection, flip, orientation, beauty levels and special effects, plus preview
 * inputs (capture results, AF regions, hardware faces) and a prepareTakePicture hook. Subclasses
 * supply all of these, while reconfigure and needPictureDump have defaults here. NodeCallback
 * lists the events a node can report back. SingleBokehInitParam carries setup values, and
 * SingleBokehCaptureParam bundles per-picture image geometry, face and landmark data, preview
 * color and optional exposure values.
 */
package com.samsung.android.camera.core2.node.singleBokeh;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Pair;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.container.NormalizedRect;
import com.samsung.android.camera.core2.node.Node2;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.List;
import java.util.Locale;

/**
 * Abstract, so a concrete node must implement every setter and getter below.
 */
public abstract class SingleBokehNodeBase extends Node2 {
    protected SingleBokehNodeBase(int nodeId, CLog.Tag tag) {
        // Leaves activation to Node2's two-argument constructor.
        super(nodeId, tag);
    }

    /**
     * Lets a subclass choose its initial activation state; the dummy node passes false.
     */
    protected SingleBokehNodeBase(int nodeId, CLog.Tag tag, boolean isActivated) {
        super(nodeId, tag, isActivated);
    }

    /**
     * A no-op by default, so a subclass that does not override it silently ignores new init
     * parameters.
     */
    public void reconfigure(SingleBokehInitParam singleBokehInitParam) {

    }

    /**
     * Returns false so no picture dump is produced for any subclass that does not override it.
     */
    @Override
    protected boolean needPictureDump() {
        return false;
    }

    // ********* SingleBokehNodeBase Virtual functions - start ********* //
    public abstract void setFaceDetectionEnable(boolean present);

    public abstract boolean getFaceDetectionEnable();

    public abstract boolean getSaveAsFlipProperty();

    public abstract void setSaveAsFlipProperty(boolean enable);

    public abstract void setSensorCameraLandscape(boolean enable);

    public abstract boolean getSensorCameraLandscape();

    public abstract void setSelfieToneMode(int toneMode);

    public abstract int getSelfieToneMode();

    public abstract void setSlimFaceLevel(int slimLevel);

    public abstract int getSlimFaceLevel();

    public abstract void setEyeEnlargementLevel(int eyeLevel);

    public abstract int getEyeEnlargementLevel();

    public abstract void setRelightLevel(int relightLevel);

    public abstract int getRelightLevel();

    public abstract void setSkinBrightLevel(int skinbrightLevel);

    public abstract int getSkinBrightLevel();

    /**
     * The parameter is named relativeOrientation here, while the dummy subclass names it
     * orientation.
     */
    public abstract void setDeviceOrientation(int relativeOrientation);

    public abstract int getDeviceOrientation();

    /**
     * Takes two integers, but the matching getter returns only a single int, getSpecialEffectType.
     */
    public abstract void setSpecialEffectInfo(Pair<Integer, Integer> specialEffectInfo);

    public abstract int getSpecialEffectType();

    public abstract void setBokehFaceRetouchLevel(int faceRetouchLevel);

    public abstract int getBokehFaceRetouchLevel();

    public abstract void setFaceColorLevel(int faceColorLevel);

    public abstract int getFaceColorLevel();

    public abstract void setPreviewSkinSoftenLevel(int skinSoftenLevel);

    public abstract int getPreviewSkinSoftenLevel();

    public abstract void setPictureSkinSoftenLevel(int skinSoftenLevel);

    public abstract int getPictureSkinSoftenLevel();

    /**
     * Called before a capture with the picture size and a boxed orientation, which may therefore
     * be null.
     */
    public abstract void prepareTakePicture(Size pictureSize, Integer captureOrientation);

    public abstract void setPreviewResult(CaptureResult captureResult);

    /**
     * Receives the metering regions along with the crop and applied sensor zoom rectangles needed
     * to interpret them.
     */
    public abstract void setAfRegion(MeteringRectangle[] meteringRegions, Rect cropRegions, Rect appliedSensorZoomRect);

    /**
     * Receives hardware-detected faces with the sensor and applied zoom rectangles.
     */
    public abstract void setPreviewHwFaceInfo(Face[] face, Rect sensorSize, Rect appliedSensorZoomRect);

    // ********* SingleBokehNodeBase Virtual functions - end ********* //

    public interface NodeCallback {
        /**
         * Reports a failure as a bare int code.
         */
        void onError(int errorCode);

        /**
         * Delivers bokeh information as a type code plus NormalizedRect areas.
         */
        void onSingleBokehInfoChanged(int type, NormalizedRect[] normalizedRect);

        void onSwFaceDetection(Face[] face);

        /**
         * Delivers a list of byte arrays rather than a single buffer.
         */
        void onSefData(List<byte[]> mSefDataList);

        /**
         * Landmark coordinates arrive as parallel X and Y two-dimensional arrays.
         */
        void onPreviewLandmark(int[][] outPreviewLandmarkX, int[][] outPreviewLandmarkY);

        /**
         * Pairs the raw color bytes with an int describing their format.
         */
        void onPreviewColor(byte[] previewColor, int previewColorFormat);
    }

    /**
     * Fields are public and mutable, so values can be changed after construction.
     */
    public static class SingleBokehInitParam {
        public Context context;
        public CamCapability camCapability;
        public Size previewSize;
        public Size depthSize;
        public boolean enablePreview;
        public boolean enableCapture;
        public boolean isLite;

        public SingleBokehInitParam(Context context, CamCapability camCapability,
                                    Size previewResolution, Size depthResolution) {
            // Defaults to preview and capture both enabled and isLite false.
            this(context, camCapability, previewResolution, depthResolution, true, true, false);
        }

        public SingleBokehInitParam(Context context, CamCapability camCapability,
                                    Size previewResolution, Size depthResolution,
                                    boolean enablePreview, boolean enableCapture) {
            // Keeps the caller's preview and capture flags and sets isLite to false.
            this(context, camCapability, previewResolution, depthResolution, enablePreview, enableCapture, false);

        }

        /**
         * The only constructor that assigns fields; both shorter overloads delegate here.
         */
        public SingleBokehInitParam(Context context, CamCapability camCapability, Size previewSize, Size depthSize, boolean enablePreview, boolean enableCapture, boolean isLite) {
            this.context = context;
            this.camCapability = camCapability;
            this.previewSize = previewSize;
            this.depthSize = depthSize;
            this.enablePreview = enablePreview;
            this.enableCapture = enableCapture;
            this.isLite = isLite;
        }

        @Override
        public String toString() {
            // Locale.UK keeps the output independent of the device locale. Only the preview and
            // depth sizes are printed, and camCapability appears as its identity hash in hex, for
            // example 1b6d3586, not as its contents; context and the boolean flags are left out.
            return String.format(Locale.UK,
                    "SingleBokehInitParam - previewSize %s, depthSize %s, camCapability(%s)",
                    previewSize, depthSize, Integer.toHexString(System.identityHashCode(camCapability)));
        }

    }

    /**
     * Bundles per-capture inputs. The nine image, face and color fields are final, while the eight
     * exposure-related ints can differ depending on which constructor was used.
     */
    public static class SingleBokehCaptureParam {
        private final StrideInfo inputStrideInfo;
        private final Size pictureSize;
        private final StrideInfo strideInfo;
        private final Face[] faces;
        private final Rect focusedRects;
        private final int[][] landmarkX;
        private final int[][] landmarkY;
        private final byte[] previewColor;
        private final int previewColorFormat;

        /**
         * These ints are not final and are assigned only by the longer constructor.
         */
        private int bv;
        private int ev;
        private int iso;
        private int exposureTimeMillis;
        private int gyroState;
        private int lensFocusDistanceX1000;
        private int dsMode;
        private int colorTemperature;

        /**
         * Leaves bv, ev, iso and the other five trailing ints at their default of 0.
         */
        public SingleBokehCaptureParam(Size pictureSize, StrideInfo inputStrideInfo, StrideInfo strideInfo, Face[] faces, Rect focusedRects, int[][] landmarkX, int[][] landmarkY, byte[] previewColor, int previewColorFormat) {
            this.inputStrideInfo = inputStrideInfo;
            this.pictureSize = pictureSize;
            this.strideInfo = strideInfo;
            this.faces = faces;
            this.focusedRects = focusedRects;
            this.landmarkX = landmarkX;
            this.landmarkY = landmarkY;
            this.previewColor = previewColor;
            this.previewColorFormat = previewColorFormat;
        }

        /**
         * Sets the same nine values as the shorter constructor and also fills all eight trailing
         * ints.
         */
        public SingleBokehCaptureParam(Size pictureSize, StrideInfo inputStrideInfo, StrideInfo strideInfo, Face[] faces, Rect focusedRects, int[][] landmarkX, int[][] landmarkY, byte[] previewColor, int previewColorFormat, int bv, int ev, int iso, int exposureTimeMillis, int gyroState, int lensFocusDistanceX1000, int dsMode, int colorTemperature) {
            this.inputStrideInfo = inputStrideInfo;
            this.pictureSize = pictureSize;
            this.strideInfo = strideInfo;
            this.faces = faces;
            this.focusedRects = focusedRects;
            this.landmarkX = landmarkX;
            this.landmarkY = landmarkY;
            this.previewColor = previewColor;
            this.previewColorFormat = previewColorFormat;
            this.bv = bv;
            this.ev = ev;
            this.iso = iso;
            this.exposureTimeMillis = exposureTimeMillis;
            this.gyroState = gyroState;
            this.lensFocusDistanceX1000 = lensFocusDistanceX1000;
            this.dsMode = dsMode;
            this.colorTemperature = colorTemperature;
        }
    }
}
