/*
 * Runs the screen where a user picks a video template, chooses one or more avatars and a
 * background, records a clip, and then either previews and shares it or hands it back to the
 * caller. The activity owns the view binding and the embedded renderer fragment. Taps on the asset
 * strip, tag bar, background selector and avatar dialogs become fragment calls, and the fragment's
 * callbacks (template loaded, save started, save completed) drive the visible controls. A mode
 * field switches between editing and a looping preview player. Asset metadata arrives through an
 * Rx subscription and download events through a backend callback; both are handled on the main
 * thread and cut off in onPause.
 */
package com.samsung.android.aremoji.home.videomaker;

import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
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
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.PermissionUtils;
import com.samsung.android.aremoji.common.RandomUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.databinding.HomeVideoMakerLayoutBinding;
import com.samsung.android.aremoji.home.myemoji.MyEmojiContent;
import com.samsung.android.aremoji.home.picker.PickerActivity;
import com.samsung.android.aremoji.home.provider.HomeNetworkCallback;
import com.samsung.android.aremoji.home.renderer.RendererParams;
import com.samsung.android.aremoji.home.util.HomeAnimationUtil;
import com.samsung.android.aremoji.home.util.HomeUtil;
import com.samsung.android.aremoji.home.videomaker.adapter.VideoMakerAssetAdapter;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.AvatarDialogItem;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces.AvatarDialogClickListener;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces.AvatarDialogListInterface;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.multiavatar.MultiAvatarDialog;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.singleavatar.SingleAvatarDialog;
import com.samsung.android.aremoji.home.videomaker.background.VideoMakerBackgroundClickListener;
import com.samsung.android.aremoji.home.videomaker.background.VideoMakerBackgroundContent;
import com.samsung.android.aremoji.home.videomaker.interfaces.VideoMakerAssetItemClickListener;
import com.samsung.android.aremoji.home.videomaker.interfaces.VideoMakerEmojiTouchDownEventListener;
import com.samsung.android.aremoji.home.videomaker.interfaces.VideoMakerEventListener;
import com.samsung.android.aremoji.home.videomaker.interfaces.VideoMakerTagClickListener;
import com.samsung.android.aremoji.home.videomaker.item.VideoMakerAssetItem;
import com.samsung.android.aremoji.home.videomaker.item.VideoMakerAssetTags;
import com.samsung.android.aremoji.home.videomaker.util.VideoMakerUtil;
import com.samsung.android.aremoji.home.videomaker.widget.VideoSaveProgressDialog;
import com.samsung.android.aremoji.home.videomaker.widget.VideoTextureView;
import com.samsung.android.aremoji.network.callback.DownloadCallback;
import com.samsung.android.aremoji.network.data.BackendType;
import com.samsung.android.aremoji.network.data.server.MetaData;
import com.samsung.android.aremoji.network.data.server.VideoMakerMetaData;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.compat.SemCompat;
import com.samsung.android.sdk.sketchbook.ResourcePathType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Implements the listener interfaces of its own child views and dialogs, so the asset adapter, tag
 * layout, background selector, avatar dialogs and renderer fragment all report back to this one
 * object. It also receives the decor view's inset changes, which setupWindow registers.
 */
public class VideoMakerActivity extends AppCompatActivity
        implements VideoMakerEventListener, VideoMakerAssetItemClickListener, VideoMakerTagClickListener,
                View.OnApplyWindowInsetsListener, AvatarDialogListInterface, AvatarDialogClickListener,
                VideoMakerBackgroundClickListener {
    private static final String TAG = "VideoMakerActivity";

    /**
     * NORMAL is the editing screen. VIDEO_PLAYER is entered after a save with the custom link
     * type; it switches the menu to a single done item, makes the preview loop, and makes the
     * share helpers launch with startActivity instead of waiting for a result.
     */
    private enum VideoMakerMode {
        NORMAL,
        VIDEO_PLAYER,
    }

    private VideoMakerFragment videoMakerFragment;
    private SingleAvatarDialog singleAvatarDialog;
    private MultiAvatarDialog multiAvatarDialog;
    private HomeVideoMakerLayoutBinding binding;
    /**
     * Recomputed on every inset change and read in two places: showVideoPlayer, which pulls the
     * player up by the status-bar height when this is true, and getStatusBarOffset, which may then
     * count the status bar as zero.
     */
    private boolean cameraCutoutHidden = false;
    private VideoMakerMode mode = VideoMakerMode.NORMAL;
    private DownloadCallback downloadCallback;
    /**
     * Controls only the preview player's volume. It starts muted and is separate from the
     * fragment's recording sound option.
     */
    private boolean videoSoundOn = false;
    /**
     * The content URI and file path of the last saved clip. The URI is what the share,
     * call-background, wallpaper and return intents carry; the path feeds the first-frame grab and
     * the file-size lookup.
     */
    private Uri savedVideoUri = null;
    private String savedVideoPath = null;
    /**
     * The avatar package chosen in the picker or passed in by the caller. It is the only value
     * saved across recreation, and it is the fallback whenever no single-avatar override exists.
     */
    private String selectedMyEmojiPackage = null;
    /**
     * Override set from the single-avatar dialog; when it is non-null it takes priority over
     * selectedMyEmojiPackage for single-avatar templates.
     */
    private String selectedSingleEmojiPackage = null;
    /**
     * Makes onResume load the selected avatar model once. It is set again when the picker returns
     * a new choice, so the next resume reloads the model.
     */
    private boolean needsMyEmojiReload = true;
    /**
     * Filled by getFirstFrameBitmap from the saved clip's metadata, and read by the play timer and
     * the player layout code; they start at zero.
     */
    private int videoDurationSeconds = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * True once the picker has supplied an avatar. Back then reopens the picker instead of
     * leaving, and the flag clears when that happens.
     */
    private boolean returnToPicker = false;
    /**
     * Cached by onPrepareOptionsMenu so that template load and deselection can toggle saving
     * without rebuilding the menu; it is null until the menu is first prepared.
     */
    private MenuItem saveMenuItem;
    /**
     * Tracks foreground state so that the multi-window warning only shows a toast while the
     * activity is resumed.
     */
    private boolean resumed = false;
    /**
     * Whether the template strip is slid in. The fragment's loading callback reveals the selector
     * only when this is true, so a collapsed strip stays collapsed after a load.
     */
    private boolean assetSelectorShown = true;
    /**
     * Index into the home background drawables, handed to the fragment as its starting texture.
     */
    private int defaultBackgroundIndex;
    /**
     * Blocks a second gallery launch while one is in flight; it is cleared on the next onResume.
     */
    private boolean galleryLaunching = false;
    /**
     * Download events and timer ticks are posted through this main-looper handler so that views
     * are touched on the UI thread. onPause drops anything still queued.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the asset-list subscription so that onPause can cancel it before results land on a
     * paused screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Action that marks an asset whose download was requested. It is handed to the adapter with
     * the next list submission and cleared by a direct asset tap or by onPause.
     */
    private Runnable pendingRequest;
    /**
     * Refreshed only under tablet-style UX, on a configuration change or when the player starts.
     * The player and share-area layout code branch on it.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Last call state from the telephony listener. The editor's sound toggle does nothing unless
     * this is idle.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Avatars used by multi-avatar templates. The list is seeded by reloadMyEmojiAvatars, replaced
     * by the multi-avatar dialog, and shared with that dialog through getMultiAvatarCheckedList.
     */
    private final ArrayList<AvatarDialogItem> multiAvatarCheckedList = new ArrayList<>();
    /**
     * Shared guard for both avatar dialogs, so a quick second tap cannot stack another dialog;
     * each dialog's dismiss listener resets it.
     */
    private boolean avatarDialogShowing = false;
    private Timer videoPlayTimer; // Used to update Play Time Indicator during preview video

    /**
     * Copies each call-state change into the field and into the fragment, so both the sound toggle
     * and the renderer see an active call.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v(TAG, "onCallStateChanged : " + state);

            callState = state;
            getFragment().setCallState(state);
        }
    };

    /**
     * A touch on the rendered avatar closes the background selector and restores the normal
     * buttons, but only once a template is loaded.
     */
    private final VideoMakerEmojiTouchDownEventListener touchDownListener = () -> {
        if (videoMakerFragment.isTemplateLoaded()) {
            showBackgroundButton();
        }
    };

    /**
     * Listener for the data-use dialog: it stores the network permission preference as granted,
     * then fetches the asset list.
     */
    private final DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
        SharedPreferencesHelper.savePreferences(getApplicationContext(),
                Constants.PREF_KEY_NETWORK_PERMISSION_ENABLED, true);

        loadAssetList();
    };

    /**
     * Both runnables handed to the network callback reload the asset list, whichever event fires.
     */
    private final Runnable loadAssetsAction = this::loadAssetList;
    private final Runnable showSelectorAction = this::loadAssetList;

    /**
     * Registered in onResume and unregistered in onPause, so network changes trigger reloads only
     * while the screen is in the foreground.
     */
    private final HomeNetworkCallback networkCallback = new HomeNetworkCallback(loadAssetsAction, showSelectorAction);

    /**
     * Builds the editor. It checks permissions and desktop mode, reads the selected avatar and
     * default background from the intent or saved state, and inflates the layout. It then wires
     * the action bar, download callback, renderer fragment, selectors and phone listener before
     * seeding the avatar selection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // If the permission check returns false, creation stops here, before the layout is
        // inflated.
        if (!PermissionUtils.checkRuntimePermission(VideoMakerActivity.this, true)) {
            return;
        }
        // Desktop mode is unsupported, so a toast is shown and finish() is requested.
        if (Util.isDesktopMode(this)) {
            Log.i(TAG, "Desk mode enabled");
            Toast.makeText(getApplicationContext(),
                    getString(R.string.dex_not_supported, getString(R.string.home_app_name)), Toast.LENGTH_SHORT).show();
            finish();
        }

        resumed = true;
        selectedMyEmojiPackage = getIntent().getStringExtra(Constants.INTENT_KEY_SELECTED_MY_EMOJI);
        // The caller may fix the background. Otherwise a random index is drawn with the drawable
        // count as the bound.
        defaultBackgroundIndex = getIntent().getIntExtra(Constants.INTENT_KEY_VIDEO_MAKER_DEFAULT_BG,
                RandomUtil.nextInt(RendererParams.EMOJI_HOME_BACKGROUND_DRAWABLE.size()));

        // The picker opens first only on a fresh start with no preselected avatar and a
        // launching-package extra. After recreation, the saved avatar replaces the intent's value.
        if (savedInstanceState == null) {
            String launchingPackage = getIntent().getStringExtra(Constants.KEY_VIDEO_MAKER_FROM);
            if (selectedMyEmojiPackage == null && launchingPackage != null && !Util.isDesktopMode(this)) {
                launchPicker();
            }
        } else {
            selectedMyEmojiPackage = savedInstanceState.getString(Constants.INTENT_KEY_SELECTED_MY_EMOJI);
        }

        // Inflate Video Maker Main Layout
        binding = HomeVideoMakerLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        hideShareViaButtons();
        setupActionBar();
        createDownloadCallback();
        // Registered here and unregistered in onDestroy, so download events reach this screen for
        // its whole lifetime.
        BackendServiceManager.getInstance().registerDownloadCallback(downloadCallback);

        // Setup Video Maker Fragment
        videoMakerFragment =
                (VideoMakerFragment) getSupportFragmentManager().findFragmentById(R.id.video_maker_fragment);
        videoMakerFragment.setTouchDownEventListener(touchDownListener);
        // setupFragment applies the default background and registers the fragment's event and
        // loading listeners.
        Optional.ofNullable(videoMakerFragment).ifPresent(this::setupFragment);

        // VideoMakerBackgroundRecyclerView
        binding.videoMakerBackgroundSelector.setNavigatorEventListener(this);

        // Setup RecyclerView
        Optional.ofNullable(binding.videoMakerAssetSelector.getAdapter()).ifPresent(this::setAssetClickListener);
        binding.videoMakerTagLayout.setTagClickListener(this);

        // Register PhoneStateListener by create it
        registerPhoneStateListener();

        binding.assetMusicInfoText.setSelected(true);
        binding.assetMusicInfoText.setStroke(true);
        binding.assetMusicInfoText.setStrokeWidth(2);
        binding.assetMusicInfoText.setStrokeColor(getColor(R.color.default_text_stroke_color));

        // Seeds the multi-avatar selection from the current avatar before any template is chosen.
        reloadMyEmojiAvatars();

        // Missing connectivity only produces a warning here; onResume still requests the asset
        // list.
        if (!Util.isNetworkConnectionAvailable(getApplicationContext())) {
            Toast.makeText(this, getResources().getString(
                    R.string.home_check_network_text), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reapplies the window flags, the orientation setting and landscape status-bar hiding each
     * time the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        setupWindow();

        ScreenUtil.setScreenOrientation(this);
        ScreenUtil.hideStatusBarForLandscape(this,
                getResources().getConfiguration().orientation);
    }

    /**
     * Leaves when desktop mode is on. Otherwise it reapplies the orientation and status-bar rules.
     * Under tablet UX it also records the new orientation, recomputes margins, and re-lays out the
     * player and share area when the player is showing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (Util.isDesktopMode(this)) {
            Log.i(TAG, "Configuration changed. Desk mode enabled");
            Toast.makeText(getApplicationContext(),
                    getString(R.string.dex_not_supported, getString(R.string.home_app_name)), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ScreenUtil.setScreenOrientation(VideoMakerActivity.this);
        ScreenUtil.hideStatusBarForLandscape(this,
                newConfig.orientation);

        if (ScreenUtil.isTabletUXSupported(getApplicationContext())) {
            orientation = newConfig.orientation;
            updateLayoutMargins();

            if (mode == VideoMakerMode.VIDEO_PLAYER) {
                updateVideoPlayLayout();
                updateShareViaMargins();
            }
        }
    }

    /**
     * Any multi-window change goes through the same check as onResume, which finishes the activity
     * while it is in multi-window mode.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.d(TAG, "onMultiWindowModeChanged");

        showMultiWindowWarning();
    }

    /**
     * Re-checks multi-window and clears the gallery guard. When returning from the picker without
     * network permission it asks for data consent. It retries the asset list when offline, loads a
     * pending avatar model, resumes preview playback, and starts listening for network changes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        resumed = true;
        showMultiWindowWarning();

        galleryLaunching = false;
        if (getIntent().getStringExtra(Constants.KEY_VIDEO_MAKER_FROM) != null && returnToPicker) {
            if (!Util.isNetworkPermissionEnabled(getApplicationContext())) {
                showNetworkWarningDialog();
            }
            SamsungAnalyticsLogUtil.setSAScreenId(SamsungAnalyticsLogIdMap.SCREEN_HOME_MAKE_VIDEO_FROM_PICKER);
        }

        // When offline the list is still requested here; when a network becomes available, the
        // registered callback requests it again.
        if (!Util.isNetworkConnectionAvailable(getApplicationContext())) {
            Log.w(TAG, "network connection is not Available. load asset list onResume");
            loadAssetList();
        }

        // The progress bar shown here is hidden by the fragment's loading callback set in
        // setupFragment. Any open avatar dialog is dismissed at the same time.
        if (needsMyEmojiReload && selectedMyEmojiPackage != null) {
            videoMakerFragment.loadMyEmoji(null, StickerUtil.getMyEmojiGltfFilePath(selectedMyEmojiPackage), null,
                    ResourcePathType.FILE);
            binding.loadingProgress.setVisibility(View.VISIBLE);
            needsMyEmojiReload = false;

            Optional.ofNullable((DialogFragment) getSupportFragmentManager().findFragmentByTag(MultiAvatarDialog.FRAGMENT_TAG))
                    .ifPresent(VideoMakerActivity::dismissMultiDialog);

            Optional.ofNullable((DialogFragment) getSupportFragmentManager().findFragmentByTag(SingleAvatarDialog.FRAGMENT_TAG))
                    .ifPresent(VideoMakerActivity::dismissSingleDialog);
        }

        // onPause stopped playback, so the preview restarts here with the volume that videoSoundOn
        // selects.
        if (mode == VideoMakerMode.VIDEO_PLAYER) {
            binding.videoPlayView.start();
            updateVideoVolume();
        }

        registerNetworkCallback();
    }

    /**
     * Stops playback and discards queued main-thread work, the asset subscription and any pending
     * highlight request, so nothing updates the views while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");

        resumed = false;
        binding.videoPlayView.stop();

        mainHandler.removeCallbacksAndMessages(null);
        disposables.clear();
        pendingRequest = null;

        unregisterNetworkCallback();
    }

    /**
     * Cancels the play timer, stops the call-state listener and unregisters the download callback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        stopVideoTimer();

        unregisterPhoneStateListener();

        BackendServiceManager.getInstance().unregisterDownloadCallback();
    }

    /**
     * Only the selected avatar package survives recreation; onCreate reads it back when
     * savedInstanceState is non-null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save My Emoji Fragment States
        outState.putString(Constants.INTENT_KEY_SELECTED_MY_EMOJI, selectedMyEmojiPackage);
    }

    /**
     * Receive a call back from the system when the set of WindowInsets changes.
     * @param view The source view
     * @param windowInsets The insets to apply to this view.
     * @return The insets supplied, minus any insets that were consumed
     */
    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        Log.i(TAG, "onApplyWindowInsets");

        // Read later by showVideoPlayer and getStatusBarOffset. The insets are returned
        // unconsumed.
        cameraCutoutHidden = ScreenUtil.isHideCameraCutout(view, windowInsets);

        return windowInsets;
    }

    /**
     * Handles three request codes: the avatar picker, the call-background or wallpaper apps, and
     * the gallery crop picker. Any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult : requestCode = "  + requestCode + ", resultCode = " + resultCode);

        switch (requestCode) {
            case Constants.REQUEST_CODE_EMOJI_LIST_PICKER: // picker
                // A returned avatar becomes the new selection. The reload flag makes onResume load
                // it, back will reopen the picker, the multi-avatar selection is rebuilt, and the
                // current template is cleared.
                if (resultCode == RESULT_OK && data != null) {
                    String selectedEmoji = data.getStringExtra(Constants.INTENT_KEY_SELECTED_MY_EMOJI);
                    if (selectedEmoji != null) {
                        selectedMyEmojiPackage = selectedEmoji;
                        needsMyEmojiReload = true;
                        returnToPicker = true;
                        reloadMyEmojiAvatars();
                        deselectAssetTemplate();
                    }
                } else if (resultCode == Constants.RESULT_CODE_PICKER_RETURN_URI && data != null) {
                    returnResult(data.getData());
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            case Constants.REQUEST_CODE_VIDEO_MAKER_NATIVE_APP: // call background or wallpaper
                // Reached when a call-background or wallpaper app was started in editing mode;
                // this screen closes once that app returns.
                finish();
                break;
            case Constants.REQUEST_CODE_SELECT_PICTURE_FROM_GALLERY_PICKER: // gallery picker with crop
                // The crop picker writes into the fixed temp file that launchGalleryPicker pointed
                // it at. The background is applied only if that file exists.
                if (resultCode == RESULT_OK) {
                    String path = Util.getCropImageTempFilePath(getApplicationContext(), Constants.CROP_IMAGE_TEMP_FILE_NAME_FOR_VIDEO_MAKER_BACKGROUND);
                    if (new File(path).exists()) {
                        videoMakerFragment.setGalleryBackground(path);
                        binding.videoMakerBackgroundSelector.onGalleryImageApplied();
                    }
                }
                break;
            default:
        }
    }

    /**
     * Lets content lay out behind the navigation bar, routes inset changes to onApplyWindowInsets,
     * turns off navigation-bar contrast enforcement, and removes the window background.
     */
    private void setupWindow() {
        Window mWindow = getWindow();
        mWindow.getDecorView().setSystemUiVisibility(mWindow.getDecorView().getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        mWindow.getDecorView().setOnApplyWindowInsetsListener(this);
        mWindow.setNavigationBarContrastEnforced(false);
        mWindow.setBackgroundDrawable(null);
    }

    /**
     * Installs the layout's toolbar as the action bar, with an up arrow and a title chosen from
     * the launch link type.
     */
    private void setupActionBar() {
        setSupportActionBar(binding.toolbar);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(getTitleText());
        }
    }

    /**
     * Applies the default background and registers this activity for fragment events. The loading
     * callback hides the progress bar and, if the strip has not been collapsed, shows and re-lays
     * out the asset selector.
     */
    private void setupFragment(VideoMakerFragment fragment) {
        videoMakerFragment.setDefaultBackgroundTexture(defaultBackgroundIndex);
        videoMakerFragment.setVideoMakerEventListener(this);
        // Hide the loading progress once the fragment reports back
        videoMakerFragment.setSBFragmentListener(message -> {
            binding.loadingProgress.setVisibility(View.INVISIBLE);
            if (assetSelectorShown) {
                binding.videoMakerAssetSelector.setVisibility(View.VISIBLE);
                binding.videoMakerAssetSelector.requestLayout();
            }
        });
    }

    /**
     * Called when the fragment finishes applying a template. It shows the avatar and sound
     * controls and the background button, starts background music only for music-capable assets,
     * shows the music credit, and enables saving.
     */
    @Override
    public void onTemplateLoaded() {
        Log.i(TAG, "onTemplateLoaded");

        binding.videoMakerAvatarList.setVisibility(View.VISIBLE);
        updateSoundButton(true);
        showBackgroundButton();

        if (videoMakerFragment.isCurrentAssetDataSupportMusic()) {
            videoMakerFragment.startBGM();
        }

        updateMusicInfo(videoMakerFragment.getCurrentAssetData().getMusicInfo());

        // The menu may not be prepared yet. In that case onPrepareOptionsMenu sets the enabled
        // state from isTemplateLoaded.
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(true);
        }
    }

    /**
     * Back first closes the background selector. Next, if the picker supplied the avatar, it
     * reopens the picker once. Only after that does it leave normally.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        if (binding.videoMakerBackgroundSelector.getVisibility() == View.VISIBLE) {
            showBackgroundButton();
        } else if (returnToPicker) {
            launchPicker();
            binding.videoMakerBackgroundButton.setVisibility(View.INVISIBLE);

            returnToPicker = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Filters the asset strip to the tapped tag and logs the tag's index.
     */
    @Override
    public void onTagClicked(String tag) {
        Log.i(TAG, "onTagClicked : " + tag);
        Optional.ofNullable(binding.videoMakerAssetSelector.getAdapter())
                .ifPresent(adapter -> filterByTag(tag, adapter));

        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_SELECT_TAG,
                VideoMakerAssetTags.getTagIndex(tag));
    }

    /**
     * Ignores the tap while off-screen recording is unavailable, while loading is unfinished, or
     * for an asset with no background path. Otherwise it resets the background choice and, unless
     * the same asset is already current, loads the avatars first and applies the asset afterwards.
     */
    @Override
    public void onAssetItemClicked(final VideoMakerAssetItem assetItem) {
        // A direct tap replaces any pending download highlight.
        pendingRequest = null;
        if (!videoMakerFragment.isOffScreenRecordingAvailable()) {
            return;
        }

        if (!videoMakerFragment.isLoadingFinished()) {
            Log.w(TAG, "onAssetItemClicked : Returned because loading is not finished");
            return;
        }

        if (assetItem.getBackgroundResPath() == null) {
            Log.w(TAG, "onAssetItemClicked : Returned because backgroundResPath is null");
            return;
        }
        Log.i(TAG, "onAssetItemClicked : " + assetItem.getMetaData().contentId + ", multi : " + assetItem.isSupportMultiAvatar());

        // Resets the background selector to its first entry.
        binding.videoMakerBackgroundSelector.getAdapter().setSelect(0);

        // prevent a repetitive clicked
        if (!Objects.equals(videoMakerFragment.getCurrentAssetData(), assetItem)) {
            if (assetItem.isSupportMultiAvatar()) {
                // The avatar list is disabled below and re-enabled only after the avatar future
                // completes and the asset is applied, so avatars cannot be swapped mid-load.
                videoMakerFragment.setCurrentMultiEmojis(multiAvatarCheckedList).thenAccept(
                        (Void) -> {
                            videoMakerFragment.setMultiAvatarAssetData(assetItem);
                            binding.videoMakerAvatarList.setEnabled(true);
                        }
                );
            } else {
                // A choice from the single-avatar dialog takes priority over the picker's choice.
                String currentMyEmojiPackage = selectedSingleEmojiPackage == null
                        ? selectedMyEmojiPackage : selectedSingleEmojiPackage;
                videoMakerFragment.setCurrentSingleEmoji(currentMyEmojiPackage).thenAccept(
                        (Void) -> {
                            videoMakerFragment.setAssetData(assetItem);
                            binding.videoMakerAvatarList.setEnabled(true);
                        }
                );
            }

            binding.loadingProgress.setVisibility(View.VISIBLE);
            binding.videoMakerAvatarList.setEnabled(false);

            Optional.ofNullable(binding.videoMakerAssetSelector.getAdapter())
                    .ifPresent(adapter -> adapter.setSelectedItem(assetItem.getMetaData().contentId));
        }
    }

    /**
     * Records a request to mark this item when the list is next submitted, then asks the backend
     * to download the content. Progress comes back through the download callback.
     */
    @Override
    public void onDownloadableAssetItemClicked(String contentId, int position) {
        Log.i(TAG, "onDownloadableAssetItemClicked : contentId = " + contentId + ", position = " + position);

        pendingRequest = () ->
                Optional.ofNullable(binding.videoMakerAssetSelector.getAdapter())
                        .ifPresent(adapter -> adapter.setRequestedAssetItem(contentId));

        BackendServiceManager.getInstance().startDownload(BackendType.VIDEO_MAKER, contentId, position);
    }

    /**
     * Shows a progress dialog under the tag that onVideoSaveCompleted looks up. Cancelling it
     * leads to onSaveProgressCancelled.
     */
    @Override
    public void onVideoSaveStarted(int nextRequestCode) {
        Log.v(TAG, "onVideoSaveStarted");

        VideoSaveProgressDialog videoSaveDialog = VideoSaveProgressDialog.newInstance(nextRequestCode);

        videoSaveDialog.setOnProgressCancelListener(this::onSaveProgressCancelled);

        videoSaveDialog.show(getSupportFragmentManager(), "VideoSaveDialog");
    }

    /**
     * Dismisses the progress dialog, stores the clip, then acts on the launch link type; when no
     * link type is given it returns the URI to the caller.
     */
    @Override
    public void onVideoSaveCompleted(Pair<Uri, String> resultInfo) {
        Log.i(TAG, "onVideoSaveCompleted");

        DialogFragment videoSaveDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("VideoSaveDialog");
        if (videoSaveDialog != null) {
            // dismissAllowingStateLoss permits the dismissal even after the activity's state has
            // been saved.
            videoSaveDialog.dismissAllowingStateLoss();
        }

        savedVideoUri = resultInfo.first;
        savedVideoPath = resultInfo.second;

        int linkType = getIntent().getIntExtra(Constants.INTENT_KEY_VIDEO_MAKER_LINK_TYPE, Constants.DANCE_RETURN_URI);

        switch (linkType) {
            // Custom link: switch to the preview player, stop rendering, clear the asset, hide the
            // editing controls, and rebuild the menu as a done button.
            case Constants.DANCE_CUSTOM:
                showVideoPlayer(savedVideoUri, savedVideoPath);
                mode = VideoMakerMode.VIDEO_PLAYER;

                // Stop My Emoji Rendering
                videoMakerFragment.stopMyEmoji();
                videoMakerFragment.resetAssetData();

                binding.videoMakerAssetSelector.setVisibility(View.INVISIBLE);

                updateSoundButton(false);
                binding.videoMakerAvatarList.setVisibility(View.INVISIBLE);

                // Triggers onPrepareOptionsMenu, which now inflates the done menu because the mode
                // has changed.
                invalidateOptionsMenu();
                break;
            // The mode is still NORMAL here, so these helpers wait for a result, and
            // onActivityResult closes this screen afterwards.
            case Constants.DANCE_CALL:
                shareViaCall(savedVideoUri);
                break;
            case Constants.DANCE_LOCK_SCREEN:
                setAsWallpaper(savedVideoUri);
                break;
            case Constants.DANCE_RETURN_URI:
                returnResult(savedVideoUri);
                break;
            default:
                break;
        }
    }

    /**
     * OFF clears the background and closes the selector. GALLERY opens the crop picker. COLOR
     * applies the entry's color resource and leaves the selector open.
     */
    @Override
    public void onBackgroundItemClicked(int position) {
        switch (VideoMakerBackgroundContent.get(position).getBackgroundType()) {
            case OFF:
                videoMakerFragment.resetBackground();
                showBackgroundButton();
                break;
            case GALLERY:
                launchGalleryPicker();
                break;
            case COLOR:
                videoMakerFragment.setBackgroundColor(getColor(VideoMakerBackgroundContent.get(position).getBackgroundColor()));
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the background button for the selector and hides the sound and avatar controls.
     */
    public void onBackgroundButtonClicked(View view) {
        showBackgroundSelector();
    }

    /**
     * Chooses the multi-avatar or single-avatar dialog depending on whether the current asset
     * supports several avatars.
     */
    public void onAvatarListClicked(View view) {
        if (videoMakerFragment.getCurrentAssetData().isSupportMultiAvatar()) {
            onMultiAvatarListClicked();
        } else {
            onSingleAvatarListClicked();
        }
    }

    /**
     * Reloads the avatar list and returns every entry of the item view type, checking the one
     * whose package equals selectedMyEmojiPackage. Entries of other view types are skipped.
     */
    @Override
    public List<AvatarDialogItem> getAvatarAllList() {
        MyEmojiContent.loadMyEmojiItemList(this);
        List<AvatarDialogItem> items = new ArrayList<>();
        for (MyEmojiContent.MyEmojiItem item : MyEmojiContent.ITEMS) {
            if (item.getViewType() == MyEmojiContent.VIEW_TYPE_ITEM) {
                items.add(
                        new AvatarDialogItem(
                                item.getPackageName(), item.getThumbnail(),
                                item.getPackageName().equals(selectedMyEmojiPackage)));
            }
        }

        return items;
    }

    /**
     * Returns the field's own list rather than a copy.
     */
    @Override
    public List<AvatarDialogItem> getMultiAvatarCheckedList() {
        return multiAvatarCheckedList;
    }

    /**
     * Replaces the stored selection with the dialog's items, resets the background choice, and
     * reapplies the multi-avatar asset once the avatars have loaded. The avatar list stays
     * disabled until then.
     */
    @Override
    public void onMultiAvatarDialogDoneButtonClicked(List<AvatarDialogItem> dialogItem) {
        multiAvatarCheckedList.clear();

        for (AvatarDialogItem avatar : dialogItem) {
            Log.d(TAG, "selected multi avatar package name : " + avatar.getPackageName());

            multiAvatarCheckedList.add(avatar);
        }

        binding.videoMakerAvatarList.setEnabled(false);
        binding.videoMakerBackgroundSelector.getAdapter().setSelect(0);

        videoMakerFragment.setCurrentMultiEmojis(multiAvatarCheckedList).thenAccept(
                (Void) -> {
                    videoMakerFragment.setMultiAvatarAssetData();
                    binding.videoMakerAvatarList.setEnabled(true);
                }
        );
    }

    /**
     * Opens the multi-avatar dialog unless an avatar dialog is already up.
     */
    public void onMultiAvatarListClicked() {
        if (avatarDialogShowing) {
            return;
        }
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_MULTI_AVATAR_LIST);
        multiAvatarDialog = MultiAvatarDialog.newInstance();
        multiAvatarDialog.show(getSupportFragmentManager(), MultiAvatarDialog.FRAGMENT_TAG);
        avatarDialogShowing = true;
        multiAvatarDialog.setMultiAvatarDialogClickListener(this);
        // show() commits asynchronously; running the pending transactions creates the dialog now,
        // so getDialog() below can return it.
        getSupportFragmentManager().executePendingTransactions();
        // Reset the flag and remove the dialog fragment when it is dismissed
        multiAvatarDialog.getDialog().setOnDismissListener(dialog -> {
            avatarDialogShowing = false;
            getSupportFragmentManager().beginTransaction().remove(multiAvatarDialog).commit();
        });
    }

    /**
     * Stores the chosen avatar as the single-avatar override and, once it has loaded, reapplies
     * the current asset with it. The background choice is reset as well.
     */
    @Override
    public void onSingleAvatarDialogDoneButtonClicked(AvatarDialogItem dialogItem) {
        selectedSingleEmojiPackage = dialogItem.getPackageName();
        binding.videoMakerAvatarList.setEnabled(false);
        videoMakerFragment.setCurrentSingleEmoji(selectedSingleEmojiPackage).thenAccept(
                (Void) -> {
                    videoMakerFragment.setAssetData(videoMakerFragment.getCurrentAssetData());
                    binding.videoMakerAvatarList.setEnabled(true);
                }
        );

        binding.videoMakerBackgroundSelector.getAdapter().setSelect(0);
    }

    /**
     * Opens the single-avatar dialog preselected with the override, or with the picker's choice
     * when there is no override.
     */
    public void onSingleAvatarListClicked() {
        if (avatarDialogShowing) {
            return;
        }
        singleAvatarDialog = SingleAvatarDialog.newInstance(
                        selectedSingleEmojiPackage == null ? selectedMyEmojiPackage : selectedSingleEmojiPackage);
        singleAvatarDialog.show(getSupportFragmentManager(), SingleAvatarDialog.FRAGMENT_TAG);
        avatarDialogShowing = true;
        singleAvatarDialog.setSingleAvatarDialogClickListener(this);
        getSupportFragmentManager().executePendingTransactions();
        // Reset the flag and remove the dialog fragment when it is dismissed
        singleAvatarDialog.getDialog().setOnDismissListener(dialog -> {
            avatarDialogShowing = false;
            getSupportFragmentManager().beginTransaction().remove(singleAvatarDialog).commit();
        });
    }

    /**
     * Toggles the template strip. Hiding slides it down by the selected-line size plus the bottom
     * margin, fades out the selector and info area, and turns the handle 180 degrees, all over 333
     * ms. Showing reverses each step, and the flag records the new state.
     */
    public void onVideoMakerHideShowHandlerClick(View view) {
        if (assetSelectorShown) {
            HomeAnimationUtil.rotateView(binding.videoMakerShowAndHideHandler, 0, 180, 333L,
                    AnimationUtils.loadInterpolator(getApplicationContext(), R.anim.home_menu_apps_interpolator));
            binding.videoMakerShowAndHideLayout.animate()
                    .translationY((int) getResources().getDimension(R.dimen.home_video_maker_asset_selected_line_size)
                            + (int) getResources().getDimension(R.dimen.home_video_maker_asset_selector_bottom_margin))
                    .setDuration(333L).setUpdateListener(this::onSelectorFadeUpdate);
            HomeAnimationUtil.changeViewAlpha(binding.videoMakerAssetSelector, 1, 0, 333L);
            HomeAnimationUtil.changeViewAlpha(binding.assetInfoArea, 1, 0, 333L);
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_HIDE_MENU, "1");
            binding.videoMakerShowAndHideHandler.setContentDescription(
                    getResources().getString(R.string.home_make_show_templates));
            assetSelectorShown = false;
        } else {
            HomeAnimationUtil.rotateView(binding.videoMakerShowAndHideHandler, 180, 0, 333L,
                    AnimationUtils.loadInterpolator(getApplicationContext(), R.anim.home_menu_apps_interpolator));
            binding.videoMakerShowAndHideLayout.animate().translationY(0.0f).setDuration(333L)
                    .setUpdateListener(this::onSelectorSlideUpdate);
            HomeAnimationUtil.changeViewAlpha(binding.videoMakerAssetSelector, 0, 1, 333L);
            HomeAnimationUtil.changeViewAlpha(binding.assetInfoArea, 0, 1, 333L);
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_HIDE_MENU, "2");
            binding.videoMakerShowAndHideHandler.setContentDescription(
                    getResources().getString(R.string.home_make_hide_templates));
            assetSelectorShown = true;
        }
    }

    /**
     * Handles the player-mode buttons. Sound toggles the preview volume; the other three send the
     * saved clip to the call background, the lock screen or the share sheet.
     */
    public void onVideoPlayOptionButtonClick(View view) {
        switch (view.getId()) {
            case R.id.video_player_sound_on_off:
                videoSoundOn = !videoSoundOn;
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_SHARE_SOUND,
                        videoSoundOn ? SamsungAnalyticsLogIdMap.MAKE_VIDEO_DETAIL_SHARE_SOUND_ON
                                : SamsungAnalyticsLogIdMap.MAKE_VIDEO_DETAIL_SHARE_SOUND_OFF);

                updateSoundIndicator();
                updateVideoVolume();
                break;
            case R.id.share_via_call_button_layout:
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_SHARE_SET_AS_CALL_BACKGROUND);
                shareViaCall(savedVideoUri);
                break;
            case R.id.share_via_lockscreen_button_layout:
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_SHARE_SET_AS_LOCK_SCREEN);
                setAsWallpaper(savedVideoUri);
                break;
            case R.id.share_via_sharesheet_button_layout:
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_SHARE_SHARE);
                // The chooser also receives the clip's size, looked up from the saved file path.
                startShareChooser(VideoMakerActivity.this,
                        createShareChooserIntent(savedVideoUri,
                        HomeUtil.getVideoFileSize(getApplicationContext(), savedVideoPath)));
                break;
            default:
                break;
        }
    }

    /**
     * Editor sound toggle. The log records the state before toggling. The option and the music
     * mute change only when no call is active, but the button is refreshed either way.
     */
    public void onVideoMakerOptionButtonClick(View view) {
        int itemId = view.getId();

        if (itemId == R.id.video_maker_sound_on_off) {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_MUTE_SOUND,
                    !videoMakerFragment.getVideoMakerSoundOption()
                            ? SamsungAnalyticsLogIdMap.MAKE_VIDEO_DETAIL_MUTE_SOUND_ON
                            : SamsungAnalyticsLogIdMap.MAKE_VIDEO_DETAIL_MUTE_SOUND_OFF);

            if (callState == TelephonyManager.CALL_STATE_IDLE) {
                videoMakerFragment.setVideoMakerSoundOption(!videoMakerFragment.getVideoMakerSoundOption());
                // muteBGM receives the inverse of the new option, so option on means the music is
                // audible.
                videoMakerFragment.muteBGM(!videoMakerFragment.getVideoMakerSoundOption());
            }

            updateSoundButton(true);
        }
    }

    /**
     * While the progress bar is showing and loading is unfinished, every item is refused,
     * including up navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // doesn't save video if My Emoji do not finish loading
        if (binding.loadingProgress.getVisibility() == View.VISIBLE
                && !videoMakerFragment.isLoadingFinished() ) {
            Log.d(TAG, "My Emoji is loading...");
            return false;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_NAVIGATE_UP);
                onBackPressed();
                break;
            // Logs the save context (selector visibility, asset id, sound option, background type)
            // before asking the fragment to start recording.
            case R.id.menu_video_maker_save:
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_SAVE_VIDEO);

                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_SAVE_VIDEO_MENU,
                        binding.videoMakerAssetSelector.getVisibility() == View.VISIBLE ? "2" : "1");

                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_SAVE_VIDEO_FILE,
                        videoMakerFragment.getCurrentAssetData().getMetaData().contentId);

                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_SAVE_VIDEO_SOUND,
                        videoMakerFragment.getVideoMakerSoundOption() ? "1" : "2");

                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_SAVE_VIDEO_BG,
                        !videoMakerFragment.isBitmapBG() ? "1" : "2");

                videoMakerFragment.preStartRecording();
                break;
            // Done in player mode goes through the same back handling as the up button.
            case R.id.menu_video_maker_done:
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_SHARE_MAKE_VIDEO_DONE);
                onBackPressed();

                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the menu for the current mode. In editing mode the save item is enabled only when a
     * template is loaded, and it is cached for later toggling.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();

        if (mode == VideoMakerMode.NORMAL) {
            getMenuInflater().inflate(R.menu.home_video_maker_menu, menu);

            saveMenuItem = menu.findItem(R.id.menu_video_maker_save);
            saveMenuItem.setEnabled(videoMakerFragment.isTemplateLoaded());
        } else {
            getMenuInflater().inflate(R.menu.home_video_maker_menu_done, menu);
        }

        return true;
    }

    /**
     * Full volume or silence on both channels, following videoSoundOn.
     */
    private void updateVideoVolume() {
        if (videoSoundOn) {
            binding.videoPlayView.setVolume(1.0f, 1.0f);
        } else {
            binding.videoPlayView.setVolume(0.0f, 0.0f);
        }
    }

    /**
     * Points the view at the saved clip and routes its state changes to onVideoStateChanged, which
     * handles looping and volume.
     */
    private void setupVideoView(VideoTextureView videoView, Uri uri) {
        videoView.setUri(uri);
        videoView.setVideoSize(-1, -1);
        videoView.setOnVideoStateChangeListener(state -> onVideoStateChanged(videoView, state));
    }

    /**
     * Rebuilds the multi-avatar selection: the selected avatar checked, plus one unchecked
     * neighbour. When the total count is 1, only the entry at list index 1 is added.
     */
    private void reloadMyEmojiAvatars() {
        multiAvatarCheckedList.clear();

        MyEmojiContent.loadMyEmojiItemList(this);

        if (MyEmojiContent.getTotalItemCount() == 1) {
            multiAvatarCheckedList.add(new AvatarDialogItem(MyEmojiContent.ITEMS.get(1).getPackageName(),
                    MyEmojiContent.ITEMS.get(1).getThumbnail(), true));
            return;
        }

        // itemIndex counts every ITEMS entry, whatever its view type, so it is the list position
        // of the match.
        int itemIndex = 0;
        for (MyEmojiContent.MyEmojiItem item : MyEmojiContent.ITEMS) {
            if (item.getViewType() == MyEmojiContent.VIEW_TYPE_ITEM && item.getPackageName().equals(selectedMyEmojiPackage)) {
                multiAvatarCheckedList.add(new AvatarDialogItem(item.getPackageName(), item.getThumbnail(), true));

                // Pair the selected avatar with its neighbour; the last one takes the previous item
                if (itemIndex == MyEmojiContent.getTotalItemCount()) {
                    // With a total count of 3, a match at index 3 takes index 2 here, while a
                    // match at index 2 takes index 3 in the branch below.
                    multiAvatarCheckedList.add(new AvatarDialogItem(MyEmojiContent.ITEMS.get(itemIndex - 1).getPackageName(),
                            MyEmojiContent.ITEMS.get(itemIndex - 1).getThumbnail(), false));
                } else {
                    multiAvatarCheckedList.add(new AvatarDialogItem(MyEmojiContent.ITEMS.get(itemIndex + 1).getPackageName(),
                            MyEmojiContent.ITEMS.get(itemIndex + 1).getThumbnail(), false));
                }
                // Stops after the first match. If nothing matches, the selection stays empty.
                return;
            }

            itemIndex++;
        }
    }

    /**
     * Returns the editor to the no-template state. It disables saving, hides the sound button,
     * turns recording sound back on and unmutes it, hides the avatar and music rows, resets the
     * tags, refreshes the list and clears the fragment's asset.
     */
    private void deselectAssetTemplate() {
        Log.i(TAG, "deselectAssetTemplate");

        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(false);
        }

        updateSoundButton(false);

        if (!videoMakerFragment.getVideoMakerSoundOption()) {
            videoMakerFragment.setVideoMakerSoundOption(true);
            videoMakerFragment.muteBGM(false);
        }

        binding.videoMakerAvatarList.setVisibility(View.INVISIBLE);
        binding.assetMusicInfoArea.setVisibility(View.INVISIBLE);
        binding.videoMakerTagLayout.resetTagLayout();

        Optional.ofNullable(binding.videoMakerAssetSelector.getAdapter())
                .ifPresent(VideoMakerAssetAdapter::refreshList);

        videoMakerFragment.resetAssetData();
    }

    /**
     * true shows the editor sound button, selected according to the fragment's sound option; it is
     * disabled and dimmed to 0.4 alpha when the asset has no music. false removes the button from
     * the layout.
     */
    private void updateSoundButton(boolean isHomeVideoMaker) {
        if (isHomeVideoMaker) {
            binding.videoMakerSoundOnOff.setSelected(videoMakerFragment.getVideoMakerSoundOption());
            binding.videoMakerSoundOnOff.setEnabled(videoMakerFragment.isCurrentAssetDataSupportMusic());
            binding.videoMakerSoundOnOff.setAlpha(videoMakerFragment.isCurrentAssetDataSupportMusic() ? 1f : 0.4f);
            binding.videoMakerSoundOnOff.setContentDescription(getResources().getString(R.string.sticker_sound)
                    + ", " + (videoMakerFragment.getVideoMakerSoundOption() ? getResources().getString(R.string.OPTION_ON)
                    : getResources().getString(R.string.OPTION_OFF)));
            binding.videoMakerSoundOnOff.setVisibility(View.VISIBLE);
        } else {
            binding.videoMakerSoundOnOff.setVisibility(View.GONE);
        }
    }

    /**
     * The background button and selector are mutually exclusive, and the sound and avatar controls
     * are visible only alongside the button.
     */
    private void showBackgroundButton() {
        binding.videoMakerBackgroundButton.setVisibility(View.VISIBLE);
        binding.videoMakerBackgroundSelector.setVisibility(View.INVISIBLE);
        updateSoundButton(true);
        binding.videoMakerAvatarList.setVisibility(View.VISIBLE);
    }

    /**
     * The opposite of showBackgroundButton: the selector appears and the sound and avatar controls
     * are hidden.
     */
    private void showBackgroundSelector() {
        binding.videoMakerBackgroundButton.setVisibility(View.INVISIBLE);
        binding.videoMakerBackgroundSelector.setVisibility(View.VISIBLE);
        updateSoundButton(false);
        binding.videoMakerAvatarList.setVisibility(View.INVISIBLE);
    }

    /**
     * Picks share-area margins from the device class and the orientation. Portrait uses the
     * default set on every device; landscape uses a tablet set or a fold set.
     */
    private void updateShareViaMargins() {
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) binding.shareViaLayout.getLayoutParams();
        if (Feature.DEVICE_TABLET) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.setMarginStart((int) getResources().getDimension(R.dimen.home_video_play_share_via_area_side_margin));
                params.setMarginEnd((int) getResources().getDimension(R.dimen.home_video_play_share_via_area_side_margin));
                params.bottomMargin = (int) getResources().getDimension(R.dimen.home_video_play_share_via_area_bottom_margin);
            } else {
                params.setMarginStart((int) getResources().getDimension(R.dimen.home_video_play_share_via_area_side_margin_for_tablet));
                params.setMarginEnd((int) getResources().getDimension(R.dimen.home_video_play_share_via_area_side_margin_for_tablet));
                params.bottomMargin = (int) getResources().getDimension(R.dimen.home_video_play_share_via_area_bottom_margin_for_tablet);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.setMarginStart((int) getResources().getDimension(R.dimen.home_video_play_share_via_area_side_margin));
                params.setMarginEnd((int) getResources().getDimension(R.dimen.home_video_play_share_via_area_side_margin));
                params.bottomMargin = (int) getResources().getDimension(R.dimen.home_video_play_share_via_area_bottom_margin);
            } else {
                params.setMarginStart((int) getResources().getDimension(R.dimen.home_video_play_share_via_area_side_margin_for_fold));
                params.setMarginEnd((int) getResources().getDimension(R.dimen.home_video_play_share_via_area_side_margin_for_fold));
                params.bottomMargin = (int) getResources().getDimension(R.dimen.home_video_play_share_via_area_bottom_margin_for_fold);
            }

            binding.shareViaLayout.setLayoutParams(params);
            binding.shareViaLayout.requestLayout();
        }
    }

    /**
     * Reloads margins from configuration-dependent dimensions. The selector's layout state is
     * saved and restored around the padding update so the strip keeps its position.
     */
    private void updateLayoutMargins() {
        ViewGroup.MarginLayoutParams selector_params = (ViewGroup.MarginLayoutParams) binding.videoMakerShowAndHideLayout.getLayoutParams();
        selector_params.bottomMargin = (int) getResources().getDimension(R.dimen.home_video_maker_asset_selector_bottom_margin);
        binding.videoMakerShowAndHideLayout.setLayoutParams(selector_params);
        binding.videoMakerShowAndHideLayout.requestLayout();

        ViewGroup.MarginLayoutParams handler_params = (ViewGroup.MarginLayoutParams) binding.videoMakerShowAndHideHandler.getLayoutParams();
        handler_params.setMarginEnd((int) getResources().getDimension(R.dimen.home_video_maker_show_and_hide_handler_right_margin));
        binding.videoMakerShowAndHideHandler.setLayoutParams(handler_params);
        binding.videoMakerShowAndHideHandler.requestLayout();

        ViewGroup.MarginLayoutParams info_params = (ViewGroup.MarginLayoutParams) binding.assetInfoArea.getLayoutParams();
        info_params.setMarginStart((int) getResources().getDimension(R.dimen.home_video_maker_asset_info_start_margin));
        binding.assetInfoArea.setLayoutParams(info_params);
        binding.assetInfoArea.requestLayout();

        binding.videoMakerAssetSelector.saveLayoutInstanceState();
        binding.videoMakerAssetSelector.updateSidePadding();
        binding.videoMakerAssetSelector.restoreLayoutInstanceState();
    }

    /**
     * Registered in onCreate and removed in onDestroy; skipped if the telephony service is
     * unavailable.
     */
    private void registerPhoneStateListener() {
        TelephonyManager telephonyManager = getSystemService(TelephonyManager.class);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterPhoneStateListener() {
        TelephonyManager telephonyManager = getSystemService(TelephonyManager.class);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Paired with onResume and onPause so that only the foreground screen reacts to network
     * changes.
     */
    private void registerNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    private void unregisterNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    /**
     * Builds the preview screen. The first-frame grab runs first because it also fills in the
     * duration and video size that the layout code and timer read below.
     */
    private void showVideoPlayer(Uri uri, String path) {
        Optional.ofNullable(getFirstFrameBitmap(path))
                .ifPresent(this::setBlurredBackground);

        binding.backgroundBlurImageView.setForeground(new ColorDrawable(getResources().getColor(R.color.video_player_background_shadow_color, null)));
        updateSoundIndicator();

        // Under tablet UX the play area is sized from the stored orientation. Otherwise it is
        // scaled to 0.617 of each screen dimension and pulled up by the status-bar height when the
        // cutout is hidden.
        if (ScreenUtil.isTabletUXSupported(getApplicationContext())) {
            orientation = getResources().getConfiguration().orientation;

            updateVideoPlayLayout();
            updateShareViaMargins();
        } else {
            FrameLayout.LayoutParams display_params = (FrameLayout.LayoutParams) binding.videoPlayArea.getLayoutParams();

            // For a 1080 by 2400 screen this gives a 666 by 1480 play area.
            display_params.width = (int)(ScreenUtil.getScreenWidthPixels(getApplicationContext())
                    * 0.617f);
            display_params.height = (int)(ScreenUtil.getScreenHeightPixels(getApplicationContext())
                    * 0.617f);

            display_params.topMargin = display_params.topMargin - (cameraCutoutHidden ?
                    ScreenUtil.getStatusBarHeight(getApplicationContext()) : 0);
            binding.videoPlayArea.setLayoutParams(display_params);
        }
        // Clips the video to the play area's outline.
        binding.videoPlayArea.setClipToOutline(true);

        setupVideoView(binding.videoPlayView, uri);
        binding.videoPlayView.start();

        // The indicator starts at the full duration, and startVideoTimer counts it down from
        // there.
        setTimeIndicator(videoDurationSeconds);
        binding.videoPlayTimeIndicator.setVisibility(View.VISIBLE);
        startVideoTimer();

        binding.videoPlayLayout.setVisibility(View.VISIBLE);
        binding.shareViaLayout.setVisibility(View.VISIBLE);
        SamsungAnalyticsLogUtil.setSAScreenId(SamsungAnalyticsLogIdMap.SCREEN_HOME_MAKE_VIDEO_SHARE);
    }

    /**
     * Blurs the first frame and shows it behind the player; showVideoPlayer lays a shadow color
     * over it.
     */
    private void setBlurredBackground(Bitmap bitmap) {
        Bitmap blurredImage = HomeUtil.getBlurredBitmap(getApplicationContext(), bitmap);
        BitmapDrawable background = new BitmapDrawable(getResources(), blurredImage);
        binding.backgroundBlurImageView.setImageDrawable(background);
    }

    /**
     * Sizes and vertically places the phone player from the orientation and the clip's shape;
     * tablets use a separate method.
     */
    private void updateVideoPlayLayout() {
        if (Feature.DEVICE_TABLET) {
            updateVideoPlayLayoutForTablet();
            return;
        }

        Log.d(TAG, "updateVideoPlayLayout");

        int topMargin;
        int statusBarHeight = getStatusBarOffset();

        int appbarHeight = ScreenUtil.getAppBarHeight(VideoMakerActivity.this, orientation);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.videoPlayArea.getLayoutParams();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait clip on a portrait screen: 63 percent of each screen dimension, centered
            // between the bars and the share area with an extra gap.
            if (videoWidth < videoHeight) {
                params.width = (int) (ScreenUtil.getScreenWidthPixels(getApplicationContext()) * 0.63f);
                params.height = (int) (ScreenUtil.getScreenHeightPixels(getApplicationContext()) * 0.63f);

                int marginTotal = (int) (getResources().getDimension(R.dimen.home_video_play_share_via_area_top_margin_for_portrait));
                // Free height is the screen minus status bar, app bar, player, gap, share area and
                // its bottom margin. It is halved, then shifted below the bars. With 2400, 80,
                // 160, 1512, 40, 200 and 60 this gives 174 plus 240, a top margin of 414.
                topMargin = (int) (ScreenUtil.getScreenHeightPixels(getApplicationContext()) - statusBarHeight - appbarHeight - params.height
                        - marginTotal
                        - getResources().getDimension(R.dimen.home_video_play_share_via_area_height)
                        - getResources().getDimension(R.dimen.home_video_play_share_via_area_bottom_margin)) / 2 + statusBarHeight + appbarHeight;

                params.topMargin = topMargin;
                // When the player does not fit and the margin would land inside the bars, half the
                // gap is added. A computed 200 against bars of 240 with a gap of 40 becomes 220.
                if (topMargin < statusBarHeight + appbarHeight) {
                    params.topMargin = topMargin + marginTotal / 2;
                }
            } else {
                // Landscape clip on a portrait screen: the width comes from the screen height and
                // the height from the screen width, both at 56 percent, centered with no extra
                // gap.
                params.width = (int) (ScreenUtil.getScreenHeightPixels(getApplicationContext()) * 0.56f);
                params.height = (int) (ScreenUtil.getScreenWidthPixels(getApplicationContext()) * 0.56f);

                topMargin = (int) (ScreenUtil.getScreenHeightPixels(getApplicationContext()) - statusBarHeight - appbarHeight - params.height
                        - getResources().getDimension(R.dimen.home_video_play_share_via_area_height)
                        - getResources().getDimension(R.dimen.home_video_play_share_via_area_bottom_margin)) / 2 + statusBarHeight + appbarHeight;
                params.topMargin = topMargin;
            }
        } else {
            // Landscape screen: a landscape clip gets 53 percent of each dimension plus the
            // landscape gap, while a portrait clip gets swapped dimensions at 43 percent.
            if (videoWidth > videoHeight) {
                params.width = (int) (ScreenUtil.getScreenWidthPixels(getApplicationContext()) * 0.53f);
                params.height = (int) (ScreenUtil.getScreenHeightPixels(getApplicationContext()) * 0.53f);

                int marginTotal = (int) (getResources().getDimension(R.dimen.home_video_play_share_via_area_top_margin_for_landscape));
                topMargin = (int) (ScreenUtil.getScreenHeightPixels(getApplicationContext()) - statusBarHeight - appbarHeight - params.height - marginTotal
                        - getResources().getDimension(R.dimen.home_video_play_share_via_area_height)
                        - getResources().getDimension(R.dimen.home_video_play_share_via_area_bottom_margin)) / 2 + statusBarHeight + appbarHeight;

                params.topMargin = topMargin;
                if (topMargin < statusBarHeight + appbarHeight) {
                    params.topMargin = topMargin + marginTotal / 2;
                }
            } else {
                params.width = (int) (ScreenUtil.getScreenHeightPixels(getApplicationContext()) * 0.43f);
                params.height = (int) (ScreenUtil.getScreenWidthPixels(getApplicationContext()) * 0.43f);

                topMargin = (int) (ScreenUtil.getScreenHeightPixels(getApplicationContext()) - statusBarHeight - appbarHeight - params.height
                        - getResources().getDimension(R.dimen.home_video_play_share_via_area_height)
                        - getResources().getDimension(R.dimen.home_video_play_share_via_area_bottom_margin)) / 2 + statusBarHeight + appbarHeight;
                params.topMargin = topMargin;
            }
        }

        binding.videoPlayArea.setLayoutParams(params);
        binding.videoPlayArea.requestLayout();
    }

    /**
     * Tablet variant. Most cases use fixed top-margin dimensions; only a landscape clip on a
     * portrait screen is centered below the action bar and above the share area.
     */
    private void updateVideoPlayLayoutForTablet() {
        Log.d(TAG, "updateVideoPlayLayoutForTablet");

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.videoPlayArea.getLayoutParams();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (videoWidth < videoHeight) {
                params.width = (int) (ScreenUtil.getScreenWidthPixels(getApplicationContext()) * 0.617f);
                params.height = (int) (ScreenUtil.getScreenHeightPixels(getApplicationContext()) * 0.617f);

                params.topMargin = (int)(getResources().getDimension(R.dimen.home_video_play_area_top_margin));
            } else {
                params.width = (int) (ScreenUtil.getScreenHeightPixels(getApplicationContext()) * 0.5f);
                params.height = (int) (ScreenUtil.getScreenWidthPixels(getApplicationContext()) * 0.5f);

                float marginTotal = getResources().getDimension(R.dimen.actionbar_height);
                int topMargin = (int) (ScreenUtil.getScreenHeightPixels(getApplicationContext()) - marginTotal
                        - params.height
                        - getResources().getDimension(R.dimen.home_video_play_share_via_area_height)
                        - getResources().getDimension(R.dimen.home_video_play_share_via_area_bottom_margin)) / 2
                        + (int) getResources().getDimension(R.dimen.actionbar_height);

                params.topMargin = topMargin;
            }
        } else {
            params.topMargin = (int)(getResources().getDimension(R.dimen.home_video_play_area_top_margin_for_tablet));

            if (videoWidth > videoHeight) {
                params.width = (int) (ScreenUtil.getScreenWidthPixels(getApplicationContext()) * 0.607f);
                params.height = (int) (ScreenUtil.getScreenHeightPixels(getApplicationContext()) * 0.607f);
            } else {
                params.width = (int) (ScreenUtil.getScreenHeightPixels(getApplicationContext()) * 0.38f);
                params.height = (int) (ScreenUtil.getScreenWidthPixels(getApplicationContext()) * 0.38f);
            }
        }

        binding.videoPlayArea.setLayoutParams(params);
        binding.videoPlayArea.requestLayout();
    }

    /**
     * Hides the music row when there is no first value. Otherwise the row shows the first value,
     * followed by a dash and the second value when one is present, so A and B become "A - B".
     */
    private void updateMusicInfo(Pair<String, String> musicInfo) {
        if (musicInfo == null || musicInfo.first == null) {
            binding.assetMusicInfoArea.setVisibility(View.INVISIBLE);
            return;
        }

        binding.assetMusicInfoText.setText(String.format(Locale.getDefault(), "%s", musicInfo.first
                + (musicInfo.second == null ? "" : " - " + musicInfo.second)));
        binding.assetMusicInfoArea.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the player's sound icon and description. The button is enabled only while the
     * fragment's recording sound option is on.
     */
    private void updateSoundIndicator() {
        binding.videoPlayerSoundOnOff.setImageResource(videoSoundOn ? R.drawable.ic_studio_dance_music_on
                : R.drawable.ic_studio_dance_music_off);
        binding.videoPlayerSoundOnOff.setContentDescription(getResources().getString(R.string.sticker_sound)
                + ", " + (videoSoundOn ? getResources().getString(R.string.OPTION_ON) : getResources().getString(R.string.OPTION_OFF)));
        binding.videoPlayerSoundOnOff.setEnabled(videoMakerFragment.getVideoMakerSoundOption());
        binding.videoPlayerSoundOnOff.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches video-template metadata. Results are delivered on the main thread to
     * onAssetListLoaded, and errors are only logged. The subscription is kept so that onPause can
     * cancel it.
     */
    private void loadAssetList() {
        Log.i(TAG, "loadVideoMakerAssetList");

        disposables.add(BackendServiceManager.getInstance().loadMetaData(BackendType.VIDEO_MAKER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAssetListLoaded, VideoMakerActivity::logLoadError));
    }

    /**
     * Groups items by tag and adds every item to TAG_ALL as well. For example, A tagged x and y
     * plus B tagged y give x with A, y with A and B, and TAG_ALL with A and B. Untagged items land
     * only in TAG_ALL.
     */
    private void onAssetListLoaded(List metaDataList) {
        Log.i(TAG, "loadVideoMakerAssetList : size = " + metaDataList.size());

        HashMap<String, List<VideoMakerAssetItem>> assetList = new HashMap<>();
        for (Object metaData : metaDataList) {
            VideoMakerAssetItem item =
                    new VideoMakerAssetItem(getApplicationContext(), (VideoMakerMetaData) metaData);
            List<String> tagList = ((VideoMakerMetaData) metaData).tags;
            if (tagList != null) {
                tagList.forEach(tag -> addItemToTag(assetList, item, tag));
            }

            assetList.computeIfAbsent(VideoMakerAssetTags.TAG_ALL, VideoMakerActivity::createEmptyList).add(item);
        }

        Optional.ofNullable(binding.videoMakerAssetSelector.getAdapter())
                .ifPresent(adapter -> submitAssets(assetList, adapter));
        binding.videoMakerShowAndHideHandler.setVisibility(View.VISIBLE);

        // The tag bar is refreshed only when more than one metadata entry arrived.
        if (metaDataList.size() > 1) {
            binding.videoMakerTagLayout.updateTagItems(VideoMakerAssetTags.getAssetTagList(assetList.keySet()));
        }
    }

    /**
     * Asks for consent to use mobile data. The listener passed is dialogClickListener, which
     * stores the consent and loads the list; the other listener slot is left null.
     */
    private void showNetworkWarningDialog() {
        HomeUtil.createAlertDialog(this, null,
                getResources().getString(R.string.using_data_warning_dialog_body,
                        getString(R.string.home_app_name)), dialogClickListener, null,
                R.string.using_data_warning_dialog_button_allow,
                R.string.using_data_warning_dialog_button_deny).show();
    }

    /**
     * Multi-window is unsupported, so the activity finishes whenever it is in that mode. A
     * split-screen, pop-up or general toast is shown only while the activity is resumed.
     */
    private void showMultiWindowWarning() {
        if (isInMultiWindowMode()) {
            if (resumed) {
                if (ScreenUtil.isMultiWindowSplitScreen()) {
                    Toast.makeText(this, getResources().getString(R.string.not_support_splitscreen), Toast.LENGTH_LONG).show();
                } else if (ScreenUtil.isMultiWindowPopupScreen()) {
                    Toast.makeText(this, getResources().getString(R.string.not_support_popupscreen), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.not_support_multiwindow,
                            getResources().getString(R.string.app_name_camera)), Toast.LENGTH_LONG).show();
                }
            }

            finish();
        }
    }

    /**
     * Opens the avatar picker for a result handled under the picker request code. A missing
     * activity is only logged.
     */
    private void launchPicker() {
        Log.d(TAG, "onLaunchPicker");
        Intent intent = new Intent(getApplicationContext(), PickerActivity.class);

        try {
            startActivityForResult(intent, Constants.REQUEST_CODE_EMOJI_LIST_PICKER);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Picker Activity not found");
        }
    }

    /**
     * Sends the clip to a wallpaper activity by action, with the MIME type from the content
     * resolver. In editing mode the returning result closes this screen; in player mode the
     * activity is started without waiting for a result.
     */
    private void setAsWallpaper(Uri contentUri) {
        Intent intent = new Intent("com.samsung.android.app.dressroom.action.SET_AS_WALLPAPER");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setDataAndType(contentUri, getContentResolver().getType(contentUri));

        try {
            if (mode == VideoMakerMode.NORMAL) {
                startActivityForResult(intent, Constants.REQUEST_CODE_VIDEO_MAKER_NATIVE_APP);
            } else {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Wallpaper Activity not found");
        }
    }

    /**
     * Opens the gallery crop picker and asks it to write into the temp file that onActivityResult
     * later checks. Further launches are blocked until the next onResume.
     */
    private void launchGalleryPicker() {
        if (galleryLaunching) {
            Log.w(TAG, "onGalleryPickerClicked : Gallery picker is launching already.");
            return;
        }

        Log.i(TAG, "onGalleryPickerClicked");
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_CHANGE_BACKGROUND);

        Uri galleryContentUri = Util.getFileProviderUri(this,
                Util.getCropImageTempFilePath(getApplicationContext(), Constants.CROP_IMAGE_TEMP_FILE_NAME_FOR_VIDEO_MAKER_BACKGROUND));
        Intent intent = Util.getLaunchGalleryPickerWithCropIntent(getApplicationContext(), galleryContentUri.toString(),
                !ScreenUtil.isTabletUXSupported(getApplicationContext()), false);

        startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_PICTURE_FROM_GALLERY_PICKER);

        galleryLaunching = true;
    }

    /**
     * Both animation update listeners request a layout on every frame so the translated strip is
     * laid out again.
     */
    private void onSelectorFadeUpdate(ValueAnimator valueAnimator) {
        binding.videoMakerShowAndHideLayout.requestLayout();
    }

    /**
     * Ticks once a second, starting after one second, on a timer thread, and posts each tick to
     * the main thread. Tick one shows the duration minus 1, tick two the duration minus 2, and
     * tick three hides the indicator and cancels the task; a 15-second clip shows 15, 14, 13, then
     * hides.
     */
    private void startVideoTimer() {
        Log.v(TAG, "startVideoPlayerDisplayTimerTick");

        videoPlayTimer = new Timer();
        videoPlayTimer.schedule(new TimerTask() {
            int remainedDurationSeconds = 1;
            @Override
            public void run() {
                mainHandler.post(() -> {
                    if (remainedDurationSeconds == 3) {
                        binding.videoPlayTimeIndicator.setVisibility(View.INVISIBLE);
                        // This cancel() belongs to the TimerTask and stops further ticks;
                        // stopVideoTimer cancels the Timer itself.
                        cancel();
                    } else {
                        setTimeIndicator(videoDurationSeconds - (remainedDurationSeconds++));
                    }
                });
            }
        }, 1000L, 1000L);
    }

    /**
     * Does nothing when no timer exists. Otherwise it cancels the timer and clears the field so a
     * new one can start.
     */
    private void stopVideoTimer() {
        Log.v(TAG, "stopVideoPlayerDisplayTimerTick");

        if (videoPlayTimer != null) {
            videoPlayTimer.cancel();
            videoPlayTimer = null;
        }
    }

    /**
     * Reads the frame at 1 microsecond, plus the clip's duration, width and height. The duration
     * in milliseconds is truncated to seconds, so 15480 becomes 15. A parse failure is caught,
     * fields not yet reached keep their previous values, and the bitmap may still be returned.
     */
    private Bitmap getFirstFrameBitmap(String path) {
        Bitmap bitmap = null;
        // try-with-resources closes the retriever, and that close can throw IOException, which is
        // why the catch lists it.
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime(1);

            videoDurationSeconds = (int) Long.parseLong(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            videoWidth = Integer.parseInt(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException | IOException e) {
            Log.e(TAG, "getFirstFrameBitmap error");
        }

        return bitmap;
    }

    /**
     * Lets the asset adapter report taps to this activity.
     */
    private void setAssetClickListener(VideoMakerAssetAdapter adapter) {
        adapter.setVideoMakerAssetClickListener(this);
    }

    /**
     * Hands the grouped items and any pending highlight request to the adapter together.
     */
    private void submitAssets(HashMap<String, List<VideoMakerAssetItem>> assetItems, VideoMakerAssetAdapter adapter) {
        adapter.submitList(assetItems, pendingRequest);
    }

    private void filterByTag(String tag, VideoMakerAssetAdapter adapter) {
        adapter.submitListAndUpdateTag(tag);
    }

    private void onSelectorSlideUpdate(ValueAnimator valueAnimator) {
        binding.videoMakerShowAndHideLayout.requestLayout();
    }

    /**
     * Builds the backend download callback. Each event it uses is posted through mainHandler, so
     * views change on the UI thread and queued events are dropped by onPause. Start disables the
     * avatar list, progress redraws the item's row, completion re-enables the list, and failure
     * shows a toast and re-enables it.
     */
    private void createDownloadCallback() {
        downloadCallback = new DownloadCallback.Stub() {
            @Override
            public void onStarted() {
                mainHandler.post(() -> disableAvatarList());
            }

            @Override
            public void onPaused() {
                // ignore, not used
            }

            @Override
            public void onStopped() {
                // ignore, not used
            }

            @Override
            public void onProgress(int position, int progress, long downloaded, long size) {
                mainHandler.post(() -> reportProgress(position, progress, downloaded, size));
            }

            @Override
            public void onCompleted(MetaData metaData) {
                mainHandler.post(() -> enableAvatarList());
            }

            @Override
            public void onFailure(int position) {
                mainHandler.post(() -> showDownloadError(position));
            }
        };
    }

    private void disableAvatarList() {
        binding.videoMakerAvatarList.setEnabled(false);
    }

    private void enableAvatarList() {
        binding.videoMakerAvatarList.setEnabled(true);
    }

    /**
     * Logs the figures and redraws the asset row at the reported position.
     */
    private void reportProgress(int position, int progress, long downloaded, long size) {
        Log.i(TAG, "prepareDownloadCallback : onProgress "
                + " position: " + position
                + ", progress: " + progress
                + ", read: " + downloaded
                + ", total: " + size);
        Optional.ofNullable(binding.videoMakerAssetSelector.getAdapter())
                .ifPresent(adapter -> adapter.notifyItemChanged(position));
    }

    /**
     * Shows an error toast, redraws the failed item's row, and re-enables the avatar list that the
     * start event disabled.
     */
    private void showDownloadError(int position) {
        Toast.makeText(getApplicationContext(), R.string.home_make_video_download_error,
                Toast.LENGTH_SHORT).show();
        Optional.ofNullable(binding.videoMakerAssetSelector.getAdapter())
                .ifPresent(adapter -> adapter.notifyItemChanged(position));
        binding.videoMakerAvatarList.setEnabled(true);
    }

    /**
     * Chooses the title from the link type, with return-URI as the default. Call links, and
     * return-URI launches whose from value is "call", get the call-setting title; lock links get
     * the lock-screen title; everything else gets the generic title.
     */
    private String getTitleText() {
        int linkType = getIntent().getIntExtra(Constants.INTENT_KEY_VIDEO_MAKER_LINK_TYPE, Constants.DANCE_RETURN_URI);

        switch (linkType) {
            case Constants.DANCE_RETURN_URI:
                String launchingPackage = getIntent().getStringExtra(Constants.KEY_VIDEO_MAKER_FROM);
                if (launchingPackage != null && launchingPackage.equals("call")) {
                    return getString(R.string.home_make_video_call_setting_title);
                }
                return getString(R.string.home_make_video_title);
            case Constants.DANCE_CALL:
                return getString(R.string.home_make_video_call_setting_title);
            case Constants.DANCE_LOCK_SCREEN:
                return getString(R.string.home_make_video_lock_screen_title);
            case Constants.DANCE_CUSTOM:
            default:
                return getString(R.string.home_make_video_title);
        }
    }

    /**
     * Sends the clip to the phone app's call-background activity, with an explicit package and a
     * from extra. As in setAsWallpaper, the launch style depends on the mode.
     */
    private void shareViaCall(Uri contentUri) {
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.app.telephonyui.action.OPEN_CALL_BACKGROUND_EXTERNAL_ACTIVITY");
        intent.setPackage("com.samsung.android.app.telephonyui");
        intent.putExtra(Constants.KEY_VIDEO_MAKER_FROM, "aremoji");
        intent.setDataAndType(contentUri, getContentResolver().getType(contentUri));

        try {
            if (mode == VideoMakerMode.NORMAL) {
                startActivityForResult(intent, Constants.REQUEST_CODE_VIDEO_MAKER_NATIVE_APP);
            } else {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Call background Activity not found");
        }
    }

    /**
     * Formats whole seconds through VideoMakerUtil for the countdown label.
     */
    private void setTimeIndicator(int DurationSeconds) {
        binding.videoPlayTimeIndicator.setText(VideoMakerUtil.convertToMSFormat(DurationSeconds));
    }

    /**
     * PLAYING re-applies the volume. STOPPED restarts playback and the time indicator, but only in
     * player mode.
     */
    private void onVideoStateChanged(VideoTextureView videoView, int state) {
        Log.i(TAG, "Video state : " + state);

        switch (state) {
            case VideoTextureView.OnVideoStateChangeListener.PLAYING:
                if (mode == VideoMakerMode.VIDEO_PLAYER) {
                    updateVideoVolume();
                }
                break;
            case VideoTextureView.OnVideoStateChangeListener.STOPPED:
                // Loop the preview and restart the time indicator
                if (mode == VideoMakerMode.VIDEO_PLAYER) {
                    videoView.start();

                    setTimeIndicator(videoDurationSeconds);
                    binding.videoPlayTimeIndicator.setVisibility(View.VISIBLE);
                    // The old timer is cancelled before a new one starts, so each loop has a
                    // single countdown.
                    stopVideoTimer();
                    startVideoTimer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the send intent in a chooser titled from resources and attaches the clip size as a
     * chooser extra.
     */
    private Intent createShareChooserIntent(Uri contentUri, String videoSize) {
        Intent intent = Intent.createChooser(createShareIntent(contentUri),
                getString(R.string.home_video_play_share_sheet));
        intent.putExtra("sem_extra_chooser_content_size", videoSize);

        return intent;
    }

    /**
     * Opens the chooser with a pop-over position option; any exception during launch is logged and
     * swallowed.
     */
    private void startShareChooser(Context mContext, Intent intent) {
        try {
            ActivityOptions options = ActivityOptions.makeBasic();
            SemCompat.semSetChooserPopOverPosition(options, 66);
            mContext.startActivity(intent, options.toBundle());
        } catch (Exception e) {
            Log.e(TAG, ", performShareVia failed e=" + e.getMessage());
        }
    }

    /**
     * Grants read access to the URI and adds extras that shape the chooser's extra actions: print,
     * quick connect and screen mirroring, plus this app's package name.
     */
    private Intent createShareIntent(Uri contentUri) {
        Intent intent = createSendIntent(contentUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("exit_on_sent", false);
        intent.putExtra("more_actions_print", !Util.isKNOXMode() ? 1 : 0);
        intent.putExtra("more_actions_quick_connect", 1);
        intent.putExtra("more_actions_package_name",
                getApplicationContext().getPackageName());
        intent.putExtra("more_actions_screen_mirroring", 1);

        return intent;
    }

    /**
     * A plain send intent carrying the clip as a stream with a video MIME type.
     */
    private Intent createSendIntent(Uri contentUri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.setType("video/*");

        return intent;
    }

    /**
     * Returns the clip to the caller with its MIME type and a read grant, then finishes.
     */
    private void returnResult(Uri contentUri) {
        Intent intent = new Intent();
        intent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the status-bar height, or 0 in three cases: the indicator is hidden for this
     * orientation, or the cutout is hidden with lens orientation 1 at rotation 0, or with lens
     * orientation 2 at rotation 90.
     */
    private int getStatusBarOffset() {
        int statusBarHeight = ScreenUtil.getStatusBarHeight(getApplicationContext());

        if (ScreenUtil.needToHideIndicator(VideoMakerActivity.this, orientation)
                || (cameraCutoutHidden && (Feature.FRONT_CAMERA_LENS_ORIENTATION == 1)
                && getDisplay().getRotation() == Surface.ROTATION_0)
                || (cameraCutoutHidden && (Feature.FRONT_CAMERA_LENS_ORIENTATION == 2)
                && getDisplay().getRotation() == Surface.ROTATION_90)) {
            statusBarHeight = 0;
        }
        return statusBarHeight;
    }

    /**
     * Hides share buttons for features the device lacks, and centers the remaining buttons when
     * either of them is gone.
     */
    private void hideShareViaButtons() {
        if (!Feature.SUPPORT_CALL_BG) {
            binding.shareViaCallButtonBaseLayout.setVisibility(View.GONE);
        }

        if (!Feature.SUPPORT_LOCKSCREEN_BG) {
            LinearLayout.LayoutParams shareViaCallLayoutParams =
                    (LinearLayout.LayoutParams) binding.shareViaCallButtonLayout.getLayoutParams();
            shareViaCallLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            binding.shareViaCallButtonLayout.setLayoutParams(shareViaCallLayoutParams);

            binding.shareViaLockscreenButtonBaseLayout.setVisibility(View.GONE);
        }

        if (!Feature.SUPPORT_LOCKSCREEN_BG || !Feature.SUPPORT_CALL_BG) {
            LinearLayout.LayoutParams shareViaSharesheetLayoutParams =
                    (LinearLayout.LayoutParams) binding.shareViaSharesheetButtonLayout.getLayoutParams();
            shareViaSharesheetLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            binding.shareViaSharesheetButtonLayout.setLayoutParams(shareViaSharesheetLayoutParams);
        }
    }

    /**
     * Logs the asset being saved and cancels the fragment's recording.
     */
    private void onSaveProgressCancelled() {
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_CANCEL_SAVING_VIDEO,
                videoMakerFragment.getCurrentAssetData().getMetaData().contentId);

        videoMakerFragment.cancelRecording();
    }

    /**
     * Gives the phone listener access to the fragment.
     */
    private VideoMakerFragment getFragment() {
        return videoMakerFragment;
    }

    /**
     * Error handler for the asset-list subscription; it only logs.
     */
    private static void logLoadError(Throwable err) {
        Log.e(TAG, "Unexpected error occurred", err);
    }

    /**
     * computeIfAbsent creates the tag's list the first time the tag is seen; both list factories
     * ignore their key argument.
     */
    private static void addItemToTag(HashMap<String, List<VideoMakerAssetItem>> assets, VideoMakerAssetItem asset, String tag) {
        assets.computeIfAbsent(tag, VideoMakerActivity::createTagList).add(asset);
    }

    private static List<VideoMakerAssetItem> createTagList(String tag) {
        return new ArrayList<>();
    }

    private static List<VideoMakerAssetItem> createEmptyList(String tag) {
        return new ArrayList<>();
    }

    /**
     * Method-reference targets for onResume's dismissal of open avatar dialogs.
     */
    private static void dismissMultiDialog(DialogFragment multiAvatarDialog) {
        multiAvatarDialog.dismiss();
    }
    private static void dismissSingleDialog(DialogFragment singleAvatarDialog) {
        singleAvatarDialog.dismiss();
    }
}
