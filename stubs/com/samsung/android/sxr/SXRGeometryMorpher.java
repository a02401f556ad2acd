// Stand-in for the SXR renderer's morphing geometry: keeps its named targets and their weights.
package com.samsung.android.sxr;

public class SXRGeometryMorpher extends SXRGeometry {
    private final SXRGeometryTarget mBase = new SXRGeometryTarget();
    private final SXRGeometryTarget[] mTargets;
    private final String[] mTargetNames;
    private final float[] mWeights;

    public SXRGeometryMorpher(int targetCount) {
        mTargets = new SXRGeometryTarget[targetCount];
        for (int i = 0; i < targetCount; i++) {
            mTargets[i] = new SXRGeometryTarget();
        }
        mTargetNames = new String[targetCount];
        mWeights = new float[targetCount];
    }

    public SXRGeometryTarget getBaseGeometry() {
        return mBase;
    }

    public int getTargetsCount() {
        return mTargets.length;
    }

    public SXRGeometryTarget getTargetGeometry(int index) {
        return mTargets[index];
    }

    public String getTargetName(int index) {
        return mTargetNames[index];
    }

    public void setTargetName(int index, String name) {
        mTargetNames[index] = name;
    }

    /** The live weight array: writes to it change the morph. */
    public float[] getWeights() {
        return mWeights;
    }

    public void setUseGPU(Boolean useGPU) {
    }
}
