/*
 * Drives a looping video MediaPlayer that renders onto a Surface, with a way to load a clip, show
 * its first frame and hold it paused until resume. setSurface or setDataSource create the player
 * on demand; setDataSource resets it, sets a file or asset source, and immediately prepares and
 * starts looping playback. The started and sourceSet flags mirror what the player has gone through
 * and gate pause, resume, restart and stop. waitForLoading swaps in an info listener that pauses
 * and rewinds to frame zero when the first frame is rendered, then completes its future.
 */
package com.samsung.android.aremoji.home.videomaker.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CompletableFuture;

public class MediaPlayerManager implements MediaPlayer.OnErrorListener {
    private static final String TAG = "MediaPlayerManager";

    private MediaPlayer mediaPlayer;
    /**
     * True between a successful startPlayback and the next stop, reset or release; pause, resume
     * and restart do nothing while it is false.
     */
    private boolean started = false;
    /**
     * Set only after a source was accepted; startPlayback refuses to prepare without it.
     */
    private boolean sourceSet = false;

    private final Context context;

    public MediaPlayerManager(Context context) {
        this.context = context;
    }

    /**
     * Info listener used by waitForLoading: once the first frame is on screen it pauses at
     * position zero before completing the future, so the caller sees a still first frame.
     * Returning true marks every info event as handled.
     */
    private boolean handleRenderingStart(CompletableFuture future, MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            pauseForStandBy();
            future.complete(null);
        }
        return true;
    }

    private void pauseForStandBy() {
        if ((this.mediaPlayer != null) && this.started) {
            Log.v(TAG, "playStandBy");
            this.mediaPlayer.pause();
            this.mediaPlayer.seekTo(0);
        }
    }

    private void startPlayback() {
        // prepare is synchronous, so this blocks the calling thread until the source is ready; a
        // failure is only logged and leaves started false.
        if ((this.mediaPlayer != null) && !this.started && this.sourceSet) {
            Log.v(TAG, "startMediaPlayer");
            try {
                this.mediaPlayer.prepare();
                this.mediaPlayer.setLooping(true);
                this.mediaPlayer.start();
                this.started = true;
            } catch (Exception e) {
                Log.e(TAG, "failed to start media player : " + e.getMessage());
            }
        }
    }

    public void release() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.started = false;
            this.sourceSet = false;
            this.mediaPlayer = null;
        }
    }

    /**
     * Keeps the player object but clears both flags, because a reset player has no source and must
     * go through setDataSource again.
     */
    public void reset() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.started = false;
            this.sourceSet = false;
        }
    }

    /**
     * A stopped player must be prepared again before start, so this stop, prepare, start sequence
     * plays the clip from the beginning.
     */
    public void restart() {
        if ((this.mediaPlayer != null) && this.started) {
            try {
                this.mediaPlayer.stop();
                this.mediaPlayer.prepare();
                this.mediaPlayer.setLooping(true);
                this.mediaPlayer.start();
            } catch (Exception e) {
                Log.e(TAG, "failed to start media player : " + e.getMessage());
            }
        }
    }

    public void resume() {
        if ((this.mediaPlayer != null) && this.started) {
            Log.v(TAG, "playAfterStandBy");
            this.mediaPlayer.start();
        }
    }

    /**
     * reset runs before the new source because setDataSource is accepted only on an idle player.
     * The file branch installs an info listener that completes the returned future on the first
     * rendered frame. If setting the source fails, the error is only logged and the future stays
     * incomplete.
     */
    public CompletableFuture setDataSource(String source) {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnErrorListener(this);
        }

        CompletableFuture future = new CompletableFuture<>();
        reset();

        File file = new File(source);
        if (file.exists()) {
            try (FileInputStream fileStream = new FileInputStream(source)) {
                this.mediaPlayer.setDataSource(fileStream.getFD());
                this.mediaPlayer.setOnInfoListener((mp, what, extra) -> completeOnRenderingStart(future, mp, what, extra));
                this.sourceSet = true;
                startPlayback();
            } catch (Exception e) {
                Log.e(TAG, "setDataSource failed e=" + e.getMessage());
            }
        } else {
            try (AssetFileDescriptor afd = this.context.getAssets().openFd(source)) {
                this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                this.sourceSet = true;
                startPlayback();
            } catch (Exception e) {
                Log.e(TAG, "setDataSource failed e=" + e.getMessage());
            }
        }

        return future;
    }

    /**
     * Can be called before any source is set, creating the player so the surface is attached
     * before playback.
     */
    public void setSurface(Surface surface) {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnErrorListener(this);
        }
        this.mediaPlayer.setSurface(surface);
    }

    public void stop() {
        if ((this.mediaPlayer != null) && this.started) {
            Log.v(TAG, "stopMediaPlayer");
            try {
                this.mediaPlayer.stop();
                this.started = false;
            } catch (IllegalStateException ise) {
                Log.e(TAG, "failed to stop : " + ise.getMessage());
            }
        }
    }

    /**
     * setDataSource has already prepared and started playback when the replacement listener is
     * installed; its future is discarded, and the one returned here completes after the first
     * frame is shown and the player is paused at zero.
     */
    public CompletableFuture<Void> waitForLoading(String filePath) {
        CompletableFuture future = new CompletableFuture<>();

        setDataSource(filePath);
        this.mediaPlayer.setOnInfoListener((mp, what, extra) -> handleRenderingStart(future, mp, what, extra));

        return future;
    }

    /**
     * Static because it only completes the future and touches no player state.
     */
    private static boolean completeOnRenderingStart(CompletableFuture future, MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            future.complete(null);
        }
        return true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Errors are logged and reported as handled; started and sourceSet are left as they were.
        Log.e(TAG, "onError : " + what + ", extra = " + extra);
        return true;
    }
}
