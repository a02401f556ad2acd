/*
 * Holds retargeting settings: target object bytes, physics configuration bytes, and the
 * dynamic-bone and collision switches, alongside shared constants. Callers start from builder(),
 * chain the setters, and call build. build hands the Builder to the constructor, which copies the
 * Builder's four fields.
 */
package com.samsung.android.sdk.sketchbook.rendering.animation.arc;

import com.arcsoft.libhbretargeting.ArcHbrtInterger;

public class ArcAnimationConfig {
    public static final int TARGET_OBJ_MODE = 0x00000000;
    public static final int HUMAN_TYPE = 0;
    public static final int COLLISION_SKELETON_BVH_RETARGETING = 0;
    public static final int COLLISION_SKELETON_ONLY = 1;
    /**
     * Built once when the class loads, from HUMAN_TYPE (0), and every user of the constant shares
     * this one instance.
     */
    public static final ArcHbrtInterger SKL_NUM = new ArcHbrtInterger(HUMAN_TYPE);
    public static final int PROCESS_MODE = 1;
    public static final boolean DEFAULT_COLLISION = true;
    public static final boolean DEFAULT_DYNAMIC_BONE = true;

    private byte[] targetObjData;
    private byte[][] phyConfigureData;
    private boolean isEnableDynamicBone;
    private boolean isEnableCollision;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Array references are copied, not their contents. A later setter call on the builder does not
     * alter an already built config, but writing into a shared array does.
     */
    public ArcAnimationConfig(Builder builder) {
        this.targetObjData = builder.targetObjData;
        this.phyConfigureData = builder.phyConfigureData;
        this.isEnableDynamicBone = builder.isEnableDynamicBone;
        this.isEnableCollision = builder.isEnableCollision;

    }

    public byte[] getTargetObjData() {
        return targetObjData;
    }

    public byte[][] getPhyConfigureData() {
        return phyConfigureData;
    }

    public boolean isEnableDynamicBone() {
        return isEnableDynamicBone;
    }

    public boolean isEnableCollision() {
        return isEnableCollision;
    }

    public static class Builder {
        private byte[] targetObjData;
        private byte[][] phyConfigureData;
        private boolean isEnableDynamicBone;
        private boolean isEnableCollision;

        /**
         * Private, so outside this class builder() is the only way to get a Builder. Both switches
         * start as true unless their setters change them, and the byte arrays stay null until set.
         */
        private Builder() {
            isEnableDynamicBone = DEFAULT_DYNAMIC_BONE;
            isEnableCollision = DEFAULT_COLLISION;
        }

        public ArcAnimationConfig build() {
            return new ArcAnimationConfig(this);
        }

        public Builder setTargetObjData(byte[] targetObjData) {
            this.targetObjData = targetObjData;
            return this;
        }

        public Builder setPhyConfigureData(byte[] data) {
            // A single array becomes a one-row 2D array, so getPhyConfigureData returns length 1
            // with row 0 equal to data. A null argument gives one null row, while never calling
            // this leaves the field null.
            this.phyConfigureData = new byte[][]{data};
            return this;
        }

        public Builder setEnableDynamicBone(boolean enable) {
            this.isEnableDynamicBone = enable;
            return this;
        }

        public Builder setEnableCollision(boolean enable) {
            this.isEnableCollision = enable;
            return this;
        }
    }
}
