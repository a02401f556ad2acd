/*
 * Carries out two user commands, opening settings and switching the camera, only after a chain of
 * guard checks on the camera context, the engine and the settings. The first failed check logs a
 * warning and returns false, so the command does nothing. When every check passes, settings start
 * through the protected context. A camera switch first prepares a preview animation sized for the
 * facing being switched to and then asks the engine to connect the maker.
 */
package com.samsung.android.aremoji.camera;

import android.util.Log;
import android.widget.Toast;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.CommandInterface;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.ProtectedCameraContext;
import com.samsung.android.aremoji.camera.interfaces.RecordingManager;
import com.samsung.android.aremoji.camera.widget.CameraToast;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.camera.feature.Feature;

class CommandReceiver implements CommandInterface {

  private static final String TAG = "CommandReceiver";

  private ProtectedCameraContext protectedContext;
  private Engine engine;
  private CameraSettings settings;

  CommandReceiver(ProtectedCameraContext protectedContext,
      CameraSettings settings,
      Engine engine) {
    this.protectedContext = protectedContext;
    this.engine = engine;
    this.settings = settings;
  }

  @Override
  public boolean onLaunchSettingsActivity() {
    Log.v(TAG, "onLaunchSettingsActivity");

    // This is the only refusal the user sees, as a toast; the other refusals are only logged.
    if (protectedContext.isCapturing()) {
      CameraToast.makeText(protectedContext.getContext(), R.string.processing_msg,
          Toast.LENGTH_SHORT).show();
      Log.w(TAG, "Now is capturing. Return.");
      return false;
    }

    if (protectedContext.getActivity().isFinishing()) {
      Log.w(TAG, "Now is finishing. Return.");
      return false;
    }

    if (protectedContext.isSettingActivityLaunching()) {
      Log.w(TAG, "Camera settings activity is already launching. Return.");
      return false;
    }

    if (engine.getRecordingManager().getRecordingState() != RecordingManager.RecordingState.IDLE) {
      Log.w(TAG, "Recording state is not idle, return");
      return false;
    }

    // Whatever startCameraSettingActivity reports becomes this command's result.
    return protectedContext.startCameraSettingActivity();
  }

  @Override
  public boolean onSwitchCameraSelect() {
    Log.v(TAG, "onSwitchCameraSelect");

    // The switch needs all of these: a previewing engine, an idle capture state, no running timer,
    // no pressed record key, not play mode, not the main LCD when under-display camera is
    // supported, rear selfie off, an empty request queue, no notification and no preview
    // animation.
    if (!engine.isCurrentState(Engine.State.PREVIEWING)) {
      Log.w(TAG, "Not supported engine state. Return.");
      return false;
    }

    if (!engine.isCurrentCaptureState(Engine.CaptureState.IDLE)) {
      Log.w(TAG, "Not supported capture state. Return.");
      return false;
    }

    if (engine.getShutterTimerManager().isTimerRunning()) {
      Log.w(TAG, "Timer is running. Return.");
      return false;
    }


    if (protectedContext.isRecordKeyPressed()) {
      Log.w(TAG, "Record key is pressed. Return");
      return false;
    }

    if (settings.getArEmojiMode() == CameraSettings.MODE_PLAY) {
      Log.w(TAG, "Not supported in play mode. Return.");
      return false;
    }

    if (Feature.SUPPORT_UNDER_DISPLAY_CAMERA &&
        FoldUtil.isMainLcd(protectedContext.getContext())) {
      Log.w(TAG, "Not supported in under display camera. Return.");
      return false;
    }

    if (settings.getRearSelfie() == CameraSettings.REAR_SELFIE_ON) {
      Log.w(TAG, "Not supported in rear selfie mode. Return.");
      return false;
    }

    if (!engine.isRequestQueueEmpty()) {
      Log.w(TAG, "RequestQueue is not empty. Return.");
      return false;
    }

    if (settings.isNotificationExist()) {
      Log.w(TAG, "Notification is not empty. Return.");
      return false;
    }

    // Any animation type other than NONE blocks the switch, including one already left by an
    // earlier switch.
    if (settings.getPreviewAnimationType() != CameraSettings.PreviewAnimationType.NONE) {
      Log.w(TAG, "Preview animation is running. Return");
      return false;
    }

    // The ratio belongs to the facing being switched to: from front it uses the back preview
    // ratio, otherwise the front one.
    int aspectRatio = settings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT ?
        settings.getBackPreviewRatio() :
        settings.getFrontPreviewRatio();

    // The animation is prepared with the target layout rect before connectMaker is called.
    protectedContext.preparePreviewAnimation(CameraSettings.PreviewAnimationType.SWITCH_CAMERA,
        protectedContext.getPreviewManager().calculatePreviewLayoutRect(aspectRatio));
    engine.connectMaker(true, false);

    return true;
  }
}
