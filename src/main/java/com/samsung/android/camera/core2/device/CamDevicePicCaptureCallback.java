/*
 * Turns camera2 capture callbacks for single-picture requests into PictureCallback events:
 * shutter, picture metadata, errors and sequence completion. Each completed request's
 * PictureRequestInfo is taken out of the device's shared request table, and the result is matched
 * to picture data through the device's timestamp table. The shutter comes from a partial result
 * carrying the vendor shutter flag when the capability offers one, otherwise from
 * onCaptureStarted. Completions are handled as they arrive, with no deferral and no ordering
 * against the shutter.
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

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class CamDevicePicCaptureCallback extends CameraCaptureSession.CaptureCallback {
    /**
     * Supplies the shared request and timestamp tables, the shutter and picture handlers and the
     * capture state used by every callback here.
     */
    private final CamDeviceImpl mCamDeviceImpl;
    private final CamDevice.PictureCallback mPictureCallback;
    private final CamCapability mCamCapability;
    private final CLog.Tag TAG;

    /**
     * Rejects null arguments up front; capability and log tag are read once and kept for the
     * lifetime of this callback.
     */
    CamDevicePicCaptureCallback(CamDeviceImpl camDeviceImpl, CamDevice.PictureCallback callback) {
        ConditionChecker.checkNotNull(camDeviceImpl, "camDeviceImpl");
        ConditionChecker.checkNotNull(callback, "pictureCallback");
        mCamDeviceImpl = camDeviceImpl;
        mCamCapability = camDeviceImpl.getCamCapability();
        TAG = camDeviceImpl.getTAG();
        mPictureCallback = callback;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session,
                                   CaptureRequest request,
                                   TotalCaptureResult result) {
        CLog.i(TAG, "PicCaptureCallback onCaptureCompleted - session %s, request %s, timestamp %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                result.get(CaptureResult.SENSOR_TIMESTAMP),
                result.getSequenceId(),
                result.getFrameNumber());
        // The entry is removed immediately because nothing here waits for the shutter before
        // handling a completion.
        CamDeviceUtils.PictureRequestInfo requestInfo = mCamDeviceImpl.getPictureRequestInfoMappingTable().remove(request);
        if (requestInfo == null) {
            CLog.e(TAG, "PicCaptureCallback onCaptureCompleted - requestInfo is null");
            return;
        }

        Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
        if (timestamp != null) {
            // A prior entry for this timestamp means it is completed with this result's metadata
            // and sent. Otherwise the new PictureData is left in the table and nothing is sent
            // from here.
            CamDeviceUtils.PictureData populatedPicData = mCamDeviceImpl.getTimestampToPictureDataMappingTable().putIfAbsent(
                    timestamp,
                    new CamDeviceUtils.PictureData(result, requestInfo));
            Optional.ofNullable(populatedPicData).ifPresent(pictureData -> {
                pictureData.setPictureMetaData(result, requestInfo);
                mCamDeviceImpl.sendPictureCallback(pictureData);
            });
        } else {
            // Without a sensor timestamp the result cannot be matched, so it is dropped after
            // logging.
            CLog.e(TAG, "PicCaptureCallback onCaptureCompleted - timestamp is null");
        }
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session,
                                CaptureRequest request,
                                CaptureFailure failure) {
        CLog.e(TAG, "PicCaptureCallback onCaptureFailed - session %s, request %s, sequenceId %d, frameNumber %d, reason %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                failure.getSequenceId(),
                failure.getFrameNumber(),
                failure.getReason());
        // The removal's return value is ignored, so the error is posted even for a request missing
        // from the table.
        mCamDeviceImpl.getPictureRequestInfoMappingTable().remove(request);

        if (!mCamDeviceImpl.isClosed()) {
            Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
            // Unlike the burst callback, onError gets only the failure, with no request index or
            // total.
            if (sendPictureHandler == null || !sendPictureHandler.post(() ->
                            mPictureCallback.onError(failure)
            )) {
                CLog.e(TAG, "PicCaptureCallback onCaptureFailed - can't post PictureCallback onError");
            }
        } else {
            CLog.e(TAG, "PicCaptureCallback onCaptureFailed - device is closed");
        }
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session,
                                    CaptureRequest request,
                                    CaptureResult partialResult) {
        CLog.i(TAG, "PicCaptureCallback onCaptureProgressed - session %s, request %s, sequenceId %d, frameNumber %d, shutter %b",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                partialResult.getSequenceId(),
                partialResult.getFrameNumber(),
                SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION));
        // Needs both the capability and a TRUE vendor shutter flag; other partial results are only
        // logged.
        if (mCamCapability.getSamsungFeatureShutterNotificationAvailable() &&
                Objects.equals(SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION), Boolean.TRUE)) {
            Handler sendShutterHandler = mCamDeviceImpl.getSendShutterHandler();
            // The vendor timestamp key is tried only when that feature is advertised, so onShutter
            // may be given null.
            Long timestamp = SemCaptureResult.get(partialResult, CaptureResult.SENSOR_TIMESTAMP);
            if (timestamp == null && mCamCapability.getSamsungFeatureShutterNotiTimestampAvailable()) {
                timestamp = SemCaptureResult.get(partialResult, SemCaptureResult.SENSOR_TIMESTAMP);
            }
            CLog.i(TAG, "PicCaptureCallback onCaptureProgressed timestamp: %d(ns)", timestamp);

            // Wait for app's related process is done
            final Long fixedTimestamp = timestamp;
            CountDownLatch countDownLatch = new CountDownLatch(1);
            // If the handler is missing or the post is rejected, no wait happens and the shutter
            // is lost apart from the log line.
            if (sendShutterHandler != null && sendShutterHandler.post(() -> {
                        mPictureCallback.onShutter(fixedTimestamp);
                        countDownLatch.countDown();
                    }
            )) {
                try {
                    // Holds the callback thread up to 5 seconds for onShutter to finish; on a
                    // timeout or an interrupt it logs and returns.
                    if (!countDownLatch.await(5L, TimeUnit.SECONDS)) {
                        CLog.e(TAG, "PicCaptureCallback onCaptureProgressed - can't wait for shutter callback is done for %d sec",
                                5);
                    }
                } catch (InterruptedException e) {
                    CLog.e(TAG, "PicCaptureCallback onCaptureProgressed - getting interrupt during wait for shutter callback is done");
                }
            } else {
                CLog.e(TAG, "PicCaptureCallback onCaptureProgressed - can't post PictureCallback onShutter");
            }
        }
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        CLog.i(TAG, "PicCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d",
                Integer.toHexString(System.identityHashCode(session)),
                sequenceId);
        // An abort only resets the capture state and sends nothing to the app.
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession session,
                                           int sequenceId,
                                           long frameNumber) {
        CLog.i(TAG, "PicCaptureCallback onCaptureSequenceCompleted - session %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                sequenceId,
                frameNumber);
        // State goes back to IDLE before the app hears of completion, and that notice is sent on
        // this thread, not posted.
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
        mPictureCallback.onPictureSequenceCompleted(sequenceId, frameNumber);
    }

    @Override
    public void onCaptureStarted(CameraCaptureSession session,
                                 CaptureRequest request,
                                 long timestamp,
                                 long frameNumber) {
        CLog.i(TAG, "PicCaptureCallback onCaptureStarted - session %s, request %s, timestamp %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                timestamp,
                frameNumber);
        // Without vendor notification, every request's start forwards a shutter, because there is
        // no last-request check here.
        if (!mCamCapability.getSamsungFeatureShutterNotificationAvailable()) {
            Handler sendShutterHandler = mCamDeviceImpl.getSendShutterHandler();
            // Wait for app's related process is done
            CountDownLatch countDownLatch = new CountDownLatch(1);
            if (sendShutterHandler != null && sendShutterHandler.post(() -> {
                        // Uses the framework start timestamp, which is a primitive and so never
                        // null.
                        mPictureCallback.onShutter(timestamp);
                        countDownLatch.countDown();
                    }
            )) {
                try {
                    if (!countDownLatch.await(5L, TimeUnit.SECONDS)) {
                        CLog.e(TAG, "PicCaptureCallback onCaptureStarted - can't wait for shutter callback is done for %d sec",
                                5);
                    }
                } catch (InterruptedException e) {
                    CLog.e(TAG, "PicCaptureCallback onCaptureStarted - getting interrupt during wait for shutter callback is done");
                }
            } else {
                CLog.e(TAG, "PicCaptureCallback onCaptureStarted - can't post PictureCallback onShutter");
            }
        }
    }
}
