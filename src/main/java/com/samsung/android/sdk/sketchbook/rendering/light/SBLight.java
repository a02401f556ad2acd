package com.samsung.android.sdk.sketchbook.rendering.light;

import android.graphics.Color;

import com.samsung.android.sdk.sketchbook.rendering.component.SBTransform;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sxr.SXRNodeLight;
import com.samsung.android.sxr.SXRVector4f;

/**
 * Base class for Light Components<br>
 * This is the most basic light source properties such as colour and intensity.
 * Derived components such as {@link SBPointLight} also have additional parameters.<br>
 * This class has following default values:<br>
 * Colour: (0.8, 0.9, 1, 1)<br>
 * Intensity: 0.1
 */
public class SBLight {
    /**
     * Prefix for a default light node's name
     */
    public static final String DEFAULT_LIGHT_NAME = "default_ambient_light";

    /**
     * Shared with the subclasses, which keep typed aliases of this same object rather than
     * separate nodes.
     */
    protected final SXRNodeLight nativeLight;
    /**
     * Wraps the light node so that position and rotation go through SBTransform. Copies move the
     * transform through it with SBTransform.copy.
     */
    private final SBSceneObject transformObject;

    /**
     * Creates a default light
     */
    public SBLight() {
        this(new SXRNodeLight());
    }

    protected SBLight(SXRNodeLight light) {
        this.nativeLight = light;
        // Every light gets this mask, because all subclass constructors reach this one.
        nativeLight.setVisibilityMask(17L);
        // Must come after nativeLight is assigned, since the scene object wraps that node.
        transformObject = new SBSceneObject(nativeLight);
    }

    /**
     * Create light object with default light parameters<br>
     * Colour: (0.8. 0.9, 1, 1)<br>
     * Intensity: 0.1
     *
     * @return The created light object
     */
    public static SBLight createDefault() {
        SBLight ambientLight = new SBLight();
        ambientLight.setColor(0.8F, 0.9F, 1, 1);
        ambientLight.setIntensity(0.1F);
        ambientLight.setName(DEFAULT_LIGHT_NAME);
        return ambientLight;
    }

    /**
     * Returns the native light that viewer is exposing to developer
     * @return the native light
     */
    public SXRNodeLight getNativeLight() {
        return nativeLight;
    }

    /**
     * Returns the name of {@link SBLight}
     *
     * @return the name of light
     */
    public String getName() {
        return nativeLight.getName();
    }

    /**
     * Set name to {@link SBLight}
     *
     * @param name new name of light
     */
    public void setName(String name) {
        nativeLight.setName(name);
    }

    /**
     * Sets the color of the light as a packed color int
     *
     * @param color Color int
     */
    public void setColor(int color) {
        nativeLight.setColor(color);
    }

    /**
     * Sets the intensity of this light
     *
     * @param intensity The intensity scale
     */
    public void setIntensity(float intensity) {
        nativeLight.setIntensity(intensity);
    }

    /**
     * Sets color of this light in RGB space\n
     * Colour is represented with float values and are in range of 0.0f ~ 1.0f
     *
     * @param r Red
     * @param g Green
     * @param b Blue
     * @param a Alpha
     */
    public void setColor(float r, float g, float b, float a) {
        nativeLight.setColor(r, g, b, a);
    }

    /**
     * Returns the color of this light as a packed color int.
     *
     * @return the color int
     */
    public int getColor() {
        SXRVector4f sxrColor = nativeLight.getColor();
        // Packs the float components into an ARGB int with 8 bits per channel, so precision is
        // lost. For example, a component of 0.9 comes back as 230/255, about 0.902.
        return Color.toArgb(Color.pack(sxrColor.x, sxrColor.y, sxrColor.z, sxrColor.w));
    }

    /**
     * Returns light intensity
     */
    public float getIntensity() {
        return nativeLight.getIntensity();
    }

    /**
     * Returns the current light's contribution to the overall scene lighting.<br>
     * Lighting contribution is calculated like below.
     * <p>
     *     Lighting Contribution = intensity *
     *     sqrt( ( colorR^2 + colorG^2 + colorB^2 ) )
     * </p>
     * @return the current light's contribution to the overall scene lighting
     */
    public double getLightContribution() {
        SXRVector4f sxrColor = nativeLight.getColor();
        double intensity = nativeLight.getIntensity();

        // Alpha (w) is left out. For the default ambient colour (0.8, 0.9, 1), sqrt(0.64 + 0.81 +
        // 1) ≈ 1.565, and with intensity 0.1 the result is about 0.157.
        double simpleMagnitude = Math.sqrt(sxrColor.x * sxrColor.x +
                                           sxrColor.y * sxrColor.y +
                                           sxrColor.z * sxrColor.z);

        return intensity * simpleMagnitude;
    }

    /**
     * @return transform component
     */
    public SBTransform getTransform() {
        return transformObject.getTransform();
    }


    /**
     * Copies this light component's values into the new one
     *
     * @return new SBLight
     */
    public SBLight makeCopy() {
        return new SBLight(this);
    }

    /**
     * Copies the transform, colour and intensity; the name is not copied.
     */
    private SBLight(SBLight source) {
        this();

        SBTransform.copy(source.getTransform(), this.getTransform());
        // The colour passes through the packed int, so the copy's colour is rounded to 8 bits per
        // channel.
        this.setColor(source.getColor());
        this.setIntensity(source.getIntensity());
    }
}
