/*
 * Declares the contract for a camera device wrapper over camera2. It defines bit-flag stream
 * options, listener interfaces that mirror camera2 device, session and capture callbacks, and
 * status enums. It also declares abstract operations for opening capture sessions, starting and
 * stopping repeating preview, record and burst requests, taking pictures and closing. Listeners
 * are registered through the set...Callback methods. Repeating requests are started with a
 * CamDeviceRepeatingRequestCnt plus a state listener. The only concrete state here is the volatile
 * device status and the output configuration list, which subclasses share through protected
 * fields.
 */
package com.samsung.android.camera.core2;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.Image;
import android.util.Pair;
import android.view.Surface;

import com.google.ar.core.Session;
import com.google.ar.core.SharedCamera;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Abstract camera device built on top of {@code android.hardware.camera2.CameraDevice}.
 * It manages capture sessions, repeating requests (preview, record, burst) and picture captures.
 */
public abstract class CamDevice implements AutoCloseable {
    /**
     * Each stream option is a single bit, so several can be OR-ed into one int. For example
     * PREVIEW | PICTURE | THUMBNAIL is 1 + 2 + 4 = 7, and a caller tests one option with (options
     * & STREAM_OPTION_PICTURE) != 0. NONE (0) carries no bit.
     */
    public static final int STREAM_OPTION_NONE = 0;
    public static final int STREAM_OPTION_PREVIEW = 1;
    public static final int STREAM_OPTION_PICTURE = 1 << 1;
    public static final int STREAM_OPTION_THUMBNAIL = 1 << 2;
    public static final int STREAM_OPTION_DEPTH = 1 << 3;
    public static final int STREAM_OPTION_IRIS = 1 << 4;
    public static final int STREAM_OPTION_STITCHING = 1 << 5;
    public static final int STREAM_OPTION_RECORD = 1 << 6;
    public static final int STREAM_OPTION_PREVIEW_EXTRA = 1 << 7;

    /**
     * These continue the same bit sequence up to bit 11, so every option flag defined in this
     * class fits in the low 12 bits of the int.
     */
    public static final int STREAM_OPTION_SUB = 1 << 8;
    public static final int STREAM_OPTION_SIBLING = 1 << 9;
    public static final int STREAM_OPTION_DUMMY = 1 << 10;
    public static final int STREAM_OPTION_HIGH_RES_DRAFT_JPEG = 1 << 11;

    /**
     * A shift count of 16 places a shifted value above every option bit defined here, so it cannot
     * overlap bits 0 to 11. For example, 1 << 16 is 65536.
     */
    public static final int STREAM_OPTION_PHYSICAL_ID_BIT_SHIFT_CNT = 16;

    /**
     * Both flip flags occupy the two highest bits of an int. 0x80000000 is the sign bit, so an
     * options value that contains it is negative when read as an int.
     */
    @Deprecated
    public static final int STREAM_OPTION_WINDOW_TRANSFORM_V_FLIP = 0x80000000;
    @Deprecated
    public static final int STREAM_OPTION_WINDOW_TRANSFORM_H_FLIP = 0x40000000;

    /**
     * Counterpart of {@code CameraDevice.StateCallback}
     * for receiving updates about the state of a camera device.
     */
    public interface StateCallback {
        /**
         * The value 2000 lies outside the small range of the platform error codes aliased below,
         * so onCameraDeviceError can receive either kind through the same int parameter without
         * clashing.
         */
        int ERROR_CODE_VENDOR_ESD_DETECTED = 2000;
        /** {@code CameraDevice.StateCallback.ERROR_CAMERA_IN_USE} */
        int ERROR_CODE_CAMERA_IN_USE = CameraDevice.StateCallback.ERROR_CAMERA_IN_USE;
        /** {@code CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE} */
        int ERROR_CODE_MAX_CAMERAS_IN_USE = CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE;
        /** {@code CameraDevice.StateCallback.ERROR_CAMERA_DISABLED} */
        int ERROR_CODE_CAMERA_DISABLED = CameraDevice.StateCallback.ERROR_CAMERA_DISABLED;
        /** {@code CameraDevice.StateCallback.ERROR_CAMERA_DEVICE} */
        int ERROR_CODE_CAMERA_DEVICE = CameraDevice.StateCallback.ERROR_CAMERA_DEVICE;
        /** {@code CameraDevice.StateCallback.ERROR_CAMERA_SERVICE} */
        int ERROR_CODE_CAMERA_SERVICE = CameraDevice.StateCallback.ERROR_CAMERA_SERVICE;

        /**
         * {@code CameraDevice.StateCallback#onOpened(CameraDevice)}
         * @param camDevice
         */
        void onCameraDeviceOpened(CamDevice camDevice);

        /**
         * {@code CameraDevice.StateCallback#onClosed(CameraDevice)}
         * @param camDevice
         */
        void onCameraDeviceClosed(CamDevice camDevice);

        /**
         * {@code CameraDevice.StateCallback#onDisconnected(CameraDevice)}
         * @param camDevice
         */
        void onCameraDeviceDisconnected(CamDevice camDevice);

        /**
         * {@code CameraDevice.StateCallback#onError(CameraDevice, int)}
         * @param camDevice
         * @param errorCode
         * @see CameraDevice.StateCallback#ERROR_CAMERA_IN_USE
         * @see CameraDevice.StateCallback#ERROR_MAX_CAMERAS_IN_USE
         * @see CameraDevice.StateCallback#ERROR_CAMERA_DISABLED
         * @see CameraDevice.StateCallback#ERROR_CAMERA_DEVICE
         * @see CameraDevice.StateCallback#ERROR_CAMERA_SERVICE
         */
        void onCameraDeviceError(CamDevice camDevice, int errorCode);
    }

    /**
     * Mirrors CameraCaptureSession.StateCallback without passing the session object, so listeners
     * follow the session lifecycle without touching the camera2 session itself.
     */
    public interface SessionStateCallback {
        /**
         * {@code CameraCaptureSession.StateCallback#onConfigured(CameraCaptureSession)}
         */
        void onConfigured();

        /**
         * {@code CameraCaptureSession.StateCallback#onConfigureFailed(CameraCaptureSession)}
         */
        void onConfigureFailed();

        /**
         * {@code CameraCaptureSession.StateCallback#onReady(CameraCaptureSession)}
         */
        void onReady();

        /**
         * {@code CameraCaptureSession.StateCallback#onSurfacePrepared(CameraCaptureSession, Surface)}
         */
        void onSurfacePrepared(Surface surface);

        /**
         * {@code CameraCaptureSession.StateCallback#onClosed(CameraCaptureSession)}
         */
        void onDeviceClosed();

        void onDisconnected();
    }

    /**
     * Listener for the repeating preview request. Result and partial-result methods also pass the
     * device's CamCapability alongside each result.
     */
    public interface PreviewStateCallback {
        /**
         * {@code CameraCaptureSession.CaptureCallback#onCaptureCompleted(CameraCaptureSession, CaptureRequest, TotalCaptureResult)}
         * @param totalCaptureResult
         * @param camCapability see {@link CamCapability}
         */
        void onPreviewCaptureResult(TotalCaptureResult totalCaptureResult, CamCapability camCapability);

        void onPreviewRequestApplied(int requestCnt);

        void onPreviewRequestRemoved(int requestCnt);

        /**
         * {@code CameraCaptureSession.CaptureCallback#onCaptureFailed(CameraCaptureSession, CaptureRequest, CaptureFailure)}
         * @param captureFailure
         */
        void onPreviewRequestError(CaptureFailure captureFailure);

        /**
         * {@code CameraCaptureSession.CaptureCallback#onCaptureProgressed(CameraCaptureSession, CaptureRequest, CaptureResult)}
         * @param captureResult
         */
        void onPreviewPartialCaptureResult(CaptureResult captureResult, CamCapability camCapability);
    }

    /**
     * Has the same shape as PreviewStateCallback but serves the record repeating request.
     * startRecordRepeating, startHighSpeedRecordRepeating and startBurstPicRecordRepeating all
     * take this type.
     */
    public interface RecordStateCallback {
        void onRecordCaptureResult(TotalCaptureResult totalCaptureResult, CamCapability camCapability);

        void onRecordRequestApplied(int requestCnt);

        void onRecordRequestRemoved(int requestCnt);

        void onRecordRequestError(CaptureFailure captureFailure);

        void onRecordPartialCaptureResult(CaptureResult captureResult, CamCapability camCapability);
    }

    /**
     * Single-shot capture results. hasThumbnailImage is passed alongside each picture.
     */
    public interface PictureCallback {
        void onPictureTaken(ImageBuffer imageBuffer, ExtraBundle extraBundle, CamCapability camCapability, boolean hasThumbnailImage);
        void onPictureSequenceCompleted(int captureSequenceId, long frameNumber);
        /**
         * The timestamp is a boxed Long, which lets an implementation pass null where no value is
         * available.
         */
        void onShutter(Long timestamp);

        void onError(CaptureFailure captureFailure);
    }

    public interface ThumbnailCallback {
        void onThumbnailTaken(ImageBuffer imageBuffer, CamCapability camCapability);
    }

    public interface PreviewDepthCallback {
        void onPreviewDepth(Image image, CamCapability camCapability);
    }

    public interface PictureDepthCallback {
        void onPictureDepth(ImageBuffer imageBuffer, CamCapability camCapability);
    }

    public interface PreviewCallback {
        void onPreviewFrame(Image image, CamCapability camCapability);
    }

    /**
     * Extends PictureDepthCallback, so a multi-picture listener also receives onPictureDepth.
     * index and count locate each picture or failure within one takeMultiPicture request.
     */
    public interface MultiPictureCallback extends PictureDepthCallback {
        void onPictureTaken(ImageBuffer imageBuffer, CamCapability camCapability, boolean hasThumbnailImage, int index, int count);

        void onPictureSequenceCompleted(int captureSequenceId, long frameNumber);

        void onShutter(Long timestamp);

        void onError(CaptureFailure captureFailure, int index, int count);
    }

    /**
     * Listener used with startBurstPictureRepeating. Unlike PictureCallback it receives no
     * ExtraBundle, and its applied/removed request counts follow the same pattern as the preview
     * and record listeners.
     */
    public interface BurstPictureCallback {
        void onBurstPictureTaken(ImageBuffer imageBuffer, CamCapability camCapability, boolean hasThumbnailImage);

        void onBurstRequestApplied(int requestCnt);

        void onBurstRequestRemoved(int requestCnt);

        void onBurstRequestError(CaptureFailure captureFailure);
    }

    /**
     * Lifecycle values held in mCurrentDeviceStatus and reported through getCurrentDeviceStatus; a
     * device starts at IDLE.
     */
    public enum DeviceStatus {
        IDLE, OPENED, CLOSED, DISCONNECTED, ERROR
    }

    public enum SessionMode {
        DEFAULT, HIGH_SPEED
    }

    public enum CaptureState {
        IDLE, CAPTURING
    }

    /**
     * One constant per image reader role: main and sub preview, three picture slots each in
     * compressed, uncompressed and raw form, preview and picture depth, thumbnail, plus UNKNOWN.
     */
    public enum ImageReaderHandlerType {
        MAIN_PREVIEW,
        SUB_PREVIEW,
        FIRST_COMPRESSED_PICTURE,
        FIRST_UNCOMPRESSED_PICTURE,
        FIRST_RAW_PICTURE,
        SECOND_COMPRESSED_PICTURE,
        SECOND_UNCOMPRESSED_PICTURE,
        SECOND_RAW_PICTURE,
        THIRD_COMPRESSED_PICTURE,
        THIRD_UNCOMPRESSED_PICTURE,
        THIRD_RAW_PICTURE,
        PREVIEW_DEPTH,
        PICTURE_DEPTH,
        THUMBNAIL,
        UNKNOWN
    }

    /**
     * Default image reader capacities: 3 images for preview readers and 5 for picture readers.
     */
    protected static final int PREVIEW_IMAGE_READER_MAX_IMAGE_CNT = 3;
    protected static final int PICTURE_IMAGE_READER_MAX_IMAGE_CNT = 5;

    /**
     * These are per-instance capacities that subclasses can reassign. The raw count starts at the
     * preview default of 3 and the YUV count at the picture default of 5.
     */
    protected int mRawPictureImageReaderMaxImageCnt = PREVIEW_IMAGE_READER_MAX_IMAGE_CNT;
    protected int mYuvPictureImageReaderMaxImageCnt = PICTURE_IMAGE_READER_MAX_IMAGE_CNT;
    /**
     * volatile makes a status written on one thread visible to readers on other threads without
     * locking. A device stays IDLE until the implementation records a change.
     */
    protected volatile DeviceStatus mCurrentDeviceStatus = DeviceStatus.IDLE;
    /**
     * Each entry pairs an OutputConfiguration with a String. The list object is final and is
     * handed out directly by getOutputConfigurationList.
     */
    protected final List<Pair<OutputConfiguration, String>> mOutputConfigurationList = new ArrayList<>();

    public abstract CamCapability getCamCapability();

    public abstract CaptureState getCaptureState();

    public abstract CamDeviceRepeatingState getRepeatingState();

    public abstract boolean isSupportArCore();

    public abstract SharedCamera getArCoreShareCamera();

    public abstract Session getArCoreSharedSession();

    /**
     * CamDeviceRepeatingState has int-returning counterparts of these trigger setters. Their
     * defaults log the call and throw INVALID_OPERATION, so a state that does not override them
     * rejects the trigger.
     */
    public abstract void setAePreCaptureTrigger(int triggerType) throws CamAccessException, CamDeviceException;

    public abstract void setAfTrigger(int triggerType) throws CamAccessException, CamDeviceException;

    public abstract void setAfAndAePreCaptureTrigger(int afTriggerType, int aeTriggerType) throws CamAccessException, CamDeviceException;

    /**
     * Generic form pairing any CaptureRequest.Key with a value of the key's own type T, so the
     * compiler rejects a value of the wrong type.
     */
    public abstract <T> void setTrigger(CaptureRequest.Key<T> key, T triggerType) throws CamAccessException, CamDeviceException;

    public abstract String getId();

    /**
     * Returns the platform camera2 CameraDevice.StateCallback, the type that
     * CamDevice.StateCallback mirrors.
     */
    public abstract CameraDevice.StateCallback getCameraDeviceStateCallback();

    public abstract void setMainPreviewCallback(PreviewCallback previewCallback);

    public abstract void setSubPreviewCallback(PreviewCallback previewCallback);

    public abstract void setPreviewDepthCallback(PreviewDepthCallback previewDepthCallback);

    public abstract void setPictureDepthCallback(PictureDepthCallback pictureDepthCallback);

    public abstract void setThumbnailCallback(ThumbnailCallback thumbnailCallback);

    public abstract void setMultiPictureCallback(MultiPictureCallback multiPictureCallback);

    public abstract void setPictureCallback(PictureCallback pictureCallback);

    public abstract void setBurstPictureCallback(BurstPictureCallback burstPictureCallback);

    public abstract void setParameters(String param) throws CamAccessException, CamDeviceException;

    /**
     * Both session creators take the same SessionConfig. The high-speed variant pairs with
     * startHighSpeedPreviewRepeating and startHighSpeedRecordRepeating.
     */
    public abstract void createCaptureSession(SessionConfig sessionConfig) throws CamAccessException, CamDeviceException;

    public abstract void createHighSpeedCaptureSession(SessionConfig sessionConfig) throws CamAccessException, CamDeviceException;

    /**
     * physicalCameraIdSet follows camera2's createCaptureRequest overload, which lets a request
     * carry settings for physical cameras behind a logical one.
     */
    public abstract CaptureRequest.Builder createRequestBuilder(int templateType, Set<String> physicalCameraIdSet) throws CamAccessException, CamDeviceException;

    public abstract void checkValidDeviceStatus() throws CamAccessException;

    public abstract int startBurstPictureRepeating(CamDeviceRequestOptions camDeviceRequestOptions) throws CamAccessException, CamDeviceException;

    public abstract int stopBurstPictureRepeating() throws CamAccessException, CamDeviceException;

    /**
     * Takes the per-stream counts built with CamDeviceRepeatingRequestCnt.create() together with
     * the listener that receives this preview request's results, and returns an int.
     */
    public abstract int startPreviewRepeating(CamDeviceRepeatingRequestCnt camDeviceRepeatingRequestCnt, PreviewStateCallback previewStateCallback) throws CamAccessException, CamDeviceException;

    public abstract int startHighSpeedPreviewRepeating(CamDeviceRepeatingRequestCnt camDeviceRepeatingRequestCnt, PreviewStateCallback previewStateCallback) throws CamAccessException, CamDeviceException;

    public abstract int startRecordRepeating(CamDeviceRepeatingRequestCnt camDeviceRepeatingRequestCnt, RecordStateCallback recordStateCallback) throws CamAccessException, CamDeviceException;

    public abstract int startHighSpeedRecordRepeating(CamDeviceRepeatingRequestCnt camDeviceRepeatingRequestCnt, RecordStateCallback recordStateCallback) throws CamAccessException, CamDeviceException;

    /**
     * Takes a list of request options rather than one, and reports through a RecordStateCallback;
     * stopBurstPicRecordRepeating ends it.
     */
    public abstract int startBurstPicRecordRepeating(List<CamDeviceRequestOptions> camDeviceRequestOptionsList, RecordStateCallback recordStateCallback) throws CamAccessException, CamDeviceException;

    public abstract int stopBurstPicRecordRepeating() throws CamAccessException, CamDeviceException;

    public abstract void setCameraAudioRestriction(int mode) throws CamAccessException, CamDeviceException;

    public abstract void takePicture(CamDeviceRequestOptions camDeviceRequestOptions) throws CamAccessException, CamDeviceException;

    public abstract int takeMultiPicture(List<CamDeviceRequestOptions> camDeviceRequestOptionsList) throws CamAccessException, CamDeviceException;

    public abstract int applySettings() throws CamAccessException, CamDeviceException;

    /**
     * Declares only CamDeviceException, while most other operations also declare
     * CamAccessException.
     */
    public abstract void closeCaptureSession() throws CamDeviceException;

    /**
     * Overrides AutoCloseable.close without a throws clause, so try-with-resources over a
     * CamDevice needs no catch for checked exceptions.
     */
    @Override
    public abstract void close();

    public abstract void prepareSurface(Surface surface) throws CamAccessException, CamDeviceException;

    public abstract void addMainPreviewSurface(Surface previewSurface) throws CamAccessException, CamDeviceException;

    public abstract void stopRepeating() throws CamAccessException, CamDeviceException;

    public abstract CamDevice.DeviceStatus getCurrentDeviceStatus();

    /**
     * Returns the live field, not a copy, so callers see the device's own entries and any changes
     * they make affect it.
     */
    public List<Pair<OutputConfiguration, String>> getOutputConfigurationList() {
        return mOutputConfigurationList;
    }

    public abstract int restartPreviewRepeating() throws CamAccessException, CamDeviceException;
}
