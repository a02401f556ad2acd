/*
 * Holds the constants for rendering the emoji home scene: camera and avatar poses, zoom bounds,
 * image-based lighting assets and intensities for two lighting modes, background drawables and
 * animation clip lists. The body-type helpers turn the per-type camera values into scene units.
 * MyEmojiTouchController reads the zoom values and RendererSettingApplier reads the lighting
 * assets. Camera Y values come in two forms: scene-unit floats, and raw values that are divided by
 * BASE_AVATAR_HEIGHT before use.
 */
package com.samsung.android.aremoji.home.renderer;

import com.samsung.android.aremoji.R;
import com.samsung.android.sdk.sketchbook.data.SBAnimationSource;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;

import java.util.Arrays;
import java.util.List;

public class RendererParams {

    // General Rendering Parameters
    public static final float DEFAULT_CAMERA_POSITION_X = 0.0f;
    public static final float DEFAULT_CAMERA_POSITION_Y = 0.9f;
    /**
     * DEFAULT_CAMERA_POSITION below is built from these three values when the class is
     * initialized.
     */
    public static final float DEFAULT_CAMERA_POSITION_Z = 5.0f;

    /**
     * Divisor that turns raw camera Y values into scene units: male zoom-out 130 / 160 = 0.8125,
     * which equals CAMERA_POSITION_Y_MALE, and kids 100 / 160 = 0.625, which equals
     * CAMERA_POSITION_Y_KIDS.
     */
    public static final int BASE_AVATAR_HEIGHT = 160;

    /**
     * MAX minus MIN is the divisor of the zoom ratio in MyEmojiTouchController, so MAX must stay
     * above MIN or the ratio divides by zero.
     */
    public static final float MIN_CAMERA_ZOOM_SCALE_FACTOR = 1.0f;
    public static final float MAX_CAMERA_ZOOM_SCALE_FACTOR = 2.0f;

    public static final int CAMERA_ZOOM_DISTANCE = 400;

    public static final int MIN_RENDERING_FPS_LIMIT = 30;
    public static final int MAX_RENDERING_FPS_LIMIT = 60;

    public static final int DEFAULT_DELAY_BEFORE_SHOWING = 30;
    public static final int DEFAULT_DELAY_BEFORE_OFFSCREEN_RECORDING = 100;

    // Camera Y Position Values
    public static final float CAMERA_POSITION_Y_MALE = 0.8125f;
    /**
     * Male and female share 0.8125, and getCameraPositionYByBodyType returns the male constant for
     * every non-kid type.
     */
    public static final float CAMERA_POSITION_Y_FEMALE = 0.8125f;
    public static final float CAMERA_POSITION_Y_KIDS = 0.625f;
    /**
     * Zoom-out Y values in raw units, read by MyEmojiTouchController and divided by
     * BASE_AVATAR_HEIGHT there.
     */
    public static final float CAMERA_ZOOM_OUT_POSITION_Y_MALE = 130.0f;
    public static final float CAMERA_ZOOM_OUT_POSITION_Y_FEMALE = 130.0f;
    public static final float CAMERA_ZOOM_OUT_POSITION_Y_KIDS = 100.0f;
    /**
     * These are ints while the zoom-out values are floats; every use shown here either stores them
     * in a float field or casts the divisor, so 225 / (float) 160 gives 1.40625, not the integer
     * 1.
     */
    public static final int CAMERA_ZOOM_IN_POSITION_Y_MALE = 225;
    public static final int CAMERA_ZOOM_IN_POSITION_Y_FEMALE = 220;
    public static final int CAMERA_ZOOM_IN_POSITION_Y_KIDS = 120;

    public static final float CAMERA_NORMAL_DISTANCE = 800f;
    public static final int AVATAR_PIVOT_DISTANCE = -400;

    // SB default Renderer Parameters
    public static final String SKIN_RENDERER_BRDF_PATH = "ibl/studio_skin_render_brdf.png";

    /**
     * Six cube faces in +X, -X, +Y, -Y, +Z, -Z order; the other three face arrays use the same
     * order, and each array is passed whole to SBEnvironment.
     */
    public static final String[] SKIN_RENDERER_IBL_DIFFUSE_PATH = {
            "ibl/studio_skin_render_diffuse_posx.png",
            "ibl/studio_skin_render_diffuse_negx.png",
            "ibl/studio_skin_render_diffuse_posy.png",
            "ibl/studio_skin_render_diffuse_negy.png",
            "ibl/studio_skin_render_diffuse_posz.png",
            "ibl/studio_skin_render_diffuse_negz.png",
    };

    /**
     * Specular faces for the skin mode, in the same face order as the diffuse array.
     */
    public static final String[] SKIN_RENDERER_IBL_SPECULAR_PATH = {
            "ibl/studio_skin_render_specular_posx.png",
            "ibl/studio_skin_render_specular_negx.png",
            "ibl/studio_skin_render_specular_posy.png",
            "ibl/studio_skin_render_specular_negy.png",
            "ibl/studio_skin_render_specular_posz.png",
            "ibl/studio_skin_render_specular_negz.png",
    };

    // PBS Renderer Parameters
    public static final String PBS_RENDERER_BRDF_PATH = "ibl/studio_pbs_render_brdf.png";

    /**
     * Diffuse faces for the PBS mode, used by createPBSRendererEnvironment.
     */
    public static final String[] PBS_RENDERER_IBL_DIFFUSE_PATH = {
            "ibl/studio_pbs_render_diffuse_posx.png",
            "ibl/studio_pbs_render_diffuse_negx.png",
            "ibl/studio_pbs_render_diffuse_posy.png",
            "ibl/studio_pbs_render_diffuse_negy.png",
            "ibl/studio_pbs_render_diffuse_posz.png",
            "ibl/studio_pbs_render_diffuse_negz.png",
    };

    /**
     * Specular faces for the PBS mode, in the same face order.
     */
    public static final String[] PBS_RENDERER_IBL_SPECULAR_PATH = {
            "ibl/studio_pbs_render_specular_posx.png",
            "ibl/studio_pbs_render_specular_negx.png",
            "ibl/studio_pbs_render_specular_posy.png",
            "ibl/studio_pbs_render_specular_negy.png",
            "ibl/studio_pbs_render_specular_posz.png",
            "ibl/studio_pbs_render_specular_negz.png",
    };

    /**
     * Passed as a (diffuse, specular) pair to SBEnvironment.setIntensity in skin mode.
     */
    public static final float SKIN_RENDERER_DIFFUSE_INTENSITY = 0.3f;
    public static final float SKIN_RENDERER_SPECULAR_INTENSITY = 0.2f;

    /**
     * The PBS pair, passed in the same (diffuse, specular) order.
     */
    public static final float PBS_RENDERER_DIFFUSE_INTENSITY = 0.5f;
    public static final float PBS_RENDERER_SPECULAR_INTENSITY = 0.3f;

    // Avatar Parameters
    public static final float DEFAULT_AVATAR_SCALE_FACTOR = 0.01f;

    public static final float DEFAULT_AVATAR_POSITION_X = 0.0f;
    public static final float DEFAULT_AVATAR_POSITION_Y = 0.0f;
    public static final float DEFAULT_AVATAR_POSITION_Z = -2.5f;

    public static final float[] DEFAULT_CAMERA_ROTATION = {0.0f, 0.0f, 0.0f};
    /**
     * Built from the three scalar camera constants, so it changes when they do.
     */
    public static final float[] DEFAULT_CAMERA_POSITION =
            {DEFAULT_CAMERA_POSITION_X, DEFAULT_CAMERA_POSITION_Y, DEFAULT_CAMERA_POSITION_Z};

    /**
     * Eight drawable ids; Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<Integer> EMOJI_HOME_BACKGROUND_DRAWABLE = Arrays.asList(
            R.drawable.emoji_home_gradient_bg_1,
            R.drawable.emoji_home_gradient_bg_2,
            R.drawable.emoji_home_gradient_bg_3,
            R.drawable.emoji_home_gradient_bg_4,
            R.drawable.emoji_home_gradient_bg_5,
            R.drawable.emoji_home_gradient_bg_6,
            R.drawable.emoji_home_gradient_bg_7,
            R.drawable.emoji_home_gradient_bg_8
    );

    /**
     * Kid types get 0.625; all others, FEMALE included, get the male value, which FEMALE shares
     * anyway.
     */
    public static float getCameraPositionYByBodyType(SBAvatar.BodyType bodyType) {
        switch (bodyType) {
            case KID_MALE:
            case KID_FEMALE:
                return CAMERA_POSITION_Y_KIDS;
            default:
                return CAMERA_POSITION_Y_MALE;
        }
    }

    /**
     * Zoom-in Y in scene units: FEMALE 220 / 160 = 1.375, kids 120 / 160 = 0.75, and every other
     * type 225 / 160 = 1.40625.
     */
    public static float getCameraZoomInPositionYByBodyType(SBAvatar.BodyType bodyType) {
        switch (bodyType) {
            case FEMALE:
                return CAMERA_ZOOM_IN_POSITION_Y_FEMALE / (float) BASE_AVATAR_HEIGHT;
            case KID_MALE:
            case KID_FEMALE:
                return CAMERA_ZOOM_IN_POSITION_Y_KIDS / (float) BASE_AVATAR_HEIGHT;
            default:
                return CAMERA_ZOOM_IN_POSITION_Y_MALE / (float) BASE_AVATAR_HEIGHT;

        }
    }

    /**
     * Kid types get the literal shown; every other type gets DEFAULT_CAMERA_POSITION_Z, 5.0.
     * MyEmojiTouchController uses the result as the Z it zooms from.
     */
    public static float getCameraPositionZByBodyType(SBAvatar.BodyType bodyType) {
        switch (bodyType) {
            case KID_MALE:
            case KID_FEMALE:
                return 3.6363637f;
            default:
                return DEFAULT_CAMERA_POSITION_Z;

        }
    }

    /**
     * Thirteen clips, each a name plus a face JSON file and a body BVH file; code plays a clip by
     * its name, as onScaleBegin does with "EyeMoving".
     */
    public static final List<SBAnimationSource> DEFAULT_ANIMATION_CLIPS = Arrays.asList(
            new SBAnimationSource("Idle01",
                    "animation/face/Motion_Face_Studio_Idle_01.json",
                    "animation/body/Motion_Body_Studio_Idle_01.bvh"),

            new SBAnimationSource("Idle04",
                    "animation/face/Motion_Face_Studio_Idle_04.json",
                    "animation/body/Motion_Body_Studio_Idle_04.bvh"),

            new SBAnimationSource("Idle05",
                    "animation/face/Motion_Face_Studio_Idle_05.json",
                    "animation/body/Motion_Body_Studio_Idle_05.bvh"),

            new SBAnimationSource("Idle06",
                    "animation/face/Motion_Face_Studio_Idle_06.json",
                    "animation/body/Motion_Body_Studio_Idle_06.bvh"),

            new SBAnimationSource("TapBody01",
                    "animation/face/Motion_Face_Touch_Body_01.json",
                    "animation/body/Motion_Body_Touch_Body_01.bvh"),

            new SBAnimationSource("TapBody02",
                    "animation/face/Motion_Face_Touch_Body_02.json",
                    "animation/body/Motion_Body_Touch_Body_02.bvh"),

            new SBAnimationSource("TapBody03",
                    "animation/face/Motion_Face_Touch_Body_03.json",
                    "animation/body/Motion_Body_Touch_Body_03.bvh"),

            new SBAnimationSource("TapHead01",
                    "animation/face/Motion_Face_Touch_Head_01.json",
                    "animation/body/Motion_Body_Touch_Head_01.bvh"),

            new SBAnimationSource("TapHead03",
                    "animation/face/Motion_Face_Touch_Head_03.json",
                    "animation/body/Motion_Body_Touch_Head_03.bvh"),

            new SBAnimationSource("TapLeg02",
                    "animation/face/Motion_Face_Touch_Leg_02.json",
                    "animation/body/Motion_Body_Touch_Leg_02.bvh"),

            new SBAnimationSource("TapLeg04",
                    "animation/face/Motion_Face_Touch_Leg_04.json",
                    "animation/body/Motion_Body_Touch_Leg_04.bvh"),

            new SBAnimationSource("EyeMoving",
                    "animation/face/Motion_Face_Studio_EyeMoving.json",
                    "animation/body/Motion_Body_Studio_EyeMoving.bvh"),

            new SBAnimationSource("Confetti",
                    "animation/face/Motion_Face_Excited.json",
                    "animation/body/Motion_Body_Excited.bvh")
    );
    /**
     * Same thirteen names and face files as DEFAULT_ANIMATION_CLIPS; only Idle01, TapBody02,
     * TapLeg02 and TapLeg04 take their body motion from the junior folder.
     */
    public static final List<SBAnimationSource> DEFAULT_ANIMATION_CLIPS_FOR_JUNIOR = Arrays.asList(
            new SBAnimationSource("Idle01",
                    "animation/face/Motion_Face_Studio_Idle_01.json",
                    "animation/body/junior/Motion_Body_Studio_Idle_01.bvh"),

            new SBAnimationSource("Idle04",
                    "animation/face/Motion_Face_Studio_Idle_04.json",
                    "animation/body/Motion_Body_Studio_Idle_04.bvh"),

            new SBAnimationSource("Idle05",
                    "animation/face/Motion_Face_Studio_Idle_05.json",
                    "animation/body/Motion_Body_Studio_Idle_05.bvh"),

            new SBAnimationSource("Idle06",
                    "animation/face/Motion_Face_Studio_Idle_06.json",
                    "animation/body/Motion_Body_Studio_Idle_06.bvh"),

            new SBAnimationSource("TapBody01",
                    "animation/face/Motion_Face_Touch_Body_01.json",
                    "animation/body/Motion_Body_Touch_Body_01.bvh"),

            new SBAnimationSource("TapBody02",
                    "animation/face/Motion_Face_Touch_Body_02.json",
                    "animation/body/junior/Motion_Body_Touch_Body_02.bvh"),

            new SBAnimationSource("TapBody03",
                    "animation/face/Motion_Face_Touch_Body_03.json",
                    "animation/body/Motion_Body_Touch_Body_03.bvh"),

            new SBAnimationSource("TapHead01",
                    "animation/face/Motion_Face_Touch_Head_01.json",
                    "animation/body/Motion_Body_Touch_Head_01.bvh"),

            new SBAnimationSource("TapHead03",
                    "animation/face/Motion_Face_Touch_Head_03.json",
                    "animation/body/Motion_Body_Touch_Head_03.bvh"),

            new SBAnimationSource("TapLeg02",
                    "animation/face/Motion_Face_Touch_Leg_02.json",
                    "animation/body/junior/Motion_Body_Touch_Leg_02.bvh"),

            new SBAnimationSource("TapLeg04",
                    "animation/face/Motion_Face_Touch_Leg_04.json",
                    "animation/body/junior/Motion_Body_Touch_Leg_04.bvh"),

            new SBAnimationSource("EyeMoving",
                    "animation/face/Motion_Face_Studio_EyeMoving.json",
                    "animation/body/Motion_Body_Studio_EyeMoving.bvh"),

            new SBAnimationSource("Confetti",
                    "animation/face/Motion_Face_Excited.json",
                    "animation/body/Motion_Body_Excited.bvh")
    );

    /**
     * A single clip whose name and files match the Idle06 entry in DEFAULT_ANIMATION_CLIPS.
     */
    public static final List<SBAnimationSource> VIDEO_MAKER_ANIMATION_CLIPS = Arrays.asList(
            new SBAnimationSource("Idle06",
                    "animation/face/Motion_Face_Studio_Idle_06.json",
                    "animation/body/Motion_Body_Studio_Idle_06.bvh")
    );
}
