/*
 * Handles picture requests while no repeating request runs; besides its id and name, the stopped
 * state defines only takePicture. It checks the session, builder map and callbacks on the shared
 * CamDeviceImpl, stamps a build number, adds output targets and applies one-shot options. It then
 * builds the request, restores the builder, records the request info and submits a single capture.
 * Targets are stripped in a finally block, and the capture state moves to CAPTURING only after the
 * submit succeeds.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Pair;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingState;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Map;
import java.util.Set;

class CamDeviceRepeatingStateStopped implements CamDeviceRepeatingState {
    private final CamDeviceImpl mCamDeviceImpl;
    private final CLog.Tag TAG = new CLog.Tag("RepeatingStopped");

    CamDeviceRepeatingStateStopped(CamDeviceImpl camDeviceImpl) {
        mCamDeviceImpl = camDeviceImpl;
    }

    @Override
    public final int getId() {
        return REPEATING_STOPPED;
    }

    @Override
    public String toString() {
        return "REPEATING_STOPPED";
    }

    /**
     * Follows the record state's picture path, except that no preview surface and no record
     * surface are added to the request.
     */
    @Override
    public int takePicture(CamDeviceRequestOptions requestOptions) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "takePicture requestOptions : %s", requestOptions);
        Pair<CaptureRequest.Builder, Set<String>> defaultPictureRequestBuilderInfo = null;

        CameraCaptureSession captureSession = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(captureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);

        Map<Pair<String /*camId*/, Set<String>>, CaptureRequest.Builder> pictureRequestBuilderMap = mCamDeviceImpl.getPictureRequestBuilderMap();
        CamDeviceChecker.checkNotNull(pictureRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);

        // The picture callback must be registered for this exact session object, or the call fails
        // with INVALID_OPERATION.
        CamDevice.PictureCallback pictureCallback = mCamDeviceImpl.getPictureCbMappingTable().get(captureSession);
        CamDeviceChecker.checkNotNull(pictureCallback, CamDeviceException.Type.INVALID_OPERATION,
                "can't find picture callback on current session");

        // Rejects sessions that are not in DEFAULT mode. This runs after the lookups above, so a
        // missing session or callback is reported first.
        if (CamDevice.SessionMode.DEFAULT != mCamDeviceImpl.getSessionMode()) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, "sessionMode is not default");
        }

        CamDevice.ThumbnailCallback thumbnailCallback = null;
        // Thumbnail and depth callbacks are looked up only when requested, and stay null
        // otherwise.
        if (requestOptions.isThumbnailRequested()) {
            thumbnailCallback = mCamDeviceImpl.getThumbnailCbMappingTable().get(captureSession);
            CamDeviceChecker.checkNotNull(thumbnailCallback, CamDeviceException.Type.INVALID_OPERATION,
                    "can't find thumbnail callback on current session");
        }

        CamDevice.PictureDepthCallback pictureDepthCallback = null;
        if (requestOptions.isPicDepthRequested()) {
            pictureDepthCallback = mCamDeviceImpl.getPictureDepthCbMappingTable().get(captureSession);
            CamDeviceChecker.checkNotNull(pictureDepthCallback, CamDeviceException.Type.INVALID_OPERATION,
                    "can't find pictureDepth callback on current session");
        }

        // Image reader callbacks for the requested picture types are registered before the request
        // is built or submitted.
        mCamDeviceImpl.registerPicImageReaderCallback(requestOptions.getPictureRequestTypeSet());
        int requestId;
        try {
            // Each picture stamps the next value from the device's build counter; consecutive
            // pictures get n and n+1.
            SemCaptureRequest.set(pictureRequestBuilderMap, mCamDeviceImpl.getId(),
                    SemCaptureRequest.CONTROL_REQUEST_BUILD_NUMBER, mCamDeviceImpl.getAndIncreaseRequestBuildNumber());

            defaultPictureRequestBuilderInfo = requestOptions.addTarget(pictureRequestBuilderMap, mCamDeviceImpl.getId(),
                    mCamDeviceImpl.getOutputConfigurationList(),
                    /*preview does not exist*/null,
                    mCamDeviceImpl.getPicImageReaderMap(), mCamDeviceImpl.getThumbnailImageReader(),
                    mCamDeviceImpl.getPictureDepthImageReader());

            // options apply to this request only; the previous values are restored after build
            Map<CaptureRequest.Key, Object> oldOptions = requestOptions.submitOptions(defaultPictureRequestBuilderInfo);

            // The built request is a snapshot, so restoring the old option values afterwards
            // changes only the shared builder and not this request.
            CaptureRequest pictureRequest = defaultPictureRequestBuilderInfo.first.build();
            for (Map.Entry<CaptureRequest.Key, Object> entry : oldOptions.entrySet()) {
                CLog.v(TAG, "restore oldOption key : " + entry.getKey() + " value : " + entry.getValue());
                SemCaptureRequest.set(defaultPictureRequestBuilderInfo.first, defaultPictureRequestBuilderInfo.second,
                        entry.getKey(), entry.getValue());
            }
            // Records this request's series target count, thumbnail flag and callbacks, keyed by
            // the request object.
            mCamDeviceImpl.getPictureRequestInfoMappingTable().put(pictureRequest,
                    new CamDeviceUtils.PictureRequestInfo(requestOptions.getRequestedPicSeriesTargetCnt(), requestOptions.isThumbnailRequested(),
                            new CamDeviceUtils.CallbackHolder<>(pictureCallback, thumbnailCallback, pictureDepthCallback), 1, 1));
            requestId = captureSession.capture(pictureRequest, new CamDevicePicCaptureCallback(mCamDeviceImpl, pictureCallback), mCamDeviceImpl.getCaptureCallbackHandler());
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        } finally {
            // targets are removed whether or not the capture succeeded
            if (defaultPictureRequestBuilderInfo != null) {
                // Passes null for the preview, matching the null given to addTarget, so only the
                // targets that were added are removed.
                requestOptions.removeTarget(defaultPictureRequestBuilderInfo.first, null,
                        mCamDeviceImpl.getPicImageReaderMap(), mCamDeviceImpl.getThumbnailImageReader(),
                        mCamDeviceImpl.getPictureDepthImageReader());
            }
        }
        // Reached only if capture returned without throwing.
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.CAPTURING);
        return requestId;
    }
}
