/*
 * Handles capture results for the repeating preview request and forwards them to an optional
 * PreviewStateCallback, which may be null. Each completed result updates the device's latest
 * preview timestamp and is passed on with the camera capability. The first completed result seen
 * by an instance also reports that the preview request was applied. Failures are forwarded only
 * when their reason is REASON_ERROR, and both the abort and the completion of a sequence are
 * reported as the request being removed.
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

class CamDevicePrevCaptureCallback extends CamDeviceCaptureCallback<CamDevice.PreviewStateCallback> {
    /**
     * Starts false and is set on the first completed result, so onPreviewRequestApplied fires at
     * most once per instance, using that first result's sequence id.
     */
    private boolean mIsCaptureRequestApplied;

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // If the result has no sensor timestamp, 0 is stored instead of null.
        mCamDeviceImpl.setLatestPreviewTimestamp(Optional.ofNullable(result.get(CaptureResult.SENSOR_TIMESTAMP)).orElse(0L));
        Optional<CamDevice.PreviewStateCallback> cb = Optional.ofNullable(getForwardCallback());

        if (!mIsCaptureRequestApplied) {
            CLog.i(TAG, "PreviewStateCallback onPreviewRequestApplied - sequenceId %d", result.getSequenceId());
            mIsCaptureRequestApplied = true;
            cb.ifPresent(pcb -> pcb.onPreviewRequestApplied(result.getSequenceId()));
        }

        cb.ifPresent(pcb -> pcb.onPreviewCaptureResult(result, mCamCapability));
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        CLog.v(TAG, "PrevCaptureCallback onCaptureFailed - session %s, request %s, sequenceId %d, frameNumber %d, reason %d",
                Integer.toHexString(System.identityHashCode(session)), Integer.toHexString(System.identityHashCode(request)),
                failure.getSequenceId(), failure.getFrameNumber(), failure.getReason());
        Optional.ofNullable(getForwardCallback())
                .ifPresent(pcb -> {
                    // Failures with any other reason, such as buffers flushed during teardown, are
                    // logged but not forwarded.
                    if (failure.getReason() == CaptureFailure.REASON_ERROR) {
                        pcb.onPreviewRequestError(failure);
                    }
                });
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        Optional.ofNullable(getForwardCallback()).ifPresent(pcb -> {
            // Without the vendor shutter-notification capability, every partial result is
            // forwarded. With it, partials whose shutter-notification key is TRUE are dropped; a
            // missing or FALSE value is still forwarded.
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
        CLog.i(TAG, "PrevCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d",
                Integer.toHexString(System.identityHashCode(session)), sequenceId);
        // An aborted sequence and a completed sequence both mean the same thing to the listener:
        // the request with this sequence id no longer runs.
        Optional.ofNullable(getForwardCallback()).ifPresent(pcb -> pcb.onPreviewRequestRemoved(sequenceId));
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
        CLog.i(TAG, "PrevCaptureCallback onCaptureSequenceCompleted - session %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)), sequenceId, frameNumber);
        Optional.ofNullable(getForwardCallback()).ifPresent(pcb -> pcb.onPreviewRequestRemoved(sequenceId));
    }

    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        // Do not process
    }

    CamDevicePrevCaptureCallback(CamDeviceImpl camDeviceImpl, CamDevice.PreviewStateCallback forwardCallback) {
        super(camDeviceImpl, forwardCallback);
    }
}
