// Stand-in for the SXR renderer's directed light: keeps shadow map resolution and strength.
package com.samsung.android.sxr;

public class SXRNodeDirectLight extends SXRNodeLight {
    private SXRVector2f mShadowMapResolution = new SXRVector2f(1024, 1024);
    private float mShadowStrength = 1f;

    public SXRVector2f getShadowMapResolution() {
        return new SXRVector2f(mShadowMapResolution.x, mShadowMapResolution.y);
    }

    public void setShadowMapResolution(float width, float height) {
        mShadowMapResolution = new SXRVector2f(width, height);
    }

    public float getShadowStrength() {
        return mShadowStrength;
    }

    public void setShadowStrength(float strength) {
        mShadowStrength = strength;
    }
}
