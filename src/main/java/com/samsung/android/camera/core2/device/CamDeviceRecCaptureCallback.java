/*
 * Relays camera2 capture events for a repeating record request to a RecordStateCallback, dropping
 * each event when getForwardCallback() yields null. The first completed result also reports that
 * the record request was applied, once per instance, guarded by a flag. Later results only forward
 * the result. Failures reach the listener only for REASON_ERROR, and both sequence completion and
 * abort report the sequence as removed.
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

class CamDeviceRecCaptureCallback extends CamDeviceCaptureCallback<CamDevice.RecordStateCallback> {
    /**
     * Set by the first onCaptureCompleted and never cleared, so onRecordRequestApplied fires at
     * most once for the lifetime of this instance, however many repeating frames complete.
     */
    private boolean mIsCaptureRequestApplied;

    CamDeviceRecCaptureCallback(@NonNull CamDeviceImpl camDeviceImpl, CamDevice.RecordStateCallback callback) {
        super(camDeviceImpl, callback);
    }

    /**
     * The start of a capture has no matching RecordStateCallback notification, so it is ignored.
     */
    @Override
    public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp,
            long frameNumber) {
        // Do nothing
    }

    @Override
    public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
            @NonNull CaptureResult partialResult) {
        // A partial result is paired with mCamCapability so the listener can read it against the
        // device's capabilities. With no forward callback, the result is dropped.
        Optional.ofNullable(getForwardCallback())
                .ifPresent(cb -> cb.onRecordPartialCaptureResult(partialResult, mCamCapability));
    }

    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
            @NonNull TotalCaptureResult result) {
        // The callback is read once so that the applied notification and the result notification
        // below go to the same listener.
        CamDevice.RecordStateCallback cb = getForwardCallback();

        // The flag is set even when cb is null. For example, if the first result arrives while no
        // listener is attached, the one-time applied notification is consumed and never sent
        // later.
        if (!mIsCaptureRequestApplied) {
            CLog.i(TAG, "RecordStateCallback onRecordRequestApplied - sequenceId %d",
                    result.getSequenceId());
            mIsCaptureRequestApplied = true;
            Optional.ofNullable(cb).ifPresent(callback -> callback.onRecordRequestApplied(result.getSequenceId()));
        }

        // Every completed result is forwarded, including the first, which comes after its applied
        // notification.
        Optional.ofNullable(cb).ifPresent(callback -> callback.onRecordCaptureResult(result, mCamCapability));
    }

    @Override
    public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
            @NonNull CaptureFailure failure) {
        // Identity hashes in hex tell session and request objects apart in the log without relying
        // on their toString.
        CLog.v(TAG, "RecCaptureCallback onCaptureFailed - session %s, request %s, sequenceId %d, "
                        + "frameNumber %d, reason %d", Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)), failure.getSequenceId(),
                failure.getFrameNumber(), failure.getReason());

        Optional.ofNullable(getForwardCallback()).ifPresent(cb -> {
            // Failures with any other reason, such as REASON_FLUSHED, are logged above but not
            // forwarded.
            if (failure.getReason() == CaptureFailure.REASON_ERROR) {
                cb.onRecordRequestError(failure);
            }
        });
    }

    @Override
    public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId, long frameNumber) {
        CLog.i(TAG, "RecCaptureCallback onCaptureSequenceCompleted - session %s, sequenceId %d, "
                        + "frameNumber %d", Integer.toHexString(System.identityHashCode(session)), sequenceId,
                frameNumber);
        // Completion and abort both map to onRecordRequestRemoved, so the listener cannot tell
        // them apart and learns only that the sequence id is finished.
        Optional.ofNullable(getForwardCallback()).ifPresent(callback -> callback.onRecordRequestRemoved(sequenceId));
    }

    @Override
    public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
        CLog.i(TAG, "RecCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d",
                Integer.toHexString(System.identityHashCode(session)), sequenceId);
        Optional.ofNullable(getForwardCallback()).ifPresent(callback -> callback.onRecordRequestRemoved(sequenceId));
    }
}
