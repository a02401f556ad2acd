/*
 * Runs the bottom camera panel: a snapping contents navigator (a RecyclerView whose items act as
 * the shutter), the recording pause/resume/stop buttons, a timer stop button and, with the tablet
 * layout, gallery and switch-camera buttons. Navigator and button events go to the presenter given
 * through setPresenter, and the presenter calls back through the contract View methods to show,
 * hide, rotate and animate these views. The touchDisabled flag and touchInterceptor together block
 * navigator touches from the start of a recording or create-emoji flow until showContentsNavigator
 * runs. A flex-mode change clears and re-inflates the layout through initViews, so view fields are
 * looked up again and visibilities are copied across. setPresenter has to run before user events,
 * because most handlers call presenter without a null check.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.EmojiPanelContract;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.listener.NavigatorEventListener;
import com.samsung.android.aremoji.camera.plugin.ContentsNavigatorContent;
import com.samsung.android.aremoji.camera.ui.view.adapter.ContentsNavigatorAdapter;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.camera.util.HapticUtil;
import com.samsung.android.aremoji.camera.widget.CameraToast;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.view.animation.SineInOut60;

/**
 * Emoji Panel.
 */

public class EmojiPanel extends ConstraintLayout
        implements EmojiPanelContract.View, NavigatorEventListener,
        ContentsNavigator.SnapListener,
        ContentsNavigator.ShutterStrokeChangeListener,
        View.OnClickListener {

    private static final String TAG = "EmojiPanel";

    /**
     * Null until setPresenter is called; nearly every event handler dereferences it directly.
     */
    private EmojiPanelContract.Presenter presenter;

    /**
     * Phase selectors for startRecordingButtonAnimation: UP grows from rest size to 1.1x, DOWN
     * shrinks from 1.1x to 0.95x and returns to rest, and UP_AND_DOWN plays all three phases in
     * sequence.
     */
    private static final int CAPTURE_SCALE_UP = 0;
    private static final int CAPTURE_SCALE_DOWN = 1;
    private static final int CAPTURE_SCALE_UP_AND_DOWN = 2;

    private ContentsNavigator contentsNavigator;
    /**
     * Built only once in initViews, so the same adapter instance and its listener are reattached
     * to each newly inflated navigator after a flex-mode change.
     */
    private ContentsNavigatorAdapter contentsNavigatorAdapter;
    private Context context;

    // Recording related buttons and image views
    private ImageButton pauseButton;
    private ImageButton resumeButton;
    private ImageButton stopButton;
    private ImageButton timerStopButton;
    /**
     * Ring drawn over the snapped navigator item; its drawable switches between the single, multi
     * and add stroke images.
     */
    private ImageView shutterFocusView;
    private ImageView multiAvatarShutterView;
    /**
     * Kept so that a new tap can end the previous capture scale animation before starting another.
     */
    private AnimatorSet captureAnimatorSet;
    private AnimatorSet multiAvatarAnimatorSet;
    /**
     * Each set is replaced with a fresh instance on every run, so these fields always point at the
     * latest run, which cancelShutterAnimation checks.
     */
    private AnimatorSet singleAvatarAnimatorSet;

    private ImageButton galleryButton;
    private ImageView galleryFrameView;
    private ImageButton switchCameraButton;

    /**
     * Set when a long press starts recording; showRecordingButtons consumes it once to play the
     * release scale-down and then clears it.
     */
    private boolean recordingActive = false;
    /**
     * Navigator item that was long-pressed; it is scaled with the inner-width ratio rather than
     * 1.0.
     */
    private View recordingButtonView;
    private boolean multiAvatarMode = false;

    /**
     * Tracks whether touchInterceptor is attached to the navigator; only showContentsNavigator
     * clears it.
     */
    private boolean touchDisabled = false;

    // 0 means the default (non-flex) mode
    private int flexMode = CameraFlexStateManager.NONE;

    /**
     * Returning true from onInterceptTouchEvent claims every gesture, so neither the navigator's
     * scrolling nor its children receive touches, and the empty onTouchEvent simply discards them.
     */
    private RecyclerView.OnItemTouchListener touchInterceptor = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return true;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean dis) {
        }
    };

    public EmojiPanel(Context context) {
        super(context);
        // Chooses the tablet or phone layout from the device's tablet UX support;
        // handleFlexModeChanged can later swap it.
        initViews(context, ScreenUtil.isTabletUXSupported(context));
    }

    public EmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, ScreenUtil.isTabletUXSupported(context));
    }

    /**
     * Called from the constructors and again after removeAllViews in handleFlexModeChanged; the
     * boolean chooses the layout to inflate, not what the device supports.
     */
    private void initViews(Context context, boolean isTabletUXSupported) {
        this.context = context;

        int layoutId = isTabletUXSupported ? R.layout.camera_emoji_panel_tablet : R.layout.camera_emoji_panel;
        // Inflates the chosen layout and attaches its children directly to this panel.
        inflate(context, layoutId, this);

        // The gallery and switch-camera views are looked up only with the tablet layout; other
        // methods null-check them, because they are never set when the panel starts with the phone
        // layout.
        if (isTabletUXSupported) {
            galleryButton = findViewById(R.id.button_settings_bar_gallery);
            galleryButton.setOnClickListener(this);
            galleryFrameView = findViewById(R.id.gallery_frame);

            switchCameraButton = findViewById(R.id.button_settings_bar_switch_camera);
            switchCameraButton.setOnClickListener(this);

            // With an under-display camera on the main screen, the switch button is made
            // transparent and disabled but stays VISIBLE.
            if (Feature.SUPPORT_UNDER_DISPLAY_CAMERA && FoldUtil.isMainLcd(getContext())) {
                disableSwitchCameraButton();
            }
        }

        shutterFocusView = findViewById(R.id.contents_navigator_shutter_focused_view);
        multiAvatarShutterView = findViewById(R.id.multi_avatar_shutter_view);
        contentsNavigator = findViewById(R.id.contents_navigator);

        // The null check keeps one adapter across re-inflation instead of building a new one each
        // time.
        if (contentsNavigatorAdapter == null) {
            contentsNavigatorAdapter = new ContentsNavigatorAdapter(context,
                    ContentsNavigatorContent.ITEMS);
            contentsNavigatorAdapter.setHasStableIds(true);
            contentsNavigatorAdapter.setNavigatorEventListener(this);
        }

        // A freshly inflated navigator has no adapter or listeners, so these are wired up again
        // after every inflate.
        contentsNavigator.setAdapter(contentsNavigatorAdapter);
        contentsNavigator.setSnapListener(this);
        contentsNavigator.setShutterStrokeChangeListener(this);

        pauseButton = findViewById(R.id.button_recording_pause);
        resumeButton = findViewById(R.id.button_recording_resume);
        stopButton = findViewById(R.id.button_recording_stop);
        // Recording controls start hidden; showRecordingButtons reveals pause and stop once
        // recording has begun.
        pauseButton.setVisibility(INVISIBLE);
        resumeButton.setVisibility(INVISIBLE);
        stopButton.setVisibility(INVISIBLE);

        pauseButton.setOnClickListener(this::onPauseClicked);
        resumeButton.setOnClickListener(this::onResumeClicked);
        stopButton.setOnClickListener(this::onStopClicked);

        timerStopButton = findViewById(R.id.timer_stop_button);
        timerStopButton.setOnClickListener(this::onTimerStopViewClicked);
        // The timer stop button stays hidden until showTimerProgressLayout.
        timerStopButton.setVisibility(INVISIBLE);
    }

    @Override
    public boolean isContentNavigatorVisible() {
        return contentsNavigator.getVisibility() == View.VISIBLE;
    }

    @Override
    public ImageView getImageThumbnailView() {
        // Null when no tablet layout has been inflated.
        return galleryFrameView;
    }

    @Override
    public void hideView() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void hideTimerProgressLayout() {
        // Reverses showTimerProgressLayout; showContentsNavigator also removes the touch
        // interceptor.
        timerStopButton.setVisibility(INVISIBLE);
        showContentsNavigator();
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks on a button that is not VISIBLE, for example after hideContentsNavigator
        // has hidden it.
        if (v.getVisibility() != VISIBLE) {
            return;
        }

        switch (v.getId()) {
            case R.id.button_settings_bar_gallery:
                presenter.handleGalleryClicked();
                break;
            case R.id.button_settings_bar_switch_camera:
                presenter.handleSwitchCameraClicked();
                break;
        }
    }

    /**
     * Reached from the navigator's snap callback and from setContents; the presenter is told
     * first, then the adapter records the snapped type so it can mark that item.
     */
    @Override
    public void onContentsSnapped(int snappedType) {
        presenter.handleContentsSnapped(snappedType);

        contentsNavigatorAdapter.setSnappedPosition(snappedType);
    }

    @Override
    public void onCreateMyEmojiItemSelected() {
        // Skips the selection while contentsNavigator reports that it is still moving after a
        // click.
        if (contentsNavigator.isMovingByClicked()) {
            Log.d(TAG, "onCreateMyEmojiItemSelected : returned because RecyclerView is moving by touch");
            return;
        }

        // Touch is blocked only when the presenter accepts the request, and stays blocked until
        // showContentsNavigator runs.
        if (presenter.handleCreateMyEmojiItemSelected()) {
            // Disable touch for RecyclerView until the contents navigator is shown again
            contentsNavigator.addOnItemTouchListener(touchInterceptor);
            touchDisabled = true;
        }
    }

    @Override
    public void onDownloadCharacterItemSelected(int contentType) {
        // Drops download requests while the navigator is blocked by a recording or create-emoji
        // flow.
        if (touchDisabled) {
            Log.d(TAG, "onDownloadCharacterItemSelected : returned because RecyclerView touch was disabled");
            return;
        }

        presenter.handleDownloadCharacterItemSelected(contentType);
    }

    @Override
    public void onNavigatorItemClicked() {
        Log.d(TAG, "onNavigatorItemClicked");
        // Cancelling a running shutter fade fires its cancel listener, which resets
        // shutterFocusView's alpha to 1 before the capture animation scales it.
        if (Feature.SUPPORT_MULTI_AVATAR) {
            cancelShutterAnimation();
        }

        // Cancel the capture animation if it is still running
        if (captureAnimatorSet != null && captureAnimatorSet.isRunning()) {
            // Remove listeners so they are not notified on end and cancel
            captureAnimatorSet.removeAllListeners();
            captureAnimatorSet.end();
            captureAnimatorSet.cancel();
        }
        // The returned set is kept so that the next tap can stop it.
        captureAnimatorSet = AnimationUtil.startShutterButtonCaptureAnimation(context, shutterFocusView, 1.0f);

        presenter.takePicture();
    }

    @Override
    public void onNavigatorItemLongPressed(View view) {
        Log.d(TAG, "onNavigatorItemLongPressed");
        if (Feature.SUPPORT_MULTI_AVATAR) {
            cancelShutterAnimation();
        }
        // Stored before the presenter is asked, so later release animations scale the same item.
        recordingButtonView = view;
        // On success the pressed item (with the inner ratio), the focus ring and the stop button
        // all grow to 1.1x, and recordingActive tells showRecordingButtons to play the release
        // once.
        if (presenter.startRecording()) {
            startRecordingButtonAnimation(recordingButtonView, CAPTURE_SCALE_UP, true);
            startRecordingButtonAnimation(shutterFocusView, CAPTURE_SCALE_UP, false);
            startRecordingButtonAnimation(stopButton, CAPTURE_SCALE_UP, false);
            recordingActive = true;

            // Disable touch for RecyclerView until the contents navigator is shown again
            contentsNavigator.addOnItemTouchListener(touchInterceptor);
            touchDisabled = true;
        }
    }

    @Override
    public void onNavigatorItemSelected(int position) {
        // Taps on other items are ignored while touch is blocked; otherwise the navigator snaps to
        // the tapped position.
        if (touchDisabled) {
            Log.d(TAG, "onNavigatorItemSelected : returned because RecyclerView touch was disabled");
            return;
        }

        contentsNavigator.setSnap(position, true);
    }

    @Override
    public void setPresenter(EmojiPanelContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void resetViewsForRecording(boolean recordingStarted) {
        // True hides the navigator and shows pause/stop, playing the release scale if a long press
        // started recording; false hides all recording buttons and lifts the touch block through
        // showContentsNavigator.
        if (recordingStarted) {
            hideContentsNavigator();
            showRecordingButtons();
        } else {
            hideRecordingButtons();
            showContentsNavigator();
        }
    }

    @Override
    public void rotateView(float degree) {
        // Rotation follows device orientation only in the phone UI; the tablet UI keeps its views
        // unrotated.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }

        // The degree goes to the adapter first, then each child currently attached to the
        // navigator is animated; holders bound later are not reached by this loop.
        contentsNavigatorAdapter.setRotateDegree((int) degree);
        for (int i = 0; i < contentsNavigator.getChildCount(); i++) {
            contentsNavigatorAdapter.startRotateAnimation((int) degree,
                    contentsNavigator.getChildViewHolder(contentsNavigator.getChildAt(i)));
        }
        AnimationUtil.rotationAnimation(pauseButton, degree);
        AnimationUtil.rotationAnimation(resumeButton, degree);
        AnimationUtil.rotationAnimation(stopButton, degree);
    }

    @Override
    public void setContents(int contentsType) {
        Log.d(TAG, "setContents : " + contentsType);
        // Moves the navigator to the type, then calls onContentsSnapped directly so the presenter
        // and adapter are updated even if no snap callback fires.
        contentsNavigator.changeToScrolledPosition(contentsType);
        onContentsSnapped(contentsType);
    }

    @Override
    public void setMultiAvatarMode(boolean isMultiAvatarMode) {
        // Only records the mode; nothing is redrawn here, and updateShutterFocusView reads the
        // flag when it next picks a stroke.
        if (multiAvatarMode != isMultiAvatarMode) {
            multiAvatarMode = isMultiAvatarMode;
        }
    }

    @Override
    public void setDownloadCharacterItemProgress(int position, int progressPercent) {
        contentsNavigatorAdapter.setDownloadProgress(position, progressPercent);
    }

    @Override
    public void showContentsNavigator() {
        // The only place the touch block is lifted, so every flow that blocks touch ends by
        // calling this.
        contentsNavigator.removeOnItemTouchListener(touchInterceptor);
        touchDisabled = false;

        contentsNavigator.setVisibility(VISIBLE);
        shutterFocusView.setVisibility(VISIBLE);

        // These tablet-only views are updated only when all three are set.
        if (galleryButton != null && galleryFrameView != null && switchCameraButton != null) {
            galleryButton.setVisibility(VISIBLE);
            galleryFrameView.setVisibility(VISIBLE);
            switchCameraButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideContentsNavigator() {
        contentsNavigator.setVisibility(INVISIBLE);
        shutterFocusView.setVisibility(INVISIBLE);

        // The multi-avatar overlay is hidden too when that feature is enabled.
        if (Feature.SUPPORT_MULTI_AVATAR) {
            multiAvatarShutterView.setVisibility(INVISIBLE);
        }

        if (galleryButton != null && galleryFrameView != null && switchCameraButton != null) {
            galleryButton.setVisibility(INVISIBLE);
            galleryFrameView.setVisibility(INVISIBLE);
            switchCameraButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void showEmptyGalleryImage() {
        // Clears the thumbnail and shows the app icon in the frame; it assumes the tablet views
        // are set.
        galleryButton.setImageDrawable(null);
        galleryFrameView.setImageResource(com.samsung.android.aremoji.R.drawable.gallery_appicon);
    }

    /**
     * Returns while the current AnimatorSet runs, so repeated calls do not restart the fade.
     * Otherwise a fresh set is built for each new run.
     * The rotation lasts 3000 ms and the fades 200 ms, so the set stays running for the full
     * rotation.
     */
    @Override
    public void showMultiAvatarShutterButton() {
        if (multiAvatarAnimatorSet == null) {
            multiAvatarAnimatorSet = new AnimatorSet();
        }

        if (multiAvatarAnimatorSet.isRunning()) {
            return;
        }
        // A fresh set is built because calling playTogether and addListener on the finished set
        // would add a second listener to it.
        multiAvatarAnimatorSet = new AnimatorSet();

        ObjectAnimator shutterFadeOut = ObjectAnimator.ofFloat(shutterFocusView,
                "alpha", 1.0f, 0.0f);
        shutterFadeOut.setDuration(200);

        ObjectAnimator multiAvatarShutterFadeIn = ObjectAnimator.ofFloat(multiAvatarShutterView,
                "alpha", 0.0f, 1.0f);
        multiAvatarShutterFadeIn.setDuration(200);

        ObjectAnimator multiAvatarShutterRotate = ObjectAnimator.ofFloat(multiAvatarShutterView,                "rotation", 0f, 360f);
        multiAvatarShutterRotate.setDuration(3000);

        multiAvatarAnimatorSet.playTogether(shutterFadeOut, multiAvatarShutterFadeIn, multiAvatarShutterRotate);
        multiAvatarAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay is made transparent before it becomes visible, so it fades in from 0
                // instead of flashing at full alpha.
                multiAvatarShutterView.setAlpha(0.0f);
                multiAvatarShutterView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The rotate lasts 3000 ms while shutterFocusView fades out in 200 ms, so the ring
                // stays transparent for about 2800 ms; at the end it comes back at full alpha with
                // the multi stroke while the overlay hides.
                shutterFocusView.setAlpha(1.0f);
                shutterFocusView.setImageResource(com.samsung.android.aremoji.R.drawable.main_shutter_multi_stroke);
                multiAvatarShutterView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel leaves the same final state as the end handler, so cancelShutterAnimation
                // never leaves the ring transparent.
                super.onAnimationCancel(animation);
                shutterFocusView.setAlpha(1.0f);
                shutterFocusView.setImageResource(com.samsung.android.aremoji.R.drawable.main_shutter_multi_stroke);
                multiAvatarShutterView.setVisibility(View.INVISIBLE);
            }
        });

        multiAvatarAnimatorSet.start();
    }

    @Override
    public void showSingleAvatarShutterButtonWithoutAnimation() {
        shutterFocusView.setImageResource(R.drawable.main_shutter_storke);
    }

    @Override
    public void showSingleAvatarShutterButton() {
        // These two steps run even when a previous set is still running and the method returns
        // early.
        multiAvatarShutterView.setVisibility(View.VISIBLE);
        shutterFocusView.setImageResource(R.drawable.main_shutter_storke);

        if (singleAvatarAnimatorSet == null) {
            singleAvatarAnimatorSet = new AnimatorSet();
        }

        if (singleAvatarAnimatorSet.isRunning()) {
            return;
        }
        // A fresh set each run, for the same reason as in showMultiAvatarShutterButton.
        singleAvatarAnimatorSet = new AnimatorSet();

        ObjectAnimator multiAvatarShutterFadeOut = ObjectAnimator.ofFloat(multiAvatarShutterView,
                "alpha", 1.0f, 0.0f);
        multiAvatarShutterFadeOut.setDuration(200);

        ObjectAnimator shutterFadeIn = ObjectAnimator.ofFloat(shutterFocusView,
                "alpha", 0.0f, 1.0f);
        shutterFadeIn.setDuration(200);

        // Both 200 ms fades run together: the overlay goes from 1 to 0 while the ring goes from 0
        // to 1, and at the end the overlay is hidden.
        singleAvatarAnimatorSet.playTogether(shutterFadeIn, multiAvatarShutterFadeOut);
        singleAvatarAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                shutterFocusView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                shutterFocusView.setAlpha(1.0f);
                multiAvatarShutterView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // As in the end handler, cancel restores full ring alpha and hides the overlay.
                shutterFocusView.setAlpha(1.0f);
                multiAvatarShutterView.setVisibility(View.INVISIBLE);
            }
        });

        singleAvatarAnimatorSet.start();
    }

    @Override
    public void onShutterStrokeChanged(boolean isOnContents) {
        updateShutterFocusView(isOnContents);
    }

    @Override
    public void updateShutterFocusView(boolean isContentsSelected) {
        // Cancelling first matters: the cancel listener sets the multi stroke, and the image
        // chosen below must overwrite it rather than be overwritten by it.
        if (Feature.SUPPORT_MULTI_AVATAR) {
            cancelShutterAnimation();
        }
        // Selected contents show the multi or single stroke depending on multiAvatarMode;
        // otherwise the add stroke is shown.
        if (isContentsSelected) {
            if (multiAvatarMode) {
                shutterFocusView.setImageResource(R.drawable.main_shutter_multi_stroke);
            } else {
                shutterFocusView.setImageResource(R.drawable.main_shutter_storke);
            }
        } else {
            shutterFocusView.setImageResource(R.drawable.add_main_shutter_storke);
        }
    }

    @Override
    public void cancelShutterAnimation() {
        // Cancelling runs each set's listener, which restores ring alpha and hides the overlay.
        if (multiAvatarAnimatorSet != null && multiAvatarAnimatorSet.isRunning()) {
            multiAvatarAnimatorSet.cancel();
        }
        if (singleAvatarAnimatorSet != null && singleAvatarAnimatorSet.isRunning()) {
            singleAvatarAnimatorSet.cancel();
        }
    }

    @Override
    public void showTimerProgressLayout(boolean isVideoMode) {
        // The spoken label says whether a video or a picture is being cancelled.
        if (isVideoMode) {
            timerStopButton.setContentDescription(getResources().getString(R.string.tts_cancel_video));
        } else {
            timerStopButton.setContentDescription(getResources().getString(R.string.tts_cancel_picture));
        }
        timerStopButton.setVisibility(VISIBLE);

        // Hides the navigator and tablet buttons so only the timer stop control stays on screen;
        // this does not attach the touch interceptor.
        hideContentsNavigator();
    }

    @Override
    public void showView() {
        setVisibility(VISIBLE);
    }

    @Override
    public void startDownloadCharacterItemAnimation(int position) {
        // Sends a payload so the adapter can rebind just that item instead of the whole row.
        contentsNavigatorAdapter.notifyItemChanged(position, ContentsNavigatorAdapter.RECYCLER_VIEW_PAYLOAD_PREPARE_CIRCLE);
    }

    @Override
    public void handleFlexModeChanged(int newFlexMode, Rect newRect) {
        // Stored before the feature check, so handleOrientationChanged and updateLayoutDirection
        // use the new mode even when this layout rebuild is skipped.
        flexMode = newFlexMode;

        if (!Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            return;
        }

        // Captures the snap position and visibilities because the views inflated below start from
        // layout defaults, and initViews forces recording and timer buttons INVISIBLE; without the
        // tablet views the gallery values default to INVISIBLE.
        int navigatorSnapPosition = contentsNavigator.getSnapPosition();
        int emojiPanelVisibility = getVisibility();
        int navigatorVisibility = contentsNavigator.getVisibility();
        int galleryButtonVisibility = View.INVISIBLE;
        int galleryFrameVisibility = View.INVISIBLE;
        int switchCameraButtonVisibility = View.INVISIBLE;
        if (galleryButton != null && galleryFrameView != null && switchCameraButton != null) {
            galleryButtonVisibility = galleryButton.getVisibility();
            galleryFrameVisibility = galleryFrameView.getVisibility();
            switchCameraButtonVisibility = switchCameraButton.getVisibility();
        }
        int pauseButtonVisibility = pauseButton.getVisibility();
        int resumeButtonVisibility = resumeButton.getVisibility();
        int stopButtonVisibility = stopButton.getVisibility();
        int shutterFocusVisibility = shutterFocusView.getVisibility();
        int timerStopButtonVisibility = timerStopButton.getVisibility();

        // Drops every child; the panel's own layout params in its parent survive and are edited
        // below.
        removeAllViews();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();

        boolean isFlexMode = flexMode != CameraFlexStateManager.NONE;
        // Flex mode uses the phone layout centred horizontally with a half-width navigator; the
        // normal mode uses the tablet layout pinned to the parent's end with tablet margins.
        if (isFlexMode) {
            initViews(getContext(), false);
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            updateBottomMargin(false);
            boolean isLandscape = ScreenUtil.isDeviceLandscape(getContext());
            updateNavigatorWidth(isLandscape);
            contentsNavigator.updateLinearLayoutManager(false, true);
        } else {
            initViews(getContext(), true);
            params.startToStart = ConstraintLayout.LayoutParams.UNSET;
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            updateBottomMargin(true);
            contentsNavigator.updateLinearLayoutManager(true, false);
        }

        setLayoutParams(params);
        updateLayoutDirection();

        // Moves the new navigator back to the item that was snapped before the rebuild.
        contentsNavigator.changeToScrolledPosition(navigatorSnapPosition);
        setVisibility(emojiPanelVisibility);
        contentsNavigator.setVisibility(navigatorVisibility);
        // The captured visibilities are applied to the newly looked-up views, so a rebuild during
        // recording or a timer keeps the same controls on screen.
        if (galleryButton != null && galleryFrameView != null && switchCameraButton != null) {
            galleryButton.setVisibility(galleryButtonVisibility);
            galleryFrameView.setVisibility(galleryFrameVisibility);
            switchCameraButton.setVisibility(switchCameraButtonVisibility);
        }
        pauseButton.setVisibility(pauseButtonVisibility);
        resumeButton.setVisibility(resumeButtonVisibility);
        stopButton.setVisibility(stopButtonVisibility);
        shutterFocusView.setVisibility(shutterFocusVisibility);
        timerStopButton.setVisibility(timerStopButtonVisibility);
    }

    @Override
    public void handleOrientationChanged(int orientation) {
        // Only the tablet UI reacts: flex mode recomputes the navigator width and re-snaps, and
        // normal mode reapplies the tablet margins.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            if (flexMode != CameraFlexStateManager.NONE) {
                updateNavigatorWidth(orientation == Configuration.ORIENTATION_LANDSCAPE);
                contentsNavigator.updateLinearLayoutManager(false, true);
                int snapPosition = contentsNavigator.getSnapPosition();
                // -1 means no item is snapped; otherwise setContents also notifies the presenter
                // and adapter.
                if (snapPosition != -1) {
                    setContents(snapPosition);
                }
            } else {
                updateBottomMargin(true);
            }
        }
    }

    @Override
    public void updateDownloadCharacterItemProgress() {
        // Rebinds every item so that all download progress values are redrawn.
        contentsNavigatorAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateContents(String currentMode) {
        Log.v(TAG, "updateContents, current mode = " + currentMode);
        // The shared contents list is changed for the mode first, so the rebind below shows the
        // new items.
        ContentsNavigatorContent.updateContentsList(currentMode);
        contentsNavigatorAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateGalleryButton(Drawable drawable) {
        // The frame switches to the quick-view frame image while the button shows the given
        // thumbnail.
        galleryFrameView.setImageResource(com.samsung.android.aremoji.R.drawable.gallery_quickview);
        galleryButton.setImageDrawable(drawable);
    }

    @Override
    public void updateLayoutDirection() {
        // Flex mode follows the locale direction; otherwise reverse landscape mirrors the panel
        // with RTL so it stays on the same physical side, and every other case uses LTR.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            if (flexMode != CameraFlexStateManager.NONE) {
                setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else if (ScreenUtil.isReverseLandscape(getContext())) {
                setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
    }

    @Override
    public void setSnap(int snappedType) {
        // Passes false, whereas onNavigatorItemSelected passes true.
        contentsNavigator.setSnap(snappedType, false);
    }

    @Override
    public void showRecordRestrictionDuringCallToast() {
        CameraToast.makeText(getContext(),
                R.string.video_not_recording_during_voice_call, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showRecordingMaxDurationToast() {
        CameraToast.makeText(getContext(),
                R.string.video_reach_size_limit, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void disableSwitchCameraButton() {
        if (switchCameraButton != null) {
            // The button stays VISIBLE and keeps its layout space; being disabled is what stops
            // onClick from being called.
            switchCameraButton.setAlpha(0.f);
            switchCameraButton.setEnabled(false);
        }
    }

    @Override
    public void enableSwitchCameraButton() {
        if (switchCameraButton != null) {
            switchCameraButton.setAlpha(1.f);
            switchCameraButton.setEnabled(true);
        }
    }

    @Override
    public void updateSwitchCameraContentDescriptionForTablet(int lensFacing) {
        if (switchCameraButton != null) {
            String announceForAccessibility;

            // The description names the action a tap performs: with the back lens active it
            // announces switching to the front camera, and otherwise to the rear.
            if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                announceForAccessibility = getResources().getString(R.string.switch_to_front_camera_title);
            } else {
                announceForAccessibility = getResources().getString(R.string.switch_to_rear_camera_title);
            }

            switchCameraButton.setContentDescription(announceForAccessibility);
        }
    }

    @Override
    public void showPauseButton() {
        // Pause and resume share one slot, so exactly one of them is made visible.
        pauseButton.setVisibility(VISIBLE);
        resumeButton.setVisibility(INVISIBLE);
    }

    @Override
    public void showResumeButton() {
        pauseButton.setVisibility(INVISIBLE);
        resumeButton.setVisibility(VISIBLE);
    }

    @Override
    public void startSwitchCameraAnimation() {
        if (switchCameraButton != null) {
            // One full 0 to 360 degree turn with the resource duration and no start delay.
            Animation rotateAnimation = AnimationUtil.getRotateAnimation(0f, 360f, switchCameraButton,
                    new SineInOut60(),
                    getResources().getInteger(R.integer.animation_duration_switch_camera_button_rotation),
                    0L);

            switchCameraButton.startAnimation(rotateAnimation);
        }
    }

    /**
     * Half the screen width, minus a right margin in landscape; with a 2000 px screen and a 100 px
     * margin, the navigator is 1000 px in portrait and 900 px in landscape.
     */
    private void updateNavigatorWidth(boolean isLandscape) {
        int navigatorWidth = ScreenUtil.getScreenWidthPixels(getContext()) / 2;
        if (isLandscape) {
            navigatorWidth -= getResources().getDimensionPixelSize(R.dimen.flex_mode_landscape_base_ui_right_margin);
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentsNavigator.getLayoutParams();
        layoutParams.width = navigatorWidth;
        contentsNavigator.setLayoutParams(layoutParams);
    }

    /**
     * Tablet margins set both bottom and end; the phone margin sets bottom only and zeroes the end
     * margin. getDimension returns a float, which the int cast truncates.
     */
    private void updateBottomMargin(boolean isTabletUXSupported) {
        int bottomMargin;
        int endMargin;
        if (isTabletUXSupported) {
            bottomMargin = (int) getResources().getDimension(R.dimen.emoji_panel_margin_bottom_tablet);
            endMargin = (int) getResources().getDimension(R.dimen.emoji_panel_margin_end_tablet);
        } else {
            bottomMargin = (int) getResources().getDimension(R.dimen.emoji_panel_bottom_margin);
            endMargin = 0;
        }

        ViewGroup.MarginLayoutParams panelLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        panelLayoutParams.bottomMargin = bottomMargin;
        panelLayoutParams.setMarginEnd(endMargin);
        setLayoutParams(panelLayoutParams);
    }

    private void stopRecordingWithFeedback() {
        // Gives haptic feedback on the stop button before the release animation and before the
        // presenter is asked to stop.
        HapticUtil.performHaptic(context, stopButton, 38);

        // The same three views that grew on the long press now shrink and come back to rest.
        startRecordingButtonAnimation(recordingButtonView, CAPTURE_SCALE_UP_AND_DOWN, true);
        startRecordingButtonAnimation(shutterFocusView, CAPTURE_SCALE_UP_AND_DOWN, false);
        startRecordingButtonAnimation(stopButton, CAPTURE_SCALE_UP_AND_DOWN, false);

        presenter.handleStopRecording();
    }

    /**
     * Resume stays hidden; showResumeButton swaps it in later.
     */
    private void showRecordingButtons() {
        pauseButton.setVisibility(VISIBLE);
        stopButton.setVisibility(VISIBLE);

        shutterFocusView.setVisibility(VISIBLE);
        // The release scale plays only once per long press, because the flag is cleared right
        // after.
        if (recordingActive) {
            startRecordingButtonAnimation(recordingButtonView, CAPTURE_SCALE_DOWN, true);
            startRecordingButtonAnimation(shutterFocusView, CAPTURE_SCALE_DOWN, false);
            startRecordingButtonAnimation(stopButton, CAPTURE_SCALE_DOWN, false);
            recordingActive = false;
        }
    }

    private void hideRecordingButtons() {
        pauseButton.setVisibility(INVISIBLE);
        resumeButton.setVisibility(INVISIBLE);
        stopButton.setVisibility(INVISIBLE);
    }

    /**
     * Copies the animator's current Float value to both axes, so the view scales uniformly; the
     * next two helpers do the same for the other phases.
     */
    private static void scaleView(View v, ValueAnimator animation) {
        v.setScaleX((Float) animation.getAnimatedValue());
        v.setScaleY((Float) animation.getAnimatedValue());
    }

    private static void scaleViewInner(View v, ValueAnimator animation) {
        v.setScaleX((Float) animation.getAnimatedValue());
        v.setScaleY((Float) animation.getAnimatedValue());
    }

    private static void scaleViewRelease(View v, ValueAnimator animation) {
        v.setScaleX((Float) animation.getAnimatedValue());
        v.setScaleY((Float) animation.getAnimatedValue());
    }

    /**
     * Scales one view through the phases chosen by animationType; a null view or an active timer
     * skips the animation entirely.
     */
    private void startRecordingButtonAnimation(
            View v, int animationType, boolean isRecordButton) {
        if (v == null) {
            Log.d(TAG, "startRecordingButtonAnimation : view is null.");
            return;
        }

        // When the timer is enabled, recording starts after a countdown, so the press and release
        // feedback is skipped.
        if (presenter.isTimerEnabled()) {
            Log.d(TAG, "startRecordingButtonAnimation : timer is running.");
            return;
        }

        float origin = getResources().getDimension(R.dimen.emoji_item_width);
        float originInner = getResources().getDimension(R.dimen.emoji_item_width_inner);
        // The recording item is drawn at the inner size, so its rest scale is inner over outer
        // width; with 100 and 80 the phases run 0.8, 0.88, 0.76 and back to 0.8, while other views
        // use 1.0, 1.1 and 0.95.
        float origin_ratio = isRecordButton ? (originInner / origin) : 1.0f;
        float scale_up = origin_ratio * 1.1f;
        float scale_down = origin_ratio * 0.95f;

        // Three phases are built: rest to up, up to down, then down back to rest, each with its
        // duration from resources and a cubic-bezier PathInterpolator.
        ValueAnimator scale_up_animator = ValueAnimator.ofFloat(origin_ratio, scale_up);
        scale_up_animator.setDuration(this.context.getResources().getInteger(
                R.integer.animation_duration_shutter_press_scale_up));
        scale_up_animator.setInterpolator(new PathInterpolator(0.40f, 0.60f, 0.74f, 1.00f));
        scale_up_animator.addUpdateListener(animation -> scaleView(v, animation));

        ValueAnimator scale_down_animator = ValueAnimator.ofFloat(scale_up, scale_down);
        scale_down_animator.setDuration(this.context.getResources().getInteger(
                R.integer.animation_duration_recording_release_scale_down));
        scale_down_animator.setInterpolator(new PathInterpolator(0.48f, 0.04f, 0.52f, 0.96f));
        scale_down_animator.addUpdateListener(animation -> scaleViewInner(v, animation));

        ValueAnimator scale_up_animator_2 = ValueAnimator.ofFloat(scale_down, origin_ratio);
        scale_up_animator_2.setDuration(this.context.getResources().getInteger(
                R.integer.animation_duration_recording_release_scale_up));
        scale_up_animator_2.setInterpolator(new PathInterpolator(0.48f, 0.04f, 0.52f, 0.96f));
        scale_up_animator_2.addUpdateListener(animation -> scaleViewRelease(v, animation));

        AnimatorSet scale_animator = new AnimatorSet();
        // after() chains the phases in order; an unknown type adds nothing, so the empty set
        // starts and ends at once.
        switch (animationType) {
            case CAPTURE_SCALE_UP:
                scale_animator.play(scale_up_animator);
                break;
            case CAPTURE_SCALE_DOWN:
                scale_animator.play(scale_down_animator);
                scale_animator.play(scale_up_animator_2).after(scale_down_animator);
                break;
            case CAPTURE_SCALE_UP_AND_DOWN:
                scale_animator.play(scale_up_animator);
                scale_animator.play(scale_down_animator).after(scale_up_animator);
                scale_animator.play(scale_up_animator_2).after(scale_down_animator);
                break;
        }
        scale_animator.start();
    }

    private void pauseRecording() {
        // Pause, resume and timer-stop clicks are passed straight to the presenter, which decides
        // what happens next.
        presenter.handlePauseRecording();
    }

    private void resumeRecording() {
        presenter.handleResumeRecording();
    }

    /**
     * The View parameter exists only to match the OnClickListener method reference and is unused.
     */
    private void onPauseClicked(View v) {
        pauseRecording();
    }

    private void onResumeClicked(View v) {
        resumeRecording();
    }

    private void onStopClicked(View v) {
        stopRecordingWithFeedback();
    }

    private void onTimerStopClicked() {
        presenter.handleTimerStopButtonClicked();
    }

    private void onTimerStopViewClicked(View v) {
        onTimerStopClicked();
    }
}
