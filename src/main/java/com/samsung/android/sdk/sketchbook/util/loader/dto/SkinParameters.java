/*
 * Describes a skin material: colors, layer intensities, texture file names, and a skin type that
 * picks one of four albedo names. Albedo, specular, glossiness, normal, ambient-occlusion and
 * subsurface bitmaps load on first request and stay cached even if their names change later. They
 * are read through the asset manager when a Context is given and from the file system otherwise.
 * Mask and layer textures have setters that reload by name and fall back to one shared default
 * bitmap. writeToStream serializes a subset of the fields as a JSON object.
 */
package com.samsung.android.sdk.sketchbook.util.loader.dto;

import android.content.Context;
import android.util.JsonWriter;

import com.samsung.android.sdk.sketchbook.util.SBUtils;
import com.samsung.android.sxr.SXRTextureBitmap;
import com.samsung.android.sxr.SXRVector3f;
import com.samsung.android.sxr.SXRVector4f;

import java.io.IOException;

public class SkinParameters {
    public SXRVector4f color;
    public String nodeName;
    public String bumpMap;
    public String subsurfaceTex;
    public String glossiness;
    public String specColor;
    public String aoMap;
    public SXRVector4f mainTextureRect = new SXRVector4f(0, 0, 1, 1);
    public SXRVector4f specularTextureRect = new SXRVector4f(0, 0, 1, 1);
    public SXRVector4f glossinessTextureRect = new SXRVector4f(0, 0, 1, 1);
    public float wrapBias;
    public float wrapSmoothness;
    public float shiftWidth;
    /**
     * Directory prefix joined directly before the main texture names in loadTexture; it is empty
     * by default, so the names are then used as given.
     */
    public String filePath = "";
    public String fileName = "";
    /**
     * Fallback for the mask, layer 1 and layer 2 textures when an empty name is given; it is also
     * the initial value of their name fields.
     */
    public static final String DEFAULT_TEXTURE_NAME = "HeadPNGinP4/DefaultFreckles.png";

    /**
     * Selects which albedo name and which cached albedo bitmap are active; starts at MAIN.
     */
    private SkinType skinType = SkinType.MAIN;
    /**
     * Albedo names per skin type. Any of the three alternatives may be null, in which case
     * setSkinType falls back to MAIN.
     */
    private String mainTex;
    private String yellowTex;
    private String blackTex;
    private String whiteTex;

    public SXRVector3f skinColorOffset = new SXRVector3f(0, 0, 0);
    public SXRVector3f maskLayerColor = new SXRVector3f(0, 0, 0);
    public SXRVector3f layer1Color = new SXRVector3f(0, 0, 0);
    public SXRVector3f layer2Color = new SXRVector3f(0, 0, 0);

    public float maskLayerColorIntensity = 1;
    public float layer1ColorIntensity = 1;
    public float layer2ColorIntensity = 1;
    public float specularColorIntensity = 1;
    public float glossinessColorIntensity = 1;
    public String maskTextureName = "HeadPNGinP4/DefaultFreckles.png";
    public String frecklesMap = "HeadPNGinP4/DefaultFreckles.png";
    public String layer2TextureName = "HeadPNGinP4/DefaultFreckles.png";
    /**
     * Written by writeToStream and exposed through getSpecularMultiplier and
     * setSpecularMultiplier.
     */
    public float specularMultiplier = 25;

    SkinParameters() {}

    public enum ColorOffsetType {
        BASE_COLOR, BASE_COLOR_OFFSET, MASK_LAYER_COLOR, LAYER_1_COLOR, LAYER_2_COLOR;
    }

    public enum LayerType {
        LAYER_BASE, MASK, MASK1, LAYER_1, LAYER_2, SPECULAR, GLOSSINESS;
    }

    public enum SkinType {
        YELLOW, BLACK, WHITE, MAIN
    }

    /**
     * Writes one JSON object with the node name, texture names, wrap and shift values, the RGBA
     * color array, the freckles map and the specular multiplier. Layer colors, intensities,
     * texture rects, and the mask and layer 2 names are not written. The albedo name written is
     * the one for the current skin type. color and every name passed to checkForASTC must be
     * non-null.
     */
    public static void writeToStream(JsonWriter writer, SkinParameters param) throws IOException {
        writer.beginObject();
        writer.name("nodeName").value(param.nodeName);
        writer.name("mainTex").value(checkForASTC(param.getAlbedoTextureName()));
        writer.name("bumpMap").value(checkForASTC(param.bumpMap));
        writer.name("subsurfaceTex").value(checkForASTC(param.subsurfaceTex));
        writer.name("wrapBias").value(param.wrapBias);
        writer.name("wrapSmoothness").value(param.wrapSmoothness);
        writer.name("shiftWidth").value(param.shiftWidth);

        writer.name("color");
        writer.beginArray();
        writer.value(param.color.x);
        writer.value(param.color.y);
        writer.value(param.color.z);
        writer.value(param.color.w);
        writer.endArray();

        writer.name("specColor").value(checkForASTC(param.specColor));
        writer.name("glossiness").value(checkForASTC(param.glossiness));
        writer.name("aoMap").value(checkForASTC(param.aoMap));

        writer.name("frecklesMap").value(checkForASTC(param.frecklesMap));
        writer.name("specularMultiplier").value(param.specularMultiplier);
        writer.endObject();
    }

    /**
     * Turns ".astc" names into ".png" names for the written JSON, so "skin.astc" becomes
     * "skin.png". replace changes every occurrence of ".astc" in the string, and names ending
     * otherwise pass through unchanged.
     */
    private static String checkForASTC(String src) {
        if (src.endsWith(".astc")) {
            return src.replace(".astc", ".png");
        }
        return src;
    }


    /**
     * Returns true only when the active albedo name actually changes, and the current name must be
     * non-null. Example: with MAIN active, mainTex "a.png" and yellowTex null, setSkinType(YELLOW)
     * falls back to MAIN, compares "a.png" with "a.png" and returns false. With yellowTex "b.png"
     * it switches to YELLOW and returns true. A type whose name equals the current one is not
     * adopted.
     */
    public boolean setSkinType(SkinType type) {
        // fall back to MAIN when this skin type has no texture name
        if (getAlbedoTextureName(type) == null) {
            type = SkinType.MAIN;
        }
        boolean changed = !getAlbedoTextureName().equals(getAlbedoTextureName(type));
        if (changed) {
            skinType = type;
        }

        return changed;
    }

    public SkinType getSkinType() {
        return skinType;
    }

    private String getAlbedoTextureName(SkinType type) {
        switch (type) {
            case YELLOW:
                return yellowTex;
            case BLACK:
                return blackTex;
            case WHITE:
                return whiteTex;
            case MAIN:
            default:
                return mainTex;
        }
    }

    public String getAlbedoTextureName() {
        return getAlbedoTextureName(skinType);
    }

    public String getSpecColorTextureName() {
        return specColor;
    }

    public String getGlossinessTextureName() {
        return glossiness;
    }

    public void setMainTextureName(String mainTextureName) {
        mainTex = mainTextureName;
    }

    private SXRTextureBitmap mainTexBitmap;
    private SXRTextureBitmap yellowTexBitmap;
    private SXRTextureBitmap whiteTexBitmap;
    private SXRTextureBitmap blackTexBitmap;
    private SXRTextureBitmap specularTexBitmap;
    private SXRTextureBitmap glossinessTexBitmap;
    private SXRTextureBitmap normalTexBitmap;
    private SXRTextureBitmap aoTextureBitmap;
    private SXRTextureBitmap subSurfaceBitmap;
    private SXRTextureBitmap layer1TexureBitmap;
    private SXRTextureBitmap layer2TexureBitmap;


    /**
     * Joins filePath and the name with no separator, so filePath "skins/" and "face.png" pass
     * "skins/face.png" to the loader.
     */
    private SXRTextureBitmap loadTexture(Context ctx, String albedoTextureName) {
        if (ctx != null) {
            return SBUtils.loadTextureFromAsset(ctx.getAssets(), filePath + albedoTextureName);
        }
        return SBUtils.loadTextureFromFile(filePath + albedoTextureName);
    }

    /**
     * Each skin type has its own cached bitmap, so switching types back and forth reuses earlier
     * loads. The Context of the first call for a type decides whether that bitmap comes from
     * assets or from a file.
     */
    public SXRTextureBitmap getAlbedoTexture(Context ctx) {
        switch (skinType) {
            case YELLOW:
                if (yellowTexBitmap == null) {
                    yellowTexBitmap = loadTexture(ctx, getAlbedoTextureName());
                }
                return yellowTexBitmap;
            case BLACK:
                if (blackTexBitmap == null) {
                    blackTexBitmap = loadTexture(ctx, getAlbedoTextureName());
                }
                return blackTexBitmap;
            case WHITE:
                if (whiteTexBitmap == null) {
                    whiteTexBitmap = loadTexture(ctx, getAlbedoTextureName());
                }
                return whiteTexBitmap;
            case MAIN:
            default:
                if (mainTexBitmap == null) {
                    mainTexBitmap = loadTexture(ctx, getAlbedoTextureName());
                }
                return mainTexBitmap;
        }
    }

    /**
     * Without a Context, a bitmap not yet cached is read from the file system rather than from
     * assets.
     */
    public SXRTextureBitmap getAlbedoTexture() {
        return getAlbedoTexture(null);
    }

    public SXRTextureBitmap getSpecularTexture(Context ctx) {
        if (specularTexBitmap == null) {
            specularTexBitmap = loadTexture(ctx, specColor);
        }
        return specularTexBitmap;
    }

    public SXRTextureBitmap getSpecularTexture() {
        return getSpecularTexture(null);
    }

    public SXRTextureBitmap getGlossinessTexture(Context ctx) {
        if (glossinessTexBitmap == null) {
            glossinessTexBitmap = loadTexture(ctx, glossiness);
        }
        return glossinessTexBitmap;
    }

    public SXRTextureBitmap getGlossinessTexture() {
        return getGlossinessTexture(null);
    }

    /**
     * Unlike loadTexture, this uses the name without filePath, so feature textures resolve from
     * the asset root or as plain file paths.
     */
    private SXRTextureBitmap loadFeatureTexture(Context ctx, String fileName) {
        if (ctx != null) {
            return SBUtils.loadTextureFromAsset(ctx.getAssets(), fileName);
        }
        return SBUtils.loadTextureFromFile(fileName);
    }

    private SXRTextureBitmap defaultTexBitmap;

    /**
     * Loaded once and shared by layer 1, layer 2 and the mask, so all three can hold the same
     * bitmap object.
     */
    private SXRTextureBitmap getDefaultTexBitmap(Context ctx) {
        if (defaultTexBitmap == null) {
            defaultTexBitmap = loadFeatureTexture(ctx, DEFAULT_TEXTURE_NAME);
        }
        return defaultTexBitmap;
    }

    public SXRTextureBitmap getNormalTexture() {
        return getNormalTexture(null);
    }

    /**
     * Cached after the first load, so changing bumpMap afterwards does not reload it.
     */
    public SXRTextureBitmap getNormalTexture(Context ctx) {
        if (normalTexBitmap == null) {
            normalTexBitmap = loadTexture(ctx, bumpMap);
        }
        return normalTexBitmap;
    }

    public SXRTextureBitmap getAoTexture() {
        return getAoTexture(null);
    }

    public SXRTextureBitmap getAoTexture(Context ctx) {
        if (aoTextureBitmap == null) {
            aoTextureBitmap = loadTexture(ctx, aoMap);
        }
        return aoTextureBitmap;
    }

    public SXRTextureBitmap getSubSurfaceTexture() {
        return getSubSurfaceTexture(null);
    }

    public SXRTextureBitmap getSubSurfaceTexture(Context ctx) {
        if (subSurfaceBitmap == null) {
            subSurfaceBitmap = loadTexture(ctx, subsurfaceTex);
        }
        return subSurfaceBitmap;
    }

    /**
     * Skips reloading when the name matches and a bitmap is already held. An empty name resets to
     * DEFAULT_TEXTURE_NAME and the shared default bitmap; any other name is loaded without
     * filePath. Because frecklesMap starts as the default name with no bitmap, a first call with
     * that name loads it by name instead of reusing the shared default. fileName must be non-null.
     */
    public void setLayer1Texture(Context ctx, String fileName) {
        if (fileName.equals(frecklesMap) && layer1TexureBitmap != null) {
            return;
        }
        if (fileName.equals("")) {
            frecklesMap = DEFAULT_TEXTURE_NAME;
            layer1TexureBitmap = getDefaultTexBitmap(ctx);
        } else {
            frecklesMap = fileName;
            layer1TexureBitmap = loadFeatureTexture(ctx, fileName);
        }
    }

    /**
     * Falls back to the shared default bitmap when no layer 1 texture has been set, without
     * changing frecklesMap.
     */
    public SXRTextureBitmap getLayer1Texture(Context ctx) {
        if (layer1TexureBitmap == null) {
            layer1TexureBitmap = getDefaultTexBitmap(ctx);
        }
        return layer1TexureBitmap;
    }

    /**
     * Same rules as setLayer1Texture, tracked through layer2TextureName.
     */
    public void setLayer2Texture(Context ctx, String fileName) {
        if (fileName.equals(layer2TextureName) && layer2TexureBitmap != null) {
            return;
        }
        if (fileName.equals("")) {
            layer2TextureName = DEFAULT_TEXTURE_NAME;
            layer2TexureBitmap = getDefaultTexBitmap(ctx);
        } else {
            layer2TextureName = fileName;
            layer2TexureBitmap = loadFeatureTexture(ctx, fileName);
        }
    }

    public SXRTextureBitmap getLayer2Texture(Context ctx) {
        if (layer2TexureBitmap == null) {
            layer2TexureBitmap = getDefaultTexBitmap(ctx);
        }
        return layer2TexureBitmap;
    }

    private SXRTextureBitmap maskTexureBitmap;

    /**
     * Same rules as setLayer1Texture, tracked through maskTextureName.
     */
    public void setMaskTexture(Context ctx, String fileName) {
        if (fileName.equals(maskTextureName) && maskTexureBitmap != null) {
            return;
        }
        if (fileName.equals("")) {
            maskTextureName = DEFAULT_TEXTURE_NAME;
            maskTexureBitmap = getDefaultTexBitmap(ctx);
        } else {
            maskTextureName = fileName;
            maskTexureBitmap = loadFeatureTexture(ctx, fileName);
        }
    }

    public SXRTextureBitmap getMaskTexture(Context ctx) {
        if (maskTexureBitmap == null) {
            maskTexureBitmap = getDefaultTexBitmap(ctx);
        }
        return maskTexureBitmap;
    }

    public float getSpecularMultiplier() {
        return specularMultiplier;
    }

    public void setSpecularMultiplier(float multiplier) {
        specularMultiplier = multiplier;
    }

}
