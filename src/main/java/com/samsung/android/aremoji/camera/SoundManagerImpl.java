/*
 * Plays short camera sounds from a SoundPool and manages audio focus and output routing for the
 * camera. All SoundPool work runs on a single-thread executor created by startThreadPool, which
 * must be called before playSound or stopSound; it queues the forced-shutter check and then pool
 * creation, so the pool's stream type sees the final forced flag. Loads, plays and stops then run
 * in call order, sharing the per-SoundId arrays loadedSoundIds and streamIds. release drains the
 * executor, waits out a short tail after the last play, frees the pool and abandons audio focus.
 */
package com.samsung.android.aremoji.camera;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseIntArray;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.ProtectedCameraContext;
import com.samsung.android.aremoji.camera.interfaces.SoundManager;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.camera.feature.Feature;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.samsung.android.compat.SemCompat;

class SoundManagerImpl implements SoundManager {
    private static final String TAG = "SoundManager";
    /**
     * Maps SoundId ordinals to raw resources; a SoundId without an entry gets 0 from get.
     */
    private static final SparseIntArray soundResourceMap = buildSoundResourceMap();

    private ProtectedCameraContext cameraContext;
    private ThreadPoolExecutor threadPool;
    private AudioManager audioManager;
    private SoundPool soundPool;
    /**
     * Last stream id returned by play for each SoundId ordinal, read by StopSoundRunnable.
     */
    private final int[] streamIds = new int[SoundManager.SoundId.values().length];
    /**
     * Sample id for each SoundId ordinal; 0 means not loaded, and releaseSoundPool resets every
     * entry to 0.
     */
    private final int[] loadedSoundIds = new int[SoundManager.SoundId.values().length];
    private AudioFocusRequest audioFocusRequest;
    /**
     * Set true by checkForcedShutterSound when the network country is neither Korea, Japan nor
     * empty; nothing sets it back to false.
     */
    private boolean isOutsideKoreaJapan = false;
    private boolean forcedShutterSound = false;
    /**
     * Wall-clock time of the last play, used by release to keep the pool alive briefly.
     */
    private long lastPlayTime = 0;

    SoundManagerImpl(ProtectedCameraContext context) {
        cameraContext = context;

        // Losses and gains are rebroadcast locally as ACTION_AUDIOFOCUS_LOSS or
        // ACTION_AUDIOFOCUS_GAIN; ducking codes fall into the default branch and are only logged.
        AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                Log.v(TAG, "onAudioFocusChange : " + focusChange);
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS:
                        EmojiLocalBroadcastManager.send(cameraContext.getContext(), new Intent(EmojiLocalBroadcastManager.ACTION_AUDIOFOCUS_LOSS));
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        EmojiLocalBroadcastManager.send(cameraContext.getContext(), new Intent(EmojiLocalBroadcastManager.ACTION_AUDIOFOCUS_GAIN));
                        break;
                    default:
                        Log.w(TAG, "Unknown audio focus change code," + focusChange);
                }
            }
        };
        // The same request object is passed to both requestAudioFocus and
        // abandonAudioFocusRequest, which is how AudioManager pairs them.
        audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setOnAudioFocusChangeListener(audioFocusListener)
                .setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                .build()
                )
                .build();
    }

    private static SparseIntArray buildSoundResourceMap() {
        SparseIntArray map = new SparseIntArray();
        map.append(SoundManager.SoundId.SINGLE_SHUTTER.ordinal(), R.raw.shutter);
        map.append(SoundManager.SoundId.RECORDING_START.ordinal(), R.raw.cam_start);
        map.append(SoundManager.SoundId.RECORDING_STOP.ordinal(), R.raw.cam_stop);
        map.append(SoundManager.SoundId.TIMER_TICK.ordinal(), R.raw.camera_timer);
        map.append(SoundManager.SoundId.TIMER_TICK_2SEC.ordinal(), R.raw.camera_timer_2sec);
        return map;
    }

    /**
     * Recording start and stop use the notification stream and every other sound the music stream;
     * this choice drives both the volume lookup in playSound and the situation string in
     * PlaySoundRunnable.
     */
    public static int getAudioStreamType(SoundId soundId) {
        int stream;
        switch(soundId) {
            case RECORDING_START:
            case RECORDING_STOP:
                stream = AudioManager.STREAM_NOTIFICATION;
                break;
            default:
                stream = AudioManager.STREAM_MUSIC;
        }
        return stream;
    }

    @Override
    public void requestAudioFocus() {
        Log.v(TAG, "requestAudioFocus");
        // AudioManager is fetched lazily by whichever method needs it first.
        if( audioManager == null )
            audioManager = (AudioManager) cameraContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(audioFocusRequest);
    }

    @Override
    public void abandonAudioFocus() {
        Log.v(TAG, "abandonAudioFocus");
        if( audioManager == null )
            audioManager = (AudioManager) cameraContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocusRequest(audioFocusRequest);
    }

    @Override
    public boolean isAudioRecordingActive() {
        if( audioManager == null )
            audioManager = (AudioManager) cameraContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        return SemCompat.semIsRecordActive(audioManager, -1);
    }

    @Override
    public boolean isMusicActive() {
        if( audioManager == null )
            audioManager = (AudioManager) cameraContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isMusicActive();
    }

    @Override
    public void stopSound(SoundId soundId) {
        int id = soundId.ordinal();
        Log.v(TAG, "stopSound - soundId:" + id);

        // Returns early without a pool; otherwise the stop runs on the executor after any earlier
        // queued play.
        if (soundPool == null) {
            Log.w(TAG, "stopSound - mSoundPool is null");
            return;
        }

        threadPool.execute(new StopSoundRunnable(id));
    }

    @Override
    public void switchAudioChannelDirection(int rotationAngle) {
        Log.v(TAG, "switchAudioChannelDirection : " + rotationAngle);
        if( audioManager == null )
            audioManager = (AudioManager) cameraContext.getContext().getSystemService(Context.AUDIO_SERVICE);

        // 90 and 180 degrees set tx_inversion=1; 0, 270 or any other value sets 0.
        boolean isReverse = rotationAngle == 90 || rotationAngle == 180;
        audioManager.setParameters("tx_inversion=" + (isReverse ? "1" : "0"));
    }

    void startThreadPool() {
        // Core and maximum size 1 with an unbounded queue give strict first-in, first-out
        // execution on one thread.
        threadPool = new ThreadPoolExecutor(1, 1,
                10L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
        // The forced check is queued before pool creation because initSoundPool picks its stream
        // type from the forced flag.
        scheduleForcedShutterCheck();
        scheduleSoundPoolInit();
    }

    @Override
    public void playSound(SoundId soundId, int loop) {
        Log.v(TAG, "playSound - soundId:" + soundId + ", loop:" + loop);
        // Returns early when sound is turned off, a call is active without forced sound, or the
        // pool or executor is missing; the pool exists only after the queued init has run, so
        // calls before that are dropped.
        if (!isPlaySoundAvailable()) {
            Log.v(TAG, "playSound : play sound is not available. Return.");
            return;
        }
        if( audioManager == null )
            audioManager = (AudioManager) cameraContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Volume is read on the calling thread when the play is requested, not when it runs.
        float volume = SemCompat.semGetSituationVolume(audioManager, getAudioStreamType(soundId), 0);

        // Queuing the load ahead of the play on the single thread means the play starts only after
        // the load completes or its one-second wait ends.
        if (!isSoundLoaded(soundId)) {
            threadPool.execute(new LoadSoundRunnable(soundId));
        }
        threadPool.execute(new PlaySoundRunnable(soundId, volume, loop));
    }

    void release() {
        Log.d(TAG, "release");

        // Without an executor it only logs and returns, so the pool and audio focus are left as
        // they are.
        if (threadPool == null) {
            Log.w(TAG, "release - mThreadPool is null");
            return;
        }

        // shutdown lets already queued loads and plays finish; the loop keeps waiting in
        // one-second steps, even after an interrupt, until the executor has terminated.
        threadPool.shutdown();

        boolean terminated = false;
        while (!terminated) {
            try {
                terminated = threadPool.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "awaitTermination of sound manager thread pool interrupted.");
            }
        }

        // Wait until 600 ms have passed since the last play() call.
        long sleepTime = 0;
        // Example: a last play 250 ms ago gives a 350 ms sleep; a gap of 600 ms or more, or a
        // negative one after a clock change, gives none.
        long elapsed = System.currentTimeMillis() - lastPlayTime;
        if (elapsed < 600 && elapsed >= 0) {
            sleepTime = 600 - elapsed;
        }
        if (sleepTime != 0) {
            Log.d(TAG, "release : need to wait(" + sleepTime + ")");
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                Log.e(TAG, "release : InterruptedException.");
            }
        }
        Log.d(TAG, "release : terminated.");
        releaseSoundPool();

        abandonAudioFocus();
    }

    private boolean isPlaySoundAvailable() {
        if (Feature.ENABLE_SHUTTER_SOUND_MENU) {
            // With the shutter sound menu feature enabled, a shutter sound setting of 0 silences
            // every sound.
            if (cameraContext.getCameraSettings().getShutterSound() == 0) {
                Log.v(TAG, "isPlaySoundAvailable : Sound option is turned off.");
                return false;
            }
        }

        // Forced shutter sound overrides the active-call check.
        if ((cameraContext.getCameraSettings().getCallStatus() == CameraSettings.CALL_STATUS_ON)
                && !isForcedShutterSound()) {
            Log.v(TAG, "isPlaySoundAvailable : There is ongoing call.");
            return false;
        }

        if (soundPool == null) {
            Log.w(TAG, "isPlaySoundAvailable : SoundPool is null.");
            return false;
        }

        if (threadPool == null) {
            Log.w(TAG, "isPlaySoundAvailable : Queue is not running.");
            return false;
        }

        return true;
    }

    private void scheduleForcedShutterCheck() {
        threadPool.execute(()-> checkForcedShutterSound());
    }

    private void checkForcedShutterSound() {
        TelephonyManager tm = (TelephonyManager) cameraContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String networkCode = tm.getNetworkCountryIso();

        // An empty country code counts the same as Korea or Japan.
        if (!(networkCode.equals("kr") || networkCode.equals("jp") || networkCode.equals(""))) {
            isOutsideKoreaJapan = true;
        }

        // Owner users read the forced flag from a system setting; other users take it from the
        // build's Japan or Korea country flags.
        if (Util.isOwner()) {
            forcedShutterSound = Settings.System.getInt(cameraContext.getContext().getContentResolver(),
                    "csc_pref_camera_forced_shuttersound_key",
                    0) == 1;
        } else {
            forcedShutterSound = Feature.COUNTRY_JAPAN || Feature.COUNTRY_KOREA;
        }

        // Display CameraDialog about FORCED_SOUND_WAIVER_CONDITION_DLG
        if (isOutsideKoreaJapan && forcedShutterSound && CameraDialog.isForcedSoundWaiverConditionDialogEnabled(cameraContext.getContext())) {
            // Reached only when sound would be forced while the network is outside Korea and Japan
            // and the waiver dialog is enabled; the flag is cleared right after.
            String forcedSoundWaiverConditionString = cameraContext.getContext().getString(R.string.forced_sound_waiver_condition_message);
            cameraContext.getCameraDialogManager().showCameraDialog(CameraDialogManager.DialogId.FORCED_SOUND_WAIVER_CONDITION_DLG,
                                                                    null, forcedSoundWaiverConditionString);
        }

        // Example: network "us" with the setting at 1 yields false, while network "kr" keeps the
        // setting's value.
        forcedShutterSound = forcedShutterSound && !isOutsideKoreaJapan;
        Log.d(TAG, "checkForcedShutterSound : ForcedShutterSound = " + forcedShutterSound);
    }

    boolean isForcedShutterSound() {
        return forcedShutterSound;
    }

    private void scheduleSoundPoolInit() {
        threadPool.execute(()-> initSoundPool());
    }

    private void initSoundPool() {
        // An existing pool is kept, so a repeated init does nothing.
        if (soundPool != null) {
            return;
        }
        AudioAttributes.Builder audioattributesBuilder = new AudioAttributes.Builder();
        audioattributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        audioattributesBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
        SemCompat.semAddAudioTag(audioattributesBuilder, "CAMERA");

        // Forced sound uses the stream type that semGetStreamType reports for notification usage;
        // otherwise the system stream is used.
        if (isForcedShutterSound()) {
            audioattributesBuilder.setLegacyStreamType(SemCompat.semGetStreamType(AudioAttributes.USAGE_NOTIFICATION));
        } else {
            audioattributesBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
        }

        AudioAttributes audioAttributes = audioattributesBuilder.build();

        // At most three streams play at once.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(audioAttributes)
                .build();
    }

    private boolean isSoundLoaded(SoundId id) {
        return loadedSoundIds[id.ordinal()] != 0;
    }

    private void releaseSoundPool() {
        if (soundPool != null) {
            // Clearing loadedSoundIds after release makes the next play reload each sample into a
            // new pool.
            soundPool.release();
            soundPool = null;

            for(int i = 0; i < SoundId.values().length; i++) {
                loadedSoundIds[i] = 0;
            }
        }
    }

    private class PlaySoundRunnable implements Runnable {
        private SoundId soundId;
        private float volume;
        private int loop;

        PlaySoundRunnable (SoundId soundId, float volume, int loop) {
            this.soundId = soundId;
            this.volume = volume;
            this.loop = loop;
        }

        @Override
        public void run() {
            // The situation follows the stream type: notification-stream sounds get
            // stv_camcording_start, the rest stv_shutter.
            String situation = (getAudioStreamType(soundId) == AudioManager.STREAM_NOTIFICATION) ?
                    "stv_camcording_start" : "stv_shutter";
            SemCompat.semSetSituationType(soundPool, loadedSoundIds[soundId.ordinal()], situation);
            // Plays at priority 0 and normal rate with loop passed through, so 0 plays once and -1
            // repeats until stopped; the returned stream id is kept for stopSound.
            streamIds[soundId.ordinal()] = soundPool.play(loadedSoundIds[soundId.ordinal()],
                    volume, volume,  // scalar volume value
                    0, loop, 1.0f);
            lastPlayTime = System.currentTimeMillis();
            Log.v(TAG, "SoundPool.play - soundId:" + soundId
                    + ", streamId:" + streamIds[soundId.ordinal()] + ", situation: " + situation);
        }
    }

    private class StopSoundRunnable implements Runnable {
        private int soundIndex;

        StopSoundRunnable(int index) {
            this.soundIndex = index;
        }

        @Override
        public void run() {
            // Stops only the most recent stream recorded for this sound.
            soundPool.stop(streamIds[soundIndex]);
            Log.v(TAG, "SoundPool.stop - channelId:" + streamIds[soundIndex]);
        }
    }

    /**
     * Loads one sample and blocks the executor thread until the pool reports completion or one
     * second passes.
     */
    private class LoadSoundRunnable implements Runnable, SoundPool.OnLoadCompleteListener {
        private CountDownLatch loadedLatch;
        private SoundId soundId;

        LoadSoundRunnable(SoundId soundId) {
            this.loadedLatch = new CountDownLatch(1);
            this.soundId = soundId;
        }

        @Override
        public void run() {
            // Each run gets a fresh latch, replacing the one built in the constructor.
            loadedLatch = new CountDownLatch(1);
            soundPool.setOnLoadCompleteListener(this);
            // The sample id is stored at once, before loading finishes, so isSoundLoaded already
            // reports the sound as loaded.
            loadedSoundIds[soundId.ordinal()] = soundPool.load(cameraContext.getContext(), soundResourceMap.get(soundId.ordinal()), 0);
            try {
                // A timeout or interrupt does not cancel the play task queued behind this one; it
                // runs regardless.
                loadedLatch.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException is occurred while loading sound.");
            }
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // Counts down for any completion callback, whatever its sample id or status.
            loadedLatch.countDown();
        }
    }
}
