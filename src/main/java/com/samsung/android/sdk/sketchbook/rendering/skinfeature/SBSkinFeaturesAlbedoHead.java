/*
 * Head albedo variant: one decoded asset image fills the main, mask and both layer texture slots.
 * The base colour starts white with a zero offset, and the mask and layer colours start black at
 * intensity 1. The head fragment shader draws it with depth testing off.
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

public class SBSkinFeaturesAlbedoHead extends SBSkinFeatures {

    public SBSkinFeaturesAlbedoHead(Context context) {
        super(context);
    }


    @Override
    protected SXRMaterial createMaterial() {
        // Must be set before the setter calls, which all write into this field.
        materialCustom = new SXRMaterialCustom();

        // Decoded once and shared by all four texture slots until callers replace them through the
        // setters.
        SXRTextureBitmap diff = SXRTextureFactory.decodeTexture(context.getAssets(),"HeadPNGinP4/DefaultFreckles.png");
        setMainTexture(diff);
        setMaskTexture(diff);
        setLayer1Texture(diff);
        setLayer2Texture(diff);

        setBaseColor(new SXRVector4f(1.0f, 1.0f, 1.0f, 1.0f));
        setMaskLayerColor(new SXRVector3f(0.0f, 0.0f, 0.0f));
        setBaseColorOffset(new SXRVector3f(0.0f, 0.0f, 0.0f));

        setLayer1Color(new SXRVector3f(0.0f, 0.0f, 0.0f));
        setLayer2Color(new SXRVector3f(0.0f, 0.0f, 0.0f));

        setMaskLayerColorIntensity(1.0f);
        setLayer1ColorIntensity(1.0f);
        setLayer2ColorIntensity(1.0f);


        materialCustom.setDepthTestEnabled(false);
        materialCustom.setProgram(SBUtils.createProgram(context.getAssets(),
                "shaders/skinfeatures/skinfeatures.vert",
                "shaders/skinfeatures/skinfeatures_head.frag"));
        return materialCustom;
    }
}
