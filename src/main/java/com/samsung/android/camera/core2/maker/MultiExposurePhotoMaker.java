/*
 * Configures and drives multi-exposure capture on top of PhotoMakerBase: single pictures through
 * takeMultiExposurePicture and repeating bursts through startMultiExposureBurstPictureRepeating
 * and stopBurstPictureRepeating. Both capture paths ask for a YUV uncompressed first picture plus
 * a raw one, and send the physical camera id only when the device supports dynamic shot info. The
 * constructor installs device callbacks that forward shutter, error and burst start and stop
 * events to the callback set through setMultiExposurePictureCallback. onPictureTaken works under
 * mPictureProcessLock, and initializeMaker and releaseMaker take that same lock. The blend-mode
 * private key and the start and stop merge private commands are accepted, but the key's getter and
 * setter and both commands do no work.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureFailure;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateCommand;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.MultiExposurePictureCallback;
import com.samsung.android.camera.core2.callback.forwarder.MultiExposurePictureCallbackForwarder;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StreamConfigUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

class MultiExposurePhotoMaker extends PhotoMakerBase {

    private final static CLog.Tag MULTI_EXPOSURE_PHOTO_TAG = new CLog.Tag("MultiExposurePhotoMaker");
    /**
     * Read by every device callback when its event arrives, so a callback set later applies only
     * to events that come after it.
     */
    private MultiExposurePictureCallback mMultiExposurePictureCallback;

    protected MultiExposurePhotoMaker(Handler eventHandler, Context context) {
        super(eventHandler, context);
        // The first uncompressed picture callback uses YUV instead of the base class default.
        // createFirstPicCbConfig reads this field.
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "PictureCallback onError %d", failure.getReason());
                CallbackHelper.MultiExposurePictureCallbackHelper.onError(MULTI_EXPOSURE_PHOTO_TAG,
                        mMultiExposurePictureCallback, failure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle, CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnailImage);
                // lockIfFlagEnabled takes the lock only while picture processing is enabled.
                // Otherwise nothing is locked, and the client gets onError with reason 0.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imageInfo = pictureData.getImageInfo();
                        // YUV and raw sensor images pass without logging, and any other format is
                        // logged as an error. The finally block releases the lock even if reading
                        // the image info throws.
                        switch (imageInfo.getFormat()) {
                            case YUV_420_888:
                            case RAW_SENSOR:
                                break;
                            default:
                                CLog.e(MULTI_EXPOSURE_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + imageInfo.getFormat());
                                break;
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(MULTI_EXPOSURE_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.MultiExposurePictureCallbackHelper.onError(MULTI_EXPOSURE_PHOTO_TAG, mMultiExposurePictureCallback, 0, mCamDevice);
                }
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", sequenceId, frameNumber);
            }

            @Override
            public void onShutter(Long timestamp) {
                CallbackHelper.MultiExposurePictureCallbackHelper.onShutter(MULTI_EXPOSURE_PHOTO_TAG,
                        mMultiExposurePictureCallback, timestamp, mCamDevice);
            }
        };

        mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {
            @Override
            public void onBurstRequestApplied(int sequenceId) {
                CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "BurstPictureCallback onBurstRequestApplied - sequenceId %d", sequenceId);
                CallbackHelper.MultiExposurePictureCallbackHelper.onMultiExposureBurstPictureStarted(MULTI_EXPOSURE_PHOTO_TAG,
                        mMultiExposurePictureCallback, sequenceId, mCamDevice);
            }

            @Override
            public void onBurstRequestError(CaptureFailure failure) {
                CLog.e(MULTI_EXPOSURE_PHOTO_TAG, "BurstPictureCallback onBurstRequestError - sequenceId %d", failure.getSequenceId());
                CallbackHelper.MultiExposurePictureCallbackHelper.onError(MULTI_EXPOSURE_PHOTO_TAG,
                        mMultiExposurePictureCallback, 0, mCamDevice);
            }

            @Override
            public void onBurstRequestRemoved(int sequenceId) {
                CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "BurstPictureCallback onBurstRequestRemoved - sequenceId %d", sequenceId);
                CallbackHelper.MultiExposurePictureCallbackHelper.onMultiExposureBurstPictureCompleted(MULTI_EXPOSURE_PHOTO_TAG,
                        mMultiExposurePictureCallback, sequenceId, mCamDevice);
            }

            @Override
            public void onBurstPictureTaken(ImageBuffer pictureData, CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnailImage);
            }
        };
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                null,
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(), mFirstUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat, Optional.ofNullable(mFirstRawPicCbImgSizeConfig).map(PicCbImgSizeConfig::getSize).orElse(null), mFirstRawPicCbOption)
        );
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            HashMap<MakerPrivateKey<?>, Supplier<Object>> executionMap = super.getMakerPrivateKeyGetterExecutionMap();
            executionMap.put(MakerPrivateKey.MULTI_EXPOSURE_BLEND_MODE, () -> -1);
            mMakerPrivateKeyGetterExecutionMap = executionMap;
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            HashMap<MakerPrivateKey<?>, Consumer<Object>> executionMap = super.getMakerPrivateKeySetterExecutionMap();
            executionMap.put(MakerPrivateKey.MULTI_EXPOSURE_BLEND_MODE, (value) -> {});
            mMakerPrivateKeySetterExecutionMap = executionMap;
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    protected void initializeMaker(CamCapability camCapability) {
        super.initializeMaker(camCapability);
        CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "initializeMaker E");
        // Taking and at once releasing mPictureProcessLock makes initialization wait until any
        // thread in onPictureTaken has let go of it.
        mPictureProcessLock.lock();
        mPictureProcessLock.unlock();
        CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    protected void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfig) {
        List<CamCapabilityContainer.SecStreamConfig> proRawStreamConfigs = camCapability.getSamsungScalerAvailableProRawStreamConfigs();
        if (proRawStreamConfigs.isEmpty()) {
            Size frontBestRawSize = camCapability.getSamsungFeatureMaxRawSizeOnly()
                    ? camCapability.getRawPictureSizes().get(0) : ImageUtils.getMaximumSizeInRatio(
                    deviceConfig.getFirstPicCbImgSizeConfig().getSize(),
                    camCapability.getSamsungScalerAvailableJpegPictureSizes
                            (deviceConfig.getParameters().getStreamType().getValue()));
            mFirstRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
            // A null size leaves no raw size config, which createFirstPicCbConfig turns into a
            // null raw size.
            mFirstRawPicCbImgSizeConfig = Optional.ofNullable(frontBestRawSize).map(
                    size -> new PicCbImgSizeConfig(size, camCapability.getCameraId())).orElse(null);
        } else {
            setRawPicCbConfig(camCapability, proRawStreamConfigs);
        }
    }

    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "releaseMaker");
        // Waits on the picture lock the same way as initializeMaker before the base class releases
        // its state.
        mPictureProcessLock.lock();
        mPictureProcessLock.unlock();
        super.releaseMaker(camCapability);
    }

    @Override
    public void setMultiExposurePictureCallback(MultiExposurePictureCallback callback, Handler eventHandler) {
        CLog.v(MULTI_EXPOSURE_PHOTO_TAG, "setMultiExposurePictureCallback(%s)", Integer.toHexString(System.identityHashCode(callback)));
        mMultiExposurePictureCallback = MultiExposurePictureCallbackForwarder.newInstance(callback,
                Optional.ofNullable(eventHandler).orElse(getEventHandler()));
    }


    @Override
    protected final List<MakerPrivateCommand> getAvailableMakerPrivateCommandsInternal() {
        // Exactly the two multi-exposure merge commands; setPrivateCommandInternal throws for
        // anything else.
        return List.of(MakerPrivateCommand.REQUEST_START_MULTI_EXPOSURE_MERGE, MakerPrivateCommand.REQUEST_STOP_MULTI_EXPOSURE_MERGE);
    }

    @Override
    protected int setPrivateCommandInternal(MakerPrivateCommand privateCommand) {
        // Both supported commands return -1 without touching the device.
        switch (privateCommand.getID()) {
            case REQUEST_START_MULTI_EXPOSURE_MERGE:
                return -1;
            case REQUEST_STOP_MULTI_EXPOSURE_MERGE:
                return -1;
            default:
                throw new UnsupportedOperationException(String.format(Locale.UK,
                        "privateCommand: %s is not supported in %s", privateCommand, getMakerTag().toString()));
        }
    }

    @Override
    protected void setRawPicCbConfig(CamCapability camCapability, List<CamCapabilityContainer.SecStreamConfig> streamConfigs) {
        mFirstRawPicCbImageFormat = ImageFormat.UNKNOWN;
        mFirstRawPicCbImgSizeConfig = null;
        Optional.ofNullable(StreamConfigUtils.getNearestRawStreamConfig(streamConfigs, mFirstCompPicCbImgSizeConfig.getSize()))
                .ifPresent(streamConfig -> {
                    mFirstRawPicCbImageFormat = streamConfig.getFormat();
                    String photoId = Integer.toString(streamConfig.getDeviceId());
                    mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(streamConfig.getSize(), photoId);
                });
    }

    @Override
    public int startMultiExposureBurstPictureRepeating() throws CamAccessException {
        CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "startMultiExposureBurstPictureRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        CamCapability camCapability = mCamDevice.getCamCapability();
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(camCapability.getCameraId()));

        CamDeviceRequestOptions.Builder optionsBuilder = CamDeviceRequestOptions.createRequestOptions();
        // Burst requests also carry fixed values for the capture hint and burst FPS keys, which
        // single pictures do not set.
        optionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_HINT, 1);
        optionsBuilder.put(SemCaptureRequest.CONTROL_BURST_SHOT_FPS, 10);
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            optionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
        }
        // Each burst frame asks for both the first uncompressed (YUV) picture and the first raw
        // picture set up in createFirstPicCbConfig.
        optionsBuilder.setPictureRequestOption(PictureDataInfo.PicType.FIRST, PictureDataInfo.PicFormat.UN_COMP, true);
        optionsBuilder.setPictureRequestOption(PictureDataInfo.PicType.FIRST, PictureDataInfo.PicFormat.RAW, true);

        try {
            // Returns the device's result unchanged. A CamDeviceException is wrapped in
            // InvalidOperationException, and CamAccessException passes through.
            return mCamDevice.startBurstPictureRepeating(optionsBuilder.build());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("startMultiExposureBurstPictureRepeating fail", e);
        }
    }

    @Override
    public int stopBurstPictureRepeating() throws CamAccessException {
        CLog.v(MULTI_EXPOSURE_PHOTO_TAG, "stopBurstPictureRepeating");
        // Checks the state here and then defers to the base class's shared stop logic.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        return super.stopBurstPictureRepeatingInternal();
    }

    @Override
    public void takeMultiExposurePicture() throws CamAccessException {
        CLog.i(MULTI_EXPOSURE_PHOTO_TAG, "takeMultiExposurePicture");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        CamCapability camCapability = mCamDevice.getCamCapability();
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(camCapability.getCameraId()));

        CamDeviceRequestOptions.Builder optionsBuilder = CamDeviceRequestOptions.createRequestOptions();
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            optionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
        }
        optionsBuilder.setPreview(true);
        optionsBuilder.setPictureRequestOption(PictureDataInfo.PicType.FIRST, PictureDataInfo.PicFormat.UN_COMP, true);
        optionsBuilder.setPictureRequestOption(PictureDataInfo.PicType.FIRST, PictureDataInfo.PicFormat.RAW, true);

        try {
            // Returns nothing. Results arrive only through mCamDevicePictureCallback, and a
            // CamDeviceException is wrapped as InvalidOperationException.
            mCamDevice.takePicture(optionsBuilder.build());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takePicture fail", e);
        }
    }

    @Override
    public int getMakerShootingMode() {
        // Fixed shooting-mode value returned for this maker.
        return 42;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return MULTI_EXPOSURE_PHOTO_TAG;
    }
}
