/*
 * A flat rectangle mesh centred on its origin, drawn in background rendering order and excluded
 * from shadow casting and receiving. Textures are applied through materials; custom materials get
 * their texture rectangle set before they are installed.
 */
package com.samsung.android.sdk.sketchbook.rendering.sceneobject;

import android.content.Context;
import android.graphics.RectF;

import com.samsung.android.sdk.sketchbook.SBConstants;
import com.samsung.android.sdk.sketchbook.rendering.SBTexture;
import com.samsung.android.sdk.sketchbook.rendering.material.SBMaterial;
import com.samsung.android.sxr.SXRGeometryFactory;
import com.samsung.android.sxr.SXRMaterialCustom;
import com.samsung.android.sxr.SXRNodeMesh;
import com.samsung.android.sxr.SXRVector4f;

public class SBPlane extends SBMesh {

    public SBPlane(float width, float height) {
        super(new SXRNodeMesh());
        // For width 2 and height 1 this passes left -1, top 0.5, right 1 and bottom -0.5, so the
        // rectangle's top lies on +Y.
        setGeometry(SXRGeometryFactory.rect(new RectF(-width / 2, height / 2, width / 2, -height / 2)));
        getTransform().setScale(1.0f, 1.0f, 1.0f);
        setRenderingOrder(SBConstants.RENDERING_ORDER_BACKGROUND);
        setShadowReceiving(false);
        setShadowCasting(false);
    }

    @Deprecated
    public void setTexture(Context context, String texturePath, boolean defaultTexture) {
        SBTexture texture = SBTexture.create(context, texturePath, defaultTexture);
        setTexture(texture);
    }

    public void setTexture(SBTexture texture) {
        setMaterial(texture.generateMaterial());
    }

    /**
     * Only SXRMaterialCustom materials get "SGTextureRect" set to (0, 1, 1, 0), and this is
     * written into the caller's material itself before it is installed; other material types pass
     * through unchanged.
     */
    @Override
    public void setMaterial(SBMaterial material) {
        if (material.getNativeMaterial() instanceof SXRMaterialCustom) {
            SXRVector4f textureRect = new SXRVector4f(0.0f, 1.0f, 1.0f, 0.0f);
            ((SXRMaterialCustom) material.getNativeMaterial()).setVector4f("SGTextureRect", textureRect);
        }
        super.setMaterial(material);
    }
}
