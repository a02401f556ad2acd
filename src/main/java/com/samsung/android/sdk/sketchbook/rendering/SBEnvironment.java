package com.samsung.android.sdk.sketchbook.rendering;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.sketchbook.util.SBLog;
import com.samsung.android.sxr.SXRTexture;
import com.samsung.android.sxr.SXRTextureBitmap;
import com.samsung.android.sxr.SXRTextureCubemap;
import com.samsung.android.sxr.SXRTextureFactory;

/**
 * SBEnvironment Class<br>
 * This class holds the BRDF texture, the diffuse and specular IBL cubemaps and their intensities.<br>
 */
public class SBEnvironment {
    private static final String TAG = "SBEnvironment";

    private Context mContext;

    private SXRTextureBitmap Brdf;
    private SXRTextureCubemap cubeDiffuse;
    private SXRTextureCubemap cubeSpecular;

    /**
     * Defaults that getDiffuseIntensity and getSpecularIntensity return until setIntensity is
     * called. Values are stored without any range check.
     */
    private float diffuseIntensity = 0.3f;
    private float specularIntensity = 0.2f;

    /**
     * ctor
     *
     * @param context application context
     */
    public SBEnvironment(Context context) {
        mContext = context;
    }

    /**
     * Set intensity of diffuse & specular ibl
     */
    public void setIntensity(float diffuse, float specular) {
        diffuseIntensity = diffuse;
        specularIntensity = specular;
    }

    /**
     * Set Brdf texture path
     *
     * @param path brdf path
     */
    public void setBrdfPath(String path) {
        // The field is assigned before the null check, so a failed decode replaces any earlier
        // BRDF texture with null.
        Brdf = SXRTextureFactory.decodeTexture(mContext.getAssets(), path);
        if (Brdf == null) {
            SBLog.e("Brdf texture can't be loaded : " + path);
            return;
        }
        // The wrap mode is applied only to a texture that was decoded successfully.
        Brdf.setWrapType(SXRTexture.WrapType.ClampToEdge, SXRTexture.WrapType.ClampToEdge);
    }

    /**
     * Set IBL Diffuse Texture path
     */
    public void setIblDiffusePath(String[] path) {
        // The array needs at least six entries in the order posx, negx, posy, negy, posz, negz. A
        // shorter array throws ArrayIndexOutOfBoundsException, and extra entries are ignored.
        setIblDiffusePath(path[0], path[1], path[2], path[3], path[4], path[5]);
    }

    /**
     * Set IBL Diffuse Texture path
     *
     * @param posx positive x
     * @param negx negative x
     * @param posy positive y
     * @param negy negative y
     * @param posz positive z
     * @param negz negative z
     */
    public void setIblDiffusePath(String posx, String negx, String posy, String negy, String posz, String negz) {
        // Paths given to this overload are resolved inside the asset folder.
        setIblDiffusePath(posx, negx, posy, negy, posz, negz, true);
    }

    /**
     * Set IBL Diffuse Texture path
     *
     * @param posx        positive x
     * @param negx        negative x
     * @param posy        positive y
     * @param negy        negative y
     * @param posz        positive z
     * @param negz        negative z
     * @param inAssetPath if true, search in asset folder
     */
    public void setIblDiffusePath(String posx, String negx, String posy, String negy, String posz, String negz, boolean inAssetPath) {
        if (inAssetPath) {
            cubeDiffuse = SXRTextureFactory.decodeCubemap(mContext.getAssets(), posx, negx, posy, negy, posz, negz);
        } else {
            // Without the asset flag, the paths go to the decode overload that takes no
            // AssetManager.
            cubeDiffuse = SXRTextureFactory.decodeCubemap(posx, negx, posy, negy, posz, negz);
        }
        // On failure cubeDiffuse stays null, dropping any cubemap set earlier, and getIblDiffuse
        // returns null.
        if (cubeDiffuse == null) {
            Log.e(TAG, "IBL Diffuse textures can't be loaded : ");
            return;
        }
        // The diffuse cubemap gets Nearest filtering and no mipmaps, unlike the specular cubemap.
        cubeDiffuse.setMinificationFilter(SXRTexture.FilterType.Nearest);
        cubeDiffuse.setMagnificationFilter(SXRTexture.FilterType.Nearest);
    }

    /**
     * Set IBL specular Texture path
     *
     * @param path string array path
     */
    public void setIblSpecularPath(String[] path) {
        setIblSpecularPath(path[0], path[1], path[2], path[3], path[4], path[5]);
    }

    /**
     * Set IBL specular Texture path
     *
     * @param posx positive x
     * @param negx negative x
     * @param posy positive y
     * @param negy negative y
     * @param posz positive z
     * @param negz negative z
     */
    public void setIblSpecularPath(String posx, String negx, String posy, String negy, String posz, String negz) {
        setIblSpecularPath(posx, negx, posy, negy, posz, negz, true);
    }

    /**
     * Set IBL specular Texture path
     *
     * @param posx        positive x
     * @param negx        negative x
     * @param posy        positive y
     * @param negy        negative y
     * @param posz        positive z
     * @param negz        negative z
     * @param inAssetPath if true, search in asset folder
     */
    public void setIblSpecularPath(String posx, String negx, String posy, String negy, String posz, String negz, boolean inAssetPath) {
        if (inAssetPath) {
            cubeSpecular = SXRTextureFactory.decodeCubemap(mContext.getAssets(), posx, negx, posy, negy, posz, negz);
        } else {
            cubeSpecular = SXRTextureFactory.decodeCubemap(posx, negx, posy, negy, posz, negz);
        }
        // On failure cubeSpecular stays null and replaces any earlier cubemap.
        if (cubeSpecular == null) {
            SBLog.e(TAG, "IBL Specular textures can't be loaded : ");
            return;
        }
        // Mipmaps are enabled only for the specular cubemap.
        cubeSpecular.setMipmapsEnabled(true);
        cubeSpecular.setMinificationFilter(SXRTexture.FilterType.Nearest);
        cubeSpecular.setMagnificationFilter(SXRTexture.FilterType.Nearest);
    }

    /**
     * Get diffuse cube texture
     *
     * @return SXRTextureCubemap
     */
    public SXRTextureCubemap getIblDiffuse() {
        return cubeDiffuse;
    }

    /**
     * Get specular cube texture
     *
     * @return SXRTextureCubemap
     */
    public SXRTextureCubemap getIblSpecular() {
        return cubeSpecular;
    }

    /**
     * Get brdf texture
     *
     * @return SXRTextureBitmap
     */
    public SXRTextureBitmap getBrdf() {
        return Brdf;
    }

    /**
     * Get diffuse intensity
     *
     * @return diffuse intensity
     */
    public float getDiffuseIntensity() {
        return diffuseIntensity;
    }

    /**
     * Get specular intensity
     *
     * @return specular intensity
     */
    public float getSpecularIntensity() {
        return specularIntensity;
    }

}
