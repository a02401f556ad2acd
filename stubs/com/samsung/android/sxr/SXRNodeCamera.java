// Stand-in for the SXR renderer's camera node: keeps viewport, projection, clear settings, render pass and post effects
// (image-based-lighting inputs, scissors and sorting are ignored). Screenshots are filled with the clear colour (no scene is drawn).
package com.samsung.android.sxr;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class SXRNodeCamera extends SXRNode {
    public enum SortingMode { None, RenderingOrder, ZOrder }

    private float mFovY = SXRCameraConfig.OVERLAY_CAMERA_DEFAULT_FOV;
    private float mAspect = 1f;
    private float mZNear = 0.1f;
    private float mZFar = 1000f;
    private SXRMatrix4f mProjection;
    private float[] mViewport = {0f, 0f, 1f, 1f};
    private boolean mClearColorEnabled = true;
    private int mClearColor;
    private boolean mClearDepth = true;
    private int mClearStencilValue;
    private boolean mFrustumCulling = true;
    private boolean mShadowPass;
    private String mRenderPassName = "";
    private int mRenderPassOrder;
    private SXRRenderTarget mRenderTarget;
    private final List<SXRPostEffect> mPostEffects = new ArrayList<>();

    public SXRNodeCamera() {
        super(true);
        updateProjection();
    }

    private void updateProjection() {
        mProjection = SXRMatrix4f.createPerspectiveFovRH(mFovY, mAspect, mZNear, mZFar);
    }

    public void activate() {
    }

    public float getFovY() {
        return mFovY;
    }

    public void setFovY(float fovY) {
        mFovY = fovY;
        updateProjection();
    }

    public float getAspect() {
        return mAspect;
    }

    public void setAspect(float aspect) {
        mAspect = aspect;
        updateProjection();
    }

    public float getZNear() {
        return mZNear;
    }

    public void setZNear(float zNear) {
        mZNear = zNear;
        updateProjection();
    }

    public float getZFar() {
        return mZFar;
    }

    public void setZFar(float zFar) {
        mZFar = zFar;
        updateProjection();
    }

    public SXRMatrix4f getProjection() {
        return new SXRMatrix4f(mProjection.toArray());
    }

    public void setProjection(SXRMatrix4f projection) {
        mProjection = new SXRMatrix4f(projection.toArray());
    }

    public void setViewport(float x, float y, float width, float height) {
        mViewport = new float[]{x, y, width, height};
    }

    public SXRVector2f getViewportSize() {
        return new SXRVector2f(mViewport[2], mViewport[3]);
    }

    public boolean isClearColorEnabled() {
        return mClearColorEnabled;
    }

    public void setClearColorEnabled(boolean enabled) {
        mClearColorEnabled = enabled;
    }

    public int getClearColor() {
        return mClearColor;
    }

    public void setClearColor(int color) {
        mClearColor = color;
    }

    public void setClearColor(boolean enabled, int color) {
        mClearColorEnabled = enabled;
        mClearColor = color;
    }

    public boolean isClearDepthEnabled() {
        return mClearDepth;
    }

    public void setClearDepth(boolean enabled) {
        mClearDepth = enabled;
    }

    public int getClearStencil() {
        return mClearStencilValue;
    }

    public void setClearStencil(boolean enabled, int value) {
        // The enabled flag is ignored in this stub and only the value is kept, so stencil clearing
        // cannot be switched off here as it can in the renderer.
        mClearStencilValue = value;
    }

    public boolean isFrustumCullingEnabled() {
        return mFrustumCulling;
    }

    public void setFrustumCulling(boolean enabled) {
        mFrustumCulling = enabled;
    }

    public boolean isShadowPassEnabled() {
        return mShadowPass;
    }

    public void setShadowPass(boolean enabled) {
        mShadowPass = enabled;
    }

    public void setScissors(boolean enabled) {
    }

    public void setScissorsRect(float x, float y, float width, float height) {
    }

    public String getRenderPassName() {
        return mRenderPassName;
    }

    public void setRenderPassName(String name) {
        mRenderPassName = name;
    }

    public int getRenderPassOrder() {
        return mRenderPassOrder;
    }

    public void setRenderPassOrder(int order) {
        mRenderPassOrder = order;
    }

    public void setSortingMode(SortingMode mode) {
    }

    public void setRenderTarget(SXRRenderTarget target) {
        mRenderTarget = target;
    }

    public void addPostEffect(SXRPostEffect effect) {
        mPostEffects.add(effect);
    }

    public void removePostEffect(SXRPostEffect effect) {
        mPostEffects.remove(effect);
    }

    public void removeAllPostEffects() {
        mPostEffects.clear();
    }

    public List<SXRPostEffect> getPostEffects() {
        return new ArrayList<>(mPostEffects);
    }

    public void setIBLDiffuse(SXRTextureCubemap texture) {
    }

    public void setIBLSpecular(SXRTextureCubemap texture) {
    }

    public void setIBLBrdf(SXRTextureBitmap texture) {
    }

    public void setIBLIntensity(float diffuse, float specular) {
    }

    /** A ray from the camera through the point (x, y) given in normalised device coordinates. */
    public SXRRay getRay(float x, float y) {
        SXRMatrix4f inv = getProjection().multiply(getWorldTransform().inverse()).inverse();
        float[] near = unproject(inv, x, y, -1f);
        float[] far = unproject(inv, x, y, 1f);
        SXRVector3f origin = new SXRVector3f(near[0], near[1], near[2]);
        SXRVector3f dir = new SXRVector3f(far[0] - near[0], far[1] - near[1], far[2] - near[2]).normalize();
        return new SXRRay(origin, dir);
    }

    private static float[] unproject(SXRMatrix4f inv, float x, float y, float z) {
        float[] r = new float[4];
        for (int row = 0; row < 4; row++) {
            r[row] = inv.getElement(row) * x + inv.getElement(4 + row) * y + inv.getElement(8 + row) * z
                    + inv.getElement(12 + row);
        }
        return new float[]{r[0] / r[3], r[1] / r[3], r[2] / r[3]};
    }

    /**
     * In this stub every screenshot path ends here, so the bitmap only gets the clear colour, or
     * transparent black when colour clearing is off; the SXR renderer draws the scene seen by this
     * camera instead.
     */
    private void fill(Bitmap bitmap) {
        bitmap.eraseColor(mClearColorEnabled ? mClearColor : 0);
    }

    public void makeScreenShot(Bitmap bitmap, SXRScreenshotOptions options) {
        fill(bitmap);
    }

    public void makeScreenShot(Bitmap bitmap, SXRScreenshotOptions options, SXRBitmapScreenshotListener listener) {
        fill(bitmap);
        if (listener != null) {
            listener.onScreenshot(bitmap);
        }
    }

    public SXRTextureBitmap makeScreenShot(SXRScreenshotOptions options) {
        Rect area = options.mArea;
        int w = area != null ? Math.max(1, area.width()) : Math.max(1, (int) mViewport[2]);
        int h = area != null ? Math.max(1, area.height()) : Math.max(1, (int) mViewport[3]);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        fill(bitmap);
        return new SXRTextureBitmap(bitmap, false);
    }

    public void makeScreenShot(SXRScreenshotOptions options, SXRTextureScreenshotListener listener) {
        SXRTextureBitmap texture = makeScreenShot(options);
        if (listener != null) {
            listener.onScreenshot(texture);
        }
    }
}
