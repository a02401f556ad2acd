// Stand-in for the SXR renderer's view: a plain View holding a 3D scene; nothing is drawn.
package com.samsung.android.sxr;

import android.content.Context;
import android.view.View;

public class SXRView extends View {
    private final SXR3DScene mScene = new SXR3DScene(new SXRSurface(0f, 0f, new SXRContextConfiguration()));
    private boolean mContinuousRendering;

    public SXRView(Context context) {
        super(context);
    }

    public SXR3DScene get3DScene() {
        return mScene;
    }

    public void setContinuousRendering(boolean continuous) {
        mContinuousRendering = continuous;
    }

    public boolean isContinuousRendering() {
        return mContinuousRendering;
    }
}
