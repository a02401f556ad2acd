// Stand-in for ARCore's session configuration. Without ARCore no session runs, so the modes set on it go nowhere.
package com.google.ar.core;

/**
 * Each setter returns this config without storing its mode, unlike ARCore's config, which keeps
 * the mode for later reads.
 */
public class Config {
    public enum PlaneFindingMode { DISABLED, HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL }

    public enum LightEstimationMode { DISABLED, AMBIENT_INTENSITY, ENVIRONMENTAL_HDR }

    public enum DepthMode { DISABLED, AUTOMATIC, RAW_DEPTH_ONLY }

    public enum InstantPlacementMode { DISABLED, LOCAL_Y_UP }

    public enum CloudAnchorMode { DISABLED, ENABLED }

    public enum AugmentedFaceMode { DISABLED, MESH3D }

    public enum FocusMode { FIXED, AUTO }

    public Config setPlaneFindingMode(PlaneFindingMode mode) {
        return this;
    }

    public Config setLightEstimationMode(LightEstimationMode mode) {
        return this;
    }

    public Config setDepthMode(DepthMode mode) {
        return this;
    }

    public Config setInstantPlacementMode(InstantPlacementMode mode) {
        return this;
    }

    public Config setCloudAnchorMode(CloudAnchorMode mode) {
        return this;
    }

    public Config setAugmentedFaceMode(AugmentedFaceMode mode) {
        return this;
    }

    public Config setFocusMode(FocusMode mode) {
        return this;
    }
}
