// Stand-in for the SXR renderer's point light: keeps attenuation and distance.
package com.samsung.android.sxr;

public class SXRNodePointLight extends SXRNodeLight {
    private float mConstant = 1f;
    private float mLinear;
    private float mQuadratic;
    private float mDistance = 100f;

    public void setAttenuation(float constant, float linear, float quadratic) {
        mConstant = constant;
        mLinear = linear;
        mQuadratic = quadratic;
    }

    public float getConstantAttenuation() {
        return mConstant;
    }

    public float getLinearAttenuation() {
        return mLinear;
    }

    public float getQuadraticAttenuation() {
        return mQuadratic;
    }

    public float getDistance() {
        return mDistance;
    }

    public void setDistance(float distance) {
        mDistance = distance;
    }
}
