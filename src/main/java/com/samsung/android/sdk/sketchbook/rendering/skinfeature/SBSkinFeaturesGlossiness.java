/*
 * Glossiness variant: one decoded asset image is bound as both the mask and the glossiness
 * texture, and the mask-layer intensity starts at 1. The glossiness fragment shader draws the quad
 * with depth testing off.
 */
package com.samsung.android.sdk.sketchbook.rendering.skinfeature;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.util.SBUtils;
import com.samsung.android.sxr.SXRMaterial;
import com.samsung.android.sxr.SXRMaterialCustom;
import com.samsung.android.sxr.SXRTextureBitmap;
import com.samsung.android.sxr.SXRTextureFactory;

public class SBSkinFeaturesGlossiness extends SBSkinFeatures {
    public SBSkinFeaturesGlossiness(Context context) {
        super(context);
    }

    @Override
    protected SXRMaterial createMaterial() {
        // Created before any setter runs, since setMaskTexture and the others write through
        // materialCustom.
        materialCustom = new SXRMaterialCustom();

        SXRTextureBitmap diff = SXRTextureFactory.decodeTexture(context.getAssets(),"HeadPNGinP4/DefaultFreckles.png");
        setMaskTexture(diff);
        setGlossinessTexture(diff);


        setMaskLayerColorIntensity(1.0f);


        materialCustom.setDepthTestEnabled(false);
        materialCustom.setProgram(SBUtils.createProgram(context.getAssets(),
                "shaders/skinfeatures/skinfeatures.vert",
                "shaders/skinfeatures/skinfeatures_glos.frag"));
        return materialCustom;
    }
}
