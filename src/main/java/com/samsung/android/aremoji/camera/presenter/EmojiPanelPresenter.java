/*
 * Drives the camera's emoji panel view. It selects and snaps sticker and character items in a
 * contents list, starts, pauses, stops and cancels recordings, loads and downloads character
 * metadata, and on tablet layouts refreshes the gallery thumbnail button. Input arrives through
 * listener callbacks (setting changes, recording events, flex state, thumbnails, multi-avatar
 * mode), EventBus events, local broadcasts and dialog button clicks, and each one becomes calls on
 * mView, mCameraSettings or mEngine. start() and stop() register and remove the same listeners, so
 * they must be called in pairs. Metadata results and download callbacks are posted back to the UI
 * thread before the view is touched.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.backend.BackendServiceManager;
import com.samsung.android.aremoji.camera.contract.EmojiPanelContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.RecordingManager;
import com.samsung.android.aremoji.camera.plugin.CharacterMetaDataStorage;
import com.samsung.android.aremoji.camera.plugin.ContentsNavigatorContent;
import com.samsung.android.aremoji.camera.plugin.PlugInStickerStorage;
import com.samsung.android.aremoji.camera.util.ImageUtils;
import com.samsung.android.aremoji.camera.widget.CameraToast;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.aremoji.network.callback.DownloadCallback;
import com.samsung.android.aremoji.network.data.BackendType;
import com.samsung.android.aremoji.network.data.server.CharacterMetaData;
import com.samsung.android.aremoji.network.data.server.MetaData;
import com.samsung.android.camera.feature.Feature;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class EmojiPanelPresenter extends AbstractPresenter<EmojiPanelContract.View>
                                    implements EmojiPanelContract.Presenter,
                                    CameraSettings.CameraSettingChangedListener,
                                    RecordingManager.RecordingManagerEventListener,
                                    Engine.ThumbnailEventListener,
                                    CameraFlexStateManager.FlexStateChangedListener,
                                    Engine.MultiAvatarStateListener {

    private static final String TAG = "EmojiPanelPresenter";

    /**
     * The only message kind MainHandler handles. handleDownloadCharacterItemSelected queues it
     * with a delay so that a burst of taps starts a single download.
     */
    private static final int MESSAGE_START_DOWNLOAD = 1;
    /**
     * Cap on created my-emoji items. The stored count under PREF_KEY_MY_EMOJI_COUNT is compared
     * with this value, and at 20 or more both creation paths stop and show the dialog, which also
     * receives this number as a format argument.
     */
    private static final int MAX_MY_EMOJI_COUNT = 20;
    /**
     * Holds the metadata load subscription. handleMetaDataList and handleMetaDataError clear it
     * once a result or an error arrives.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MainHandler mainHandler;

    /**
     * Last flex state seen. It starts at NONE, so a first callback that reports NONE is treated as
     * a duplicate and ignored.
     */
    private int flexState = CameraFlexStateManager.NONE;
    /**
     * Set and cleared by the filter open and close events. When true, the shutter shows the focus
     * view instead of the single or multi-avatar button.
     */
    private boolean filterOpened = false;

    /**
     * Cache of the media last drawn on the gallery button. onThumbnailTaken() compares against it
     * to skip redraws, and setting it to null forces the next call to reload.
     */
    private Uri latestMediaUri;
    /**
     * Orientation of the cached image. An image at the same uri but with a new orientation is
     * still redrawn.
     */
    private int latestMediaOrientation;
    /**
     * -1 marks the rotation as unknown, so the first configuration-changed broadcast after start
     * always updates the layout direction. stop() resets it to -1.
     */
    private int displayRotation = -1;

    public EmojiPanelPresenter(CameraContext appContext, Engine engine, EmojiPanelContract.View view) {
        super(appContext, engine, view);

        mainHandler = new MainHandler(this);

        // Metadata loads at construction only when network permission is granted and a connection
        // is up. Otherwise it can still load later, when the positive button of
        // UPDATE_USING_DATA_DLG is clicked.
        if (Util.isNetworkPermissionEnabled(appContext.getContext())
                && Util.isNetworkConnectionAvailable(appContext.getContext())) {
            loadCharacterMetaData();
        }
    }

    /**
     * A weak reference stops a queued message from keeping the presenter alive. If the presenter
     * has been collected by the time a message runs, the message is dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<EmojiPanelPresenter> presenterRef;

        private MainHandler(EmojiPanelPresenter presenter) {
            // Bound to the main looper, so downloadCharacter() and its view calls run on the UI
            // thread whichever thread sent the message.
            super(Looper.getMainLooper());
            this.presenterRef = new WeakReference<EmojiPanelPresenter>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "handleMessage :: msg.what = " + msg.what);
            EmojiPanelPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }

            switch (msg.what) {
                case MESSAGE_START_DOWNLOAD:
                    presenter.downloadCharacter();
                    break;
            }
        }
    }

    /**
     * Registered in start() for exactly the three actions added to the filter there, and
     * unregistered in stop().
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action = " + action);

            if (action == null) {
                return;
            }

            switch (action) {
                case EmojiLocalBroadcastManager.ACTION_START_MY_EMOJI_MAKER_BY_BIXBY:
                    startMyEmojiMaker();
                    break;
                case EmojiLocalBroadcastManager.ACTION_REFRESH_STICKERS:
                    // Rebuilds the list for the scene type of the current AR emoji mode, so newly
                    // refreshed stickers appear in it.
                    mView.updateContents(PlugInStickerStorage.getSceneType(mCameraSettings.getArEmojiMode()));
                    break;

                case EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED:
                    // This local shadows the field, so the comparison goes through the getter.
                    // Layout direction is updated only on a real change: a stored 0 and a new 1
                    // updates and stores 1, and a later broadcast with 1 does nothing.
                    final int displayRotation = ScreenUtil.getDisplayRotation(mCameraContext.getActivity());
                    if (getDisplayRotation() != displayRotation) {
                        mView.updateLayoutDirection();
                        setDisplayRotation(displayRotation);
                    }
                    break;
            }
        }
    };

    @Override
    public void start() {
        // Setting keys handled in onCameraSettingChanged. CAMERA_FACING is added below only on
        // tablets.
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.STICKER, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);
        mCameraContext.getCameraDialogManager().registerCameraDialogListener(dialogListener);
        mEngine.getRecordingManager().register(this);
        EventBus.getDefault().register(this);
        // The thumbnail listener and the camera-facing key serve only the tablet gallery button
        // and content description, so phones skip them.
        if (ScreenUtil.isTabletUXSupported(mContext)) {
            mEngine.registerThumbnailEventListener(this);
            mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        }
        if (Feature.SUPPORT_MULTI_AVATAR) {
            mEngine.registerMultiAvatarStateListener(this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(EmojiLocalBroadcastManager.ACTION_START_MY_EMOJI_MAKER_BY_BIXBY);
        filter.addAction(EmojiLocalBroadcastManager.ACTION_REFRESH_STICKERS);
        filter.addAction(EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED);
        // Broadcasts received after this point can call into mView, so the view must be ready
        // before start() runs.
        EmojiLocalBroadcastManager.register(mCameraContext.getContext(), actionReceiver, filter);
        // Sets the initial layout direction, since displayRotation is -1 and no broadcast may
        // arrive until the configuration changes.
        mView.updateLayoutDirection();
    }

    @Override
    public void stop() {
        // Ends any recording in progress before the listeners go away, resetting the recording
        // views first. When the recorder is idle this does nothing.
        onStopRecordingRequested();

        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.STICKER, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);
        mCameraContext.getCameraDialogManager().unregisterCameraDialogListener(dialogListener);
        mEngine.getRecordingManager().unregister(this);
        EventBus.getDefault().unregister(this);
        // onFlexStateChanged() may also register the thumbnail listener, so it is always removed.
        mEngine.unregisterThumbnailEventListener(this);
        if (ScreenUtil.isTabletUXSupported(mContext)) {
            mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        }
        if (Feature.SUPPORT_MULTI_AVATAR) {
            mEngine.unregisterMultiAvatarStateListener(this);
            // Resets the shutter to the single-avatar look without animation, since multi-avatar
            // callbacks stop arriving after the unregister above.
            updateShutterState();
        }

        EmojiLocalBroadcastManager.unregister(mCameraContext.getContext(), actionReceiver);
        // Clears the connection listener on the shared backend manager.
        BackendServiceManager.getInstance().setServiceConnectionListener(null);

        // A null token removes every pending message, so a delayed download request cannot start
        // after stop().
        mainHandler.removeCallbacksAndMessages(null);

        mCameraContext.getCameraDialogManager().dismissCameraDialog(
                CameraDialogManager.DialogId.NO_NETWORK_CONNECTION_DLG);

        // Forces the next start() to treat the first rotation it sees as a change.
        displayRotation = -1;
    }

    @Override
    public boolean onBackKey() {
        // while recording, touch back key is recording stop
        if (mEngine.getRecordingManager().getRecordingState() != RecordingManager.RecordingState.IDLE) {
            // Back consumes the key and ends the recording, by stopping it or cancelling it,
            // whenever the recorder is not idle.
            handleStopRecording();
            return true;
        }
        return false;
    }

    @Override
    public void handleDownloadCharacterItemSelected(int position) {
        if (Util.isNetworkConnectionAvailable(mCameraContext.getContext())) {
            // The progress animation starts at once, but the download waits 100 ms. Removing any
            // queued message first means taps within that window lead to one download, which uses
            // the current sticker id rather than this position.
            mView.startDownloadCharacterItemAnimation(position);
            mainHandler.removeMessages(MESSAGE_START_DOWNLOAD);
            mainHandler.sendEmptyMessageDelayed(MESSAGE_START_DOWNLOAD, 100);
        } else {
            // Without a connection only the dialog is shown. Nothing is queued.
            mCameraContext.getCameraDialogManager().showCameraDialog(
                    CameraDialogManager.DialogId.NO_NETWORK_CONNECTION_DLG);
        }
    }

    @Override
    public boolean handleCreateMyEmojiItemSelected() {
        Log.v(TAG, "handleCreateMyEmojiItemSelected");
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CREATE_MY_EMOJI);
        // Returns false when the my-emoji cap is reached and the activity is not started.
        return startSuggestionActivity();
    }

    @Override
    public void handleGalleryClicked() {
        mCameraContext.launchGallery(mView.getImageThumbnailView(), null);
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_LAUNCH_GALLERY);
    }

    @Override
    public void handleSwitchCameraClicked() {
        // The animation and log run only when the command receiver accepts the switch.
        if (mCameraContext.getCommandReceiver().onSwitchCameraSelect()) {
            mView.startSwitchCameraAnimation();
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_SWITCH_CAMERA_BUTTON);
        }
    }

    @Override
    public void handleContentsSnapped(int position) {
        Log.v(TAG, "handleContentsSnapped, position: " + position);
        // The position indexes ITEMS directly, so it must lie between 0 and size - 1, or get()
        // throws.
        ContentsNavigatorContent.ContentsNavigatorItem contentsNavigatorItem = ContentsNavigatorContent.ITEMS.get(position);
        int curStickerId = mCameraSettings.getStickerId();
        if (curStickerId != contentsNavigatorItem.getContentsNavigatorId()) {
            Log.d(TAG, "setStickerId = " + contentsNavigatorItem.getContentsNavigatorId());
            // While recording, the snap is undone by moving the panel back to the current
            // sticker's position, and the setting is left unchanged.
            if (mCameraContext.isRecording()) {
                // keep current contents, to avoid set contents wrongly while recording
                setEmojiPanelPositionFromId(curStickerId);
            } else {
                // Changing the sticker id leads to onCameraSettingChanged(STICKER), which saves
                // the selection.
                mCameraSettings.setStickerId(contentsNavigatorItem.getContentsNavigatorId());
            }
        }
    }

    @Override
    public void setEmojiPanelPositionFromId(int id) {
        // An id not found in ITEMS maps to position 0, the first item.
        mView.setContents(findItemPositionById(id));
    }

    @Override
    public void setEmojiPanelPosition(int position) {
        // Positions past the end fall back to the create item. With 10 items, position 10 shows
        // the STICKER_CREATE entry, and position 9 is used as is.
        if (position > ContentsNavigatorContent.ITEMS.size() - 1) {
            mView.setContents(findItemPositionById(CameraSettings.STICKER_CREATE));
        } else {
            mView.setContents(position);
        }
    }

    @Override
    public void setNewEmojiInstalled(String packageName) {
        Log.d(TAG, "setNewEmojiInstalled : " + packageName);
        mView.updateContents(PlugInStickerStorage.getSceneType(mCameraSettings.getArEmojiMode()));

        // Jumps to the new package's item only outside create mode. While creating, the list is
        // refreshed but the selection is kept.
        if (mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_OFF) {
            // Returns 0 when the package is not in the list, so the panel jumps to the first item.
            int position = findItemPositionByPackageName(packageName);
            mView.setContents(position);
        }
    }

    @Override
    public void handleNextContentSnap() {
        Log.d(TAG, "handleNextContentSnap");
        // Snapping is ignored in create mode or while the navigator is hidden, such as when a
        // filter is open.
        if (mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_ON ||
                !mView.isContentNavigatorVisible()) {
            return;
        }

        int position = findItemPositionById(mCameraSettings.getStickerId());
        // Stops at the last item without wrapping. With 5 items and the current item at 4, max is
        // 4 and nothing happens. An unknown sticker id counts as position 0, so the snap goes to
        // 1.
        int max = ContentsNavigatorContent.ITEMS.size() -1;
        if (position < max) {
            mView.setSnap(position + 1);
        }
    }

    @Override
    public void handlePreviousContentSnap() {
        Log.d(TAG, "handlePreviousContentSnap");
        if (mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_ON ||
                !mView.isContentNavigatorVisible()) {
            return;
        }

        int position = findItemPositionById(mCameraSettings.getStickerId());
        // Stops at the first item without wrapping. An unknown sticker id resolves to 0, so
        // nothing moves.
        if (position > 0) {
            mView.setSnap(position - 1);
        }
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {

        Log.v(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + value);
        switch (key) {
            case STICKER:
                saveSelectedStickerInfo(value);
                break;
            case CREATE_MODE:
                // Entering create mode hides the whole panel. Leaving it shows the panel again and
                // clears any recording and timer views left from before.
                if (value == CameraSettings.CREATE_MODE_ON) {
                    mView.hideView();
                } else {
                    mView.showView();
                    mView.resetViewsForRecording(false);
                    mView.hideTimerProgressLayout();
                }
                break;
            case AR_EMOJI_MODE:
                mView.updateContents(PlugInStickerStorage.getSceneType(value));
                // STICKER_NONE has no item to select, so the position is left as the refreshed
                // list sets it.
                if (mCameraSettings.getStickerId() != CameraSettings.STICKER_NONE) {
                    setEmojiPanelPositionFromId(mCameraSettings.getStickerId());
                }

                // The switch camera button is disabled in play mode, or when the under-display
                // camera feature is on and the main-display check is true.
                if (value == CameraSettings.MODE_PLAY ||
                        (Feature.SUPPORT_UNDER_DISPLAY_CAMERA && FoldUtil.isMainLcd(mContext))) {
                    mView.disableSwitchCameraButton();
                } else {
                    mView.enableSwitchCameraButton();
                }
                break;
            case CAMERA_FACING:
                // Only tablets registered for CAMERA_FACING. This check guards against a callback
                // arriving anyway.
                if (ScreenUtil.isTabletUXSupported(mContext)) {
                    mView.updateSwitchCameraContentDescriptionForTablet(value);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStopRecordingRequested() {
        // Runs only when the recorder is not idle. Views are reset before the stop or cancel is
        // sent.
        if (mEngine.getRecordingManager().getRecordingState() != RecordingManager.RecordingState.IDLE) {
            mView.resetViewsForRecording(false);
            handleStopRecording();
        }
    }

    @Override
    public void onCancelRecordingRequested() {
        cancelRecording();
    }

    @Override
    public void onRecordingTrackStarted() {
    }

    @Override
    public void onRecordingEvent(RecordingManager.RecordingEvent event) {
        Log.d(TAG, "onRecordingEvent() called with: event = [" + event.toString() + "]");
        switch (event) {
            case RECORD_STOPPED:
            case RECORD_CANCELLED:
                mView.resetViewsForRecording(false);
                PresenterEvents.postEvent(PresenterEvents.Event.EVENT_HIDE_RECORDING_PANEL);
                break;
            case RECORD_STARTED:
                // The panel is shown even if create mode had hidden it, so the recording controls
                // are visible.
                mView.showView();
                mView.resetViewsForRecording(true);
                PresenterEvents.postEvent(PresenterEvents.Event.EVENT_SHOW_RECORDING_PANEL);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecordingTick(long millis, long currentFileSize) {
    }

    @Override
    public void onRecordingMaxDurationReached() {
        // Shows the toast first, then stops like any other stop request.
        mView.showRecordingMaxDurationToast();
        onStopRecordingRequested();
    }

    @Override
    public void onRecordingMaxFileSizeReached() {
        onStopRecordingRequested();
    }

    @Override
    public void onRecordingRestricted(boolean restricted) {
        if (restricted) {
            onStopRecordingRequested();
        }
    }

    @Override
    public void handleStopRecording() {
        // Stops and keeps the file when the recording manager allows a stop. Otherwise it cancels,
        // for example when the recording is too short to stop.
        if (mEngine.getRecordingManager().isStopRecordingAvailable()) {
            stopRecording();
        } else {
            cancelRecording();
        }
    }

    @Override
    public void handleResumeRecording() {
        Log.d(TAG, "handleResumeRecording");
        // The pause button is shown again because recording resumes. The analytics value 0 marks a
        // resume and 1 marks a pause.
        mView.showPauseButton();
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_RECORD_VIDEO_PAUSE_RESUME, 0L);
        mEngine.getRecordingManager().resumeVideoRecording();
    }

    @Override
    public void handlePauseRecording() {
        // When pause is unavailable nothing changes, including the button.
        if (!mEngine.getRecordingManager().isPauseRecordingAvailable()) {
            Log.d(TAG,"pauseRecording : pause recording is not available.");
            return;
        }
        Log.d(TAG, "handlePauseRecording");
        mView.showResumeButton();
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_RECORD_VIDEO_PAUSE_RESUME, 1L);
        mEngine.getRecordingManager().pauseVideoRecording();
    }

    @Override
    public void handleTimerStopButtonClicked() {
        // Cancels only a running shutter timer. With no timer running the click does nothing.
        if (mEngine.getShutterTimerManager().isTimerRunning()) {
            mEngine.getShutterTimerManager().cancelShutterTimer();
        }
    }

    @Override
    public boolean isTimerEnabled() {
        return mCameraSettings.getTimer() != CameraSettings.TIMER_OFF;
    }

    @Override
    public void onFlexStateChanged(int state, Rect viewRect) {
        Log.v(TAG, "onFlexStateChanged : flexState = " + state);
        // Repeated reports of the same state are ignored, so the view and thumbnail work below
        // runs once per change.
        if (flexState == state) {
            return;
        }
        flexState = state;
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            mView.handleFlexModeChanged(state, viewRect);

            // Back at NONE, the switch camera button follows the same rule as for AR_EMOJI_MODE
            // changes, and the gallery thumbnail is reloaded.
            if (state == CameraFlexStateManager.NONE) {
                if (mCameraSettings.getArEmojiMode() == CameraSettings.MODE_PLAY ||
                        (Feature.SUPPORT_UNDER_DISPLAY_CAMERA && FoldUtil.isMainLcd(mContext))) {
                    mView.disableSwitchCameraButton();
                } else {
                    mView.enableSwitchCameraButton();
                }

                // Reset thumbnail
                mEngine.registerThumbnailEventListener(this);
                // Clearing the cached uri defeats the same-uri check, so onThumbnailTaken()
                // redraws even if the latest media has not changed.
                latestMediaUri = null;
                onThumbnailTaken();
            }
        }
    }

    @Override
    public void onMultiAvatarModeChanged(boolean multi) {
        Log.d(TAG, "onMultiAvatarModeChanged : " + multi);
        mView.setMultiAvatarMode(multi);
        mView.cancelShutterAnimation();
        // None, create and downloadable-character items cannot shoot, so the shutter shows only
        // the focus view. This logic matches updateShutterState, except that multi mode and
        // animated buttons are allowed here.
        if (mCameraSettings.getStickerId() == CameraSettings.STICKER_NONE
                || mCameraSettings.getStickerId() == CameraSettings.STICKER_CREATE
                || mCameraSettings.isCharacterDownloadable(mCameraSettings.getStickerId())) {
            mView.updateShutterFocusView(false);
        } else {
            if (filterOpened) {
                mView.updateShutterFocusView(true);
            } else if (multi) {
                mView.showMultiAvatarShutterButton();
            } else {
                mView.showSingleAvatarShutterButton();
            }
        }
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver on the main thread, so view calls here are on the UI
     * thread. Events are received only between register in start() and unregister in stop().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PresenterEvents.Event event) {
        Log.d(TAG, "Event occurred: " + event);

        switch (event) {
            case EVENT_FILTER_RECORDING_START:
                startRecording();
                break;
            case EVENT_FILTER_OPEN:
                mView.hideContentsNavigator();
                filterOpened = true;
                break;
            case EVENT_FILTER_CLOSE:
                mView.showContentsNavigator();
                filterOpened = false;
                break;
            case EVENT_RECORDING_TIMER_CANCELED:
                mView.hideTimerProgressLayout();
                mView.resetViewsForRecording(false);
                break;
            case EVENT_RECORDING_TIMER_STARTED:
            case EVENT_CAPTURE_TIMER_STARTED:
                // The same voice-command-without-timer test appears in three cases. In that case
                // the navigator is hidden or shown in place of the timer progress UI.
                if (mEngine.getShutterTimerManager().getCaptureMethod() == CameraContext.CaptureMethod.VOICE_COMMAND
                        && mCameraSettings.getTimer() == CameraSettings.TIMER_OFF) {
                    // Do not show timer UI for Voice command without user set timer
                    mView.hideContentsNavigator();
                } else {
                    // The flag tells the view whether this is a recording timer (true) or a
                    // capture timer (false).
                    mView.showTimerProgressLayout(event == PresenterEvents.Event.EVENT_RECORDING_TIMER_STARTED);
                }
                break;
            case EVENT_RECORDING_TIMER_FINISHED:
                if (mEngine.getShutterTimerManager().getCaptureMethod() == CameraContext.CaptureMethod.VOICE_COMMAND
                        && mCameraSettings.getTimer() == CameraSettings.TIMER_OFF) {
                    // Do not show timer UI for Voice command without user set timer
                } else {
                    mView.hideTimerProgressLayout();
                }
                // When the recording countdown finishes, the views switch to recording mode
                // whether or not the timer UI was shown.
                mView.resetViewsForRecording(true);
                break;
            case EVENT_CAPTURE_TIMER_FINISHED:
            case EVENT_CAPTURE_TIMER_CANCELED:
                if (mEngine.getShutterTimerManager().getCaptureMethod() == CameraContext.CaptureMethod.VOICE_COMMAND
                        && mCameraSettings.getTimer() == CameraSettings.TIMER_OFF) {
                    // Do not show timer UI for Voice command without user set timer
                    mView.showContentsNavigator();
                } else {
                    mView.hideTimerProgressLayout();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onThumbnailTaken(Bitmap thumb, int orientation) {
        // Builds the gallery button image straight from the bitmap the engine supplies. Only
        // tablets with flex state NONE handle it, and create mode skips it.
        if (ScreenUtil.isTabletUXSupported(mContext)
                && mCameraContext.getFlexStateManager().getFlexState() == CameraFlexStateManager.NONE) {
            if (mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_ON) {
                Log.i(TAG, "onThumbnailTaken : Returned. Create Mode");
                return;
            }

            Log.i(TAG, "onThumbnailTaken by take picture or record video");
            // Clears the cache so that the next onThumbnailTaken() call reloads from the latest
            // media instead of skipping.
            latestMediaUri = null;
            // Halving and then doubling a float is exact, so this is the dimension truncated to an
            // int. For example, 57.5 px becomes 57.
            int size = (int) ((mCameraContext.getContext()
                        .getResources().getDimension(R.dimen.bottom_panel_item_thumbnail_size_tablet) / 2.0f) * 2.0f);
            // Scales and center-crops the capture to a square of that size.
            Bitmap bmp = ThumbnailUtils.extractThumbnail(thumb, size, size);

            Matrix matrix = new Matrix();
            // Rotates by the capture's orientation, in degrees, so that the thumbnail appears
            // upright.
            matrix.postRotate(orientation);
            bmp = Bitmap.createBitmap(bmp,
                    0, 0,
                    bmp.getWidth(), bmp.getHeight(), matrix, true);

            Drawable roundDrawable = ImageUtils.getRoundedBitmapDrawable(mCameraContext.getContext().getResources(),
                    bmp,
                    mCameraContext.getContext().getResources().getDimension(R.dimen.bottom_panel_item_thumbnail_radius_tablet));

            // The view update is posted to the UI thread. If the callback is already on the UI
            // thread, runOnUiThread runs it at once.
            mCameraContext.getActivity().runOnUiThread(() -> updateGalleryThumbnail(roundDrawable));

        } else {
            Log.i(TAG, "onThumbnailTaken : Returned. Phone concept");
        }
    }

    private void updateGalleryThumbnail(Drawable roundDrawable) {
        mView.updateGalleryButton(roundDrawable);
    }

    /**
     * The list is raw, and each element is cast to CharacterMetaData, so an element of another
     * type throws ClassCastException. Runs on the UI thread, posted from loadCharacterMetaData.
     */
    private void handleMetaDataList(List metaDataList) {
        Log.i(TAG, "loadCharacterMetaDataList : size = " + metaDataList.size());
        metaDataList.forEach(o -> {
            addCharacterMetaData((CharacterMetaData)o);
        });

        // Rebuilds the list so the new characters appear, then restores the selected sticker's
        // position, which the refresh may have shifted.
        mView.updateContents(PlugInStickerStorage.getSceneType(mCameraSettings.getArEmojiMode()));
        if (mCameraSettings.getStickerId() != CameraSettings.STICKER_NONE) {
            setEmojiPanelPositionFromId(mCameraSettings.getStickerId());
        }
        // Drops the finished subscription from the container.
        disposables.clear();
    }

    private void handleMetaDataError(Throwable throwable) {
        Log.w(TAG, "saveLatestMetaData - Error to get the Meta data", throwable);
        disposables.clear();
    }

    private static void addCharacterMetaData(final MetaData metaData) {
        CharacterMetaData characterMetaData = (CharacterMetaData)metaData;
        CharacterMetaDataStorage.addCharacterMetaData(characterMetaData.packageName,
                characterMetaData.thumbnailUrl,
                characterMetaData.url,
                characterMetaData.sceneTypes,
                characterMetaData.description,
                characterMetaData.version);
    }

    private void loadCharacterMetaData() {
        // Empties the stored metadata list before the reload, so only this load's results are
        // added back.
        CharacterMetaDataStorage.getCharacterMetadataList().clear();

        // observeOn(io) delivers the result and error callbacks on an io thread. The success path
        // hops to the UI thread before touching the view, while the error path only logs and
        // clears.
        disposables.add(
                BackendServiceManager.getInstance().loadMetaData(BackendType.CHARACTER)
                        .observeOn(Schedulers.io())
                        .subscribe(metaDataList -> mCameraContext.getActivity().runOnUiThread(
                                        () -> handleMetaDataList(metaDataList)),
                                error -> handleMetaDataError(error)));
    }

    private void saveSelectedStickerInfo(int stickerId) {
        // Saves the selection as "package:stickerName" under selected_sticker_info, so package p
        // with sticker s is stored as "p:s". None, create and downloadable-character cases are
        // skipped.
        if(stickerId != CameraSettings.STICKER_NONE &&
                stickerId != CameraSettings.STICKER_CREATE &&
                !mCameraSettings.isCharacterDownloadable(mCameraSettings.getStickerId())) {
            PlugInStickerStorage.StickerItem item = PlugInStickerStorage.getStickerItem(stickerId);
            String stickerInfo = item.packageName+ ":" + item.stickerName;
            SharedPreferencesHelper.savePreferences(mCameraContext.getContext(),
                    "selected_sticker_info", stickerInfo);
        }
    }

    private void downloadCharacter() {
        // The download target comes from the current sticker id. An id missing from ITEMS resolves
        // to position 0, the first item.
        int itemPosition = findItemPositionById(mCameraSettings.getStickerId());
        ContentsNavigatorContent.ContentsNavigatorItem item =
                ContentsNavigatorContent.ITEMS.get(itemPosition);

        // The callback unregisters itself on completion or failure. Progress and error updates are
        // posted to the UI thread because they reach the view.
        BackendServiceManager.getInstance().registerDownloadCallback(new DownloadCallback.Stub() {
            @Override
            public void onCompleted(MetaData metaData) {
                BackendServiceManager.getInstance().unregisterDownloadCallback();
            }

            @Override
            public void onFailure(int errorCode) {
                BackendServiceManager.getInstance().unregisterDownloadCallback();
                mCameraContext.getActivity().runOnUiThread(() -> showDownloadError());
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onProgress(int downloadId, int progress, long totalSize, long downloadedSize) {
                // update progress.
                mCameraContext.getActivity().runOnUiThread(() -> updateDownloadProgress(progress, itemPosition));
            }

            private void updateDownloadProgress(int progress, int itemPosition) {
                mView.setDownloadCharacterItemProgress(progress, itemPosition);
            }

            private void showDownloadError() {
                // Resets the item's progress display before the error toast is shown.
                mView.updateDownloadCharacterItemProgress();
                CameraToast.makeText(mCameraContext.getContext(),
                        R.string.could_not_load_emojis,
                        Toast.LENGTH_SHORT).show();
            }
        });
        // Starts the download by the item's package name after the callback is in place, so early
        // callbacks are not missed.
        BackendServiceManager.getInstance().startDownload(BackendType.CHARACTER,
                item.getContentsNavigatorPackageName(),
                0);
    }

    private void startMyEmojiMaker() {
        // A missing count preference reads as 0, so creation is allowed.
        int myEmojiCount = SharedPreferencesHelper.loadPreferences(mCameraContext.getContext(),
                Constants.PREF_KEY_MY_EMOJI_COUNT, 0);
        if(myEmojiCount >= MAX_MY_EMOJI_COUNT) {
            Log.w(TAG, "startMyEmojiMaker : Too many my emojis are created. Can not create my emoji anymore.");
            showMaxMyEmojiDialog();
            return;
        }

        Log.v(TAG, "startMyEmojiMaker");
        // Does nothing when create mode is already on, so a repeated broadcast does not reconnect
        // the maker.
        if (mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_OFF) {
            // Captured before the override below replaces the mode with MODE_MASK. It decides
            // isMakeUpVideoCapture.
            int lastArEmojiMode = mCameraSettings.getArEmojiMode();

            mCameraSettings.setCreateMode(CameraSettings.CREATE_MODE_ON);
            mCameraSettings.overrideFrontPreviewRatio(CameraSettings.PREVIEW_RATIO_NORMAL);
            mCameraSettings.overrideBackPreviewRatio(CameraSettings.PREVIEW_RATIO_NORMAL);
            // Creation uses normal preview ratios on both cameras and mask mode. The preview
            // animation is then prepared for the normal-ratio rect.
            mCameraSettings.overrideArEmojiMode(CameraSettings.MODE_MASK);

            Rect previewRect = mCameraContext.getPreviewManager().calculatePreviewLayoutRect(CameraSettings.PREVIEW_RATIO_NORMAL);
            mCameraContext.preparePreviewAnimation(CameraSettings.PreviewAnimationType.PREVIEW_RATIO_CHANGE, previewRect);

            // By default the back camera is used when the current facing is back. With an
            // under-display camera on the main display, or with rear selfie on, this flips: a
            // front-facing setting selects the back camera. The under-display case also shows a
            // limitation toast.
            boolean useBackCameraforVG = (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_BACK);
            boolean isMakeUpVideoCapture = false;

            if (Feature.SUPPORT_UNDER_DISPLAY_CAMERA && FoldUtil.isMainLcd(mContext)) {
                useBackCameraforVG = (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT);
                CameraToast.makeText(mCameraContext.getContext(),
                        mCameraContext.getContext().getString(R.string.udc_limitation_msg,
                                mCameraContext.getContext().getString(R.string.app_name)),
                        Toast.LENGTH_SHORT).show();
            } else if (mCameraSettings.getRearSelfie() == CameraSettings.REAR_SELFIE_ON) {
                useBackCameraforVG = (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT);
            }
            // Only under-display camera devices set this, and only when create mode was entered
            // from play mode.
            if (Feature.SUPPORT_UNDER_DISPLAY_CAMERA && lastArEmojiMode == CameraSettings.MODE_PLAY) {
                isMakeUpVideoCapture = true;
            }

            // Connect VG
            mEngine.connectMaker(useBackCameraforVG, isMakeUpVideoCapture);
        }
    }

    private boolean startSuggestionActivity() {
        // The same cap check as startMyEmojiMaker. Returns false without starting anything when
        // the count is 20 or more.
        int myEmojiCount = SharedPreferencesHelper.loadPreferences(mCameraContext.getContext(),
                Constants.PREF_KEY_MY_EMOJI_COUNT, 0);
        if(myEmojiCount >= MAX_MY_EMOJI_COUNT) {
            Log.w(TAG, "startSuggestionActivity : Too many my emojis are created. Can not create my emoji anymore.");
            showMaxMyEmojiDialog();
            return false;
        }

        Log.v(TAG, "startSuggestionActivity");

        Intent intent = new Intent();
        // Starts the suggestion activity through an explicit component name, so this activity is
        // the only one that can receive the intent.
        intent.setClassName("com.samsung.android.aremoji",
                "com.samsung.android.aremoji.camera.SuggestionActivity");
        mCameraContext.getActivity().startActivity(intent);

        return true;
    }

    @Override
    public boolean startRecording() {
        Log.d(TAG, "startRecording");

        // Passes true to isRecordingAvailable and returns false when recording cannot start.
        if (!mCameraContext.isRecordingAvailable(true)) {
            return false;
        }

        // A restricted recorder, for example during a voice call, shows a toast and refuses to
        // start.
        if (mEngine.getRecordingManager().isRecordingRestricted()) {
            Log.w(TAG, "startRecording : Returning because voice call is active.");
            mView.showRecordRestrictionDuringCallToast();
            return false;
        }

        // The start is logged as a button press, including when a filter event triggers it. The
        // engine then begins the recording flow.
        mCameraContext.sendRecordVideoAnalytics(true, CameraContext.CaptureMethod.BUTTON);
        mEngine.handleRecordingReleased(CameraContext.CaptureMethod.BUTTON);

        return true;
    }

    private void stopRecording() {
        Log.d(TAG, "stopRecording");

        mCameraContext.sendRecordVideoAnalytics(false, CameraContext.CaptureMethod.BUTTON);
        // Switches the engine back to camera preview before asking the recording manager to stop.
        mEngine.changeToCameraPreview();
        mEngine.getRecordingManager().stopVideoRecording();
    }

    private void cancelRecording() {
        // Cancelling is a no-op when the recorder is idle, or is already stopping or cancelling.
        // This keeps duplicate requests from sending a second cancel and a second analytics log.
        if (mEngine.getRecordingManager().getRecordingState() == RecordingManager.RecordingState.IDLE ||
                mEngine.getRecordingManager().getRecordingState() == RecordingManager.RecordingState.RECORD_STOPPING ||
                mEngine.getRecordingManager().getRecordingState() == RecordingManager.RecordingState.RECORD_CANCELLING) {
            Log.d(TAG, "cancelRecording : recording is already stopping");
            return;
        }
        Log.d(TAG, "cancelRecording");
        mCameraContext.sendRecordVideoAnalytics(false, CameraContext.CaptureMethod.BUTTON);
        mEngine.getRecordingManager().cancelVideoRecording();
    }

    @Override
    public void takePicture() {
        Log.d(TAG, "takePicture");

        // The analytics log is sent before the shutter is released, and both are recorded as a
        // button capture.
        mCameraContext.sendTakePictureAnalytics(CameraContext.CaptureMethod.BUTTON);
        mEngine.handleShutterReleased(CameraContext.CaptureMethod.BUTTON);
    }

    private void updateShutterState() {
        // Resets the shutter to the single-avatar look without animation, applying the same
        // focus-view rules as onMultiAvatarModeChanged.
        mView.setMultiAvatarMode(false);
        mView.cancelShutterAnimation();
        if (mCameraSettings.getStickerId() == CameraSettings.STICKER_NONE
                || mCameraSettings.getStickerId() == CameraSettings.STICKER_CREATE
                || mCameraSettings.isCharacterDownloadable(mCameraSettings.getStickerId())) {
            mView.updateShutterFocusView(false);
        } else {
            if (filterOpened) {
                mView.updateShutterFocusView(true);
            } else {
                mView.showSingleAvatarShutterButtonWithoutAnimation();
            }
        }
    }

    @Override
    public void onThumbnailTaken() {
        // Returns early when the context is null or the activity is already destroyed, so nothing
        // is drawn into a dead view.
        if (mCameraContext == null || mCameraContext.getActivity().isDestroyed()) {
            return;
        }

        if (ScreenUtil.isTabletUXSupported(mContext) && mCameraContext.getFlexStateManager().getFlexState() == CameraFlexStateManager.NONE) {
            Log.i(TAG, "onThumbnailTaken");
            CameraContext.LatestMedia latestMedia = mCameraContext.getLatestMedia();
            // Skips the redraw when the uri matches the cache and the media is a video, or an
            // image with the same orientation. For example, the same image uri rotated from 0 to
            // 90 is redrawn.
            if (latestMediaUri != null && latestMediaUri.equals(latestMedia.getSecMpUri())) {
                if (latestMedia.getType() == CameraContext.LatestMedia.MEDIA_TYPE_VIDEO ||
                        (latestMedia.getType() == CameraContext.LatestMedia.MEDIA_TYPE_IMAGE &&
                                latestMediaOrientation == latestMedia.getOrientation())) {
                    Log.d(TAG, "returning because thumbnail uri is same");
                    return;
                }
            }

            latestMediaUri = latestMedia.getSecMpUri();

            // No latest media means the gallery is empty, so a placeholder is shown and the cache
            // stays null.
            if(latestMediaUri == null) {
                mView.showEmptyGalleryImage();
                return;
            } else {
                latestMediaOrientation = latestMedia.getOrientation();
                Log.v(TAG, "updateThumbnail.latest : uri = " + latestMediaUri + ", orientation = " + latestMediaOrientation);
            }

            Bitmap thumbnailBitmap = latestMedia.getSecMpUri() != null ? latestMedia.getThumbnail() : null;

            float pixels = mCameraContext.getContext()
                    .getResources().getDimension(R.dimen.bottom_panel_item_thumbnail_size_tablet);
            // Halving then doubling is exact, so the size is the dimension truncated to an int.
            int size = (int) ((pixels / 2.0f) * 2.0f);

            if(thumbnailBitmap != null) {
                // Copies the bitmap to ARGB_8888 when ImageUtils reports its config as
                // unsupported, before cropping.
                if(!ImageUtils.isSupportedConfig(thumbnailBitmap)){
                    thumbnailBitmap = thumbnailBitmap.copy(Bitmap.Config.ARGB_8888, false);
                }
                thumbnailBitmap = ThumbnailUtils.extractThumbnail(thumbnailBitmap, size, size);
            } else {
                // have not created thumbnail image
                Log.v(TAG, "updateThumbnail.latest : thumbnail bitmap is invalid");

                Log.v(TAG, "updateThumbnail.latest : current uri has broken image");
                // Media without a usable thumbnail shows an error icon chosen by type: the image
                // icon for images, and the video icon for anything else.
                thumbnailBitmap = ImageUtils.getBitmap(mCameraContext.getContext(), latestMedia.getType() == CameraContext.LatestMedia.MEDIA_TYPE_IMAGE ?
                        R.drawable.camera_main_btn_02_image_error : R.drawable.camera_main_btn_02_video_error);
            }

            Drawable roundDrawable = ImageUtils.getRoundedBitmapDrawable(mCameraContext.getContext().getResources(),
                    thumbnailBitmap,
                    mCameraContext.getContext().getResources().getDimension(R.dimen.bottom_panel_item_thumbnail_radius_tablet));
            mView.updateGalleryButton(roundDrawable);
        } else {
            Log.i(TAG, "onThumbnailTaken : Returned. Phone concept");
        }
    }

    /**
     * Linear search that returns the first match. It returns 0 when nothing matches, so callers
     * cannot tell a miss from a real match at the first item.
     */
    private int findItemPositionById(int id) {
        for (int i = 0; i < ContentsNavigatorContent.ITEMS.size(); i++) {
            if (id == ContentsNavigatorContent.ITEMS.get(i).getContentsNavigatorId()) {
                return i;
            }
        }

        return 0;
    }

    private int findItemPositionByPackageName(String packageName) {
        for (int i = 0; i < ContentsNavigatorContent.ITEMS.size(); i++) {
            // Calls equals on the argument, so a null packageName throws NullPointerException. A
            // miss returns 0.
            if (packageName.equals(ContentsNavigatorContent.ITEMS.get(i).getContentsNavigatorPackageName())) {
                return i;
            }
        }

        return 0;
    }

    private void showMaxMyEmojiDialog() {
        String myEmojiCategory = mCameraContext.getContext().getString(R.string.sticker_category_my_emoji);
        String dlgTitle = mCameraContext.getContext().getString(R.string.cannot_create_my_emoji_popup_title,
                MAX_MY_EMOJI_COUNT, myEmojiCategory);
        String dlgMsg = mCameraContext.getContext().getString(R.string.cannot_create_my_emoji_popup,
                myEmojiCategory, myEmojiCategory);
        // Shown only when this dialog is not already visible, so repeated attempts do not stack
        // dialogs.
        if (!mCameraContext.getCameraDialogManager().isCameraDialogVisible(CameraDialogManager.DialogId.MY_EMOJI_REACHED_MAX_COUNT_DLG)) {
            mCameraContext.getCameraDialogManager().showCameraDialog(CameraDialogManager.DialogId.MY_EMOJI_REACHED_MAX_COUNT_DLG,
                    dlgTitle, dlgMsg);
        }
    }

    /**
     * Only the positive button of UPDATE_USING_DATA_DLG does anything: it reloads character
     * metadata. Every other callback is empty, and onKey returns false to leave key handling to
     * the dialog.
     */
    CameraDialogManager.CameraDialogListener dialogListener = new CameraDialogManager.CameraDialogListener() {
        @Override
        public void onCreateDialog(CameraDialogManager.DialogId dialogId) {

        }

        @Override
        public void onPositiveButtonClicked(CameraDialogManager.DialogId dialogId) {
            if (dialogId == CameraDialogManager.DialogId.UPDATE_USING_DATA_DLG) {
                loadCharacterMetaData();
            }
        }

        @Override
        public void onNegativeButtonClicked(CameraDialogManager.DialogId dialogId) {

        }

        @Override
        public void onCancelDialog(CameraDialogManager.DialogId dialogId) {

        }

        @Override
        public boolean onKey(CameraDialogManager.DialogId dialogId, int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public void onDismissDialog(CameraDialogManager.DialogId dialogId) {

        }

        @Override
        public void onStop(CameraDialogManager.DialogId dialogId) {

        }
    };

    private int getDisplayRotation() {
        return displayRotation;
    }

    private void setDisplayRotation(int rotation) {
        displayRotation = rotation;
    }
}
