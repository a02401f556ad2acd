/*
 * Implements the device's repeating-preview state: each trigger, capture, burst or stop call
 * checks preconditions on the owning CamDeviceImpl, then builds and submits Camera2 requests on
 * its current capture session. Picture paths share the device's request builder maps. They add
 * output targets, override options, build an immutable request, restore the old options and remove
 * the targets, so the shared builders return to their previous settings. Each built picture
 * request is registered in the device's picture request info table with its callbacks before
 * submission. Successful picture calls mark the capture state CAPTURING, and the burst methods
 * also hand control to another repeating state. Camera2 exceptions are translated into
 * CamAccessException or CamDeviceException.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * State object used while preview is repeating; it keeps no state of its own beyond the owner
 * reference, so all session, builder, callback and state data is read from and written to
 * mCamDeviceImpl.
 */
class CamDeviceRepeatingStatePreview implements CamDeviceRepeatingState {

    private final CLog.Tag TAG = new CLog.Tag("RepeatingPreview");
    /**
     * Owning device. It supplies the session, builders, callback tables and counters, and receives
     * the capture-state and repeating-state changes each method makes; it is set once in the
     * constructor.
     */
    private final CamDeviceImpl mCamDeviceImpl;

    CamDeviceRepeatingStatePreview(CamDeviceImpl camDeviceImpl) {
        mCamDeviceImpl = camDeviceImpl;
    }

    @Override
    public final int getId() {
        // Returns the interface constant that identifies this state, so callers can tell which
        // repeating state the device is in.
        return REPEATING_PREVIEW;
    }

    @Override
    public String toString() {
        return "REPEATING_PREVIEW";
    }

    @Override
    public int applySettings() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "applySettings");
        // Goes straight to the internal restart without aborting pending captures, unlike
        // restartPreviewRepeating below.
        return mCamDeviceImpl.restartPreviewRepeatingInternal();
    }

    @Override
    public int restartPreviewRepeating() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "restartPreviewRepeating");
        CameraCaptureSession cameraCaptureSession = mCamDeviceImpl.getCaptureSession();
        // The session is checked before any call on it; a missing session is reported with the
        // NO_CAPTURE_SESSION type rather than a null dereference later.
        CamDeviceChecker.checkNotNull(cameraCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);

        try {
            TraceWrapper.traceBegin("AbortCapture");
            // abortCaptures discards pending and in-flight requests and clears the current
            // repeating request, so the preview must be restarted at the end of this method.
            cameraCaptureSession.abortCaptures();
            // Capture state goes back to IDLE right after the abort, so the picture methods'
            // CAPTURING check no longer rejects new requests.
            mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);

            // The wait is bounded: await returns after at most 100 ms whether or not the latch
            // reached zero, and an interrupt is only logged, so the restart below runs in every
            // case that does not throw.
            CountDownLatch camDeviceReadyLatch = mCamDeviceImpl.setCamDeviceReadyLatchEnable();
            try {
                camDeviceReadyLatch.await(100L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                CLog.e(TAG, "restartPreviewRepeating - Interrupted while waiting latch.");
            }
            TraceWrapper.traceEnd();
        } catch (CameraAccessException e) {
            // Camera2 access errors and permission errors are both surfaced to callers as
            // CamAccessException.
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (IllegalStateException e) { /* capture session is closed */
            // An IllegalStateException from the session, such as after it is closed, becomes an
            // INVALID_OPERATION device exception.
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        }

        // Repeating preview is resubmitted only after the abort succeeded; the returned value is
        // whatever the internal restart reports.
        return mCamDeviceImpl.restartPreviewRepeatingInternal();
    }

    /**
     * Shared by every trigger method: turns a map of trigger keys into preview requests, submits
     * them once with captureBurst, and returns the capture sequence id. An empty map is accepted
     * and still produces a submission.
     */
    private int setTriggerInternal(Map<CaptureRequest.Key, Object> eventTriggerSet, boolean needStreamingRepeating)
            throws CamAccessException, CamDeviceException {
        CameraCaptureSession cameraCaptureSession = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(cameraCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);

        // The latest preview state callback must exist because the single-capture callback created
        // below reports to it; without one the call fails before anything is sent.
        CamDevice.PreviewStateCallback previewStateCallback = mCamDeviceImpl.getLatestPreviewStateCallback();
        CamDeviceChecker.checkNotNull(previewStateCallback, CamDeviceException.Type.INVALID_OPERATION,
                "can't find previewStateCallback on current session");

        // The device builds the request list from the trigger map; the flag is true only when
        // setAfTrigger or setTrigger run in a high-speed session, and false for every other
        // caller.
        List<CaptureRequest> captureRequestList = mCamDeviceImpl.createPreviewCaptureRequestList(eventTriggerSet, needStreamingRepeating);
        CamDevicePrevSingleCaptureCallback camDeviceCaptureCallback = new CamDevicePrevSingleCaptureCallback(mCamDeviceImpl, previewStateCallback);

        int captureSequenceId;
        try {
            // captureBurst submits the list once, without replacing the repeating preview request,
            // so preview keeps streaming while the triggers are applied.
            captureSequenceId = cameraCaptureSession.captureBurst(captureRequestList,
                                                                  camDeviceCaptureCallback,
                                                                  mCamDeviceImpl.getBackgroundHandler());
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (IllegalArgumentException | IllegalStateException e) {
            /* Capture session is closed */
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        }

        // The callback is registered with the device only after captureBurst succeeded; on any
        // exception above it is never registered.
        mCamDeviceImpl.registerCamDeviceCaptureCallback(camDeviceCaptureCallback);
        return captureSequenceId;
    }

    @Override
    public int setAePreCaptureTrigger(int aePreCaptureTrigger) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "setAePreCaptureTrigger(%d)", aePreCaptureTrigger);

        CamDevice.SessionMode sessionMode = mCamDeviceImpl.getSessionMode();
        if (CamDevice.SessionMode.HIGH_SPEED == sessionMode) {
            throw new CamDeviceException(
                    CamDeviceException.Type.INVALID_OPERATION, "sessionMode is highSpeed");
        }

        Map<CaptureRequest.Key, Object> eventTriggerSet = new HashMap<>();
        // A single-key trigger map; the int argument is boxed and sent unchanged as the AE
        // precapture trigger value.
        eventTriggerSet.put(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, aePreCaptureTrigger);

        return setTriggerInternal(eventTriggerSet, false /* needRepeating */);
    }

    @Override
    public int setAfAndAePreCaptureTrigger(int afTrigger, int aePreCaptureTrigger) throws CamAccessException, CamDeviceException {
        // Puts both triggers into one map so they travel in the same request rather than in two
        // separate submissions.
        CLog.i(TAG, "setAfAndAePreCaptureTrigger(%d)(%d)", afTrigger, aePreCaptureTrigger);

        CamDevice.SessionMode sessionMode = mCamDeviceImpl.getSessionMode();
        // Rejected in high-speed sessions, as with the AE-only trigger.
        if (CamDevice.SessionMode.HIGH_SPEED == sessionMode) {
            throw new CamDeviceException(
                    CamDeviceException.Type.INVALID_OPERATION, "sessionMode is highSpeed");
        }

        Map<CaptureRequest.Key, Object> eventTriggerSet = new HashMap<>();
        eventTriggerSet.put(CaptureRequest.CONTROL_AF_TRIGGER, afTrigger);
        eventTriggerSet.put(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, aePreCaptureTrigger);

        return setTriggerInternal(eventTriggerSet, false /* needRepeating */);
    }

    @Override
    public int setAfTrigger(int afTrigger) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "setAfTrigger(%d)", afTrigger);

        Map<CaptureRequest.Key, Object> eventTriggerSet = new HashMap<>();
        eventTriggerSet.put(CaptureRequest.CONTROL_AF_TRIGGER, afTrigger);

        CamDevice.SessionMode sessionMode = mCamDeviceImpl.getSessionMode();
        // True only for HIGH_SPEED; every other session mode builds plain single requests.
        boolean needRepeating = CamDevice.SessionMode.HIGH_SPEED == sessionMode;

        return setTriggerInternal(eventTriggerSet, needRepeating);
    }

    @Override
    public void setParameters(CameraDevice cameraDevice, String value) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "setParameters(%s)", value);
        try {
            SemCameraParameter.applyToCameraDevice(cameraDevice, value);
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (Exception e) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        }
    }

    @Override
    public <T> int setTrigger(CaptureRequest.Key<T> triggerKey, T triggerValue)
            throws CamAccessException, CamDeviceException {
        // A null key is logged as empty rather than passed to the string helper.
        if (triggerKey != null) {
            CLog.i(TAG, "setTrigger - %s : %s", triggerKey,
                    StringUtils.deepToString(triggerValue));
        } else {
            CLog.i(TAG, "setTrigger - empty");
        }

        Map<CaptureRequest.Key, Object> eventTriggerSet = new HashMap<>();
        // With a null key the map stays empty, yet the request list is still built and submitted.
        Optional.ofNullable(triggerKey)
                .ifPresent(key -> eventTriggerSet.put(key, triggerValue));

        CamDevice.SessionMode sessionMode = mCamDeviceImpl.getSessionMode();
        // Same high-speed rule as setAfTrigger: only HIGH_SPEED asks for the streaming request
        // list.
        boolean needRepeating = CamDevice.SessionMode.HIGH_SPEED == sessionMode;

        return setTriggerInternal(eventTriggerSet, needRepeating);
    }

    @Override
    public int startBurstPicRecordRepeating(List<CamDeviceRequestOptions> camDeviceRequestOptionsList)
            throws CamAccessException, CamDeviceException {
        CameraCaptureSession cameraCaptureSession = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(cameraCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);

        Surface mainPreviewSurface = mCamDeviceImpl.getMainPreviewSurface();
        CamDeviceChecker.checkNotNull(mainPreviewSurface, CamDeviceException.Type.NO_PREVIEW_SURFACE);

        Map<Pair<String, Set<String>>, CaptureRequest.Builder> originalViewRequestBuilderMap =
                mCamDeviceImpl.getRecordRequestBuilderMap();
        // The record request builder map is the source here, not the picture builder map the other
        // capture paths use.
        CamDeviceChecker.checkNotNull(originalViewRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);

        // At least one record surface is required; either one alone is enough.
        if (mCamDeviceImpl.getFirstRecordSurface() == null && mCamDeviceImpl.getSecondRecordSurface() == null) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, "recordSurface doesn't exist");
        }

        // Callbacks are stored per capture session, so the lookup uses the current session as the
        // key.
        CamDevice.BurstPictureCallback burstPictureCallback = mCamDeviceImpl.getBurstPictureCbMappingTable()
                .get(cameraCaptureSession);
        CamDeviceChecker.checkNotNull(burstPictureCallback, CamDeviceException.Type.INVALID_OPERATION,
                "can't find burst picture callback on current session");

        CamDevice.CaptureState captureState = mCamDeviceImpl.getCaptureState();
        // A pending capture blocks a new burst; the state is cleared by stopRepeating or
        // restartPreviewRepeating.
        if (CamDevice.CaptureState.CAPTURING == captureState) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION,
                    "pending capture request exist");
        }

        CamDevice.SessionMode sessionMode = mCamDeviceImpl.getSessionMode();
        // Only the DEFAULT session mode is allowed.
        if (CamDevice.SessionMode.DEFAULT != sessionMode) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION,
                    "sessionMode is not default");
        }

        // Image reader callbacks are registered for the set of picture types drawn from the whole
        // list, before any request is built or submitted.
        mCamDeviceImpl.registerPicImageReaderCallback(
                CamDeviceRequestOptions.getPictureRequestTypeSetFrom(camDeviceRequestOptionsList));

        int captureSequenceId;
        List<CaptureRequest> snapshotCaptureRequestList = null;
        Pair<CaptureRequest.Builder, Set<String>> validBuilderSetPair = null;
        CamDeviceRequestOptions camDeviceRequestOptions = null;
        try {
            // One build number is written into every builder in the map for the whole burst, and
            // the counter advances by one. For example, with the counter at 5, every request in
            // the list carries 5 and the next call starts at 6.
            SemCaptureRequest.set(originalViewRequestBuilderMap, mCamDeviceImpl.getId(),
                    SemCaptureRequest.CONTROL_REQUEST_BUILD_NUMBER,
                    mCamDeviceImpl.getAndIncreaseRequestBuildNumber());

            /* Add snapshot request */
            snapshotCaptureRequestList = new ArrayList<>();
            Map<CaptureRequest, CamDeviceUtils.PictureRequestInfo> pictureRequestInfoMappingTable =
                    mCamDeviceImpl.getPictureRequestInfoMappingTable();
            // The total is captured once and passed with each request's position into its picture
            // request info.
            int totalRequestCount = camDeviceRequestOptionsList.size();
            // The index runs from 1, not 0. With three options the requests are registered as 1 of
            // 3, 2 of 3 and 3 of 3, in list order.
            for (int i = 1; i <= totalRequestCount; ++i) {
                camDeviceRequestOptions = camDeviceRequestOptionsList.get(i - 1);
                // addTarget picks the builder to use from the map and returns it as first, with a
                // string set as second that the restore step passes back to SemCaptureRequest.set.
                validBuilderSetPair = camDeviceRequestOptions.addTarget(
                        originalViewRequestBuilderMap,
                        mCamDeviceImpl.getId(),
                        mCamDeviceImpl.getOutputConfigurationList(),
                        mainPreviewSurface,
                        mCamDeviceImpl.getPicImageReaderMap(),
                        mCamDeviceImpl.getThumbnailImageReader(),
                        mCamDeviceImpl.getPictureDepthImageReader()
                );

                /* Set record surface */
                Optional.ofNullable(mCamDeviceImpl.getFirstRecordSurface())
                        .ifPresent(validBuilderSetPair.first::addTarget);
                // Either record surface may be null; each one present is added, so a request
                // carries one or two record outputs besides its picture outputs.
                Optional.ofNullable(mCamDeviceImpl.getSecondRecordSurface())
                        .ifPresent(validBuilderSetPair.first::addTarget);

                /* Override & Cache Old Option */
                Map<CaptureRequest.Key, Object> oldOptions = camDeviceRequestOptions.submitOptions(validBuilderSetPair);

                /* make snapshot capture request */
                CaptureRequest captureRequest = validBuilderSetPair.first.build();

                /* Restore Builer Old option */
                for (Map.Entry<CaptureRequest.Key, Object> entry : oldOptions.entrySet()) {
                    // build() already made an immutable request, so restoring the old option
                    // values changes only the shared builder. The next entry and later preview or
                    // record requests then start from the previous settings rather than this
                    // entry's overrides.
                    CLog.v(TAG, "restore oldOption key : " + entry.getKey() + " value : " + entry.getValue());
                    SemCaptureRequest.set(validBuilderSetPair.first, validBuilderSetPair.second, entry.getKey(),
                            entry.getValue());
                }

                /* Put targets to the list */
                pictureRequestInfoMappingTable.put(captureRequest, new CamDeviceUtils.PictureRequestInfo(
                        camDeviceRequestOptions.getRequestedPicSeriesTargetCnt(),
                        camDeviceRequestOptions.isThumbnailRequested(),
                        new CamDeviceUtils.CallbackHolder<>(
                                burstPictureCallback,
                                (camDeviceRequestOptions.isThumbnailRequested()) ?
                                        mCamDeviceImpl.getThumbnailCbMappingTable().get(cameraCaptureSession) :
                                        null,
                                (camDeviceRequestOptions.isPicDepthRequested()) ?
                                        mCamDeviceImpl.getPictureDepthCbMappingTable().get(cameraCaptureSession) :
                                        null
                        ),
                        i,
                        totalRequestCount
                ));

                // The request is appended after its info is registered, so the list order matches
                // the options order and the registered index.
                snapshotCaptureRequestList.add(captureRequest);

                /* Remove targets from builder */
                camDeviceRequestOptions.removeTarget(
                        validBuilderSetPair.first,
                        mainPreviewSurface,
                        mCamDeviceImpl.getPicImageReaderMap(),
                        mCamDeviceImpl.getThumbnailImageReader(),
                        mCamDeviceImpl.getPictureDepthImageReader());

                /* Remove record surface */
                Optional.ofNullable(mCamDeviceImpl.getFirstRecordSurface())
                        .ifPresent(validBuilderSetPair.first::removeTarget);
                // Targets are removed right after each build so the next entry's request does not
                // also carry this entry's outputs or record surfaces.
                Optional.ofNullable(mCamDeviceImpl.getSecondRecordSurface())
                        .ifPresent(validBuilderSetPair.first::removeTarget);
            }

            // setRepeatingBurst replaces the running repeating preview with this list, which then
            // repeats until it is stopped or replaced. The callback receives the same list, and
            // the method returns its sequence id.
            captureSequenceId = cameraCaptureSession.setRepeatingBurst(
                    snapshotCaptureRequestList,
                    new CamDeviceBurstPicRecordCaptureCallback(
                            mCamDeviceImpl,
                            burstPictureCallback,
                            snapshotCaptureRequestList
                    ),
                    mCamDeviceImpl.getBackgroundHandler()
            );
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (IllegalStateException | IllegalArgumentException e) {
            /* capture session is closed */
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        } finally {
            // Runs on success and on failure. Only the last pair and options are tracked, so on
            // failure mid-loop this removes the targets of the entry being built; on success it
            // repeats the removal the loop already did.
            if (validBuilderSetPair != null && camDeviceRequestOptions != null) {
                /* Remove targets from builder */
                camDeviceRequestOptions.removeTarget(
                        validBuilderSetPair.first,
                        mainPreviewSurface,
                        mCamDeviceImpl.getPicImageReaderMap(),
                        mCamDeviceImpl.getThumbnailImageReader(),
                        mCamDeviceImpl.getPictureDepthImageReader());

                /* Remove record surface */
                Optional.ofNullable(mCamDeviceImpl.getFirstRecordSurface())
                        .ifPresent(validBuilderSetPair.first::removeTarget);
                Optional.ofNullable(mCamDeviceImpl.getSecondRecordSurface())
                        .ifPresent(validBuilderSetPair.first::removeTarget);
            }
        }

        // CAPTURING is set only after submission succeeded, so an exception above leaves both
        // capture state and repeating state unchanged.
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.CAPTURING);
        // From here the device's burst-picture-record state handles calls, since this preview
        // state no longer describes the session.
        mCamDeviceImpl.setRepeatingState(mCamDeviceImpl.getRepeatingBurstPicRecord());

        return captureSequenceId;
    }

    @Override
    public int startBurstPictureRepeating(CamDeviceRequestOptions camDeviceRequestOptions)
            throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "startBurstPictureRepeating requestOptions : %s", camDeviceRequestOptions);

        CameraCaptureSession cameraCaptureSession = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(cameraCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);

        Surface mainPreviewSurface = mCamDeviceImpl.getMainPreviewSurface();
        CamDeviceChecker.checkNotNull(mainPreviewSurface, CamDeviceException.Type.NO_PREVIEW_SURFACE);

        Map<Pair<String, Set<String>>, CaptureRequest.Builder> originalViewRequestBuilderMap = mCamDeviceImpl.getPictureRequestBuilderMap();
        // The picture builder map is the source; no record surface is involved on this path.
        CamDeviceChecker.checkNotNull(originalViewRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);

        CamDevice.BurstPictureCallback burstPictureCallback = mCamDeviceImpl.getBurstPictureCbMappingTable()
                .get(cameraCaptureSession);
        CamDeviceChecker.checkNotNull(burstPictureCallback, CamDeviceException.Type.INVALID_OPERATION,
                "can't find burst picture callback on current session");

        CamDevice.CaptureState captureState = mCamDeviceImpl.getCaptureState();
        // As in the other capture paths, a pending capture rejects the call.
        if (CamDevice.CaptureState.CAPTURING == captureState) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION,
                    "pending capture request exist");
        }

        CamDevice.SessionMode sessionMode = mCamDeviceImpl.getSessionMode();
        if (CamDevice.SessionMode.DEFAULT != sessionMode) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION,
                    "sessionMode is not default");
        }

        CamDevice.ThumbnailCallback thumbnailCallback = null;
        // A thumbnail callback is looked up and required only when the options ask for a
        // thumbnail; otherwise it stays null in the callback holder.
        if (camDeviceRequestOptions.isThumbnailRequested()) {
            thumbnailCallback = mCamDeviceImpl.getThumbnailCbMappingTable().get(cameraCaptureSession);
            CamDeviceChecker.checkNotNull(thumbnailCallback, CamDeviceException.Type.INVALID_OPERATION,
                    "can't find thumbnail callback on current session");
        }

        // Image reader callbacks are registered for this request's picture types before the
        // request is built.
        mCamDeviceImpl.registerPicImageReaderCallback(camDeviceRequestOptions.getPictureRequestTypeSet());

        int captureSequenceId;
        CaptureRequest snapshotCaptureRequest = null;
        Pair<CaptureRequest.Builder, Set<String>> validBuilderSetPair = null;
        try {
            // The build number counter advances once per call and is written into every builder in
            // the map.
            SemCaptureRequest.set(originalViewRequestBuilderMap, mCamDeviceImpl.getId(),
                    SemCaptureRequest.CONTROL_REQUEST_BUILD_NUMBER,
                    mCamDeviceImpl.getAndIncreaseRequestBuildNumber());

            // addTarget returns the builder to use, paired with the string set used when restoring
            // options.
            validBuilderSetPair = camDeviceRequestOptions.addTarget(
                    originalViewRequestBuilderMap,
                    mCamDeviceImpl.getId(),
                    mCamDeviceImpl.getOutputConfigurationList(),
                    mainPreviewSurface,
                    mCamDeviceImpl.getPicImageReaderMap(),
                    mCamDeviceImpl.getThumbnailImageReader(),
                    mCamDeviceImpl.getPictureDepthImageReader()
            );

            /* Override & Cache Old Option */
            Map<CaptureRequest.Key, Object> oldOptions = camDeviceRequestOptions.submitOptions(validBuilderSetPair);

            /* make snapshot capture request */
            snapshotCaptureRequest = validBuilderSetPair.first.build();

            /* Restore Builer Old option */
            for (Map.Entry<CaptureRequest.Key, Object> entry : oldOptions.entrySet()) {
                // The request was already built, so restoring the old values resets only the
                // shared builder for later requests.
                CLog.v(TAG, "restore oldOption key : " + entry.getKey() + " value : " + entry.getValue());
                SemCaptureRequest.set(validBuilderSetPair.first, validBuilderSetPair.second, entry.getKey(),
                        entry.getValue());
            }

            /* Put targets to the list */
            mCamDeviceImpl.getPictureRequestInfoMappingTable().put(snapshotCaptureRequest, new CamDeviceUtils.PictureRequestInfo(
                    camDeviceRequestOptions.getRequestedPicSeriesTargetCnt(),
                    camDeviceRequestOptions.isThumbnailRequested(),
                    new CamDeviceUtils.CallbackHolder<>(
                                burstPictureCallback,
                                thumbnailCallback,
                                null),
                    1,
                    1
            ));

            // There is only one request, so it is registered as index 1 of 1 and repeated with
            // setRepeatingRequest; the callback receives that same request.
            captureSequenceId = cameraCaptureSession.setRepeatingRequest(
                    snapshotCaptureRequest,
                    new CamDeviceBurstPicCaptureCallback(
                            mCamDeviceImpl,
                            burstPictureCallback,
                            snapshotCaptureRequest
                    ),
                    mCamDeviceImpl.getBackgroundHandler()
            );
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (IllegalStateException | IllegalArgumentException e) {
            /* capture session is closed */
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        } finally {
            // Removes this request's targets whether or not submission succeeded, once addTarget
            // had returned; a failure before that leaves nothing to remove.
            if (validBuilderSetPair != null) {
                /* Remove targets from builder */
                camDeviceRequestOptions.removeTarget(
                        validBuilderSetPair.first,
                        mainPreviewSurface,
                        mCamDeviceImpl.getPicImageReaderMap(),
                        mCamDeviceImpl.getThumbnailImageReader(),
                        mCamDeviceImpl.getPictureDepthImageReader());
            }
        }

        // Capture state and repeating state change only after setRepeatingRequest returned.
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.CAPTURING);
        // Later calls go to the device's picture repeating state.
        mCamDeviceImpl.setRepeatingState(mCamDeviceImpl.getRepeatingStatePicture());

        return captureSequenceId;
    }

    @Override
    public void stopRepeating() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "stopRepeating");
        CameraCaptureSession cameraCaptureSession = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(cameraCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);

        // The repeating state becomes stopped before the abort, so it is already stopped even if
        // abortCaptures throws below.
        mCamDeviceImpl.setRepeatingState(mCamDeviceImpl.getRepeatingStateStopped());

        try {
            TraceWrapper.traceBegin("AbortCapture");
            cameraCaptureSession.abortCaptures();
            // IDLE is set only when the abort succeeded.
            mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
            TraceWrapper.traceEnd();
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (IllegalStateException e) { /* capture session is closed */
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        }
    }

    @Override
    public int takeMultiPicture(List<CamDeviceRequestOptions> camDeviceRequestOptionsList)
            throws CamAccessException, CamDeviceException {
        CameraCaptureSession cameraCaptureSession = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(cameraCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);

        Map<Pair<String, Set<String>>, CaptureRequest.Builder> originalViewRequestBuilderMap =
                mCamDeviceImpl.getPictureRequestBuilderMap();
        CamDeviceChecker.checkNotNull(originalViewRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);

        CamDevice.MultiPictureCallback multiPictureCallback = mCamDeviceImpl.getMultiPictureCbMappingTable()
                .get(cameraCaptureSession);
        CamDeviceChecker.checkNotNull(multiPictureCallback, CamDeviceException.Type.INVALID_OPERATION,
                "can't find multi picture callback on current session");

        CamDevice.SessionMode sessionMode = mCamDeviceImpl.getSessionMode();
        // Only the DEFAULT session mode is accepted.
        if (CamDevice.SessionMode.DEFAULT != sessionMode) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION,
                    "sessionMode is not default");
        }

        CamDevice.CaptureState captureState = mCamDeviceImpl.getCaptureState();
        // A pending capture rejects the call.
        if (CamDevice.CaptureState.CAPTURING == captureState) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION,
                    "pending capture request exist");
        }

        // The preview target is chosen by request counts: the main preview surface if main preview
        // requests exist, else the preview image reader's surface if preview callback requests
        // exist and the reader is present, else null is passed to addTarget.
        Surface mainPreviewSurface = null;
        if (mCamDeviceImpl.getMainPreviewRequestCnt() > 0) {
            mainPreviewSurface = mCamDeviceImpl.getMainPreviewSurface();
        } else if (mCamDeviceImpl.getMainPreviewCbRequestCnt() > 0 &&
                mCamDeviceImpl.getMainPreviewImageReader() != null) {
            mainPreviewSurface = mCamDeviceImpl.getMainPreviewImageReader().getSurface();
        }
        // Image reader callbacks are registered for the set of picture types drawn from the whole
        // list before any request is built.
        mCamDeviceImpl.registerPicImageReaderCallback(
                CamDeviceRequestOptions.getPictureRequestTypeSetFrom(camDeviceRequestOptionsList));

        // The latest preview timestamp is read once, so every request in this burst carries the
        // same value.
        long latestPreviewTimestamp = mCamDeviceImpl.getLatestPreviewTimestamp();
        CLog.i(TAG, "takeMultiPicture - latestPreviewTimestamp : " + latestPreviewTimestamp);

        int captureSequenceId;
        Pair<CaptureRequest.Builder, Set<String>> validBuilderSetPair = null;
        CamDeviceRequestOptions camDeviceRequestOptions = null;
        try {
            // One build number for the whole burst; the counter advances by one per call, not per
            // request.
            SemCaptureRequest.set(originalViewRequestBuilderMap, mCamDeviceImpl.getId(),
                    SemCaptureRequest.CONTROL_REQUEST_BUILD_NUMBER,
                    mCamDeviceImpl.getAndIncreaseRequestBuildNumber());
            // The timestamp is written into every builder in the map and reset to 0 after the
            // loop, so later requests built from these builders do not carry it.
            SemCaptureRequest.set(originalViewRequestBuilderMap, mCamDeviceImpl.getId(),
                    SemCaptureRequest.CONTROL_LATEST_PREVIEW_TIMESTAMP, latestPreviewTimestamp);

            /* Add snapshot request */
            List<CaptureRequest> snapshotCaptureRequestList = new ArrayList<>();
            Map<CaptureRequest, CamDeviceUtils.PictureRequestInfo> pictureRequestInfoMappingTable =
                    mCamDeviceImpl.getPictureRequestInfoMappingTable();
            // The loop reads the list size on each pass; the index runs from 1 and is registered
            // with that size as the total.
            for (int i = 1; i <= camDeviceRequestOptionsList.size(); ++i) {
                camDeviceRequestOptions = camDeviceRequestOptionsList.get(i - 1);
                // addTarget returns the builder to use and the string set passed back to
                // SemCaptureRequest.set when restoring options.
                validBuilderSetPair = camDeviceRequestOptions.addTarget(
                        originalViewRequestBuilderMap,
                        mCamDeviceImpl.getId(),
                        mCamDeviceImpl.getOutputConfigurationList(),
                        mainPreviewSurface,
                        mCamDeviceImpl.getPicImageReaderMap(),
                        mCamDeviceImpl.getThumbnailImageReader(),
                        mCamDeviceImpl.getPictureDepthImageReader()
                );

                /* Override & Cache Old Option */
                Map<CaptureRequest.Key, Object> oldOptions = camDeviceRequestOptions.submitOptions(validBuilderSetPair);
                // Built right after the option overrides, so the immutable request keeps them
                // after the builder is restored below.
                CaptureRequest snapshotCaptureRequest = validBuilderSetPair.first.build();

                // List order follows the options order, matching the index registered with each
                // request.
                snapshotCaptureRequestList.add(snapshotCaptureRequest);

                /* Put targets to the list */
                pictureRequestInfoMappingTable.put(snapshotCaptureRequest, new CamDeviceUtils.PictureRequestInfo(
                        camDeviceRequestOptions.getRequestedPicSeriesTargetCnt(),
                        false,
                        new CamDeviceUtils.CallbackHolder<>(
                                multiPictureCallback,
                                (camDeviceRequestOptions.isThumbnailRequested()) ?
                                        mCamDeviceImpl.getThumbnailCbMappingTable().get(cameraCaptureSession) :
                                        null,
                                (camDeviceRequestOptions.isPicDepthRequested()) ?
                                        mCamDeviceImpl.getPictureDepthCbMappingTable().get(cameraCaptureSession) :
                                        null
                        ),
                        i,
                        camDeviceRequestOptionsList.size()
                ));

                /* Restore Builer Old option */
                for (Map.Entry<CaptureRequest.Key, Object> entry : oldOptions.entrySet()) {
                    // The restore happens after registration here, but the request was already
                    // built, so only the shared builder changes.
                    CLog.v(TAG, "restore oldOption key : " + entry.getKey() + " value : " + entry.getValue());
                    SemCaptureRequest.set(validBuilderSetPair.first, validBuilderSetPair.second, entry.getKey(),
                            entry.getValue());
                }

                /* Remove targets from builder */
                camDeviceRequestOptions.removeTarget(
                        validBuilderSetPair.first,
                        mainPreviewSurface,
                        mCamDeviceImpl.getPicImageReaderMap(),
                        mCamDeviceImpl.getThumbnailImageReader(),
                        mCamDeviceImpl.getPictureDepthImageReader());
            }

            /* Reset original builder latest preview timestamp */
            SemCaptureRequest.set(originalViewRequestBuilderMap, mCamDeviceImpl.getId(),
                    SemCaptureRequest.CONTROL_LATEST_PREVIEW_TIMESTAMP, 0L);

            // Submitted once, not as a repeating request, and its callbacks run on the capture
            // callback handler rather than the background handler used by the trigger and
            // repeating paths.
            captureSequenceId = cameraCaptureSession.captureBurst(
                    snapshotCaptureRequestList,
                    new CamDeviceMultiPicCaptureCallback(
                            mCamDeviceImpl,
                            multiPictureCallback
                    ),
                    mCamDeviceImpl.getCaptureCallbackHandler()
            );

        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (IllegalStateException | IllegalArgumentException e) {
            /* capture session is closed */
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        } finally {
            // Runs on both paths; it tracks only the last pair, so a failure mid-loop removes the
            // targets of the entry being built.
            if (validBuilderSetPair != null && camDeviceRequestOptions != null) {
                /* Remove targets from builder */
                camDeviceRequestOptions.removeTarget(
                        validBuilderSetPair.first,
                        mainPreviewSurface,
                        mCamDeviceImpl.getPicImageReaderMap(),
                        mCamDeviceImpl.getThumbnailImageReader(),
                        mCamDeviceImpl.getPictureDepthImageReader());
            }
        }

        // Only the capture state changes; preview keeps repeating under this state.
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.CAPTURING);

        return captureSequenceId;
    }

    @Override
    public int takePicture(CamDeviceRequestOptions camDeviceRequestOptions)
            throws CamAccessException, CamDeviceException {
        CameraCaptureSession cameraCaptureSession = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(cameraCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);

        Map<Pair<String, Set<String>>, CaptureRequest.Builder> originalViewRequestBuilderMap =
                mCamDeviceImpl.getPictureRequestBuilderMap();
        CamDeviceChecker.checkNotNull(originalViewRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);

        CamDevice.PictureCallback pictureCallback = mCamDeviceImpl.getPictureCbMappingTable()
                .get(cameraCaptureSession);
        // Callbacks are looked up by the current session; a missing picture callback fails before
        // any builder is touched.
        CamDeviceChecker.checkNotNull(pictureCallback, CamDeviceException.Type.INVALID_OPERATION,
                "can't find picture callback on current session");

        CamDevice.SessionMode sessionMode = mCamDeviceImpl.getSessionMode();
        // Only the DEFAULT session mode is accepted.
        if (CamDevice.SessionMode.DEFAULT != sessionMode) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION,
                    "sessionMode is not default");
        }

        CamDevice.ThumbnailCallback thumbnailCallback = null;
        // A thumbnail callback is required only when the options ask for a thumbnail.
        if (camDeviceRequestOptions.isThumbnailRequested()) {
            thumbnailCallback = mCamDeviceImpl.getThumbnailCbMappingTable().get(cameraCaptureSession);
            CamDeviceChecker.checkNotNull(thumbnailCallback, CamDeviceException.Type.INVALID_OPERATION,
                    "can't find thumbnail callback on current session");
        }

        CamDevice.PictureDepthCallback pictureDepthCallback = null;
        // A depth callback is required only when the options ask for depth; otherwise null goes
        // into the callback holder.
        if (camDeviceRequestOptions.isPicDepthRequested()) {
            pictureDepthCallback = mCamDeviceImpl.getPictureDepthCbMappingTable().get(cameraCaptureSession);
            CamDeviceChecker.checkNotNull(pictureDepthCallback, CamDeviceException.Type.INVALID_OPERATION,
                    "can't find pictureDepth callback on current session");
        }

        // Same preview target choice as takeMultiPicture: main preview surface first, then the
        // preview image reader's surface, else null.
        Surface mainPreviewSurface = null;
        if (mCamDeviceImpl.getMainPreviewRequestCnt() > 0) {
            mainPreviewSurface = mCamDeviceImpl.getMainPreviewSurface();
        } else if (mCamDeviceImpl.getMainPreviewCbRequestCnt() > 0 &&
                mCamDeviceImpl.getMainPreviewImageReader() != null) {
            mainPreviewSurface = mCamDeviceImpl.getMainPreviewImageReader().getSurface();
        }
        // Image reader callbacks are registered for this request's picture types before the
        // request is built.
        mCamDeviceImpl.registerPicImageReaderCallback(camDeviceRequestOptions.getPictureRequestTypeSet());

        // Read once before building and written into the builders below.
        long latestPreviewTimestamp = mCamDeviceImpl.getLatestPreviewTimestamp();
        CLog.i(TAG, "takePicture - latestPreviewTimestamp : " + latestPreviewTimestamp);

        int captureSequenceId;
        Pair<CaptureRequest.Builder, Set<String>> validBuilderSetPair = null;
        try {
            // The build number counter advances once per call and is written into every builder in
            // the map.
            SemCaptureRequest.set(originalViewRequestBuilderMap, mCamDeviceImpl.getId(),
                    SemCaptureRequest.CONTROL_REQUEST_BUILD_NUMBER,
                    mCamDeviceImpl.getAndIncreaseRequestBuildNumber());
            // The timestamp is written into every builder before the build and reset to 0 right
            // after it, so only this request carries it.
            SemCaptureRequest.set(originalViewRequestBuilderMap, mCamDeviceImpl.getId(),
                    SemCaptureRequest.CONTROL_LATEST_PREVIEW_TIMESTAMP, latestPreviewTimestamp);

            // addTarget returns the builder to use and the string set used when restoring options.
            validBuilderSetPair = camDeviceRequestOptions.addTarget(
                    originalViewRequestBuilderMap,
                    mCamDeviceImpl.getId(),
                    mCamDeviceImpl.getOutputConfigurationList(),
                    mainPreviewSurface,
                    mCamDeviceImpl.getPicImageReaderMap(),
                    mCamDeviceImpl.getThumbnailImageReader(),
                    mCamDeviceImpl.getPictureDepthImageReader()
            );

            /* Override & Cache Old Option */
            Map<CaptureRequest.Key, Object> oldOptions = camDeviceRequestOptions.submitOptions(validBuilderSetPair);
            // Built after the overrides so the request keeps them; the builder is then restored.
            CaptureRequest snapshotCaptureRequest = validBuilderSetPair.first.build();

            /* Restore Builer Old option */
            for (Map.Entry<CaptureRequest.Key, Object> entry : oldOptions.entrySet()) {
                // Restoring changes only the shared builder, since the request above is immutable.
                CLog.v(TAG, "restore oldOption key : " + entry.getKey() + " value : " + entry.getValue());
                SemCaptureRequest.set(validBuilderSetPair.first, validBuilderSetPair.second, entry.getKey(),
                        entry.getValue());
            }

            /* Reset original builder latest preview timestamp */
            SemCaptureRequest.set(originalViewRequestBuilderMap, mCamDeviceImpl.getId(),
                    SemCaptureRequest.CONTROL_LATEST_PREVIEW_TIMESTAMP, 0L);

            /* Register picture request info */
            mCamDeviceImpl.getPictureRequestInfoMappingTable().put(snapshotCaptureRequest, new CamDeviceUtils.PictureRequestInfo(
                    camDeviceRequestOptions.getRequestedPicSeriesTargetCnt(),
                    camDeviceRequestOptions.isThumbnailRequested(),
                    new CamDeviceUtils.CallbackHolder<>(
                        pictureCallback,
                        thumbnailCallback,
                        pictureDepthCallback),
                    1,
                    1
            ));

            // Submitted once with capture, on the capture callback handler; the repeating preview
            // request stays in place.
            captureSequenceId = cameraCaptureSession.capture(
                    snapshotCaptureRequest,
                    new CamDevicePicCaptureCallback(
                            mCamDeviceImpl,
                            pictureCallback
                    ),
                    mCamDeviceImpl.getCaptureCallbackHandler()
            );
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (IllegalStateException | IllegalArgumentException e) {
            /* capture session is closed */
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        } finally {
            // Removes this request's targets whether or not submission succeeded, once addTarget
            // had returned.
            if (validBuilderSetPair != null) {
                /* Remove targets from builder */
                camDeviceRequestOptions.removeTarget(
                        validBuilderSetPair.first,
                        mainPreviewSurface,
                        mCamDeviceImpl.getPicImageReaderMap(),
                        mCamDeviceImpl.getThumbnailImageReader(),
                        mCamDeviceImpl.getPictureDepthImageReader());
            }
        }

        // CAPTURING is set only after capture returned a sequence id; the repeating state is
        // unchanged.
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.CAPTURING);

        return captureSequenceId;
    }

}
