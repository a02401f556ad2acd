/*
 * Wraps an SXRNodeMesh as a scene object and forwards rendering order, lighting and shadow flags,
 * material, geometry and skin to the native mesh. The public setMaterial takes an SBMaterial and
 * installs its native material. The protected setters let subclasses install raw geometry, a
 * native material or a skin directly.
 */
package com.samsung.android.sdk.sketchbook.rendering.sceneobject;

import com.samsung.android.sdk.sketchbook.rendering.material.SBMaterial;
import com.samsung.android.sxr.SXRBox3f;
import com.samsung.android.sxr.SXRGeometry;
import com.samsung.android.sxr.SXRMaterial;
import com.samsung.android.sxr.SXRNodeMesh;
import com.samsung.android.sxr.SXRSkin;
import com.samsung.android.sxr.SXRVector3f;

public class SBMesh extends SBSceneObject {

    private final SXRNodeMesh nativeMesh;

    /**
     * The native mesh is also passed to the base class, so both refer to the same node.
     */
    public SBMesh(SXRNodeMesh nativeMesh) {
        super(nativeMesh);
        this.nativeMesh = nativeMesh;
    }

    public void setRenderingOrder(int order) {
        nativeMesh.setRenderingOrder(order);
    }

    public int getRenderingOrder() {
        return nativeMesh.getRenderingOrder();
    }

    public void setLightReceiving(boolean enabled) {
        nativeMesh.setLightReceiving(enabled);
    }

    public boolean isLightReceivingEnabled() {
        return nativeMesh.isLightReceivingEnabled();
    }

    public void setShadowCasting(boolean enabled) {
        nativeMesh.setShadowCasting(enabled);
    }

    public boolean isShadowCastingEnabled() {
        return nativeMesh.isShadowCastingEnabled();
    }

    public void setShadowReceiving(boolean enabled) {
        nativeMesh.setShadowReceiving(enabled);
    }

    public boolean isShadowReceivingEnabled() {
        return nativeMesh.isShadowReceivingEnabled();
    }

    public void setDoubleSidedShadow(boolean enabled) {
        nativeMesh.setDoubleSidedShadow(enabled);
    }

    /**
     * A null material throws NullPointerException here when its native material is read.
     */
    public void setMaterial(SBMaterial material) {
        nativeMesh.setMaterial(material.getNativeMaterial());
    }

    protected void setGeometry(SXRGeometry geometry) {
        nativeMesh.setGeometry(geometry);
    }

    protected void setNativeMaterial(SXRMaterial material) {
        nativeMesh.setMaterial(material);
    }

    protected void setSkin(SXRSkin skin) {
        nativeMesh.setSkin(skin);
    }

    /**
     * Returns six floats, min x, y, z followed by max x, y, z. For example, a box from (-1, -1, 0)
     * to (1, 1, 0) gives [-1, -1, 0, 1, 1, 0].
     */
    public float[] getBoundingBox() {
        final SXRBox3f boundingBox = nativeMesh.getBoundingBox();
        final SXRVector3f min = boundingBox.getMin();
        final SXRVector3f max = boundingBox.getMax();
        return new float[]{min.x, min.y, min.z, max.x, max.y, max.z};
    }
}
