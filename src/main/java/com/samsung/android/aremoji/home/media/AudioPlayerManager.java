/*
 * Plays one music track through a MediaPlayer, loaded from a file path or, if no such file exists,
 * from an APK asset with the same path. Callers call prepareAudioPlayer, then prepareAsync, then
 * startAfterPrepared once preparation is done. Starting applies the stored mute state through
 * AudioManagerHelper, which is created lazily and feeds focus changes back as volume changes.
 * Access to the player is guarded by objectLock, and a failed step releases the player and sets it
 * to null, so later calls do nothing. An active call, set through setCallState, forces silence.
 */
package com.samsung.android.aremoji.home.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

public class AudioPlayerManager implements AudioManagerHelper.OnAudioFocusManagerListener, MediaPlayer.OnErrorListener {
  private final static String TAG = AudioPlayerManager.class.getSimpleName();
  private AudioManagerHelper audioManagerHelper;
  /**
   * Starts idle, so audio starts out allowed.
   */
  private int callState = TelephonyManager.CALL_STATE_IDLE;
  private final Context context;
  /**
   * Mute state last accepted by focus handling; startAfterPrepared applies it again.
   */
  private boolean muted = false;
  /**
   * Guards every read and replacement of mediaPlayer except in getMediaPlayer and isPlaying.
   */
  private final Object objectLock = new Object();
  private MediaPlayer mediaPlayer;

  public AudioPlayerManager(final Context context) {
    this.context = context;
  }

  public MediaPlayer getMediaPlayer() {
    return mediaPlayer;
  }

  public boolean isPlaying() {
    return mediaPlayer != null && mediaPlayer.isPlaying();
  }

  public void mute(final boolean mute) {
    // Goes through focus handling, so muting abandons focus and unmuting requests it.
    setAudioEnabled(mute == false);
  }

  @Override
  public void onAudioFocusChanged(final boolean audioEnabled) {
    Log.v(TAG, "onAudioFocusChanged, audioEnabled = " + audioEnabled);
    // Only the volume changes here; the muted flag is left as it is.
    setAudioVolume(audioEnabled);
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    Log.v(TAG, "onError");
    // Releasing also stops playback and abandons focus. Returning true marks the error as handled,
    // so MediaPlayer reports no completion afterwards.
    release();
    return true;
  }

  public void prepareAsync() {
    synchronized (objectLock) {
      if (mediaPlayer != null) {
        try {
          // Preparation finishes in the background, and no OnPreparedListener is set here, so the
          // caller must trigger startAfterPrepared.
          mediaPlayer.prepareAsync();
        } catch (Exception e) {
          Log.e(TAG, "prepareAsync failed e = " + e.getMessage());
          mediaPlayer.release();
          mediaPlayer = null;
        }
      }
    }
  }

  public void prepareAudioPlayer(final String musicPath) {
    // Frees any previous player first, so at most one player exists at a time.
    resetInternal();
    synchronized (objectLock) {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setLooping(false);
      mediaPlayer.setOnErrorListener(this);
      File checkFile = new File(musicPath);

      // An existing file path takes priority; otherwise the same string is opened as an asset,
      // such as a preloaded item's folder/name.m4a path.
      if (checkFile.exists()) {
        // Try-with-resources closes the stream once setDataSource returns; MediaPlayer keeps its
        // own reference to the data.
        try (final FileInputStream fis = new FileInputStream(musicPath)) {
          mediaPlayer.setDataSource(fis.getFD());
        } catch (Exception e) {
          Log.e(TAG, "setDataSource failed e=" + e.getMessage());
          mediaPlayer.release();
          mediaPlayer = null;
        }
      } else {
        try (AssetFileDescriptor afd = context.getAssets().openFd(musicPath)) {
          // The offset and length pick out this asset's slice of the APK file that the descriptor
          // points into.
          mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (Exception e) {
          Log.e(TAG, "setDataSource failed e=" + e.getMessage());
          mediaPlayer.release();
          mediaPlayer = null;
        }
      }
    }
  }

  public void release() {
    // Stops, frees the player, then abandons focus; the helper is touched only if audio was
    // enabled at least once.
    stopPlay();
    resetInternal();
    if (audioManagerHelper != null) {
      audioManagerHelper.setAudioFocusEnabled(false);
    }
  }

  public void setCallState(int callState) {
    this.callState = callState;
  }

  public void startAfterPrepared() {
    synchronized (objectLock) {
      if (mediaPlayer != null) {
        Log.i(TAG, "startAfterPrepared");
        try {
          // Applies the stored mute state before playback starts, which requests focus when
          // unmuted.
          setAudioEnabled(!muted);
          mediaPlayer.start();
        } catch (Exception e) {
          Log.e(TAG, "startAfterPrepared failed e = " + e.getMessage());
          mediaPlayer.release();
          mediaPlayer = null;
        }
      }
    }
  }

  public void stopPlay() {
    Log.i(TAG, "stopPlay");
    synchronized (objectLock) {
      if (mediaPlayer != null) {
        try {
          mediaPlayer.stop();
        } catch (IllegalStateException e) {
          Log.e(TAG, "stop failed e=" + e.getMessage());
        }
      }
    }
  }

  private void resetInternal() {
    synchronized (objectLock) {
      if (mediaPlayer != null) {
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
      }
    }
  }

  private void setAudioEnabled(final boolean enabled) {
    if (audioManagerHelper == null) {
      audioManagerHelper = new AudioManagerHelper(context, this);
    }
    // During a call, playback stays silent and neither focus nor muted changes.
    if (callState != TelephonyManager.CALL_STATE_IDLE) {
      setAudioVolume(false);
    } else if (audioManagerHelper.setAudioFocusEnabled(enabled)) {
      setAudioVolume(enabled);
      muted = !enabled;
    }
  }

  private void setAudioVolume(final boolean audioEnabled) {
    Log.i(TAG, "setAudioVolume : " + audioEnabled);
    synchronized (objectLock) {
      if (mediaPlayer != null) {
        if (audioEnabled) {
          mediaPlayer.setVolume(1.0f, 1.0f);
        } else {
          mediaPlayer.setVolume(0.0f, 0.0f);
        }
      }
    }
  }
}
