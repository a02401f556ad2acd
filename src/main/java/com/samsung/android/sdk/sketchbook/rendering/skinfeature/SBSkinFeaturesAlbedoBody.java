/*
 * Body albedo variant: its material samples one decoded asset image as both the main and the
 * first-layer texture, starts with a white base colour and zero colour offset, draws without depth
 * testing and uses the body fragment shader.
 */
package com.samsung.android.sdk.sketchbook.rendering.skinfeature;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.util.SBUtils;
import com.samsung.android.sxr.SXRMaterial;
import com.samsung.android.sxr.SXRMaterialCustom;
import com.samsung.android.sxr.SXRTextureBitmap;
import com.samsung.android.sxr.SXRTextureFactory;
import com.samsung.android.sxr.SXRVector3f;
import com.samsung.android.sxr.SXRVector4f;

public class SBSkinFeaturesAlbedoBody extends SBSkinFeatures {
    public SBSkinFeaturesAlbedoBody(Context context) {
        super(context);
    }

    @Override
    protected SXRMaterial createMaterial() {
        // Assigned first, because the setter calls below all write through materialCustom.
        materialCustom = new SXRMaterialCustom();

        SXRTextureBitmap diff = SXRTextureFactory.decodeTexture(context.getAssets(),"HeadPNGinP4/DefaultFreckles.png");
        setMainTexture(diff);
        setLayer1Texture(diff);

        setBaseColor(new SXRVector4f(1.0f, 1.0f, 1.0f, 1.0f));
        setBaseColorOffset(new SXRVector3f(0.0f, 0.0f, 0.0f));

        // With depth testing off, the quad is drawn regardless of what the depth buffer already
        // holds.
        materialCustom.setDepthTestEnabled(false);
        materialCustom.setProgram(SBUtils.createProgram(context.getAssets(),
                "shaders/skinfeatures/skinfeatures.vert",
                "shaders/skinfeatures/skinfeatures_body.frag"));
        return materialCustom;
    }
}
