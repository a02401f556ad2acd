// Stand-in for the SXR renderer's mesh node: keeps its geometry, material and render flags (nothing is drawn).
package com.samsung.android.sxr;

public class SXRNodeMesh extends SXRNode {
    private SXRGeometry mGeometry;
    private SXRMaterial mMaterial;

    public SXRNodeMesh() {
        super(true);
    }

    public SXRNodeMesh(SXRGeometry geometry, SXRMaterial material) {
        this();
        mGeometry = geometry;
        mMaterial = material;
    }

    public SXRGeometry getGeometry() {
        return mGeometry;
    }

    public void setGeometry(SXRGeometry geometry) {
        mGeometry = geometry;
    }

    public SXRMaterial getMaterial() {
        return mMaterial;
    }

    public void setMaterial(SXRMaterial material) {
        mMaterial = material;
    }

    /**
     * The skin is dropped in this stub, so nothing is kept for skinned animation, unlike the
     * renderer, which binds the skin to this mesh.
     */
    public void setSkin(SXRSkin skin) {
    }

    public void setRenderingOrder(int order) {
        SXRNode.setRenderingOrder(this, order);
    }

    public int getRenderingOrder() {
        return SXRNode.getRenderingOrder(this);
    }

    public void setLightReceiving(boolean enabled) {
        SXRNode.setLightReceiving(this, enabled);
    }

    public boolean isLightReceivingEnabled() {
        return SXRNode.isLightReceivingEnabled(this);
    }

    public void setShadowCasting(boolean enabled) {
        SXRNode.setShadowCasting(this, enabled);
    }

    public boolean isShadowCastingEnabled() {
        return SXRNode.isShadowCastingEnabled(this);
    }

    public void setShadowReceiving(boolean enabled) {
        SXRNode.setShadowReceiving(this, enabled);
    }

    public boolean isShadowReceivingEnabled() {
        return SXRNode.isShadowReceivingEnabled(this);
    }

    public void setDoubleSidedShadow(boolean enabled) {
        SXRNode.setDoubleSidedShadow(this, enabled);
    }

    public boolean isDoubleSidedShadowEnabled() {
        return SXRNode.isDoubleSidedShadowEnabled(this);
    }
}
