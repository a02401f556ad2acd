/*
 * A TextureView that plays a muted video from a Uri through its own MediaPlayer, scaled to fit the
 * view while keeping the video's aspect ratio. start resets or recreates the player and sets its
 * data source. It then prepares the player on an existing valid Surface, or waits until the
 * SurfaceTexture is available. onPrepared fits the texture and begins playback. Playback ends
 * through stopPlayback, which releases the player and Surface, on completion, on texture
 * destruction or when a ten-second timer finishes. State changes go to an
 * OnVideoStateChangeListener, and playback starts only when a listener is set and setUri has been
 * called before start.
 */
package com.samsung.android.aremoji.home.videomaker.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.io.IOException;

@SuppressLint("ViewConstructor")
public class VideoTextureView extends TextureView
        implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = "VideoTextureView";

    /**
     * Null after stop, detach or a failed call; start creates a new player when this is null.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Non-null only after the player has reported a size; it gates refitting in
     * onSurfaceTextureSizeChanged.
     */
    private Size videoSize = null;
    /**
     * Wraps the current SurfaceTexture; it is replaced on each texture availability and released
     * in stop.
     */
    private Surface surface;
    /**
     * videoWidth and videoHeight come from setVideoSize or from the player's size callback and
     * feed the aspect ratio in transformTexture.
     */
    private int videoWidth;
    private int videoHeight;
    private Uri uri;
    // When TextureView plays longer than 10 sec, it makes stop.
    private CountDownTimer playbackTimer = new CountDownTimer(10 * 1000L, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Checked every second. The timer cancels itself once playback has ended, and stop()
            // cancels it too, so a stale finish cannot stop a later video.
            if (mediaPlayer == null || !isPlaying()) this.cancel();
        }
        @Override
        public void onFinish() {
            stopPlayback();
        }
    };
    /**
     * While null, a prepared video never starts playing.
     */
    private OnVideoStateChangeListener stateListener;

    public VideoTextureView(@NonNull Context context) {
        super(context);
        initPlayer();
    }

    public VideoTextureView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public VideoTextureView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    private void initPlayer() {
        // Fills the parent by default; a parent that adds the view with its own layout params
        // replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Listeners and the data source are attached only in start.
        mediaPlayer = new MediaPlayer();
    }

    private void updateVideoSize(final MediaPlayer mediaPlayer, final int width,
            final int height) {
        Log.i(TAG, "onVideoSizeChanged, width : " + width + ", height : " + height);
        videoWidth = width;
        videoHeight = height;
        // Setting videoSize marks that the player has reported dimensions, so later texture
        // resizes refit the video.
        videoSize = new Size(videoWidth, videoHeight);
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        stopPlayback();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // A release that throws IllegalStateException is ignored, and the field is cleared
            // either way, so later calls see no player.
            if (mediaPlayer != null) mediaPlayer.release();
        } catch (IllegalStateException e) {
            // DO NOTHING
        }
        mediaPlayer = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
        Log.d(TAG, "[VIDEO]onFinishInflate");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "[VIDEO]step 5. onPrepared");
        // Without a listener, the prepared player is left idle, with no transform and no start.
        if (stateListener != null) {
            transformTexture();
            stateListener.onVideoStateChanged(OnVideoStateChangeListener.INITIALIZED);
            startPlayback();
        }
    }

    private void startPlayback() {
        Log.d(TAG, "[VIDEO]step 6. start play mUri : " + uri + " ,duration:"
                + mediaPlayer.getDuration());
        try {
            // Always muted at start; setVolume can raise the volume afterwards.
            mediaPlayer.setVolume(0f, 0f);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
            // Only clips of 10 s or longer arm the timer. A 12000 ms clip is stopped at 10 s,
            // while an 8000 ms clip runs until completion.
            if (mediaPlayer.getDuration() >= 10 * 1000) {
                playbackTimer.start();
            }
            if (stateListener != null) {
                stateListener.onVideoStateChanged(OnVideoStateChangeListener.PLAYING);
            }
        } catch (IllegalStateException e) {
            // On failure the player is dropped and no STOPPED state is reported.
            mediaPlayer.release();
            mediaPlayer = null;
            Log.i(TAG, "[VIDEO] start : " + e);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable, width : " + width + ", height : " + height);
        // Any earlier Surface is released before the new texture is wrapped, so only one Surface
        // is held.
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = new Surface(surface);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(this.surface);
            // Preparation is asynchronous; onPrepared continues the sequence.
            mediaPlayer.prepareAsync();
            Log.d(TAG, "[VIDEO]step 4. prepareAsync");
        }
    }

    private void transformTexture() {
        int width = getWidth(), height = getHeight();
        float viewAspectRatio = (float) width / height;
        float contentAspectRatio = (float) videoWidth / videoHeight;
        Log.v(TAG, "transformTexture, video width : " + videoWidth + ", height : " +
                videoHeight);
        Matrix matrix = new Matrix();
        // TextureView stretches content to its bounds, so one axis is shrunk to undo the stretch,
        // centered on the view. For a 1080x1920 view (ratio 0.5625) and a 1920x1080 video (ratio
        // 1.78), the else branch scales height by 0.5625/1.78 ≈ 0.32, giving full width with bands
        // above and below.
        if (viewAspectRatio > contentAspectRatio) {
            matrix.setScale(contentAspectRatio / viewAspectRatio, 1.0f, width / 2.0f,
                    height / 2.0f);
        } else {
            matrix.setScale(1.0f, viewAspectRatio / contentAspectRatio, width / 2.0f,
                    height / 2.0f);
        }
        setTransform(matrix);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        stopPlayback();
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width,
            int height) {
        Log.v(TAG, "onSurfaceTextureSizeChanged, width : " + width + ", height : " + height);
        if (videoSize != null) {
            transformTexture();
        }
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }

    public void seekTo(int msec) {
        if (mediaPlayer == null) return;
        try {
            mediaPlayer.seekTo(msec);
        } catch (IllegalStateException e) {
            mediaPlayer.release();
            mediaPlayer = null;
            Log.e(TAG, "seekTo " + msec + " " + e);
        }
    }

    public void setOnVideoStateChangeListener(OnVideoStateChangeListener listener) {
        this.stateListener = listener;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Leaves videoSize unset, so these values are used by transformTexture on prepare but do not
     * enable refitting on resize.
     */
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void start() {
        Log.v(TAG, "[VIDEO]step 1. setVideoURI " + uri);
        try {
            if (mediaPlayer != null) {
                // reset returns a reused player to the idle state, which setDataSource requires.
                mediaPlayer.reset();
            } else {
                mediaPlayer = new MediaPlayer();
            }
            // Listeners are attached on every start because the player may be a newly created
            // instance.
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> updateVideoSize(mp,
                    width, height));
            // An IOException here is only logged, so nothing is prepared and no further state is
            // reported.
            mediaPlayer.setDataSource(getContext(), uri);
            if (stateListener != null) {
                stateListener.onVideoStateChanged(OnVideoStateChangeListener.PREPARING);
            }
            Log.d(TAG, "[VIDEO]step 2. PREPARING");
            // With a valid Surface, preparation starts at once. Otherwise this view registers for
            // texture callbacks, and if the texture already exists, the availability callback is
            // invoked directly because TextureView will not fire it again for that texture.
            if (surface != null && surface.isValid()) {
                mediaPlayer.setSurface(surface);
                mediaPlayer.prepareAsync();
                Log.d(TAG, "[VIDEO]step 3. setSurface");
            } else {
                setSurfaceTextureListener(this);
                if (isAvailable()) {
                    onSurfaceTextureAvailable(this.getSurfaceTexture(), this.getWidth(),
                            this.getHeight());
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "IOException : " + e);
        }
    }

    public void stop() {
        Log.d(TAG, "stop mUri : " + uri);
        // Cancelled first, together with the release below, so a timer from an earlier clip cannot
        // stop a later one.
        playbackTimer.cancel();
        if (mediaPlayer != null) {
            // The player is stopped only while playing but released in every case.
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
        }
        surface = null;
        // Unregistering keeps texture callbacks from preparing or stopping a released player;
        // start registers the listener again.
        setSurfaceTextureListener(null);
    }

    /**
     * Same as stop but also reports STOPPED; stop alone notifies no one.
     */
    public void stopPlayback() {
        Log.d(TAG, "stopPlayback mUri : " + uri);
        stop();
        if (stateListener != null) {
            stateListener.onVideoStateChanged(OnVideoStateChangeListener.STOPPED);
        }
    }

    /**
     * This class never sends NONE; it reports PREPARING, INITIALIZED, PLAYING and STOPPED in that
     * order on a successful run.
     */
    public interface OnVideoStateChangeListener {
        int NONE = 0;
        int PREPARING = 1;
        int INITIALIZED = 2;
        int PLAYING = 3;
        int STOPPED = 4;

        void onVideoStateChanged(int state);
    }
}
