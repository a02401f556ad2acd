/*
 * Handles capture results for a single preview capture and forwards them to an optional
 * PreviewStateCallback. Like the repeating preview callback, it records the latest preview
 * timestamp, forwards full and partial results, and forwards only REASON_ERROR failures. It never
 * reports that a request was applied, and it only logs the end of a sequence without telling the
 * listener.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Objects;
import java.util.Optional;

class CamDevicePrevSingleCaptureCallback extends CamDeviceCaptureCallback<CamDevice.PreviewStateCallback> {

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // The sensor timestamp falls back to 0 when absent, and the timestamp is updated before
        // the listener sees the result.
        mCamDeviceImpl.setLatestPreviewTimestamp(Optional.ofNullable(result.get(CaptureResult.SENSOR_TIMESTAMP)).orElse(0L));
        Optional<CamDevice.PreviewStateCallback> cb = Optional.ofNullable(getForwardCallback());

        cb.ifPresent(pcb -> pcb.onPreviewCaptureResult(result, mCamCapability));
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        // Failures are logged at warning level here, while the repeating preview callback logs
        // them as verbose.
        CLog.w(TAG, "PrevSingleCaptureCallback onCaptureFailed - session %s, request %s, sequenceId %d, frameNumber %d, reason %d",
                Integer.toHexString(System.identityHashCode(session)), Integer.toHexString(System.identityHashCode(request)),
                failure.getSequenceId(), failure.getFrameNumber(), failure.getReason());
        Optional.ofNullable(getForwardCallback())
                .ifPresent(pcb -> {
                    // Only REASON_ERROR reaches onPreviewRequestError; other failure reasons are
                    // just logged.
                    if (failure.getReason() == CaptureFailure.REASON_ERROR) {
                        pcb.onPreviewRequestError(failure);
                    }
                });
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        Optional.ofNullable(getForwardCallback()).ifPresent(pcb -> {
            // Partial results are filtered the same way as for repeating preview: when the
            // shutter-notification capability is present, a partial whose key is TRUE is not
            // forwarded.
            if (!mCamCapability.getSamsungFeatureShutterNotificationAvailable()) {
                pcb.onPreviewPartialCaptureResult(partialResult, mCamCapability);
            } else if (!Objects.equals(SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION), Boolean.TRUE)) {
                // Forward partial metadata other than the control shutter notification
                pcb.onPreviewPartialCaptureResult(partialResult, mCamCapability);
            }
        });
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        // Unlike the repeating preview callback, neither abort nor completion calls
        // onPreviewRequestRemoved.
        CLog.i(TAG, "PrevSingleCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d",
                Integer.toHexString(System.identityHashCode(session)), sequenceId);
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
        CLog.i(TAG, "PrevSingleCaptureCallback onCaptureSequenceCompleted - session %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)), sequenceId, frameNumber);
    }

    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        // Do not process
    }

    CamDevicePrevSingleCaptureCallback(CamDeviceImpl camDeviceImpl, CamDevice.PreviewStateCallback forwardCallback) {
        super(camDeviceImpl, forwardCallback);
    }
}
