/*
 * Turns voice-assistant action requests into a queue of numbered UI steps and reports results back
 * through one pending callback. initialize registers a single shared handler for six action ids.
 * For each request the handler first stores the callback, then init reads the "params" map from
 * the bundle and, for supported actions, rebuilds the static step queue through
 * makeActionStateSet. If a camera activity is already recorded, the handler broadcasts so that
 * running code can walk the queue with peekState and completeState; otherwise it starts the camera
 * activity with extras taken from the params. The queue, params map and callback are static and
 * shared, so access is serialized by the synchronized methods and responseLock, and every path
 * that answers the callback clears it afterwards.
 */
package com.samsung.android.aremoji.camera.executor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.sdk.bixby2.Sbixby;
import com.samsung.android.sdk.bixby2.action.ActionHandler;
import com.samsung.android.sdk.bixby2.action.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionStateSet {

    /**
     * One queued step: a RulePathState id plus the parameters built for it when the queue was
     * made. params is null for the return-to-camera step, when no params map exists, and for a
     * mode step that has no mode name.
     */
    static class ActionState {
        private int stateId;
        private List<ActionParam> params;

        public ActionState(int stateId, List<ActionParam> params) {
            this.stateId = stateId;
            this.params = params;
        }

        public int getStateId() {
            return stateId;
        }
        public List<ActionParam> getParams() {
            return params;
        }
    }

    /**
     * Name, value and type strings for one step parameter; type is either "Integer" or "String" in
     * the values built here.
     */
    static class ActionParam {
        private String name;
        private String value;
        private String type;

        public ActionParam(String name, String value, String type) {
            this.name = name;
            this.value = value;
            this.type = type;
        }

        public String getValue() {
            return name;
        }

        public String getName() {
            return type;
        }

        public String getType() {
            return value;
        }
    }


    private static final String TAG = "ActionStateSet";

    private static final String ACTION_CAPTURE_EMOJI = "viv.arEmojiApp.action.capture.emoji";
    private static final String ACTION_CAPTURE_TIMER = "viv.arEmojiApp.action.capture.timer";
    private static final String ACTION_CREATE_EMOJI = "viv.arEmojiApp.action.create.emoji";
    private static final String ACTION_CHANGE_TIMER = "viv.arEmojiApp.action.change.timer";
    private static final String ACTION_CHECK_MODE = "viv.arEmojiApp.action.check.mode";
    private static final String ACTION_CHECK_INFO = "viv.arEmojiApp.action.check.info";
    private static final String ACTION_CHECK_VERSION = "viv.arEmojiApp.action.check.version";

    private static final String BROADCAST_ACTION_EXECUTE_BIXBY = "camera.action.ACTION_EXECUTE_BIXBY";

    private static final String BIXBY_IS_PARAMETER_FILLING = "isParameterFilling";
    private static final String BIXBY_IS_CAMERA_ACTIVITY = "isCameraActivity";
    private static final String BIXBY_CURRENT_MODE = "currentMode";
    private static final String BIXBY_IS_CAMERA_FACING = "isFrontCamera";

    /**
     * Guards pendingCallback. It is a separate monitor from the class lock because the handler
     * stores the callback under this lock alone, without entering any synchronized method.
     */
    private static final Object responseLock = new Object();

    /**
     * FIFO of steps whose head is the step currently being carried out; makeActionStateSet
     * replaces its contents on each supported request.
     */
    private static Queue<ActionState> stateQueue = new LinkedList<>();
    /**
     * Map from the last request bundle. A null bundle keeps the previous map, while a bundle
     * without "params" sets it to null.
     */
    private static Map<String, List<String>> params = null;
    private static JSONArray resultArray = null;
    /**
     * Callback of the request in progress; null once it has been answered.
     */
    private static ResponseCallback pendingCallback = null;

    // This value is null if camera not running
    private static String currentActivity = null;

    /**
     * Drops all queued steps and answers any waiting callback with null, so the caller is not left
     * waiting.
     */
    static synchronized void reset() {

        stateQueue.clear();

        synchronized (responseLock) {
            if (pendingCallback != null) {
                pendingCallback.onComplete(null);
                pendingCallback = null;
            }
        }
    }

    /**
     * Removes the head after its step finishes; the size check makes this a no-op on an empty
     * queue.
     */
    static synchronized void completeState() {
        Log.v(TAG, "completeState");
        if (stateQueue.size() >= 1) {
            try {
                stateQueue.remove();
            } catch (NoSuchElementException e) {
            }
        }
    }

    /**
     * Builds the parameters for one step from the shared params map, always using the first value
     * of each list. Returns null when there is no map, or when a mode step lacks a mode name;
     * otherwise it returns a list that may be empty.
     */
    private static List<ActionParam> buildActionParams(int state) {

        List<ActionParam> actionParams = new ArrayList<>();

        String nlgParamName = null;
        String nlgParamType = "String";

        if (params == null) {
            return null;
        }

        switch (state) {
            case RulePathState.STATE_SWITCH_CAMERA:
                nlgParamName = RulePathParam.getParamName(RulePathParam.TYPE_CAMERATYPE);
                nlgParamType = "Integer";
                break;
            case RulePathState.STATE_SHOOTING_SELECT:
                nlgParamName = RulePathParam.getParamName(RulePathParam.TYPE_SHOOTING_SELECT);
                nlgParamType = "Integer";
                break;
            case RulePathState.STATE_COMMON_TIMER:
                List<String> selectedTimer = params.get(RulePathParam.getParamName(RulePathParam.TYPE_TIMER));
                if (selectedTimer != null) {
                    // Maps the spoken timer to an index: "5" gives 2, "10" gives 3, and anything
                    // else gives 1. For example, "10" produces a Timer parameter with value "3"
                    // and type "Integer". The early return yields an empty list when no timer was
                    // given.
                    int intervalIndex = 1;
                    if ("5".equals(selectedTimer.get(0)))
                        intervalIndex = 2;
                    else if ("10".equals(selectedTimer.get(0)))
                        intervalIndex = 3;
                    actionParams.add(new ActionParam(RulePathParam.getParamName(RulePathParam.TYPE_TIMER),
                            intervalIndex + "", "Integer"));
                }
                return actionParams;
            default:
                // STATE_COMMON_MODE is the only id whose kind is STATE_KIND_MODE. A missing camera
                // facing still adds a parameter with an empty value, but a missing mode name
                // discards the whole list and returns null.
                if (RulePathState.getStateKind(state) == RulePathState.STATE_KIND_MODE) {
                    List<String> cameraFacing = params.get(RulePathParam.getParamName(RulePathParam.TYPE_MODECAMERATYPE));
                    if (cameraFacing != null) {
                        actionParams.add(new ActionParam(RulePathParam.getParamName(RulePathParam.TYPE_MODECAMERATYPE),
                                cameraFacing.get(0), "Integer"));
                    } else {
                        actionParams.add(new ActionParam(RulePathParam.getParamName(RulePathParam.TYPE_MODECAMERATYPE),
                                "", "Integer"));
                    }

                    List<String> modeName = params.get(RulePathParam.getParamName(RulePathParam.TYPE_NAME));
                    if (modeName != null) {
                        // Underscores become spaces, so "a_b" is sent as "a b".
                        String paramReplaceStr = modeName.get(0).replace("_", " ");
                        actionParams.add(new ActionParam(RulePathParam.getParamName(RulePathParam.TYPE_NAME),
                                paramReplaceStr, "String"));
                        return actionParams;
                    } else {
                        return null;
                    }
                }
        }

        // States not named in the switch leave nlgParamName null, so this looks up the null key.
        List<String> list = params.get(nlgParamName);
        if (list != null) {
            actionParams.add(new ActionParam(nlgParamName, list.get(0), nlgParamType));
        }

        return actionParams;
    }

    /**
     * Returns the head without removing it, or null when no steps remain.
     */
    static synchronized ActionState peekState() {

        if (stateQueue.size() >= 1)
            return stateQueue.element();
        else
            return null;
    }

    /**
     * Stores the request params and queues the step sequence for the action. Returns false only
     * for the three check actions, which leave the queue untouched so the handler can answer them
     * directly. An unknown id returns true and leaves the queue from the previous request in
     * place.
     */
    public static synchronized boolean init(String actionId, Bundle paramBundle) {
        Log.v(TAG, "init, actionId : " + actionId);
        List<String> selectedTimer = null;

        if (paramBundle != null) {
            // Unchecked cast of the serialized map.
            params = (HashMap<String, List<String>>) paramBundle.getSerializable("params");

            if (params != null) {
                Log.d(TAG, "ParamList : " + params);
            }
        }

        switch (actionId) {
            case ACTION_CAPTURE_TIMER:
                if (params != null) {
                    selectedTimer = params.get(RulePathParam.getParamName(RulePathParam.TYPE_TIMER));
                }
                // "off" chooses the timer-off step. Any other value, or no timer at all, chooses
                // the timer step. The sequence is TimerMode, then the timer step, then
                // ShootingSelect.
                if (selectedTimer != null && "off".equals(selectedTimer.get(0))) {
                    makeActionStateSet(RulePathState.STATE_TIMERMODE, RulePathState.STATE_COMMON_TIMER_OFF,
                            RulePathState.STATE_SHOOTING_SELECT);
                } else {
                    makeActionStateSet(RulePathState.STATE_TIMERMODE, RulePathState.STATE_COMMON_TIMER,
                            RulePathState.STATE_SHOOTING_SELECT);
                }
                break;
            case ACTION_CAPTURE_EMOJI:
                makeActionStateSet(RulePathState.STATE_COMMON_MODE, RulePathState.STATE_SHOOTING_SELECT);
                break;
            case ACTION_CREATE_EMOJI:
                // Adds the CreateAvatar step whenever the CirclePreview key is present, whatever
                // its value.
                if (params != null && params.containsKey(RulePathParam.getParamName(RulePathParam.TYPE_CIRCLEPREVIEW))) {
                    makeActionStateSet(RulePathState.STATE_COMMON_MODE, RulePathState.STATE_CREATEAVATAR);
                } else {
                    makeActionStateSet(RulePathState.STATE_COMMON_MODE);
                }

                break;
            case ACTION_CHANGE_TIMER:
                if (params != null) {
                    selectedTimer = params.get(RulePathParam.getParamName(RulePathParam.TYPE_TIMER));
                }
                if (selectedTimer != null && "off".equals(selectedTimer.get(0))) {
                    makeActionStateSet(RulePathState.STATE_TIMERMODE, RulePathState.STATE_COMMON_TIMER_OFF);
                } else {
                    makeActionStateSet(RulePathState.STATE_TIMERMODE, RulePathState.STATE_COMMON_TIMER);
                }
                break;
            case ACTION_CHECK_VERSION:
            case ACTION_CHECK_MODE:
            case ACTION_CHECK_INFO:
                return false;
            default:
                Log.v(TAG, "default: actionId : " + actionId);
                break;
        }
        return true;
    }

    /**
     * Must run before any request can arrive. The same handler serves all six ids; the
     * check.version id is not registered here.
     */
    public static void initialize(Context paramContext) {
        Log.v(TAG, "init ActionStateSet");
        Sbixby.initialize(paramContext);
        Sbixby.getInstance().addActionHandler(ACTION_CAPTURE_EMOJI, actionHandler);
        Sbixby.getInstance().addActionHandler(ACTION_CAPTURE_TIMER, actionHandler);
        Sbixby.getInstance().addActionHandler(ACTION_CREATE_EMOJI, actionHandler);
        Sbixby.getInstance().addActionHandler(ACTION_CHANGE_TIMER, actionHandler);
        Sbixby.getInstance().addActionHandler(ACTION_CHECK_MODE, actionHandler);
        Sbixby.getInstance().addActionHandler(ACTION_CHECK_INFO, actionHandler);
    }

    /**
     * Clears and refills the queue, building each step's parameters from params as they stand now.
     * When the settings screen is current, ReturnToCamera is queued first: a capture-emoji request
     * from settings gives the ids 400, 4, 203, logged as "[ 400 4 203 ]". Called only from init,
     * which holds the class lock.
     */
    private static void makeActionStateSet(int ... stateIds) {
        stateQueue.clear();

        StringBuilder sb = new StringBuilder();
        sb.append("[");

        // Leave the settings screen first when it is currently shown
        if (currentActivity != null && currentActivity.equals(RulePathState.getStateName(RulePathState.STATE_SETTING))) {
            stateQueue.add(new ActionState(RulePathState.STATE_RETURN_TO_CAMERA, null));
            sb.append(" ").append(RulePathState.STATE_RETURN_TO_CAMERA);
        }
        for (int interState : stateIds) {
            stateQueue.add(new ActionState(interState, buildActionParams(interState)));
            sb.append(" ").append(interState);
        }

        Log.v(TAG, "makeActionStateSet : " + sb.append(" ]"));
    }

    /**
     * Sends a one-element JSON array to the pending callback and clears it; does nothing when no
     * callback is waiting. The status is the string "true" or "false". For example,
     * sendResult(false, null, "UnSupported") sends
     * [{"resultStatus":"false","resultDescription":"UnSupported"}].
     */
    static synchronized void sendResult(boolean isSuccess, String callNumber, String failReason) {
        synchronized (responseLock) {
            if (pendingCallback != null) {
                resultArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                try {
                    if (isSuccess) {
                        jsonObject.put("resultStatus", "true");
                        if (failReason != null) {
                            jsonObject.put("resultDescription", failReason);
                        }
                    } else {
                        jsonObject.put("resultStatus", "false");
                        if (callNumber != null) {
                            jsonObject.put("resultNlgParam", callNumber);
                        }
                        jsonObject.put("resultDescription", failReason);
                    }
                } catch (JSONException exception) {
                    Log.e(TAG, exception.getMessage());
                }
                resultArray.put(jsonObject);
                pendingCallback.onComplete(resultArray.toString());
                Log.d(TAG, "ActionResult : " + resultArray.toString());
                pendingCallback = null;
            }
        }
    }

    /**
     * Starts the camera activity in a fresh task. Each extra is added only when its value is
     * non-null or true. A missing activity is only logged, so no result is sent for it.
     */
    public static void launchCameraActivity(Context context, String cameraType, String mode, boolean avatarValue) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.samsung.android.aremoji.camera.Camera");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from-bixby", true);

        if (cameraType != null) {
            intent.putExtra("camerafacing", cameraType);
        }
        if (mode != null) {
            intent.putExtra("previous_mode", mode);
        }
        if (avatarValue) {
            intent.putExtra("launchCreateEmoji", true);
        }

        try {
            Log.v(TAG, "launchCameraActivity");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Activity is not found");
        }
    }

    /**
     * Answers the pending callback with the given state id string, then clears it.
     */
    public static synchronized void responseCallback(String stateId) {
        synchronized (responseLock) {
            if (pendingCallback != null) {
                pendingCallback.onComplete(stateId);
                pendingCallback = null;
            }
        }
    }

    /**
     * A non-null value means the camera UI is running. It decides whether the handler broadcasts
     * or launches, and whether ReturnToCamera is queued first. This method is not synchronized.
     */
    public static void setCurrentActivity(String activityName) {
        Log.v(TAG, "setCurrentActivity : " + activityName);
        currentActivity = activityName;
    }

    static String getCurrentActivity() {
        return currentActivity;
    }

    static Map getParams() {
        return params;
    }

    static boolean isSettingRelatedState(int stateId) {
        return stateId == RulePathState.STATE_SETTING || stateId == RulePathState.STATE_RETURN_TO_CAMERA;
    }

    /**
     * True when the head is the last remaining step.
     */
    static boolean isSingleState() {
        return stateQueue.size() == 1;
    }

    static Object getResponseLock() {
        return responseLock;
    }

    /**
     * Replaces any earlier callback without answering it; callers hold responseLock.
     */
    static void setPendingCallback(final ResponseCallback responseCallback) {
        pendingCallback = responseCallback;
    }

    /**
     * Entry point for every registered action. Check actions are answered at once; the others are
     * handed to the running camera through a broadcast, or start the camera.
     */
    private static ActionHandler actionHandler = new ActionHandler() {
        @Override
        public void executeAction(Context context, String actionId, Bundle paramBundle, ResponseCallback responseCallback) {
            Log.i(TAG, "executeAction - actionId : " + actionId + ", paramsBundle : " + paramBundle);
            String resultInfo = "None";
            String cameraType = null;
            String modeName = null;
            boolean avatarValue = false;

            // The callback must be stored before init so that sendResult below can find it.
            synchronized (getResponseLock()) {
                setPendingCallback(responseCallback);
            }

            if (!init(actionId, paramBundle)) {
                // Info "emoji" gives "Camera", and a value equal to the capture-timer action id
                // gives "Supported"; any other value stays "None". Check-mode and check-version
                // both fall to the version branch. Either way the result is sent with status false
                // and resultInfo as the description.
                if (ACTION_CHECK_INFO.equals(actionId)) {
                    if (getParams() != null) {
                        List<String> state = (List<String>) getParams().get(RulePathParam.getParamName((RulePathParam.TYPE_INFO)));
                        if (state != null) {
                            if ("emoji".equals(state.get(0))) {
                                resultInfo = "Camera";
                            } else if (ACTION_CAPTURE_TIMER.equals(state.get(0))) {
                                resultInfo = "Supported";
                            }
                        }
                    }
                } else {
                    try {
                        // Dots become underscores, so version "1.2.3" gives "Ver:1_2_3".
                        resultInfo = "Ver:" + context.getPackageManager().getPackageInfo(
                                context.getPackageName(), PackageManager.PackageInfoFlags.of(0)).versionName.replace(".", "_");
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "Unable to get the camera version");
                    }
                }
                ActionStateSet.sendResult(false, null, resultInfo);
            } else {
                // The running camera handles the queue after this broadcast, so the callback stays
                // pending for it to answer.
                if (currentActivity != null) {
                    EmojiLocalBroadcastManager.send(context, new Intent(BROADCAST_ACTION_EXECUTE_BIXBY));
                    return;
                }
                if (getParams() != null) {
                    List<String> fillCondition = (List<String>) getParams().get(BIXBY_IS_PARAMETER_FILLING);
                    List<String> cameraCondition = (List<String>) getParams().get(BIXBY_IS_CAMERA_ACTIVITY);
                    // Only when isParameterFilling is "true" are the mode and facing taken from
                    // currentMode and isFrontCamera; isFrontCamera "true" means "front", and any
                    // other value means "back".
                    if (fillCondition != null && fillCondition.get(0).equals("true")) {
                        List<String> mode = (List<String>) getParams().get(BIXBY_CURRENT_MODE);
                        if (mode != null) {
                            modeName = mode.get(0).replace("_", " ");
                        }
                        List<String> isFrontCamera = (List<String>) getParams().get(BIXBY_IS_CAMERA_FACING);
                        if (isFrontCamera != null) {
                            if (isFrontCamera.get(0).equals("true")) {
                                cameraType = "front";
                            } else {
                                cameraType = "back";
                            }
                        }
                    }
                    // Falls back to mode "default" when the request has no isCameraActivity entry
                    // and no mode was filled in.
                    if (cameraCondition == null && modeName == null) {
                        modeName = "default";
                    }
                    avatarValue = getParams().containsKey(RulePathParam.getParamName(RulePathParam.TYPE_CIRCLEPREVIEW));
                }

                // With this feature on, the request is answered as "UnSupported" instead of
                // launching the camera.
                if (Feature.SUPPORT_CREATE_AREMOJI_FROM_ATTACH_CAMERA) {
                    ActionStateSet.sendResult(false, null, "UnSupported");
                } else {
                    launchCameraActivity(context, cameraType, modeName, avatarValue);
                }
            }
        }
    };
}
