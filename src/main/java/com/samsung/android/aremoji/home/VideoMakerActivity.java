/*
 * Drives the video-making screen: the user picks a My Emoji in PickerActivity, chooses a template
 * from a tag-filtered and partly downloadable list, can crop a gallery image as the background,
 * and records a clip through the embedded VideoMakerFragment. onCreate wires the fragment, the
 * asset adapter, the tag bar and the call listener to this activity, and each onResume reloads
 * template metadata from BackendServiceManager and loads a newly chosen emoji. The fragment
 * reports template loading and recording start and end back here. The intent's link type then
 * decides whether the clip returns to the caller, opens in an inline player with share actions, or
 * goes to the call background or wallpaper screen. The mode field switches menus and launch
 * behaviour between editing and playing, and handler and compositeDisposable hold the main-thread
 * work that onPause throws away.
 */
package com.samsung.android.aremoji.home;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.backend.BackendServiceManager;
import com.samsung.android.aremoji.camera.ui.view.widget.VideoTextureView;
import com.samsung.android.aremoji.camera.util.RecordingUtil;
import com.samsung.android.aremoji.common.PermissionUtils;
import com.samsung.android.aremoji.common.PinEdgeUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.databinding.HomeVideoMakerLayoutBinding;
import com.samsung.android.aremoji.home.adapter.VideoMakerAssetAdapter;
import com.samsung.android.aremoji.home.interfaces.VideoMakerAssetItemClickListener;
import com.samsung.android.aremoji.home.interfaces.VideoMakerEventListener;
import com.samsung.android.aremoji.home.interfaces.VideoMakerTagClickListener;
import com.samsung.android.aremoji.home.item.VideoMakerAssetItem;
import com.samsung.android.aremoji.home.item.VideoMakerAssetTags;
import com.samsung.android.aremoji.home.picker.PickerActivity;
import com.samsung.android.aremoji.home.renderer.DefaultParams;
import com.samsung.android.aremoji.home.renderer.VideoMakerFragment;
import com.samsung.android.aremoji.home.util.HomeAnimationUtil;
import com.samsung.android.aremoji.home.util.HomeUtil;
import com.samsung.android.aremoji.home.widget.VideoSaveProgressDialog;
import com.samsung.android.aremoji.network.callback.DownloadCallback;
import com.samsung.android.aremoji.network.data.BackendType;
import com.samsung.android.aremoji.network.data.server.MetaData;
import com.samsung.android.aremoji.network.data.server.VideoMakerMetaData;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.sdk.sketchbook.ResourcePathType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import lombok.SneakyThrows;

/**
 * Implements the fragment's event listener plus the asset-click, tag-click and window-inset
 * listeners, so the fragment, the asset adapter, the tag layout and the decor view all call back
 * into this one activity, which keeps all screen state in the fields below.
 */
public class VideoMakerActivity extends AppCompatActivity
        implements VideoMakerEventListener, VideoMakerAssetItemClickListener, VideoMakerTagClickListener,
        View.OnApplyWindowInsetsListener {

    private static final String TAG = VideoMakerActivity.class.getSimpleName();

    /**
     * Selects which half of the screen is live: NORMAL shows the template editor and the save
     * menu, VIDEO_PLAYER shows the recorded clip with share actions and the done menu. Only
     * onVideoSaveCompleted switches to VIDEO_PLAYER, and nothing switches back.
     */
    private enum VideoMakerMode {
        NORMAL,
        VIDEO_PLAYER
    }
    private HomeVideoMakerLayoutBinding viewBinding;
    private VideoMakerFragment videoMakerFragment;
    /**
     * True when the display has a cutout but the window is given zero cutout insets; set in
     * onApplyWindowInsets and read by the status bar height and play area sizing code.
     */
    private boolean isHideCameraNotch = false;
    private VideoMakerMode mode = VideoMakerMode.NORMAL;
    /**
     * Sound state of the recorded-clip player, separate from the fragment's recording sound
     * option; starts muted.
     */
    private boolean isVideoPlayerSoundOn = false;
    /**
     * Content Uri and file path of the last saved video, set in onVideoSaveCompleted and used by
     * every share action.
     */
    private Uri currentUri = null;
    private String filePath = null;
    /**
     * Name of the selected My Emoji asset; it comes from the intent, the saved instance state or
     * the picker result, and onSaveInstanceState stores it again.
     */
    private String currentMyEmoji = null;
    /**
     * Makes onResume load currentMyEmoji into the fragment once; cleared after loading and set
     * again when the picker returns a new selection.
     */
    private boolean isNeedToLoad = true;
    /**
     * Index into DefaultParams.EMOJI_HOME_BACKGROUND_DRAWABLE, handed to the fragment as its
     * default background texture.
     */
    private int defaultBackground;
    /**
     * Filled by getFirstFrameBitmap: the duration in whole seconds, and the pixel size that
     * decides portrait or landscape sizing of the play area.
     */
    private int videoDuration = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * True after the picker returned a selection, so back reopens the picker instead of closing
     * this screen.
     */
    private boolean fromPickerList = false;
    /**
     * Foreground flag, set in onCreate and onResume and cleared in onPause, that lets
     * checkMultiWindowMode show its toast only while the screen is visible.
     */
    private boolean isRunning = false;
    /**
     * Save menu item kept from the last NORMAL-mode menu inflation so template loading and
     * deselection can enable or disable it; null until the menu is first prepared.
     */
    private MenuItem saveButton;
    /**
     * Whether the asset panel is expanded; toggled by the handler click and checked when loading
     * ends to decide whether the selector becomes visible.
     */
    private boolean isShowHideHandlerOpened = true;
    /**
     * Stops the gallery picker from being started twice; cleared in onResume once the picker has
     * returned.
     */
    private boolean isGalleryPickerLaunching = false;
    /**
     * Main-thread handler that download callbacks and timer ticks post to; onPause removes all of
     * its pending posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the metadata subscription; cleared in onPause so list results never reach a paused
     * screen, and filled again by the next onResume.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Last known orientation, updated only by tablet UX configuration changes and when the player
     * opens, and read by the layout helpers.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Latest telephony call state; the recording sound toggle only works while it is idle.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Pending reselection of an asset whose download was requested. It is passed to the adapter
     * with the next list submission, and a normal asset click or onPause drops it.
     */
    private Runnable downloadAssetAction;
    /**
     * Timer that drives the short countdown on the play-time indicator; null when no countdown is
     * running.
     */
    private Timer videoPlayerDisplayTimer;

    /**
     * Recomputes isHideCameraNotch on every insets pass. While a pinned edge panel is running it
     * moves the asset panel away from it: type 0 puts the panel width into the left margin, type 1
     * into the right margin, and any other type leaves the margins as they were. The insets are
     * returned unchanged, so child views still receive them.
     */
    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Log.i(TAG, "onApplyWindowInsets");
        // Equality with Insets.of(0, 0, 0, 0) means the window gets no cutout inset even though
        // the display has a cutout.
        isHideCameraNotch = getDisplay().getCutout() != null
                && v.getRootWindowInsets().getInsets(WindowInsets.Type.displayCutout()).equals(Insets.of(0, 0, 0, 0));

        if (PinEdgeUtil.isPinnedEdgePanelRunning(getApplicationContext())) {
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) viewBinding.videoMakerShowAndHideLayout.getLayoutParams();
            int type = PinEdgeUtil.getPinnedEdgeArea(getApplicationContext());
            // 0: pinned edge on the left, 1: pinned edge on the right
            if (type == 0) {
                mlp.leftMargin = PinEdgeUtil.getPinnedEdgeWidth(getApplicationContext());
                mlp.rightMargin = 0;
            } else if (type == 1) {
                mlp.leftMargin = 0;
                mlp.rightMargin = PinEdgeUtil.getPinnedEdgeWidth(getApplicationContext());
            }
            viewBinding.videoMakerShowAndHideLayout.setLayoutParams(mlp);
            viewBinding.videoMakerShowAndHideLayout.requestLayout();
        }
        return insets;
    }

    /**
     * Applies a tapped template that is already available. Any pending download reselection is
     * cancelled first, so a later list reload cannot jump to another item. Nothing happens while
     * the fragment cannot record off screen or when the item has no background resource path, and
     * tapping the template that is already loaded does not reload it.
     */
    @Override
    public void onAssetItemClicked(VideoMakerAssetItem videoMakerAssetItem) {
        downloadAssetAction = null;
        if (!videoMakerFragment.isOffScreenRecordingAvailable()) {
            return;
        }

        if (videoMakerAssetItem.getBackgroundResPath() == null) {
            Log.w(TAG, "onAssetItemClicked : Returned because backgroundResPath is null");
            return;
        }

        Log.v(TAG, "onAssetItemClicked : " + videoMakerAssetItem.toString());
        VideoMakerAssetItem currentAssetItem = videoMakerFragment.getCurrentAssetData();
        if (!Objects.equals(currentAssetItem, videoMakerAssetItem)) {
            videoMakerFragment.setAssetData(videoMakerAssetItem);
            // The adapter marks the selection by the item's metadata content id.
            Optional.ofNullable(viewBinding.videoMakerAssetSelector.getAdapter()).ifPresent(
                    adapter -> adapter.setSelectedItem(videoMakerAssetItem.getMetaData().contentId)
            );
        }
    }

    /**
     * When the screen was reached through a picker selection, back reopens the picker and clears
     * the flag; the picker's result then decides again whether this screen stays (new selection)
     * or finishes (cancel). Otherwise normal back handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        if (fromPickerList) {
            onLaunchPicker();
            fromPickerList = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reapplies the orientation and status bar rules on every change. Only tablet UX stores the
     * new orientation and re-lays out the asset panel and, in player mode, the play and share
     * areas, in that order.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.setScreenOrientation(this);
        Util.hideStatusBarForLandscape(
                this, newConfig.orientation);
        if (Util.isTabletUXSupported(getApplicationContext())) {
            orientation = newConfig.orientation;

            refreshAssetLayout();
            if (mode == VideoMakerMode.VIDEO_PLAYER) {
                updateVideoPlayLayout();
                updateShareLayout();
            }
        }
    }

    /**
     * Starts a backend download for a template that is not yet stored locally. The reselect action
     * is stored before the download starts so that the next loadVideoMakerAssetList passes it to
     * the adapter. Callbacks that touch views post through handler so the adapter is only updated
     * on the main thread. Failure shows a toast and redraws the item at position, and each
     * progress report redraws it so the adapter can show progress; onPause removes these posts.
     */
    @Override
    public void onDownloadableAssetItemClicked(String contentId, int position) {
        Log.v(
                TAG,
                "onDownloadableAssetItemClicked : contentId = " + contentId
        );
        downloadAssetAction = () -> Optional.ofNullable(
                viewBinding.videoMakerAssetSelector.getAdapter()).ifPresent(
                        adapter -> adapter.setRequestedAssetItem(contentId)
                        );

        // The stub's completion, pause, start and stop hooks do nothing here.
        BackendServiceManager.getInstance().startDownload(BackendType.VIDEO_MAKER, contentId,
                new DownloadCallback.Stub() {
                    @Override
                    public void onCompleted(MetaData metaData) {
                        // nothing
                    }

                    @Override
                    public void onFailure() {
                        handler.post(() -> {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.home_make_video_download_error,
                                    Toast.LENGTH_SHORT
                            ).show();
                            Optional.ofNullable(viewBinding.videoMakerAssetSelector.getAdapter()
                            ).ifPresent(adapter -> adapter.notifyItemChanged(position));
                        });
                    }

                    @Override
                    public void onPaused() {
                        // nothing
                    }

                    @Override
                    public void onProgress(int progress, long downloadId, long progressBytes) {
                        handler.post(() -> Optional.ofNullable(viewBinding.videoMakerAssetSelector.getAdapter())
                                .ifPresent(adapter -> adapter.notifyItemChanged(position)));
                    }

                    @Override
                    public void onStarted() {
                        // nothing
                    }

                    @Override
                    public void onStopped() {
                        // nothing
                    }
                });
    }

    /**
     * Checks multi-window again on every change; entering it finishes the activity.
     */
    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        super.onMultiWindowModeChanged(inMultiWindowMode);

        Log.d(TAG, "onMultiWindowModeChanged");
        checkMultiWindowMode();
    }

    /**
     * Ignores every menu item while the My Emoji is still loading, returning false so the item
     * counts as unhandled. Save logs analytics for the panel, template, sound and background
     * choices and then asks the fragment to begin recording. Done and up both go through
     * onBackPressed, so the picker-return rule applies to them too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (viewBinding.loadingProgress.getVisibility() == View.VISIBLE && !videoMakerFragment.isLoadingFinished()) {
            Log.d(TAG, "My Emoji is loading...");
            return false;
        }

        switch (item.getItemId()) {
            case R.id.menu_video_maker_save:
                SamsungAnalyticsLogUtil.sendSALog("4100");
                SamsungAnalyticsLogUtil.sendSALog("4100_menu",
                        viewBinding.videoMakerAssetSelector.getVisibility() == View.VISIBLE
                                ? "2"
                                : "1");
                SamsungAnalyticsLogUtil.sendSALog("4100_file",
                        videoMakerFragment.getCurrentAssetData().getMetaData().contentId);
                SamsungAnalyticsLogUtil.sendSALog("4100_sound",
                        videoMakerFragment.getVideoMakerSoundOption() ? "1" : "2");
                SamsungAnalyticsLogUtil.sendSALog("4100_bg",
                        videoMakerFragment.isGalleryBg() ? "2" : "1");
                videoMakerFragment.preStartRecording();
                break;
            case R.id.menu_video_maker_done:
                SamsungAnalyticsLogUtil.sendSALog("4200");
                onBackPressed();
                break;
            case android.R.id.home:
                SamsungAnalyticsLogUtil.sendSALog("1021");
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the menu from scratch each time, so invalidateOptionsMenu after a mode change swaps
     * the save menu for the done menu. saveButton is only refreshed in NORMAL mode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (mode == VideoMakerMode.NORMAL) {
            getMenuInflater().inflate(R.menu.home_video_maker_menu, menu);
            saveButton = menu.findItem(R.id.menu_video_maker_save);
        } else {
            getMenuInflater().inflate(R.menu.home_video_maker_menu_done, menu);
        }

        return true;
    }

    /**
     * Stores the emoji under the same key the intent uses, and onCreate reads it back when the
     * activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selected_my_emoji", currentMyEmoji);
    }

    /**
     * Filters the adapter's list down to the tapped tag and logs the tag's index from
     * VideoMakerAssetTags.
     */
    @Override
    public void onTagClicked(String tag) {
        Log.i(TAG, "onTagClicked : " + tag);
        Optional.ofNullable(viewBinding.videoMakerAssetSelector.getAdapter()).ifPresent(
                adapter -> adapter.submitListAndUpdateTag(tag)
        );

        SamsungAnalyticsLogUtil.sendSALog("4108",
                VideoMakerAssetTags.getTagIndex(tag));
    }

    /**
     * Runs when the fragment finishes loading a template. It shows the sound button, starts
     * background music only for templates that support it, fills or hides the music credit, and
     * enables save and the gallery background picker; deselectAssetTemplate turns these off again.
     */
    @Override
    public void onTemplateLoaded() {
        Log.i(TAG, "onTemplateLoaded");
        updateVideoMakerSoundMuteButton(true);
        if (videoMakerFragment.getCurrentAssetData().isMusicSupported()) {
            videoMakerFragment.startBGM();
        }
        setMusicInfoArea(videoMakerFragment.getCurrentAssetData().getMusicInfo());
        if (saveButton != null) {
            saveButton.setEnabled(true);
        }
        viewBinding.videoMakerGalleryPicker.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the gallery picker with cropping and writes the crop to a fixed temp file whose path
     * onActivityResult rebuilds for request 2100. The fourth argument is true only on non-tablet
     * UX. The guard flag is set after the launch and reset in onResume, so repeated taps before
     * the picker appears are ignored.
     */
    public void onVideoMakerGalleryPickerClick(View v) {
        if (isGalleryPickerLaunching) {
            Log.w(TAG, "onVideoMakerGalleryPickerClick : Gallery picker is launching already.");
            return;
        }
        Log.d(TAG, "onVideoMakerGalleryPickerClick");
        SamsungAnalyticsLogUtil.sendSALog(
                "4102");

        Uri uri = Util.getFileProviderUri(this, Util.getCropImageTempFilePath(getApplicationContext(),
                "crop_image.jpg"));
        Intent intent = Util.getLaunchGalleryPickerWithCropIntent(
                getApplicationContext(),
                uri.toString(),
                !Util.isTabletUXSupported(getApplicationContext()),
                false);
        startActivityForResult(intent, 2100);
        isGalleryPickerLaunching = true;
    }

    /**
     * Toggles the asset panel. Collapsing rotates the handler from 0 to 180 degrees, slides the
     * panel down and fades the selector and info area out; expanding reverses all three. Every
     * step lasts 333 ms, requestLayout on each animation frame keeps the layout in step with the
     * translation, and the content description names what the next tap will do.
     */
    public void onVideoMakerHideShowHandlerClick(View view) {
        if (isShowHideHandlerOpened) {

            HomeAnimationUtil.rotateView(
                    viewBinding.videoMakerShowAndHideHandler,
                    0,
                    180,
                    333,
                    AnimationUtils.loadInterpolator(getApplicationContext(), R.anim.home_menu_apps_interpolator)
            );
            // Each dimension is truncated to int before adding, e.g. 12.6 and 20.4 give 12 + 20 =
            // 32 rather than 33.
            viewBinding.videoMakerShowAndHideLayout
                    .animate()
                    .translationY(
                            (int) getResources().getDimension(R.dimen.home_video_maker_asset_selected_line_size) +
                                    (int)getResources().getDimension(R.dimen.home_video_maker_asset_selector_bottom_margin))
                    .setDuration(333)
                    .setUpdateListener(animation -> viewBinding.videoMakerShowAndHideLayout.requestLayout());
            HomeAnimationUtil.changeViewAlpha(viewBinding.videoMakerAssetSelector, 1, 0, 333);
            HomeAnimationUtil.changeViewAlpha(viewBinding.assetInfoArea, 1, 0, 333);
            SamsungAnalyticsLogUtil.sendSALog("4107", "1");
            viewBinding.videoMakerShowAndHideHandler.setContentDescription(
                    getResources().getString(R.string.home_make_show_templates)
            );
            isShowHideHandlerOpened = false;
        } else {
            HomeAnimationUtil.rotateView(
                    viewBinding.videoMakerShowAndHideHandler,
                    180,
                    0,
                    333,
                    AnimationUtils.loadInterpolator(getApplicationContext(), R.anim.home_menu_apps_interpolator)
            );

            viewBinding.videoMakerShowAndHideLayout
                    .animate()
                    .translationY(0)
                    .setDuration(333)
                    .setUpdateListener(animation -> viewBinding.videoMakerShowAndHideLayout.requestLayout());

            HomeAnimationUtil.changeViewAlpha(viewBinding.videoMakerAssetSelector, 0, 1, 333);
            HomeAnimationUtil.changeViewAlpha(viewBinding.assetInfoArea, 0, 1, 333);
            SamsungAnalyticsLogUtil.sendSALog("4107", "2");
            viewBinding.videoMakerShowAndHideHandler.setContentDescription(
                    getResources().getString(R.string.home_make_hide_templates)
            );
            isShowHideHandlerOpened = true;
        }
    }

    /**
     * Handles the recording sound toggle, and analytics records the state from before the toggle.
     * During a call (any non-idle state) the option stays unchanged, but the button is still
     * refreshed so it keeps showing the real state.
     */
    public void onVideoMakerOptionButtonClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.video_maker_sound_on_off) {
            SamsungAnalyticsLogUtil.sendSALog("4101", videoMakerFragment.getVideoMakerSoundOption() ? "2" : "1");
            if (callState == TelephonyManager.CALL_STATE_IDLE) {
                videoMakerFragment.setVideoMakerSoundOption(!videoMakerFragment.getVideoMakerSoundOption());
                videoMakerFragment.muteBGM(!videoMakerFragment.getVideoMakerSoundOption());
            }
            updateVideoMakerSoundMuteButton(true);
        }
    }

    /**
     * Every share action uses currentUri from the last save, and the sharesheet also receives the
     * size string for filePath. The player sound toggle flips the flag, then updates the button
     * and the playback volume.
     */
    public void onVideoPlayOptionButtonClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.share_via_call_button_layout:
                SamsungAnalyticsLogUtil.sendSALog("4205");
                startCallBackgroundActivity(currentUri);
                break;
            case R.id.share_via_lockscreen_button_layout:
                SamsungAnalyticsLogUtil.sendSALog("4206");
                startWallpaperActivity(currentUri);
                break;
            case R.id.share_via_sharesheet_button_layout:
                SamsungAnalyticsLogUtil.sendSALog("4207");
                Util.openChooserPopOver(
                                this,
                                createChooserIntent(
                                        currentUri,
                                        HomeUtil.getVideoFileSize(getApplicationContext(), filePath)
                                )
                );
                break;
            case R.id.video_player_sound_on_off:
                SamsungAnalyticsLogUtil.sendSALog("4201", isVideoPlayerSoundOn ? "2" : "1");
                isVideoPlayerSoundOn = !isVideoPlayerSoundOn;
                updateVideoPlayerSoundMuteButton();
                setVideoPlayerVolume();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the end of recording. The progress dialog is dismissed with state loss allowed, so
     * the dismissal does not fail if the activity state was already saved. The intent's link type
     * chooses what happens next: 0 returns the video to the caller and finishes, 1 opens the
     * inline player, 2 opens the call background screen, 3 opens the wallpaper screen, and any
     * other value does nothing.
     */
    @Override
    public void onVideoSaveCompleted(Pair<Uri, String> videoFileContent) {
        Log.i(TAG, "onVideoSaveCompleted");

        DialogFragment progressDialog = (DialogFragment) (getSupportFragmentManager()
                .findFragmentByTag("VideoSaveDialog"));
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }

        currentUri = videoFileContent.first;
        filePath = videoFileContent.second;
        int type = getIntent().getIntExtra("video_maker_link_type", 0);
        switch (type) {
            case 0:
                sendResultToCaller(currentUri);
                break;
            case 1:
                // The player is built first. The mode then switches so that setVideoView's state
                // callbacks, onResume and the share launchers treat the screen as a player, and
                // invalidateOptionsMenu swaps in the done menu.
                showVideoPlayView(currentUri, filePath);
                mode = VideoMakerMode.VIDEO_PLAYER;
                videoMakerFragment.stopMyEmoji();
                viewBinding.videoMakerAssetSelector.setVisibility(View.INVISIBLE);
                viewBinding.videoMakerGalleryPicker.setVisibility(View.INVISIBLE);
                updateVideoMakerSoundMuteButton(false);
                invalidateOptionsMenu();
                break;
            case 2:
                startCallBackgroundActivity(currentUri);
                break;
            case 3:
                startWallpaperActivity(currentUri);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog sized by the recording duration, tagged so onVideoSaveCompleted can
     * find and dismiss it; cancelling it logs the template id and stops the fragment's recording.
     */
    @Override
    public void onVideoSaveStarted(int duration) {
        Log.v(TAG, "onVideoSaveStarted");
        VideoSaveProgressDialog dialog = VideoSaveProgressDialog.newInstance(duration);
        dialog.setOnProgressCancelListener(() -> {
            SamsungAnalyticsLogUtil.sendSALog("4106",
                    videoMakerFragment.getCurrentAssetData().getMetaData().contentId);
            videoMakerFragment.cancelRecording();
        });

        dialog.show(getSupportFragmentManager(), "VideoSaveDialog");
    }

    /**
     * Routes results by request code: 12 is the My Emoji picker, 13 the call background or
     * wallpaper screen launched in NORMAL mode, and 2100 the gallery crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult : requestCode = " + requestCode + ", resultCode = " + resultCode);
        switch (requestCode) {
            case 12:
                // A picked emoji is queued for onResume through isNeedToLoad and the current
                // template is deselected. Result 3003 with data passes its Uri on to the caller,
                // and anything else cancels and closes this screen.
                if (resultCode == RESULT_OK && data != null) {
                    String selectedItem = data.getStringExtra("selected_my_emoji");
                    if (selectedItem != null) {
                        currentMyEmoji = selectedItem;
                        isNeedToLoad = true;
                        fromPickerList = true;
                        deselectAssetTemplate();
                    }
                } else if (resultCode == 3003 && data != null) {
                    Uri resultUri = data.getData();
                    sendResultToCaller(resultUri);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            case 13:
                // Whatever the outcome, returning from the call background or wallpaper screen
                // closes the maker.
                finish();
                break;
            case 2100:
                // The crop is only applied when the file exists, so an OK result without a written
                // file leaves the background unchanged.
                if (resultCode == RESULT_OK) {
                    final String cropPath = Util.getCropImageTempFilePath(
                            getApplicationContext(), "crop_image.jpg"
                    );
                    File file = new File(cropPath);
                    if (file.exists()) {
                        videoMakerFragment.setDefaultBackgroundFromGallery(cropPath);
                    }
                }
                break;
        }
    }

    /**
     * Returns before any view setup if the runtime permission check fails. The default background
     * comes from the intent, or else from a random index below the drawable list size, e.g. a list
     * of 6 gives 0 to 5; the random fallback is computed even when the extra is present. A fresh
     * start with no emoji but a from extra goes straight to the picker, and recreation restores
     * the emoji from the saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");
        if (!PermissionUtils.checkRuntimePermission(this, true)) {
            return;
        }
        isRunning = true;
        currentMyEmoji = getIntent().getStringExtra("selected_my_emoji");
        defaultBackground = getIntent().getIntExtra(
                "video_maker_default_bg",
                new Random().nextInt(DefaultParams.EMOJI_HOME_BACKGROUND_DRAWABLE.size())
        );
        if (savedInstanceState == null) {
            String from = getIntent().getStringExtra("from");
            if (currentMyEmoji == null && from != null) {
                onLaunchPicker();
            }
        } else {
            currentMyEmoji = savedInstanceState.getString("selected_my_emoji");
        }

        viewBinding = HomeVideoMakerLayoutBinding.inflate(getLayoutInflater());
        setContentView(viewBinding.getRoot());

        // Initialize Screen
        updateShareItems();
        initActionBar();
        // The fragment is declared in the layout. It receives the default background and this
        // activity as its event listener, and its load listener hides the spinner and shows the
        // selector only if the panel is expanded.
        Optional.ofNullable(
                (VideoMakerFragment) getSupportFragmentManager().findFragmentById(R.id.video_maker_fragment)
        ).ifPresent(fragment -> {
            videoMakerFragment = fragment;
            videoMakerFragment.setDefaultBackgroundTexture(defaultBackground);
            videoMakerFragment.setVideoMakerEventListener(this);
            videoMakerFragment.setSBFragmentListener(isSuccess -> {
                viewBinding.loadingProgress.setVisibility(View.INVISIBLE);
                if (isShowHideHandlerOpened) {
                    viewBinding.videoMakerAssetSelector.setVisibility(View.VISIBLE);
                    viewBinding.videoMakerAssetSelector.requestLayout();
                }
            });
        });
        Optional.ofNullable(viewBinding.videoMakerAssetSelector.getAdapter())
                .ifPresent(adapter -> adapter.setVideoMakerAssetClickListener(this));
        viewBinding.videoMakerTagLayout.setTagClickListener(this);
        // Paired with unregisterCallStateListener in onDestroy.
        registerCallStateListener();
        viewBinding.assetMusicInfoText.setSelected(true);
        viewBinding.assetMusicInfoText.setStroke(true);
        viewBinding.assetMusicInfoText.setStrokeWidth(2);
        viewBinding.assetMusicInfoText.setStrokeColor(getColor(R.color.default_text_stroke_color));
    }

    /**
     * Stops the countdown timer and removes the call listener registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        stopVideoPlayerDisplayTimerTick();
        unregisterCallStateListener();
    }

    /**
     * Stops playback, drops pending main-thread posts such as download progress and countdown
     * ticks, disposes the metadata subscription and forgets any pending download reselection.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        isRunning = false;
        viewBinding.videoPlayView.stop();
        handler.removeCallbacksAndMessages(null);
        compositeDisposable.clear();
        downloadAssetAction = null;
    }

    /**
     * The order matters. The list is reloaded on every resume because onPause cleared its
     * subscription, then a newly chosen emoji is loaded once, then a saved clip resumes playing
     * with the current volume. The gallery guard is cleared because resuming means the picker has
     * closed. The data dialog appears only when arriving from the picker list while network
     * permission is still off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        isRunning = true;
        checkMultiWindowMode();

        isGalleryPickerLaunching = false;
        if (getIntent().getStringExtra("from") != null && fromPickerList) {
            if (!Util.isNetworkPermissionEnabled(getApplicationContext())) {
                showUsingDataDialog();
            }
            SamsungAnalyticsLogUtil.setSAScreenId("413");
        }
        loadVideoMakerAssetList();

        if (isNeedToLoad && currentMyEmoji != null) {
            setCurrentMyEmoji(currentMyEmoji);
            isNeedToLoad = false;
        }

        if (mode == VideoMakerMode.VIDEO_PLAYER) {
            viewBinding.videoPlayView.start();
            setVideoPlayerVolume();
        }
    }

    /**
     * Window flags and the insets listener are installed here, so onApplyWindowInsets only starts
     * reporting after the first start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setupWindowAttributes();
        Util.setScreenOrientation(this);
        Util.hideStatusBarForLandscape(this,
                getResources().getConfiguration().orientation);

    }

    /**
     * Plain ACTION_SEND of one video stream; createShareIntent adds the permission and extras.
     */
    private Intent buildShareIntent(Uri uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/*");
        return shareIntent;
    }

    /**
     * Finishes the activity whenever it is in multi-window mode. The toast naming split, pop-up or
     * general multi-window mode appears only while isRunning, so a change while in the background
     * closes the screen without a message.
     */
    private void checkMultiWindowMode() {
        if (isInMultiWindowMode()) {
            if (isRunning) {
                if (Util.isMultiWindowSplitScreen()) {
                    Toast.makeText(
                            this,
                            getResources().getString(R.string.not_support_splitscreen),
                            Toast.LENGTH_LONG
                    ).show();
                } else if (Util.isMultiWindowPopupScreen()) {
                    Toast.makeText(
                            this,
                            getResources().getString(R.string.not_support_popupscreen),
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    Toast.makeText(
                            this,
                            getResources().getString(R.string.not_support_multiwindow,
                                    getResources().getString(R.string.app_name_camera)),
                            Toast.LENGTH_LONG
                    ).show();
                }

            }
            finish();
        }
    }

    /**
     * Wraps the share intent in a chooser with a titled sheet and passes the file size string as
     * an extra.
     */
    private Intent createChooserIntent(Uri uri, String contentSize) {
        Intent chooser = Intent.createChooser(createShareIntent(uri),
                getString(R.string.home_video_play_share_sheet));
        chooser.putExtra("sem_extra_chooser_content_size", contentSize);
        return chooser;
    }

    /**
     * Grants the receiving app read access to the Uri and adds the chooser extras; the print flag
     * is 0 when Util.isKNOXMode() is true and 1 otherwise.
     */
    private Intent createShareIntent(Uri uri) {
        Intent shareIntent = buildShareIntent(uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra("exit_on_sent", false);
        shareIntent.putExtra("more_actions_print", Util.isKNOXMode() ? 0 : 1);
        shareIntent.putExtra("more_actions_quick_connect", 1);
        shareIntent.putExtra("more_actions_package_name", getApplicationContext().getPackageName());
        shareIntent.putExtra("more_actions_screen_mirroring", 1);
        return shareIntent;
    }

    /**
     * Returns the editor to its no-template state. Save is disabled, the sound button is hidden,
     * the sound option is forced back on with music unmuted, the gallery picker and music credit
     * are hidden, the tags are reset, the list is refreshed and the fragment's asset data is
     * cleared. onTemplateLoaded restores the visible parts.
     */
    private void deselectAssetTemplate() {
        Log.d(TAG, "deselectAssetTemplate");
        if (saveButton != null) {
            saveButton.setEnabled(false);
        }
        updateVideoMakerSoundMuteButton(false);
        if (!videoMakerFragment.getVideoMakerSoundOption()) {
            videoMakerFragment.setVideoMakerSoundOption(true);
            videoMakerFragment.muteBGM(false);
        }
        viewBinding.videoMakerGalleryPicker.setVisibility(View.INVISIBLE);
        viewBinding.assetMusicInfoArea.setVisibility(View.INVISIBLE);
        viewBinding.videoMakerTagLayout.resetTagLayout();
        Optional.ofNullable(viewBinding.videoMakerAssetSelector.getAdapter()).ifPresent(VideoMakerAssetAdapter::refreshList);
        videoMakerFragment.resetAssetData();
    }

    /**
     * Picks the title by link type: 0 gives the call setting title only when from is "call", 2
     * gives the call setting title, 3 the lock screen title, and 0 from anywhere else, 1 or an
     * unknown type give the general make-video title.
     */
    private String getActionBarText() {
        int type = getIntent().getIntExtra("video_maker_link_type", 0);
        switch (type) {
            case 0:
                final String from = getIntent().getStringExtra("from");

                if (from != null && from.equals("call")) {
                    return getString(R.string.home_make_video_call_setting_title);
                } else {
                    return getString(R.string.home_make_video_title);
                }
            case 2:
                return getString(R.string.home_make_video_call_setting_title);
            case 3:
                return getString(R.string.home_make_video_lock_screen_title);
            default:
                return getString(R.string.home_make_video_title);
        }
    }

    /**
     * Reads the frame at 1 microsecond and, as a side effect, the clip's duration and size.
     * Duration metadata is in milliseconds and integer division keeps whole seconds, e.g. "15320"
     * gives 15. Data source and parse errors are runtime exceptions caught here. A failure after
     * the frame was read still returns that frame and leaves the fields not yet read at their
     * previous values, and a failure before that returns null.
     */
    @SneakyThrows
    private Bitmap getFirstFrameBitmap(String path) {
        Bitmap bitmap = null;
        try (MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever()) {
            mediaMetadataRetriever.setDataSource(path);
            bitmap = mediaMetadataRetriever.getFrameAtTime(1);
            videoDuration = (int) Long.parseLong(
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            ) / 1000;
            videoWidth = Integer.parseInt(
                    mediaMetadataRetriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(
                    mediaMetadataRetriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            Log.e(TAG, "getFirstFrameBitmap error");
        }

        return bitmap;
    }

    /**
     * Returns 0 instead of the real status bar height when the indicator is hidden for this
     * orientation, or when the notch is hidden and the front lens orientation feature and display
     * rotation match one of the two listed pairs (1 at ROTATION_0, 2 at ROTATION_90).
     */
    private int getStatusBarHeight() {
        int statusBarHeight = Util.getStatusBarHeight(getApplicationContext());
        if (Util.needToHideIndicator(this, orientation)
                || (isHideCameraNotch && Feature.FRONT_CAMERA_LENS_ORIENTATION == 1
                && getDisplay().getRotation() == Surface.ROTATION_0)
                || (isHideCameraNotch && Feature.FRONT_CAMERA_LENS_ORIENTATION == 2
                && getDisplay().getRotation() == Surface.ROTATION_90)) {
            return 0;
        }
        return statusBarHeight;
    }

    /**
     * Makes the binding's toolbar the action bar with an up arrow; its click reaches
     * onOptionsItemSelected as android.R.id.home.
     */
    private void initActionBar() {
        setSupportActionBar(viewBinding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getActionBarText());
        }
    }

    /**
     * Subscribes to the template metadata and groups the items by tag on the main thread. Each
     * VideoMakerAssetItem is one instance shared by every list it appears in: tags [a, b] put it
     * in a, b and All, and null tags put it only in All. The map and any pending download
     * reselection go to the adapter, the panel handler appears, and the tag bar is refreshed only
     * when more than one track arrived. Errors are only logged.
     */
    private void loadVideoMakerAssetList() {
        Log.i(TAG, "loadVideoMakerAssetList");
        compositeDisposable.add(BackendServiceManager.getInstance().loadMetaData(BackendType.VIDEO_MAKER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        trackList -> {
                            Log.i(TAG, "loadVideoMakerAssetList : size = " + trackList.size());
                            HashMap<String, List<VideoMakerAssetItem>> assets = new HashMap<>();
                            trackList.forEach(data -> {
                                final VideoMakerMetaData metaData = (VideoMakerMetaData) data;
                                final VideoMakerAssetItem item = new VideoMakerAssetItem(
                                        getApplicationContext(),
                                        metaData
                                );

                                if (metaData.tags != null) {
                                    metaData.tags.forEach(
                                            tag -> assets.computeIfAbsent(
                                                    tag, k -> new ArrayList<>()
                                            ).add(item)
                                    );
                                }
                                assets.computeIfAbsent(
                                        "All", k -> new ArrayList<>()
                                ).add(item);
                            });
                            Optional.ofNullable(viewBinding.videoMakerAssetSelector.getAdapter())
                                    .ifPresent(adapter -> adapter.submitList(assets, downloadAssetAction));

                            viewBinding.videoMakerShowAndHideHandler.setVisibility(View.VISIBLE);

                            if (trackList.size() > 1) {
                                viewBinding.videoMakerTagLayout.updateTagItems(
                                        VideoMakerAssetTags.getAssetTagList(assets.keySet()));
                            }
                        },
                        e -> Log.e(TAG, "Unexpected error occurred", e))
        );
    }

    /**
     * Opens the My Emoji picker for request 12; if the activity is missing, this is only logged.
     */
    private void onLaunchPicker() {
        Log.d(TAG, "onLaunchPicker");
        Intent intent = new Intent(getApplicationContext(), PickerActivity.class);
        try {
            startActivityForResult(intent, 12);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Picker Activity not found");
        }
    }

    /**
     * Reapplies the dimension-based margins of the panel, handler and info area after a
     * configuration change so they pick up the new resource values. The selector's layout state is
     * saved before its side padding update and restored after it.
     */
    private void refreshAssetLayout() {
        ViewGroup.MarginLayoutParams mlp =
                (ViewGroup.MarginLayoutParams) viewBinding.videoMakerShowAndHideLayout.getLayoutParams();
        mlp.bottomMargin = (int) getResources().getDimension(R.dimen.home_video_maker_asset_selector_bottom_margin);
        viewBinding.videoMakerShowAndHideLayout.setLayoutParams(mlp);
        viewBinding.videoMakerShowAndHideLayout.requestLayout();

        ViewGroup.MarginLayoutParams handlerMlp =
                (ViewGroup.MarginLayoutParams) viewBinding.videoMakerShowAndHideHandler.getLayoutParams();
        handlerMlp.setMarginEnd((int) getResources().getDimension(
                R.dimen.home_video_maker_show_and_hide_handler_right_margin));
        viewBinding.videoMakerShowAndHideHandler.setLayoutParams(handlerMlp);
        viewBinding.videoMakerShowAndHideHandler.requestLayout();

        ViewGroup.MarginLayoutParams infoLayoutMlp =
                (ViewGroup.MarginLayoutParams) viewBinding.assetInfoArea.getLayoutParams();
        infoLayoutMlp.setMarginStart((int) getResources().getDimension(
                R.dimen.home_video_maker_asset_info_start_margin));
        viewBinding.assetInfoArea.setLayoutParams(infoLayoutMlp);
        viewBinding.assetInfoArea.requestLayout();

        viewBinding.videoMakerAssetSelector.saveLayoutInstanceState();
        viewBinding.videoMakerAssetSelector.updateSidePadding();
        viewBinding.videoMakerAssetSelector.restoreLayoutInstanceState();
    }

    /**
     * Listens for call state changes only; callStateListener passes them on to the fragment.
     */
    private void registerCallStateListener() {
        TelephonyManager telephonyManager = getSystemService(TelephonyManager.class);
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Returns the video with its resolver MIME type and read permission, then closes the screen.
     */
    private void sendResultToCaller(Uri resultUri) {
        Intent resultIntent = new Intent();
        resultIntent.setDataAndType(resultUri, getContentResolver().getType(resultUri));
        resultIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    /**
     * Loads the emoji's glTF file from disk into the fragment and shows the spinner. The load
     * listener set in onCreate hides the spinner, and onOptionsItemSelected ignores taps until
     * then.
     */
    private void setCurrentMyEmoji(String assetName) {
        videoMakerFragment.loadMyEmoji(
                null,
                StickerUtil.getMyEmojiGltfFilePath(assetName),
                null,
                ResourcePathType.FILE
        );
        viewBinding.loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the pair with a dash, e.g. (Song, Band) gives "Song - Band" and (Song, null) gives
     * "Song"; a null pair or a null first element hides the area.
     */
    private void setMusicInfoArea(Pair<String, String> musicInfo) {
        if (musicInfo != null && musicInfo.first != null) {
            viewBinding.assetMusicInfoText.setText(
                    String.format(Locale.getDefault(), "%s",
                            musicInfo.first + (musicInfo.second == null ? "" : " - " + musicInfo.second))
            );
            viewBinding.assetMusicInfoArea.setVisibility(View.VISIBLE);
        } else {
            viewBinding.assetMusicInfoArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Full volume on both channels when player sound is on, silence otherwise.
     */
    private void setVideoPlayerVolume() {
        if (isVideoPlayerSoundOn) {
            viewBinding.videoPlayView.setVolume(1f, 1f);
        } else {
            viewBinding.videoPlayView.setVolume(0f, 0f);
        }
    }

    /**
     * Binds the clip to the texture view and reacts to its state codes: 3 applies the player
     * volume again, and 4 restarts playback and the countdown, both only in player mode. The old
     * timer is stopped before a new one starts, so two countdowns never share the indicator.
     */
    private void setVideoView(VideoTextureView video, Uri uri) {
        video.setUri(uri);
        video.setVideoSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        video.setOnVideoStateChangeListener(state -> {
            Log.i(TAG, "Video state : " + state);
            switch (state) {
                case 3:
                    if (mode == VideoMakerMode.VIDEO_PLAYER) {
                        setVideoPlayerVolume();
                    }
                    break;
                case 4:
                    // replay from the start and show the time indicator again
                    if (mode == VideoMakerMode.VIDEO_PLAYER) {
                        video.start();
                        updateVideoPlayerTimerIndicator(videoDuration);
                        viewBinding.videoPlayTimeIndicator.setVisibility(View.VISIBLE);
                        stopVideoPlayerDisplayTimerTick();
                        startVideoPlayerDisplayTimerTick();
                    }
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Lets the layout extend under the navigation bar, turns off its contrast scrim, drops the
     * window background and sends insets to onApplyWindowInsets.
     */
    private void setupWindowAttributes() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(
                window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.getDecorView().setOnApplyWindowInsetsListener(this);
        window.setNavigationBarContrastEnforced(false);
        window.setBackgroundDrawable(null);
    }

    /**
     * Warns about data use; only the allow button has a listener, which saves the permission and
     * reloads the list.
     */
    private void showUsingDataDialog() {
        HomeUtil.createAlertDialog(
                this,
                null,
                getResources().getString(
                        R.string.using_data_warning_dialog_body, getString(R.string.home_app_name)
                ),
                usingDataPositiveListener,
                null,
                R.string.using_data_warning_dialog_button_allow,
                R.string.using_data_warning_dialog_button_deny
        ).show();
    }

    /**
     * Builds the inline player. getFirstFrameBitmap must run first because it fills videoDuration,
     * videoWidth and videoHeight, which the layout and countdown read. The blurred and shaded
     * first frame becomes the backdrop. Tablet UX sizes the area by orientation and aspect; other
     * devices use 0.617 of the screen width and height, e.g. 1080 x 2340 gives 666 x 1443, moved
     * up by the status bar height when the notch is hidden. Playback starts with the full duration
     * shown, then the countdown begins.
     */
    private void showVideoPlayView(Uri uri, String filePath) {
        Optional.ofNullable(getFirstFrameBitmap(filePath)).ifPresent(
                firstFrame -> {
                    Bitmap blurredBitmap = HomeUtil.getBlurredBitmap(getApplicationContext(), firstFrame);
                    BitmapDrawable blurredImage = new BitmapDrawable(getResources(), blurredBitmap);
                    viewBinding.backgroundBlurImageView.setImageDrawable(blurredImage);
        });

        viewBinding.backgroundBlurImageView.setForeground(new ColorDrawable(
                getResources().getColor(R.color.video_player_background_shadow_color, null))
        );

        updateVideoPlayerSoundMuteButton();
        if (Util.isTabletUXSupported(getApplicationContext())) {
            orientation = getResources().getConfiguration().orientation;
            updateVideoPlayLayout();
            updateShareLayout();
        } else {
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) viewBinding.videoPlayArea.getLayoutParams();
            layoutParams.width = (int) (Util.getScreenWidthPixels(getApplicationContext()) * 0.617f);
            layoutParams.height = (int) (Util.getScreenHeightPixels(getApplicationContext()) * 0.617f);
            layoutParams.topMargin -= isHideCameraNotch ? Util.getStatusBarHeight(getApplicationContext()) : 0;
            viewBinding.videoPlayArea.setLayoutParams(layoutParams);
        }
        viewBinding.videoPlayArea.setClipToOutline(true);

        setVideoView(viewBinding.videoPlayView, uri);
        viewBinding.videoPlayView.start();
        updateVideoPlayerTimerIndicator(videoDuration);
        viewBinding.videoPlayTimeIndicator.setVisibility(View.VISIBLE);
        startVideoPlayerDisplayTimerTick();

        viewBinding.videoPlayLayout.setVisibility(View.VISIBLE);
        viewBinding.shareViaLayout.setVisibility(View.VISIBLE);
        SamsungAnalyticsLogUtil.setSAScreenId("420");
    }

    /**
     * Sends the clip to the call background screen. In NORMAL mode, request code 13 makes its
     * return finish this activity; from the player it is started without a request code, so the
     * user comes back to the player.
     */
    private void startCallBackgroundActivity(Uri uri) {
        Intent callBackgroundIntent = new Intent();
        callBackgroundIntent.setAction(
                "com.samsung.android.app.telephonyui.action.OPEN_CALL_BACKGROUND_EXTERNAL_ACTIVITY");
        callBackgroundIntent.setPackage("com.samsung.android.app.telephonyui");
        callBackgroundIntent.putExtra("from", "aremoji");
        callBackgroundIntent.setDataAndType(uri, getContentResolver().getType(uri));
        try {
            if (mode == VideoMakerMode.NORMAL) {
                startActivityForResult(callBackgroundIntent, 13);
            } else {
                startActivity(callBackgroundIntent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Call background Activity not found");
        }
    }

    /**
     * Counts the indicator down from the full duration, ticking every second after a one-second
     * delay. Each tick posts to the main thread, where a 10 s clip shows 9, then 8, and the third
     * tick hides the indicator and cancels the task. displayCount only changes inside posted
     * runnables, so only the main thread touches it.
     */
    private void startVideoPlayerDisplayTimerTick() {
        Log.v(TAG, "startVideoPlayerDisplayTimerTick");
        videoPlayerDisplayTimer = new Timer();
        videoPlayerDisplayTimer.schedule(new TimerTask() {
            int displayCount = 1;
            @Override
            public void run() {
                handler.post(() -> {
                    if (displayCount == 3) {
                        viewBinding.videoPlayTimeIndicator.setVisibility(View.INVISIBLE);
                        // This cancels only the TimerTask; the Timer object stays in the field
                        // until stopVideoPlayerDisplayTimerTick cancels it.
                        cancel();
                    } else {
                        updateVideoPlayerTimerIndicator(videoDuration - (displayCount++));
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Sends the clip to the wallpaper action with single-top and clear-task flags, following the
     * same request 13 rule in NORMAL mode as the call background screen.
     */
    private void startWallpaperActivity(Uri uri) {
        Intent wallpaperIntent = new Intent("com.samsung.android.app.dressroom.action.SET_AS_WALLPAPER");
        wallpaperIntent.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        wallpaperIntent.setDataAndType(uri, getContentResolver().getType(uri));
        try {
            if (mode == VideoMakerMode.NORMAL) {
                startActivityForResult(wallpaperIntent, 13);
            } else {
                startActivity(wallpaperIntent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Wallpaper Activity not found");
        }
    }

    /**
     * Cancels the timer and its thread; nulling the field makes later calls do nothing.
     */
    private void stopVideoPlayerDisplayTimerTick() {
        Log.v(TAG, "stopVideoPlayerDisplayTimerTick");
        if (videoPlayerDisplayTimer != null) {
            videoPlayerDisplayTimer.cancel();
            videoPlayerDisplayTimer = null;
        }
    }

    /**
     * LISTEN_NONE stops the callbacks registered in onCreate.
     */
    private void unregisterCallStateListener() {
        TelephonyManager telephonyManager = getSystemService(TelephonyManager.class);
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Hides the call or lock-screen share button on devices without that feature and centres the
     * buttons that remain; if either is missing, the sharesheet button is centred as well.
     */
    private void updateShareItems() {
        if (!Feature.SUPPORT_CALL_BG) {
            viewBinding.shareViaCallButtonBaseLayout.setVisibility(View.GONE);
        }

        if (!Feature.SUPPORT_LOCKSCREEN_BG) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewBinding.shareViaCallButtonLayout
                    .getLayoutParams();
            param.gravity = Gravity.CENTER_HORIZONTAL;
            viewBinding.shareViaCallButtonLayout.setLayoutParams(param);
            viewBinding.shareViaLockscreenButtonBaseLayout.setVisibility(View.GONE);
        }

        if (!Feature.SUPPORT_LOCKSCREEN_BG || !Feature.SUPPORT_CALL_BG) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewBinding.shareViaSharesheetButtonLayout
                    .getLayoutParams();
            param.gravity = Gravity.CENTER_HORIZONTAL;
            viewBinding.shareViaSharesheetButtonLayout.setLayoutParams(param);
        }
    }

    /**
     * Picks the share area margins by device type and orientation: portrait uses the base
     * dimensions, landscape uses the tablet or fold variants.
     */
    private void updateShareLayout() {
        ViewGroup.MarginLayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) viewBinding.shareViaLayout.getLayoutParams();

        if (Feature.DEVICE_TABLET) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.setMarginStart((int) getResources().getDimension(
                        R.dimen.home_video_play_share_via_area_side_margin));
                layoutParams.setMarginEnd((int) getResources().getDimension(
                        R.dimen.home_video_play_share_via_area_side_margin));
                layoutParams.bottomMargin = (int) getResources().getDimension(
                        R.dimen.home_video_play_share_via_area_bottom_margin);
            } else {
                layoutParams.setMarginStart((int) getResources().getDimension(
                        R.dimen.home_video_play_share_via_area_side_margin_for_tablet));
                layoutParams.setMarginEnd((int) getResources().getDimension(
                        R.dimen.home_video_play_share_via_area_side_margin_for_tablet));
                layoutParams.bottomMargin = (int) getResources().getDimension(
                        R.dimen.home_video_play_share_via_area_bottom_margin_for_tablet);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.setMarginStart((int) getResources().getDimension(
                        R.dimen.home_video_play_share_via_area_side_margin));
                layoutParams.setMarginEnd((int) getResources().getDimension(
                        R.dimen.home_video_play_share_via_area_side_margin));
                layoutParams.bottomMargin = (int) getResources().getDimension(
                        R.dimen.home_video_play_share_via_area_bottom_margin);
            } else {
                layoutParams.setMarginStart((int) getResources().getDimension(
                        R.dimen.home_video_play_share_via_area_side_margin_for_fold));
                layoutParams.setMarginEnd((int) getResources().getDimension(
                        R.dimen.home_video_play_share_via_area_side_margin_for_fold));
                layoutParams.bottomMargin = (int) getResources().getDimension(
                        R.dimen.home_video_play_share_via_area_bottom_margin_for_fold);
            }
            viewBinding.shareViaLayout.setLayoutParams(layoutParams);
            viewBinding.shareViaLayout.requestLayout();
        }
    }

    /**
     * Shows the recording sound button with the fragment's option and an on/off description; it is
     * disabled and drawn at 0.4 alpha for templates without music. False hides it with GONE.
     */
    private void updateVideoMakerSoundMuteButton(boolean visible) {
        if (visible) {
            viewBinding.videoMakerSoundOnOff.setSelected(videoMakerFragment.getVideoMakerSoundOption());
            viewBinding.videoMakerSoundOnOff.setEnabled(videoMakerFragment.getCurrentAssetData().isMusicSupported());
            viewBinding.videoMakerSoundOnOff.setAlpha(videoMakerFragment.getCurrentAssetData().isMusicSupported()
                    ? 1.0f : 0.4f);
            viewBinding.videoMakerSoundOnOff.setContentDescription(getResources().getString(R.string.sticker_sound)
                    + ", " + (videoMakerFragment.getVideoMakerSoundOption()
                        ? getResources().getString(R.string.OPTION_ON) : getResources().getString(R.string.OPTION_OFF)));
            viewBinding.videoMakerSoundOnOff.setVisibility(View.VISIBLE);
        } else {
            viewBinding.videoMakerSoundOnOff.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes and places the play area on non-tablet devices; tablets use
     * updateVideoPlayLayoutForTablet. The top margin centres the area in the space below the bars
     * and above the share area: (screen height - status - app bar - area height - [gap] - share
     * height - share bottom margin) / 2 + status + app bar. Example: 2340 - 80 - 160 - 1474 - 40 -
     * 200 - 60 = 326, halved to 163, plus 240 gives 403.
     */
    private void updateVideoPlayLayout() {
        if (Feature.DEVICE_TABLET) {
            updateVideoPlayLayoutForTablet();
            return;
        }
        Log.d(TAG, "updateVideoPlayLayout");
        int statusbarHeight = getStatusBarHeight();
        int actionbarHeight = Util.getAppBarHeight(this, orientation);
        FrameLayout.LayoutParams areaLayoutParams =
                (FrameLayout.LayoutParams) viewBinding.videoPlayArea.getLayoutParams();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // A portrait clip in portrait uses 0.63 of the screen width and height. When the free
            // space is negative the area would start above the bars, so half the gap is added
            // back.
            if (videoWidth < videoHeight) {
                areaLayoutParams.width = (int) (Util.getScreenWidthPixels(getApplicationContext()) * 0.63f);
                areaLayoutParams.height = (int) (Util.getScreenHeightPixels(getApplicationContext()) * 0.63f);
                int marginTop = (int) getResources().getDimension(
                        R.dimen.home_video_play_share_via_area_top_margin_for_portrait);
                areaLayoutParams.topMargin = (int) (Util.getScreenHeightPixels(getApplicationContext())
                        - statusbarHeight - actionbarHeight - areaLayoutParams.height - marginTop
                        - getResources().getDimension(
                                R.dimen.home_video_play_share_via_area_height)
                        - getResources().getDimension(
                                R.dimen.home_video_play_share_via_area_bottom_margin)) / 2
                        + statusbarHeight + actionbarHeight;
                if (areaLayoutParams.topMargin < statusbarHeight + actionbarHeight) {
                    areaLayoutParams.topMargin += marginTop / 2;
                }
            } else {
                // A landscape clip swaps the axes so the area takes the clip's shape: width comes
                // from the screen height and height from the screen width, e.g. 1080 x 2340 at
                // 0.56 gives 1310 x 604.
                areaLayoutParams.width = (int) (Util.getScreenHeightPixels(getApplicationContext()) * 0.56f);
                areaLayoutParams.height = (int) (Util.getScreenWidthPixels(getApplicationContext()) * 0.56f);
                areaLayoutParams.topMargin = (int) (Util.getScreenHeightPixels(getApplicationContext())
                        - statusbarHeight - actionbarHeight - areaLayoutParams.height
                        - getResources().getDimension(
                                R.dimen.home_video_play_share_via_area_height)
                        - getResources().getDimension(
                                R.dimen.home_video_play_share_via_area_bottom_margin)) / 2
                        + statusbarHeight + actionbarHeight;
            }
        } else {
            // Landscape orientation follows the portrait cases, with 0.53 for landscape clips
            // (plus the same negative-space correction) and a swapped 0.43 for other clips.
            if (videoWidth > videoHeight) {
                areaLayoutParams.width = (int) (Util.getScreenWidthPixels(getApplicationContext()) * 0.53f);
                areaLayoutParams.height = (int) (Util.getScreenHeightPixels(getApplicationContext()) * 0.53f);
                int marginTop = (int) getResources().getDimension(
                        R.dimen.home_video_play_share_via_area_top_margin_for_landscape);
                areaLayoutParams.topMargin = (int) (Util.getScreenHeightPixels(getApplicationContext())
                        - statusbarHeight - actionbarHeight - areaLayoutParams.height - marginTop
                        - getResources().getDimension(
                                R.dimen.home_video_play_share_via_area_height)
                        - getResources().getDimension(
                                R.dimen.home_video_play_share_via_area_bottom_margin)) / 2
                        + statusbarHeight + actionbarHeight;
                if (areaLayoutParams.topMargin < statusbarHeight + actionbarHeight) {
                    areaLayoutParams.topMargin += marginTop / 2;
                }
            } else {
                areaLayoutParams.width = (int) (Util.getScreenHeightPixels(getApplicationContext()) * 0.43f);
                areaLayoutParams.height = (int) (Util.getScreenWidthPixels(getApplicationContext()) * 0.43f);
                areaLayoutParams.topMargin = (int) (Util.getScreenHeightPixels(getApplicationContext())
                        - statusbarHeight - actionbarHeight - areaLayoutParams.height
                        - getResources().getDimension(
                                R.dimen.home_video_play_share_via_area_height)
                        - getResources().getDimension(
                                R.dimen.home_video_play_share_via_area_bottom_margin)) / 2
                        + statusbarHeight + actionbarHeight;
            }
        }
        viewBinding.videoPlayArea.setLayoutParams(areaLayoutParams);
        viewBinding.videoPlayArea.requestLayout();
    }

    /**
     * Tablet variant. A portrait clip in portrait uses 0.617 of each screen side under a fixed top
     * margin, and a landscape clip in portrait is centred as a swapped 0.5 area between the action
     * bar and the share area. Landscape orientation uses a fixed tablet top margin with 0.607 or
     * swapped 0.38 sizing.
     */
    private void updateVideoPlayLayoutForTablet() {
        Log.d(TAG, "updateVideoPlayLayoutForTablet");

        FrameLayout.LayoutParams areaLayoutParams =
                (FrameLayout.LayoutParams) viewBinding.videoPlayArea.getLayoutParams();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (videoWidth < videoHeight) {
                areaLayoutParams.width = (int) (Util.getScreenWidthPixels(getApplicationContext()) * 0.617f);
                areaLayoutParams.height = (int) (Util.getScreenHeightPixels(getApplicationContext()) * 0.617f);
                areaLayoutParams.topMargin =
                        (int) getResources().getDimension(R.dimen.home_video_play_area_top_margin);
            } else {
                areaLayoutParams.width = (int) (Util.getScreenHeightPixels(getApplicationContext()) * 0.5f);
                areaLayoutParams.height = (int) (Util.getScreenWidthPixels(getApplicationContext()) * 0.5f);
                areaLayoutParams.topMargin = (int) (Util.getScreenHeightPixels(getApplicationContext())
                        - getResources().getDimension(R.dimen.actionbar_height)
                        - areaLayoutParams.height
                        - getResources().getDimension(
                                R.dimen.home_video_play_share_via_area_height)
                        - getResources().getDimension(
                                R.dimen.home_video_play_share_via_area_bottom_margin)) / 2
                        + (int)getResources().getDimension(R.dimen.actionbar_height);
            }
        } else {
            areaLayoutParams.topMargin =
                    (int)getResources().getDimension(R.dimen.home_video_play_area_top_margin_for_tablet);
            if (videoWidth > videoHeight) {
                areaLayoutParams.width = (int) (Util.getScreenWidthPixels(getApplicationContext()) * 0.607f);
                areaLayoutParams.height = (int) (Util.getScreenHeightPixels(getApplicationContext()) * 0.607f);
            } else {
                areaLayoutParams.width = (int) (Util.getScreenHeightPixels(getApplicationContext()) * 0.38f);
                areaLayoutParams.height = (int) (Util.getScreenWidthPixels(getApplicationContext()) * 0.38f);
            }
        }

        viewBinding.videoPlayArea.setLayoutParams(areaLayoutParams);
        viewBinding.videoPlayArea.requestLayout();
    }

    /**
     * Sets the player sound icon and description from isVideoPlayerSoundOn; the button is enabled
     * only when the current template supports music.
     */
    private void updateVideoPlayerSoundMuteButton() {
        viewBinding.videoPlayerSoundOnOff.setImageResource(isVideoPlayerSoundOn
                ? R.drawable.studio_dance_sound : R.drawable.studio_dance_mute);
        viewBinding.videoPlayerSoundOnOff.setContentDescription(getResources().getString(R.string.sticker_sound)
                + ", " + (isVideoPlayerSoundOn ? getResources().getString(R.string.OPTION_ON)
                : getResources().getString(R.string.OPTION_OFF)));
        viewBinding.videoPlayerSoundOnOff.setEnabled(videoMakerFragment.getCurrentAssetData().isMusicSupported());
        viewBinding.videoPlayerSoundOnOff.setVisibility(View.VISIBLE);
    }

    /**
     * duration is in seconds, as getFirstFrameBitmap and the countdown supply it.
     */
    private void updateVideoPlayerTimerIndicator(int duration) {
        viewBinding.videoPlayTimeIndicator.setText(RecordingUtil.convertToMSFormat(duration));
    }

    /**
     * Stores each call state and passes it to the fragment; registered in onCreate and removed in
     * onDestroy.
     */
    private final PhoneStateListener callStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            Log.v(TAG, "onCallStateChanged : " + state);
            callState = state;
            videoMakerFragment.setCallState(state);
        }
    };

    /**
     * Allow button of the data dialog: saves the network permission in preferences and loads the
     * list again.
     */
    private final DialogInterface.OnClickListener usingDataPositiveListener = (dialog, which) -> {
        SharedPreferencesHelper.savePreferences(
                getApplicationContext(),
                "pref_network_permission_enabled",
                true
        );
        loadVideoMakerAssetList();
    };

}
