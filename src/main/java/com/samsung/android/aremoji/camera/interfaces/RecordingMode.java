/*
 * Declares start, stop and cancel operations for recording, plus a snapshot-availability query.
 */
package com.samsung.android.aremoji.camera.interfaces;

public interface RecordingMode {

    void startRecording();

    void stopRecording();

    void cancelRecording();

    boolean isSnapShotAvailable();
}
