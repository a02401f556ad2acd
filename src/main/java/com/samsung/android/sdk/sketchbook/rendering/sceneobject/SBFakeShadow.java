/*
 * Builds a textured quad that is skinned to a skeleton's root bone and drawn with the fakeshadow
 * shaders, alpha-blended, visible only to the default camera and excluded from lighting and
 * shadows. The Builder collects a context, an optional texture path, a skeleton and four shader
 * parameters. build passes them to the private constructor, which sets up geometry, skin and
 * material once.
 */
package com.samsung.android.sdk.sketchbook.rendering.sceneobject;

import android.content.Context;
import android.graphics.RectF;

import com.samsung.android.sdk.sketchbook.SBConstants;
import com.samsung.android.sdk.sketchbook.rendering.SBSkeleton;
import com.samsung.android.sdk.sketchbook.util.SBUtils;
import com.samsung.android.sxr.SXRGeometryFactory;
import com.samsung.android.sxr.SXRMaterialCommon;
import com.samsung.android.sxr.SXRMaterialCustom;
import com.samsung.android.sxr.SXRMatrix4f;
import com.samsung.android.sxr.SXRNode;
import com.samsung.android.sxr.SXRNodeMesh;
import com.samsung.android.sxr.SXRSkin;
import com.samsung.android.sxr.SXRTextureFactory;

class SBFakeShadow extends SBMesh {
    /**
     * A skeleton must have been set, because getRootBone is called on it, and a context must have
     * been set even without a texture, because the shader program is loaded from its assets.
     */
    private SBFakeShadow(Builder builder) {
        super(new SXRNodeMesh());
        setVisibilityMask(SBConstants.VISIBILITY_MASK_DEFAULT_CAMERA);
        setLightReceiving(false);
        setShadowCasting(false);
        setShadowReceiving(false);
        setRenderingOrder(SBConstants.RENDERING_ORDER_FAKE_SHADOW);
        setName("FakeShadow");

        // A 2 x 2 quad centred on the node's origin.
        setGeometry(SXRGeometryFactory.rect(new RectF(-1, -1, 1, 1)));
        setSkin(createSkin(builder.skeleton.getRootBone()));

        final SXRMaterialCustom material = new SXRMaterialCustom();
        if (builder.texture != null) {
            // The texture is optional; without one, the material's "SGTexture" slot is left unset.
            material.setTexture("SGTexture", SXRTextureFactory.decodeTexture(builder.context.getAssets(), builder.texture));
        }
        material.setProgram(SBUtils.createProgram(builder.context.getAssets(), "shaders/fakeshadow.vert", "shaders/fakeshadow.frag"));
        // The four builder values go to the shader under these uniform names.
        material.setFloat("PlainLevel", builder.plainLevel);
        material.setFloat("Scale", builder.scale);
        material.setFloat("Angle", builder.correctionAngle);
        material.setFloat("Brightness", builder.brightness);

        // The material's blend parameters are read, blending is enabled on them, and they are
        // written back.
        final SXRMaterialCommon.AlphaBlendParams blend = material.getAlphaBlendParams();
        blend.mIsEnabled = true;
        material.setAlphaBlendParams(blend);

        setNativeMaterial(material);
    }

    private SXRSkin createSkin(SXRNode boneNode) {
        // A single-bone skin with an identity offset, so the quad follows the root bone's
        // transform directly.
        SXRNode[] bones = {boneNode};
        SXRMatrix4f[] offsets = { SXRMatrix4f.getIdentity() };
        return new SXRSkin(bones, offsets);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private String texture;
        private SBSkeleton skeleton;

        /**
         * Defaults used when the matching setter is never called.
         */
        private float brightness = 0.65f;
        private float plainLevel = 0.0f;
        private float scale = 0.5f;
        private float correctionAngle = 0.0f;

        private Builder() {
        }

        public SBFakeShadow build() {
            return new SBFakeShadow(this);
        }

        /**
         * The context supplies the asset manager used for both the texture and the shaders.
         */
        public Builder setSource(Context context, String texture) {
            this.context = context;
            this.texture = texture;
            return this;
        }

        public Builder setSkeleton(SBSkeleton skeleton) {
            this.skeleton = skeleton;
            return this;
        }

        public Builder setBrightness(float brightness) {
            this.brightness = brightness;
            return this;
        }

        public Builder setPlainLevel(float plainLevel) {
            this.plainLevel = plainLevel;
            return this;
        }

        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder setCorrectionAngle(float correctionAngle) {
            this.correctionAngle = correctionAngle;
            return this;
        }
    }
}
