// Stand-in for the SXR renderer's screenshot options.
package com.samsung.android.sxr;

import android.graphics.Rect;

public class SXRScreenshotOptions {
    public Rect mArea;
    public SXRAntiAliasing mAntiAliasing = SXRAntiAliasing.Disabled;
    public boolean mUseDepth;
    public boolean mUseStencil;
    public long mVisibilityMask = -1L;
}
