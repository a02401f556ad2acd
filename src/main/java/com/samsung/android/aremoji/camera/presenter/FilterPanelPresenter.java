/*
 * Drives the filter panel view from camera settings, fold (flex) state, EventBus events and a
 * local configuration broadcast. It also writes the user's filter and intensity choices back into
 * the settings. start registers every listener, the event bus subscription and the broadcast
 * receiver; stop removes them and hides the view. Picking a filter or moving the seek bar changes
 * the settings of whichever camera facing is active, and registered setting callbacks keep the
 * seek bar and mini shutter thumbnail in step. The view holds the "shown" state; the presenter
 * only asks it and either hides the panel directly or starts the hide animation.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.FilterPanelContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.plugin.ContentsNavigatorContent;
import com.samsung.android.aremoji.camera.plugin.FilterNavigatorContent;
import com.samsung.android.aremoji.camera.util.ImageUtils;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.camera.feature.Feature;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilterPanelPresenter extends AbstractPresenter<FilterPanelContract.View>
        implements FilterPanelContract.Presenter,
        CameraSettings.CameraSettingChangedListener,
        CameraFlexStateManager.FlexStateChangedListener,
        Engine.MultiAvatarStateListener {

    private static final String TAG = "FilterPanelPresenter";

    /**
     * Starts at NONE so the first flex callback with any other state is processed. It also
     * supplies the fold postfix for the analytics screen ids set in onMessageEvent.
     */
    private int lastFlexState = CameraFlexStateManager.NONE;
    /**
     * -1 marks "no rotation seen yet". stop resets it so the first configuration broadcast after a
     * restart is compared against -1 and not a stale rotation.
     */
    private int lastDisplayRotation = -1;

    /**
     * Construct an FilterPanelPresenter.
     *
     * @param cameraContext provides access to various camera modules.
     * @param engine holds information about state of camera subsystem.
     * @param view a view interface for FilterPanelFragment.
     */
    public FilterPanelPresenter(CameraContext cameraContext, Engine engine,
            FilterPanelContract.View view) {
        super(cameraContext, engine, view);
    }

    @Override
    public void start() {
        // These six keys are exactly the cases onCameraSettingChanged handles and exactly what
        // stop unregisters; a new case there needs a registration here and in stop.
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.FILTER_BACK, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.FILTER_FRONT, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.FILTER_BACK_INTENSITY, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.FILTER_FRONT_INTENSITY, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.STICKER, this);

        // stop checks the same flag before unregistering, so registration and removal stay paired.
        if (Feature.SUPPORT_MULTI_AVATAR) {
            mEngine.registerMultiAvatarStateListener(this);
        }
        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);

        EventBus.getDefault().register(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED);
        // configurationReceiver is a field initialised with the instance, so it already exists by
        // the time start runs.
        EmojiLocalBroadcastManager.register(mCameraContext.getContext(), configurationReceiver, intentFilter);
        // Applied once here because the receiver only reacts to later broadcasts, and only when
        // the rotation changes.
        mView.updateLayoutDirection();

        // The panel always begins hidden; only EVENT_FILTER_OPEN shows it.
        mView.hideView();
    }

    @Override
    public void stop() {
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.FILTER_BACK, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.FILTER_FRONT, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.FILTER_BACK_INTENSITY, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.FILTER_FRONT_INTENSITY, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.STICKER, this);
        if (Feature.SUPPORT_MULTI_AVATAR) {
            mEngine.unregisterMultiAvatarStateListener(this);
            // Multi-avatar callbacks stop after unregistering, so the mini shutter is put back to
            // non-avatar mode explicitly.
            disableAvatarMiniShutter();
        }
        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);
        EventBus.getDefault().unregister(this);
        EmojiLocalBroadcastManager.unregister(mCameraContext.getContext(), configurationReceiver);
        lastDisplayRotation = -1;
        mView.hideView();
    }

    /**
     * Updates filter panel when
     * {@link CameraSettings.Key#CAMERA_FACING},
     * {@link CameraSettings.Key#FILTER_BACK}
     * or {@link CameraSettings.Key#FILTER_FRONT} is changed.<br>
     */
    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        Log.v(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + value);
        switch (key) {
            case CAMERA_FACING: {
                // On a facing switch, the panel position and seek bar level are reloaded from the
                // current getFilterId and getFilterIntensity.
                int filterId = mCameraSettings.getFilterId();
                // An open panel is closed at once without animation, and EVENT_FILTER_CLOSE is
                // posted so other listeners see it closed.
                if (isFilterPanelShown()) {
                    mView.hideView();
                    PresenterEvents.postEvent(PresenterEvents.Event.EVENT_FILTER_CLOSE);
                }
                setFilterPanelPositionFromId(filterId);

                mView.setIntensityLevelOfSeekBar(mCameraSettings.getFilterIntensity());
                break;
            }
            case FILTER_BACK:
            case FILTER_FRONT:
                // FILTER_NONE has no intensity to adjust, so the seek bar is hidden; INVISIBLE
                // keeps its layout space.
                mView.setIntensitySeekBarVisibility(
                        (value == CameraSettings.FILTER_NONE) ?
                                View.INVISIBLE : View.VISIBLE);
                break;
            case FILTER_BACK_INTENSITY:
                // A back-camera intensity change only moves the seek bar while the back camera is
                // active; otherwise the bar would show the other camera's level. The front case
                // below mirrors this.
                if (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_BACK) {
                    mView.setIntensityLevelOfSeekBar(value);
                }
                break;
            case FILTER_FRONT_INTENSITY:
                if (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT) {
                    mView.setIntensityLevelOfSeekBar(value);
                }
                break;
            case STICKER:
                updateMiniShutterThumbnail();
                break;
            default:
                break;
        }
    }

    /**
     * Updates the filter position and intensity when the flex state changes.<br>
     */
    @Override
    public void onFlexStateChanged(int flexState, Rect hingeBound) {
        Log.v(TAG, "onFlexStateChanged : flexState = " + flexState);

        // Repeated callbacks with the same state are dropped. lastFlexState is updated even when
        // the flex UI feature is off, so analytics still use the current state.
        if (lastFlexState == flexState) {
            return;
        }
        lastFlexState = flexState;

        // Supports to update the ui when flex state is changed at filter panel.
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            // After the view relayouts for the new fold state, the thumbnail, filter position,
            // intensity and seek bar visibility are all re-applied from settings.
            mView.handleFlexModeChanged(flexState, hingeBound);
            updateMiniShutterThumbnail();

            int filterId = mCameraSettings.getFilterId();
            setFilterPanelPositionFromId(filterId);

            mView.setIntensityLevelOfSeekBar(mCameraSettings.getFilterIntensity());
            mView.setIntensitySeekBarVisibility((filterId == CameraSettings.FILTER_NONE) ?
                    View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Should be called when eventBus event is occurred.<br>
     *
     * @param event eventBus event that posted through {@link EventBus}.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PresenterEvents.Event event) {
        Log.d(TAG, "Event occurred: " + event);

        switch (event) {
            case EVENT_PREVIEW_TOUCH:
                // The screen id is switched back to the camera screen only if the panel was open,
                // before it is hidden.
                if (isFilterPanelShown()) {
                    SamsungAnalyticsLogUtil.setSAScreenId(SamsungAnalyticsLogIdMap.getScreenIdByArEmojiMode(mCameraContext.getContext(),
                            mCameraSettings.getArEmojiMode(), mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT, lastFlexState));
                }

                // A preview tap uses the animated hide; filterAnimationFinished later posts the
                // close event.
                hideFilterPanelIfShown();
                break;
            case EVENT_CAPTURE_TIMER_STARTED:
            case EVENT_RECORDING_TIMER_STARTED:
            case EVENT_SHOW_RECORDING_PANEL:
                if (isFilterPanelShown()) {
                    SamsungAnalyticsLogUtil.setSAScreenId(SamsungAnalyticsLogIdMap.getScreenIdByArEmojiMode(mCameraContext.getContext(),
                            mCameraSettings.getArEmojiMode(), mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT, lastFlexState));
                }

                // Timers and recording hide the panel immediately, without animation and without
                // posting EVENT_FILTER_CLOSE.
                mView.hideView();
                break;
            case EVENT_FILTER_OPEN:
                // The thumbnail is refreshed before showing so the panel never opens with an
                // outdated sticker image.
                updateMiniShutterThumbnail();
                mView.showView();

                mView.setIntensitySeekBarVisibility((mCameraSettings.getFilterId() == CameraSettings.FILTER_NONE) ?
                        View.INVISIBLE : View.VISIBLE);
                // The screen id joins the front or rear filter screen id with the fold postfix for
                // lastFlexState.
                SamsungAnalyticsLogUtil.setSAScreenId("" +
                        ((mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT) ? SamsungAnalyticsLogIdMap.SCREEN_FILTER_FRONT : SamsungAnalyticsLogIdMap.SCREEN_FILTER_REAR) +
                        SamsungAnalyticsLogIdMap.getFoldFeaturePostfix(mCameraContext.getContext(), lastFlexState));
                break;
            default:
                break;
        }
    }

    @Override
    public void handleFilterSnapped(int position) {
        Log.v(TAG, "handleFilterSnapped, position: " + position);

        // position must be a valid index into FilterNavigatorContent.ITEMS; it is used directly,
        // without a range check.
        FilterNavigatorContent.FilterNavigatorItem filterNavigatorItem = FilterNavigatorContent.ITEMS.get(position);
        // Snapping back onto the filter already selected changes nothing: the intensity is not
        // reset and no analytics event is sent.
        if (mCameraSettings.getFilterId() != filterNavigatorItem.getFilterNavigatorId()) {
            Log.d(TAG, "setFilterId = " + filterNavigatorItem.getFilterNavigatorId());
            if (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT) {
                mCameraSettings.setFrontCameraFilterId(filterNavigatorItem.getFilterNavigatorId());
                // A newly chosen filter always starts at intensity 10 on the active camera,
                // whatever level the previous filter had.
                mCameraSettings.setFrontCameraFilterIntensity(10);
            } else {
                mCameraSettings.setBackCameraFilterId(filterNavigatorItem.getFilterNavigatorId());
                mCameraSettings.setBackCameraFilterIntensity(10);
            }
            // The id is read back from settings after the set, so the log reports what was stored.
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_SELECT_EFFECT,
                    String.valueOf(mCameraSettings.getFilterId()));
        }
    }

    @Override
    public void handleIntensityProgressChanged(int filterIntensity) {

        // Unchanged values are not written, which avoids repeated setting callbacks while the seek
        // bar reports the same level.
        if (mCameraSettings.getFilterIntensity() != filterIntensity) {
            if (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT) {
                mCameraSettings.setFrontCameraFilterIntensity(filterIntensity);
            } else {
                mCameraSettings.setBackCameraFilterIntensity(filterIntensity);
            }
        }
    }

    @Override
    public void onMultiAvatarModeChanged(boolean enabled) {
        // The view switches the mini shutter layout for single or multiple avatars.
        mView.setMiniShutterViewByAvatarMode(enabled);
    }

    /**
     * handle the event press the back key.<br>
     *
     * @return true : Event was handled by the presenter. Otherwise false.
     */
    @Override
    public boolean onBackKey() {
        return hideFilterPanelIfShown();
    }


    /**
     * Starts recording with the filter recording start animation.
     */
    @Override
    public boolean startRecording() {
        Log.d(TAG, "startRecording");

        // When recording is unavailable, this returns false with no toast; only the
        // call-restriction case below shows one.
        if (!mCameraContext.isRecordingAvailable(true)) {
            return false;
        }

        if (mEngine.getRecordingManager().isRecordingRestricted()) {
            Log.w(TAG, "startRecording : Returning because voice call is active.");
            mView.showRecordRestrictionDuringCallToast();
            return false;
        }

        mCameraContext.sendRecordVideoAnalytics(true, CameraContext.CaptureMethod.BUTTON);
        // The event is posted and the animation started, but recording itself does not begin in
        // this method; true only means the start sequence was triggered.
        PresenterEvents.postEvent(PresenterEvents.Event.EVENT_FILTER_RECORDING_START);

        mView.startFilterRecordingStartAnimation();
        return true;
    }

    @Override
    public void takePicture() {
        Log.d(TAG, "takePicture");

        mCameraContext.sendTakePictureAnalytics(CameraContext.CaptureMethod.BUTTON);
        // The capture is recorded in analytics first, then the engine receives the same BUTTON
        // capture method as the shutter release.
        mEngine.handleShutterReleased(CameraContext.CaptureMethod.BUTTON);
    }

    BroadcastReceiver configurationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action = " + action);
            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED: {
                    int rotation = ScreenUtil.getDisplayRotation(mCameraContext.getActivity());
                    // Configuration changes that keep the same rotation do not update the layout
                    // direction.
                    if (lastDisplayRotation == rotation) {
                        break;
                    }

                    mView.updateLayoutDirection();
                    lastDisplayRotation = rotation;
                    break;
                }
            }
        }
    };



    /**
     * Hide the whole layer for avatar.<br>
     */
    private void disableAvatarMiniShutter() {
        // Passing false puts the mini shutter back into single-avatar mode.
        mView.setMiniShutterViewByAvatarMode(false);
    }

    /**
     * handle the filter animation finish event<br>
     */
    @Override
    public void filterAnimationFinished() {
        PresenterEvents.postEvent(PresenterEvents.Event.EVENT_FILTER_CLOSE);
    }

    @Override
    public void setFilterPanelPositionFromId(int filterId) {
        // Positioning is done entirely by the view from the filter id.
        mView.setContents(filterId);
    }

    /**
     * Update the mini shutter thumbnail from the current sticker<br>
     */
    private void updateMiniShutterThumbnail() {
        int stickerId = mCameraSettings.getStickerId();
        // The create entry is not looked up in the sticker list; it uses the add_main_shutter
        // drawable with the CREATE view type instead.
        if (stickerId != CameraSettings.STICKER_CREATE) {
            // findContentsIndex falls back to 0, so an unknown sticker id shows the first item's
            // thumbnail.
            int stickerIndex = findContentsIndex(stickerId);
            ContentsNavigatorContent.ContentsNavigatorItem stickerItem =
                    ContentsNavigatorContent.ITEMS.get(stickerIndex);
            mView.setMiniShutterThumbnail(stickerItem.getContentsNavigatorThumbnail(), stickerItem.getItemViewType());
        } else {
            Bitmap photoMode = ImageUtils.getBitmap(mCameraContext.getContext(), R.drawable.add_main_shutter);
            mView.setMiniShutterThumbnail(photoMode, ContentsNavigatorContent.CONTENT_NAVIGATOR_TYPE_CREATE);
        }
    }

    /**
     * Linear search over ContentsNavigatorContent.ITEMS for the first item with a matching id. For
     * example, with ids [5, 7, 9], stickerId 7 gives 1 and stickerId 8 gives 0, the same result as
     * a match on the first item.
     */
    private int findContentsIndex(int stickerId) {
        int index = 0;

        for (int idx = 0; idx < ContentsNavigatorContent.ITEMS.size(); idx ++) {
            if (stickerId == ContentsNavigatorContent.ITEMS.get(idx).getContentsNavigatorId()) {
                index = idx;
                break;
            }
        }
        return index;
    }

    /**
     * Hides the filter panel if it is shown.
     *
     * @return true : hiding filter panel, otherwise false.
     */
    private boolean hideFilterPanelIfShown() {
        // Returns true when a hide animation was started, so onBackKey consumes the key only while
        // the panel is open.
        if (isFilterPanelShown()) {
            mView.startFilterHideAnimation();
            return true;
        }

        return false;
    }


    @Override
    public boolean isFilterPanelShown() {
        // The presenter keeps no shown flag of its own; the view's state is authoritative.
        return mView.isFilterPanelShown();
    }

}
