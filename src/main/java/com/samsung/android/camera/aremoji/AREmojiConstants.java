/*
 * Integer and string codes shared across the package: camera source, camera facing, capture kind,
 * processor mode, background kind, doodle mode, effect identifiers, message type codes and
 * parameter types. AREmojiConfig stores CameraFacing and AREmojiMode values, and its builders pick
 * modes from AREmojiMode. The values are not all contiguous, so compare against the named
 * constants rather than ranges.
 */
package com.samsung.android.camera.aremoji;

public final class AREmojiConstants {
    public static class CameraMode {
        public static final int NONE                    = 0;
        public static final int CAMERA_CORE             = 1;
        public static final int ARCORE                  = 2;
    }

    /**
     * BACK_SELFIE is 11, outside the 0 and 1 used by the other two facings.
     */
    public static class CameraFacing {
        public static final int BACK                    = 0;
        public static final int FRONT                   = 1;
        public static final int BACK_SELFIE             = 11;
    }

    /**
     * There is no code 1 between NONE and SNAP_SHOT.
     */
    public static class CaptureMode {
        public static final int NONE                         = 0;
        public static final int SNAP_SHOT                    = 2;
        public static final int TAKE_PICTURE                 = 3;
    }

    /**
     * Processor modes run from 101 to 104. AREmojiConfig's field default of 102 is MASK, and
     * BaseBuilder and ARCoreBuilder use PLAY.
     */
    public static class AREmojiMode {
        public static final int SCENE            = 101;
        public static final int MASK             = 102;
        public static final int MIRROR           = 103;
        public static final int PLAY             = 104;
    }

    public static class BackgroundType {
        public static final int CAMERA = 0;
        public static final int IMAGE = 1;
        public static final int COLOR = 2;
    }
    public static class DoodleMode {
        public static final int AVATAR = 0;
        public static final int PATH = 1;
        public static final int AVATAR_WITH_PATH = 2;
    }
    /**
     * Effect identifier strings. Some differ from their constant names, such as FADED mapping to
     * "FADE" and FROSTY to "PALE", so use the constant rather than the name.
     */
    public static class Effect {
        public static final  String NONE         = "NOEFFECT";
        public static final  String CAMCORDER    = "CAMCORDER";
        public static final  String CLASSIC      = "CLASSIC";
        public static final  String WARM         = "WARM";
        public static final  String COOL         = "COOL";
        public static final  String FADED        = "FADE";
        public static final  String COMIC        = "COMIC";
        public static final  String COMIC_MONO   = "COMICMONO";
        public static final  String BW           = "BW";
        public static final  String FROSTY       = "PALE";
        public static final  String SOFT         = "SOFT";
        public static final  String LIGHT        = "LIGHT";
        public static final  String KISSME       = "KISSME";
        public static final  String LOLLI        = "LOLLI";
        public static final  String BLOSSOM      = "BLOSSOM";
        public static final  String GRAYSCALE    = "GRAYSCALE";
    }
    /**
     * Message type codes numbered 0 to 14 without gaps.
     */
    public static class MessageType {
        public static final int PLANE_DETECTED              = 0;
        public static final int ANCHOR_ACTIVATED            = 1;
        public static final int TOO_COMPLEX_PATH            = 2;
        public static final int PATH_DRAWING_DONE           = 3;
        public static final int SCALE_UP                    = 4;
        public static final int SCALE_DOWN                  = 5;
        public static final int AVATAR_OUT_OF_SCREEN        = 6;
        public static final int AVATAR_INTO_THE_SCREEN      = 7;
        public static final int AVATAR_UNREACHABLE          = 8;
        public static final int AVATAR_REPLACING_DONE       = 9;
        public static final int AVATAR_POSITION_NOTIFICATION = 10;
        public static final int PREVIEW_UPDATED             = 11;
        public static final int AVATAR_SINGLE_TAP           = 12;
        public static final int AVATAR_DOUBLE_TAP           = 13;
        public static final int AVATAR_LONG_PRESS           = 14;
    }
    public static class ParameterType {
        public static final int FACE                        = 1;
        public static final int HUMAN                       = 2;
    }
}
