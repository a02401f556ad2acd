// Stand-in for the SXR renderer's rendering context: records which surfaces are attached to a window or to a parent
// surface (no GL context is created).
package com.samsung.android.sxr;

import android.content.Context;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class SXRContext {
    private final Map<SXRSurface, Object> mAttachments = new HashMap<>();
    private int mAttachedThreads;

    /**
     * Both arguments are ignored in this stub, so no renderer context or shader cache is ever set
     * up.
     */
    public SXRContext(Context context, boolean useShaderCache) {
    }

    public boolean attachToNativeWindow(SXRSurface surface, Surface window, SXRContextConfiguration configuration) {
        return attachToNativeWindow(surface, window, configuration, false);
    }

    /**
     * This stub ignores configuration and offscreen and only records the surface against the
     * window, rather than creating a render target.
     */
    public boolean attachToNativeWindow(SXRSurface surface, Surface window, SXRContextConfiguration configuration,
            boolean offscreen) {
        if (surface == null || window == null || !window.isValid()) {
            return false;
        }
        mAttachments.put(surface, window);
        return true;
    }

    public void attachToSurface(SXRSurface surface, int width, int height, SXRContextConfiguration configuration) {
        attachToSurface(surface, null, width, height, configuration);
    }

    public void attachToSurface(SXRSurface surface, SXRSurface parent, int width, int height,
            SXRContextConfiguration configuration) {
        surface.setSize(width, height);
        mAttachments.put(surface, parent == null ? surface : parent);
    }

    public void detachFromNativeWindow(SXRSurface surface) {
        mAttachments.remove(surface);
    }

    public void attachCurrentThread() {
        mAttachedThreads++;
    }

    public void detachCurrentThread() {
        mAttachedThreads = Math.max(0, mAttachedThreads - 1);
    }
}
