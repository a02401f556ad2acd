package com.samsung.android.sdk.sketchbook.rendering.light;

import com.samsung.android.sdk.sketchbook.rendering.component.SBTransform;
import com.samsung.android.sxr.SXRNodePointLight;

/**
 * Represents an omni-light source.<br>
 * This light source emits rays to all directions and fall-off is controlled by distance
 * to the light source.<br>
 * This class has following default values:<br>
 *  - Position: (0.3, 1.458, 1.6224)<br>
 *  - Colour: (1, 1, 1, 1)<br>
 *  - Affection distance: 20<br>
 *  - Intensity: 0.7<br>
 *  - Shadow: disabled<br>
 */
public class SBPointLight extends ShadowLight {
    /**
     * Prefix for a default light node's name
     */
    public static final String DEFAULT_LIGHT_NAME = "default_point_light";

    /**
     * Same node object as the base class's nativeLight, held under its concrete type.
     */
    private final SXRNodePointLight nativeLight;

    /**
     * Creates a default light source
     */
    public SBPointLight() {
        super(new SXRNodePointLight());
        nativeLight = (SXRNodePointLight) super.nativeLight;
        // Point lights start without shadows, unlike the directional default.
        nativeLight.setShadowCasting(false);
        // Argument order is quadratic, linear, constant. By the formula on setAttenuation this
        // gives falloff = 1/(1 + 25·d²): 0.5 at d = 0.2 and about 0.038 at d = 1.
        setAttenuation(25.0f, 0.0f, 1.0f);
    }

    /**
     * Creates point light source and configures it with the default values
     * @return pointlight configured
     */
    public static SBPointLight createDefault() {
        SBPointLight pointlight = new SBPointLight();
        pointlight.getTransform().setPosition(0.3F, 1.458F, 1.6224F);
        pointlight.setColor(1, 1, 1, 1);
        pointlight.setShadowCasting(false);
        // Sets the range beyond which this light has no influence.
        pointlight.setDistance(20);
        pointlight.setIntensity(0.7F);
        pointlight.setName(DEFAULT_LIGHT_NAME);
        return pointlight;
    }

    /**
     * Sets the range of the light beyond which the influence of the light will be zero.
     * Also this is a rough estimation of lighting radius.<br>
     * Objects out of this float-range cannot be affected by the light.<br>
     *
     * @param distance The range
     */
    public void setDistance(float distance) {
        nativeLight.setDistance(distance);
    }

    /**
     * Returns the light source's distance float-range.<br>
     * Objects out of this float-range cannot be affected by the light.<br>
     *
     * @return The distance float-range
     */
    public float getDistance() {
        return nativeLight.getDistance();
    }

    /**
     * Set attenuation parameters for PointLight.<br>
     * The light attenuation follows the equation:
     * falloff = 1/(c + l * d + q * d * d), Where:<br>
     *     - c constant falloff term<br>
     *     - l linear falloff term<br>
     *     - q quadratic falloff term<br>
     *     - d distance of a vertex from center of the light source<br>
     *     - falloff How much light is contributed to the vertex from this light source.
     *
     * @param quadratic Quadratic falloff term
     * @param linear    Linear falloff term
     * @param constant  Constant falloff term
     */
    public void setAttenuation(float quadratic, float linear, float constant) {
        // Quadratic comes first, the reverse of the order in which the terms appear in the
        // formula. Callers, including the copy constructor, must pass them in this order.
        nativeLight.setAttenuation(quadratic, linear, constant);
    }

    /**
     * Get constant falloff term of attenuation parameters.<br>
     * These parameters affect the attenuation according to the equation:<br>
     * falloff = 1/(c + l * d + q * d * d), Where:<br>
     *     - c constant falloff term<br>
     *     - l linear falloff term<br>
     *     - q quadratic falloff term<br>
     *     - d distance of a vertex from center of the light source<br>
     *     - falloff How much light is contributed to the vertex from this light source.
     *
     * @return Constant falloff term
     */
    public float getConstantAttenuation() {
        return nativeLight.getConstantAttenuation();
    }

    /**
     * Get linear falloff term of attenuation parameters.<br>
     * These parameters affect the attenuation according to the equation:<br>
     * falloff = 1/(c + l * d + q * d * d), Where:<br>
     *     - c constant falloff term<br>
     *     - l linear falloff term<br>
     *     - q quadratic falloff term<br>
     *     - d distance of a vertex from center of the light source<br>
     *     - falloff How much light is contributed to the vertex from this light source.
     *
     * @return Linear falloff term
     */
    public float getLinearAttenuation() {
        return nativeLight.getLinearAttenuation();
    }

    /**
     * Get quadratic falloff term of attenuation parameters.<br>
     * These parameters affect the attenuation according to the equation:<br>
     * falloff = 1/(c + l * d + q * d * d), Where:<br>
     *     - c constant falloff term<br>
     *     - l linear falloff term<br>
     *     - q quadratic falloff term<br>
     *     - d distance of a vertex from center of the light source<br>
     *     - falloff How much light is contributed to the vertex from this light source.
     *
     * @return Quadratic falloff term
     */
    public float getQuadraticAttenuation() {
        return nativeLight.getQuadraticAttenuation();
    }

    /**
     * Copies the transform, distance, attenuation and shadow flag. Colour, intensity and name stay
     * at the values of the new node.
     */
    private SBPointLight(SBPointLight source) {
        // Sets the default attenuation of 25, 0, 1, which the copied attenuation then overwrites.
        this();

        SBTransform.copy(source.getTransform(), this.getTransform());
        this.setDistance(source.getDistance());
        this.setAttenuation(
                source.getQuadraticAttenuation(),
                source.getLinearAttenuation(),
                source.getConstantAttenuation()
        );

        // Reads the flag through the typed alias, which is the same node the base class holds.
        this.setShadowCasting(source.nativeLight.isShadowCastingEnabled());
    }

    @Override
    public SBPointLight makeCopy() {
        return new SBPointLight(this);
    }
}
