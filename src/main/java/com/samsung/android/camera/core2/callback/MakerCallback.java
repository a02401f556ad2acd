package com.samsung.android.camera.core2.callback;

/**
 * Marker of the callbacks a maker reports through.
 */
public interface MakerCallback {
}
