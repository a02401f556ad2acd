/*
 * Receives camera2 session events for one burst capture request and turns them into
 * BurstPictureCallback notifications and updates to state shared through CamDeviceImpl. The first
 * completed result posts onBurstRequestApplied once. Each completed result is matched to picture
 * data by sensor timestamp in CamDeviceImpl's table: if an entry for that timestamp already
 * exists, it gets this result's metadata and is sent; otherwise a new entry is stored. Partial and
 * full results are also passed to the preview state callback taken at construction. When the
 * sequence completes or aborts, the request's info entry is removed, the capture state is set to
 * IDLE and onBurstRequestRemoved is posted; on completion, free image-reader buffers may also be
 * discarded under memory pressure.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.MemoryUtils;

import java.util.Objects;
import java.util.Optional;

/**
 * Capture callback for burst picture requests.
 */
class CamDeviceBurstPicCaptureCallback extends CameraCaptureSession.CaptureCallback {
    private final CLog.Tag TAG;

    private final CamDevice.BurstPictureCallback mBurstPictureCallback;
    /**
     * Read from CamDeviceImpl once at construction, so a preview callback set later is not seen by
     * this instance; it may be null, which is why every use is wrapped in Optional.
     */
    private final CamDevice.PreviewStateCallback mPreviewStateCallback;

    private final CamCapability mCamCapability;
    /**
     * The request this callback was registered for, used to remove its entry from the request-info
     * table when the sequence ends; per-frame lookups use the request passed to each callback
     * instead.
     */
    private final CaptureRequest mCaptureRequest;

    /**
     * Starts false and is set true on the first onCaptureCompleted, with no reset, so
     * onBurstRequestApplied is posted at most once even though a burst produces many completed
     * results.
     */
    private boolean mIsCaptureRequestApplied;

    private final CamDeviceImpl mCamDeviceImpl;

    /**
     * Rejects null arguments through ConditionChecker, then copies the capability, log tag and
     * current preview callback from camDeviceImpl.
     */
    CamDeviceBurstPicCaptureCallback(CamDeviceImpl camDeviceImpl, CamDevice.BurstPictureCallback burstPictureCallback, CaptureRequest captureRequest) {
        ConditionChecker.checkNotNull(camDeviceImpl, "camDeviceImpl");
        ConditionChecker.checkNotNull(burstPictureCallback, "burstPictureCallback");
        ConditionChecker.checkNotNull(captureRequest, "captureRequest");

        mCamDeviceImpl = camDeviceImpl;
        mCamCapability = camDeviceImpl.getCamCapability();
        TAG = camDeviceImpl.getTAG();
        mBurstPictureCallback = burstPictureCallback;
        mPreviewStateCallback = camDeviceImpl.getLatestPreviewStateCallback();
        mCaptureRequest = captureRequest;
    }

    /**
     * Releases unused buffers only from the readers the latest burst options asked for: the
     * thumbnail reader if a thumbnail was requested, and each picture reader whose type was
     * requested. It does nothing when no burst options are recorded.
     */
    private void discardFreeBuffers() {
        final CamDeviceRequestOptions latestBurstRequestOptions = mCamDeviceImpl.getLatestBurstRequestOptions();
        if (latestBurstRequestOptions == null) {
            CLog.i(TAG, "discardFreeBuffers - requestOptions is null");
            return;
        }
        if (latestBurstRequestOptions.isThumbnailRequested()) {
            final BlockingImageReader thumbnailImageReader = mCamDeviceImpl.getThumbnailImageReader();
            if (thumbnailImageReader != null) {
                final ImageReader originImageReader = thumbnailImageReader.getOriginImageReader();
                if (originImageReader != null) {
                    originImageReader.discardFreeBuffers();
                }
            }
        }
        mCamDeviceImpl.getPicImageReaderMap().forEach((picType, picImageReader) -> {
            if (latestBurstRequestOptions.isPicTypeRequested(picType)) {
                CLog.i(TAG, "discardFreeBuffers - " + picType.name());
                picImageReader.getOriginImageReader().discardFreeBuffers();
            }
        });
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        CLog.i(TAG, "BurstPicCaptureCallback onCaptureCompleted - session %s, request %s, timestamp %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                result.get(CaptureResult.SENSOR_TIMESTAMP),
                result.getSequenceId(),
                result.getFrameNumber());

        if (!mIsCaptureRequestApplied) {
            final Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
            // Copied into a final local so the posted lambda captures the value rather than the
            // result object.
            final int sequenceId = result.getSequenceId();
            // A null handler or a false return from Handler.post is only logged; the flag below is
            // set either way, so a failed post is never retried.
            if (sendPictureHandler == null || !sendPictureHandler.post(() -> mBurstPictureCallback.onBurstRequestApplied(sequenceId))) {
                CLog.e(TAG, "BurstPicCaptureCallback onCaptureCompleted - can't post BurstPictureCallback onBurstRequestApplied");
            }
            mIsCaptureRequestApplied = true;
        }
        // A result without a sensor timestamp cannot be matched to picture data, so it is only
        // logged; the preview callback still receives it.
        final Long timeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
        if (timeStamp != null) {
            final CamDeviceUtils.PictureRequestInfo requestInfo = mCamDeviceImpl.getPictureRequestInfoMappingTable().get(request);
            // Returning here also skips the preview callback for this result.
            if (requestInfo == null) {
                CLog.e(TAG, "BurstPicCaptureCallback onCaptureCompleted - requestInfo is null for timeStamp %d", timeStamp);
                return;
            }
            // putIfAbsent returns null when the timestamp is new, and the fresh entry is stored
            // without being sent. A non-null return is the existing entry: for example, if
            // timestamp 1000 is already present, that entry gets this result's metadata and is
            // dispatched.
            final CamDeviceUtils.PictureData lastPictureData = mCamDeviceImpl.getTimestampToPictureDataMappingTable()
                    .putIfAbsent(timeStamp, new CamDeviceUtils.PictureData(result, requestInfo));
            Optional.ofNullable(lastPictureData)
                    .ifPresent(pictureData -> {
                        pictureData.setPictureMetaData(result, requestInfo);
                        mCamDeviceImpl.sendPictureCallback(pictureData);
                    });
        } else {
            CLog.e(TAG, "BurstPicCaptureCallback onCaptureCompleted - timestamp is null");
        }
        Optional.ofNullable(mPreviewStateCallback).ifPresent(previewStateCallback -> previewStateCallback.onPreviewCaptureResult(result, mCamCapability));
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        CLog.e(TAG, "BurstPicCaptureCallback onCaptureFailed - session %s, request %s, sequenceId %d, frameNumber %d, reason %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                failure.getSequenceId(),
                failure.getFrameNumber(),
                failure.getReason());
        // Only REASON_ERROR failures reach the burst callback; other reasons, such as
        // REASON_FLUSHED, are only logged.
        if (failure.getReason() == CaptureFailure.REASON_ERROR) {
            final Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
            if (sendPictureHandler == null || !sendPictureHandler.post(() -> mBurstPictureCallback.onBurstRequestError(failure))) {
                CLog.e(TAG, "BurstPicCaptureCallback onCaptureFailed - can't post BurstPictureCallback onBurstRequestError");
            }
        }
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        // When shutter notification is supported, partial results flagged TRUE are withheld from
        // the preview callback; a missing key does not equal TRUE, so that result is forwarded.
        if (!mCamCapability.getSamsungFeatureShutterNotificationAvailable()) {
            // Shutter notification is not available on this device, so every partial result is forwarded
            Optional.ofNullable(mPreviewStateCallback).ifPresent(previewStateCallback -> previewStateCallback.onPreviewPartialCaptureResult(partialResult, mCamCapability));
        } else if (!Objects.equals(SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION), Boolean.TRUE)) {
            // Only partial results without the shutter notification set are forwarded
            Optional.ofNullable(mPreviewStateCallback).ifPresent(previewStateCallback -> previewStateCallback.onPreviewPartialCaptureResult(partialResult, mCamCapability));
        }
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        CLog.i(TAG, "BurstPicCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d", session, sequenceId);
        // The entry is removed and the state reset before posting, so both happen even if the post
        // below fails.
        mCamDeviceImpl.getPictureRequestInfoMappingTable().remove(mCaptureRequest);
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
        final Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
        if (sendPictureHandler == null || !sendPictureHandler.post(() -> mBurstPictureCallback.onBurstRequestRemoved(sequenceId))) {
            CLog.e(TAG, "BurstPicCaptureCallback onCaptureSequenceAborted - can't post BurstPictureCallback onBurstRequestRemoved");
        }
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
        CLog.i(TAG, "BurstPicCaptureCallback onCaptureSequenceCompleted - session %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                sequenceId,
                frameNumber);
        // Same cleanup as the abort path: the entry is removed by the registered request, and the
        // state is reset before notifying.
        mCamDeviceImpl.getPictureRequestInfoMappingTable().remove(mCaptureRequest);
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
        final Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
        if (sendPictureHandler == null || !sendPictureHandler.post(() -> mBurstPictureCallback.onBurstRequestRemoved(sequenceId))) {
            CLog.e(TAG, "BurstPicCaptureCallback onCaptureSequenceCompleted - can't post BurstPictureCallback onBurstRequestRemoved");
        }
        // Buffers are discarded only here, not on abort, and only when the memory level is below
        // HIGH and release of free buffers is enabled.
        if (MemoryUtils.isLessThan(MemoryUtils.MemoryLevel.HIGH) && MemoryUtils.isReleaseFreeBuffersEnabled()) {
            discardFreeBuffers();
        }
    }

    /**
     * Frame-start events are not used; this override does nothing.
     */
    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
    }
}
