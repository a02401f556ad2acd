/*
 * Static builders for SXR materials. They produce a custom material from one bitmap and a colour,
 * a metal-roughness cornea material with blending, a Blinn material from an asset, and a
 * metal-roughness material from up to three optional textures. The string constants are the
 * uniform names the skin-feature setters pass to SXRMaterialCustom, so changing one redirects
 * which shader input those setters fill. No builder keeps state; each call decodes its own
 * textures and returns a new material.
 */
package com.samsung.android.sdk.sketchbook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.samsung.android.sxr.SXRMaterialBlinn;
import com.samsung.android.sxr.SXRMaterialCommon;
import com.samsung.android.sxr.SXRMaterialCustom;
import com.samsung.android.sxr.SXRMaterialMetalRoughness;
import com.samsung.android.sxr.SXRTexture;
import com.samsung.android.sxr.SXRTextureBitmap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MaterialFactory {



    /**
     * Keys used by setMainTexture, setSpecularTexture, setGlossinessTexture, setBaseColor and
     * setBaseColorOffset on the skin-feature meshes.
     */
    public static final String MAIN_TEXTURE = "_MainTex";
    public static final String SPECULAR_TEXTURE = "_SpecColor";
    public static final String GLOSSINESS_TEXTURE = "_Glossiness";
    public static final String BASE_COLOR = "_Color";
    public static final String BASE_COLOR_OFFSET = "_ColorOffset";
    public static final String SPECULAR_MULTIPLIER = "_specularMultiplier";
    public static final String BLEND_MODE = "_BlendMode";
    public static final String MAIN_TEXTURE_RECT = "_MainTextureRect";
    public static final String SPECULAR_TEXTURE_RECT = "_SpecTextureRect";
    public static final String GLOSSINESS_TEXTURE_RECT = "_GlosTextureRect";


    public static SXRMaterialCustom generateCommonMaterial(Context context, String textureName, boolean isAssets){
        SXRMaterialCustom MyHairMaterial = new SXRMaterialCustom();

        Bitmap bitmap = null;
        try {
            // isAssets picks the source: true opens textureName through the app's AssetManager,
            // and false treats it as a file-system path. Both streams are closed by
            // try-with-resources.
            if(isAssets) {
                try (InputStream in = context.getAssets().open(textureName)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }else {
                try (InputStream in = new FileInputStream(textureName)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        SXRTexture hairTexture = new SXRTextureBitmap(bitmap, true);
        // Clamping both axes keeps sampling at the border texels instead of repeating the image
        // outside the 0..1 range.
        hairTexture.setWrapType(SXRTexture.WrapType.ClampToEdge, SXRTexture.WrapType.ClampToEdge);

        // The material gets a white SGColor and the texture under SGTexture; callers wanting
        // another tint must overwrite SGColor afterwards.
        MyHairMaterial.setVector4f("SGColor", 1.0f, 1.0f, 1.0f, 1.0f);
        MyHairMaterial.setTexture("SGTexture", hairTexture);
        return MyHairMaterial;
    }


    /**
     * Shorthand that always loads textureName from assets.
     */
    public static SXRMaterialCustom generateCommonMaterial(Context context, String textureName){
        return generateCommonMaterial(context,textureName, true);
    }


    public static SXRMaterialMetalRoughness generateDefaultCorneaMaterial() {
        SXRMaterialMetalRoughness corneaMaterial = new SXRMaterialMetalRoughness();
        corneaMaterial.setDiffuse(0.2f, 0.2f, 0.2f, 1.0f);
        corneaMaterial.setMetallicFactor(1.0f);
        corneaMaterial.setRoughnessFactor  (0.2f);

        // Alpha blend
        SXRMaterialCommon.AlphaBlendParams alphaBlendParams = new SXRMaterialCommon.AlphaBlendParams();
        // With these colour factors and Add, the colour written is src*src + dst*srcAlpha. For
        // example, a source of 0.5 with alpha 1 over a destination of 0.4 gives 0.25 + 0.4 = 0.65.
        alphaBlendParams.mSrcFactorColor = SXRMaterialCommon.BlendFactor.SrcColor;
        alphaBlendParams.mDstFactorColor = SXRMaterialCommon.BlendFactor.SrcAlpha;
        alphaBlendParams.mSrcFactorAlpha = SXRMaterialCommon.BlendFactor.DstColor;
        alphaBlendParams.mDstFactorAlpha = SXRMaterialCommon.BlendFactor.DstAlpha;
        alphaBlendParams.mEquationColor  = SXRMaterialCommon.BlendEquation.Add;
        alphaBlendParams.mEquationAlpha  = SXRMaterialCommon.BlendEquation.Add;
        alphaBlendParams.mIsEnabled = true;
        corneaMaterial.setAlphaBlendParams(alphaBlendParams);

        return corneaMaterial;
    }


    public static SXRMaterialBlinn generateBlinnMaterial(Context context, String textureName){
        SXRMaterialBlinn material = new SXRMaterialBlinn();
        Bitmap diffuseBitmap = null;
        try {
            // Unlike generateCommonMaterial, a read failure here is rethrown unchecked with the
            // asset name, so the caller sees it at creation time.
            try (InputStream in = context.getAssets().open(textureName)) {
                diffuseBitmap = BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read texture asset: " + textureName, e);
        }
        // The decoded bitmap becomes the Blinn diffuse texture; no other Blinn parameter is set
        // here.
        SXRTexture diffuseTexture = new SXRTextureBitmap(diffuseBitmap, true);
        material.setDiffuse(diffuseTexture);

        return material;
    }

    /**
     *
     * @param context the context of the apps
     * @param colorPath color (diffuse) texture
     * @param pbrPath PBR texture( include metalic, roughness, occulsion)
     * @param normalPath Texture for normal map.
     */
    public static SXRMaterialMetalRoughness getPBSMatarial(Context context, String colorPath ,String pbrPath, String normalPath){
        // Each path is optional: null skips that slot entirely, a leading '/' loads from the file
        // system, and anything else loads from assets, so "/data/x.png" and "tex/x.png" take
        // different loaders.
        SXRMaterialMetalRoughness metalRoughnessMaterial = new SXRMaterialMetalRoughness();

        if(colorPath != null) {
            SXRTextureBitmap sxrTexture;
            if(colorPath.startsWith("/")){//absolute path
                 sxrTexture = SBUtils.loadTextureFromFile(colorPath);
            }else{//path in assets

             sxrTexture = SBUtils.loadTextureFromAsset(context.getAssets(),colorPath);
            }
            metalRoughnessMaterial.setDiffuse(sxrTexture);
        }

        if(pbrPath != null) {

            SXRTextureBitmap pbrTexture;
            if(pbrPath.startsWith("/")){//absolute path
                pbrTexture = SBUtils.loadTextureFromFile(pbrPath);
            }else{//path in assets
                pbrTexture = SBUtils.loadTextureFromAsset(context.getAssets(),pbrPath);
            }

            // The packed PBR texture feeds both the metallic-roughness and the occlusion slots,
            // and each factor is set to 1 so the texture values are used unscaled.
            metalRoughnessMaterial.setMetallicRoughness(pbrTexture);
            metalRoughnessMaterial.setOcclusion(pbrTexture);
            metalRoughnessMaterial.setOcclusionFactor(1.0f);

            metalRoughnessMaterial.setMetallicFactor(1.0f);
            metalRoughnessMaterial.setRoughnessFactor(1.0f);
        }

        if(normalPath != null) {

            SXRTextureBitmap normalTexture;
            if(normalPath.startsWith("/")){//absolute path
                normalTexture = SBUtils.loadTextureFromFile(normalPath);
            }else{//path in assets
                normalTexture = SBUtils.loadTextureFromAsset(context.getAssets(),normalPath);
            }
            metalRoughnessMaterial.setNormal(normalTexture);
        }

        return metalRoughnessMaterial;
    }

}
