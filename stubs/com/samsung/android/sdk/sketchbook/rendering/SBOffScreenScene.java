// Stand-in for the sketchbook renderer's off-screen scene: it draws the placeholder picture of the
// scene into its render target - a Surface (e.g. a video encoder's input surface) or a bitmap of
// the given size - once per frame at the fps limit while continuous rendering is on, not suspended
// and its lifecycle is at least started. Each frame calls the draw-frame listeners first.
package com.samsung.android.sdk.sketchbook.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.lifecycle.Lifecycle;

public class SBOffScreenScene extends SBScene {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Surface targetSurface;
    private final int targetWidth;
    private final int targetHeight;
    private final Bitmap targetBitmap;
    private Lifecycle lifecycle;
    private boolean suspended;
    private boolean frameScheduled;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            frameScheduled = false;
            if (!shouldRender()) {
                return;
            }
            dispatchFrame();
            drawFrame();
            scheduleFrame();
        }
    };

    private SBOffScreenScene(Builder builder) {
        targetSurface = builder.surface;
        targetWidth = builder.width;
        targetHeight = builder.height;
        targetBitmap = targetSurface == null && targetWidth > 0 && targetHeight > 0
                ? Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888) : null;
        getCamera().setViewport(0, 0, Math.max(1, targetWidth), Math.max(1, targetHeight));
        if (targetWidth > 0 && targetHeight > 0) {
            getCamera().setAspect((float) targetWidth / targetHeight);
        }
    }

    private boolean shouldRender() {
        return isContinuousRendering() && !suspended
                && (lifecycle == null || lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED));
    }

    private void scheduleFrame() {
        if (!frameScheduled && shouldRender()) {
            frameScheduled = true;
            handler.postDelayed(frame, 1000L / Math.max(1, getFpsLimit()));
        }
    }

    private void drawFrame() {
        if (targetBitmap != null) {
            render(new Canvas(targetBitmap), targetWidth, targetHeight);
        } else if (targetSurface != null && targetSurface.isValid()) {
            try {
                final Canvas canvas = targetSurface.lockHardwareCanvas();
                try {
                    render(canvas, canvas.getWidth(), canvas.getHeight());
                } finally {
                    targetSurface.unlockCanvasAndPost(canvas);
                }
            } catch (IllegalArgumentException | IllegalStateException | Surface.OutOfResourcesException e) {
                return;
            }
        }
    }

    /** The last frame drawn into a bitmap target; null for a Surface target. */
    public Bitmap getRenderedBitmap() {
        return targetBitmap;
    }

    public void setLifecycle(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        scheduleFrame();
    }

    @Override
    public void setContinuousRendering(boolean continuous) {
        super.setContinuousRendering(continuous);
        scheduleFrame();
    }

    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
        scheduleFrame();
    }

    @Override
    public void cleanUp() {
        suspended = true;
        handler.removeCallbacks(frame);
        frameScheduled = false;
        super.cleanUp();
    }

    public static class Builder {
        private final Context context;
        private Surface surface;
        private int width;
        private int height;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setVSyncRenderingEnabled(boolean enabled) {
            return this;
        }

        public Builder setAntiAliasingEnabled(boolean enabled) {
            return this;
        }

        public Builder setRenderTarget(Surface surface) {
            this.surface = surface;
            return this;
        }

        public Builder setRenderTarget(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public SBOffScreenScene build() {
            return new SBOffScreenScene(this);
        }
    }
}
