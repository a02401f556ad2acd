/*
 * Base class for flat skin-feature meshes. The constructor builds a 2x2 quad centred on the
 * origin, turns off light receiving and shadows, and installs whatever material the subclass
 * returns from createMaterial. Each subclass creates its SXRMaterialCustom inside createMaterial
 * and stores it in materialCustom. Every setter below writes one named texture, vector or float
 * into that stored material, so the setters work only once createMaterial has run.
 */
package com.samsung.android.sdk.sketchbook.rendering.skinfeature;

import android.content.Context;
import android.graphics.RectF;

import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBMesh;
import com.samsung.android.sdk.sketchbook.util.MaterialFactory;
import com.samsung.android.sxr.SXRGeometryFactory;
import com.samsung.android.sxr.SXRMaterial;
import com.samsung.android.sxr.SXRMaterialCustom;
import com.samsung.android.sxr.SXRNodeMesh;
import com.samsung.android.sxr.SXRTextureBitmap;
import com.samsung.android.sxr.SXRVector3f;
import com.samsung.android.sxr.SXRVector4f;

public abstract class SBSkinFeatures extends SBMesh {
    protected Context context;

    SBSkinFeatures(Context context) {
        super(new SXRNodeMesh());
        // Assigned before createMaterial is called on the last constructor line, because subclass
        // createMaterial methods read context to open assets; swapping the order would hand them a
        // null context.
        this.context = context;
        setVisibility(true);
        setLightReceiving(false);
        setShadowCasting(false);
        setShadowReceiving(false);
        setGeometry(SXRGeometryFactory.rect(new RectF(-1.0f, -1.0f, 1.0f, 1.0f)));
        // createMaterial is a virtual call made from this constructor, so it runs before any
        // subclass constructor body or subclass field initializer, and can rely only on state set
        // above, such as context.
        setNativeMaterial(createMaterial());
    }

    /**
     * Null until the subclass's createMaterial assigns it during construction; each setter writes
     * through it, so calling one any earlier would dereference null.
     */
    SXRMaterialCustom materialCustom;

    public void setMainTexture(SXRTextureBitmap mainTexture) {
        materialCustom.setTexture(MaterialFactory.MAIN_TEXTURE, mainTexture);
    }

    public void setSpecularTexture(SXRTextureBitmap specularTexture) {
        materialCustom.setTexture(MaterialFactory.SPECULAR_TEXTURE, specularTexture);
    }

    public void setGlossinessTexture(SXRTextureBitmap glossinessTexture) {
        materialCustom.setTexture(MaterialFactory.GLOSSINESS_TEXTURE, glossinessTexture);
    }

    public void setMaskTexture(SXRTextureBitmap maskTexture) {
        materialCustom.setTexture("_Mask", maskTexture);
    }

    public void setLayer1Texture(SXRTextureBitmap layer1Texture) {
        materialCustom.setTexture("_Layer_1_Map", layer1Texture);
    }

    public void setLayer2Texture(SXRTextureBitmap layer2Texture) {
        materialCustom.setTexture("_Layer_2_Map", layer2Texture);
    }

    public void setMaskLayerColor(SXRVector3f color) {
        materialCustom.setVector3f("_MaskLayerColor", color);
    }

    public void setLayer1Color(SXRVector3f color) {
        materialCustom.setVector3f("_Layer1Color", color);
    }

    public void setLayer2Color(SXRVector3f color) {
        materialCustom.setVector3f("_Layer2Color", color);
    }

    public void setBaseColorOffset(SXRVector3f offset) {
        materialCustom.setVector3f(MaterialFactory.BASE_COLOR_OFFSET, offset);
    }

    public void setBaseColor(SXRVector4f baseColor) {
        materialCustom.setVector4f(MaterialFactory.BASE_COLOR, baseColor);
    }

    public void setMaskLayerColorIntensity(float intensity) {
        materialCustom.setFloat("_MaskLayerColorIntensity", intensity);
    }

    public void setLayer1ColorIntensity(float intensity) {
        materialCustom.setFloat("_Layer1ColorIntensity", intensity);
    }

    public void setLayer2ColorIntensity(float intensity) {
        materialCustom.setFloat("_Layer2ColorIntensity", intensity);
    }

    protected abstract SXRMaterial createMaterial();
}
