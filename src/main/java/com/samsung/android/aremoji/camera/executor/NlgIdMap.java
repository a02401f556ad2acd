/*
 * Maps small numeric ids to attribute name/value pairs for ScreenParam records, and groups state
 * ids into numeric categories. The attrs table is filled once in the static initializer.
 * createScreenParam copies the matching pair into a new ScreenParam and falls back to empty
 * strings for unknown ids. getStateCategory is independent of the table.
 */
package com.samsung.android.aremoji.camera.executor;

import android.util.Log;
import android.util.SparseArray;

class NlgIdMap {
    static final int ID_CAMERATYPE_FRONT = 1;
    static final int ID_CAMERATYPE_REAR  = 2;
    static final int ID_SHOW_YES = 3;
    static final int ID_SHOW_NO  = 4;
    static final int ID_TYPE_PICTURE = 5;
    static final int ID_TYPE_VIDEO   = 6;
    static final int ID_EXIST_YES = 7;
    static final int ID_EXIST_NO  = 8;
    static final int ID_VALID_YES = 9;
    static final int ID_VALID_NO = 10;
    static final int ID_AVAILABLE_YES = 11;
    static final int ID_AVAILABLE_NO = 12;
    static final int ID_ALREADY_SET_YES = 13;
    static final int ID_ALREADY_SET_NO = 14;
    static final int ID_MATCH_NO = 15;

    public static class ParamAttr {
        public String attrName;
        public String attrValue;
        public ParamAttr(String name, String value) {
            attrName = name;
            attrValue = value;
        }
    }

    public static class ScreenParam {
        public String paramName;
        public String attrName;
        public String attrValue;
        public ScreenParam(String name, String attr, String value) {
            paramName = name;
            attrName = attr;
            attrValue = value;
        }
    }

    /**
     * Ids are added in increasing order, 1 to 15, which suits SparseArray.append.
     */
    private static SparseArray<ParamAttr> attrs;

    static {
        attrs = new SparseArray<ParamAttr>();
        addAttr(ID_CAMERATYPE_FRONT, "Value", "front");
        addAttr(ID_CAMERATYPE_REAR, "Value", "rear");
        addAttr(ID_SHOW_YES, "Show", "yes");
        addAttr(ID_SHOW_NO, "Show", "no");
        addAttr(ID_TYPE_PICTURE, "Type", "Picture");
        addAttr(ID_TYPE_VIDEO, "Type", "Video");
        addAttr(ID_EXIST_YES, "Exist", "yes");
        addAttr(ID_EXIST_NO, "Exist", "no");
        addAttr(ID_VALID_YES, "Valid", "yes");
        addAttr(ID_VALID_NO, "Valid", "no");
        addAttr(ID_AVAILABLE_YES, "Available", "yes");
        addAttr(ID_AVAILABLE_NO, "Available", "no");
        addAttr(ID_ALREADY_SET_YES, "AlreadySet", "yes");
        addAttr(ID_ALREADY_SET_NO, "AlreadySet", "no");
        addAttr(ID_MATCH_NO, "Match", "no");
    }

    /**
     * Never returns null. createScreenParam("X", ID_SHOW_NO) gives ("X", "Show", "no"), while an
     * unregistered id such as 99 gives ("X", "", "").
     */
    public static ScreenParam createScreenParam(String paramName, int id) {
        ScreenParam param = null;
        ParamAttr attr = attrs.get(id);
        if (attr != null) {
            param = new ScreenParam(paramName, attr.attrName, attr.attrValue);
        } else {
            Log.v("NlgIdMap", "Cannot find ScreenParam attr");
            param = new ScreenParam(paramName, "", "");
        }
        return param;
    }

    private static void addAttr(int id, String attrName, String attrValue) {
        attrs.append(id, new ParamAttr(attrName, attrValue));
    }

    /**
     * Settings and avatar creation give 3, mode steps 1, timer steps 2, picture and recording 5,
     * switch camera 4, and shooting select 6. Any other id, including STATE_CAMERA and
     * STATE_RETURN_TO_CAMERA, gives 0.
     */
    public static int getStateCategory(int id) {
        int category = 0;
        Log.v("NlgIdMap", "stateId " + id);

        switch (id) {
            case RulePathState.STATE_CAMERA_SETTING:
            case RulePathState.STATE_SETTING:
            case RulePathState.STATE_CREATEAVATAR:
                category = 3;
                break;
            case RulePathState.STATE_RECORDMODE:
            case RulePathState.STATE_COMMON_MODE:
            case RulePathState.STATE_TIMERMODE:
                category = 1;
                break;
            case RulePathState.STATE_COMMON_TIMER_OFF:
            case RulePathState.STATE_COMMON_TIMER:
                category = 2;
                break;
            case RulePathState.STATE_PICTUREMODE:
            case RulePathState.STATE_RECORDING:
                category = 5;
                break;
            case RulePathState.STATE_SWITCH_CAMERA:
                category = 4;
                break;
            case RulePathState.STATE_SHOOTING_SELECT:
                category = 6;
                break;

        }
        return category;
    }

}
