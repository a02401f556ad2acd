/*
 * Specular variant: one decoded asset image is bound as both the mask and the specular texture,
 * and the mask-layer intensity starts at 1. The specular fragment shader draws the quad with depth
 * testing off.
 */
package com.samsung.android.sdk.sketchbook.rendering.skinfeature;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.util.SBUtils;
import com.samsung.android.sxr.SXRMaterial;
import com.samsung.android.sxr.SXRMaterialCustom;
import com.samsung.android.sxr.SXRTextureBitmap;
import com.samsung.android.sxr.SXRTextureFactory;

public class SBSkinFeaturesSpecular extends SBSkinFeatures {
    public SBSkinFeaturesSpecular(Context context) {
        super(context);
    }

    @Override
    protected SXRMaterial createMaterial() {
        // Assigned ahead of the setters, which dereference materialCustom.
        materialCustom = new SXRMaterialCustom();

        SXRTextureBitmap diff = SXRTextureFactory.decodeTexture(context.getAssets(),"HeadPNGinP4/DefaultFreckles.png");
        setMaskTexture(diff);
        setSpecularTexture(diff);


        // Only the mask-layer intensity is written here; the colour and layer values the inherited
        // setters can write are not set by this method.
        setMaskLayerColorIntensity(1.0f);


        materialCustom.setDepthTestEnabled(false);
        materialCustom.setProgram(SBUtils.createProgram(context.getAssets(),
                "shaders/skinfeatures/skinfeatures.vert",
                "shaders/skinfeatures/skinfeatures_spec.frag"));
        return materialCustom;
    }
}
