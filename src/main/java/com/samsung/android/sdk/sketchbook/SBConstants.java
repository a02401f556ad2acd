package com.samsung.android.sdk.sketchbook;

/**
 * {@link SBConstants} Constant values used in the SDK
 *
 */
public class SBConstants {

	/** Model */
	public static final String PATH_BODY = "models/Body/";
	/**
	 * At 30 frames per second one morph frame lasts about 33.3 ms.
	 */
	public static final int MORPH_TARGET_FPS = 30;
	public static final String HEAD_GEO_NAME = "head_GEO";
	public static final String BODY_GEO_NAME = "body_GEO";
	public static final String HAIR_GROUP_NAME = "hair_GRP";
	public static final String HAT_HAIR_GROUP_NAME = "hathair_GRP";
	public static final String ASSET_GRP = "asset_GRP";
	public static final String HEAD_GROUP_NAME = "head_GRP";
	public static final String ACCESSORY_GRP = "accessory_GRP";
	public static final String PNGFILE = "HeadPNGinP4";
	public static final String COLLIDER_FILE_NAME = "collider.gltf";
	public static final String CORNEA_MATERIAL_NAME = "cornea_material";
	public static final String CUSTOM_MATERIAL_PREFIX = "custom_material";

	/** Bone location */
	public static final float CENTIMETER_TO_METER = 0.01f;
	public static final String ROOT_BONE_NAME = "hips_JNT";
	public static final String HEADTOP_END_BONE_NAME = "headtop_End_JNT";
	public static final String HEAD_BONE_NAME = "head_JNT";

	/**
	 * String array defines body parts geo name.
	 */
	public static final String[] BODY_PARTS_GEO_LIST = { "neck_GEO",
			"spine2_GEO", "l_shoulder_GEO", "r_shoulder_GEO", "l_forearm_GEO",
			"r_forearm_GEO", "l_arm_GEO", "r_arm_GEO", "l_hand_GEO",
			"r_hand_GEO", "l_ankle_GEO", "r_ankle_GEO", "l_leg_GEO",
			"r_leg_GEO", "l_thigh_GEO", "r_thigh_GEO", "l_upleg_GEO",
			"r_upleg_GEO", "l_foot_GEO", "r_foot_GEO", "l_toebase_GEO",
			"r_toebase_GEO", "hips_GEO", "l_hip_GEO", "r_hip_GEO", "spine_GEO",
			"spine1_GEO" };

	/**
	 * Holds the same names as CORNEA_LIST. Keep both in step when a cornea mesh is renamed.
	 */
	public static final String[] CORNEA_GEO_NAMES = { "cornea_l_GEO",
			"cornea_r_GEO" };

	/**
	 * String array of Hair, Accessory group in the asset model.
	 */
	public static final String[] ASSET_HAIR_GROUP_LIST = {
			HAIR_GROUP_NAME, HAT_HAIR_GROUP_NAME, "eyebrow_GRP", "eyelash_GRP", "beard_GRP" };

	public static final String[] ASSET_ACCESSORY_GROUP_LIST = {
			"glasses_GRP", "headwear_GRP" };

	/** Morph target */
	public static final String MORPH_TARGET_EXTENSION_NAME = "avatar_shape_names";
	public static final String MORPH_TARGET_EXTRA_NAME = "target_names";

	/** SHADOW Extension */
	public static final String SHADOWS_EXTENSION_NAME = "shadows";
	public static final String SHADOW_CASTING_EXTENSION = "shadow_casting";
	public static final String SHADOW_RECEIVING_EXTENSION = "shadow_receiving";

	/** Avatar Editor **/

	public static final String AVATAR_EDITOR_ATTRIBUTE_FILENAME = "avatarPref.json";

	/**
	 * Default camera settings: position, clipping planes, shadow map size,
	 * pass names and offscreen irradiance texture size.
	 */
	public static final class DEFAULT_CAMERA_SETTING {
		public static final float[] POSITION = { 0, 0, 2.5f };
		public static final float NEAR = 0.1f;
		public static final float FAR = 100f;
		/**
		 * Unlike SHADOWMAP_W and SHADOWMAP_H, this field is not final, so it can be reassigned at
		 * runtime and every reader sees the new value.
		 */
		public static float SHADOW_DIM = 1024f;
		public static final float SHADOWMAP_W = 1024f;
		public static final float SHADOWMAP_H = 1024f;

		/** Pass names */
		public static final String SCREEN_PASS_NAME = "default";
		public static final String OFFSCREEN_PASS_NAME = "Irradiance";

		/** IBL Offscreen Irradiance texture size */
		public static final int IRRADIANCE_MAP_W = 540;
		/**
		 * The irradiance target is 540 x 1170, not square, so its aspect ratio differs from the
		 * square shadow map.
		 */
		public static final int IRRADIANCE_MAP_H = 1170;
	}

	/**
	 * Constants for rendering ordering.
	 * Background to Foreground => min to max
	 * The bigger the rendering order, the later it is rendered.
	 */
	public static final int RENDERING_ORDER_BACKGROUND = 1000;
	/**
	 * Integer.MIN_VALUE is the smallest possible order, so the offscreen pass sorts before every
	 * other order, including background at 1000.
	 */
	public static final int RENDERING_ORDER_OFFSCREEN = Integer.MIN_VALUE;
	public static final int RENDERING_ORDER_BODY = 500;
	/**
	 * Body and head share order 500, so this value alone puts neither before the other.
	 */
	public static final int RENDERING_ORDER_HEAD = 500;

	/**
	 * Transparent, fake shadow, eyelash and eye all share 1500 and are rendered as one bucket.
	 */
	public static final int RENDERING_ORDER_TRANSPARENT = 1500;
	public static final int RENDERING_ORDER_FAKE_SHADOW = 1500;
	public static final int RENDERING_ORDER_EYELASH = 1500;
	public static final int RENDERING_ORDER_EYE = 1500;
	/**
	 * Tied to RENDERING_ORDER_TRANSPARENT, so changing that constant also moves the lenses.
	 */
	public static final int RENDERING_ORDER_GLASSES_LENSES = RENDERING_ORDER_TRANSPARENT;

	/** Rendered after RENDERING_ORDER_TRANSPARENT */
	public static final int RENDERING_ORDER_FOREGROUND = 2000;

	/**
	 * Alpha test threshold used for eyelash rendering.
	 */
	public static final float ALPHA_TEST_THRESHOLD_EYELASH = 0.6f;

	/**
	 * These lists are used to check rendering order.
	 * When setting rendering order for each asset group,
	 * check these lists for material group.
	 */
	public static final String[] CORNEA_LIST = { "cornea_l_GEO",
			"cornea_r_GEO" };
	public static final String[] IRIS_LIST = { "iris_l_GEO", "iris_r_GEO" };

	/**
	 * *************** RENDERING MODE *********************
	 * <p>
	 * full : rendering every detail, lite : less detail than full rendering
	 */

	@Deprecated
	public static final String RENDERING_MODE_FULL = "full";
	@Deprecated
	public static final String RENDERING_MODE_LITE = "lite";
	@Deprecated
	public static final String RENDERING_MODE_MASS = "mass";
	/**
	 * A mutable static shared by every caller; it starts as RENDERING_MODE_FULL.
	 */
	private static String CURRENT_RENDERING_MODE = RENDERING_MODE_FULL;

	/**
	 * @param mode : RENDERING_MODE_FULL, RENDERING_MODE_LITE, RENDERING_MODE_MASS
	 * @deprecated
	 */
	@Deprecated
	public static void setRenderingMode(String mode) {
		// The value is stored without checking it against the three mode constants.
		CURRENT_RENDERING_MODE = mode;
	}

	@Deprecated
	public static String getRenderingMode() {
		return CURRENT_RENDERING_MODE;
	}

	/**
	 * Each mask uses a separate bit (0x10, 0x1, 0x4 and 0x8 for selection), so the masks can be
	 * combined with OR without overlap.
	 */
	public static final int SCREENSHOT_MASK_DEFAULT_CAMERA = 0x10;
	public static final int VISIBILITY_MASK_DEFAULT_CAMERA = 0x1;
	public static final int VISIBILITY_MASK_PICKABLE_NODE = 0x4;

	/**
	 * 1L << 3 is 0x8. This mask is a long, unlike the int masks above.
	 */
	public static final long VISIBILITY_MASK_SELECTION = 1L << 3;
}
