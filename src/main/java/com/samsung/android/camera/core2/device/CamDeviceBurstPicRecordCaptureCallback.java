/*
 * Relays camera2 capture events for a burst of picture requests to two listeners. The burst
 * picture callback gets its calls posted to the device's send-picture handler. The record state
 * callback, taken from the device at construction, is called directly on the capture callback's
 * thread. The first completed result sends one "request applied" notice to both. Each completed
 * result with a sensor timestamp is paired by timestamp with picture data in the device's shared
 * table. When the sequence completes or is aborted, this burst's requests leave the device's
 * request info table and the capture state returns to IDLE.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Capture callback for burst picture requests that also forwards events to the record state callback.
 */
class CamDeviceBurstPicRecordCaptureCallback extends CameraCaptureSession.CaptureCallback {

    private final CamCapability mCamCapability;
    private final CLog.Tag TAG;

    private final CamDeviceImpl mCamDeviceImpl;
    private final CamDevice.RecordStateCallback mRecordStateCallback;
    private final CamDevice.BurstPictureCallback mBurstPictureCallback;
    private final List<CaptureRequest> mCaptureRequestList;
    /**
     * False until the first onCaptureCompleted, so onBurstRequestApplied and
     * onRecordRequestApplied fire once per instance, carrying the sequence id of that first
     * result.
     */
    private boolean mIsCaptureRequestApplied = false;

    CamDeviceBurstPicRecordCaptureCallback(CamDeviceImpl camDeviceImpl,
            CamDevice.BurstPictureCallback burstPictureCallback,
            List<CaptureRequest> captureRequestList) {
        ConditionChecker.checkNotNull(camDeviceImpl, "camDeviceImpl");
        ConditionChecker.checkNotNull(burstPictureCallback, "burstPictureCallback");
        ConditionChecker.checkNotNull(captureRequestList, "captureRequestList");

        mCamDeviceImpl = camDeviceImpl;

        mCamCapability = camDeviceImpl.getCamCapability();
        TAG = camDeviceImpl.getTAG();

        mBurstPictureCallback = burstPictureCallback;
        // Read once here, so this instance keeps notifying the record callback that was latest at
        // construction even if the device later holds another one. It may be null, which is why
        // every use goes through Optional.ofNullable.
        mRecordStateCallback = camDeviceImpl.getLatestRecordStateCallback();
        // Holds this burst's requests as given; both sequence-end handlers remove each of them
        // from the device's picture request info table.
        mCaptureRequestList = captureRequestList;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
            TotalCaptureResult result) {
        CLog.i(TAG,
                "BurstPicRecordCaptureCallback onCaptureCompleted - "
                        + "session %s, request %s, timestamp %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                result.get(CaptureResult.SENSOR_TIMESTAMP),
                result.getSequenceId(),
                result.getFrameNumber()
        );

        // applied request protocol
        if (!mIsCaptureRequestApplied) {
            // The handler may be null, or post may return false when its looper is exiting. Either
            // way the burst callback misses this notice and only an error is logged, while the
            // record callback below is still told.
            Handler sendHandler = mCamDeviceImpl.getSendPictureHandler();
            int sequenceId = result.getSequenceId();
            if (sendHandler == null || !sendHandler
                    .post(() -> mBurstPictureCallback.onBurstRequestApplied(sequenceId))) {
                CLog.e(TAG, "BurstPicRecordCaptureCallback onCaptureCompleted - "
                        + "can't post BurstPictureCallback onBurstRequestApplied");
            }

            // record
            Optional.ofNullable(mRecordStateCallback)
                    .ifPresent(recordStateCallback -> recordStateCallback
                            .onRecordRequestApplied(result.getSequenceId()));
            // Set after both notices, so later results of the sequence go straight to the
            // picture-data step.
            mIsCaptureRequestApplied = true;
        }

        // capture completed protocol
        // picture data
        Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
        if (timestamp != null) {
            // Looked up by the CaptureRequest object itself; the sequence-end handlers remove
            // these entries again.
            CamDeviceUtils.PictureRequestInfo requestInfo = mCamDeviceImpl.getPictureRequestInfoMappingTable()
                    .get(request);
            if (requestInfo == null) {
                CLog.e(TAG, "BurstPicRecordCaptureCallback onCaptureCompleted - "
                        + "requestInfo is null for timeStamp %d", timestamp);
                // Returning here also skips onRecordCaptureResult at the end of the method, so the
                // record callback never sees this result.
                return;
            }
            // putIfAbsent returns the earlier value. If nothing was stored under this timestamp, a
            // new PictureData with the result and request info is stored, null comes back and
            // nothing is sent. If an entry already existed, that entry receives the metadata and
            // is sent. For example, an entry already present at timestamp T is completed and sent
            // when the result for T arrives, while a result that arrives first leaves its own new
            // entry in the table.
            Optional.ofNullable(mCamDeviceImpl.getTimestampToPictureDataMappingTable()
                    .putIfAbsent(timestamp, new CamDeviceUtils.PictureData(result, requestInfo)))
                    .ifPresent(pictureData -> {
                        pictureData.setPictureMetaData(result, requestInfo);
                        mCamDeviceImpl.sendPictureCallback(pictureData);
                    });
        } else {
            // Without a timestamp no picture data can be paired, but the record callback below
            // still gets the result.
            CLog.e(TAG, "BurstPicRecordCaptureCallback onCaptureCompleted - timestamp is null");
        }

        // record
        Optional.ofNullable(mRecordStateCallback)
                .ifPresent(recordStateCallback -> recordStateCallback
                        .onRecordCaptureResult(result, mCamCapability));
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request,
            CaptureFailure failure) {
        CLog.e(TAG,
                "BurstPicRecordCaptureCallback onCaptureFailed - "
                        + "session %s, request %s, sequenceId %d, frameNumber %d, reason %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                failure.getSequenceId(),
                failure.getFrameNumber(),
                failure.getReason()
        );

        // error protocol
        if(failure.getReason() == CaptureFailure.REASON_ERROR) {
            // Only REASON_ERROR failures reach the callbacks; a failure with any other reason,
            // such as REASON_FLUSHED, is only logged above.
            Handler sendHandler = mCamDeviceImpl.getSendPictureHandler();
            if (sendHandler == null ||
                    !sendHandler.post(() -> mBurstPictureCallback.onBurstRequestError(failure))) {
                CLog.e(TAG, "BurstPicRecordCaptureCallback onCaptureFailed - "
                        + "can't post BurstPictureCallback onBurstRequestError");
            }

            // record
            Optional.ofNullable(mRecordStateCallback)
                    .ifPresent(recordStateCallback -> recordStateCallback
                            .onRecordRequestError(failure));
        }
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request,
            CaptureResult partialResult) {
        // record
        if (!mCamCapability.getSamsungFeatureShutterNotificationAvailable()) {
            // Without the shutter-notification feature, every partial result is forwarded to the
            // record callback.
            Optional.ofNullable(mRecordStateCallback)
                    .ifPresent(recordStateCallback -> recordStateCallback
                            .onRecordPartialCaptureResult(partialResult, mCamCapability));
        } else {
            // skip partial results that carry the shutter notification
            Boolean isShutterOn = SemCaptureResult
                    .get(partialResult, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION);
            // The vendor key may be absent and give null; Objects.equals treats null like FALSE,
            // so only partial results flagging the shutter as TRUE are kept from the record
            // callback.
            if (!Objects.equals(isShutterOn, Boolean.TRUE)) {
                Optional.ofNullable(mRecordStateCallback)
                        .ifPresent(recordStateCallback -> recordStateCallback
                                .onRecordPartialCaptureResult(partialResult, mCamCapability));
            }
        }
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        CLog.i(TAG,
                "BurstPicRecordCaptureCallback onCaptureSequenceAborted - "
                        + "session %s, sequenceId %d",
                Integer.toHexString(System.identityHashCode(session)),
                sequenceId
        );
        // Drops each request of this burst from the shared info table, so a result for one of them
        // arriving afterwards takes the requestInfo-null branch in onCaptureCompleted.
        mCaptureRequestList.forEach(request -> mCamDeviceImpl.getPictureRequestInfoMappingTable()
                .remove(request));
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);

        // An abort is reported to the burst callback as onBurstRequestRemoved, the same notice a
        // normal completion sends.
        Handler sendHandler = mCamDeviceImpl.getSendPictureHandler();
        if (sendHandler == null ||
                !sendHandler.post(() -> mBurstPictureCallback.onBurstRequestRemoved(sequenceId))) {
            CLog.e(TAG, "BurstPicRecordCaptureCallback onCaptureSequenceAborted - "
                    + "can't post BurstPictureCallback onBurstRequestRemoved");
        }

        // record
        Optional.ofNullable(mRecordStateCallback)
                .ifPresent(recordStateCallback -> recordStateCallback
                        .onRecordRequestRemoved(sequenceId));
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId,
            long frameNumber) {
        CLog.i(TAG, "BurstPicRecordCaptureCallback onCaptureSequenceCompleted - "
                        + "session %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                sequenceId,
                frameNumber);
        // Same cleanup and notices as onCaptureSequenceAborted, so both ways a sequence can end
        // leave the device IDLE and the table free of this burst's requests.
        mCaptureRequestList.forEach(request -> mCamDeviceImpl.getPictureRequestInfoMappingTable()
                .remove(request));
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);

        Handler sendHandler = mCamDeviceImpl.getSendPictureHandler();
        if (sendHandler == null ||
                !sendHandler.post(() -> mBurstPictureCallback.onBurstRequestRemoved(sequenceId))) {
            CLog.e(TAG, "BurstPicRecordCaptureCallback onCaptureSequenceCompleted - "
                    + "can't post BurstPictureCallback onBurstRequestRemoved");
        }

        // record
        Optional.ofNullable(mRecordStateCallback)
                .ifPresent(recordStateCallback -> recordStateCallback
                        .onRecordRequestRemoved(sequenceId));
    }

    /**
     * Start events are ignored; both listeners are driven only by results, failures and sequence
     * ends.
     */
    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request,
            long timestamp, long frameNumber) {
        // Do nothing
    }
}
