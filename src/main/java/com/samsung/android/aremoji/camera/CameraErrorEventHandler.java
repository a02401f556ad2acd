/*
 * Turns engine error callbacks into user feedback for the camera activity. It always clears the
 * pending action response first. After that, at most one error is handled until clearErrorHandled
 * is called, and only while the camera is running. Depending on the code, it shows a toast and
 * finishes the camera, opens the camera-busy dialog, or shows a finish-on-error dialog with a
 * code-specific message. The Camera passed in supplies strings, contexts and the dialog manager.
 */
package com.samsung.android.aremoji.camera;

import android.content.Intent;
import android.util.EventLog;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.executor.ActionStateSet;
import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.util.BroadcastUtil;
import com.samsung.android.aremoji.camera.widget.CameraToast;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;

public class CameraErrorEventHandler implements Engine.CameraErrorEventListener {

  private static final String TAG = "ARCameraErrorEventHandler";

  private final Camera camera;
  /**
   * Set by the first error that gets past the running check, and stays set until
   * clearErrorHandled, so later errors are only logged.
   */
  private boolean errorHandled;

  CameraErrorEventHandler(Camera camera) {
    this.camera = camera;
  }

  @Override
  public void finishOnError(int errorType) {
    Log.e(TAG, "finishOnError : " + errorType);

    // Runs before the running and duplicate checks, so the pending response is cleared even when
    // the error is otherwise ignored.
    ActionStateSet.responseCallback(null);

    String title = camera.getString(R.string.warning_msg);
    // Returning here leaves errorHandled false, so an error that arrives after the activity runs
    // again is still handled.
    if (!camera.isRunning()) {
      Log.w(TAG, "finishOnError - return. Activity is not running.");
      return;
    }
    if (errorHandled) {
      Log.w(TAG, "finishOnError : return. error is already handled.");
      return;
    }
    // We need to limit error popup to be called once
    errorHandled = true;

    String msg;
    // Only the -2 case changes this. Every case that sets msg and breaks reaches the shared dialog
    // step at the end with FINISH_ON_ERROR.
    CameraDialogManager.DialogId dialogId = CameraDialogManager.DialogId.FINISH_ON_ERROR;    // set default dialogId
    switch (errorType) {
      case -6:    // Media server died
        msg = camera.getString(R.string.media_server_died_msg);
        break;

      // Like -3 below, this case finishes the camera straight after a toast and skips the dialog
      // step.
      case -4:
        CameraToast.makeText(camera.getContext(), camera.getString(R.string.camera_security_enter),
            Toast.LENGTH_LONG, true).show(false);
        camera.finish();
        return;

      case -3:
        Intent intent = new Intent(EmojiLocalBroadcastManager.ACTION_ERROR_CAMERA_BUSY);
        EmojiLocalBroadcastManager.send(camera.getContext(), intent);
        msg = camera.getString(R.string.camera_busy_msg);
        CameraToast.makeText(camera.getContext(), msg, Toast.LENGTH_LONG, true).show();

        camera.finish();
        return;

      case -11:
        msg = camera.getString(R.string.recording_failed_msg);
        break;

      case -14:
        msg = camera.getString(R.string.buffer_overflow_error_msg);
        break;

      // Shows the busy dialog with no title or message and returns before the visibility check at
      // the end.
      case -2:
        dialogId = CameraDialogManager.DialogId.CAMERA_BUSY;
        camera.getCameraDialogManager().showCameraDialog(dialogId);
        return;

      // Matches the default case in logging a crash event and sending the camera-failed broadcast;
      // only the message differs.
      case -20:
        msg = camera.getString(R.string.unknown_error_callback_msg);
        EventLog.writeEvent(EventLog.getTagCode("am_crash"),
            camera.getPackageName() + " : " + msg + "(" + errorType + ")");
        BroadcastUtil.sendCameraFailedBroadcast(camera.getApplicationContext(), errorType);
        break;

      default:
        msg = camera.getString(R.string.open_hw_failed_msg);
        EventLog.writeEvent(EventLog.getTagCode("am_crash"),
            camera.getPackageName() + " : " + msg + "(" + errorType + ")");
        BroadcastUtil.sendCameraFailedBroadcast(camera.getApplicationContext(), errorType);
        break;
    }

    // Keeps a second dialog with the same id from stacking on one that is already visible.
    if (!camera.getCameraDialogManager().isCameraDialogVisible(dialogId)) {
      camera.getCameraDialogManager().showCameraDialog(dialogId, title, msg);
    }
  }

  /**
   * Lets the next error show feedback again.
   */
  void clearErrorHandled() {
    errorHandled = false;
  }
}
