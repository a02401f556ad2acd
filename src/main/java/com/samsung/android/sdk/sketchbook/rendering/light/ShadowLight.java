package com.samsung.android.sdk.sketchbook.rendering.light;

import com.samsung.android.sxr.SXRNodeDirectLight;
import com.samsung.android.sxr.SXRNodeLight;
import com.samsung.android.sxr.SXRVector2f;

/**
 * A base representation of a light source which has additional properties
 * used for shadow casting.<br>
 * <ul>
 *     <li> name: Shadow casting enabled or disabled flag</li>
 *     <li> name: Resolution of shadow texture</li>
 *     <li> name: Shadow strength</li>
 * </ul>
 */
class ShadowLight extends SBLight implements ShadowCastingAvailable {

    /**
     * Construction throws unless the node built by SBLight() is an SXRNodeDirectLight.
     */
    protected ShadowLight() {
        super();
        if (nativeLight instanceof SXRNodeDirectLight) {
            ;
        } else {
            throw new IllegalArgumentException("ShadowLight needs SXRNodeDirectionalLight");
        }
    }

    /**
     * The check runs after the base constructor has already stored and wrapped the node. On
     * failure the half-built object is discarded by the exception.
     */
    protected ShadowLight(SXRNodeLight nativeLight) {
        super(nativeLight);
        if (nativeLight instanceof SXRNodeDirectLight) {
            ;
        } else {
            throw new IllegalArgumentException("ShadowLight needs SXRNodeDirectionalLight");
        }
    }

    /**
     * Enables or disables the effect of shadowing on the light source.<br>
     *
     * @param isCasting Flag for casting shadow
     */
    public void setShadowCasting(boolean isCasting) {
        ((SXRNodeDirectLight) nativeLight).setShadowCasting(isCasting);
    }

    /**
     * Returns whether the effect of shadowing on the light source is enabled.<br>
     *
     * @return the current status whether the shadow is enabled or disabled
     */
    public boolean isShadowCastingEnabled() {
        // The cast cannot fail, because both constructors reject any node that is not an
        // SXRNodeDirectLight.
        return ((SXRNodeDirectLight) nativeLight).isShadowCastingEnabled();
    }

    /**
     * Sets the resolution of shadow texture<br>
     *
     * @param w The width resolution
     * @param h The height resolution
     */
    public void setShadowMapResolution(float w, float h) {
        ((SXRNodeDirectLight) nativeLight).setShadowMapResolution(w, h);
    }

    /**
     * Gets the resolution of shadow texture<br>
     *
     * @return Shadow texture resolution is returned as float array
     */
    public float[] getShadowMapResolution() {
        // The values are copied into a new array, so changing the result does not alter the light.
        SXRVector2f sxrVector = ((SXRNodeDirectLight) nativeLight).getShadowMapResolution();
        float[] floats = new float[2];
        // Index 0 holds the width and index 1 the height, matching setShadowMapResolution(w, h).
        floats[0] = sxrVector.x;
        floats[1] = sxrVector.y;
        return floats;
    }

    /**
     * Sets the strength of shadows from this light.<br>
     *
     * @param strength shadow opacity as a float number
     */
    public void setShadowStrength(float strength) {
        ((SXRNodeDirectLight) nativeLight).setShadowStrength(strength);
    }

    /**
     * Checks the current setting of shadow strength<br>
     *
     * @return The strength of the shadow
     */
    public float getShadowStrength() {
        // The cast is guaranteed by the constructor check.
        return ((SXRNodeDirectLight) nativeLight).getShadowStrength();
    }
}
