/*
 * Plays a video from a Uri onto this TextureView, muted and without looping. Progress is reported
 * to OnVideoStateChangeListener as PREPARING, INITIALIZED, PLAYING and STOPPED. start() resets or
 * creates the MediaPlayer and sets its data source. It then prepares at once if it holds a valid
 * surface, or waits for onSurfaceTextureAvailable to attach one and prepare. onPrepared fits the
 * texture to the video's aspect ratio and starts playback, but only when a state listener is set.
 * Completion, surface destruction and the ten-second timer each lead to stop(), which releases
 * player and surface and detaches the texture listener, so each playback needs a fresh start().
 */
package com.samsung.android.aremoji.camera.ui.view.widget;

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

import java.io.IOException;

@SuppressLint("ViewConstructor")
public class VideoTextureView extends TextureView
        implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {
    private final static String TAG = "VideoTextureView";

    public interface OnVideoStateChangeListener {
        /**
         * State codes passed to onVideoStateChanged, listed in the order a normal playback reports
         * them.
         */
        int NONE = 0;
        int PREPARING = 1;
        int INITIALIZED = 2;
        int PLAYING = 3;
        int STOPPED = 4;

        void onVideoStateChanged(int state);
    }

    private Surface mSurface;
    private Uri mUri;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Created by the constructors and replaced or reset by start(). Set to null after release in
     * stop(), onDetachedFromWindow, and when seekTo or play hit an illegal state.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Set only by the video size callback; until then onSurfaceTextureSizeChanged does not re-fit
     * the texture.
     */
    private Size mLastVideoSize = null;
    private OnVideoStateChangeListener mVideoStateChangeListener;

    // Stops playback after at most 10 seconds
    private CountDownTimer mCountDownTimer = new CountDownTimer(
            10000L, 1000) {
        @Override
        public void onTick(long remain) {
            // Cancels itself once playback has ended, and stop() cancels it too, so the timer's
            // onFinish does not stop a later playback.
            if(mMediaPlayer == null || !isPlaying()){
                cancel();
            }
        }

        @Override
        public void onFinish() {
            // Reached only if the timer ran its full 10 seconds without being cancelled; play()
            // starts it only for videos of 10 seconds or longer.
            stopPlayback();
        }
    };

    public VideoTextureView(Context context) {
        super(context);
        initializeVideoView();
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeVideoView();
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeVideoView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        Log.d(TAG, "[VIDEO]onFinishInflate");
    }

    private void initializeVideoView() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mMediaPlayer = new MediaPlayer();
    }

    //Implements TextureView.SurfaceTextureListener.
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture,
                                          final int width, final int height) {
        Log.d(TAG, "onSurfaceTextureAvailable, width : " + width + ", height : " + height);
        // Releases any previous Surface before wrapping the new texture, then attaches it and
        // prepares asynchronously; onPrepared continues from there. start() also calls this
        // directly when the texture already exists.
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.prepareAsync();
            Log.d(TAG, "[VIDEO]step 4. prepareAsync");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture,
                                            final int width, final int height) {
        Log.v(TAG, "onSurfaceTextureSizeChanged, width : " + width + ", height : " + height);
        if (mLastVideoSize != null) {
            transformTexture();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        // Tears down playback when the texture goes away; returning true lets the TextureView
        // release the SurfaceTexture itself.
        stopPlayback();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onCompletion");
        stopPlayback();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // An IllegalStateException from release is ignored, and the field is nulled either way, so
        // later calls see no player.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
        } catch (IllegalStateException ignore) {
        }
        mMediaPlayer = null;
    }

    private void transformTexture() {
        final int width = getWidth();
        final int height = getHeight();
        // Only one axis is shrunk, around the view centre. E.g. a 1000x500 view (2.0) with a
        // 640x480 video (1.33) scales x by 0.667, leaving bars left and right; a relatively taller
        // view scales y instead.
        float viewAspectRatio = (float) width / height;
        float videoAspectRatio = (float) mVideoWidth / mVideoHeight;

        Log.v(TAG, "transformTexture, video width : " + mVideoWidth
                + ", height : " + mVideoHeight);
        Matrix matrix = new Matrix();

        //Fit the video inside the view, keeping its aspect ratio
        if (viewAspectRatio > videoAspectRatio) {
            matrix.setScale(videoAspectRatio / viewAspectRatio, 1,
                    width / 2f, height / 2f);
        } else {
            matrix.setScale(1, viewAspectRatio / videoAspectRatio,
                    width / 2f, height / 2f);
        }

        setTransform(matrix);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(TAG, "[VIDEO]step 5. onPrepared");
        // Fitting, the INITIALIZED report and play() all run only when a state listener is set;
        // without one, the prepared player stays idle.
        if (mVideoStateChangeListener != null) {
            transformTexture();
            mVideoStateChangeListener.onVideoStateChanged(
                    OnVideoStateChangeListener.INITIALIZED);
            play();
        }
    }

    public void setUri(final Uri uri) {
        mUri = uri;
    }

    /**
     * On an illegal state the player is released and dropped, so a later start() creates a new
     * one.
     */
    public void seekTo(int seekTime) {
        if (mMediaPlayer == null) {
            return;
        }
        try {
            mMediaPlayer.seekTo(seekTime);
        } catch (IllegalStateException e) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            Log.e(TAG, "seekTo " + seekTime + " " + e);
        }
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Sets the dimensions transformTexture uses; the video size callback overwrites them when the
     * player reports its size.
     */
    public void setVideoSize(int width, int height) {
        this.mVideoWidth = width;
        this.mVideoHeight = height;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    private void play() {
        Log.d(TAG, "[VIDEO]step 6. start play mUri : " + mUri + " ,duration:" +
                mMediaPlayer.getDuration());
        try {
            // Playback is always muted and single-pass, overriding any earlier setVolume call.
            mMediaPlayer.setVolume(0f, 0f);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();
            // The stop timer runs only for videos of 10 s or more; shorter videos end through
            // onCompletion.
            if (mMediaPlayer.getDuration()
                    >= 10000) {
                mCountDownTimer.start();
            }
            if (mVideoStateChangeListener != null) {
                mVideoStateChangeListener.onVideoStateChanged(
                        OnVideoStateChangeListener.PLAYING);
            }
        } catch (IllegalStateException e) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            Log.i(TAG, "[VIDEO] start : " + e);
        }
    }

    public void start() {
        Log.v(TAG, "[VIDEO]step 1. setVideoURI " + mUri);
        try {
            // reuse the media player if one exists
            if (mMediaPlayer != null) {
                // reset() returns an existing player to its idle state so setDataSource can be
                // called on it again.
                mMediaPlayer.reset();
            } else {
                mMediaPlayer = new MediaPlayer();
            }
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            // Records the reported size and sets mLastVideoSize, so later surface size changes
            // re-fit the texture.
            mMediaPlayer.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> {
                Log.i(TAG, "onVideoSizeChanged, width : " + width + ", height : " + height);
                mVideoWidth = width;
                mVideoHeight = height;
                mLastVideoSize = new Size(width, height);
            });
            mMediaPlayer.setDataSource(getContext(), mUri);
            if (mVideoStateChangeListener != null) {
                mVideoStateChangeListener.onVideoStateChanged(OnVideoStateChangeListener.PREPARING);
            }
            Log.d(TAG, "[VIDEO]step 2. PREPARING");
            // With no valid surface held, the view registers for texture callbacks. If the texture
            // already exists, the available callback is run directly, because the listener is not
            // told about a texture that was already available.
            if (mSurface != null && mSurface.isValid()) {
                mMediaPlayer.setSurface(mSurface);
                mMediaPlayer.prepareAsync();
                Log.d(TAG, "[VIDEO]step 3. setSurface");
            } else {
                setSurfaceTextureListener(this);
                if (isAvailable()) {
                    onSurfaceTextureAvailable(getSurfaceTexture(),
                            getWidth(), getHeight());
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "IOException : " + e);
        }
    }

    public void stop() {
        Log.d(TAG, "stop mUri : " + mUri);
        mCountDownTimer.cancel();
        if (mMediaPlayer != null) {
            // The player is stopped only if it is playing but released in every case. The texture
            // listener is removed too, so the next start() must register it again.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        setSurfaceTextureListener(null);
    }

    /**
     * Same teardown as stop() plus a STOPPED report; completion, surface loss and the timer all go
     * through here, so the listener hears of those ends.
     */
    public void stopPlayback() {
        Log.d(TAG, "stopPlayback mUri : " + mUri);
        stop();
        if (mVideoStateChangeListener != null) {
            mVideoStateChangeListener.onVideoStateChanged(OnVideoStateChangeListener.STOPPED);
        }
    }

    public boolean isPlaying() {
        // Safe to call after teardown: it returns false when the player has been released and
        // nulled.
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void setOnVideoStateChangeListener(OnVideoStateChangeListener listener) {
        mVideoStateChangeListener = listener;
    }
}
