/*
 * Receives engine lifecycle callbacks for preview, capture and recording and passes each on to the
 * Camera. It lazy-loads components and sends in-app broadcasts once per preview cycle, and it
 * updates the latest media after saves. It also stops and restarts voice recognition and adjusts
 * audio around video recording. The previewCompleted and previewRequested flags are guarded by
 * lock and cleared by resetPreviewFlags, so the one-time work can run again. When recording is
 * prepared, resetTask is posted to run 500 ms later and re-enable audio restriction.
 * onVideoRecordingFinished removes it, so it never fires if recording ends first.
 */
package com.samsung.android.aremoji.camera;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.provider.CameraOrientationEventManager;
import com.samsung.android.aremoji.camera.provider.VoiceAssistantManager;
import com.samsung.android.aremoji.camera.util.BroadcastUtil;
import com.samsung.android.aremoji.camera.widget.CameraToast;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.sec.android.app.TraceWrapper;

class CameraGenericEventHandler implements Engine.GenericEventListener {

  private static final String TAG = "ARCameraGenericEventHandler";

  private final Object lock = new Object();
  /**
   * Kept as a single field because removeCallbacks matches Runnables by identity; a new method
   * reference each time would never be removed.
   */
  private final Runnable resetTask = this::resetCameraState;

  private Camera camera;
  /**
   * Each flag is set by the first matching callback in a preview cycle and read or written under
   * lock.
   */
  private boolean previewCompleted = false;
  private boolean previewRequested = false;

  CameraGenericEventHandler(Camera camera) {
    this.camera = camera;
  }

  private void resetCameraState() {
    if (camera == null) {
      return;
    }
    camera.enableAudioRestriction(true);
  }

  void resetPreviewFlags() {
    synchronized (lock) {
      previewCompleted = false;
      previewRequested = false;
    }
  }

  @Override
  public void onInitializeMakerCompleted() {
    Log.v(TAG, "onInitializeMakerCompleted");
    if (Util.isScreenReaderActive(camera) || Util.isTalkBackServiceActive(camera)) {
      VoiceAssistantManager.getInstance(camera).speakModeAndCameraFacing();
    }

  }

  @Override
  public void onPictureSaved(Engine.ContentData data) {
    Log.v(TAG, "onPictureSaved - start");

    // Once the activity is destroyed nothing runs, including the media update, the broadcast and
    // the end of the capture trace.
    if (camera.isDestroyed()) {
      return;
    }

    // In create mode the capture data goes only to the main fragment, and the normal post-save
    // steps are skipped.
    if (camera.getCameraSettings().getCreateMode() == CameraSettings.CREATE_MODE_ON) {
      camera.getMainFragment().onEmojiMakerPictureSaved(data.getCaptureData());
      return;
    }

    // update latest media and capture
    camera.updateLatestMediaAndCapture();
    camera.requestSystemKeyEvents(false);

    Intent intent = new Intent(EmojiLocalBroadcastManager.ACTION_PICTURE_SAVED);
    EmojiLocalBroadcastManager.send(camera.getContext(), intent);
    Log.v(TAG, "onPictureSaved - end");
    Log.i("ARCameraPerformance",
        "Capture - TakePictureSequence : End[" + System.currentTimeMillis() + "]");
    TraceWrapper.asyncTraceEnd("TakePictureSequence", 0);
  }

  @Override
  public void onPictureSavingFailed() {
    Log.v(TAG, "onPictureSavingFailed");

    // Only a failed save to MMC changes anything: the user is told and storage switches to the
    // phone for later saves. A failure on phone storage is only logged.
    if (camera.getCameraSettings().getStorage() == CameraSettings.STORAGE_MMC) {
      CameraToast.makeText(camera.getContext(), R.string.cannot_write_file,
          Toast.LENGTH_SHORT).show();

      camera.getCameraSettings().setStorage(CameraSettings.STORAGE_PHONE);
    }
  }

  @Override
  public void onStartPreviewCompleted() {
    Log.v(TAG, "onStartPreviewCompleted");
    synchronized (lock) {
      // Repeated completion callbacks in the same cycle trigger lazyLoadComponents only once;
      // resetPreviewFlags re-arms it.
      if (!previewCompleted) {
        previewCompleted = true;
        camera.lazyLoadComponents();
      }
    }
  }

  @Override
  public void onStartPreviewRequested() {
    Log.v(TAG, "onStartPreviewRequested");
    synchronized (lock) {
      // As with completion, only the first request after a reset sends the in-app broadcasts.
      if (!previewRequested) {
        previewRequested = true;
        camera.sendInAppBroadcasts();
      }
    }
  }

  @Override
  public void onSwitchCameraPrepared(int cameraId) {
    Log.v(TAG, "onSwitchCameraPrepared");
    camera.getCameraSettings().setCameraId(cameraId);
  }

  @Override
  public void onVideoRecordingFinished() {
    Log.d(TAG, "onVideoRecordingFinished");

    // Cancelling resetTask below and turning audio restriction off here keeps the delayed task
    // from turning it back on after recording ends.
    camera.restartInactivityTimer();
    camera.getSoundManager().switchAudioChannelDirection(0);
    camera.enableAudioRestriction(false);
    if (camera.getMainHandler() != null) {
      camera.getMainHandler().removeCallbacks(resetTask);
    }

    // Restarts recognition whether or not onVideoRecordingPrepared stopped it.
    camera.startVoiceRecognizer();
  }

  @Override
  public void onVideoRecordingPrepared() {
    Log.v(TAG, "onVideoRecordingPrepared - start");

    BroadcastUtil.sendAppInAppBroadcast(camera.getApplicationContext());
    // Voice recognition is stopped if voice control is on or audio recording is already active.
    if (camera.getCameraSettings().getVoiceControl() == CameraSettings.VOICE_CONTROL_ON
        || camera.getSoundManager().isAudioRecordingActive()) {
      camera.stopVoiceRecognizer();
    }

    // Removing before posting leaves at most one pending resetTask, which fires 500 ms after the
    // latest prepare.
    if (camera.getMainHandler() != null) {
      camera.getMainHandler().removeCallbacks(resetTask);
      camera.getMainHandler().postDelayed(resetTask, 500);
    }

    // Set audio input direction for recording
    camera.getSoundManager().switchAudioChannelDirection(
        CameraOrientationEventManager.getInstance(camera.getContext()).getLastOrientation());

    // Show a toast message if headset is plugged
    if (camera.isHeadsetPlugged() && !camera.getEngine().getRecordingManager()
        .isAudioRecordingDisabled()) {
      Log.d(TAG, "Headset with microphone is plugged");
      CameraToast.makeText(camera.getContext(), R.string.recording_using_earphone_mic,
          Toast.LENGTH_SHORT).show();
    }

    Log.v(TAG, "onVideoRecordingPrepared - end");
  }

  boolean isPreviewCompleted() {
    return previewCompleted;
  }

  @Override
  public void onVideoSaved(Engine.ContentData data) {
    camera.updateLatestMediaAndCapture();
  }

}
