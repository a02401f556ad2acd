package com.samsung.android.sdk.sketchbook.rendering.light;

import com.samsung.android.sdk.sketchbook.SBConstants;
import com.samsung.android.sdk.sketchbook.rendering.component.SBTransform;
import com.samsung.android.sxr.SXRNodeDirectionalLight;
import com.samsung.android.sxr.SXRQuaternion;
import com.samsung.android.sxr.SXRVector3f;

/**
 * Direction light source.<br>
 * This is a light source where all light rays are parallel and illuminate the
 * object uniformly. This can be used to emulate sunlight or any other distant
 * light source.<br>
 * You can specify direction of this light source to define incident direction
 * of the rays.<br>
 * This class has following default values:<br>
 * Direction: (5, -50, -90)<br>
 * Colour: (1, 1, 0.9, 1)<br>
 * Shadow: enabled<br>
 * Shadow strength: 0.4
 */
public class SBDirectionalLight extends ShadowLight implements ShadowCastingAvailable {
    /**
     * Prefix for a default light node's name
     */
    public static final String DEFAULT_LIGHT_NAME = "default_directional_light";

    /**
     * Shadow strength of directional light<br>
     */
    public static final float SHADOW_STRENGTH = 0.4f;

    /**
     * Same node object as the base class's nativeLight, kept under its concrete type so direction
     * calls need no cast.
     */
    private final SXRNodeDirectionalLight nativeLight;

    /**
     * Creates a default directional light
     */
    public SBDirectionalLight() {
        super(new SXRNodeDirectionalLight());
        nativeLight = (SXRNodeDirectionalLight) super.nativeLight;
    }

    /**
     * Copies only the transform, direction, shadow casting flag and shadow map resolution. Colour,
     * intensity, shadow strength and name stay at the values of the freshly built node.
     */
    private SBDirectionalLight(SBDirectionalLight source) {
        // Builds a new native node, so the copy never shares its node with the source.
        this();

        SBTransform.copy(source.getTransform(), this.getTransform());
        float[] direction = source.getDirection();
        this.setDirection(direction[0], direction[1], direction[2]);

        this.setShadowCasting(source.isShadowCastingEnabled());
        float[] shadowMapResolution = source.getShadowMapResolution();
        this.setShadowMapResolution(shadowMapResolution[0], shadowMapResolution[1]);
    }

    /**
     * Create default directional light<br>
     * Direction: (5, -50, -90)<br>
     * Colour: (1, 1, 0.9, 1)<br>
     * Shadow: enabled<br>
     * Shadow strength: 0.4
     *
     * @return The created light object
     */
    public static SBDirectionalLight createDefault() {
        SBDirectionalLight directionalLight = new SBDirectionalLight();
        directionalLight.setDirection(5, -50, -90);
        directionalLight.setIntensity(1.5F);
        directionalLight.setColor(1, 1, 0.9F, 1);
        directionalLight.setShadowCasting(true);
        directionalLight.setShadowMapResolution(SBConstants.DEFAULT_CAMERA_SETTING.SHADOWMAP_W, SBConstants.DEFAULT_CAMERA_SETTING.SHADOWMAP_H);
        directionalLight.setShadowStrength(SHADOW_STRENGTH);
        directionalLight.setName(DEFAULT_LIGHT_NAME);
        return directionalLight;
    }

    /**
     * Get direction of light source<br>
     *
     * @return Direction vector is returned as float array
     */
    public float[] getDirection() {
        // The array is built fresh on every call, so writing into it does not move the light. Call
        // setDirection to apply a change.
        return new float[]{
                nativeLight.getRotation().getDirection().x,
                nativeLight.getRotation().getDirection().y,
                nativeLight.getRotation().getDirection().z
        };
    }

    /**
     * Set direction of light source<br>
     *
     * @param dx direction x
     * @param dy direction y
     * @param dz direction z
     */
    public void setDirection(float dx, float dy, float dz) {
        SXRVector3f direction = new SXRVector3f(dx, dy, dz);
        // The direction is stored only as a rotation applied to the identity quaternion, and
        // getDirection reads it back from that rotation.
        nativeLight.setRotation(SXRQuaternion.getIdentity().setDirection(direction));
    }

    @Override
    public SBDirectionalLight makeCopy() {
        return new SBDirectionalLight(this);
    }
}
