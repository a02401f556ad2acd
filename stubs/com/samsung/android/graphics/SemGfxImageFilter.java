// Stand-in for Samsung's view image filter (blur, saturation). A device without the feature applies
// none of the settings its callers make (see SemCompat.semSetGfxImageFilter).
package com.samsung.android.graphics;

public class SemGfxImageFilter {
    public void setBlurRadius(float radius) {
    }

    public void setSaturation(float value) {
    }
}
