/*
 * Declares control of video recording. It covers creating and releasing a MediaRecorder, then
 * preparing, starting, pausing, resuming, stopping and cancelling a recording, along with
 * availability checks and state queries. Progress reaches registered listeners as RecordingEvent
 * values, as ticks carrying elapsed milliseconds and file size, and as max-duration, max-size and
 * restriction callbacks. RecordingState has in-between stages that RecordingEvent lacks, such as
 * pausing, restarting and switching facing.
 */
package com.samsung.android.aremoji.camera.interfaces;

public interface RecordingManager {
    enum RecordingState {
        IDLE,
        RECORD_STARTING,
        RECORDING,
        RECORD_PAUSING,
        RECORD_STOPPING,
        RECORD_CANCELLING,
        RECORD_RESTARTING,
        SWITCHING_FACING,
    }

    enum RecordingEvent {
        RECORD_STARTED,
        RECORD_RESUMED,
        RECORD_PAUSED,
        RECORD_STOPPED,
        RECORD_CANCELLED
    }

    interface RecordingManagerEventListener {
        void onRecordingEvent(RecordingEvent recordingEvent);
        /**
         * The time recorded so far in milliseconds, and the size of the recording file so far.
         */
        void onRecordingTick(long recordingTimeInMilliSec, long currentFileSize);
        void onRecordingTrackStarted();
        void onRecordingMaxDurationReached();
        void onRecordingMaxFileSizeReached();
        void onStopRecordingRequested();
        void onCancelRecordingRequested();
        void onRecordingRestricted(boolean restricted);
    }

    void start();
    void stop();
    void register(RecordingManagerEventListener listener);
    void unregister(RecordingManagerEventListener listener);
    void startVideoRecording();
    void createMediaRecorder();
    void releaseMediaRecorder();
    void prepareVideoRecording();
    void pauseVideoRecording();
    void resumeVideoRecording();
    void stopVideoRecording();
    void cancelVideoRecording();

    boolean isRecordingControlAvailable();
    boolean isPauseRecordingAvailable();
    boolean isStopRecordingAvailable();
    boolean isRecordingAvailable(boolean showToastMessage);
    boolean isAudioRecordingDisabled();

    int getRecordingStorage();

    long getTotalRecordingTime();
    RecordingState getRecordingState();
    boolean isRecordingRestricted();

    /**
     * Passed as recordingMode, for example to SoundManager.playSound.
     */
    int RECORDING_MODE_NORMAL = 0;

    /**
     * A negative failure code kept apart from Engine's ERROR_* values, which run from -1 to -21.
     */
    int RECORDING_FAIL_NO_INPUT_FRAME = -1007;

    String DB_KEY_RECORDING_TYPE = "recordingtype";
    String DB_KEY_RECORDING_VIDEO_CODEC_INFO = "video_codec_info";
    String DB_KEY_RECORDING_AUDIO_CODEC_INFO = "audio_codec_info";
    /**
     * Collects the three DB_KEY_* strings above into one array, in the order they are declared.
     */
    String[] DB_SEC_MP_RECORDING_KEY_ARRAY = { DB_KEY_RECORDING_TYPE, DB_KEY_RECORDING_VIDEO_CODEC_INFO, DB_KEY_RECORDING_AUDIO_CODEC_INFO };

}
