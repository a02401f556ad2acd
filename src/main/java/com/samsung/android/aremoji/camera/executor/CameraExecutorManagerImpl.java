/*
 * Runs queued Sbixby action states against the camera screen one at a time, on the main looper
 * through ExecutorHandler. initialize registers local broadcasts and the engine's queue-empty
 * listener, then starts a thread whose initBixby hooks the state callback and, when there is no
 * camera activity, schedules the first state. processState takes a state from ActionStateSet,
 * parses its slot value and either settles it at once or posts MSG_BIXBY_CMD; the handler then
 * dispatches to the process methods that change timers, switch cameras, press capture or record
 * keys or launch screens. Each action ends in finishWithNlg, which reports a result and NLG string
 * through requestNlg, or in finishAction, which completes the state and schedules the next one or
 * resets the queue. Actions that finish later come back through sendResult, which is reached from
 * onEmpty or a picture-saved broadcast, and deInitialize drops pending messages, waits for the
 * init thread and unregisters the receiver and state callback.
 */
package com.samsung.android.aremoji.camera.executor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraExecutorManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.sdk.bixby2.Sbixby;
import com.samsung.android.sdk.bixby2.state.StateHandler;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Registered with the Engine as its own request-queue-empty listener, so onEmpty can finish
 * actions that wait for the engine's pending requests to drain.
 */
public class CameraExecutorManagerImpl implements CameraExecutorManager, Engine.RequestQueueEmptyListener {
    private static final String TAG = "CameraExecutorManager";

    /**
     * Initial value of mCurrentStateId; resetToDefaultState and the process methods overwrite it
     * with names from RulePathState.
     */
    private static final String CURRENT_STC_STATE_NAME = "Setting";

    /**
     * Local broadcast actions: mReceiver handles the first four, and processLaunchToOtherApp sends
     * the last.
     */
    private static final String ACTION_AUDIO_GAIN = "camera.action.AUDIOFOCUS_GAIN";
    private static final String ACTION_AUDIO_LOSS = "camera.action.AUDIOFOCUS_LOSS";
    private static final String ACTION_EXECUTE_BIXBY = "camera.action.ACTION_EXECUTE_BIXBY";
    private static final String ACTION_PICTURE_SAVED = "camera.action.ACTION_PICTURE_SAVED";
    private static final String ACTION_START_MY_EMOJI_MAKER_BY_BIXBY = "camera.action.START_MY_EMOJI_MAKER_BY_BIXBY";

    /**
     * Facing codes as compared with CameraSettings.getCameraFacing; processShootingMode and
     * requestNlg also read CAMERA_FACING_BACK (1) as the video choice and any other value as the
     * picture choice.
     */
    private static final int CAMERA_FACING_BACK = 1;
    private static final int CAMERA_FACING_FRONT = 0;
    /**
     * Slot sentinels from parseBixbyParams: INVALID_VALUE means no usable slot was given,
     * INVALID_PARAM_TYPE means a slot was given but was not an integer.
     */
    private static final int INVALID_VALUE = -1000;
    private static final int INVALID_PARAM_TYPE = -2000;

    /**
     * What codes for ExecutorHandler; deInitialize removes pending messages of all four.
     */
    private static final int MSG_BIXBY_CMD = 1;
    private static final int MSG_FINISH_BIXBY_CMD = 2;
    private static final int MSG_CHANGE_CAMERA_FACING = 3;
    private static final int MSG_EXECUTE_NEXT_STATE = 4;

    /**
     * Milliseconds: EXECUTE_DELAY spaces queued states, RETRY_DELAY spaces camera-switch retries,
     * WAIT_SHUTTER_MODE_TIMEOUT caps the latch wait before a capture or record.
     */
    private static final long EXECUTE_DELAY = 200;
    private static final long RETRY_DELAY = 1000;
    private static final long WAIT_SHUTTER_MODE_TIMEOUT = 5000;

    // Request group types returned by RulePathState.getStateKind()
    private static final int STATE_GROUP_TYPE_CAMERA_FACING = 1;
    private static final int STATE_GROUP_TYPE_LAUNCH_ACTIVITY = 2;
    private static final int STATE_GROUP_TYPE_CHANGE_SETTING_BY_SINGLE_VALUE = 3;
    private static final int STATE_GROUP_TYPE_CHANGE_SETTING_BY_MULTI_VALUE = 5;
    private static final int STATE_GROUP_TYPE_SHOW_MENU = 6;
    private static final int STATE_GROUP_TYPE_LAUNCH_TO_OTHER_APP = 7;
    private static final int STATE_GROUP_TYPE_SHOOTING_MODE_EXEC = 8;
    private static final int STATE_GROUP_TYPE_EXEC_KEY_EVENT = 9;
    private static final int STATE_GROUP_TYPE_SHOOTING_MODE = 10;

    /**
     * Result codes passed to requestNlg; only SUCCESS and MODE_CHANGE_END are reported as success
     * to ActionStateSet.sendResult, the others select an NLG screen parameter.
     */
    private static final int RESULT_RET_CODE_SUCCESS = 0;
    private static final int RESULT_RET_CODE_MODE_CHANGE_END = 100;
    private static final int RESULT_RET_CODE_MODE_CHANGE_ALREADY_END = 2;
    private static final int RESULT_RET_CODE_CONTROLLED_BY_KAKEO = 1;
    private static final int RESULT_RET_CODE_CAMERA_IN_USE_BY_ANOTHER_APP = 4;
    private static final int RESULT_RET_CODE_CAMERA_IN_USE = 5;
    private static final int RESULT_RET_CODE_WRONG_CAMERA_STATUS = 8;
    private static final int RESULT_RET_CODE_UNSUPPORTED = 6;
    private static final int RESULT_RET_CODE_FAILED_GETTING_CAMERA_ID = 7;


    /**
     * Receives the numeric commands 10, 11 and 12 sent by notifyCameraFacing and processState;
     * cleared in deInitialize.
     */
    private ExecutorCommandListener mCommandListener = null;
    /**
     * Fetched lazily when an audio-focus broadcast arrives.
     */
    private AudioManager mAudioManager = null;
    /**
     * Non-null only between initBixby and deInitialize; finishAction does nothing while it is
     * null.
     */
    private Sbixby mSbixby = null;
    /**
     * Holds mStateCallback while initialized; deInitialize detaches the callback through it.
     */
    private StateHandler mStateHandler = null;

    /**
     * Bound to the main looper, so queued states run on the main thread even when scheduled from
     * the init thread.
     */
    private ExecutorHandler mExecutorHandler = new ExecutorHandler(this);
    private Context mContext;
    /**
     * Camera screen, or null; with null, initBixby marks the setting state as current and
     * finishWithNlg follows a successful last step with a return state.
     */
    private CameraContext mActivity;

    /**
     * State being processed; set by processState and seeded by initBixby, read by finishAction and
     * sendResultForState to decide how to continue.
     */
    private ActionStateSet.ActionState mCurrentActionState = null;
    private CameraSettings mCameraSettings;
    private Thread mInitBixbyApiThread = null;
    /**
     * Count zero, so await returns at once; processCapture and processVideoRecord wait on it for
     * at most WAIT_SHUTTER_MODE_TIMEOUT.
     */
    private CountDownLatch mWaitChangeShutterMode = new CountDownLatch(0);
    private Engine mEngine;

    /**
     * True only across the synthetic key down/up pair, so isBixbyCapturing reports true to code
     * called from those key events.
     */
    private boolean mIsBixbyCapturing = false;
    /**
     * One-shot flag: sendResult consumes it and reports for the camera state instead of the
     * generic current state.
     */
    private boolean mIsBixbyLaunch = false;

    /**
     * One-shot flag: sendResult consumes it and posts an immediate camera switch instead of
     * reporting a result.
     */
    private boolean mNeedToSwitchCamera = false;
    // Set while a requested action has not reported its result yet
    private boolean mIsWaitingResult = false;
    /**
     * Gate for onEmpty: set by waitEmptyRequest, cleared when onEmpty reports or when a camera
     * switch is retried.
     */
    private boolean mIsWaitEmptyRequest = false;
    private boolean mIsTimerCaptureCompleted = false;
    private String mCurrentStateId = CURRENT_STC_STATE_NAME;

    /**
     * -1 means not read yet; the first timer change of a sequence caches the facing so later timer
     * steps use the same one, and finishAction clears it when the sequence ends.
     */
    private int mCachedCameraFacing = -1;
    /**
     * Fragment id set by the host; notifyCameraFacing maps it to a facing, and a non-zero value
     * makes the launch-activity path send command 12.
     */
    private int mCurrentFragment = 0;
    /**
     * Slot chosen by processShootingMode; requestNlg uses it to name the video or picture result.
     */
    private int mTargetFacingId = 0;
    /**
     * Last result type: 0 lets sendResultForState finish a plain action,
     * CAMERA_IN_USE_BY_ANOTHER_APP marks a pending camera switch.
     */
    private int mNlgType = 0;

    public CameraExecutorManagerImpl(Context context, CameraSettings settings) {
        mContext = context;
        mCameraSettings = settings;
    }

    /**
     * Registered in initialize; without a camera activity only ACTION_EXECUTE_BIXBY is in its
     * filter.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch(action) {
                case ACTION_EXECUTE_BIXBY:
                    // Replaces any pending next-state message, so a burst of broadcasts runs the
                    // queue once, 200 ms after the last one.
                    postDelayMsg(MSG_EXECUTE_NEXT_STATE, EXECUTE_DELAY);
                    break;
                case ACTION_AUDIO_LOSS:
                    if(mAudioManager == null) {
                        mAudioManager = (AudioManager) (mContext.getSystemService(Context.AUDIO_SERVICE));
                    }
                    // The recognizer is stopped only when voice control is on, but restarted on
                    // focus gain whenever an activity exists.
                    if (mActivity != null && mCameraSettings.getVoiceControl() == CameraSettings.VOICE_CONTROL_ON) {
                        mActivity.stopVoiceRecognizer();
                    }
                    break;
                case ACTION_AUDIO_GAIN:
                    if(mAudioManager == null) {
                        mAudioManager = (AudioManager)(mContext.getSystemService(Context.AUDIO_SERVICE));
                    }
                    if (mActivity != null) {
                        mActivity.startVoiceRecognizer();
                    }
                    break;
                case ACTION_PICTURE_SAVED:
                    // Reports only when the timer-capture flag is set, clearing it first so a
                    // later save does not report again.
                    if(mIsTimerCaptureCompleted) {
                        Log.v(TAG, "mIsWaitTimerCaptureCompleted" + mIsTimerCaptureCompleted);
                        mIsTimerCaptureCompleted = false;
                        sendResult();
                    }
                    break;
            }
        }
    };

    /**
     * Answers the SDK's state query with JSON shaped {concepts:[{type, values:[{...}]}]}; the
     * availability keys appear only when a camera activity is attached.
     */
    private StateHandler.Callback mStateCallback = new StateHandler.Callback() {
        @Override
        public String onAppStateRequested() {
            JsonObject stateContext = new JsonObject();
            stateContext.addProperty("type","viv.arEmojiApp.AppContext");

            JsonArray jsonArray = new JsonArray();
            JsonObject jsonValue = new JsonObject();

            boolean isCameraActivity = mActivity != null;
            jsonValue.addProperty("isCameraActivity", isCameraActivity);

            // The mode is fixed, and oppositeMode repeats the same value.
            String currentShootingMode = "Sticker";
            jsonValue.addProperty("mode", currentShootingMode);

            if (mActivity != null) {
                jsonValue.addProperty("isRecordingAvailable", mActivity.isRecordingAvailable(true));
                jsonValue.addProperty("isCaptureAvailable", mActivity.isCaptureAvailable());
                jsonValue.addProperty("isChangeShootingModeAvailable", isNotKnoxMode());
                jsonValue.addProperty("isLaunchSettingAvailable", Boolean.TRUE);
            }

            jsonValue.addProperty("isFrontCamera", mCameraSettings.getCameraFacing() == CAMERA_FACING_FRONT);
            jsonValue.addProperty("oppositeMode", currentShootingMode);
            if (mContext != null) {
                try {
                    // Version name with dots turned to underscores, e.g. 1.2.3 becomes 1_2_3; a
                    // missing package only drops the key.
                    jsonValue.addProperty("Ver", mContext.getPackageManager().getPackageInfo(mContext.getPackageName() , PackageManager.PackageInfoFlags.of(0)).versionName.replace(".", "_"));
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "Unable to get the camera version");
                }
            }

            jsonArray.add(jsonValue);
            stateContext.add("values", jsonArray);
            // Reassigned so the outer array wraps the context object rather than the values.
            jsonArray = new JsonArray();
            jsonArray.add(stateContext);

            JsonObject jsonObject = new JsonObject();
            jsonObject.add("concepts", jsonArray);
            return jsonObject.toString();
        }
    };

    @Override
    public boolean isBixbyCapturing() {
        return mIsBixbyCapturing;
    }

    /**
     * The process methods use this to decide whether to report an NLG result or move on to the
     * next state silently.
     */
    @Override
    public boolean isLastState() {
        return ActionStateSet.isSingleState();
    }


    @Override
    public void setCurrentFragment(int fragId) {
        mCurrentFragment = fragId;
    }

    @Override
    public void setExecutorCommandListener(ExecutorCommandListener observer) {
        mCommandListener = observer;
    }

    @Override
    public void setIsNeedToSwitchCamera(boolean isNeed) {
        mNeedToSwitchCamera = isNeed;
    }

    @Override
    public void setLaunchedFromBixby(boolean isLaunch) {
        mIsBixbyLaunch = isLaunch;
    }

    /**
     * Camera state name first, then the default states; the LinkedHashSet drops duplicates and
     * keeps that order.
     */
    private LinkedHashSet<String> getSupportedStateIds() {
        Log.v(TAG, "getSupportedModeSetInCurrentState");

        LinkedHashSet<String> stateIds = new LinkedHashSet<>();

        String activityStateId = RulePathState.getStateName(RulePathState.STATE_CAMERA);
        stateIds.add(activityStateId);

        LinkedHashSet<String> defaultStates = RulePathState.getDefaultStates();
        if (defaultStates != null) {
            stateIds.addAll(defaultStates);
        }

        Log.v(TAG, "debug stateId : " + stateIds);
        return stateIds;
    }

    private void notifyExecutorCommand(int commandId) {
        if (mCommandListener != null) {
            mCommandListener.onExecutorCommand(commandId);
        }
    }

    /**
     * Exact string match against the supported names; the set is built again for the loop.
     */
    private boolean isStateSupported(String stateId) {
        LinkedHashSet<String> supportedStateIds = getSupportedStateIds();
        if ((supportedStateIds == null) || (supportedStateIds.isEmpty())) {
            return false;
        }
        for (String supportedStateId : getSupportedStateIds()) {
            if (supportedStateId.equals(stateId)) {
                return true;
            }
        }
        return false;
    }

    private boolean isNotKnoxMode() {
        return !Util.isKNOXMode();
    }

    /**
     * Runs on mInitBixbyApiThread; Sbixby.initialize must come before getInstance and
     * getStateHandler.
     */
    private void initBixby() {
        Sbixby.initialize(mContext);
        mSbixby = Sbixby.getInstance();
        mStateHandler = Sbixby.getStateHandler();
        mStateHandler.updateStateChange(mStateCallback);
        // With a camera activity nothing is scheduled here; mCurrentActionState is seeded with
        // state 200 for sendResultForState and finishAction to compare against.
        if (mActivity != null) {
            ActionStateSet.setCurrentActivity(RulePathState.getStateName(RulePathState.STATE_CAMERA));
            mCurrentActionState = new ActionStateSet.ActionState(200, null);
        } else {
            ActionStateSet.setCurrentActivity(RulePathState.getStateName(RulePathState.STATE_SETTING));
            // Without an activity the first queued state runs after EXECUTE_DELAY; an empty queue
            // leaves nothing to do.
            if (ActionStateSet.peekState() != null) {
                mExecutorHandler.sendEmptyMessageDelayed(MSG_EXECUTE_NEXT_STATE, EXECUTE_DELAY);
            }
            else {
                Log.v(TAG, "getFirstActionState is null");
            }
        }
    }

    /**
     * Called on a worker thread from processShootingMode, so the latch wait does not block the
     * main looper.
     */
    private void processCapture(int stateId) {
        try {
            mWaitChangeShutterMode.await(WAIT_SHUTTER_MODE_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.w(TAG, "Interrupted while waiting change shutter mode.");
        }

        // Unavailable capture reports FAILED_GETTING_CAMERA_ID, which requestNlg turns into the
        // picture or video screen parameter by mTargetFacingId.
        if (mActivity.isCaptureAvailable() == false) {
            finishWithNlg(false, stateId, RESULT_RET_CODE_FAILED_GETTING_CAMERA_ID);
        } else {
            pressCaptureKey();
            finishWithNlg(true, stateId, RESULT_RET_CODE_MODE_CHANGE_END);
        }
    }

    /**
     * Simulates the camera hardware key; the flag is raised only for the down/up pair.
     */
    private void pressCaptureKey() {
        mIsBixbyCapturing = true;
        mActivity.onKeyDown(KeyEvent.KEYCODE_CAMERA, null);
        mActivity.onKeyUp(KeyEvent.KEYCODE_CAMERA, null);
        mIsBixbyCapturing = false;
    }

    /**
     * Also runs on a worker thread from processShootingMode, waiting on the same latch as
     * processCapture.
     */
    private void processVideoRecord(int stateId, boolean checkLastState) {
        try {
            mWaitChangeShutterMode.await(WAIT_SHUTTER_MODE_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.w(TAG, "Interrupted while waiting change shutter mode.");
        }

        if (!mActivity.isRecordingAvailable(true)) {
            // FAILED_GETTING_CAMERA_ID is used when returning to camera or for the shooting-select
            // state, WRONG_CAMERA_STATUS otherwise. isSuccess is checkLastState, and either way
            // finishAction ends the sequence unless the current state is STATE_CAMERA: false takes
            // the reset branch, and a last state takes it through isLastState.
            if(mCurrentStateId.equals(RulePathState.getStateName(RulePathState.STATE_RETURN_TO_CAMERA)) || stateId == RulePathState.STATE_SHOOTING_SELECT) {
                finishWithNlg(checkLastState, stateId, RESULT_RET_CODE_FAILED_GETTING_CAMERA_ID);
            } else {
                finishWithNlg(checkLastState, stateId, RESULT_RET_CODE_WRONG_CAMERA_STATUS);
            }
        } else {
            // Reported as success whatever checkLastState is.
            mIsBixbyCapturing = true;
            mActivity.onKeyDown(KeyEvent.KEYCODE_MEDIA_RECORD, null);
            mActivity.onKeyUp(KeyEvent.KEYCODE_MEDIA_RECORD, null);
            mIsBixbyCapturing = false;
            finishWithNlg(true, stateId, RESULT_RET_CODE_MODE_CHANGE_END);
        }
    }

    /**
     * Only the return-to-camera name is rewritten, to the camera-setting name; any other id is
     * kept.
     */
    private void resetToDefaultState() {
        if(mCurrentStateId.equals(RulePathState.getStateName(RulePathState.STATE_RETURN_TO_CAMERA))) {
            mCurrentStateId = RulePathState.getStateName(RulePathState.STATE_CAMERA_SETTING);
        }
    }

    /**
     * A missing slot picks picture (0) if supported, else record (1); if neither is supported the
     * sentinel stays and leads to capture. Example: slot -1000 with the picture state supported
     * gives 0, so processCapture runs.
     */
    private void processShootingMode(int stateId, int slotValue, boolean checkLastState) {
        if (slotValue == INVALID_VALUE || slotValue == INVALID_PARAM_TYPE) {
            if (isStateSupported(RulePathState.getStateName(RulePathState.STATE_PICTUREMODE))) {
                slotValue = 0;
            } else if (isStateSupported(RulePathState.getStateName(RulePathState.STATE_RECORDMODE))) {
                slotValue = 1;
            }
        }
        mTargetFacingId = slotValue;
        // 1 means record; every other value, sentinels included, captures.
        if (slotValue == CAMERA_FACING_BACK) {
            new Thread(() -> processVideoRecord(stateId, checkLastState)).start();
        } else {
            new Thread(() -> processCapture(stateId)).start();
        }
        // Runs on the handler thread right away, before the worker thread reports.
        resetToDefaultState();
    }

    /**
     * Only state 300 is handled; other ids log and return without finishing the action.
     */
    private void processMultiValueSetting(int stateId, int slotValue, boolean checkLastState) {
        Log.v(TAG, "processStateTypeChangeSettingByMultiValue");
        switch(stateId) {
            case 300:
                // Starts as ALREADY_END, so an unchanged timer reports that the value was already
                // set.
                int nlgType = RESULT_RET_CODE_MODE_CHANGE_ALREADY_END;
                switch (slotValue) {
                    case INVALID_VALUE:
                        nlgType = RESULT_RET_CODE_CONTROLLED_BY_KAKEO;
                        break;
                    case INVALID_PARAM_TYPE:
                        nlgType = RESULT_RET_CODE_UNSUPPORTED;
                        break;
                    default:
                        if (mCachedCameraFacing == -1) {
                            mCachedCameraFacing = mCameraSettings.getCameraFacing();
                        }
                        // Example: cached front facing, front timer 3, slot 10: the timer becomes
                        // 10 and nlgType MODE_CHANGE_END; slot 3 leaves it at ALREADY_END.
                        if (mCachedCameraFacing == CAMERA_FACING_FRONT) {
                            if (mCameraSettings.getFrontTimer() != slotValue) {
                                mCameraSettings.setFrontTimer(slotValue);
                                nlgType = RESULT_RET_CODE_MODE_CHANGE_END;
                            }
                        } else {
                            if (mCameraSettings.getBackTimer() != slotValue) {
                                mCameraSettings.setBackTimer(slotValue);
                                nlgType = RESULT_RET_CODE_MODE_CHANGE_END;
                            }
                        }
                        break;
                }
                // Only the last state reports an NLG; an earlier unsupported step reports a
                // failure, which ends the sequence, while any other earlier step just advances.
                if(checkLastState) {
                    finishWithNlg(true, stateId, nlgType);
                } else {
                    if(nlgType == RESULT_RET_CODE_UNSUPPORTED) {
                        finishWithNlg(false, stateId, nlgType);
                    } else {
                        finishAction(true);
                    }
                }
                break;
            default:
                Log.v(TAG, "default: id : " + stateId);
                break;
        }
    }

    /**
     * State 301 sets the timer of the cached facing to 0; other ids log and return without
     * finishing.
     */
    private void processSingleValueSetting(int stateId, boolean checkLastState) {
        Log.v(TAG, "processStateTypeChangeSettingBySingleValue");
        switch(stateId) {
            case 301:
                {
                    if (mCachedCameraFacing == -1) {
                        mCachedCameraFacing = mCameraSettings.getCameraFacing();
                    }
                    int timerValue = 0;
                    if (mCachedCameraFacing == CAMERA_FACING_FRONT) {
                        // Last state: an already-zero timer reports ALREADY_END and returns,
                        // otherwise it is set and MODE_CHANGE_END reported. Earlier states set it
                        // and advance without an NLG.
                        if (checkLastState) {
                            if (finishIfTimerEquals(stateId, mCameraSettings.getFrontTimer(), timerValue)) {
                                return;
                            }
                            mCameraSettings.setFrontTimer(timerValue);
                            finishWithNlg(true, stateId, RESULT_RET_CODE_MODE_CHANGE_END);
                        } else {
                            mCameraSettings.setFrontTimer(timerValue);
                            finishAction(true);
                        }
                    } else {
                        if (checkLastState) {
                            if (finishIfTimerEquals(stateId, mCameraSettings.getBackTimer(), timerValue)) {
                                return;
                            }
                            mCameraSettings.setBackTimer(timerValue);
                            finishWithNlg(true, stateId, RESULT_RET_CODE_MODE_CHANGE_END);
                        } else {
                            mCameraSettings.setBackTimer(timerValue);
                            finishAction(true);
                        }
                    }
                }
                break;
            default:
                Log.v(TAG, "default: id : " + stateId);
                break;
            }
    }

    /**
     * State 204 sends ACTION_START_MY_EMOJI_MAKER_BY_BIXBY as a local broadcast on the activity's
     * context, so mActivity must be non-null; success is reported whether or not this is the last
     * state.
     */
    private void processLaunchToOtherApp(int stateId) {
        Log.v(TAG, "processStateTypeLaunchToOtherApp : " + stateId);
        switch (stateId) {
            case 204:{
                Intent launch = new Intent(ACTION_START_MY_EMOJI_MAKER_BY_BIXBY);
                EmojiLocalBroadcastManager.send(mActivity.getContext(), launch);
                finishWithNlg(true, stateId, RESULT_RET_CODE_MODE_CHANGE_END);
                break;
            }
            default:
                Log.v(TAG, "default: id : " + stateId);
                break;
        }
    }

    /**
     * For state 100 only the last state records its name and asks the command receiver to launch
     * settings; a refusal reports WRONG_CAMERA_STATUS, and without an activity success is reported
     * directly. Earlier states advance without launching.
     */
    private void processShowMenu(int stateId, boolean checkLastState) {
        Log.v(TAG, "processStateTypeShowMenu");
        switch(stateId) {
            case 100:
                if (checkLastState) {
                    mCurrentStateId = RulePathState.getStateName(stateId);
                    if (mActivity != null) {
                        if(mActivity.getCommandReceiver().onLaunchSettingsActivity()) {
                            finishWithNlg(true, stateId, RESULT_RET_CODE_MODE_CHANGE_END);
                        } else {
                            finishWithNlg(true, stateId, RESULT_RET_CODE_WRONG_CAMERA_STATUS);
                        }
                    } else {
                        finishWithNlg(true, stateId, RESULT_RET_CODE_MODE_CHANGE_END);
                    }
                } else {
                    finishAction(true);
                }
                break;
            default:
                Log.v(TAG, "default: id : " + stateId);
                break;
        }
    }

    /**
     * Entry point for each state; it sets mCurrentActionState before any early finish, since
     * finishAction reads it to choose how to continue.
     */
    private void processState(ActionStateSet.ActionState state) {
        if(state == null) {
            Log.e(TAG, "processState, state is null");
            return;
        }

        String stateIdName = RulePathState.getStateName(state.getStateId());
        mCurrentActionState = state;
        // The round trip through the name filters out ids RulePathState does not know; -1 fails
        // the action.
        int stateId = RulePathState.findStateId(stateIdName);
        if (stateId == -1) {
            Log.v(TAG, "Can't process unknown processId");
            finishAction(false);
            return;
        }

        // A capture or recording in progress fails the action rather than deferring it.
        if (mActivity != null && (mActivity.isCapturing() || mActivity.isRecording())) {
            Log.v(TAG, "Can't process on capturing or recording");
            finishAction(false);
            return;
        }

        int requestGroupType = RulePathState.getStateKind(stateId);
        Log.v(TAG, "processState - stateIdName :" + stateIdName + ", requestGroupType : " + requestGroupType);
        // The message carries the parsed params, so the handler works from stateId and value
        // alone.
        BixbyCmdParams params = parseBixbyParams(state);
        long delay = 0;
        Message msg = new Message();
        msg.what = MSG_BIXBY_CMD;
        msg.obj = params;

        switch (requestGroupType) {
            // Switches only for a valid value that differs from the current facing; otherwise
            // reports MODE_CHANGE_END at once. Both paths return, so this kind posts no message
            // here.
            case STATE_GROUP_TYPE_CAMERA_FACING:
                if (params.value != INVALID_VALUE && params.value != INVALID_PARAM_TYPE
                        && mCameraSettings.getCameraFacing() != params.value) {
                    changeCameraFacing(stateId);
                    return;
                }
                finishWithNlg(true, stateId, RESULT_RET_CODE_MODE_CHANGE_END);
                return;

            // These kinds are left entirely to the handler.
            case STATE_GROUP_TYPE_CHANGE_SETTING_BY_SINGLE_VALUE:
            case STATE_GROUP_TYPE_CHANGE_SETTING_BY_MULTI_VALUE:
            case STATE_GROUP_TYPE_LAUNCH_TO_OTHER_APP:
            case STATE_GROUP_TYPE_SHOW_MENU:
                break;

            case STATE_GROUP_TYPE_SHOOTING_MODE_EXEC:
                // Value 1 (record) is delayed by EXECUTE_DELAY; a capture request is posted with
                // no delay.
                if (params.value == 1) {
                    delay = EXECUTE_DELAY;
                }
                mIsWaitingResult = true;
                break;

            // Without an activity nothing is launched: a non-zero fragment sends command 12 and
            // the state succeeds; with one, the handler launches settings.
            case STATE_GROUP_TYPE_LAUNCH_ACTIVITY:
                mCurrentStateId = stateIdName;
                if(mActivity == null) {
                    if(mCurrentFragment != 0) {
                        mCommandListener.onExecutorCommand(12);
                    }
                    finishAction(true);
                    return;
                }
                break;

            // Tells the listener the facing, then posts a message whose kind the handler only
            // logs.
            case STATE_GROUP_TYPE_EXEC_KEY_EVENT:
                mCurrentStateId = stateIdName;
                notifyCameraFacing();
                break;

            case STATE_GROUP_TYPE_SHOOTING_MODE:
                // Already on the requested facing: the last state reports ALREADY_END, an earlier
                // one advances. Otherwise the handler switches and the result arrives through
                // onEmpty.
                if (params.value == mCameraSettings.getCameraFacing()) {
                    if (isLastState()) {
                        finishWithNlg(true, stateId, RESULT_RET_CODE_MODE_CHANGE_ALREADY_END);
                    } else {
                        finishAction(true);
                    }
                    return;
                }
                mIsWaitingResult = true;
                waitEmptyRequest();
                break;

            // Unknown kinds are skipped as successful.
            default:
                finishAction(true);
                return;
        }

        // delay is 0 except for a record request.
        mExecutorHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Keeps at most one pending message of msgId, dropping any earlier one; delay 0 still queues
     * the message rather than running it inline.
     */
    private void postDelayMsg(int msgId, long delay) {
        if(mExecutorHandler.hasMessages(msgId)) {
            mExecutorHandler.removeMessages(msgId);
        }
        if(delay == 0) {
            mExecutorHandler.sendEmptyMessage(msgId);
        } else {
            mExecutorHandler.sendEmptyMessageDelayed(msgId, delay);
        }
    }

    /**
     * Synchronized because it is reached from the main handler and from the worker threads started
     * by processShootingMode.
     */
    private synchronized void finishAction(boolean isSuccess) {
        Log.v(TAG, "manager.sendResult, success : " + isSuccess);
        // Does nothing before initBixby has set mSbixby or after deInitialize.
        if(mSbixby != null) {
            mNlgType = 0;
            mIsWaitingResult = false;
            // After the camera state, completeState is called when the peeked next state is
            // return-to-camera, and the next state is always scheduled, whatever isSuccess is.
            if(mCurrentActionState != null && mCurrentActionState.getStateId() == RulePathState.STATE_CAMERA) {
                ActionStateSet.ActionState nextState = ActionStateSet.peekState();
                if (nextState != null && nextState.getStateId() == RulePathState.STATE_RETURN_TO_CAMERA) {
                    ActionStateSet.completeState();
                }
                mExecutorHandler.sendEmptyMessageDelayed(MSG_EXECUTE_NEXT_STATE, EXECUTE_DELAY);
            } else if(!isLastState() && isSuccess) {
                ActionStateSet.completeState();
                if(mCurrentActionState != null && RulePathState.getStateKind(mCurrentActionState.getStateId()) != STATE_GROUP_TYPE_LAUNCH_ACTIVITY) {
                    mExecutorHandler.sendEmptyMessageDelayed(MSG_EXECUTE_NEXT_STATE, EXECUTE_DELAY);
                }
            } else {
                // Failure or the last state ends the sequence: the facing cache is cleared and the
                // queue reset.
                mCachedCameraFacing = -1;
                ActionStateSet.reset();
                Log.v(TAG, "Complete bixby action");
            }
        }
    }

    /**
     * Joins the init thread first so mSbixby and mCurrentActionState are set before deciding.
     */
    private void sendResultForState(boolean isSuccess, String stateIdName) {
        Log.v(TAG, "sendResult, success : " + isSuccess + ", stateId : " + stateIdName);
        try {
            if(mInitBixbyApiThread != null) {
                mInitBixbyApiThread.join();
            }
        } catch(InterruptedException interruptedException) {
        }

        Log.v(TAG, "mLastNlgErrorType : " + mNlgType);
        // Pending camera switch from changeCameraFacing: for shooting-mode-exec states, or when
        // the first param's type is 1, MSG_FINISH_BIXBY_CMD re-runs the current state. Example:
        // after a front to back switch, onEmpty calls sendResult, this branch posts the message,
        // and processState finds the facing already matching and reports MODE_CHANGE_END.
        if (mNlgType == RESULT_RET_CODE_CAMERA_IN_USE_BY_ANOTHER_APP) {
            List<ActionStateSet.ActionParam> paramList = mCurrentActionState.getParams();
            Log.v(TAG, "current Request state : " + mCurrentActionState.getStateId());
            int type = RulePathState.getStateKind(mCurrentActionState.getStateId());
            if (STATE_GROUP_TYPE_SHOOTING_MODE_EXEC == type) {
                mNlgType = 0;
                mIsWaitingResult = false;
                postDelayMsg(MSG_FINISH_BIXBY_CMD, 0);
            } else if (paramList != null && !paramList.isEmpty()) {
                String paramName = paramList.get(0).getValue();
                int paramType = RulePathParam.getParamType(paramName);
                if(paramType == 1) {
                    mNlgType = 0;
                    mIsWaitingResult = false;
                    postDelayMsg(MSG_FINISH_BIXBY_CMD, 0);
                }
            }
        } else if(stateIdName != null) {
            if (mCurrentActionState != null) {
                Log.v(TAG, "current Request state : " + mCurrentActionState.getStateId());
                if(RulePathState.findStateId(stateIdName) == mCurrentActionState.getStateId()) {
                    finishAction(isSuccess);
                } else {
                    Log.v(TAG, "ignore senResult");
                }
            }
        } else if(mNlgType == RESULT_RET_CODE_SUCCESS) {
            if(isLastState()) {
                finishWithNlg(isSuccess, mCurrentActionState.getStateId(), RESULT_RET_CODE_MODE_CHANGE_END);
            } else {
                finishAction(isSuccess);
            }
        }
    }

    /**
     * Records resultType in mNlgType, picks a screen parameter by the state's category and result,
     * and sends the result with an NLG string paramName_attrName_attrValue. SUCCESS and
     * MODE_CHANGE_END match no branch in any category, so their nlg stays null.
     */
    private void requestNlg(int stateId, int resultType) {
        Log.v(TAG, "requestNLG, stateId = " + stateId + ", type = " + resultType);
        NlgIdMap.ScreenParam screenParams = null;
        mNlgType = resultType;

        // NLG category of the state decides which screen parameter is reported
        int stateType = NlgIdMap.getStateCategory(stateId);
        switch(stateType) {
            case 1:
                // CONTROLLED_BY_KAKEO is reported differently for the last state than for an
                // earlier one; result 3 has an entry only in this category.
                if (resultType == RESULT_RET_CODE_CONTROLLED_BY_KAKEO) {
                    if (isLastState()) {
                        screenParams = NlgIdMap.createScreenParam("Mode", 8);
                    } else {
                        screenParams = NlgIdMap.createScreenParam("CurrentMode", 10);
                    }
                } else if(resultType == RESULT_RET_CODE_MODE_CHANGE_ALREADY_END) {
                    screenParams = NlgIdMap.createScreenParam("Mode", 13);
                } else if(resultType == 3) {
                    screenParams = NlgIdMap.createScreenParam("Mode", 15);
                } else if(resultType == RESULT_RET_CODE_CAMERA_IN_USE) {
                    screenParams = NlgIdMap.createScreenParam("Mode", 4);
                } else if(resultType == RESULT_RET_CODE_UNSUPPORTED) {
                    screenParams = NlgIdMap.createScreenParam("Mode", 10);
                } else if(resultType == RESULT_RET_CODE_WRONG_CAMERA_STATUS) {
                    screenParams = NlgIdMap.createScreenParam("Mode", 12);
                }
                break;

            case 3:
                // This category names the setting itself; STATE_SETTING is reported under the
                // camera-setting name.
                if (stateId == RulePathState.STATE_SETTING) {
                    stateId = RulePathState.STATE_CAMERA_SETTING;
                }
                if(resultType == RESULT_RET_CODE_CONTROLLED_BY_KAKEO) {
                    screenParams = NlgIdMap.createScreenParam(RulePathState.getStateName(stateId), 8);
                } else if(resultType == RESULT_RET_CODE_MODE_CHANGE_ALREADY_END) {
                    screenParams = NlgIdMap.createScreenParam(RulePathState.getStateName(stateId), 13);
                } else if(resultType == RESULT_RET_CODE_UNSUPPORTED) {
                    screenParams = NlgIdMap.createScreenParam(RulePathState.getStateName(stateId), 10);
                } else if(resultType == RESULT_RET_CODE_WRONG_CAMERA_STATUS) {
                    screenParams = NlgIdMap.createScreenParam(RulePathState.getStateName(stateId), 12);
                }
                break;

            case 6:
                // Only FAILED_GETTING_CAMERA_ID gets a parameter here, naming video when
                // mTargetFacingId is 1 and picture otherwise.
                if (resultType == RESULT_RET_CODE_FAILED_GETTING_CAMERA_ID) {
                    if (mTargetFacingId == CAMERA_FACING_BACK) {
                        screenParams = NlgIdMap.createScreenParam("ShootingVideo", 10);
                    } else {
                        screenParams = NlgIdMap.createScreenParam("ShootingPicture", 10);
                    }
                }
                break;

            default:
                // All other categories use the generic SettingValue name.
                if(resultType == RESULT_RET_CODE_CONTROLLED_BY_KAKEO) {
                    screenParams = NlgIdMap.createScreenParam("SettingValue", 8);
                } else if(resultType == RESULT_RET_CODE_MODE_CHANGE_ALREADY_END) {
                    screenParams = NlgIdMap.createScreenParam("SettingValue", 13);
                } else if(resultType == RESULT_RET_CODE_UNSUPPORTED) {
                    screenParams = NlgIdMap.createScreenParam("SettingValue", 10);
                } else if(resultType == RESULT_RET_CODE_WRONG_CAMERA_STATUS) {
                    screenParams = NlgIdMap.createScreenParam("SettingValue", 12);
                }
                break;
        }

        String nlg = null;
        if(screenParams != null) {
            nlg = screenParams.paramName + "_" + screenParams.attrName + "_" + screenParams.attrValue;
        }

        // Reported success depends on resultType only, not on the isSuccess that finishWithNlg
        // later passes to finishAction.
        ActionStateSet.sendResult(resultType == RESULT_RET_CODE_SUCCESS || resultType == RESULT_RET_CODE_MODE_CHANGE_END, nlg, null);
        // Raised here and cleared by finishAction, which finishWithNlg calls right after.
        mIsWaitingResult = true;
        resetToDefaultState();
    }

    /**
     * Reports ALREADY_END and returns true when the timer already holds finishValue; callers must
     * return then.
     */
    private boolean finishIfTimerEquals(int stateId, int timerValue, int finishValue) {
        if (timerValue == finishValue) {
            finishWithNlg(true, stateId, RESULT_RET_CODE_MODE_CHANGE_ALREADY_END);
            return true;
        }
        return false;
    }

    /**
     * Snapshots the facing cache and last-state flag before requestNlg and finishAction, since
     * finishAction may reset the queue and clear the cache.
     */
    private void finishWithNlg(boolean isSuccess, int stateId, int resultType) {
        int cachedCameraFacing = mCachedCameraFacing;
        final boolean checkLastState = isLastState();
        requestNlg(stateId, resultType);
        finishAction(isSuccess);
        // Without a camera activity, a successful last step is followed by synthetic state 400,
        // run synchronously with the cached facing restored so it sees the same facing as the
        // finished sequence.
        if(mActivity == null && checkLastState) {
            if (resultType == RESULT_RET_CODE_MODE_CHANGE_ALREADY_END || resultType == RESULT_RET_CODE_MODE_CHANGE_END) {
                ActionStateSet.ActionState returnState = new ActionStateSet.ActionState(400, null);
                mCachedCameraFacing = cachedCameraFacing;
                processState(returnState);
            }
        }
    }

    /**
     * A cached facing wins; otherwise fragments 1, 3 and 5 mean back, 2, 4 and 6 front, and any
     * other uses the current setting. Front sends command 11, anything else 10; e.g. no cache and
     * fragment 4 give 11.
     */
    private void notifyCameraFacing() {
        int cameraFacing = mCachedCameraFacing;
        if (cameraFacing == -1) {
            switch (mCurrentFragment) {
                case 1:
                case 3:
                case 5:
                    cameraFacing = CAMERA_FACING_BACK;
                    break;
                case 2:
                case 4:
                case 6:
                    cameraFacing = CAMERA_FACING_FRONT;
                    break;
                default:
                    cameraFacing = mCameraSettings.getCameraFacing();
                    break;
            }

        }
        if (cameraFacing == CAMERA_FACING_FRONT) {
            notifyExecutorCommand(11);
        } else {
            notifyExecutorCommand(10);
        }
    }

    /**
     * mNlgType is set before switching so sendResultForState re-runs the state once the switch
     * completes; mActivity must be non-null.
     */
    private void changeCameraFacing(int stateId) {
        mNlgType = RESULT_RET_CODE_CAMERA_IN_USE_BY_ANOTHER_APP;
        mIsWaitingResult = true;

        // An accepted switch waits for the engine queue to drain; onEmpty then calls sendResult.
        if(mActivity.getCommandReceiver().onSwitchCameraSelect()) {
            waitEmptyRequest();
            Log.v(TAG, "change CameraFacing");
        } else {
            Log.v(TAG, "fail change CameraFacing");
            // A refusal while the engine is busy retries after RETRY_DELAY; with an idle engine it
            // reports WRONG_CAMERA_STATUS and fails.
            if(!mEngine.isRequestQueueEmpty()) {
                mIsWaitingResult = false;
                postDelayMsg(MSG_CHANGE_CAMERA_FACING, RETRY_DELAY);
            } else {
                finishWithNlg(false, stateId, RESULT_RET_CODE_WRONG_CAMERA_STATUS);
            }
        }
    }

    /**
     * Reads the first param's getValue as the param name and getType as the slot, plus the second
     * param's getType; value stays INVALID_VALUE with no params or with a param type outside 0 to
     * 4.
     */
    private BixbyCmdParams parseBixbyParams(ActionStateSet.ActionState state) {
        BixbyCmdParams params = new BixbyCmdParams();
        params.stateId = state.getStateId();
        params.value = INVALID_VALUE;

        List<ActionStateSet.ActionParam> paramList = state.getParams();
        if((paramList != null) && !paramList.isEmpty()) {
            String paramName = paramList.get(0).getValue();
            String slotValue = paramList.get(0).getType();
            String slotValueType = "";
            String slotValueType2 = "";
            slotValueType = paramList.get(0).getName();
            if (paramList.size() > 1) {
                slotValueType2 = paramList.get(1).getType();
            }

            Log.v(TAG, "getBixbyParam : paramName :" + paramName + " slotValue : " + slotValue + " " + slotValueType2 + " slotValueType : " + slotValueType);

            // Both slots empty skip parsing, leaving INVALID_VALUE.
            if(("".equals(slotValue) && "".equals(slotValueType2))) {
                Log.v(TAG, "slotValue is null");
            } else {
                int paraType = RulePathParam.getParamType(paramName);
                switch(paraType) {
                    // Types 1 and 2 turn the number into a facing: 0 gives CAMERA_FACING_BACK (1),
                    // any other integer CAMERA_FACING_FRONT (0); e.g. "2" gives 0 and "abc" gives
                    // INVALID_PARAM_TYPE.
                    case 1:
                    case 2:
                        try {
                            int maxValue = Integer.parseInt(slotValue);
                            if (maxValue == 0) {
                                params.value = CAMERA_FACING_BACK;
                            } else {
                                params.value = CAMERA_FACING_FRONT;
                            }
                        } catch (NumberFormatException nfe) {
                            params.value = INVALID_PARAM_TYPE;
                            Log.v(TAG, "Unsupported param type : " + slotValue);
                        }
                        break;

                    // Types 0, 3 and 4 keep the integer as is, e.g. "10" gives 10.
                    case 0:
                    case 3:
                    case 4:
                        try {
                            int maxValue = Integer.parseInt(slotValue);
                            params.value = maxValue;
                        } catch (NumberFormatException nfe) {
                            params.value = INVALID_PARAM_TYPE;
                            Log.v(TAG, "Unsupported param type : " + slotValue);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return params;
    }

    /**
     * Pending messages are dropped first so no state runs during teardown, then the init thread is
     * joined so initBixby cannot register the callback after it is cleared.
     */
    @Override
    public void deInitialize() {
        Log.v(TAG, "deInitialize");
        if(mExecutorHandler.hasMessages(MSG_FINISH_BIXBY_CMD)) {
            mExecutorHandler.removeMessages(MSG_FINISH_BIXBY_CMD);
        }

        if(mExecutorHandler.hasMessages(MSG_EXECUTE_NEXT_STATE)) {
            mExecutorHandler.removeMessages(MSG_EXECUTE_NEXT_STATE);
        }

        if(mExecutorHandler.hasMessages(MSG_CHANGE_CAMERA_FACING)) {
            mExecutorHandler.removeMessages(MSG_CHANGE_CAMERA_FACING);
        }

        if(mExecutorHandler.hasMessages(MSG_BIXBY_CMD)) {
            mExecutorHandler.removeMessages(MSG_BIXBY_CMD);
        }
        try {
            if(mInitBixbyApiThread != null) {
                mInitBixbyApiThread.join();
                mInitBixbyApiThread = null;
            }
        } catch(InterruptedException interruptedException) {
        }

        // The queue is kept when the current state is setting-related or there is no current
        // state, and reset otherwise.
        if(mCurrentActionState != null
                && !ActionStateSet.isSettingRelatedState(mCurrentActionState.getStateId())) {
            ActionStateSet.reset();
        }

        ActionStateSet.setCurrentActivity(null);
        mStateHandler.updateStateChange(null);
        // Clearing mSbixby turns later finishAction calls into no-ops.
        mSbixby = null;
        mCommandListener = null;
        mIsBixbyCapturing = false;

        if (mContext != null) {
            EmojiLocalBroadcastManager.unregister(mContext, mReceiver);
        }
        // Cleared after the receiver that reads it is unregistered.
        mActivity = null;
    }

    @Override
    public void initialize(CameraContext observer, Engine engine) {
        Log.v(TAG, "initialize");
        // Set before the init thread starts because initBixby branches on it.
        mActivity = observer;
        IntentFilter actionFilter = new IntentFilter();
        // Audio and picture-saved actions are registered only with a camera activity;
        // ACTION_EXECUTE_BIXBY always is.
        if(mActivity != null) {
            actionFilter.addAction(ACTION_AUDIO_LOSS);
            actionFilter.addAction(ACTION_AUDIO_GAIN);
            actionFilter.addAction(ACTION_PICTURE_SAVED);
        }
        actionFilter.addAction(ACTION_EXECUTE_BIXBY);
        EmojiLocalBroadcastManager.register(mContext, mReceiver, actionFilter);

        mEngine = engine;
        if(mEngine != null) {
            mEngine.registerRequestQueueEmptyListener(this.getRequestQueueEmptyListener());
        }

        // SDK setup runs off the calling thread; sendResultForState and deInitialize join it
        // before relying on what it sets.
        mInitBixbyApiThread = new Thread(() -> {
            initBixby();
        });
        mInitBixbyApiThread.setName("mInitBixbyApiThread");
        mInitBixbyApiThread.start();
    }

    private CameraExecutorManagerImpl getRequestQueueEmptyListener() {
        return this;
    }

    /**
     * The engine may call this while requests remain, so the queue is rechecked; the flag is
     * cleared before sendResult so one wait yields one report.
     */
    @Override
    public void onEmpty() {
        if(mIsWaitEmptyRequest) {
            Log.v(TAG, "onEmpty");
            if(mEngine != null && !mEngine.isRequestQueueEmpty()) {
                Log.v(TAG, "onEmpty, isRequestQueueEmpty = " + mEngine.isRequestQueueEmpty());
                return;
            }
            mIsWaitEmptyRequest = false;
            sendResult();
        }
    }

    /**
     * Order: a pending camera switch replaces any queued switch message with an immediate one and
     * reports nothing; next, a launch result for the camera state; else a generic result for the
     * current state.
     */
    @Override
    public void sendResult() {
        if(mNeedToSwitchCamera) {
            mNeedToSwitchCamera = false;
            if(mExecutorHandler.hasMessages(MSG_CHANGE_CAMERA_FACING)) {
                mExecutorHandler.removeMessages(MSG_CHANGE_CAMERA_FACING);
            }
            mExecutorHandler.sendEmptyMessage(MSG_CHANGE_CAMERA_FACING);
        } else if(mIsBixbyLaunch) {
            mIsBixbyLaunch = false;
            String stateIdName = RulePathState.getStateName(RulePathState.STATE_CAMERA);
            sendResultForState(true, stateIdName);
        } else {
            sendResultForState(true, null);
        }
    }

    @Override
    public void waitEmptyRequest() {
        Log.v(TAG, "waitEmptyRequest");
        mIsWaitEmptyRequest = true;
    }

    /**
     * value holds a slot integer, a facing code or one of the two sentinels.
     */
    private static class BixbyCmdParams {
        public int stateId;
        public int value;
    }

    /**
     * Static with a weak reference, so queued messages do not keep the manager alive; messages for
     * a collected manager are dropped.
     */
    private static class ExecutorHandler extends Handler {
        private final WeakReference<CameraExecutorManagerImpl> mExecuter;

        public ExecutorHandler(CameraExecutorManagerImpl emojiBixbyExecutor) {
            super(Looper.getMainLooper());
            mExecuter = new WeakReference<>(emojiBixbyExecutor);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "handleMessage msg : " + msg.what);
            CameraExecutorManagerImpl executor = mExecuter.get();
            if(executor == null) {
                return;
            }
            switch(msg.what) {
                case MSG_BIXBY_CMD: {
                    BixbyCmdParams params = (BixbyCmdParams)msg.obj;
                    final int stateId = params.stateId;
                    final int slotValue = params.value;
                    int requestGroupType = RulePathState.getStateKind(stateId);
                    // Reset to SUCCESS so a later sendResult for this action takes the plain
                    // completion branch in sendResultForState.
                    executor.mNlgType = RESULT_RET_CODE_SUCCESS;
                    switch(requestGroupType) {
                        case STATE_GROUP_TYPE_CAMERA_FACING:
                            // Without a pending result the action finishes now; otherwise it waits
                            // for the engine queue to drain.
                            if(!executor.mIsWaitingResult) {
                                executor.finishAction(true);
                            } else {
                                executor.waitEmptyRequest();
                            }
                            break;
                        case STATE_GROUP_TYPE_LAUNCH_ACTIVITY:
                            // Launch-activity states finish without finishAction scheduling the
                            // next state.
                            executor.mActivity.getCommandReceiver().onLaunchSettingsActivity();
                            executor.finishAction(true);
                            break;
                        case STATE_GROUP_TYPE_CHANGE_SETTING_BY_SINGLE_VALUE:
                            executor.processSingleValueSetting(stateId, executor.isLastState());
                            break;
                        case STATE_GROUP_TYPE_CHANGE_SETTING_BY_MULTI_VALUE:
                            executor.processMultiValueSetting(stateId, slotValue, executor.isLastState());
                            break;
                        case STATE_GROUP_TYPE_SHOW_MENU:
                            executor.processShowMenu(stateId, executor.isLastState());
                            break;
                        case STATE_GROUP_TYPE_LAUNCH_TO_OTHER_APP:
                            executor.processLaunchToOtherApp(stateId);
                            break;
                        case STATE_GROUP_TYPE_SHOOTING_MODE_EXEC:
                            executor.processShootingMode(stateId, slotValue, executor.isLastState());
                            break;
                        case STATE_GROUP_TYPE_SHOOTING_MODE:
                            // Switch for a shooting-mode state; a refusal retries through
                            // MSG_CHANGE_CAMERA_FACING after RETRY_DELAY.
                            if(executor.mActivity.getCommandReceiver().onSwitchCameraSelect()) {
                                executor.waitEmptyRequest();
                            } else {
                                executor.mIsWaitEmptyRequest = false;
                                Log.v(TAG, "fail change CameraFacing");
                                executor.postDelayMsg(MSG_CHANGE_CAMERA_FACING, RETRY_DELAY);
                            }
                            break;
                        default:
                            Log.v(TAG, "default case : nothing to do");
                            break;
                    }
                    break;
                }
                case MSG_FINISH_BIXBY_CMD:
                    // Re-runs the current state, as posted by sendResultForState after a camera
                    // switch.
                    executor.processState(executor.mCurrentActionState);
                    break;
                case MSG_EXECUTE_NEXT_STATE:
                    // Peeks without removing; finishAction completes the state later.
                    executor.processState(ActionStateSet.peekState());
                    break;
                case MSG_CHANGE_CAMERA_FACING:
                    // An accepted switch waits for the engine queue to drain before reporting.
                    if(executor.mActivity.getCommandReceiver().onSwitchCameraSelect()) {
                        executor.waitEmptyRequest();
                        Log.v(TAG, "change CameraFacing");
                        break;
                    }

                    // Retries while a notification exists or the engine queue is busy; otherwise
                    // the action fails without an NLG, ending the sequence unless the current
                    // state is STATE_CAMERA.
                    if(executor.mCameraSettings.isNotificationExist()) {
                        Log.v(TAG, "fail change CameraFacing retry");
                        Log.v(TAG, "sendResult, isNotificationExist = " + executor.mCameraSettings.isNotificationExist());
                        executor.mIsWaitEmptyRequest = false;
                        executor.postDelayMsg(MSG_CHANGE_CAMERA_FACING, RETRY_DELAY);
                    } else if(!executor.mEngine.isRequestQueueEmpty()) {
                        executor.mIsWaitEmptyRequest = false;
                        executor.postDelayMsg(MSG_CHANGE_CAMERA_FACING, RETRY_DELAY);
                    } else {
                        Log.v(TAG, "fail change CameraFacing");
                        executor.finishAction(false);
                    }
                    break;
            }
        }
    }
}
