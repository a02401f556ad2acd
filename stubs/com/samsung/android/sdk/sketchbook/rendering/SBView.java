// Stand-in for the sketchbook renderer's view: a plain View that shows its scene's placeholder
// picture. While resumed it runs a frame loop at the scene's fps limit: each frame calls the
// draw-frame listeners when continuous rendering is on and redraws. Taps are picked against the
// avatar placeholders.
package com.samsung.android.sdk.sketchbook.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class SBView extends View {
    private final SBScene scene;
    private boolean resumed;
    private boolean frameScheduled;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            frameScheduled = false;
            if (!resumed) {
                return;
            }
            if (scene.isContinuousRendering()) {
                scene.dispatchFrame();
            }
            invalidate();
            scheduleFrame();
        }
    };

    public SBView(Context context) {
        this(context, new SBScene());
    }

    public SBView(Context context, SBScene scene) {
        super(context);
        this.scene = scene;
    }

    public SBScene getScene() {
        return scene;
    }

    public void setContinuousRendering(boolean continuous) {
        scene.setContinuousRendering(continuous);
    }

    public void addDrawFrameListener(SBDrawFrameListener listener) {
        scene.addDrawFrameListener(listener);
    }

    public void removeDrawFrameListener(SBDrawFrameListener listener) {
        scene.removeDrawFrameListener(listener);
    }

    /** Picks at view coordinates (x, y); true when an avatar's pick listener took the tap. */
    public boolean pickNode(float x, float y) {
        return scene.pick(x, y, getWidth(), getHeight());
    }

    public void onResume() {
        resumed = true;
        scheduleFrame();
    }

    public void onPause() {
        resumed = false;
        removeCallbacks(frame);
        frameScheduled = false;
    }

    private void scheduleFrame() {
        if (!frameScheduled && resumed) {
            frameScheduled = true;
            postDelayed(frame, 1000L / Math.max(1, scene.getFpsLimit()));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scene.getCamera().setViewport(0, 0, w, h);
        if (h > 0) {
            scene.getCamera().setAspect((float) w / h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        scene.render(canvas, getWidth(), getHeight());
    }
}
