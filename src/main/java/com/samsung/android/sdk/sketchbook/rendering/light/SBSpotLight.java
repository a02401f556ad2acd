package com.samsung.android.sdk.sketchbook.rendering.light;

import com.samsung.android.sdk.sketchbook.rendering.component.SBTransform;
import com.samsung.android.sxr.SXRNodeSpotLight;

/**
 * Represents a spot light source.<br>
 * Spot light source is described with a position, a direction, outer cone, and an inner cone.
 * Inside the inner cone the light intensity is uniform. Between inner cone and outer cone
 * the light intensity quickly falls to zero at the outer cone.<br>
 * It can be used to emulate spot lights and flashlights.
 */
public class SBSpotLight extends ShadowLight {
    /**
     * Same node object as the base class's nativeLight, held under its concrete type.
     */
    private final SXRNodeSpotLight nativeLight;

    /**
     * Creates a default light source
     */
    public SBSpotLight() {
        super(new SXRNodeSpotLight());
        nativeLight = (SXRNodeSpotLight) super.nativeLight;
        // Spot lights start without shadows.
        nativeLight.setShadowCasting(false);
    }

    private SBSpotLight(SBSpotLight source) {
        // Builds a new native node, so the copy never shares its node with the source.
        this();

        SBTransform.copy(source.getTransform(), this.getTransform());
    }

    @Override
    public SBSpotLight makeCopy() {
        return new SBSpotLight(this);
    }
}
