/*
 * Wraps a native post effect through an SXRJNI pointer, forwarding material, render target and
 * viewport calls to it. The material is set through a holder created on first use; the render
 * target is also kept on the Java side for getRenderTarget. Equality and hashing use the native
 * handle.
 */
package com.samsung.android.sxr;

public class SXRPostEffect {
    long swigCPtr;
    /**
     * When true, finalize deletes the native object; the public constructor sets it, and the
     * package constructor takes it from the caller.
     */
    private boolean swigCMemOwn;
    private SXRMaterialCommon.Holder mMaterialHolder;
    private SXRRenderTarget mRenderTarget;

    SXRPostEffect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * A null wrapper maps to pointer 0 for JNI calls.
     */
    static long getCPtr(SXRPostEffect obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    @Override
    public void finalize() {
        if (swigCPtr != 0) {
            // The flag is cleared and the pointer zeroed before return, so a second finalize
            // deletes nothing.
            if (swigCMemOwn) {
                swigCMemOwn = false;
                SXRJNI.delete_SXRPostEffect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    public boolean equals(Object obj) {

        boolean res;
        if ((obj == null) || !(obj instanceof SXRPostEffect))
            res = false;
        else {
            final SXRPostEffect other = (SXRPostEffect) obj;
            // Two wrappers are equal when the native side reports the same handle, even if they
            // are separate Java objects.
            res = other.getHandle() == getHandle();
        }
        return res;
    }

    @Override
    public int hashCode() {
        final long id = getHandle();
        // Folds the 64-bit handle to an int: the low 32 bits, plus 1 when the high half is
        // non-zero. For example, 0x100000005 gives 5 + 1 = 6, while 5 gives 5.
        return (id >>> 32) > 0 ? (int) id + 1 : (int) id;
    }

    public void setMaterial(SXRMaterialCommon material) {
        if (material == null) {
            throw new IllegalArgumentException("Material can't be null");
        }
        // Only the first call creates the holder and binds its native material to the effect;
        // later calls swap the material inside the holder and make no JNI call.
        if (mMaterialHolder == null) {
            mMaterialHolder = new SXRMaterialCommon.Holder("default", material);
            setMaterial(mMaterialHolder.getMaterialNative());
        } else
            mMaterialHolder.setMaterial(material);
    }

    public SXRMaterialCommon getMaterial() {
        return (mMaterialHolder == null) ? null : mMaterialHolder.getMaterial();
    }

    public SXRRenderTarget getRenderTarget() {
        return mRenderTarget;
    }

    public SXRPostEffect() {
        this(SXRJNI.new_SXRPostEffect(), true);

    }

    private void setMaterial(SXRMaterialNative material) {
        SXRJNI.SXRPostEffect_setMaterial(swigCPtr, this, SXRMaterialNative.getCPtr(material), material);
    }

    public void setRenderTarget(SXRRenderTarget renderTarget) {
        mRenderTarget = renderTarget;
        SXRJNI.SXRPostEffect_setRenderTarget(swigCPtr, this, SXRRenderTarget.getCPtr(renderTarget), renderTarget);
    }

    public void setViewport(float x, float y, float width, float height) {
        SXRJNI.SXRPostEffect_setViewport(swigCPtr, this, x, y, width, height);
    }

    public void resetViewport() {
        SXRJNI.SXRPostEffect_resetViewport(swigCPtr, this);
    }

    long getHandle() {
        return SXRJNI.SXRPostEffect_getHandle(swigCPtr, this);
    }

    public SXRVector2f getViewportPosition() {
        return SXRJNI.SXRPostEffect_getViewportPosition(swigCPtr, this);
    }

    public SXRVector2f getViewportSize() {
        return SXRJNI.SXRPostEffect_getViewportSize(swigCPtr, this);
    }
}
