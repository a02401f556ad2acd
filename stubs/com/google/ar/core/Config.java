// Stand-in for ARCore's session configuration: keeps the modes set on it.
package com.google.ar.core;

public class Config {
    public enum PlaneFindingMode { DISABLED, HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL }

    public enum LightEstimationMode { DISABLED, AMBIENT_INTENSITY, ENVIRONMENTAL_HDR }

    public enum DepthMode { DISABLED, AUTOMATIC, RAW_DEPTH_ONLY }

    public enum InstantPlacementMode { DISABLED, LOCAL_Y_UP }

    public enum CloudAnchorMode { DISABLED, ENABLED }

    public enum AugmentedFaceMode { DISABLED, MESH3D }

    public enum FocusMode { FIXED, AUTO }

    private PlaneFindingMode planeFindingMode = PlaneFindingMode.HORIZONTAL;
    private LightEstimationMode lightEstimationMode = LightEstimationMode.AMBIENT_INTENSITY;
    private DepthMode depthMode = DepthMode.DISABLED;
    private InstantPlacementMode instantPlacementMode = InstantPlacementMode.DISABLED;
    private CloudAnchorMode cloudAnchorMode = CloudAnchorMode.DISABLED;
    private AugmentedFaceMode augmentedFaceMode = AugmentedFaceMode.DISABLED;
    private FocusMode focusMode = FocusMode.FIXED;

    public Config setPlaneFindingMode(PlaneFindingMode mode) {
        planeFindingMode = mode;
        return this;
    }

    public PlaneFindingMode getPlaneFindingMode() {
        return planeFindingMode;
    }

    public Config setLightEstimationMode(LightEstimationMode mode) {
        lightEstimationMode = mode;
        return this;
    }

    public LightEstimationMode getLightEstimationMode() {
        return lightEstimationMode;
    }

    public Config setDepthMode(DepthMode mode) {
        depthMode = mode;
        return this;
    }

    public DepthMode getDepthMode() {
        return depthMode;
    }

    public Config setInstantPlacementMode(InstantPlacementMode mode) {
        instantPlacementMode = mode;
        return this;
    }

    public Config setCloudAnchorMode(CloudAnchorMode mode) {
        cloudAnchorMode = mode;
        return this;
    }

    public Config setAugmentedFaceMode(AugmentedFaceMode mode) {
        augmentedFaceMode = mode;
        return this;
    }

    public Config setFocusMode(FocusMode mode) {
        focusMode = mode;
        return this;
    }

    public FocusMode getFocusMode() {
        return focusMode;
    }
}
