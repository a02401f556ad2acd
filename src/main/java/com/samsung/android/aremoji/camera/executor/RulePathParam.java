/*
 * Maps parameter type ids to the key names used in the request params map, and maps names back to
 * another numeric code. getParamName gives the name for an id, and getParamType reverses it
 * through a linear search.
 */
package com.samsung.android.aremoji.camera.executor;

import android.util.Log;
import android.util.SparseArray;

class RulePathParam {
    static final int TYPE_SHOOTING_SELECT = 1;
    static final int TYPE_TIMER          = 2;
    static final int TYPE_NAME           = 3;
    static final int TYPE_MODECAMERATYPE = 4;
    static final int TYPE_CAMERATYPE     = 5;
    static final int TYPE_INFO           = 6;
    static final int TYPE_CIRCLEPREVIEW  = 7;

    /**
     * The 1000 entry is appended before the smaller keys, but SparseArray still keeps its keys
     * sorted, so keyAt walks 1 to 7 and then 1000.
     */
    private static final SparseArray<String> paramNames = new SparseArray<String>() {
        {
            append(1000, "camera_change_mode");
            append(TYPE_SHOOTING_SELECT, "ShootingSelect");
            append(TYPE_TIMER, "Timer");
            append(TYPE_NAME, "ModeName");
            append(TYPE_MODECAMERATYPE, "ModeCameraType");
            append(TYPE_CAMERATYPE, "CameraType");
            append(TYPE_INFO, "Info");
            append(TYPE_CIRCLEPREVIEW, "CirclePreview");
        }
    };

    /**
     * ShootingSelect gives 4, ModeCameraType 1, Timer 3 and CameraType 2; every other name,
     * including one that is not found (key -1), gives 0. For example, "Timer" finds key 2, which
     * yields 3.
     */
    static int getParamType(String name) {
        int key = -1;
        int type = 0;
        Log.d("RulePathParam", "paramName " + name);
        key = findParamKey(name);
        switch (key) {
            case TYPE_SHOOTING_SELECT:
                type = 4;
                break;
            case TYPE_MODECAMERATYPE:
                type = 1;
                break;
            case TYPE_TIMER:
                type = 3;
                break;
            case TYPE_CAMERATYPE:
                type = 2;
                break;
        }

        return type;
    }

    /**
     * Linear reverse lookup by name; -1 when nothing matches, including for a null name.
     */
    private static int findParamKey(String name) {
        for (int idx = 0; idx < paramNames.size(); ++idx) {
            int key = paramNames.keyAt(idx);
            String value = paramNames.get(key);
            if (value != null && value.equals(name)) {
                return key;
            }
        }
        return -1;

    }

    /**
     * Returns null for an unregistered id; callers use the result directly as a map key.
     */
    static String getParamName(int id) {
        return paramNames.get(id);
    }

}
