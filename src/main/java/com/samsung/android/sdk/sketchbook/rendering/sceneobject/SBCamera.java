/*
 * Wraps an SXRNodeCamera as a scene object and forwards projection, clip planes, viewport,
 * scissor, clearing, sorting, post effects, image-based lighting and screenshots to it. The
 * float[] projection setter and the near, far, FOV and aspect setters also mirror each value onto
 * another SBCamera found by the offscreen pass name. This keeps that camera's view in step with
 * this one. copy moves a whole configuration from one wrapper to another, and the screenshot
 * methods report their result through a CompletableFuture that the native callback completes.
 */
package com.samsung.android.sdk.sketchbook.rendering.sceneobject;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.samsung.android.sdk.sketchbook.SBConstants;
import com.samsung.android.sdk.sketchbook.rendering.SBEnvironment;
import com.samsung.android.sdk.sketchbook.rendering.component.SBTransform;
import com.samsung.android.sxr.SXRAntiAliasing;
import com.samsung.android.sxr.SXRMatrix4f;
import com.samsung.android.sxr.SXRNodeCamera;
import com.samsung.android.sxr.SXRPostEffect;
import com.samsung.android.sxr.SXRRenderTarget;
import com.samsung.android.sxr.SXRScreenshotOptions;
import com.samsung.android.sxr.SXRVector2f;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class SBCamera extends SBSceneObject {

    /**
     * The same native node that is passed to the base class, kept here with its camera type.
     */
    private final SXRNodeCamera nativeCamera;

    /**
     * Mapped one to one onto SXRNodeCamera.SortingMode in setSortingMode.
     */
    public enum SortingMode {
        None,
        ZOrder,
        RenderingOrder,
    }

    /**
     * Mapped onto SXRAntiAliasing when a screenshot is taken.
     */
    public enum AntiAliasing {
        Disabled,
        MS2X,
        MS4X
    }

    public SBCamera(SXRNodeCamera nativeCamera) {
        super(nativeCamera);
        this.nativeCamera = nativeCamera;
    }

    @Override
    public void cleanUp() {
        // The base cleanup runs first, and then every post effect is detached from the native
        // camera.
        super.cleanUp();
        nativeCamera.removeAllPostEffects();
    }

    /**
     * The projection goes through the SXRMatrix4f overload, so the target's mirrored camera does
     * not get it, but it does get near, far, FOV and aspect through their setters. The viewport
     * origin is reset to (0, 0) because only the size is read, and that size is truncated to whole
     * pixels. Post effects are added on top of any the target already has. Scissor, sorting mode
     * and lighting are not copied.
     */
    public static void copy(SBCamera from, SBCamera to) {
        SBTransform.copy(from.getTransform(), to.getTransform());
        to.setProjection(from.getProjection());
        to.setRenderPassOrder(from.nativeCamera.getRenderPassOrder());
        to.setRenderPassName(from.nativeCamera.getRenderPassName());
        to.setNear(from.getNear());
        to.setFar(from.getFar());
        to.setFOV(from.getFOV());
        to.setAspect(from.getAspect());
        final int[] viewportSize = from.getViewPortSize();
        to.setViewport(0, 0, viewportSize[0], viewportSize[1]);
        to.setClearColor(from.getClearColor());
        to.setClearDepth(from.nativeCamera.isClearDepthEnabled());
        to.setFrustumCulling(from.nativeCamera.isFrustumCullingEnabled());
        for (SXRPostEffect effect : from.nativeCamera.getPostEffects()) {
            to.addPostEffect(effect);
        }
        to.setShadowPass(from.nativeCamera.isShadowPassEnabled());
    }

    /**
     * The same matrix instance is given to this camera and to the mirrored camera, if one is
     * found.
     */
    public void setProjection(float[] projection) {
        final SXRMatrix4f matrix = new SXRMatrix4f();
        matrix.set(projection);
        nativeCamera.setProjection(matrix);
        findSkinRenderingCamera().ifPresent(camera -> camera.setProjection(matrix));
    }

    /**
     * Unlike the float[] overload, this sets only this camera and never the mirrored one.
     */
    public void setProjection(SXRMatrix4f projection) {
        nativeCamera.setProjection(projection);
    }

    public SXRMatrix4f getProjection() {
        return nativeCamera.getProjection();
    }

    public void setRenderPassOrder(int order) {
        nativeCamera.setRenderPassOrder(order);
    }

    public void setRenderPassName(String name) {
        nativeCamera.setRenderPassName(name);
    }

    public void setNear(float near) {
        nativeCamera.setZNear(near);
        // The mirrored camera runs its own lookup; the self check there stops the call from
        // forwarding back to itself when the lookup returns that same camera.
        findSkinRenderingCamera().ifPresent(camera -> camera.setNear(near));
    }

    public void setFar(float far) {
        nativeCamera.setZFar(far);
        findSkinRenderingCamera().ifPresent(camera -> camera.setFar(far));
    }

    public void setFOV(float fov) {
        nativeCamera.setFovY(fov);
        findSkinRenderingCamera().ifPresent(camera -> camera.setFOV(fov));
    }

    public void setAspect(float aspect) {
        nativeCamera.setAspect(aspect);
        findSkinRenderingCamera().ifPresent(camera -> camera.setAspect(aspect));
    }

    /**
     * Returns empty in three cases: nothing in the tree has the offscreen pass name, the match is
     * this camera, or the match is not an SBCamera.
     */
    private Optional<SBCamera> findSkinRenderingCamera() {
        final SBSceneObject obj = findSceneObjectByName(SBConstants.DEFAULT_CAMERA_SETTING.OFFSCREEN_PASS_NAME);
        if (obj == null) {
            return Optional.empty();
        }
        if (obj == this) {
            return Optional.empty();
        }
        if (!(obj instanceof SBCamera)) {
            return Optional.empty();
        }
        return Optional.of((SBCamera) obj);
    }

    public float getNear() {
        return nativeCamera.getZNear();
    }

    public float getFar() {
        return nativeCamera.getZFar();
    }

    public float getFOV() {
        return nativeCamera.getFovY();
    }

    public float getAspect() {
        return nativeCamera.getAspect();
    }

    public void setViewport(int x, int y, int width, int height) {
        nativeCamera.setViewport(x, y, width, height);
    }

    /**
     * Turns scissoring on and sets its rectangle in one call; resetScissor only turns it off and
     * leaves the rectangle as it was.
     */
    public void setScissor(float x, float y, float width, float height) {
        nativeCamera.setScissors(true);
        nativeCamera.setScissorsRect(x, y, width, height);
    }

    public void resetScissor() {
        nativeCamera.setScissors(false);
    }

    public SXRVector2f getViewportSize() {
        return nativeCamera.getViewportSize();
    }

    /**
     * Truncates toward zero, so a native size of 1079.9 x 719.5 becomes {1079, 719}.
     */
    public int[] getViewPortSize() {
        SXRVector2f size = nativeCamera.getViewportSize();
        return new int[]{(int) size.x, (int) size.y};
    }

    public int getClearColor() {
        return nativeCamera.getClearColor();
    }

    public void setClearColor(int color) {
        // Always enables color clearing; no method here disables it.
        nativeCamera.setClearColor(true, color);
    }

    public void setSortingMode(SortingMode mode) {
        // A null mode throws NullPointerException from the enum switch.
        switch (mode) {
            case None:
                nativeCamera.setSortingMode(SXRNodeCamera.SortingMode.None);
                break;
            case RenderingOrder:
                nativeCamera.setSortingMode(SXRNodeCamera.SortingMode.RenderingOrder);
                break;
            case ZOrder:
                nativeCamera.setSortingMode(SXRNodeCamera.SortingMode.ZOrder);
                break;
        }
    }

    public void setSortAsRenderingOrder() {
        nativeCamera.setSortingMode(SXRNodeCamera.SortingMode.RenderingOrder);
    }

    public void setClearDepth(boolean enabled) {
        nativeCamera.setClearDepth(enabled);
    }

    public void setFrustumCulling(boolean enabled) {
        nativeCamera.setFrustumCulling(enabled);
    }

    @Deprecated
    public CompletableFuture<Bitmap> makeScreenShot() {
        final int[] size = getViewPortSize();
        final int width = size[0];
        final int height = size[1];
        return makeScreenShot(new Rect(0, 0, width, height), AntiAliasing.MS4X);
    }

    @Deprecated
    public CompletableFuture<Bitmap> makeScreenShot(Rect area, AntiAliasing antiAliasing) {
        final CompletableFuture<Bitmap> future = new CompletableFuture<>();
        final SXRScreenshotOptions options = new SXRScreenshotOptions();
        options.mVisibilityMask = getVisibilityMask();
        options.mUseDepth = true;
        options.mUseStencil = true;
        options.mArea = area;
        switch (antiAliasing) {
            case MS2X:
                options.mAntiAliasing = SXRAntiAliasing.MS2X;
                break;
            case MS4X:
                options.mAntiAliasing = SXRAntiAliasing.MS4X;
                break;
            default:
                options.mAntiAliasing = SXRAntiAliasing.Disabled;
                break;
        }
        final Bitmap outBitmap = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        nativeCamera.makeScreenShot(outBitmap, options, future::complete);
        return future;
    }

    @Deprecated
    public void makeScreenShot(Bitmap bitmap, SXRScreenshotOptions options) {
        nativeCamera.makeScreenShot(bitmap, options);
    }

    /**
     * Copies the environment's diffuse and specular IBL maps, their two intensities and the BRDF
     * table onto the native camera.
     */
    public void applyEnvironment(SBEnvironment environment) {
        nativeCamera.setIBLDiffuse(environment.getIblDiffuse());
        nativeCamera.setIBLSpecular(environment.getIblSpecular());
        nativeCamera.setIBLIntensity(environment.getDiffuseIntensity(), environment.getSpecularIntensity());
        nativeCamera.setIBLBrdf(environment.getBrdf());
    }

    public long getVisibilityMask() {
        return nativeCamera.getVisibilityMask();
    }

    public void activate() {
        nativeCamera.activate();
    }

    public void setRenderTarget(SXRRenderTarget renderTarget) {
        nativeCamera.setRenderTarget(renderTarget);
    }

    public void removePostEffect(SXRPostEffect effect) {
        nativeCamera.removePostEffect(effect);
    }

    public void addPostEffect(SXRPostEffect effect) {
        nativeCamera.addPostEffect(effect);
    }

    public void setShadowPass(boolean enabled) {
        nativeCamera.setShadowPass(enabled);
    }
}
