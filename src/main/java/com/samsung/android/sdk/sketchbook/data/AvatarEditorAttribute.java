/*
 * Read-only holder for one avatar's editor attributes: identity and version strings, a body type,
 * and two separate tag-keyed maps, one of float values and one of string values. The getters only
 * read these fields. The nested Keys class supplies the integer tags a caller passes to getFloat
 * or getString to pull out a single attribute.
 */
package com.samsung.android.sdk.sketchbook.data;

import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;

import java.util.Map;

/**
 * 아바타 에디터 속성 객체.
 * 파일 내용에 tag 가 있고, tag 별로 값이 부동소수점인 것과 문자열인 것이 있다.
 * 여기서는 Map 객체를 써서 집어넣는다.
 *
 */
public class AvatarEditorAttribute {
	/** 아바타 고유 ID */
	private String avatarUniqueID;
	/** 아바타 체형 */
	private SBAvatar.BodyType bodyType;
	/** 어바타를 생성/저장한 아바타 에디터 버전 */
	private String editorVersion;
	/** 아바타 프로파일 이름 */
	private String profileName;
	/** 어바타를 마지막으로 수정한 아바타 에디터 버전 */
	private String savedByVersion;
	/** 값은 부동소수형 키값에는  Avatar Editor ID 번호 등을 넣는다 */
	private Map<Integer, Float> floats;
	/** 값은 문자열이고 키값에는  Avatar Editor ID 번호 등을 넣는다 */
	private Map<Integer, String> strings;
	
	/**
	 * Looks up the float stored under a Keys tag. The result is boxed, so an absent tag gives
	 * null, and unboxing that into a primitive float throws NullPointerException.
	 */
	public Float getFloat(Integer tag) {
		return floats.get(tag);
	}
	
	/**
	 * String counterpart of getFloat, returning null when no string is stored for the tag. The two
	 * maps are separate, so a tag present only among the floats also gives null here.
	 */
	public String getString(Integer tag) {
		return strings.get(tag);
	}
	
	public String getAvatarUniqueID() {
		return avatarUniqueID;
	}
	
	/**
	 * Returns an SBAvatar.BodyType constant, or null if the field was never assigned.
	 */
	public SBAvatar.BodyType getBodyType() {
		return bodyType;
	}
	
	public String getEditorVersion() {
		return editorVersion;
	}
	
	public String getProfileName() {
		return profileName;
	}
	
	public String getSavedByVersion() {
		return savedByVersion;
	}
	
	/**
	 * Integer tags for the float and string maps, grouped in bands by feature: 1051-1061 skin and
	 * face, 1101-1102 hair, 1151-1158 head and forehead, 1201-1220 eyes, 1251-1259 mouth and lips,
	 * 1301-1308 ears, 1351-1360 nose and 1401-1403 brows and lashes. After those come facial hair,
	 * freckles, moles, clothes, headwear, glasses, earrings, shoes and 1951. Every value here is
	 * distinct, so a new tag must not reuse one. The constants are reachable as Keys.NAME without
	 * any instance.
	 */
	public class Keys {
		public static final int TAG_MODIFIER_SKIN_COLOR 					= 1051;
		public static final int TAG_MODIFIER_SKIN_TONE 						= 1052;
		
		public static final int TAG_MODIFIER_HAIR_STYLE 					= 1101;
		public static final int TAG_MODIFIER_HAIR_COLOR 					= 1102;
		
		/**
		 * Each MODIFIERSET tag sits just after the single MODIFIER tags of its band. Here 1061 is
		 * a different tag from TAG_MODIFIER_FACE_CHIN_CLEFT (1059).
		 */
		public static final int TAG_MODIFIERSET_FACE_CLEFT 					= 1061;
		
		/**
		 * Declared out of numeric order (1158 before 1157). Only the values matter, not the order
		 * of declaration.
		 */
		public static final int TAG_MODIFIERSET_FACE_FOREHEAD 				= 1158;
		public static final int TAG_MODIFIERSET_FACE_SHAPE 					= 1157;
		
		public static final int TAG_MODIFIERSET_EAR_ANGLE 					= 1308;
		public static final int TAG_MODIFIERSET_EAR_POSITION 				= 1307;
		public static final int TAG_MODIFIERSET_EAR_SIZE 					= 1306;
		
		public static final int TAG_MODIFIERSET_EYE_SHAPE 					= 1218;
		public static final int TAG_MODIFIERSET_EYE_DEPTH 					= 1219;
		public static final int TAG_MODIFIERSET_EYELIDS 					= 1220;

		public static final int TAG_MODIFIERSET_NOSE_SHAPE 					= 1359;
		public static final int TAG_MODIFIERSET_NOSE_SIZE 					= 1360;
		
		public static final int TAG_MODIFIERSET_LIPS_SHAPE 					= 1256;
		public static final int TAG_MODIFIERSET_LIPS_SMILE_LINES 			= 1257;

		/**
		 * Individual face modifiers take 1053-1059, between the skin tags 1051-1052 and the set
		 * tag 1061.
		 */
		public static final int TAG_MODIFIER_FACE_CHIN_LENGTH_LONG 			= 1053; 
		public static final int TAG_MODIFIER_FACE_CHIN_LENGTH_SHORT 		= 1054;
		public static final int TAG_MODIFIER_FACE_CHIN_SQUARE 				= 1055;
		public static final int TAG_MODIFIER_FACE_WEIGHT_GAIN 				= 1056;
		public static final int TAG_MODIFIER_FACE_WEIGHT_LOSS 				= 1057;
		public static final int TAG_MODIFIER_FACE_JAW_SQUARE 				= 1058;
		public static final int TAG_MODIFIER_FACE_CHIN_CLEFT 				= 1059;

		public static final int TAG_MODIFIER_HEAD_SQUARE 					= 1151;
		public static final int TAG_MODIFIER_HEAD_TRIANGLE 					= 1152;
		public static final int TAG_MODIFIER_HEAD_WIDTH_NARROW 				= 1153;
		public static final int TAG_MODIFIER_HEAD_WIDTH_WIDE 				= 1154;
		public static final int TAG_MODIFIER_FOREHEAD_LONG 					= 1155;
		public static final int TAG_MODIFIER_FOREHEAD_SHORT 				= 1156;

		public static final int TAG_MODIFIER_EYE_MONOLID_UPTURNED 			= 1201;
		public static final int TAG_MODIFIER_EYE_MONOLID_DOWNTURNED 		= 1202;
		public static final int TAG_MODIFIER_EYE_MONOLID_NARROW 			= 1203;
		public static final int TAG_MODIFIER_EYE_MONOLID_ROUND 				= 1204;
		public static final int TAG_MODIFIER_EYE_MONOLID_DEEPSET 			= 1205;
		public static final int TAG_MODIFIER_EYE_MONOLID_PROTRUDING 		= 1206;
		public static final int TAG_MODIFIER_EYE_MONOLID_HOODED 			= 1207;
		/**
		 * The plain monolid tag 1208 follows the seven monolid variants 1201-1207. The double-lid
		 * block repeats this layout at 1209-1216.
		 */
		public static final int TAG_MODIFIER_EYE_MONOLID 					= 1208;
		
		public static final int TAG_MODIFIER_EYE_DOUBLELID_UPTURNED 		= 1209;
		public static final int TAG_MODIFIER_EYE_DOUBLELID_DOWNTURNED 		= 1210;
		public static final int TAG_MODIFIER_EYE_DOUBLELID_NARROW 			= 1211;
		public static final int TAG_MODIFIER_EYE_DOUBLELID_ROUND 			= 1212;
		public static final int TAG_MODIFIER_EYE_DOUBLELID_DEEPSET 			= 1213;
		public static final int TAG_MODIFIER_EYE_DOUBLELID_PROTRUDING 		= 1214;
		public static final int TAG_MODIFIER_EYE_DOUBLELID_HOODED 			= 1215;
		public static final int TAG_MODIFIER_EYE_DOUBLELID 					= 1216;
		public static final int TAG_MODIFIER_EYE_COLOR 						= 1217;
		
		public static final int TAG_MODIFIER_NOSE_BRIDGE_HEIGHT_LONG 		= 1351;
		public static final int TAG_MODIFIER_NOSE_BRIDGE_HEIGHT_SHORT 		= 1352; 
		public static final int TAG_MODIFIER_NOSE_DOWNTURN 					= 1353;
		public static final int TAG_MODIFIER_NOSE_UPTURN 					= 1354;
		public static final int TAG_MODIFIER_NOSE_WIDE 						= 1355;
		public static final int TAG_MODIFIER_NOSE_NARROW 					= 1356;
		public static final int TAG_MODIFIER_NOSE_FLARED 					= 1357;
		public static final int TAG_MODIFIER_NOSE_ENLARGE 					= 1358;
		
		public static final int TAG_MODIFIER_MOUTH_WIDE 					= 1251;
		public static final int TAG_MODIFIER_MOUTH_NARROW 					= 1252;
		public static final int TAG_MODIFIER_MOUTH_THICK 					= 1253;
		public static final int TAG_MODIFIER_MOUTH_THIN 					= 1254;
		public static final int TAG_MODIFIER_MOUTH_NASAL_FOLD 				= 1255;
		
		public static final int TAG_MODIFIER_LIPS_COLOR 					= 1258;
		public static final int TAG_MODIFIER_LIPS_COLOR_OPACITY 			= 1259;

		public static final int TAG_MODIFIER_FACIAL_HAIR_STYLE 				= 1451;
		public static final int TAG_MODIFIER_FACIAL_HAIR_COLOR 				= 1453;

		public static final int TAG_MODIFIER_FRECKLES 						= 1501;
		
		public static final int TAG_MODIFIER_MOLES 							= 1601;
		
		public static final int TAG_MODIFIER_GLASSES_TYPES 					= 1801;
		public static final int TAG_MODIFIER_GLASSES_COLOR 					= 1802;

		public static final int TAG_MODIFIER_HEADWEAR 						= 1751;
		
		public static final int TAG_MODIFIER_CLOTHES_TOP 					= 1701;
		public static final int TAG_MODIFIER_CLOTHES_BOTTOM 				= 1702;
		public static final int TAG_MODIFIER_CLOTHES_OUTFITS 				= 1703;		
		
		public static final int TAG_MODIFIER_EARRINGS_TYPES 				= 1851;
		public static final int TAG_MODIFIER_EARRINGS_COLOR 				= 1852;

		/**
		 * Single ear modifiers 1301-1305 sit below the ear set tags 1306-1308 declared earlier.
		 */
		public static final int TAG_MODIFIER_EAR_SIZE_LARGE 				= 1301;
		public static final int TAG_MODIFIER_EAR_SIZE_SMALL 				= 1302;
		public static final int TAG_MODIFIER_EAR_POSITION_UP 				= 1303;
		public static final int TAG_MODIFIER_EAR_POSITION_DOWN 				= 1304;
		public static final int TAG_MODIFIER_EAR_ANGLE 						= 1305;
		
		public static final int TAG_MODIFIER_EYEBROWS_SHAPE 				= 1401;
		public static final int TAG_MODIFIER_EYEBROWS_COLOR 				= 1402;
		
		public static final int TAG_MODIFIER_EYELASHES_SHAPE 				= 1403;
		
		public static final int TAG_MODIFIER_SHOES 							= 1901;
		
		/**
		 * Highest tag, closing the last band.
		 */
		public static final int TAG_MODIFIER_DATA_USAGE_NOTIFICATION 		= 1951;
	}
}
