/*
 * Holds fixed rendering defaults for the avatar scene: light intensities, camera and avatar
 * placement, cube-map lighting texture paths, zoom and frame-rate bounds, delays, animation clip
 * lists and home background drawables. Three lookup methods map an SBAvatar body type to a camera
 * value. They group both kid types together and fall back to the male value for MALE and for any
 * type not listed. A null body type makes those switches throw a NullPointerException.
 */
package com.samsung.android.aremoji.home.renderer;

import com.samsung.android.aremoji.R;
import com.samsung.android.sdk.sketchbook.data.SBAnimationSource;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;

import java.util.Arrays;
import java.util.List;

public class DefaultParams {

    public static final float DEFAULT_DIFFUSE_INTENSITY = 0.3F;
    public static final float DEFAULT_SPECULAR_INTENSITY = 0.2F;

    public static final float DEFAULT_CAMERA_POSITION_X = 0F;
    /**
     * The Z of 5 equals what getCameraPositionZByBodyType returns for MALE and FEMALE. The Y of
     * 0.90 matches none of the body-type heights below, so this default and the per-body-type
     * values do not give the same camera.
     */
    public static final float DEFAULT_CAMERA_POSITION_Y = 0.90F;
    public static final float DEFAULT_CAMERA_POSITION_Z = 5F;
    /**
     * Heights read by getCameraPositionYByBodyType. Male and female share 0.8125, so only the kid
     * types differ.
     */
    public static final float CAMERA_POSITION_Y_MALE    = 0.8125f;
    public static final float CAMERA_POSITION_Y_FEMALE  = 0.8125f;
    public static final float CAMERA_POSITION_Y_KIDS    = 0.625f;
    public static final float CAMERA_NORMAL_DISTANCE    = 800.0F;

    /**
     * Built from the three constants above when the class loads. It is one shared array, so
     * writing to an element changes the default for every reader.
     */
    public static final float[] DEFAULT_CAMERA_POSITION = { DEFAULT_CAMERA_POSITION_X,
            DEFAULT_CAMERA_POSITION_Y,
            DEFAULT_CAMERA_POSITION_Z };

    public static final float[] DEFAULT_CAMERA_ROTATION = { 0F, 0F, 0F };

    public static final String DEFAULT_BRDF_PATH = "ibl/studio_brdf.png";

    /**
     * Six cube faces in +X, -X, +Y, -Y, +Z, -Z order. The specular set lists the same faces in the
     * same order, so index i names the same face in both arrays.
     */
    public static final String[] DEFAULT_IBL_DIFFUSE_PATH = {
            "ibl/studio_diffuse_posx.png",
            "ibl/studio_diffuse_negx.png",
            "ibl/studio_diffuse_posy.png",
            "ibl/studio_diffuse_negy.png",
            "ibl/studio_diffuse_posz.png",
            "ibl/studio_diffuse_negz.png",
    };
    public static final String[] DEFAULT_IBL_SPECULAR_PATH = {
            "ibl/studio_specular_posx.png",
            "ibl/studio_specular_negx.png",
            "ibl/studio_specular_posy.png",
            "ibl/studio_specular_negy.png",
            "ibl/studio_specular_posz.png",
            "ibl/studio_specular_negz.png",
    };

    public static final float DEFAULT_AVATAR_SCALE_FACTOR = 0.01F;
    public static final float DEFAULT_AVATAR_POSITION_X = 0F;
    public static final float DEFAULT_AVATAR_POSITION_Y = 0F;
    public static final float DEFAULT_AVATAR_POSITION_Z = -2.5f;

    public static final int BASE_AVATAR_HEIGHT = 160;
    public static final int AVATAR_PIVOT_DISTANCE = -400;

    /**
     * The zoom-in heights are ints and the zoom-out heights are floats. Neither set is what
     * getCameraZoomInPositionYByBodyType returns, and male and female share the same zoom-out
     * value of 130.
     */
    public static final int CAMERA_ZOOM_IN_POSITION_Y_MALE = 225;
    public static final int CAMERA_ZOOM_IN_POSITION_Y_FEMALE = 220;
    public static final int CAMERA_ZOOM_IN_POSITION_Y_KIDS = 120;
    public static final float CAMERA_ZOOM_OUT_POSITION_Y_MALE = 130f;
    public static final float CAMERA_ZOOM_OUT_POSITION_Y_FEMALE = 130f;
    public static final float CAMERA_ZOOM_OUT_POSITION_Y_KIDS = 100f;
    public static final int CAMERA_ZOOM_DISTANCE = 400;
    /**
     * The zoom scale bounds run from 1 to 2. Nothing in this class clamps a value to them.
     */
    public static final float MAX_CAMERA_ZOOM_SCALE_FACTOR = 2f;
    public static final float MIN_CAMERA_ZOOM_SCALE_FACTOR = 1f;

    /**
     * Frame-rate bounds of 30 and 60 are plain values here and are not enforced in this class.
     */
    public static final int MIN_RENDERING_FPS_LIMIT = 30;
    public static final int MAX_RENDERING_FPS_LIMIT = 60;

    public static final int DEFAULT_DELAY_BEFORE_SHOWING = 30;
    public static final int DEFAULT_DELAY_BEFORE_OFFSCREEN_RECORDING = 100;

    /**
     * KID_MALE and KID_FEMALE give 0.625; FEMALE, MALE and any other type give 0.8125.
     */
    public static float getCameraPositionYByBodyType(SBAvatar.BodyType bodyType) {
        switch (bodyType) {
            case KID_FEMALE:
            case KID_MALE:
                return CAMERA_POSITION_Y_KIDS;
            case FEMALE:
                return CAMERA_POSITION_Y_FEMALE;
            case MALE:
            default:
                return CAMERA_POSITION_Y_MALE;
        }
    }

    /**
     * The kid types return a smaller Z than the adult value of 5. FEMALE and MALE return the same
     * value, which equals DEFAULT_CAMERA_POSITION_Z.
     */
    public static float getCameraPositionZByBodyType(SBAvatar.BodyType bodyType) {
        switch (bodyType) {
            case KID_FEMALE:
            case KID_MALE:
                return 3.6363637f;
            case FEMALE:
                return 5f;
            case MALE:
            default:
                return 5f;
        }
    }

    /**
     * These values are written inline rather than taken from the CAMERA_ZOOM_IN_POSITION_Y
     * constants. For example, FEMALE gives 1.375 while CAMERA_ZOOM_IN_POSITION_Y_FEMALE is 220.
     */
    public static float getCameraZoomInPositionYByBodyType(SBAvatar.BodyType bodyType) {
        switch (bodyType) {
            case KID_FEMALE:
            case KID_MALE:
                return 0.75f;
            case FEMALE:
                return 1.375f;
            case MALE:
            default:
                return 1.40625f;
        }
    }

    /**
     * Thirteen clips, each pairing a name with a face animation path and a body animation path.
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException, while set still replaces an entry in the shared list.
     */
    public static final List<SBAnimationSource> DEFAULT_ANIMATION_CLIPS = Arrays.asList(
            new SBAnimationSource(
                    "Idle01",
                    "animation/face/Motion_Face_Studio_Idle_01.json",
                    "animation/body/Motion_Body_Studio_Idle_01.bvh"),
            new SBAnimationSource(
                    "Idle04",
                    "animation/face/Motion_Face_Studio_Idle_04.json",
                    "animation/body/Motion_Body_Studio_Idle_04.bvh"),
            new SBAnimationSource(
                    "Idle05",
                    "animation/face/Motion_Face_Studio_Idle_05.json",
                    "animation/body/Motion_Body_Studio_Idle_05.bvh"),
            new SBAnimationSource(
                    "Idle06",
                    "animation/face/Motion_Face_Studio_Idle_06.json",
                    "animation/body/Motion_Body_Studio_Idle_06.bvh"),
            new SBAnimationSource(
                    "TapBody01",
                    "animation/face/Motion_Face_Touch_Body_01.json",
                    "animation/body/Motion_Body_Touch_Body_01.bvh"),
            new SBAnimationSource(
                    "TapBody02",
                    "animation/face/Motion_Face_Touch_Body_02.json",
                    "animation/body/Motion_Body_Touch_Body_02.bvh"),
            new SBAnimationSource(
                    "TapBody03",
                    "animation/face/Motion_Face_Touch_Body_03.json",
                    "animation/body/Motion_Body_Touch_Body_03.bvh"),
            new SBAnimationSource(
                    "TapHead01",
                    "animation/face/Motion_Face_Touch_Head_01.json",
                    "animation/body/Motion_Body_Touch_Head_01.bvh"),
            new SBAnimationSource(
                    "TapHead03",
                    "animation/face/Motion_Face_Touch_Head_03.json",
                    "animation/body/Motion_Body_Touch_Head_03.bvh"),
            new SBAnimationSource(
                    "TapLeg02",
                    "animation/face/Motion_Face_Touch_Leg_02.json",
                    "animation/body/Motion_Body_Touch_Leg_02.bvh"),
            new SBAnimationSource(
                    "TapLeg04",
                    "animation/face/Motion_Face_Touch_Leg_04.json",
                    "animation/body/Motion_Body_Touch_Leg_04.bvh"),
            new SBAnimationSource(
                    "EyeMoving",
                    "animation/face/Motion_Face_Studio_EyeMoving.json",
                    "animation/body/Motion_Body_Studio_EyeMoving.bvh"),
            new SBAnimationSource(
                    "Confetti",
                    "animation/face/Motion_Face_Excited.json",
                    "animation/body/Motion_Body_Excited.bvh"));
    /**
     * Holds the same thirteen names, in the same order and with the same face files, as
     * DEFAULT_ANIMATION_CLIPS, so a position in one list names the same clip in the other. Only
     * Idle01, TapBody02, TapLeg02 and TapLeg04 take their body file from the junior folder.
     */
    public static final List<SBAnimationSource> DEFAULT_ANIMATION_CLIPS_FOR_JUNIOR = Arrays.asList(
            new SBAnimationSource(
                    "Idle01",
                    "animation/face/Motion_Face_Studio_Idle_01.json",
                    "animation/body/junior/Motion_Body_Studio_Idle_01.bvh"),
            new SBAnimationSource(
                    "Idle04",
                    "animation/face/Motion_Face_Studio_Idle_04.json",
                    "animation/body/Motion_Body_Studio_Idle_04.bvh"),
            new SBAnimationSource(
                    "Idle05",
                    "animation/face/Motion_Face_Studio_Idle_05.json",
                    "animation/body/Motion_Body_Studio_Idle_05.bvh"),
            new SBAnimationSource(
                    "Idle06",
                    "animation/face/Motion_Face_Studio_Idle_06.json",
                    "animation/body/Motion_Body_Studio_Idle_06.bvh"),
            new SBAnimationSource(
                    "TapBody01",
                    "animation/face/Motion_Face_Touch_Body_01.json",
                    "animation/body/Motion_Body_Touch_Body_01.bvh"),
            new SBAnimationSource(
                    "TapBody02",
                    "animation/face/Motion_Face_Touch_Body_02.json",
                    "animation/body/junior/Motion_Body_Touch_Body_02.bvh"),
            new SBAnimationSource(
                    "TapBody03",
                    "animation/face/Motion_Face_Touch_Body_03.json",
                    "animation/body/Motion_Body_Touch_Body_03.bvh"),
            new SBAnimationSource(
                    "TapHead01",
                    "animation/face/Motion_Face_Touch_Head_01.json",
                    "animation/body/Motion_Body_Touch_Head_01.bvh"),
            new SBAnimationSource(
                    "TapHead03",
                    "animation/face/Motion_Face_Touch_Head_03.json",
                    "animation/body/Motion_Body_Touch_Head_03.bvh"),
            new SBAnimationSource(
                    "TapLeg02",
                    "animation/face/Motion_Face_Touch_Leg_02.json",
                    "animation/body/junior/Motion_Body_Touch_Leg_02.bvh"),
            new SBAnimationSource(
                    "TapLeg04",
                    "animation/face/Motion_Face_Touch_Leg_04.json",
                    "animation/body/junior/Motion_Body_Touch_Leg_04.bvh"),
            new SBAnimationSource(
                    "EyeMoving",
                    "animation/face/Motion_Face_Studio_EyeMoving.json",
                    "animation/body/Motion_Body_Studio_EyeMoving.bvh"),
            new SBAnimationSource(
                    "Confetti",
                    "animation/face/Motion_Face_Excited.json",
                    "animation/body/Motion_Body_Excited.bvh"));

    /**
     * A one-clip list holding only Idle06, with the same paths as that entry in
     * DEFAULT_ANIMATION_CLIPS.
     */
    public static final List<SBAnimationSource> VIDEO_MAKER_ANIMATION_CLIPS = Arrays.asList(
            new SBAnimationSource(
                    "Idle06",
                    "animation/face/Motion_Face_Studio_Idle_06.json",
                    "animation/body/Motion_Body_Studio_Idle_06.bvh"));

    /**
     * Eight drawable resource ids in numbered order. get accepts indexes 0 to 7 and throws for any
     * other index.
     */
    public static final List<Integer> EMOJI_HOME_BACKGROUND_DRAWABLE = Arrays.asList(
            R.drawable.emoji_home_gradient_bg_1,
            R.drawable.emoji_home_gradient_bg_2,
            R.drawable.emoji_home_gradient_bg_3,
            R.drawable.emoji_home_gradient_bg_4,
            R.drawable.emoji_home_gradient_bg_5,
            R.drawable.emoji_home_gradient_bg_6,
            R.drawable.emoji_home_gradient_bg_7,
            R.drawable.emoji_home_gradient_bg_8);
}
