/*
 * Sets up a scene's lighting in one of two modes, PBS or skin, picked from the saved-by version of
 * one or two avatars. Each mode builds an SBEnvironment from its BRDF, diffuse and specular paths
 * and intensities in RendererParams and applies it to the scene. It then removes the lights
 * registered under the three default names and adds that mode's lights. One shared instance is
 * handed out through getInstance.
 */
package com.samsung.android.aremoji.home.renderer;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.sketchbook.rendering.SBEnvironment;
import com.samsung.android.sdk.sketchbook.rendering.SBScene;
import com.samsung.android.sdk.sketchbook.rendering.light.SBDirectionalLight;
import com.samsung.android.sdk.sketchbook.rendering.light.SBLight;
import com.samsung.android.sdk.sketchbook.rendering.light.SBPointLight;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;

public class RendererSettingApplier {
    private static final String TAG = "RendererSettingApplier";

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches LazyHolder, and the JVM
     * initializes the class only once, even across threads.
     */
    private static class LazyHolder {
        private static final RendererSettingApplier INSTANCE = new RendererSettingApplier();
    }

    public void applyRendererSetting(Context context, SBScene scene, SBAvatar avatar) {
        if (isPBSRenderingNeeded(avatar)) {
            applyPBSRendererSetting(context, scene);
        } else {
            applySkinRendererSetting(context, scene);
        }
    }

    /**
     * Both avatars share one scene, so PBS is used if either avatar needs it.
     */
    public void applyRendererSetting(Context context, SBScene scene, SBAvatar variationAvatar, SBAvatar emojiAvatar) {
        if (isPBSRenderingNeeded(variationAvatar) || isPBSRenderingNeeded(emojiAvatar)) {
            applyPBSRendererSetting(context, scene);
        } else {
            applySkinRendererSetting(context, scene);
        }
    }

    private void applyPBSRendererSetting(Context context, SBScene scene) {
        Log.i(TAG, "applyPBSRendererSetting");
        SBEnvironment pbsEnvironment = createPBSRendererEnvironment(context);

        scene.applyEnvironment(pbsEnvironment);

        // Clears the default-named lights before adding this mode's light, so switching modes
        // replaces the other mode's lights.
        removeAllLights(scene);

        SBDirectionalLight directionalLight = SBDirectionalLight.createDefault();
        directionalLight.setDirection(10.0f, -35.0f, -70.0f);
        directionalLight.setIntensity(2.5f);

        scene.addLight(directionalLight);
    }

    private void applySkinRendererSetting(Context context, SBScene scene) {
        Log.i(TAG, "applySkinRendererSetting");
        SBEnvironment skinEnvironment = createSkinRendererEnvironment(context);

        scene.applyEnvironment(skinEnvironment);

        removeAllLights(scene);
        // Skin mode adds one default light of each of the three types, while PBS mode adds a
        // single directional light.
        scene.addLight(SBLight.createDefault());
        scene.addLight(SBDirectionalLight.createDefault());
        scene.addLight(SBPointLight.createDefault());
    }

    private SBEnvironment createPBSRendererEnvironment(Context context) {
        SBEnvironment pbsEnvironment = new SBEnvironment(context);

        pbsEnvironment.setBrdfPath(RendererParams.PBS_RENDERER_BRDF_PATH);
        pbsEnvironment.setIblDiffusePath(RendererParams.PBS_RENDERER_IBL_DIFFUSE_PATH);
        pbsEnvironment.setIblSpecularPath(RendererParams.PBS_RENDERER_IBL_SPECULAR_PATH);
        pbsEnvironment.setIntensity(RendererParams.PBS_RENDERER_DIFFUSE_INTENSITY,
                RendererParams.PBS_RENDERER_SPECULAR_INTENSITY);

        return pbsEnvironment;
    }

    private SBEnvironment createSkinRendererEnvironment(Context context) {
        SBEnvironment skinEnvironment = new SBEnvironment(context);

        skinEnvironment.setBrdfPath(RendererParams.SKIN_RENDERER_BRDF_PATH);
        skinEnvironment.setIblDiffusePath(RendererParams.SKIN_RENDERER_IBL_DIFFUSE_PATH);
        skinEnvironment.setIblSpecularPath(RendererParams.SKIN_RENDERER_IBL_SPECULAR_PATH);
        skinEnvironment.setIntensity(RendererParams.SKIN_RENDERER_DIFFUSE_INTENSITY,
                RendererParams.SKIN_RENDERER_SPECULAR_INTENSITY);

        return skinEnvironment;
    }

    private boolean isPBSRenderingNeeded(SBAvatar avatar) {
        // Parses the saved-by version as an int and compares it with 500000000: "500000000"
        // selects PBS and "499999999" selects skin; a non-numeric string or one beyond int range
        // makes parseInt throw NumberFormatException.
        return Integer.parseInt(avatar.getEditorAttribute().getSavedByVersion()) >= 5_0000_0000;
    }

    private void removeAllLights(SBScene scene) {
        scene.removeLight(SBLight.DEFAULT_LIGHT_NAME);
        scene.removeLight(SBDirectionalLight.DEFAULT_LIGHT_NAME);
        scene.removeLight(SBPointLight.DEFAULT_LIGHT_NAME);
    }

    public static RendererSettingApplier getInstance() {
        return LazyHolder.INSTANCE;
    }
}
