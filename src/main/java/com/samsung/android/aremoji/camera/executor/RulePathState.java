/*
 * Defines the numeric ids of the steps queued by ActionStateSet and a registry of their names.
 * getStateName and findStateId translate in both directions, and getStateKind groups ids into
 * kinds, of which only STATE_KIND_MODE has a named constant. Every registration here passes null
 * settings keys.
 */
package com.samsung.android.aremoji.camera.executor;

import android.util.Log;
import android.util.SparseArray;

import com.samsung.android.aremoji.camera.interfaces.CameraSettings;

import java.util.LinkedHashSet;

class RulePathState {
    static final int STATE_PICTUREMODE = 1;
    static final int STATE_RECORDMODE  = 2;
    static final int STATE_TIMERMODE   = 3;

    static final int STATE_SETTING        = 101;
    static final int STATE_RECORDING      = 201;
    static final int STATE_SWITCH_CAMERA  = 202;
    static final int STATE_COMMON_TIMER   = 300;
    static final int STATE_COMMON_TIMER_OFF = 301;
    static final int STATE_CAMERA_SETTING = 100;
    static final int STATE_SHOOTING_SELECT = 203;

    static final int STATE_COMMON_MODE = 4;
    static final int STATE_CREATEAVATAR = 204;
    static final int STATE_CAMERA = 200;
    static final int STATE_RETURN_TO_CAMERA = 400;

    static final int STATE_KIND_MODE       = 1;

    /**
     * Pairs a state name with its CameraSettings keys, which are null for every state registered
     * here.
     */
    static class StateInfo {
        public String name;
        CameraSettings.Key[] keys;

        public StateInfo(String stateName, CameraSettings.Key[] valueKeys) {
            this.name = stateName;
            this.keys = valueKeys;
        }

    }

    private static SparseArray<StateInfo> stateInfos;

    static {
        stateInfos = new SparseArray<StateInfo>();
        addState(STATE_CAMERA, "Camera", null);
        addState(STATE_PICTUREMODE, "PictureMode", null);
        addState(STATE_RECORDMODE, "RecordMode", null);
        addState(STATE_TIMERMODE, "TimerMode", null);
        addState(STATE_SETTING, "Setting", null);
        addState(STATE_RECORDING, "Recording", null);
        addState(STATE_SWITCH_CAMERA, "SwitchCamera", null);
        addState(STATE_COMMON_TIMER, "CommonTimer", null);
        addState(STATE_COMMON_TIMER_OFF, "CommonTimerOff", null);
        addState(STATE_CAMERA_SETTING, "CameraSetting", null);
        addState(STATE_SHOOTING_SELECT, "ShootingSelect", null);
        addState(STATE_RETURN_TO_CAMERA, "ReturnToCamera", null);
        addState(STATE_COMMON_MODE, "CommonMode", null);
        addState(STATE_CREATEAVATAR, "CreateAvatar", null);
    }

    /**
     * An unknown id gives "UNKNOWN_STATE" rather than null. For example, 101 gives "Setting",
     * which ActionStateSet compares against the current activity name.
     */
    static String getStateName(int id) {
        String name = "UNKNOWN_STATE";
        StateInfo info = stateInfos.get(id);
        if (info != null) {
            name = info.name;
        } else {
            Log.v("RulePathState", "getName : info is null : id" + id);
        }
        return name;
    }

    /**
     * Keeps call order and drops duplicates, so two unknown ids collapse into a single
     * "UNKNOWN_STATE".
     */
    static LinkedHashSet<String> getStateNames(int... stateIds) {
        LinkedHashSet<String> stateNames = new LinkedHashSet<>();
        for (int stateId : stateIds) {
            stateNames.add(getStateName(stateId));
        }
        return stateNames;
    }

    /**
     * Linear reverse lookup that returns -1 when no name matches; a null stateName throws
     * NullPointerException.
     */
    static int findStateId(String stateName) {
        for (int idx = 0; idx < stateInfos.size(); ++idx) {
            int id = stateInfos.keyAt(idx);
            StateInfo info = stateInfos.get(id);
            if (info != null && stateName.equals(info.name)) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Adding an existing id replaces its earlier entry.
     */
    static void addState(int id, String name, CameraSettings.Key[] keys) {
        stateInfos.append(id, new StateInfo(name, keys));
    }

    /**
     * Only STATE_COMMON_MODE maps to STATE_KIND_MODE, which buildActionParams checks. STATE_CAMERA
     * and unknown ids give 0.
     */
    static int getStateKind(int stateId) {
        int kind = 0;
        Log.v("RulePathState", "stateId " + stateId);
        switch (stateId) {
            case STATE_PICTUREMODE:
            case STATE_RECORDING:
            case STATE_SHOOTING_SELECT:
                kind = 8;
                break;
            case STATE_TIMERMODE:
            case STATE_RECORDMODE:
                kind = 4;
                break;
            case STATE_SETTING:
                kind = 2;
                break;
            case STATE_RETURN_TO_CAMERA:
                kind = 9;
                break;
            case STATE_COMMON_MODE:
                kind = STATE_KIND_MODE;
                break;
            case STATE_COMMON_TIMER:
                kind = 5;
                break;
            case STATE_COMMON_TIMER_OFF:
                kind = 3;
                break;
            case STATE_SWITCH_CAMERA:
                kind = 10;
                break;
            case STATE_CAMERA_SETTING:
                kind = 6;
                break;
            case STATE_CREATEAVATAR:
                kind = 7;
                break;
        }
        return kind;
    }

    /**
     * Names in order: PictureMode, RecordMode, TimerMode, CommonMode.
     */
    static LinkedHashSet<String> getDefaultStates() {
        return getStateNames(STATE_PICTUREMODE, STATE_RECORDMODE,
                STATE_TIMERMODE, STATE_COMMON_MODE);
    }
}
