// Stand-in for the SXR renderer's SXRTextureScreenshotListener callback.
package com.samsung.android.sxr;

@FunctionalInterface
public interface SXRTextureScreenshotListener {
    void onScreenshot(SXRTextureBitmap texture);
}
