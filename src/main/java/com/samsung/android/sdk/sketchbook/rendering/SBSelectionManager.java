/*
 * Draws an outline around one selected scene object on top of a target camera's image. An
 * offscreen camera that sees only objects carrying the selection visibility bit renders them into
 * a multisampled texture. A vertical post pass reads that texture into a second texture, and a
 * horizontal pass combines both with the outline color and blends the result onto the screen.
 * select and unselect move the selection bit between objects, attach hangs the pipeline under a
 * camera and sizes its targets, and activate shows or hides it.
 */
package com.samsung.android.sdk.sketchbook.rendering;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import com.samsung.android.sdk.sketchbook.SBConstants;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sdk.sketchbook.util.SBUtils;
import com.samsung.android.sxr.SXRAntiAliasing;
import com.samsung.android.sxr.SXRMaterialCommon;
import com.samsung.android.sxr.SXRMaterialCustom;
import com.samsung.android.sxr.SXRNode;
import com.samsung.android.sxr.SXRNodeCamera;
import com.samsung.android.sxr.SXRPostEffect;
import com.samsung.android.sxr.SXRRenderBuffer;
import com.samsung.android.sxr.SXRRenderTargetScreen;
import com.samsung.android.sxr.SXRRenderTargetTexture;
import com.samsung.android.sxr.SXRShaderProgram;
import com.samsung.android.sxr.SXRTexture;
import com.samsung.android.sxr.SXRTexture2DAttachment;
import com.samsung.android.sxr.SXRVector2f;
import com.samsung.android.sxr.SXRVector4f;

/**
 * This class provides selection manager
 */
public final class SBSelectionManager {

    /**
     * Outline color, opaque white by default. It is kept in step with the SGColor uniform of the
     * horizontal pass.
     */
    private final SXRVector4f mColor = new SXRVector4f(1, 1, 1, 1);
    private SXRNode rootNode;

    /**
     * Sent as uThickness to both post passes, which always hold the same value.
     */
    private float mThickness = 5;

    /**
     * Created with the constructing thread's looper, so the manager must be built on a thread that
     * has one; update() posts onto it.
     */
    private final Handler mHandler = new Handler();

    private final SXRNodeCamera mOutlineCamera = new SXRNodeCamera();
    private final SXRRenderTargetTexture mNormalPassTarget;
    private final SXRPostEffect mVerticalPass;
    private final SXRMaterialCustom mVerticalPassMaterial;
    private final SXRRenderTargetTexture mVerticalPassTarget;
    private final SXRPostEffect mHorizontalPass;
    private final SXRMaterialCustom mHorizontalPassMaterial;

    /**
     * Camera whose projection and viewport the outline camera copies; it is null while detached.
     */
    private SXRNodeCamera mTarget;
    private SBSceneObject mSelection;
    private boolean mIsActive;

    public SBSelectionManager(Context context) {
        mOutlineCamera.setShadowPass(false);
        // The selection bit matches the mask that select() sets on the selected object, so only that object is
        // drawn by this camera. The two values must change together.
        mOutlineCamera.setVisibilityMask(SBConstants.VISIBILITY_MASK_SELECTION);
        mOutlineCamera.setRenderPassOrder(2000);
        // Clearing to transparent keeps pixels with no selected object empty in the offscreen
        // texture.
        mOutlineCamera.setClearColor(true, Color.TRANSPARENT);
        mOutlineCamera.setClearDepth(true);
        mOutlineCamera.setClearStencil(false, 0);

        // The selected object is rendered into this first target, with a depth-stencil buffer and
        // 4x multisampling. Its color texture is an input to both post passes.
        mNormalPassTarget = new SXRRenderTargetTexture();
        SXRTexture2DAttachment normalMapAttachment = new SXRTexture2DAttachment(
                false, SXRTexture.InternalFormat.RGBA, SXRTexture.DataFormat.RGBA, SXRTexture.DataType.UnsignedByte,
                SXRTexture.FilterType.Linear, SXRTexture.FilterType.Linear,
                SXRTexture.WrapType.ClampToEdge, SXRTexture.WrapType.ClampToEdge);

        mNormalPassTarget.attachTexture2D(SXRRenderTargetTexture.Attachment.Color0,
                normalMapAttachment, 0);
        mNormalPassTarget.attachRenderBuffer(SXRRenderTargetTexture.Attachment.DepthStencil,
                new SXRRenderBuffer(SXRTexture.InternalFormat.Depth24Stencil8));
        mNormalPassTarget.setAntiAliasingType(SXRAntiAliasing.MS4X);
        mOutlineCamera.setRenderTarget(mNormalPassTarget);

        mVerticalPass = new SXRPostEffect();
        mVerticalPassMaterial = new SXRMaterialCustom();
        // The vertical pass samples the selection image rendered by the outline camera.
        mVerticalPassMaterial.setTexture("SGTexture", normalMapAttachment);
        mVerticalPassMaterial.setFloat("uThickness", mThickness);
        mVerticalPassMaterial.setProgram(
                new SXRShaderProgram(SBUtils.getStringFromAsset(context, "shaders/vert_outline_vert.vert"),
                        SBUtils.getStringFromAsset(context, "shaders/vert_outline_frag.frag")));
        mVerticalPassMaterial.setDepthTestEnabled(false);
        mVerticalPassMaterial.setAlphaBlendParams(null);
        mVerticalPass.setMaterial(mVerticalPassMaterial);
        // Holds the vertical pass output, which the horizontal pass reads next; its size is set in
        // updateViewport.
        mVerticalPassTarget = new SXRRenderTargetTexture();
        SXRTexture2DAttachment verticalPassAttachment = new SXRTexture2DAttachment(
                false, SXRTexture.InternalFormat.RGBA, SXRTexture.DataFormat.RGBA, SXRTexture.DataType.UnsignedByte,
                SXRTexture.FilterType.Linear, SXRTexture.FilterType.Linear,
                SXRTexture.WrapType.ClampToEdge, SXRTexture.WrapType.ClampToEdge);
        mVerticalPassTarget.attachTexture2D(SXRRenderTargetTexture.Attachment.Color0,
                verticalPassAttachment, 0);
        mVerticalPass.setRenderTarget(mVerticalPassTarget);
        // The vertical pass is added before the horizontal one, which consumes its texture.
        mOutlineCamera.addPostEffect(mVerticalPass);

        mHorizontalPass = new SXRPostEffect();
        mHorizontalPassMaterial = new SXRMaterialCustom();
        // The horizontal pass gets both the original selection image, as SGOcclusionTexture, and
        // the vertical result, as SGTexture.
        mHorizontalPassMaterial.setTexture("SGOcclusionTexture", normalMapAttachment);
        mHorizontalPassMaterial.setTexture("SGTexture", verticalPassAttachment);
        mHorizontalPassMaterial.setFloat("uThickness", mThickness);
        mHorizontalPassMaterial.setVector4f("SGColor", mColor);
        mHorizontalPassMaterial.setProgram(new SXRShaderProgram(SBUtils.getStringFromAsset(context,
                "shaders/horz_outline_vert.vert"), SBUtils.getStringFromAsset(context,
                "shaders/horz_outline_frag.frag")));
        mHorizontalPassMaterial.setDepthTestEnabled(false);
        // Only this last pass alpha-blends, because it writes straight onto the screen over the
        // target camera's image. The vertical pass writes to its own texture with blending off.
        mHorizontalPassMaterial.setAlphaBlendParams(new SXRMaterialCommon.AlphaBlendParams(true));
        mHorizontalPass.setMaterial(mHorizontalPassMaterial);
        mHorizontalPass.setRenderTarget(new SXRRenderTargetScreen());
        mOutlineCamera.addPostEffect(mHorizontalPass);

        // Wrapper node that owns the outline camera, so attaching, detaching and hiding act on one
        // node.
        this.rootNode = new SXRNode();
        this.rootNode.addNode(mOutlineCamera);
        // mIsActive is still false here, so the pipeline starts hidden until activate(true) is
        // called.
        activateInternal(mIsActive);
    }

    private void activateInternal(boolean value) {
        this.rootNode.setVisibility(value);
    }

    /**
     * Returns the thickness of the outline.
     *
     * @return the thickness of the outline
     */
    public float getThickness() {
        return mThickness;
    }

    /**
     * Sets the thickness of the outline.
     *
     * @param thickness the thickness of the outline
     */
    public void setThickness(float thickness) {
        // The uniforms are rewritten only when the value actually changes.
        if (mThickness != thickness) {
            mThickness = thickness;
            mVerticalPassMaterial.setFloat("uThickness", mThickness);
            mHorizontalPassMaterial.setFloat("uThickness", mThickness);
        }
    }

    /**
     * Returns the color of the outline.
     *
     * @return the color of the outline
     */
    public SXRVector4f getColor() {
        // Returns a copy, so callers cannot change the stored color without going through
        // setColor.
        return new SXRVector4f(mColor);
    }

    /**
     * Sets the color of the outline.
     *
     * @param x the red component of the color
     * @param y the green component of the color
     * @param z the blue component of the color
     * @param w the alpha component of the color
     */
    public void setColor(float x, float y, float z, float w) {
        mColor.set(x, y, z, w);
        // Updates the stored vector and the shader uniform together.
        mHorizontalPassMaterial.setVector4f("SGColor", x, y, z, w);
    }

    /**
     * Sets the color of the outline.
     *
     * @param color the color of the outline
     */
    public void setColor(int color) {
        // Splits a packed ARGB int into floats from 0 to 1. For example, 0x80FF0000 gives alpha
        // 128/255 ≈ 0.502, red 1, green 0 and blue 0.
        float alpha = Color.alpha(color) / 255.0f;
        float red = Color.red(color) / 255.0f;
        float green = Color.green(color) / 255.0f;
        float blue = Color.blue(color) / 255.0f;

        setColor(red, green, blue, alpha);
    }

    /**
     * Selects the target object
     *
     * @param selection object to select, or null
     */
    public void select(SBSceneObject selection) {
        if (mSelection != null) {
            // Clears the selection bit on the previous selection first, so only one object is outlined at a
            // time.
            SBUtils.setVisibilityMaskRecursive(mSelection, SBConstants.VISIBILITY_MASK_SELECTION, 0L);
        }
        mSelection = selection;
        if (mSelection != null) {
            // Sets the selection bit on the object and all its descendants, which is what makes
            // the outline camera draw it.
            SBUtils.setVisibilityMaskRecursive(mSelection, SBConstants.VISIBILITY_MASK_SELECTION, SBConstants.VISIBILITY_MASK_SELECTION);
        }
    }

    /**
     * Selects a specific avatar
     *
     * @param avatar to select
     */
    public void selectAvatar(SBAvatar avatar) {
        // Takes the same steps as select, but sets the new bit through the avatar's own recursive
        // setter rather than through SBUtils.
        if (mSelection != null) {
            SBUtils.setVisibilityMaskRecursive(mSelection, SBConstants.VISIBILITY_MASK_SELECTION, 0L);
        }
        mSelection = avatar;
        if (mSelection != null) {
            avatar.setVisibilityMaskRecursive(SBConstants.VISIBILITY_MASK_SELECTION, SBConstants.VISIBILITY_MASK_SELECTION);
        }
    }


    /**
     * Returns the current object of selection.
     *
     * @return the selected object or null
     */
    public SBSceneObject getSelection() {
        return mSelection;
    }

    /**
     * Unselects the current object in selection.
     */
    public void unselect() {
        // With nothing selected this does nothing.
        if (mSelection != null) {
            SBUtils.setVisibilityMaskRecursive(mSelection, SBConstants.VISIBILITY_MASK_SELECTION, 0L);
            mSelection = null;
        }
    }

    void attach(SXRNodeCamera target) {
        mTarget = target;
        // A null target detaches the pipeline from whichever camera held it and leaves it without
        // a target.
        if (mTarget == null) {
            rootNode.removeFromParent();
            return;
        }
        // The outline camera copies the target's projection so the selected object lines up with
        // the target's image.
        mOutlineCamera.setProjection(mTarget.getProjection());
        mTarget.addNode(rootNode);

        SXRVector2f resolution = mTarget.getViewportSize();
        // The int casts drop fractions of the viewport size; for example, 1080.6 × 2400.0 becomes
        // 1080 × 2400.
        updateViewport((int) resolution.x, (int) resolution.y);
    }

    /**
     * Every stage gets the same full-size viewport, and both offscreen textures are resized to
     * match it, truncated to whole pixels.
     */
    void updateViewport(float width, float height) {
        mOutlineCamera.setViewport(0f, 0f, width, height);
        mNormalPassTarget.setResolution((int) width, (int) height);
        mVerticalPass.setViewport(0f, 0f, width, height);
        mVerticalPassTarget.setResolution((int) width, (int) height);
        mHorizontalPass.setViewport(0f, 0f, width, height);
    }

    /**
     * Recopies the projection, since the target camera may change it after attach.
     */
    private void updateTarget() {
        if (mTarget != null) {
            mOutlineCamera.setProjection(mTarget.getProjection());
        }
    }

    void update() {
        // Runs updateTarget later on the handler's thread rather than at once, so the projection
        // is copied after this call returns.
        mHandler.post(this::updateTarget);
    }

    public void activate(boolean value) {
        // Only a real change touches the root node's visibility.
        if (mIsActive != value) {
            mIsActive = value;
            activateInternal(value);
        }
    }
}
