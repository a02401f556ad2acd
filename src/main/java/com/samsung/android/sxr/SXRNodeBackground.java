/*
 * Builds a scene root holding a textured quad that fills the view and a dedicated camera, both
 * hidden at first. setMaterial shows both when given a material and hides both for null. Clear
 * color, render target and viewport calls go straight to the camera. The camera starts with a 1x1
 * viewport, so updateViewport must be called with the real size.
 */
package com.samsung.android.sxr;

import android.graphics.Color;

import java.nio.Buffer;
import java.nio.FloatBuffer;

final class SXRNodeBackground extends SXRScene.SceneRoot
{
    /**
     * Four corners in triangle-strip order (top-left, bottom-left, top-right, bottom-right),
     * spanning -1..1 on x and y at z = 0.
     */
    private static final float[] BACKGROUND_VERTICES =
            { -1, 1, 0,
            -1, -1, 0,
            1, 1, 0,
            1, -1, 0 };
    /**
     * V runs downward: the top-left vertex (-1, 1) gets texture coordinate (0, 0).
     */
    private static final float[] BACKGROUND_TEXCOORDS =
            { 0, 0,
            0, 1,
            1, 0,
            1, 1 };

    private final SXRNodeMesh mBackground;
    private final SXRNodeCamera mCamera;

    public SXRNodeBackground(SXRSurface surface)
    {
        super(surface);
        mBackground = createBackground();
        addNode(mBackground);
        mCamera = createBackgroundCamera();
        addNode(mCamera);
    }

    public void setRenderTarget(SXRRenderTarget renderTarget)
    {
        mCamera.setRenderTarget(renderTarget);
    }

    public boolean isVisible()
    {
        return mCamera.getVisibility();
    }

    public void setClearColorEnabled(boolean enabled)
    {
        mCamera.setClearColorEnabled(enabled);
    }
    public void setClearColor(int clearColor)
    {
        mCamera.setClearColor(clearColor);
    }
    public boolean isClearColorEnabled()
    {
        return mCamera.isClearColorEnabled();
    }
    public int getClearColor()
    {
        return mCamera.getClearColor();
    }


    public void updateViewport(float width, float height)
    {
        mCamera.setViewport(0, 0, width, height);
    }


    /**
     * Visibility of the mesh and camera follows the material, so null hides the background without
     * removing any node.
     */
    public void setMaterial(SXRMaterial material)
    {
        boolean enable = (material != null);

        mBackground.setMaterial(material);
        mBackground.setVisibility(enable);
        mCamera.setVisibility(enable);
    }

    private SXRNodeMesh createBackground()
    {
        final SXRNodeMesh background = new SXRNodeMesh();
        SXRGeometry geometry = createBackgroundGeometry();

        background.setGeometry(geometry);
        SXRNode.setColor(background, 1f, 1f, 1f, 1f);
        background.setVisibility(false);
        return background;
    }

    private SXRGeometry createBackgroundGeometry() {
        final SXRGeometryBuilder builder = new SXRGeometryBuilder(SXRGeometry.PrimitiveType.TriangleStrip, 4);
        FloatBuffer vertices = builder.addBuffer("SGPositions", 3);

        vertices.put(BACKGROUND_VERTICES);
        ((Buffer) vertices).position(0);
        FloatBuffer texCoords = builder.addBuffer("SGTextureCoords", 2);

        texCoords.put(BACKGROUND_TEXCOORDS);
        ((Buffer) texCoords).position(0);

        return builder.build();
    }

    private SXRNodeCamera createBackgroundCamera()
    {
        final SXRNodeCamera camera = new SXRNodeCamera();

        // Any node placed under this camera gets null from getParent, so pick events from it never
        // reach the camera.
        camera.mVisibleAsParent = false;
        camera.setClearColor(true, Color.RED);
        camera.setClearDepth(true);
        camera.setClearStencil(false, camera.getClearStencil());
        camera.setViewport(0, 0, 1, 1);

        SXRVector3f position = new SXRVector3f(0, 0, 1);
        SXRVector3f target = new SXRVector3f(0, 0, 0);
        SXRVector3f up = new SXRVector3f(0, 1, 0);

        // Inverted below so its translation and rotation place the camera at (0, 0, 1), facing the
        // origin with +y up.
        SXRMatrix4f matrix = SXRMatrix4f.createLookAtRH(position, target, up);

        matrix.inverse();
        camera.setPosition(matrix.getTranslation());
        camera.setRotation(matrix.getQuaternion());

        final float aspectRatio = 1.0f;
        // A 90-degree field of view gives tan(45°) = 1, so at one unit from the camera the view
        // spans -1..1, exactly the quad at z = 0.
        camera.setProjection(SXRMatrix4f.createPerspectiveFovRH((float) Math.toRadians(90), aspectRatio, 0.1f, 200.0f));
        camera.setVisibility(false);
        return camera;
    }
}
