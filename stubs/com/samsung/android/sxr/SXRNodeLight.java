// Stand-in for the SXR renderer's light node: keeps colour, intensity and shadow flag.
package com.samsung.android.sxr;

import android.graphics.Color;

public class SXRNodeLight extends SXRNode {
    private SXRVector4f mColor = new SXRVector4f(1f, 1f, 1f, 1f);
    private float mIntensity = 1f;

    public SXRNodeLight() {
        super(true);
    }

    public SXRVector4f getColor() {
        return new SXRVector4f(mColor);
    }

    public void setColor(float r, float g, float b, float a) {
        mColor = new SXRVector4f(r, g, b, a);
    }

    public void setColor(int color) {
        setColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f,
                Color.alpha(color) / 255f);
    }

    public float getIntensity() {
        return mIntensity;
    }

    public void setIntensity(float intensity) {
        mIntensity = intensity;
    }

    public void setShadowCasting(boolean enabled) {
        SXRNode.setShadowCasting(this, enabled);
    }

    public boolean isShadowCastingEnabled() {
        return SXRNode.isShadowCastingEnabled(this);
    }
}
