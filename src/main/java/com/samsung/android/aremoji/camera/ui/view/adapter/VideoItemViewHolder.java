/*
 * The holder plays one captured video inside the list and keeps its control bar in step with the
 * player. onInitialize builds a VideoDataLoader, registers this holder as the video view's state
 * listener, and starts loading. onClear cancels that loader, so it needs onInitialize to have run
 * first. SimpleVideoView callbacks update the playing and paused flags, which decide whether the
 * nested ControlLayoutExpander widens or narrows the bar and which Lottie clip plays. Focus
 * changes and taps on the bar drive start, pause and resume. The expander sequences its animations
 * through main-looper Handler messages: reset, then start.
 */
package com.samsung.android.aremoji.camera.ui.view.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.plugin.captureview.DataLoader;
import com.samsung.android.aremoji.camera.plugin.captureview.VideoDataLoader;
import com.samsung.android.aremoji.camera.util.CaptureViewUtil;
import com.samsung.android.aremoji.camera.util.RecordingUtil;
import com.samsung.android.aremoji.camera.widget.SimpleVideoView;
import com.samsung.android.aremoji.common.LayoutUtil;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

/**
 * Video page of the capture list. It shows a thumbnail until playback reaches STARTED, then shows
 * the video view. It also drives the play/pause icon and the width of the playback control bar.
 */
public final class VideoItemViewHolder extends CaptureViewItemViewHolder
        implements SimpleVideoView.VideoStateChangeListener {

    private final ImageView thumbnailView;
    private final SimpleVideoView videoView;
    private final View controlLayout;
    private final LottieAnimationView controlButton;
    private final TextView currentTimeText;
    private final TextView totalTimeText;
    /**
     * Created once per holder, so its captured expandedWidth outlives rebinds; reset and
     * initLayout prepare it for each new item.
     */
    private ControlLayoutExpander controlLayoutExpander;
    /**
     * Null until the first onInitialize; replaced on every bind with a loader for the current
     * item.
     */
    private DataLoader dataLoader;

    /**
     * True from STARTED until STOPPED, including while paused; STARTED reads it to tell a fresh
     * start from a resume.
     */
    private boolean playing = false;
    /**
     * True after PAUSED until the next STARTED or STOPPED.
     */
    private boolean paused = false;

    VideoItemViewHolder(View itemView,
                        CaptureViewListAdapter.ItemClickListener itemClickListener,
                        CaptureViewListAdapter.InteractionListener interactionListener,
                        CaptureViewListAdapter.StateChangeListener stateChangeListener) {
        super(itemView, itemClickListener, interactionListener, stateChangeListener);
        thumbnailView = itemView.findViewById(R.id.imageView);
        videoView = itemView.findViewById(R.id.videoView);
        controlLayout = itemView.findViewById(R.id.control_layout);
        controlButton = itemView.findViewById(R.id.control_button);
        currentTimeText = itemView.findViewById(R.id.current_play_time);
        totalTimeText = itemView.findViewById(R.id.total_play_time);
        // The current-time view passed here is found again by the same id as currentTimeText, so
        // both references point to one view.
        controlLayoutExpander = new ControlLayoutExpander(controlLayout,
                itemView.findViewById(R.id.current_playback_information_group),
                totalTimeText,
                itemView.findViewById(R.id.current_play_time),
                itemView.findViewById(R.id.time_limit_divider));
    }

    @Override
    boolean isNarrowLayout() {
        // Selectable mode compares the fitted size against a higher threshold than normal mode, so
        // fewer items count as narrow there.
        if (getStateHelper().isSelectable()) {
            return CaptureViewUtil.isGreaterThan(getFittedSize(), 2.3333333F);
        }
        return CaptureViewUtil.isGreaterThan(getFittedSize(), 1.3333334F);
    }

    @Override
    void onItemBound() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) controlLayout.getLayoutParams();
        // Each branch unsets the anchors the other branch sets, so a recycled holder that switches
        // layouts keeps no stale constraint. Narrow layouts pin the bar to the container end above
        // the share/delete buttons; wide ones indent it by a margin at the container bottom.
        if (isNarrowLayout()) {
            lp.setMarginStart(0);
            lp.endToEnd = R.id.container_layout;
            lp.bottomToTop = R.id.share_delete_button_layout;
            lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        } else {
            lp.setMarginStart(itemView.getResources()
                    .getDimensionPixelSize(R.dimen.capture_view_list_video_play_control_layout_margin));
            lp.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            lp.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            lp.bottomToBottom = R.id.container_layout;
        }
        // Reassigning the params is what makes the edited constraints take effect.
        controlLayout.setLayoutParams(lp);
    }

    @Override
    void onLayoutUpdated() {
        // The bar should be expanded only while playing outside the mid-ratio case. setExpanded is
        // called only when the state actually differs, because each call ends any running
        // animation and restarts the reset/start message sequence.
        if (playing && !isMidRatio()) {
            if (!controlLayoutExpander.isExpanded()) {
                controlLayoutExpander.setExpanded(true, true);
            }
        } else {
            if (controlLayoutExpander.isExpanded()) {
                controlLayoutExpander.setExpanded(false, true);
            }
        }
    }

    /**
     * Mid ratio suppresses expansion. In selectable mode it applies only to a selected item whose
     * fitted size lies above 1.7777778 and not above 2.3333333. Narrow layouts use just the lower
     * bound, and wide layouts anything above 1.0.
     */
    private boolean isMidRatio() {
        if (getStateHelper().isSelectable()) {
            return getStateHelper().isSelected()
                    && CaptureViewUtil.isGreaterThan(getFittedSize(), 1.7777778F)
                    && CaptureViewUtil
                    .isNotGreaterThan(getFittedSize(), 2.3333333F);
        }
        if (isNarrowLayout()) {
            return CaptureViewUtil.isGreaterThan(getFittedSize(), 1.7777778F);
        }
        return CaptureViewUtil.isGreaterThan(getFittedSize(), 1.0F);
    }

    @Override
    protected void onClear() {
        dataLoader.cancel();
        // Unregistering before clear keeps any callback the view emits while clearing from
        // reaching this holder.
        videoView.unregisterVideoStateChangeListener(this);
        videoView.clear();

        controlButton.cancelAnimation();
        // Leaves the icon on its first frame, so a reused holder does not show a half-played clip.
        controlButton.setProgress(0f);

        // Cancels the expander's animation, drops its queued messages and collapses it.
        controlLayoutExpander.reset();
    }

    @Override
    protected void onFocusChanged(boolean hasFocus) {
        Log.d("VideoItemViewHolder", "onFocusChanged : " + hasFocus);
        // Runs the base focus handling before touching the player.
        super.onFocusChanged(hasFocus);
        if (hasFocus) {
            // In PREPARED the player can start directly. Any other state needs the view made
            // visible and resumed first.
            if (videoView.getVideoState() == PREPARED) {
                videoView.start();
            } else {
                videoView.setVisibility(View.VISIBLE);
                videoView.resume();
            }
        } else {
            // Losing focus stops the player rather than pausing it.
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onInitialize() {
        dataLoader = new VideoDataLoader(thumbnailView, videoView, getCurrentItem());
        // The thumbnail stays in front and the video view stays GONE until the player reports
        // STARTED.
        thumbnailView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        // Registration comes before initialize and load so state changes raised by those calls are
        // seen.
        videoView.registerVideoStateChangeListener(this);
        videoView.initialize();
        dataLoader.load();
        // The item duration is divided by 1000 before formatting, for example 65000 becomes 65,
        // while onPlayTimeChanged passes its values unscaled.
        totalTimeText.setText(RecordingUtil.convertTimeFormat(getCurrentItem().getDuration() / 1000));
        // paused is not cleared here; the next STARTED or STOPPED callback resets it.
        playing = false;
        // Width capture is posted, so it happens after the bar has been laid out.
        controlLayoutExpander.initLayout();
        // Loads the play-to-pause clip at frame 0 without playing it, which shows the idle icon.
        setLottieAnimation(R.raw.lottie_q4_play_to_pause, false);
        controlLayout.setOnClickListener(this::togglePlayback);
    }

    @Override
    public void onPlayTimeChanged(int currentTime, int duration) {
        // Both labels are rewritten on each tick, so the total-time label ends up with the
        // player's duration instead of the bound item's value.
        String currentTimeStr = RecordingUtil.convertTimeFormat(currentTime);
        String totalTimeStr = RecordingUtil.convertTimeFormat(duration);
        currentTimeText.setText(currentTimeStr);
        totalTimeText.setText(totalTimeStr);
    }

    @Override
    public void onVideoStateChanged(int state) {
        Log.d("VideoItemViewHolder", "onVideoStateChanged, state : "
                + state + ", isFocused : " + getStateHelper().isFocused());
        switch (state) {
            // On error a playing video is paused; otherwise nothing happens.
            case ERROR:
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                break;
            case PREPARED:
                // An unfocused item waits; onFocusChanged starts it later, once the state is
                // PREPARED.
                if (getStateHelper().isFocused()) {
                    videoView.start();
                }
                break;
            case STARTED:
                // The previous flags are captured before being overwritten. Example: resuming from
                // pause gives paused=true and playing=true, so playedFromStoppedState is false;
                // the bar changes without animation, but the icon animates. A repeated STARTED
                // while already playing only resets the icon to frame 0.
                boolean playedFromPausedState = paused;
                boolean playedFromStoppedState = !playing;
                playing = true;
                paused = false;
                controlLayoutExpander.setExpanded(!isMidRatio(), playedFromStoppedState);
                setLottieAnimation(R.raw.lottie_q4_play_to_pause,
                        playedFromStoppedState || playedFromPausedState);
                videoView.setVisibility(View.VISIBLE);
                // Posted so the thumbnail is hidden after the video view's visibility change is
                // processed, not in the same pass.
                thumbnailView.post(this::hideThumbnail);
                break;
            case PAUSED:
                paused = true;
                // playing stays true while paused, so a later STARTED counts as a resume, not a
                // fresh start.
                setLottieAnimation(R.raw.lottie_q4_pause_to_play, true);
                break;
            // STOPPED ends playback. It restores the thumbnail, collapses the bar and drops focus
            // and selection, so the next tap starts over from the unfocused path.
            case STOPPED:
                // The collapse animates only when leaving playback. The pause-to-play clip runs
                // only when stopping from active play. Stopping while paused (playing and paused
                // both true) takes the else branch and shows the idle icon instead.
                boolean playedFromPlayingState = playing;
                boolean playedFromPauseState = paused;
                playing = false;
                paused = false;
                controlLayoutExpander.setExpanded(false, playedFromPlayingState);
                if (playedFromPlayingState && !playedFromPauseState) {
                    setLottieAnimation(R.raw.lottie_q4_pause_to_play, true);
                } else {
                    setLottieAnimation(R.raw.lottie_q4_play_to_pause, false);
                }
                thumbnailView.setVisibility(View.VISIBLE);
                // The thumbnail is shown right away and the video view is removed afterwards, so
                // the two views never both disappear at once.
                videoView.post(this::hideVideoView);
                getStateHelper().setFocused(false);
                if (getStateHelper().isSelected()) {
                    getStateHelper().setSelected(false);
                }
                break;
            default:
                break;
        }
    }

    private void hideThumbnail() {
        thumbnailView.setVisibility(View.INVISIBLE);
    }

    private void hideVideoView() {
        videoView.setVisibility(View.GONE);
    }

    @Override
    protected ImageView getImageView() {
        return thumbnailView;
    }

    private void togglePlayback(View view) {
        // Taps are ignored unless the state helper reports the item as touchable.
        if (getStateHelper().isItemTouchable()) {
            if (getStateHelper().isFocused()) {
                // Any state other than STARTED or PAUSED is handled like onFocusChanged's
                // non-PREPARED branch: show the view and resume.
                switch (videoView.getVideoState()) {
                    case STARTED:
                        videoView.pause();
                        break;
                    case PAUSED:
                        videoView.start();
                        break;
                    default:
                        videoView.setVisibility(View.VISIBLE);
                        videoView.resume();
                }
            } else {
                // An unfocused tap only sets focus; it does not touch the player directly.
                getStateHelper().setFocused(true);
            }
        }
    }

    private void setLottieAnimation(int animationId, boolean play) {
        // The composition is loaded synchronously from the raw resource. If that yields no value,
        // the view loads the same resource by id.
        LottieComposition composition =
                LottieCompositionFactory.fromRawResSync(controlButton.getContext(), animationId, null)
                        .getValue();
        if (composition != null) {
            controlButton.setComposition(composition);
        } else {
            controlButton.setAnimation(animationId);
        }
        // Rewinding to frame 0 before an optional play makes each clip start from its beginning.
        controlButton.setProgress(0f);
        if (play) {
            controlButton.playAnimation();
        }
    }

    /**
     * Animates the bar between expandedWidth and expandedWidth plus the current-time and divider
     * widths. It fades those two views and dims the total-time label. The expanded flag is the
     * target state, and the handler reads it when the animation actually starts.
     */
    private static class ControlLayoutExpander {
        private final View controlLayout;
        private final View playbackInfoGroup;
        private final View totalTimeView;
        private final View currentTimeView;
        private final View timeLimitDivider;
        /**
         * Runs on the main looper. MSG_RESET prepares visibility and queues MSG_START_ANIMATION,
         * which builds and starts the animator. MSG_FINISH_ANIMATION has no effect.
         */
        private final Handler handler = new Handler(Looper.getMainLooper()) {
            private void initCurrentPlaybackInfoGroup() {
                // Before an expansion the group is made INVISIBLE, which keeps its layout space. A
                // collapse leaves the current visibility unchanged.
                playbackInfoGroup.setVisibility(expanded ? View.INVISIBLE : playbackInfoGroup.getVisibility());
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case MSG_RESET:
                        initCurrentPlaybackInfoGroup();
                        handler.sendEmptyMessage(MSG_START_ANIMATION);
                        break;
                    case MSG_START_ANIMATION:
                        if (expanded) {
                            // Alphas drop to 0 before the group becomes visible, so the fade
                            // starts from transparent. Example target: expandedWidth 200, current
                            // 80, divider 10 gives 290.
                            currentTimeView.setAlpha(0f);
                            timeLimitDivider.setAlpha(0f);
                            playbackInfoGroup.setVisibility(View.VISIBLE);
                            animator = createExpandAnimator(expanded,
                                    controlLayout.getWidth(), expandedWidth + currentTimeView.getWidth()
                                            + timeLimitDivider.getWidth());
                            animator.addListener(new AnimatorListenerAdapter() {
                                // The finish message is sent only for a natural end, not after
                                // cancel().
                                boolean cancelled = false;

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    super.onAnimationCancel(animation);
                                    cancelled = true;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    if (!cancelled) {
                                        handler.sendEmptyMessage(MSG_FINISH_ANIMATION);
                                    }
                                }
                            });
                        } else {
                            animator = createExpandAnimator(expanded, controlLayout.getWidth(), expandedWidth);
                            animator.addListener(new AnimatorListenerAdapter() {
                                boolean cancelled = false;

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    super.onAnimationCancel(animation);
                                    cancelled = true;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // The group is hidden on every end of a collapse, even a
                                    // cancelled one.
                                    playbackInfoGroup.setVisibility(View.GONE);
                                    if (!cancelled) {
                                        handler.sendEmptyMessage(MSG_FINISH_ANIMATION);
                                    }
                                }
                            });
                        }
                        // Setting the duration on the set applies 200 ms to every child, replacing
                        // the durations given in createExpandAnimator.
                        animator.setDuration(ANIMATION_DURATION)
                                .setInterpolator(new PathInterpolator(0.22f, 0.25f, 0.f, 1.f));
                        animator.start();
                        break;
                    case MSG_FINISH_ANIMATION:
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * 0 until the first posted initLayout reads the bar's laid-out width; it serves as the
         * narrow target.
         */
        private int expandedWidth;
        private Animator animator;
        /**
         * Set synchronously by setExpanded, before any animation runs.
         */
        private boolean expanded;

        private static final int MSG_RESET = 0;
        private static final int MSG_START_ANIMATION = 1;
        private static final int MSG_FINISH_ANIMATION = 2;
        private static final int ANIMATION_DURATION = 1 * 200;

        private ControlLayoutExpander(
                View controlLayout,
                View playbackInfoGroup,
                View totalTime,
                View currentTime,
                View timeLimitDivider) {
            this.controlLayout = controlLayout;
            this.playbackInfoGroup = playbackInfoGroup;
            this.totalTimeView = totalTime;
            this.currentTimeView = currentTime;
            this.timeLimitDivider = timeLimitDivider;
        }

        public void reset() {
            // cancel() flags the listeners, so no finish message follows. The queue is then
            // emptied and the bar is marked collapsed at once.
            if (animator != null && animator.isStarted()) {
                animator.cancel();
            }
            handler.removeCallbacksAndMessages(null);
            expanded = false;
            playbackInfoGroup.setVisibility(View.GONE);
            totalTimeView.setAlpha(1.f);
        }

        public void initLayout() {
            controlLayout.post(() -> {
                // Captured only once, so a later bind cannot record an already widened bar as the
                // base width.
                if (expandedWidth == 0) {
                    expandedWidth = controlLayout.getWidth();
                }
                // A collapsed bar is pinned to the captured width.
                if (!isExpanded()) {
                    setContainerWidth(expandedWidth);
                }
                // Re-anchors the total-time label through LayoutUtil so that its end follows the
                // parent's end.
                ConstraintLayout.LayoutParams lp =
                        (ConstraintLayout.LayoutParams) this.totalTimeView.getLayoutParams();
                LayoutUtil.connectConstraint(lp, ConstraintLayout.LayoutParams.START, ConstraintLayout.LayoutParams.UNSET, ConstraintLayout.LayoutParams.END);
                LayoutUtil.connectConstraint(lp, ConstraintLayout.LayoutParams.END, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.END);
                this.totalTimeView.setLayoutParams(lp);
            });
        }

        public boolean isExpanded() {
            return expanded;
        }

        public Animator createExpandAnimator(boolean expand, int fromWidth, int toWidth) {
            // The offset is negative for a collapse. Example: from 290 to 200 the offset is -90,
            // and at fraction 0.5 the width is 290 + (-45) = 245.
            int widthOffset = toWidth - fromWidth;
            ValueAnimator widthAnimator = ValueAnimator.ofFloat(0f, 1f);
            widthAnimator.addUpdateListener(
                    animation -> updateWidth(fromWidth, widthOffset, animation));
            widthAnimator.setDuration(ANIMATION_DURATION)
                    .setInterpolator(new PathInterpolator(0.22f, 0.25f, 0.f, 1.f));
            // Snaps to the exact target at the end, which covers the truncation in updateWidth and
            // an end() call made mid-run.
            widthAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setContainerWidth(toWidth);
                }
            });
            // Despite the names, these views fade out when expand is false.
            Animator fadeIn = createAlphaAnimator(currentTimeView, expand);
            Animator dividerFadeIn = createAlphaAnimator(timeLimitDivider, expand);
            // Starting from the label's current alpha avoids a jump when an earlier transition was
            // cut short.
            float fromAlpha = totalTimeView.getAlpha();
            float toAlpha = expand ? .6f : 1.f;
            Animator fadeOut =
                    ObjectAnimator.ofFloat(totalTimeView, View.ALPHA, fromAlpha, toAlpha)
                            .setDuration(ANIMATION_DURATION);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(widthAnimator, fadeIn, dividerFadeIn, fadeOut);
            return animatorSet;
        }

        private Animator createAlphaAnimator(View view, boolean expand) {
            float from = expand ? 0f : 1f;
            float to = expand ? 1f : 0f;
            return ObjectAnimator.ofFloat(view, View.ALPHA, from, to)
                    .setDuration(expand ? ANIMATION_DURATION : ANIMATION_DURATION / 2);
        }

        private void updateWidth(int fromWidth, int widthOffset, ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            // The int cast truncates toward zero, so intermediate widths can be off by one pixel
            // until the end listener sets toWidth.
            int newWidth = fromWidth + (int) (widthOffset * fraction);
            setContainerWidth(newWidth);
        }

        public void setContainerWidth(int width) {
            ConstraintLayout.LayoutParams lp =
                    (ConstraintLayout.LayoutParams) controlLayout.getLayoutParams();
            lp.width = width;
            controlLayout.setLayoutParams(lp);
        }

        public void setExpanded(boolean expanded, boolean animate) {
            // The flag is stored first so a queued handler message reads the new target.
            this.expanded = expanded;
            if (animator != null && animator.isStarted()) {
                // end() jumps the running set to its final values and fires its end listeners,
                // which may queue a finish message. Removing messages afterwards drops that
                // message along with any pending reset or start.
                animator.end();
                handler.removeCallbacksAndMessages(null);
            }
            if (animate) {
                handler.sendEmptyMessage(MSG_RESET);
            } else if (expanded) {
                playbackInfoGroup.setVisibility(View.VISIBLE);
                totalTimeView.setAlpha(.6f);
            } else {
                playbackInfoGroup.setVisibility(View.GONE);
                totalTimeView.setAlpha(1.f);
            }
        }
    }
}
