/*
 * Turns camera2 capture callbacks for a multi-request picture burst into MultiPictureCallback
 * events: shutter, picture metadata, per-request errors and sequence completion. Each request's
 * PictureRequestInfo comes from the device's shared request table, and each completed result is
 * matched with picture data through the device's timestamp table. The shutter is forwarded for the
 * burst's last request, from the vendor shutter flag in a partial result or else from
 * onCaptureStarted. A last-request completion that arrives before the shutter is parked and
 * replayed once the shutter has gone out, so the app always sees the shutter first.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.util.Pair;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class CamDeviceMultiPicCaptureCallback extends CameraCaptureSession.CaptureCallback {
    /**
     * Owner of the shared request and timestamp tables, the shutter and picture handlers and the
     * capture state that every callback here reads or updates.
     */
    private final CamDeviceImpl mCamDeviceImpl;
    private final CamDevice.MultiPictureCallback mMultiPictureCallback;
    private final CamCapability mCamCapability;
    /**
     * Log tag borrowed from the device so these lines group with the device's own logs.
     */
    private final CLog.Tag TAG;

    // Only touch these members inside synchronized blocks
    private boolean mIsShutterCallbackForwarded;
    /**
     * Holds at most one deferred completion; a second deferral before the shutter is forwarded
     * would replace the first one.
     */
    private Pair<CaptureRequest, TotalCaptureResult> mPendingLastCaptureCompletedArgs;

    /**
     * Capability and tag are read once here, so later capability changes on the device are not
     * seen by this callback.
     */
    CamDeviceMultiPicCaptureCallback(CamDeviceImpl camDeviceImpl, CamDevice.MultiPictureCallback callback) {
        ConditionChecker.checkNotNull(camDeviceImpl, "camDeviceImpl");
        ConditionChecker.checkNotNull(callback, "multiPictureCallback");
        mCamDeviceImpl = camDeviceImpl;
        mCamCapability = camDeviceImpl.getCamCapability();
        TAG = camDeviceImpl.getTAG();
        mMultiPictureCallback = callback;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session,
                                   CaptureRequest request,
                                   TotalCaptureResult result) {
        CLog.i(TAG, "MultiPicCaptureCallback onCaptureCompleted - session %s, request %s, timestamp %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                result.get(CaptureResult.SENSOR_TIMESTAMP),
                result.getSequenceId(),
                result.getFrameNumber());
        // Uses get rather than remove, so a deferred last request stays in the table until its
        // replay reaches the removal further down.
        CamDeviceUtils.PictureRequestInfo requestInfo = mCamDeviceImpl.getPictureRequestInfoMappingTable().get(request);
        if (requestInfo == null) {
            CLog.e(TAG, "MultiPicCaptureCallback onCaptureCompleted - requestInfo is null");
            return;
        }

        // Index equal to total marks the final request; with 3 requests only index 3 can be
        // deferred, while indexes 1 and 2 always go straight through.
        if (requestInfo.getRequestIndex() == requestInfo.getTotalRequestCount()) {
            synchronized (this) {
                // Handling tricky case that last onCaptureCompleted is coming before onCaptureProgressed(shutter)
                // or onCaptureStarted if there is no shutter callback.
                if (!mIsShutterCallbackForwarded) {
                    CLog.w(TAG, "MultiPicCaptureCallback onCaptureCompleted - forwarding shutter callback isn't done yet, defer this callback operation later");
                    // Returns before the removal below; the shutter path picks this pair up and
                    // calls onCaptureCompleted again with it.
                    mPendingLastCaptureCompletedArgs = new Pair<>(request, result);
                    return;
                }
            }
        }

        // Removal happens only after the deferral check, so a replayed call still finds its
        // requestInfo.
        mCamDeviceImpl.getPictureRequestInfoMappingTable().remove(request);

        Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
        if (timestamp != null) {
            // putIfAbsent returns the earlier entry for this timestamp. When one exists, it gets
            // this result's metadata and is sent. When none exists, the new PictureData stays in
            // the table and nothing is sent from here.
            CamDeviceUtils.PictureData populatedPicData = mCamDeviceImpl.getTimestampToPictureDataMappingTable().putIfAbsent(
                    timestamp,
                    new CamDeviceUtils.PictureData(result, requestInfo));
            Optional.ofNullable(populatedPicData).ifPresent(pictureData -> {
                pictureData.setPictureMetaData(result, requestInfo);
                mCamDeviceImpl.sendPictureCallback(pictureData);
            });
        } else {
            CLog.e(TAG, "MultiPicCaptureCallback onCaptureCompleted - timestamp is null");
        }
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session,
                                CaptureRequest request,
                                CaptureFailure failure) {
        CLog.e(TAG, "MultiPicCaptureCallback onCaptureFailed - session %s, request %s, sequenceId %d, frameNumber %d, reason %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                failure.getSequenceId(),
                failure.getFrameNumber(),
                failure.getReason());
        // Failures are never deferred, so the request entry is removed at once and its index and
        // total are passed on with the error.
        CamDeviceUtils.PictureRequestInfo requestInfo = mCamDeviceImpl.getPictureRequestInfoMappingTable().remove(request);
        if (requestInfo == null) {
            CLog.e(TAG, "MultiPicCaptureCallback onCaptureFailed - requestInfo is null");
            return;
        }

        // The error is posted to the picture handler only while the device is open; a missing
        // handler or a rejected post is only logged.
        if (!mCamDeviceImpl.isClosed()) {
            Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
            if (sendPictureHandler == null || !sendPictureHandler.post(() ->
                            mMultiPictureCallback.onError(failure, requestInfo.getRequestIndex(), requestInfo.getTotalRequestCount())
            )) {
                CLog.e(TAG, "MultiPicCaptureCallback onCaptureFailed - can't post PictureCallback onError");
            }
        } else {
            CLog.e(TAG, "MultiPicCaptureCallback onCaptureFailed - device is closed");
        }
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session,
                                    CaptureRequest request,
                                    CaptureResult partialResult) {
        CLog.i(TAG, "MultiPicCaptureCallback onCaptureProgressed - session %s, request %s, sequenceId %d, frameNumber %d, shutter %b",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                partialResult.getSequenceId(),
                partialResult.getFrameNumber(),
                SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION));
        // Both the capability and a TRUE vendor shutter flag in this partial result are needed;
        // any other partial result is only logged.
        if (mCamCapability.getSamsungFeatureShutterNotificationAvailable() &&
                Objects.equals(SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION), Boolean.TRUE)) {
            Handler sendShutterHandler = mCamDeviceImpl.getSendShutterHandler();
            // Falls back to the vendor timestamp key only when that feature is advertised;
            // otherwise onShutter can receive null.
            Long timestamp = SemCaptureResult.get(partialResult, CaptureResult.SENSOR_TIMESTAMP);
            if (timestamp == null && mCamCapability.getSamsungFeatureShutterNotiTimestampAvailable()) {
                timestamp = SemCaptureResult.get(partialResult, SemCaptureResult.SENSOR_TIMESTAMP);
            }
            CLog.i(TAG, "MultiPicCaptureCallback onCaptureProgressed timestamp %d(ns)", timestamp);

            // Wait for app's related process is done
            final Long fixedTimestamp = timestamp;
            CountDownLatch countDownLatch = new CountDownLatch(1);
            // If the post fails, there is no wait, but the flag below is still set, so a deferred
            // completion is released anyway.
            if (sendShutterHandler != null && sendShutterHandler.post(() -> {
                        mMultiPictureCallback.onShutter(fixedTimestamp);
                        countDownLatch.countDown();
                    }
            )) {
                try {
                    // Blocks this callback thread for up to 5 seconds. On a timeout or an
                    // interrupt it logs and carries on, so a stuck app delays capture results but
                    // does not stop them.
                    if (!countDownLatch.await(5L, TimeUnit.SECONDS)) {
                        CLog.e(TAG, "MultiPicCaptureCallback onCaptureProgressed - can't wait for shutter callback is done for %d sec",
                                5);
                    }
                } catch (InterruptedException e) {
                    CLog.e(TAG, "MultiPicCaptureCallback onCaptureProgressed - getting interrupt during wait for shutter callback is done");
                }
            } else {
                CLog.e(TAG, "MultiPicCaptureCallback onCaptureProgressed - can't post PictureCallback onShutter");
            }

            Pair<CaptureRequest, TotalCaptureResult> pending;
            // Setting the flag and taking the pending pair under one lock means a concurrent
            // onCaptureCompleted either sees the flag or leaves its pair here, never neither.
            synchronized (this) {
                mIsShutterCallbackForwarded = true;
                pending = mPendingLastCaptureCompletedArgs;
                mPendingLastCaptureCompletedArgs = null;
            }
            // The replay runs outside the lock; the flag is now true, so the replayed call goes
            // past the deferral branch.
            Optional.ofNullable(pending).ifPresent(pendingArgs -> onCaptureCompleted(session, pendingArgs.first, pendingArgs.second));
        }
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        CLog.i(TAG, "MultiPicCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d",
                Integer.toHexString(System.identityHashCode(session)),
                sequenceId);
        // An abort only resets the capture state; the app gets no sequence callback here.
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession session,
                                           int sequenceId,
                                           long frameNumber) {
        CLog.i(TAG, "MultiPicCaptureCallback onCaptureSequenceCompleted - session %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                sequenceId,
                frameNumber);
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
        // Called directly on the capture callback thread, not posted to a handler like the shutter
        // and error events.
        mMultiPictureCallback.onPictureSequenceCompleted(sequenceId, frameNumber);
    }

    @Override
    public void onCaptureStarted(CameraCaptureSession session,
                                 CaptureRequest request,
                                 long timestamp,
                                 long frameNumber) {
        CLog.i(TAG, "MultiPicCaptureCallback onCaptureStarted - session %s, request %s, timestamp %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                timestamp,
                frameNumber);
        // Without vendor shutter notification, the start of the last request stands in as the
        // shutter moment.
        if (!mCamCapability.getSamsungFeatureShutterNotificationAvailable()) {
            CamDeviceUtils.PictureRequestInfo requestInfo = mCamDeviceImpl.getPictureRequestInfoMappingTable().get(request);
            if (requestInfo == null) {
                CLog.e(TAG, "MultiPicCaptureCallback onCaptureStarted - requestInfo is null");
                return;
            }
            CLog.i(TAG, "MultiPicCaptureCallback onCaptureStarted - requestIndex %d/%d",
                    requestInfo.getRequestIndex(),
                    requestInfo.getTotalRequestCount());
            // Earlier requests in the burst get no shutter; for a burst of 4, only the start of
            // request 4 forwards one.
            if (requestInfo.getRequestIndex() == requestInfo.getTotalRequestCount()) {
                Handler sendShutterHandler = mCamDeviceImpl.getSendShutterHandler();
                // Wait for app's related process is done
                CountDownLatch countDownLatch = new CountDownLatch(1);
                if (sendShutterHandler != null && sendShutterHandler.post(() -> {
                            // Here the timestamp is the primitive start time from the framework,
                            // so it is never null.
                            mMultiPictureCallback.onShutter(timestamp);
                            countDownLatch.countDown();
                        }
                )) {
                    try {
                        if (!countDownLatch.await(5L, TimeUnit.SECONDS)) {
                            CLog.e(TAG, "MultiPicCaptureCallback onCaptureStarted - can't wait for shutter callback is done for %d sec",
                                    5);
                        }
                    } catch (InterruptedException e) {
                        CLog.e(TAG, "MultiPicCaptureCallback onCaptureStarted - getting interrupt during wait for shutter callback is done");
                    }
                } else {
                    CLog.e(TAG, "MultiPicCaptureCallback onCaptureStarted - can't post PictureCallback onShutter");
                }

                Pair<CaptureRequest, TotalCaptureResult> pending;
                synchronized (this) {
                    mIsShutterCallbackForwarded = true;
                    pending = mPendingLastCaptureCompletedArgs;
                    mPendingLastCaptureCompletedArgs = null;
                }
                // Same release step as in onCaptureProgressed: flag set under the lock, then any
                // parked last completion is replayed.
                Optional.ofNullable(pending).ifPresent(pendingArgs -> onCaptureCompleted(session, pendingArgs.first, pendingArgs.second));
            }
        }
    }
}
