/*
 * Shows one-time or rate-limited popup guides (take picture, create emoji, mini motion, play
 * drawing) in response to setting changes and plane detection. Counters and first-use flags
 * persist in shared preferences. popupGuideShowing and createEmojiPopupShown track what the view
 * currently shows and are cleared by dismissPopupGuide. Event-bus events, create mode turning on
 * and the back key all dismiss the guide. A local configuration-change receiver, registered in
 * start() and unregistered in stop(), refreshes the layout direction only when the display
 * rotation actually changed.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.aremoji.camera.contract.PopupGuideContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.plugin.PlugInStickerStorage;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class PopupGuidePresenter extends AbstractPresenter<PopupGuideContract.View> implements PopupGuideContract.Presenter,
        CameraSettings.CameraSettingChangedListener, Engine.PlaneDetectListener, CameraFlexStateManager.FlexStateChangedListener {

    private static final String TAG = "PopupGuidePresenter";

    private boolean popupGuideShowing = false;
    private boolean createEmojiPopupShown = false;
    /**
     * Static, so the play-drawing popup appears at most once per process, on top of the persisted
     * three-time limit.
     */
    private static boolean playDrawingGuideShown = false;
    private int flexState = CameraFlexStateManager.NONE;

    /**
     * Last rotation seen by the receiver; -1 means none has been recorded since start, and stop()
     * restores it.
     */
    private int savedRotation = -1;

    BroadcastReceiver configurationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action = " + action);

            if (action == null) {
                return;
            }

            switch (action) {
                case EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED:
                    int currentRotation = ScreenUtil.getDisplayRotation(mCameraContext.getActivity());
                    // Broadcasts without a rotation change, such as repeated configuration changes
                    // at the same rotation, do not re-layout the guide.
                    if (savedRotation != currentRotation) {
                        mView.updateLayoutDirection();
                        savedRotation = currentRotation;
                    }
                    break;
            }
        }
    };

    public PopupGuidePresenter(CameraContext cameraContext, Engine engine, PopupGuideContract.View view) {
        super(cameraContext, engine, view);
    }

    @Override
    public void start() {
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.STICKER, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);
        mEngine.registerPlaneDetectListener(this);
        EventBus.getDefault().register(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED);
        EmojiLocalBroadcastManager.register(mCameraContext.getContext(), configurationReceiver, filter);
        // Called once at start because no broadcast may arrive before the first layout.
        mView.updateLayoutDirection();
    }

    @Override
    public void stop() {
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.STICKER, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);
        mEngine.unregisterPlaneDetectListener(this);
        EventBus.getDefault().unregister(this);

        EmojiLocalBroadcastManager.unregister(mCameraContext.getContext(), configurationReceiver);

        savedRotation = -1;
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        Log.v(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + value);

        switch (key) {
            case AR_EMOJI_MODE:
            case STICKER:
                // While create mode is on no popup is shown; the CREATE_MODE case has already
                // dismissed any guide.
                if (mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_ON) {
                    return;
                }

                // For a mode change the decision is made on the current sticker id, so value
                // always holds a sticker id from here on.
                if (!key.equals(CameraSettings.Key.STICKER)) {
                    value = mCameraSettings.getStickerId();
                }

                if (value != CameraSettings.STICKER_NONE && !mCameraSettings.isCharacterDownloadable(value)) {
                    if (value == CameraSettings.STICKER_CREATE) {
                        // Re-selecting the create sticker while its popup is still marked shown
                        // keeps it without showing it again; a mode change instead re-evaluates it
                        // through showCreateEmojiPopup.
                        if (key.equals(CameraSettings.Key.STICKER) && createEmojiPopupShown) {
                            popupGuideShowing = true;
                        } else {
                            popupGuideShowing = createEmojiPopupShown = showCreateEmojiPopup();
                        }
                    } else {
                        // In mirror mode every selection or mode change counts toward the
                        // mini-motion cycle; outside mirror mode only a sticker change can show
                        // the take-picture popup, and a mode change shows nothing.
                        if (mCameraSettings.getArEmojiMode() == CameraSettings.MODE_MIRROR) {
                            popupGuideShowing = showMiniMotionPopup();
                        } else if (key.equals(CameraSettings.Key.STICKER)) {
                            popupGuideShowing = showTakePicturePopup();
                        } else {
                            popupGuideShowing = false;
                        }

                        createEmojiPopupShown = false;
                    }
                } else {
                    popupGuideShowing = false;
                    createEmojiPopupShown = false;
                }

                // hide a popup guide that no longer applies
                if (!popupGuideShowing && mView.isPopupGuideShown()) {
                    dismissPopupGuide();
                }
                break;
            case CREATE_MODE:
                if (value == CameraSettings.CREATE_MODE_ON) {
                    dismissPopupGuide();
                    return;
                }
                break;
        }
    }

    @Override
    public void onFlexStateChanged(int flexState, Rect previewRect) {
        Log.v(TAG, "onFlexStateChanged : flexState = " + flexState);

        // Identical flex states are ignored, so the view only handles real transitions.
        if (this.flexState == flexState) {
            return;
        }

        this.flexState = flexState;
        mView.handleFlexModeChanged(flexState, previewRect);
    }

    @Override
    public void onPlaneDetected(int planeNum) {
        Log.v(TAG, "onPlaneDetected");

        // The play-drawing popup is not shown while recording or while the shutter timer runs.
        if (!mCameraContext.isRecording() && !mEngine.getShutterTimerManager().isTimerRunning()) {
            showPlayDrawingPopup();
        }
    }

    @Override
    public boolean onBackKey() {
        // The back key is consumed only when a popup is actually dismissed.
        if (mView.isPopupGuideShown()) {
            dismissPopupGuide();
            return true;
        }

        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onMessageEvent(PresenterEvents.Event event) {
        Log.d(TAG, "Event occurred: " + event);

        switch (event) {
            case EVENT_SHOW_RECORDING_PANEL:
            case EVENT_FILTER_OPEN:
            case EVENT_CAPTURE_TIMER_STARTED:
            case EVENT_RECORDING_TIMER_STARTED:
            case EVENT_PREVIEW_TOUCH:
                // Any of these events hides the popup and clears both flags.
                dismissPopupGuide();
                break;
        }
    }

    private boolean showTakePicturePopup() {
        // Shown only the first time ever; the preference flag is saved right after showing.
        if (!SharedPreferencesHelper.loadPreferences(mCameraContext.getContext(), Constants.PREF_KEY_TAKE_PICTURE_POPUP_GUIDE_FIRST_ENTER, false)) {
            mView.showPopupGuide(PopupGuideContract.PopupGuideType.TAKE_PICTURE_SHUTTER_TEXT_POPUP);
            SharedPreferencesHelper.savePreferences(mCameraContext.getContext(), Constants.PREF_KEY_TAKE_PICTURE_POPUP_GUIDE_FIRST_ENTER, true);

            return true;
        }

        return false;
    }

    private boolean showCreateEmojiPopup() {
        // The create popup repeats on each create selection while the saved emoji count is 0, even
        // after the first-enter flag is set.
        if (mCameraSettings.getStickerId() == CameraSettings.STICKER_CREATE
                && (!SharedPreferencesHelper.loadPreferences(mCameraContext.getContext(), Constants.PREF_KEY_CREATE_EMOJI_POPUP_GUIDE_FIRST_ENTER, false)
                || !hasMyEmoji())) {
            mView.showPopupGuide(PopupGuideContract.PopupGuideType.CREATE_AR_EMOJI_SHUTTER_POPUP);
            SharedPreferencesHelper.savePreferences(mCameraContext.getContext(), Constants.PREF_KEY_CREATE_EMOJI_POPUP_GUIDE_FIRST_ENTER, true);

            return true;
        }

        return false;
    }

    private boolean showMiniMotionPopup() {
        int count = SharedPreferencesHelper.loadPreferences(mCameraContext.getContext(), Constants.PREF_KEY_MINI_MOTION_COUNT, 0);

        // The counter cycles 0 to 4, so the popup shows on every fifth call: 0 shows and saves 1,
        // then 1, 2, 3 and 4 save 2, 3, 4 and 0, and the next call shows it again.
        if (count == 0) {
            mView.showPopupGuide(PopupGuideContract.PopupGuideType.MINI_MOTION_MODE_POPUP);
            SharedPreferencesHelper.savePreferences(mCameraContext.getContext(), Constants.PREF_KEY_MINI_MOTION_COUNT,
                    (count + 1) % 5);

            return true;
        } else {
            SharedPreferencesHelper.savePreferences(mCameraContext.getContext(), Constants.PREF_KEY_MINI_MOTION_COUNT,
                    (count + 1) % 5);

            return false;
        }
    }

    private void showPlayDrawingPopup() {
        int count = SharedPreferencesHelper.loadPreferences(mCameraContext.getContext(), Constants.PREF_KEY_PLAY_POPUP_GUIDE_COUNT, 0);

        // The persisted count caps the popup at three showings in total; after that
        // NotifierPresenter shows its text guide instead.
        if (count < 3
                && !playDrawingGuideShown
                && PlugInStickerStorage.isPathDrawingSupported(mCameraSettings.getStickerId())) {
            mView.showPopupGuide(PopupGuideContract.PopupGuideType.PLAY_DRAWING_POPUP);
            playDrawingGuideShown = true;
            SharedPreferencesHelper.savePreferences(mCameraContext.getContext(), Constants.PREF_KEY_PLAY_POPUP_GUIDE_COUNT, count + 1);
        }
    }

    private boolean hasMyEmoji() {
        // Reads mContext rather than mCameraContext.getContext(); any positive saved count means
        // the user has an emoji.
        return SharedPreferencesHelper.loadPreferences(mContext, Constants.PREF_KEY_MY_EMOJI_COUNT, 0) > 0;
    }

    private void dismissPopupGuide() {
        mView.hidePopupGuide();
        popupGuideShowing = false;
        createEmojiPopupShown = false;
    }
}
