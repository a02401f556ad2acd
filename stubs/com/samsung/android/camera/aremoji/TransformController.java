// Stand-in for the avatar renderer's transform controller, which moves the avatar in the scene
// from touch gestures: keeps the output size, flip and touch region it is given.
package com.samsung.android.camera.aremoji;

import android.graphics.Rect;

public class TransformController {
    private int outputWidth;
    private int outputHeight;
    private boolean vFlip;
    private final Rect touchRegion = new Rect();

    public TransformController(Engine engine, SceneComposer sceneComposer, ARCoreInfo arCoreInfo) {
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setVFlip(boolean vFlip) {
        this.vFlip = vFlip;
    }

    public void setTouchRegion(Rect touchRegion) {
        if (touchRegion != null) {
            this.touchRegion.set(touchRegion);
        }
    }

    public boolean isInTouchRegion(float x, float y) {
        return touchRegion.isEmpty() || touchRegion.contains((int) x, (int) y);
    }
}
