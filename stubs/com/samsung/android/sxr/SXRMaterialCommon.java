// Stand-in for the SXR renderer's common material base: keeps its named values and alpha-blend parameters.
package com.samsung.android.sxr;

import java.util.HashMap;
import java.util.Map;

public abstract class SXRMaterialCommon extends SXRMaterial {
    public enum BlendFactor {
        Zero, One, SrcColor, OneMinusSrcColor, DstColor, OneMinusDstColor, SrcAlpha, OneMinusSrcAlpha,
        DstAlpha, OneMinusDstAlpha
    }

    public enum BlendEquation { Add, Subtract, ReverseSubtract, Min, Max }

    public static class AlphaBlendParams {
        public boolean mIsEnabled;
        public BlendFactor mSrcFactorColor = BlendFactor.SrcAlpha;
        public BlendFactor mDstFactorColor = BlendFactor.OneMinusSrcAlpha;
        public BlendFactor mSrcFactorAlpha = BlendFactor.One;
        public BlendFactor mDstFactorAlpha = BlendFactor.OneMinusSrcAlpha;
        public BlendEquation mEquationColor = BlendEquation.Add;
        public BlendEquation mEquationAlpha = BlendEquation.Add;

        public AlphaBlendParams() {
            this(true);
        }

        public AlphaBlendParams(boolean enabled) {
            mIsEnabled = enabled;
        }

        AlphaBlendParams copy() {
            AlphaBlendParams p = new AlphaBlendParams(mIsEnabled);
            p.mSrcFactorColor = mSrcFactorColor;
            p.mDstFactorColor = mDstFactorColor;
            p.mSrcFactorAlpha = mSrcFactorAlpha;
            p.mDstFactorAlpha = mDstFactorAlpha;
            p.mEquationColor = mEquationColor;
            p.mEquationAlpha = mEquationAlpha;
            return p;
        }
    }

    /** Ties a material to the native part a post effect or node uses. */
    static final class Holder {
        private final String mName;
        private SXRMaterialCommon mMaterial;
        private final SXRMaterialNative mNative = new SXRMaterialNative();

        Holder(String name, SXRMaterialCommon material) {
            mName = name;
            mMaterial = material;
        }

        SXRMaterialCommon getMaterial() {
            return mMaterial;
        }

        void setMaterial(SXRMaterialCommon material) {
            mMaterial = material;
        }

        SXRMaterialNative getMaterialNative() {
            return mNative;
        }
    }

    final Map<String, Object> mValues = new HashMap<>();
    private AlphaBlendParams mAlphaBlendParams = new AlphaBlendParams(false);
    private boolean mDepthTest = true;
    private boolean mDepthWrite = true;

    SXRMaterialCommon(Type type) {
        super(type);
    }

    void put(String key, Object value) {
        mValues.put(key, value);
        addProperty(key, new SXRValueProperty(value));
    }

    public Object getValue(String key) {
        return mValues.get(key);
    }

    /** A copy of the blend settings; blending starts disabled. */
    public AlphaBlendParams getAlphaBlendParams() {
        return mAlphaBlendParams.copy();
    }

    /** null turns blending off. */
    public void setAlphaBlendParams(AlphaBlendParams params) {
        mAlphaBlendParams = params == null ? new AlphaBlendParams(false) : params.copy();
    }

    /**
     * In this stub, the depth flags are only stored and copied into clones. They never reach a
     * property container, unlike the blend and value settings of a real material.
     */
    public void setDepthTestEnabled(boolean enabled) {
        mDepthTest = enabled;
    }

    public void setDepthWriteEnabled(boolean enabled) {
        mDepthWrite = enabled;
    }

    @Override
    void containerAdded(PropertyContainer container) {
        for (Map.Entry<String, Object> e : mValues.entrySet()) {
            container.add(e.getKey(), new SXRValueProperty(e.getValue()));
        }
    }

    @Override
    void containerRemoved(PropertyContainer container) {
        for (String key : mValues.keySet()) {
            container.remove(key);
        }
    }

    SXRMaterial copyValuesTo(SXRMaterialCommon clone) {
        clone.mValues.putAll(mValues);
        clone.mAlphaBlendParams = getAlphaBlendParams();
        clone.mDepthTest = mDepthTest;
        clone.mDepthWrite = mDepthWrite;
        return clone;
    }
}
