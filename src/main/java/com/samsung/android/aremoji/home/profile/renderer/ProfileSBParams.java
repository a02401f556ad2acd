/*
 * Constants for avatar scale, placement, delays, camera placement and frame-rate limits, plus
 * three lookups that choose a camera coordinate by body type. Each lookup returns the kids value
 * for KID_MALE and KID_FEMALE and the male value for every other body type. Female constants equal
 * the male ones, so females get the same result. A null body type throws NullPointerException from
 * the switch.
 */
package com.samsung.android.aremoji.home.profile.renderer;

import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;

/**
 * SBAvatar & Sketchbook SDK related params
 */
public class ProfileSBParams {
    // =============================================================================================
    // Avatar
    // =============================================================================================
    public static final float AVATAR_SCALE_FACTOR_FOR_ADULT = 0.014f;
    public static final float AVATAR_SCALE_FACTOR_FOR_JUNIOR = 0.017f;

    public static final int AVATAR_PIVOT_DISTANCE = -400;

    /**
     * ProfileSBFragment passes this to SBInvoker as the delay before attaching a loaded main
     * avatar.
     */
    public static final int DEFAULT_DELAY_BEFORE_SHOWING = 30;
    public static final int DEFAULT_DELAY_BEFORE_OFFSCREEN_RECORDING = 100;

    public static final float DEFAULT_AVATAR_POSITION_X = 0.f;
    public static final float DEFAULT_AVATAR_POSITION_Y = 0.f;
    public static final float DEFAULT_AVATAR_POSITION_Z = -2.5f;

    public static final float DEFAULT_SPECULAR_INTENSITY = 0.2f;

    // =============================================================================================
    // Camera
    // =============================================================================================
    public static final int BASE_AVATAR_HEIGHT = 160;
    /**
     * Heights are scaled by the 160 base: kids 140 / 160 = 0.875, male and female 185 / 160 =
     * 1.15625.
     */
    public static final float CAMERA_POSITION_Y_KIDS = 140f / BASE_AVATAR_HEIGHT;
    public static final float CAMERA_POSITION_Y_MALE = 185f / BASE_AVATAR_HEIGHT;
    public static final float CAMERA_POSITION_Y_FEMALE = 185f / BASE_AVATAR_HEIGHT;

    private static final float CAMERA_POSITION_Z_KIDS = 2.9629629f;
    private static final float CAMERA_POSITION_Z_MALE = 5f;
    private static final float CAMERA_POSITION_Z_FEMALE = 5f;

    public static final float DEFAULT_CAMERA_POSITION_X = 0;
    public static final float DEFAULT_CAMERA_POSITION_Y = 0.9f;
    public static final float DEFAULT_CAMERA_POSITION_Z = 5f;
    /**
     * These arrays are public, static and mutable; both cameras in ProfileSBFragment read them, so
     * writing into one changes the default everywhere.
     */
    public static final float[] DEFAULT_CAMERA_POSITION = {DEFAULT_CAMERA_POSITION_X, DEFAULT_CAMERA_POSITION_Y, DEFAULT_CAMERA_POSITION_Z};
    public static final float[] DEFAULT_CAMERA_ROTATION = {0f, 0f, 0f};

    public static final float CAMERA_NORMAL_DISTANCE = 800;

    /**
     * Divided by 160 in getCameraZoomInPositionYByBodyType, which gives 1.375 for kids and 2.0
     * otherwise.
     */
    public static final int CAMERA_ZOOM_IN_POSITION_Y_KIDS = 220;
    public static final int CAMERA_ZOOM_IN_POSITION_Y_MALE = 320;
    public static final int CAMERA_ZOOM_IN_POSITION_Y_FEMALE = 320;
    public static final int CAMERA_ZOOM_DISTANCE = 400;
    public static final float MAX_CAMERA_ZOOM_SCALE_FACTOR = 2.0f;
    public static final float MIN_CAMERA_ZOOM_SCALE_FACTOR = 1.0f;

    public static final float CAMERA_ZOOM_OUT_POSITION_Y_KIDS = 140f;
    public static final float CAMERA_ZOOM_OUT_POSITION_Y_MALE = 185f;
    public static final float CAMERA_ZOOM_OUT_POSITION_Y_FEMALE = 185f;

    // =============================================================================================
    // Renderer framerate
    // =============================================================================================
    public static final int MIN_RENDERING_FPS_LIMIT = 30;
    public static final int MAX_RENDERING_FPS_LIMIT = 60;

    public static float getCameraPositionYByBodyType(SBAvatar.BodyType bodyType) {
        // KID_MALE falls through to KID_FEMALE, so both return the kids value; any other constant
        // leaves the switch and returns the male value.
        switch (bodyType) {
            case KID_MALE:
            case KID_FEMALE:
                return CAMERA_POSITION_Y_KIDS;
        }
        return CAMERA_POSITION_Y_MALE;
    }

    public static float getCameraPositionZByBodyType(SBAvatar.BodyType bodyType) {
        switch (bodyType) {
            case KID_MALE:
            case KID_FEMALE:
                return CAMERA_POSITION_Z_KIDS;
        }
        return CAMERA_POSITION_Z_MALE;
    }


    /**
     * ProfileSBFragment uses this for camera Y after each avatar load. The 160f literal equals
     * BASE_AVATAR_HEIGHT, so a kid yields 220 / 160 = 1.375 and an adult 320 / 160 = 2.0.
     */
    public static float getCameraZoomInPositionYByBodyType(SBAvatar.BodyType bodyType) {
        switch (bodyType) {
            case KID_MALE:
            case KID_FEMALE:
                return CAMERA_ZOOM_IN_POSITION_Y_KIDS / 160.f;
        }
        return CAMERA_ZOOM_IN_POSITION_Y_MALE / 160.f;
    }
}
