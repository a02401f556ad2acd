/*
 * Extends CameraContext with access to the Engine, lock-task and voice-indicator state, location
 * and battery handling, and hardware key events. Key releases carry a CaptureMethod, but a record
 * key press does not.
 */
package com.samsung.android.aremoji.camera.interfaces;

import android.content.Intent;

public interface ProtectedCameraContext extends CameraContext {
    Engine getEngine();

    boolean isInLockTaskMode();

    void setVoiceIndicatorVisibility(boolean visibility);

    void requestHighAccuracyLocationMode();

    void handleBatteryChanged(Intent batteryChangedIntent);

    void handleShutterKeyReleased(CaptureMethod captureMethod);

    void handleRecordKeyPressed();

    void handleRecordKeyReleased(CaptureMethod captureMethod);
}
