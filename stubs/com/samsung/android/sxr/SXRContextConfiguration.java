// Stand-in for the SXR renderer's context configuration (a field bag).
package com.samsung.android.sxr;

public class SXRContextConfiguration {
    public int mRedSize = 8;
    public int mGreenSize = 8;
    public int mBlueSize = 8;
    public int mAlphaSize = 8;
    public int mDepthSize = 24;
    public int mStencilSize = 8;
    public SXRAntiAliasing mAntiAliasing = SXRAntiAliasing.Disabled;
    public boolean mVSync = true;
    public int mBackgroundThreadCount;
    public boolean mDirtyBoxVisualization;
    public boolean mEnableShaderOptimizer;
    public boolean mHDRPipeline;
    public int mMaxHemiShadowMapCount;
    public int mMaxLightSourceCount;
    public int mMaxOmniShadowMapCount;
    public int mMaxShadowMapCount;
    public boolean mRecreateSurfaceOnSizeChange;
    public int mShadowSamplerType;
    public int mSoftShadowType;
    public boolean mSoftShadows;
    public boolean mSrgbTransform;
    public boolean mUseShaderCache;
}
