/*
 * Plays one background audio track at a time, loaded from a file path or an app asset, and ties
 * its volume to audio focus and call state. prepareAudioPlayer builds a fresh MediaPlayer and sets
 * its source, prepareAsync starts preparation, and startAfterPrepared updates focus and starts
 * playback once the caller knows preparation finished. Access to the player goes through one lock.
 * A failing step releases the player and nulls it, so later calls find no player and do nothing.
 * Focus changes reported by the helper only change the volume, while mute and the stored call
 * state decide whether focus is requested.
 */
package com.samsung.android.aremoji.home.videomaker.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.aremoji.home.media.AudioManagerHelper;

import java.io.File;
import java.io.FileInputStream;

public class AudioPlayerManager implements AudioManagerHelper.OnAudioFocusManagerListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "AudioPlayerManager";

    private final Context context;
    /**
     * Guards mediaPlayer across threads; Java monitors are reentrant, so startAfterPrepared can
     * hold it while updateAudioFocus calls setAudioVolume, which takes it again.
     */
    private final Object lock = new Object();
    private AudioManagerHelper audioManagerHelper;
    /**
     * The user's mute choice; startAfterPrepared passes its inverse to updateAudioFocus, so a
     * muted player is started while giving up focus instead of requesting it.
     */
    private boolean muted = false;

    private MediaPlayer mediaPlayer;
    /**
     * Last value given to setCallState; any value other than CALL_STATE_IDLE makes
     * updateAudioFocus silence the player and skip the focus request.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;

    public AudioPlayerManager(Context context) {
        this.context = context;
    }

    private void releasePlayer() {
        synchronized (this.lock) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        }
    }

    /**
     * Creates the focus helper lazily on first use. During a call it only sets the volume to zero
     * and leaves muted unchanged, so the mute choice survives the call. Otherwise the volume and
     * muted follow requestFocus only when the helper reports success; a failed request leaves both
     * as they were.
     */
    private void updateAudioFocus(boolean requestFocus) {
        if (audioManagerHelper == null) {
            audioManagerHelper = new AudioManagerHelper(this.context, this);
        }
        if (this.callState != TelephonyManager.CALL_STATE_IDLE) {
            setAudioVolume(false);
            return;
        }

        boolean result = this.audioManagerHelper.setAudioFocusEnabled(requestFocus);
        if (result) {
            setAudioVolume(requestFocus);
            this.muted = !requestFocus;
        }
    }

    private void setAudioVolume(boolean enabled) {
        Log.i(TAG, "setAudioVolume : " + enabled);
        synchronized (this.lock) {
            if (this.mediaPlayer != null) {
                if (enabled) {
                    this.mediaPlayer.setVolume(1.0f, 1.0f);
                } else {
                    this.mediaPlayer.setVolume(0.0f, 0.0f);
                }
            }
        }
    }

    public MediaPlayer getMediaPlayer() {
        synchronized (this.lock) {
            return this.mediaPlayer;
        }
    }

    public boolean isPlaying() {
        synchronized (this.lock) {
            return (this.mediaPlayer != null) && this.mediaPlayer.isPlaying();
        }
    }

    @Override
    public void onAudioFocusChanged(boolean gain) {
        Log.v(TAG, "onAudioFocusChanged, audioEnabled = " + gain);
        setAudioVolume(gain);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v(TAG, "onError");
        // Any playback error stops and drops the player and gives up focus; returning true tells
        // MediaPlayer the error was handled.
        release();
        return true;
    }

    /**
     * Needs a source set by prepareAudioPlayer; on failure the player is released and nulled, so a
     * following startAfterPrepared does nothing.
     */
    public void prepareAsync() {
        synchronized (this.lock) {
            if (this.mediaPlayer != null) {
                try {
                    this.mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    Log.e(TAG, "prepareAsync failed e = " + e.getMessage());
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
            }
        }
    }

    /**
     * Always discards the old player first. The path is tried as a file on disk and, if none
     * exists, as an asset name opened through the AssetManager. On either failure mediaPlayer ends
     * up null, which the other methods check for.
     */
    public void prepareAudioPlayer(String musicPath) {
        releasePlayer();

        synchronized (this.lock) {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setLooping(false);
            this.mediaPlayer.setOnErrorListener(this);

            File file = new File(musicPath);
            if (file.exists()) {
                // The stream can be closed as soon as setDataSource returns because MediaPlayer
                // keeps its own reference to the descriptor.
                try (FileInputStream fileStream = new FileInputStream(musicPath)) {
                    this.mediaPlayer.setDataSource(fileStream.getFD());
                } catch (Exception e) {
                    Log.e(TAG, "setDataSource failed e=" + e.getMessage());
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
            } else {
                try (AssetFileDescriptor afd = this.context.getAssets().openFd(musicPath)) {
                    this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } catch (Exception e) {
                    Log.e(TAG, "setDataSource failed e=" + e.getMessage());
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
            }
        }
    }

    /**
     * Stops playback, releases the player, then abandons focus; each step checks for null, so
     * calling it again does nothing harmful.
     */
    public void release() {
        stopPlay();
        releasePlayer();
        if (audioManagerHelper != null) {
            audioManagerHelper.setAudioFocusEnabled(false);
        }
    }

    public void startAfterPrepared() {
        synchronized (this.lock) {
            if (this.mediaPlayer != null) {
                Log.i(TAG, "startAfterPrepared");
                try {
                    // Focus and volume are settled before start so the sound begins at the right
                    // level; an exception from either step drops the player.
                    updateAudioFocus(!this.muted);
                    this.mediaPlayer.start();
                } catch (Exception e) {
                    Log.e(TAG, "startAfterPrepared failed e = " + e.getMessage());
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
            }
        }
    }

    public void stopPlay() {
        Log.i(TAG, "stopPlay");
        synchronized (this.lock) {
            if (this.mediaPlayer != null) {
                try {
                    // stop in a state that does not allow it throws IllegalStateException, which
                    // is only logged so release still goes on to free the player.
                    this.mediaPlayer.stop();
                } catch (IllegalStateException ise) {
                    Log.e(TAG, "stop failed e=" + ise.getMessage());
                }
            }
        }
    }

    public void mute(boolean muted) {
        // Muting abandons focus and unmuting requests it through the same path as playback; muted
        // changes only when the helper reports success.
        updateAudioFocus(!muted);
    }

    public void setCallState(int state) {
        // Only stores the state; it takes effect at the next mute or startAfterPrepared call, not
        // on audio already playing.
        this.callState = state;
    }
}
