/*
 * Implements the operations allowed while a record repeating request is running. Each operation
 * reads the capture session, builders and callbacks from the shared CamDeviceImpl, checks that
 * they exist, and submits or restarts requests through it. Camera2 failures are wrapped into
 * CamAccessException or CamDeviceException. Triggers go out as a one-shot burst built from the
 * device's record request list. stopRepeating switches the device to its stopped state object
 * before aborting captures. takePicture builds one still request that also targets the first
 * record surface and the active main preview output, so those outputs keep receiving frames during
 * the shot.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.util.Pair;
import android.view.Surface;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingState;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.local.parameter.SemCameraParameter;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.StringUtils;
import com.sec.android.app.TraceWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Holds no session data of its own; every call reads the current session, builders and callbacks
 * from mCamDeviceImpl, so each call acts on whatever session is current.
 */
class CamDeviceRepeatingStateRecord implements CamDeviceRepeatingState {
    private final CamDeviceImpl mCamDeviceImpl;
    private final CLog.Tag TAG = new CLog.Tag("RepeatingRecord");

    CamDeviceRepeatingStateRecord(CamDeviceImpl camDeviceImpl) {
        mCamDeviceImpl = camDeviceImpl;
    }

    @Override
    public final int getId() {
        return REPEATING_RECORD;
    }

    /**
     * Sends captureOptionList as one captureBurst of the request list the device builds for
     * recording, and returns the burst's sequence id. The hsr flag is passed through to the list
     * builder. It needs both a session and a record state callback and throws before building
     * anything if either is null. The capture callback is registered with the device only after
     * captureBurst returns, so a failed submit registers nothing.
     */
    private int setTriggerInternal(Map<CaptureRequest.Key, Object> captureOptionList, boolean hsr) throws CamAccessException, CamDeviceException {
        CameraCaptureSession captureSession = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(captureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);

        CamDevice.RecordStateCallback recordStateCallback = mCamDeviceImpl.getLatestRecordStateCallback();
        CamDeviceChecker.checkNotNull(recordStateCallback, CamDeviceException.Type.INVALID_OPERATION, "can't find recordStateCallback on current session");

        List<CaptureRequest> captureRequestList = mCamDeviceImpl.createRecordCaptureRequestList(captureOptionList, hsr);

        CamDeviceRecSingleCaptureCallback captureCallback = new CamDeviceRecSingleCaptureCallback(mCamDeviceImpl, recordStateCallback);
        int requestId;
        try {
            // Burst results run on the device's background handler, not on the capture callback
            // handler that takePicture uses.
            requestId = captureSession.captureBurst(captureRequestList,
                    captureCallback, mCamDeviceImpl.getBackgroundHandler());
        } catch (CameraAccessException e) {
            // Access and permission errors both map to CamAccessException; argument or state
            // errors below become INVALID_OPERATION.
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        }
        mCamDeviceImpl.registerCamDeviceCaptureCallback(captureCallback);
        return requestId;
    }

    @Override
    public int applySettings() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "applySettings");

        // High-speed sessions take the dedicated high-speed restart path, and every other mode,
        // DEFAULT included, takes the regular record restart; the returned id comes from whichever
        // restart runs.
        if (CamDevice.SessionMode.HIGH_SPEED == this.mCamDeviceImpl.getSessionMode()) {
            return mCamDeviceImpl.restartHighSpeedRecordRepeatingInternal();
        } else {
            return mCamDeviceImpl.restartRecordRepeatingInternal();
        }
    }

    @Override
    public int setAfTrigger(int trigger) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "setAfTrigger(%d)", trigger);

        // A new map per call, so only this trigger is layered on the record requests. For example,
        // setAfTrigger(1) sends a map holding the single entry CONTROL_AF_TRIGGER -> 1.
        Map<CaptureRequest.Key, Object> captureOptionList = new HashMap<>();
        captureOptionList.put(CaptureRequest.CONTROL_AF_TRIGGER, trigger);
        // The hsr flag is true only when the session mode is HIGH_SPEED.
        return setTriggerInternal(captureOptionList, CamDevice.SessionMode.HIGH_SPEED == this.mCamDeviceImpl.getSessionMode());
    }

    /**
     * Applies a settings string directly to the camera device instead of through the capture
     * session. Apart from access and security errors, any exception is reported as
     * INVALID_OPERATION.
     */
    @Override
    public void setParameters(CameraDevice cameraDevice, String settings) throws CamAccessException, CamDeviceException{
        CLog.i(TAG, "setParameters(%s)", settings);

        try {
            SemCameraParameter.applyToCameraDevice(cameraDevice, settings);
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (Exception e) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        }
    }

    @Override
    public <T> int setTrigger(CaptureRequest.Key<T> triggerKey, T triggerValue) throws CamAccessException, CamDeviceException {
        // A null key is allowed. It is only logged as empty, and the burst is still sent with no
        // extra options.
        if (triggerKey != null) {
            CLog.i(TAG, "setTrigger - %s : %s", triggerKey, StringUtils.deepToString(triggerValue));
        } else {
            CLog.i(TAG, "setTrigger - empty");
        }

        Map<CaptureRequest.Key, Object> triggerOptionList = new HashMap<>();
        // Optional skips the put for a null key. A non-null key with a null value is still stored,
        // because HashMap accepts null values.
        Optional.ofNullable(triggerKey).ifPresent(key -> triggerOptionList.put(key, triggerValue));

        return setTriggerInternal(triggerOptionList, CamDevice.SessionMode.HIGH_SPEED == this.mCamDeviceImpl.getSessionMode());
    }

    @Override
    public void stopRepeating() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "stopRepeating");

        CameraCaptureSession captureSession = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(captureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);

        // The repeating state is switched to stopped before abortCaptures runs, so the device
        // stays in the stopped state even if the abort throws.
        mCamDeviceImpl.setRepeatingState(mCamDeviceImpl.getRepeatingStateStopped());

        try {
            TraceWrapper.traceBegin("AbortCapture");
            // abortCaptures discards the repeating request and any pending captures. The capture
            // state becomes IDLE only when the abort succeeds.
            captureSession.abortCaptures();
            mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
            TraceWrapper.traceEnd();
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (IllegalStateException e) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        }
    }

    @Override
    public int takePicture(CamDeviceRequestOptions requestOptions) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "takePicture requestOptions : %s", requestOptions);

        Pair<CaptureRequest.Builder, Set<String>> defaultPictureRequestBuilderInfo = null;
        Surface mainPreviewSurfaceInfo;
        CameraCaptureSession captureSession = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(captureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);

        Map<Pair<String /*camId*/, Set<String>>, CaptureRequest.Builder> pictureRequestBuilderMap = mCamDeviceImpl.getPictureRequestBuilderMap();
        CamDeviceChecker.checkNotNull(pictureRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);

        // Callbacks are looked up by the current capture session object, so each session needs its
        // own registered picture callback.
        CamDevice.PictureCallback pictureCallback = mCamDeviceImpl.getPictureCbMappingTable().get(captureSession);
        CamDeviceChecker.checkNotNull(pictureCallback, CamDeviceException.Type.INVALID_OPERATION,
                "can't find picture callback on current session");

        // Pictures are allowed only in DEFAULT session mode. The check runs after the session,
        // builder and callback lookups, so those failures are reported first.
        if (CamDevice.SessionMode.DEFAULT != mCamDeviceImpl.getSessionMode()) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, "sessionMode is not default");
        }

        CamDevice.ThumbnailCallback thumbnailCallback = null;
        // The thumbnail and depth callbacks are required only when the options ask for them;
        // otherwise they stay null in the callback holder.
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

        // Picks the preview target. It uses the main preview surface while preview requests are
        // counted. Otherwise it uses the preview callback ImageReader's surface when callback
        // requests are counted and the reader exists. If neither applies it uses null, and no
        // preview target is passed on.
        if (mCamDeviceImpl.getMainPreviewRequestCnt() > 0) {
            mainPreviewSurfaceInfo = mCamDeviceImpl.getMainPreviewSurface();
        } else if (mCamDeviceImpl.getMainPreviewCbRequestCnt() > 0 && mCamDeviceImpl.getMainPreviewImageReader() != null) {
            mainPreviewSurfaceInfo = mCamDeviceImpl.getMainPreviewImageReader().getSurface();
        } else {
            mainPreviewSurfaceInfo = null;
        }

        // Registers image reader callbacks for the requested picture types before any request is
        // submitted.
        mCamDeviceImpl.registerPicImageReaderCallback(requestOptions.getPictureRequestTypeSet());
        int requestId;
        try {
            // Stamps the next build number into the builders for this camera id. Because the
            // counter is read and then increased, two pictures in a row carry n and n+1.
            SemCaptureRequest.set(pictureRequestBuilderMap, mCamDeviceImpl.getId(),
                    SemCaptureRequest.CONTROL_REQUEST_BUILD_NUMBER, mCamDeviceImpl.getAndIncreaseRequestBuildNumber());
            // Returns the chosen builder paired with its string set. The finally block cleans up
            // only when this assignment has happened.
            defaultPictureRequestBuilderInfo = requestOptions.addTarget(pictureRequestBuilderMap, mCamDeviceImpl.getId(),
                    mCamDeviceImpl.getOutputConfigurationList(), mainPreviewSurfaceInfo, mCamDeviceImpl.getPicImageReaderMap(),
                    mCamDeviceImpl.getThumbnailImageReader(), mCamDeviceImpl.getPictureDepthImageReader());

            // add surfaces for recording during picture
            defaultPictureRequestBuilderInfo.first.addTarget(mCamDeviceImpl.getFirstRecordSurface());
            // options apply to this request only; the previous values are restored after build
            Map<CaptureRequest.Key, Object> oldOptions = requestOptions.submitOptions(defaultPictureRequestBuilderInfo);

            // build() takes a snapshot, so restoring the old options afterwards leaves this
            // request unchanged. The shared builder then returns to its previous values for later
            // pictures.
            CaptureRequest pictureRequest = defaultPictureRequestBuilderInfo.first.build();
            for (Map.Entry<CaptureRequest.Key, Object> entry : oldOptions.entrySet()) {
                CLog.v(TAG, "restore oldOption key : " + entry.getKey() + " value : " + entry.getValue());
                SemCaptureRequest.set(defaultPictureRequestBuilderInfo.first, defaultPictureRequestBuilderInfo.second,
                        entry.getKey(), entry.getValue());
            }
            // The request info is keyed by the built request object and holds the series target
            // count, the thumbnail flag and the three callbacks.
            mCamDeviceImpl.getPictureRequestInfoMappingTable().put(pictureRequest,
                    new CamDeviceUtils.PictureRequestInfo(requestOptions.getRequestedPicSeriesTargetCnt(), requestOptions.isThumbnailRequested(),
                            new CamDeviceUtils.CallbackHolder<>(pictureCallback, thumbnailCallback, pictureDepthCallback), 1, 1));
            // A single capture whose results go to the capture callback handler; its sequence id
            // is the method's result.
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
                // Targets are removed from the shared builder even when the capture fails, so they
                // do not carry over into the next request built from it.
                requestOptions.removeTarget(defaultPictureRequestBuilderInfo.first, mainPreviewSurfaceInfo,
                        mCamDeviceImpl.getPicImageReaderMap(), mCamDeviceImpl.getThumbnailImageReader(),
                        mCamDeviceImpl.getPictureDepthImageReader());
                // remove surfaces for recording during picture
                defaultPictureRequestBuilderInfo.first.removeTarget(mCamDeviceImpl.getFirstRecordSurface());
            }
        }
        // CAPTURING is set only after capture returns; any exception above leaves the capture
        // state unchanged.
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.CAPTURING);
        return requestId;
    }

    @Override
    public String toString() {
        return "REPEATING_RECORD";
    }
}
