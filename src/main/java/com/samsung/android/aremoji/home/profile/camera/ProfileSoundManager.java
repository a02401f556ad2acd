/*
 * Plays a shutter sound through SoundPool, running pool setup, sound loading and playback one task
 * at a time on a single-thread executor. initialize must come first. It queues the
 * forced-shutter-sound check ahead of pool creation, so the pool's stream type sees the check's
 * result. Each playSound queues a load and then a play. release drains the executor, lets the last
 * sound run up to 600 ms, then frees the pool and abandons audio focus. Audio focus changes are
 * rebroadcast as local intents.
 */
package com.samsung.android.aremoji.home.profile.camera;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.compat.SemCompat;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.camera.feature.Feature;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ProfileSoundManager {

    private static final String TAG = "ProfileSoundManager";

    private final Context context;

    private SoundPool soundPool;

    /**
     * Sample id from the latest load, read by PlaySoundRunnable; reset to 0 when the pool is
     * released.
     */
    private int loadedSoundId;

    /**
     * Written on the executor by checkForcedShutterSound before the queued createSoundPool reads
     * it on the same thread.
     */
    private boolean forcedShutterSound = false;

    /**
     * Set on the executor after each play; release reads it only after the executor has
     * terminated.
     */
    private long lastPlayTime = 0;

    /**
     * One core and one maximum thread with an unbounded queue, so tasks run strictly in submission
     * order.
     */
    private ThreadPoolExecutor soundExecutor;

    private AudioManager audioManager;

    /**
     * Loss and transient loss broadcast the loss action, and both gain codes broadcast the gain
     * action; any other code, such as a can-duck loss, is only logged.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new
            AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusState) {
                    Log.v(TAG, "onAudioFocusChange : " + focusState);

                    switch (focusState) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            EmojiLocalBroadcastManager.send(context,
                                    new Intent(EmojiLocalBroadcastManager.ACTION_AUDIOFOCUS_LOSS));
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN:
                            EmojiLocalBroadcastManager.send(context,
                                    new Intent(EmojiLocalBroadcastManager.ACTION_AUDIOFOCUS_GAIN));
                            break;
                        default:
                            Log.w(TAG, "Unknown audio focus change code,"
                                    + focusState);
                    }
                }
            };

    private AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setOnAudioFocusChangeListener(
                    audioFocusListener)
            .setAudioAttributes(new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build())
            .build();

    public ProfileSoundManager(Context context) {
        this.context = context;
    }

    /**
     * Executor creation must precede both queued tasks, and the check is queued before the pool so
     * the stream type is chosen with the final flag.
     */
    public void initialize() {
        soundExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());

        checkForcedShutterSoundAsync();

        createSoundPoolAsync();
    }

    /**
     * The pool is created asynchronously, so a call right after initialize may return early.
     * Volume is read on the caller's thread at call time. The load is queued before the play so
     * each play uses a freshly loaded sample id.
     */
    public void playSound() {
        if (!isSoundPoolReady()) {
            Log.w(TAG, "playSound : play sound is not available. Return.");
            return;
        }

        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        float volume = SemCompat.semGetSituationVolume(audioManager,
                AudioManager.STREAM_MUSIC, 0);
        soundExecutor.execute(new LoadSoundRunnable());
        soundExecutor.execute(new PlaySoundRunnable(volume));
    }

    /**
     * Does nothing if initialize never ran. After shutdown, queued tasks still finish, and the
     * loop keeps waiting one second at a time, logging any interruption. Only then are the pool
     * and focus released, so queued runnables finish before the pool is freed.
     */
    public void release() {
        Log.d(TAG, "release");
        if (soundExecutor == null) {
            Log.w(TAG, "release - threadPool is null");
            return;
        }
        soundExecutor.shutdown();
        boolean terminated = false;
        while (!terminated) {
            try {
                terminated = soundExecutor.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "awaitTermination of sound manager thread pool interrupted.");
            }
        }

        long waitTime = 0;
        long elapsedTime = System.currentTimeMillis() - lastPlayTime;
        // Example: a play 250 ms ago gives a 350 ms sleep; a negative elapsed time, from the clock
        // moving back, gives no wait.
        if (elapsedTime < 600 && elapsedTime >= 0) {
            waitTime = 600 - elapsedTime;
        }

        if (waitTime != 0) {
            Log.d(TAG, "release : need to wait(" + waitTime + ")");
            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                Log.e(TAG, "release : InterruptedException.");
            }
        }
        Log.d(TAG, "release : terminated.");

        releaseSoundPool();

        releaseAudioFocus();
    }

    /**
     * The AudioManager is fetched here if playSound never ran.
     */
    private void releaseAudioFocus() {
        Log.v(TAG, "abandonAudioFocus");
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }


    private void checkForcedShutterSoundAsync() {
        soundExecutor.execute(this::checkForcedShutterSound);
    }

    /**
     * Both the pool and the executor must exist before sounds can be queued.
     */
    private boolean isSoundPoolReady() {
        boolean ready = true;
        if (soundPool == null) {
            Log.w(TAG, "isPlaySoundAvailable : SoundPool is null.");
            ready = false;
        } else if (soundExecutor == null) {
            Log.w(TAG, "isPlaySoundAvailable : Queue is not running.");
            ready = false;
        }
        return ready;
    }

    /**
     * Runs on the executor. The flag ends up true only when the network country code is "kr", "jp"
     * or empty and the feature condition holds; for "us" it is false regardless.
     */
    private void checkForcedShutterSound() {
        // check network country condition
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryCode = telephonyManager.getNetworkCountryIso();
        boolean forceAlwaysOn = false;

        if (!simCountryCode.equals("kr")
                && !simCountryCode.equals("jp")
                && !simCountryCode.equals("")) {
            forceAlwaysOn = true;
        }

        // check CSC feature condition
        boolean cscFeatureOn = false;
        // The owner user reads the settings key, where a value of 1 turns the feature on; other
        // users fall back to the build's country flags.
        if (Util.isOwner()) {
            if (Settings.System.getInt(context.getContentResolver(),
                    "csc_pref_camera_forced_shuttersound_key", 0) == 1) {
                cscFeatureOn = true;
            }
        } else {
            if (Feature.COUNTRY_JAPAN || Feature.COUNTRY_KOREA) {
                cscFeatureOn = true;
            }
        }

        // check final need to on
        forcedShutterSound = cscFeatureOn & !forceAlwaysOn;

        Log.d(TAG, "checkForcedShutterSound : ForcedShutterSound = "
                + forcedShutterSound);
    }

    private void createSoundPoolAsync() {
        soundExecutor.execute(ProfileSoundManager.this::createSoundPool);
    }

    /**
     * Does nothing if a pool exists. The legacy stream type is first set to system, then
     * overwritten according to forcedShutterSound; at most 3 streams play at once.
     */
    private void createSoundPool() {
        if (soundPool != null) {
            return;
        }

        AudioAttributes.Builder builder = SemCompat.semAddAudioTag(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION), "CAMERA");

        // default stream type is STREAM_SYSTEM
        builder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
        if (forcedShutterSound) {
            builder.setLegacyStreamType(SemCompat.semGetStreamType(AudioAttributes.USAGE_NOTIFICATION));
        } else {
            builder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
        }
        AudioAttributes attr = builder.build();
        soundPool = new SoundPool.Builder().setMaxStreams(3)
                .setAudioAttributes(attr)
                .build();
    }

    /**
     * Clears the sample id with the pool so a stale id is not reused.
     */
    private void releaseSoundPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            loadedSoundId = 0;
        }
    }

    /**
     * Blocks the executor thread for up to one second until onLoadComplete fires, so the
     * PlaySoundRunnable queued after it usually finds the sample loaded. On timeout it continues
     * anyway. The latch is recreated on each run, and the load status is ignored.
     */
    private class LoadSoundRunnable implements Runnable, SoundPool.OnLoadCompleteListener {
        private static final int LATCH_COUNT = 1;

        private static final long LOAD_TIME_OUT = 1000;

        private CountDownLatch loadLatch = new CountDownLatch(LATCH_COUNT);

        @Override
        public void run() {
            loadLatch = new CountDownLatch(LATCH_COUNT);
            soundPool.setOnLoadCompleteListener(LoadSoundRunnable.this);
            loadedSoundId = soundPool.load(context, R.raw.shutter, 0);
            try {
                loadLatch.await(LOAD_TIME_OUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException is occurred while loading sound.");
            }
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            loadLatch.countDown();
        }
    }

    /**
     * Plays at the volume captured when playSound was called, on both channels, with priority 0,
     * no loop and normal rate, then records the play time for release.
     */
    private class PlaySoundRunnable implements Runnable {

        private float volume;

        PlaySoundRunnable(float volume) {
            this.volume = volume;
        }

        @Override
        public void run() {
            SemCompat.semSetSituationType(soundPool, loadedSoundId, "stv_shutter");
            soundPool.play(loadedSoundId, volume, volume, 0, 0, 1);
            lastPlayTime = System.currentTimeMillis();
        }
    }
}
