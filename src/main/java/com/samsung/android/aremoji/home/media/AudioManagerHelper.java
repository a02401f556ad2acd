/*
 * Requests and abandons media audio focus through one lazily built AudioFocusRequest, and forwards
 * focus changes to a listener as a simple enabled flag. setAudioFocusEnabled is the entry point.
 * Abandoning must use the same request object that was used for requesting, and the cached field
 * guarantees this. getVolume separately reports the music stream volume as a fraction.
 */
package com.samsung.android.aremoji.home.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.util.Log;

public class AudioManagerHelper implements AudioManager.OnAudioFocusChangeListener {
  private final static String TAG = AudioManagerHelper.class.getSimpleName();
  private boolean audioFocusEnabled;
  private AudioFocusRequest audioFocusRequest;
  private final Context context;
  private final OnAudioFocusManagerListener audioFocusManagerListener;

  public interface OnAudioFocusManagerListener {
    void onAudioFocusChanged(boolean audioEnabled);
  }

  public AudioManagerHelper(final Context context, final OnAudioFocusManagerListener listener) {
    this.context = context;
    this.audioFocusManagerListener = listener;
  }

  public float getVolume() {
    final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    if (audioManager != null) {
      // Ratio of current to maximum music volume; for example, 7 of 15 gives about 0.47.
      return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) /
        (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
    return 0;
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    Log.e(TAG, "onAudioFocusChange " + focusChange);

    // Gains report audio enabled and full or transient losses report disabled. Other values, such
    // as a transient loss that allows ducking, are not forwarded.
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
      case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
        audioFocusManagerListener.onAudioFocusChanged(true);
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        audioFocusManagerListener.onAudioFocusChanged(false);
        break;
    }
  }

  public boolean setAudioFocusEnabled(boolean audioFocusEnabled) {
    // Returns true when the request or the abandon call was granted, so the result means the call
    // succeeded, not that focus is now held.
    int state = audioFocusEnabled ? requestAudioFocus() : abandonAudioFocus();

    this.audioFocusEnabled = (state == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    return this.audioFocusEnabled;
  }

  private int abandonAudioFocus() {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    if (audioManager != null) {
      return audioManager.abandonAudioFocusRequest(getAudioFocusRequest());
    }
    // 0 equals AUDIOFOCUS_REQUEST_FAILED, so a missing audio service reads as not granted.
    return 0;
  }

  private AudioFocusRequest getAudioFocusRequest() {
    // Built once and reused, so abandonAudioFocusRequest receives the same object that was passed
    // to requestAudioFocus.
    if (audioFocusRequest == null) {
      final AudioAttributes audioAttributes = new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_MEDIA)
        .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
        .build();

      // Asks for full focus and refuses delayed grants. Because of setWillPauseWhenDucked, ducking
      // is reported to this listener instead of the system lowering the volume automatically.
      audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
        .setAudioAttributes(audioAttributes)
        .setAcceptsDelayedFocusGain(false)
        .setOnAudioFocusChangeListener(this)
        .setWillPauseWhenDucked(true)
        .build();
    }
    return audioFocusRequest;
  }

  private int requestAudioFocus() {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    if (audioManager != null) {
      return audioManager.requestAudioFocus(getAudioFocusRequest());
    }
    return 0;
  }
}
