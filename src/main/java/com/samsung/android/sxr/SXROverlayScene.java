/*
 * Sets up a scene drawn as an overlay through its own default camera, registered with the shared
 * surface on construction and removed from it on destroy. The constructor gives the camera Z-order
 * sorting, a unit viewport and a square-aspect projection. The renderer then calls
 * updateViewportDefault with the real size.
 */
package com.samsung.android.sxr;

/**
 * Scene displayed as an overlay on top of the main scene
 * {@link SXR3DScene}. Its camera sorts nodes by Z order.
 */
public final class SXROverlayScene extends SXRScene {

    private final SXRSurface mSurface;

    SXROverlayScene(SXRSurface surface) {
        super(new SXRNodeCameraDefault(), surface);
        mSurface = surface;

        SXRNode.setRenderingOrder(mScene, 20);

        mSurface.addNode(mScene, -1, false);

        configureSceneCamera();
        // Aspect 1 is only a starting value; updateViewportDefault rebuilds the projection from
        // the real size while keeping this FOV and near and far planes.
        mCamera.setProjection(SXRMatrix4f.createPerspectiveFovRH(
                SXRCameraConfig.OVERLAY_CAMERA_DEFAULT_FOV, 1f, 0.1f, 1000f));

    }

    private void configureSceneCamera() {
        mCamera.setSortingMode(SXRNodeCamera.SortingMode.ZOrder);

        mCamera.setViewport(0, 0, 1, 1);
    }

    @Override
    void updateViewportDefault(float width, float height) {
        mCamera.setViewport(0, 0, width, height);
        // The aspect comes from the float division width / height, for example 1920 by 1080 gives
        // about 1.78. A height of 0 yields Infinity or NaN, not an exception.
        mCamera.setProjection(SXRMatrix4f.createPerspectiveFovRH(mCamera.getFovY(), width / height, mCamera.getZNear(),
                mCamera.getZFar()));
    }

    @Override
    void configCamera(boolean colorMask, boolean depthMask, boolean stencilMask) {
        // Only the enable flags change; the current clear color and stencil values are passed back
        // unchanged.
        mCamera.setClearColor(colorMask, mCamera.getClearColor());
        mCamera.setClearDepth(depthMask);
        mCamera.setClearStencil(stencilMask, mCamera.getClearStencil());
    }

    @Override
    void destroy() {
        mSurface.removeNode(mScene);
    }
}
