package com.samsung.android.sdk.sketchbook;

/**
 * Rendering quality levels a scene can be set to.
 */
public enum SBRenderingQuality {
    HIGH
}
