/*
 * Relays camera2 capture events for a single record capture to a RecordStateCallback, dropping
 * each event when getForwardCallback() yields null. Partial and full results are forwarded with
 * the device capability. Failures are forwarded only for REASON_ERROR. It keeps no state and sends
 * no applied or removed notifications, so sequence completion and abort are only logged.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Optional;

class CamDeviceRecSingleCaptureCallback extends CamDeviceCaptureCallback<CamDevice.RecordStateCallback> {
    CamDeviceRecSingleCaptureCallback(@NonNull CamDeviceImpl camDeviceImpl, CamDevice.RecordStateCallback callback) {
        super(camDeviceImpl, callback);
    }

    /**
     * The start of a capture has no matching notification here, so it is ignored.
     */
    @Override
    public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp,
            long frameNumber) {
        // Do nothing
    }

    @Override
    public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
            @NonNull CaptureResult partialResult) {
        // Partial results are forwarded as they arrive, each paired with mCamCapability.
        Optional.ofNullable(getForwardCallback())
                .ifPresent(cb -> cb.onRecordPartialCaptureResult(partialResult, mCamCapability));
    }

    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
            @NonNull TotalCaptureResult result) {
        // Every completed result goes straight to the listener, with no one-time applied
        // notification before it.
        Optional.ofNullable(getForwardCallback())
                .ifPresent(cb -> cb.onRecordCaptureResult(result, mCamCapability));
    }

    @Override
    public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
            @NonNull CaptureFailure failure) {
        // Logged at warning level, with identity hashes in hex to tell session and request objects
        // apart.
        CLog.w(TAG, "RecSingleCaptureCallback onCaptureFailed - session %s, request %s, sequenceId %d, "
                        + "frameNumber %d, reason %d", Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)), failure.getSequenceId(),
                failure.getFrameNumber(), failure.getReason());
        Optional.ofNullable(getForwardCallback()).ifPresent(cb -> {
            // Only REASON_ERROR failures reach the listener. Other reasons, such as
            // REASON_FLUSHED, stop at the log above.
            if (failure.getReason() == CaptureFailure.REASON_ERROR) {
                cb.onRecordRequestError(failure);
            }
        });
    }

    @Override
    public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId,
            long frameNumber) {
        // No onRecordRequestRemoved is sent here, so for single captures the end of a sequence is
        // visible only in the log.
        CLog.i(TAG, "RecSingleCaptureCallback onCaptureSequenceCompleted - session %s, sequenceId %d, "
                        + "frameNumber %d", Integer.toHexString(System.identityHashCode(session)), sequenceId,
                frameNumber);
    }

    @Override
    public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
        // An aborted sequence is likewise only logged and not forwarded.
        CLog.i(TAG, "RecSingleCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d",
                Integer.toHexString(System.identityHashCode(session)), sequenceId);
    }
}
