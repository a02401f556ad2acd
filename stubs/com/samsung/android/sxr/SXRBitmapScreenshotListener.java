// Stand-in for the SXR renderer's SXRBitmapScreenshotListener callback.
package com.samsung.android.sxr;

@FunctionalInterface
public interface SXRBitmapScreenshotListener {
    void onScreenshot(android.graphics.Bitmap bitmap);
}
