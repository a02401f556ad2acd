// Stand-in for the avatar renderer's EGL swap chain: with no renderer to draw the scene, each
// swap fills the output surface with a plain grey frame where the preview would be.
package com.samsung.android.camera.aremoji;

import android.graphics.Canvas;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * Unlike an EGL swap chain, it wraps no EGLSurface (getEglSurface gives null) and ignores the
 * environment and frame pacing; its size stays 0 until createSurface locks a canvas.
 */
public class SwapChain {
    private static final int PLACEHOLDER_COLOR = 0xFF3A3A3A;

    private final Surface surface;
    private int width;
    private int height;
    private int transform;

    public SwapChain(Environment environment, Surface surface, boolean framePacingEnabled) {
        this.surface = surface;
    }

    public static boolean nIsFramePacingEnabled() {
        return false;
    }

    public void createSurface() {
        Canvas canvas = lock();
        if (canvas != null) {
            width = canvas.getWidth();
            height = canvas.getHeight();
            surface.unlockCanvasAndPost(canvas);
        }
    }

    public EGLSurface getEglSurface() {
        return null;
    }

    public int getSurfaceWidth() {
        return width;
    }

    public int getSurfaceHeight() {
        return height;
    }

    public void makeCurrent() {
    }

    public void makeCurrentWithSurface(EGLSurface readSurface) {
    }

    public void updateTransformForARCore() {
    }

    public void updateTransformForCamera(int transform) {
        this.transform = transform;
    }

    public void swapBuffers() {
        Canvas canvas = lock();
        if (canvas != null) {
            canvas.drawColor(PLACEHOLDER_COLOR);
            surface.unlockCanvasAndPost(canvas);
        }
    }

    public void unbind() {
    }

    public void release() {
    }

    private Canvas lock() {
        if (surface == null || !surface.isValid()) {
            return null;
        }
        try {
            return surface.lockCanvas(null);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
