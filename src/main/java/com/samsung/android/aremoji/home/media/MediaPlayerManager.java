/*
 * Loops a background video into a SurfaceTexture through one MediaPlayer, which is created on
 * first use and kept after reset. setDataSource loads a file path, or falls back to an APK asset
 * with the same path, attaches a new Surface and starts playback at once. The started and dataSet
 * flags track player state, so start, stop, restart and the stand-by pair act only in valid
 * states. release and reset clear both flags together with the Surface.
 */
package com.samsung.android.aremoji.home.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileInputStream;

public class MediaPlayerManager implements MediaPlayer.OnErrorListener {
  private static final String TAG = MediaPlayerManager.class.getSimpleName();
  private final Context context;
  private MediaPlayer mediaPlayer;
  /**
   * True from a successful start until the next stop, reset or release; it gates every call that
   * needs a prepared player.
   */
  private boolean started = false;
  private boolean dataSet = false;
  private Surface surface;

  public MediaPlayerManager(final Context context) {
    this.context = context;
  }

  public MediaPlayer getMediaPlayer() {
    return mediaPlayer;
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    Log.e(TAG, "onError : " + what + ", extra = " + extra);
    // Returning true marks the error as handled, so MediaPlayer reports no completion; the flags
    // are left unchanged.
    return true;
  }

  public void playAfterStandBy() {
    if (mediaPlayer != null && started) {
      Log.v(TAG, "playAfterStandBy");
      mediaPlayer.start();
    }
  }

  /**
   * Pauses and rewinds to the first frame, so playAfterStandBy resumes from the beginning.
   */
  public void playStandBy() {
    if (mediaPlayer != null && started) {
      Log.v(TAG, "playStandBy");
      mediaPlayer.pause();
      mediaPlayer.seekTo(0);
    }
  }

  /**
   * After release, the next setDataSource creates a fresh player.
   */
  public void release() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      started = false;
      dataSet = false;
      mediaPlayer = null;
    }
    releaseSurface();
  }

  private void releaseSurface() {
    if (surface != null) {
      surface.release();
      surface = null;
    }
  }

  private void attachSurface(final SurfaceTexture surfaceTexture) {
    // Frees the old Surface before wrapping the new texture, so at most one Surface is held.
    releaseSurface();
    surface = new Surface(surfaceTexture);
    mediaPlayer.setSurface(surface);
  }

  /**
   * Keeps the player object for reuse but drops its source, so setDataSource must run again before
   * anything plays.
   */
  public void reset() {
    if (mediaPlayer != null) {
      mediaPlayer.reset();
      started = false;
      dataSet = false;
    }
    releaseSurface();
  }

  public void restart() {
    if (mediaPlayer != null) {
      // A stopped player must be prepared again before it can start, hence stop, then prepare,
      // then start; prepare blocks the calling thread.
      if (started) {
        try {
          mediaPlayer.stop();
          mediaPlayer.prepare();
          mediaPlayer.setLooping(true);
          mediaPlayer.start();
        } catch (Exception e) {
          Log.e(TAG, "failed to start media player : " + e.getMessage());
        }
      }
    }
  }

  /**
   * Needs a new or reset player, because MediaPlayer accepts a data source only while idle;
   * otherwise the exception is logged and nothing plays.
   */
  public void setDataSource(final String backgroundResCutoutFile, final SurfaceTexture surfaceTexture) {
    Log.v(TAG, "setDataSource");

    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setOnErrorListener(this);
    }
    File checkFile = new File(backgroundResCutoutFile);

    if (checkFile.exists()) {
      try (final FileInputStream fis = new FileInputStream(backgroundResCutoutFile)) {
        mediaPlayer.setDataSource(fis.getFD());
        attachSurface(surfaceTexture);
        dataSet = true;

        // Playback starts at once, since dataSet now satisfies start's check.
        start();
      } catch (Exception e) {
        Log.e(TAG, "setDataSource failed e=" + e.getMessage());
      }
    } else {
      try (AssetFileDescriptor afd = context.getAssets().openFd(backgroundResCutoutFile)) {
        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        attachSurface(surfaceTexture);
        dataSet = true;

        start();
      } catch (Exception e) {
        Log.e(TAG, "setDataSource failed e=" + e.getMessage());
      }
    }
  }

  public void stop() {
    if (mediaPlayer != null) {
      if (started) {
        Log.v(TAG, "stopMediaPlayer");
        try {
          mediaPlayer.stop();
          // Cleared only after stop succeeds, so a failed stop leaves started true.
          started = false;
        } catch (IllegalStateException e) {
          Log.e(TAG, "failed to stop : " + e.getMessage());
        }
      }
    }
  }

  private void start() {
    if (mediaPlayer != null) {

      // Skips when the player is already playing or has no source, so repeated calls never prepare
      // it twice.
      if (!started && dataSet) {
        Log.v(TAG, "startMediaPlayer");
        try {
          // Synchronous prepare blocks until the video is ready; if it fails, started stays false.
          mediaPlayer.prepare();
          mediaPlayer.setLooping(true);
          mediaPlayer.start();
          started = true;
        } catch (Exception e) {
          Log.e(TAG, "failed to start media player : " + e.getMessage());
        }
      }
    }
  }
}
