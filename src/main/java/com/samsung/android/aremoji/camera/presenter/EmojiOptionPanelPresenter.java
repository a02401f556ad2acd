/*
 * Presents the option buttons shown over the camera preview (emoji editor, motion sound,
 * background) and the background selector, and writes the user's choices into CameraSettings.
 * start() registers it for six CameraSettings keys, flex-state changes, EventBus presenter events
 * and a local configuration broadcast, and stop() removes the same registrations. Each of these
 * callbacks, and each click handler, re-derives which buttons to show from the current sticker and
 * AR emoji mode through updateOptionButtons. The presenter keeps its own copies of the mode, flex
 * state and display rotation, so it can act only when a value really changes.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import com.samsung.android.aremoji.camera.contract.EmojiOptionPanelContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.RecordingManager;
import com.samsung.android.aremoji.camera.plugin.BackgroundContent;
import com.samsung.android.aremoji.camera.plugin.PlugInStickerStorage;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmojiOptionPanelPresenter
        extends AbstractPresenter<EmojiOptionPanelContract.View>
        implements EmojiOptionPanelContract.Presenter, CameraSettings.CameraSettingChangedListener,
        CameraFlexStateManager.FlexStateChangedListener {
    private static final String TAG = "EmojiOptionPanelPresenter";

    /**
     * Last flex state passed to the view. It starts at NONE, so a first NONE notification is
     * dropped by onFlexStateChanged.
     */
    private int flexState = CameraFlexStateManager.NONE;
    /**
     * -1 means no rotation seen yet. The first configuration broadcast after start() then
     * refreshes the layout direction, unless getDisplayRotation itself returns -1. stop() sets it
     * back to -1.
     */
    private int lastDisplayRotation = -1;
    /**
     * Tracks the mode separately from CameraSettings. It is read from CameraSettings in start()
     * and otherwise changes only through AR_EMOJI_MODE callbacks.
     */
    private int arEmojiMode = CameraSettings.MODE_MASK;

    /**
     * Refreshes the view's layout direction only when the display rotation differs from the last
     * one seen. Repeated configuration broadcasts with the same rotation therefore cost nothing.
     */
    BroadcastReceiver configurationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.d(TAG, "onReceive: action = " + action);

            if (action == null) {
                return;
            }

            if (action.equals(EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED)) {
                int currentDisplayRotation = ScreenUtil.getDisplayRotation(mCameraContext.getActivity());
                if (lastDisplayRotation != currentDisplayRotation) {
                    mView.updateLayoutDirection();
                    lastDisplayRotation = currentDisplayRotation;
                }
            }
        }
    };

    public EmojiOptionPanelPresenter(CameraContext cameraContext, Engine engine,
                                     EmojiOptionPanelContract.View view) {
        super(cameraContext, engine, view);
    }

    /**
     * Closes the selector if it is open and returns true, so onBackKey can report the key as
     * consumed. It also calls updateOptionButtons, which brings back the buttons that
     * handleBackgroundOptionButtonClicked hid.
     */
    private boolean dismissBackgroundSelector() {
        if (mView.isBackgroundSelectorShown()) {
            mView.hideBackgroundSelector();
            updateOptionButtons();
            return true;
        }

        return false;
    }

    /**
     * Returns true only when all of these hold: a background is set (not BACKGROUND_OFF), the mode
     * is scene or mask, and the sticker is a real id (not NONE or CREATE) whose character is not
     * downloadable. Every other combination returns false.
     */
    private boolean shouldResetBackground() {
        int backgroundType = mCameraSettings.getBackgroundType();

        if (backgroundType == CameraSettings.BACKGROUND_OFF) {
            return false;
        }

        if ((mCameraSettings.getArEmojiMode() == CameraSettings.MODE_SCENE)
                || (mCameraSettings.getArEmojiMode() == CameraSettings.MODE_MASK)) {
            if (mCameraSettings.getStickerId() == CameraSettings.STICKER_NONE
                    || mCameraSettings.getStickerId() == CameraSettings.STICKER_CREATE) {
                return false;
            }

            if (mCameraSettings.isCharacterDownloadable(mCameraSettings.getStickerId()) == false) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the arEmojiMode field, not CameraSettings. Callers must therefore update the field to
     * the new mode before calling this. Scene mode falls back to a colour background with id 1,
     * mask mode to no background with id 0, and other modes are left as they are.
     */
    private void resetBackgroundToDefault() {
        if (arEmojiMode == CameraSettings.MODE_SCENE) {
            // Set the first background image as the default background.
            mCameraSettings.setBackgroundType(CameraSettings.BACKGROUND_COLOR);
            mCameraSettings.setBackgroundId(1);
            mView.backgroundImageSelected(1);
        } else if (arEmojiMode == CameraSettings.MODE_MASK) {
            // Set 'No background' to the default background.
            mCameraSettings.setBackgroundType(CameraSettings.BACKGROUND_OFF);
            mCameraSettings.setBackgroundId(0);
            mView.backgroundImageSelected(0);
        } else {
            Log.v(TAG, "other modes don't need to return to the default");
        }
    }

    /**
     * Looks up the sticker, then decides each button on its own: the editor button for My Emoji
     * stickers, motion sound only in play or mirror mode when the sticker supports it, and
     * background only in mask or scene mode. For example, a My Emoji sticker in mask mode gets the
     * editor and background buttons but no motion sound button.
     */
    private void updateOptionButtons() {
        int contentId = mCameraSettings.getStickerId();
        int emojiMode = mCameraSettings.getArEmojiMode();
        PlugInStickerStorage.StickerItem stickerItem;
        Log.d(TAG, "contentId : " + contentId + ", emojiMode : " + emojiMode);

        // An unknown sticker id makes getStickerItem throw. In that case all three buttons are
        // hidden and the later checks are skipped.
        try {
            stickerItem = PlugInStickerStorage.getStickerItem(contentId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Exception : " + e);
            mView.hideEditorButton();
            mView.hideMotionSoundButton();
            mView.hideBackgroundButton();
            return;
        }

        if (stickerItem.type.equals(Constants.STICKER_TYPE_MY_EMOJI)) {
            mView.showEditorButton();
        } else {
            mView.hideEditorButton();
        }

        if (emojiMode == CameraSettings.MODE_PLAY || emojiMode == CameraSettings.MODE_MIRROR) {
            if (stickerItem.isMotionSoundSupported()) {
                mView.showMotionSoundButton();
            } else {
                mView.hideMotionSoundButton();
            }
        } else {
            mView.hideMotionSoundButton();
        }

        if ((emojiMode == CameraSettings.MODE_MASK) || (emojiMode == CameraSettings.MODE_SCENE)) {
            mView.showBackgroundButton();
        } else {
            mView.hideBackgroundButton();
        }
    }

    /**
     * Swaps the background and editor buttons for the selector while it is open. Nothing here
     * restores them; that is done by dismissBackgroundSelector or a later updateOptionButtons.
     */
    @Override
    public void handleBackgroundOptionButtonClicked() {
        mView.hideBackgroundButton();
        mView.showBackgroundSelector();
        mView.hideEditorButton();

        if (mCameraSettings.getArEmojiMode() == CameraSettings.MODE_MASK) {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CHANGE_BACKGROUND_OPEN_MASK_MODE);
        } else if (mCameraSettings.getArEmojiMode() == CameraSettings.MODE_SCENE) {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CHANGE_BACKGROUND_OPEN_SCENE_MODE);
        }
    }

    /**
     * In scene mode the position indexes BackgroundContent.BACKGROUND_SCENE, and in every other
     * mode BackgroundContent.BACKGROUND. The stored type decides whether the entry is stored,
     * opens the gallery, or turns the background off.
     */
    @Override
    public void handleBackgroundSelectorClicked(int position) {
        int backgroundType;

        if (mCameraSettings.getArEmojiMode() == CameraSettings.MODE_SCENE) {
            backgroundType = BackgroundContent.BACKGROUND_SCENE.get(position).getBackgroundType();
        } else {
            backgroundType = BackgroundContent.BACKGROUND.get(position).getBackgroundType();
        }

        switch (backgroundType) {
            // Any type other than image or off, including colour, is stored as a colour background
            // whose id is the list position.
            default:
                mCameraSettings.setBackgroundType(CameraSettings.BACKGROUND_COLOR);
                mCameraSettings.setBackgroundId(position);
                break;
            // The gallery-image entry changes no settings here. It only starts the picker with a
            // crop target file and hides the selector. The image type and id are written by
            // handleGalleryImageSelectedForBackground.
            case CameraSettings.BACKGROUND_IMG: {
                String tempFilePath = Util.getCropImageTempFilePath(mContext, Constants.CROP_IMAGE_TEMP_FILE_NAME_FOR_BACKGROUND);
                Uri imageUri = Util.getFileProviderUri(mContext, tempFilePath);

                Intent galleryIntent = Util.getLaunchGalleryPickerWithCropIntent(mContext,
                        imageUri.toString(), ScreenUtil.isTabletUXSupported(mCameraContext.getContext()) == false ? true : false, false);

                // On landscape phones the crop aspect ratio takes the preview's sides swapped.
                if (ScreenUtil.isDeviceLandscape(mContext) && !ScreenUtil.isTabletUXSupported(mCameraContext.getContext())) {
                    galleryIntent.putExtra("aspectX",
                            mCameraContext.getPreviewManager().getPreviewLayoutRect().height());
                    galleryIntent.putExtra("aspectY",
                            mCameraContext.getPreviewManager().getPreviewLayoutRect().width());
                } else {
                    galleryIntent.putExtra("aspectX",
                            mCameraContext.getPreviewManager().getPreviewLayoutRect().width());
                    galleryIntent.putExtra("aspectY",
                            mCameraContext.getPreviewManager().getPreviewLayoutRect().height());
                }

                mCameraContext.getActivity().startActivityForResult(galleryIntent, Constants.REQUEST_CODE_SELECT_BACKGROUND_FROM_GALLERY_PICKER);
                mView.hideBackgroundSelector();
            }
            break;
            // Only the type changes, so the previous background id stays stored in CameraSettings.
            case CameraSettings.BACKGROUND_OFF:
                mCameraSettings.setBackgroundType(CameraSettings.BACKGROUND_OFF);
                break;
        }

        // The analytics detail is the 1-based position, so position 0 is logged as "1". Modes
        // other than mask and scene log nothing.
        if (mCameraSettings.getArEmojiMode() == CameraSettings.MODE_MASK) {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_SELECT_BACKGROUND_MASK_MODE, Integer.toString(position + 1));
        } else if (mCameraSettings.getArEmojiMode() == CameraSettings.MODE_SCENE) {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_SELECT_BACKGROUND_SCENE_MODE, Integer.toString(position + 1));
        }
    }

    /**
     * Does nothing while a recording is not idle. Otherwise it opens the external editor only for
     * a real, non-downloadable My Emoji sticker, handing it that sticker's glTF model path in edit
     * mode.
     */
    @Override
    public void handleEditorButtonClicked() {
        Log.d(TAG, "handleEditorButtonClicked");

        if (mEngine.getRecordingManager().getRecordingState() != RecordingManager.RecordingState.IDLE) {
            Log.w(TAG, "handleEditorButtonClicked : returned because Recording state is not idle.");
            return;
        }

        // NONE and CREATE are excluded before getStickerItem is called, and downloadable
        // characters are excluded as well. Stickers filtered out here skip the editor without any
        // message.
        int stickerId = mCameraSettings.getStickerId();
        if ((stickerId != CameraSettings.STICKER_NONE && stickerId != CameraSettings.STICKER_CREATE)
            && (mCameraSettings.isCharacterDownloadable(stickerId) == false)) {
            PlugInStickerStorage.StickerItem stickerItem = PlugInStickerStorage.getStickerItem(
                    mCameraSettings.getStickerId());

            if (stickerItem.type.equals(Constants.STICKER_TYPE_MY_EMOJI)) {
                if (Util.isPkgExist(mCameraContext.getContext(), Constants.PACKAGE_NAME_AR_EMOJI_EDITOR)) {
                    Intent intent = new Intent();
                    intent.setClassName(Constants.PACKAGE_NAME_AR_EMOJI_EDITOR,
                            Constants.ACTIVITY_CLASS_NAME_AR_EMOJI_EDITOR);
                    intent.setAction(Constants.ACTION_EDITOR_LAUNCH_MODEL);
                    intent.putExtra(Constants.EDITOR_REQUEST_MODE, Constants.EDITOR_MODE_EDIT);
                    intent.putExtra(Constants.MODEL_FILE_URL, StickerUtil.getMyEmojiGltfFilePath(stickerItem.packageName));

                    // startActivity can still fail when the package exists. A disabled editor
                    // package gets the enable dialog; any other failure is only logged.
                    try {
                        mCameraContext.getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        if (!Util.isPkgEnabled(mCameraContext.getContext(), Constants.PACKAGE_NAME_AR_EMOJI_EDITOR)) {
                            Log.w(TAG, "AR Emoji Editor : Disable package.");
                            mCameraContext.getCameraDialogManager().showCameraDialog(
                                    CameraDialogManager.DialogId.ENABLE_AR_EMOJI_EDITOR_DLG);
                        } else {
                            Log.e(TAG, "AR Emoji Editor : Not found activity.");
                        }
                    }
                } else {
                    Log.w(TAG, "AR Emoji Editor : Not found package.");
                    mCameraContext.getCameraDialogManager().showCameraDialog(
                            CameraDialogManager.DialogId.DOWNLOAD_AR_EMOJI_EDITOR_DLG);
                }
            } else {
                Log.e(TAG, "handleEditorButtonClicked : Can not find My Emoji to edit.");
            }
        }

        // Sent on every call that gets past the recording check, even when no editor was launched.
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_EDIT_MY_EMOJI);
    }

    @Override
    public void handleGalleryImageSelectedForBackground() {
        mCameraSettings.setBackgroundType(CameraSettings.BACKGROUND_IMG);

        if (arEmojiMode == CameraSettings.MODE_SCENE) {
            mCameraSettings.setBackgroundId(0);
            mView.backgroundImageSelected(0);
        } else if (arEmojiMode == CameraSettings.MODE_MASK) {
            mCameraSettings.setBackgroundId(1);
            mView.backgroundImageSelected(1);
        }
    }

    /**
     * The toggle means sound on, so its value is inverted into the mute setting: true stores
     * STICKER_SOUND_MUTE_OFF. The logged detail is the mute value read back from settings.
     */
    @Override
    public void handleMotionSoundToggled(boolean toggled) {
        if (toggled == true) {
            // On
            mCameraSettings.setStickerSoundMute(CameraSettings.STICKER_SOUND_MUTE_OFF);
        } else {
            // Off
            mCameraSettings.setStickerSoundMute(CameraSettings.STICKER_SOUND_MUTE_ON);
        }

        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_SETTING_MOTION_SOUND,
                String.valueOf(mCameraSettings.getStickerSoundMute()));
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        Log.v(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + value);

        switch (key) {
            // A sticker or mode change refreshes the buttons and closes any open selector. Only a
            // mode change goes on to touch the tracked mode and background.
            case STICKER:
            case AR_EMOJI_MODE:
                updateOptionButtons();
                mView.hideBackgroundSelector();
                if (key == CameraSettings.Key.AR_EMOJI_MODE) {
                    mView.arEmojiModeChanged(value);
                    // This comparison ignores repeated callbacks for the same mode. The field is
                    // assigned before resetBackgroundToDefault runs, because that method reads the
                    // field. Only a gallery-image background is reset to the new mode's default;
                    // colour and off are kept.
                    if (arEmojiMode != value) {
                        arEmojiMode = value;
                        if (mCameraSettings.getBackgroundType() == CameraSettings.BACKGROUND_IMG) {
                            resetBackgroundToDefault();
                        }
                    }
                }
                // When the check passes, the current background type is written back unchanged.
                // Any effect comes from how CameraSettings handles that set call.
                if (shouldResetBackground()) {
                    mCameraSettings.setBackgroundType(mCameraSettings.getBackgroundType());
                }
                break;
            // Create mode hides the whole panel. Leaving it shows the panel again and rebuilds the
            // buttons, because they may have gone stale while it was hidden.
            case CREATE_MODE:
                if (value == CameraSettings.CREATE_MODE_ON) {
                    mView.hideView();
                } else {
                    mView.showView();
                    updateOptionButtons();
                }
                break;
            // Preview ratio and camera facing changes do not alter the buttons. They only re-run
            // the same background check used for sticker and mode changes.
            case FRONT_PREVIEW_RATIO:
            case BACK_PREVIEW_RATIO:
            case CAMERA_FACING:
                if (shouldResetBackground()) {
                    mCameraSettings.setBackgroundType(mCameraSettings.getBackgroundType());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFlexStateChanged(int flexState, Rect windowRect) {
        Log.v(TAG, "onFlexStateChanged : flexState = " + flexState);

        // Repeated notifications for the same flex state are dropped, so the view re-lays out only
        // on a real change.
        if (this.flexState == flexState) {
            return;
        }

        this.flexState = flexState;
        mView.handleFlexModeChanged(flexState, windowRect);
    }

    /**
     * EventBus delivers these events on the main thread, so the view can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PresenterEvents.Event event) {
        Log.d(TAG, "Event occurred: " + event);

        switch (event) {
            // Recording panels, capture and recording timers, and the filter panel take over the
            // screen. The selector and the whole panel are hidden while they are up.
            case EVENT_SHOW_RECORDING_PANEL:
            case EVENT_CAPTURE_TIMER_STARTED:
            case EVENT_RECORDING_TIMER_STARTED:
            case EVENT_FILTER_OPEN:
                mView.hideBackgroundSelector();
                mView.hideView();
                break;
            // The matching close, finish and cancel events show the panel again. The buttons are
            // rebuilt because settings may have changed while it was hidden.
            case EVENT_HIDE_RECORDING_PANEL:
            case EVENT_CAPTURE_TIMER_FINISHED:
            case EVENT_CAPTURE_TIMER_CANCELED:
            case EVENT_RECORDING_TIMER_CANCELED:
            case EVENT_FILTER_CLOSE:
                mView.showView();
                updateOptionButtons();
                break;
            // A touch on the preview closes the selector. Unlike the back key, the result is
            // ignored here.
            case EVENT_PREVIEW_TOUCH:
                dismissBackgroundSelector();
                break;
            default:
                break;
        }
    }

    /**
     * The mode is read from settings before any listener is registered, so the first AR_EMOJI_MODE
     * callback compares against the current mode. Each registration here has a matching removal in
     * stop().
     */
    @Override
    public void start() {
        arEmojiMode = mCameraSettings.getArEmojiMode();

        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.STICKER, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.FRONT_PREVIEW_RATIO, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.BACK_PREVIEW_RATIO, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);

        EventBus.getDefault().register(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED);
        EmojiLocalBroadcastManager.register(mCameraContext.getContext(), configurationReceiver, intentFilter);

        // The layout direction is set once on start, because the receiver only reacts to later
        // rotation changes.
        mView.updateLayoutDirection();
        mView.showView();
    }

    /**
     * Removes every registration made in start(), in the same order.
     */
    @Override
    public void stop() {
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.STICKER, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.FRONT_PREVIEW_RATIO, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.BACK_PREVIEW_RATIO, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);

        EventBus.getDefault().unregister(this);

        EmojiLocalBroadcastManager.unregister(mCameraContext.getContext(), configurationReceiver);
        // Reset so that the first broadcast after the next start() refreshes the layout direction.
        lastDisplayRotation = -1;
    }

    @Override
    public int getBackgroundType() {
        return mCameraSettings.getBackgroundType();
    }

    @Override
    public int getSelectedBackgroundId() { return mCameraSettings.getSelectedBackgroundId(); }

    /**
     * Returns true only when an open background selector was closed, meaning the back key was
     * consumed; otherwise false.
     */
    @Override
    public boolean onBackKey() {
        return dismissBackgroundSelector();
    }
}
