// Stand-in for Samsung's view image filter (blur, saturation). It keeps the settings its callers
// make; a device without the feature applies none of them (see SemCompat.semSetGfxImageFilter).
package com.samsung.android.graphics;

public class SemGfxImageFilter {
    private float blurRadius;
    private float saturation;

    public void setBlurRadius(float radius) {
        blurRadius = radius;
    }

    public void setSaturation(float value) {
        saturation = value;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public float getSaturation() {
        return saturation;
    }
}
