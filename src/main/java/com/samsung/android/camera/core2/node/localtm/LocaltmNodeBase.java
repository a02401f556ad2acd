/*
 * Defines the common base for Localtm nodes: a Node subclass whose constructor only forwards the
 * node id, log tag and native-callback flag, plus a reconfigure hook, an error callback interface
 * and LocaltmInitParam. A subclass fills a LocaltmInitParam for each picture and passes it to its
 * native command.
 */
package com.samsung.android.camera.core2.node.localtm;

import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;

public abstract class LocaltmNodeBase extends Node {

    protected LocaltmNodeBase(int nodeId, CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }

    /**
     * The default does nothing, so a node keeps its current configuration; a subclass that caches
     * a CamCapability overrides this to replace it.
     */
    public void reconfigure(CamCapability camCapability) {
    }

    public interface NodeCallback {
        void onError(int errorCode);
    }

    /**
     * The no-argument constructor keeps these defaults: faces null, zoomRatio 1, sceneIndex -1,
     * personalPresetIndex 0, and Java zero or null for every other field. Callers then assign only
     * the fields they have values for.
     */
    public static class LocaltmInitParam {
        public Face[] faces = null;
        public float zoomRatio = 1.f;
        public long sceneIndex = -1;
        public float gain;
        public float drcRatio;
        public int runType;
        public String cameraType;
        public int ev;
        public int[] specialSceneAe;
        public int personalPresetIndex = 0;
        public int[] personalizeParams;
        public int colorTemperature;
        public int cameraPhysicalType;
        public int shootingMode;
        public int lightCondition;
        public int brightnessValue;
        public int overHeatHint;
        public int jpegOrientation;

        public LocaltmInitParam(){}

        /**
         * Copies each argument into the field of the same name; the arrays are stored by
         * reference, so later changes made through the caller's arrays show here.
         */
        public LocaltmInitParam(Face[] faces, float zoomRatio, long sceneIndex, float gain, float drcRatio, int runType,
                                String cameraType, int ev, int[] specialSceneAe, int personalPresetIndex, int[] personalizeParams,
                                int colorTemperature, int cameraPhysicalType, int shootingMode, int lightCondition, int brightnessValue,
                                int overHeatHint, int jpegOrientation) {
            this.faces = faces;
            this.zoomRatio = zoomRatio;
            this.sceneIndex = sceneIndex;
            this.gain = gain;
            this.drcRatio = drcRatio;
            this.runType = runType;
            this.cameraType = cameraType;
            this.ev = ev;
            this.specialSceneAe = specialSceneAe;
            this.personalPresetIndex = personalPresetIndex;
            this.personalizeParams = personalizeParams;
            this.colorTemperature = colorTemperature;
            this.cameraPhysicalType = cameraPhysicalType;
            this.shootingMode = shootingMode;
            this.lightCondition = lightCondition;
            this.brightnessValue = brightnessValue;
            this.overHeatHint = overHeatHint;
            this.jpegOrientation = jpegOrientation;
        }
    }
}
