/*
 * A VideoView that plays muted media without requesting audio focus, reporting a small state
 * machine and whole-second progress to registered listeners. initialize() hooks the prepared,
 * completion and info callbacks. Preparing sets PREPARED; the first rendered frame sets STARTED
 * and starts a 50 ms CountDownTimer that reports each new second. pause and start act only in the
 * states they allow. STOPPED and ERROR are broadcast, then the stored state drops back to NONE.
 * The listener list also serves as the lock for the state, and clear() stops playback and detaches
 * everything.
 */
package com.samsung.android.aremoji.camera.widget;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SimpleVideoView extends VideoView {

    private final List<VideoStateChangeListener> listeners = new ArrayList<>();

    /**
     * Read and written while holding the listeners lock, including in getVideoState.
     */
    private int videoState = VideoStateChangeListener.NONE;

    /**
     * Null while no progress reporting runs; pause, completion and stopPlayback cancel it and set
     * it to null.
     */
    private CountDownTimer progressTimer;

    public SimpleVideoView(Context context) {
        this(context, null);
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderMediaOverlay(false);
        // AUDIOFOCUS_NONE makes playback start without taking audio focus.
        setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        setAudioAttributes(
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                        .build());
        // Set in the constructor, unlike the other callbacks, so errors are reported even before
        // initialize(). Returning true from onError marks the error handled, so VideoView skips
        // its own error handling.
        setOnErrorListener(this::onError);
    }

    private int getCurrentTimeInSeconds() {
        // Integer division truncates, so a position of 2999 ms reports 2.
        return getCurrentPosition() / 1000;
    }

    private int getDurationInSeconds() {
        return getDuration() / 1000;
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        setVideoState(VideoStateChangeListener.ERROR);
        return true;
    }

    private void onPrepared(MediaPlayer mp) {
        // Both channels are set to zero, so the video always plays silent.
        mp.setVolume(0, 0);
        setVideoState(VideoStateChangeListener.PREPARED);
    }

    private void onCompletion(MediaPlayer mp) {
        // Rewinds to the first frame before STOPPED is broadcast.
        seekTo(0);
        setVideoState(VideoStateChangeListener.STOPPED);
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = null;
    }

    private boolean onInfo(MediaPlayer mp, int what, int extra) {
        // STARTED comes from the first rendered frame, not from start(). A start() from PREPARED
        // only begins playback and leaves the state change and timer to this callback.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            setVideoState(VideoStateChangeListener.STARTED);
            startProgressTimer();
        }
        // Returning false reports the event as not handled.
        return false;
    }

    /**
     * Repeating the current state is ignored, so each change reaches listeners once. STOPPED and
     * ERROR reset the stored state to NONE after broadcasting, so they are never returned by
     * getVideoState, and calling stopPlayback twice broadcasts STOPPED twice.
     */
    private void setVideoState(int videoState) {
        synchronized (listeners) {
            if (this.videoState != videoState) {
                this.videoState = videoState;
                listeners.forEach(listener -> notifyVideoStateChanged(videoState, listener));
                if (videoState == VideoStateChangeListener.STOPPED || videoState == VideoStateChangeListener.ERROR) {
                    this.videoState = VideoStateChangeListener.NONE;
                }
            }
        }
    }

    private static void notifyVideoStateChanged(int videoState, VideoStateChangeListener listener) {
        listener.onVideoStateChanged(videoState);
    }

    private void startProgressTimer() {
        if (progressTimer == null) {
            // Runs for the full duration in milliseconds with a tick every 50 ms. Pause sets the
            // timer to null, so resuming builds a new one that again counts the whole duration.
            progressTimer = new CountDownTimer(getDuration(), 50) {

                // Starts at -1 so the first tick, at second 0, is reported.
                int lastSeconds = -1;

                @Override
                public void onTick(long millisUntilFinished) {
                    int currentSeconds = getCurrentTimeInSeconds();
                    // Reports only when the whole-second position goes up; a backward seek
                    // produces no tick report until it passes the last reported second.
                    if (currentSeconds > lastSeconds) {
                        lastSeconds = currentSeconds;
                        int duration = getDurationInSeconds();
                        synchronized (listeners) {
                            listeners.forEach(listener -> notifyPlayTime(currentSeconds, duration, listener));
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, playback is stopped and STOPPED is broadcast.
                    stopPlayback();
                }

                private void notifyPlayTime(int currentSeconds, int duration, VideoStateChangeListener listener) {
                    listener.onPlayTimeChanged(currentSeconds, duration);
                }
            };
        }
        // If a timer already exists, it is restarted from its full length rather than replaced.
        progressTimer.start();
        synchronized (listeners) {
            // Sends the current position right away so listeners need not wait for the first tick.
            listeners.forEach(this::notifyPlayTimeChanged);
        }
    }

    private void notifyPlayTimeChanged(VideoStateChangeListener listener) {
        listener.onPlayTimeChanged(getCurrentTimeInSeconds(), getDurationInSeconds());
    }

    public void clear() {

        // stopPlayback can throw IllegalStateException from the media player; it is logged so the
        // listeners are still detached.
        try {
            stopPlayback();
        } catch (IllegalStateException e) {
            Log.e("SimpleVideoView", e.toString());
        }
        setOnPreparedListener(null);
        setOnCompletionListener(null);
        setOnInfoListener(null);
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public int getVideoState() {
        synchronized (listeners) {
            return this.videoState;
        }
    }

    /**
     * Must be called before playback. Without it PREPARED is never reached, so start() refuses to
     * play.
     */
    public void initialize() {

        setOnPreparedListener(this::onPrepared);
        setOnCompletionListener(this::onCompletion);
        setOnInfoListener(this::onInfo);
    }

    @Override
    public void pause() {
        synchronized (listeners) {
            // Only STARTED can be paused; any other state just logs a warning.
            if (videoState == VideoStateChangeListener.STARTED) {
                Log.v("SimpleVideoView", "pause");
                super.pause();
                // setVideoState takes the listeners lock again, which Java's reentrant intrinsic
                // locks allow.
                setVideoState(VideoStateChangeListener.PAUSED);
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
                progressTimer = null;
            } else {
                Log.w("SimpleVideoView", String.format(Locale.US, "pause. video state (%d) is not STARTED", videoState));
            }
        }
    }

    public void registerVideoStateChangeListener(VideoStateChangeListener listener) {
        synchronized (listeners) {
            // contains uses equals, so registering the same listener twice keeps one entry.
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    @Override
    public void start() {
        synchronized (listeners) {
            if (videoState == VideoStateChangeListener.PREPARED || videoState == VideoStateChangeListener.PAUSED) {
                Log.d("SimpleVideoView", "start");
                super.start();
                // From PAUSED no state change is expected from the info callback, so STARTED and
                // the timer are set here.
                if (videoState == VideoStateChangeListener.PAUSED) {
                    setVideoState(VideoStateChangeListener.STARTED);
                    startProgressTimer();
                }
            } else {
                Log.w("SimpleVideoView", String.format(Locale.US, "start. video state (%d) is not PREPARED or PAUSED", videoState));
            }
        }
    }

    @Override
    public void stopPlayback() {
        Log.d("SimpleVideoView", "stopPlayback");
        // STOPPED is broadcast before the player is released, and the state is already NONE when
        // super.stopPlayback runs.
        setVideoState(VideoStateChangeListener.STOPPED);
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = null;
        super.stopPlayback();
    }

    public void unregisterVideoStateChangeListener(VideoStateChangeListener listener) {
        synchronized (listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     * ERROR -1, NONE 0, PREPARED 1, STARTED 2, PAUSED 3 and STOPPED 4 are the values held in
     * videoState. onPlayTimeChanged receives whole seconds.
     */
    public interface VideoStateChangeListener {
        int ERROR = -1;
        int NONE = 0;
        int PAUSED = 3;
        int PREPARED = 1;
        int STARTED = 2;
        int STOPPED = 4;

        void onVideoStateChanged(int videoState);

        void onPlayTimeChanged(int currentTime, int totalTime);
    }
}
