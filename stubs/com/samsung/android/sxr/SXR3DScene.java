// Stand-in for the SXR renderer's 3D scene: a scene root with a default camera (the background material is ignored).
package com.samsung.android.sxr;

public class SXR3DScene extends SXRScene {
    private final SXRSurface mSurface;

    public SXR3DScene(SXRSurface surface) {
        super(new SXRNodeCameraDefault(), surface);
        mSurface = surface;
    }

    public void setBackgroundMaterial(SXRMaterial material) {
    }

    @Override
    void destroy() {
        removeChildren();
    }

    @Override
    void updateViewportDefault(float width, float height) {
        mCamera.setViewport(0, 0, width, height);
        if (height > 0) {
            mCamera.setAspect(width / height);
        }
    }
}
