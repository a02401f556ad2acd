/*
 * Drives an astrophotography capture on top of PhotoMakerBase. A single RAW calibration shot goes
 * through takeAstroCalibrationPicture. takeAstroPicture ORs a value from updateEvList into the
 * caller's dynamic-shot condition, and then takeAstroPictureInternal builds one RAW request per
 * main picture count derived from that condition. Every request carries AE-off exposure keys and
 * mEvList, and all of them are submitted as one multi-picture burst. Shutter events, calibration
 * frames and errors come back through the two CamDevice callbacks into the forwarder set by
 * setAstroPictureCallback. mPictureProcessLock guards the EV list and the burst callback, and
 * initialize and release take the preview lock and then the picture lock, so they wait until any
 * holder of those locks has finished.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.AstroPictureCallback;
import com.samsung.android.camera.core2.callback.forwarder.AstroPictureCallbackForwarder;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StreamConfigUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

class AstroPhotoMaker extends PhotoMakerBase {
    private static final CLog.Tag ASTRO_PHOTO_TAG = new CLog.Tag("AstroPhotoMaker");
    private AstroPictureCallback mAstroPictureCallback;
    /**
     * EV list put into every burst request under CONTROL_MULTI_FRAME_EV_LIST; it holds 31 bytes
     * and is rewritten only by updateEvList while mPictureProcessLock is held.
     */
    private final byte[] mEvList = new byte[31];

    public AstroPhotoMaker(Handler requestHandler, Context context) {
        super(requestHandler, context);

        // Handles burst frames from takeMultiPicture; errors and shutter times go to the astro
        // callback, while depth and sequence-completion events are ignored.
        mCamDeviceMultiPictureCallback = new CamDevice.MultiPictureCallback() {
            @Override
            public void onPictureTaken(ImageBuffer pictureData, CamCapability camCapability, boolean hasThumbnailImage,
                                       int sequenceId, int sequenceCount) {
                CLog.i(ASTRO_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnailImage);
                // The finally block that unlocks is reached only when this returns true; on false
                // the method reports onError with code 0 and returns without unlocking.
                boolean flagEnabled = mPictureProcessLock.lockIfFlagEnabled();

                if (!flagEnabled) {
                    CLog.e(ASTRO_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.AstroPictureCallbackHelper.onError(ASTRO_PHOTO_TAG, mAstroPictureCallback, 0, mCamDevice);
                    return;
                }

                try {
                    final ImageInfo pictureImageInfo = pictureData.getImageInfo();
                    // Only RAW_SENSOR passes silently; any other format is logged as an error, and
                    // in both cases this method sends no picture to the astro callback.
                    switch (pictureImageInfo.getFormat()) {
                        case RAW_SENSOR:
                            break;
                        default:
                            CLog.e(ASTRO_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + pictureImageInfo.getFormat());
                            break;
                    }
                } finally {
                    mPictureProcessLock.unlock();
                }
            }

            @Override
            public void onError(CaptureFailure captureFailure, int sequenceId, int sequenceCount) {
                CallbackHelper.AstroPictureCallbackHelper.onError(ASTRO_PHOTO_TAG, mAstroPictureCallback, 0,
                        mCamDevice);
            }

            @Override
            public void onShutter(Long timeStamp) {
                CallbackHelper.AstroPictureCallbackHelper.onShutter(ASTRO_PHOTO_TAG, mAstroPictureCallback, timeStamp,
                        mCamDevice);
            }

            @Override
            public void onPictureDepth(ImageBuffer imageBuffer, CamCapability camCapability) {
                // do nothing
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long lastFrameNo) {
                // do nothing
            }
        };

        // Single-picture path: each frame is reported as a calibration picture together with its
        // extra bundle, errors go to onError with code 0, and shutter events are ignored.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onPictureTaken(ImageBuffer imageBuffer, ExtraBundle extraBundle, CamCapability camCapability, boolean hasThumbnailImage) {
                CallbackHelper.AstroPictureCallbackHelper.onCalibrationPictureTaken(ASTRO_PHOTO_TAG, mAstroPictureCallback, imageBuffer, extraBundle, mCamDevice);
            }

            @Override
            public void onError(CaptureFailure captureFailure) {
                CallbackHelper.AstroPictureCallbackHelper.onError(ASTRO_PHOTO_TAG, mAstroPictureCallback, 0,
                        mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long lastFrameNo) {
                // do nothing
            }

            @Override
            public void onShutter(Long timeStamp) {
                // do nothing
            }
        };
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // Built lazily once: the base map is taken and ASTRO_CAPTURE_DURATION is added with a
        // getter that yields null, and later calls return the cached map.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();

            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ASTRO_CAPTURE_DURATION, () -> {
                return null;
            });
        }

        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            // The ASTRO_CAPTURE_DURATION setter accepts any value and discards it, so setting the
            // key has no effect on requests.
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ASTRO_CAPTURE_DURATION, value -> {
            });
        }

        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    protected void initializeMaker(CamCapability camCapability) {
        super.initializeMaker(camCapability);
        CLog.i(ASTRO_PHOTO_TAG, "initializeMaker E");
        // The preview lock is taken before the picture lock, the same order releaseMaker uses; the
        // empty picture-lock section only waits for a current holder such as an in-flight burst
        // callback.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            mPictureProcessLock.unlock();
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(ASTRO_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // The RAW size comes from prepareRawPicCbConfig or setRawPicCbConfig; when neither chose
        // one, the size passed on is null, and only the last argument carries the RAW format, size
        // and option.
        Size mFirstRawImgSize = null;
        if (mFirstRawPicCbImgSizeConfig != null) {
            mFirstRawImgSize = mFirstRawPicCbImgSizeConfig.getSize();
        }
        return new SessionConfig.PicCbConfigCollector(
                null, null,
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat, mFirstRawImgSize, mFirstRawPicCbOption));
    }

    @Override
    protected void prepareRawPicCbConfig(CamCapability sourceCamCapability,
                                         DeviceConfiguration deviceConfiguration) {
        List<CamCapabilityContainer.SecStreamConfig> fullSizeConfigList =
                sourceCamCapability.getSamsungScalerAvailableProRawStreamConfigs();
        // With no pro-RAW stream configs, RAW_SENSOR is used. Its size is the first listed raw
        // picture size when the capability limits RAW to the max size; otherwise it is
        // ImageUtils.getMaximumSizeInRatio applied to the requested first picture size and the
        // JPEG sizes for the current stream type.
        if (fullSizeConfigList.isEmpty()) {
            Size fullSizeStreamConfig =
                    sourceCamCapability.getSamsungFeatureMaxRawSizeOnly() ?
                            sourceCamCapability.getRawPictureSizes().get(0) :
                            ImageUtils.getMaximumSizeInRatio(deviceConfiguration.getFirstPicCbImgSizeConfig().getSize(),
                                    sourceCamCapability.getSamsungScalerAvailableJpegPictureSizes(
                                            deviceConfiguration.getParameters().getStreamType().getValue()));
            mFirstRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
            // A null size leaves no RAW size config, which createFirstPicCbConfig later turns into
            // a null size.
            mFirstRawPicCbImgSizeConfig = Optional.ofNullable(fullSizeStreamConfig).map(size ->
                    new PicCbImgSizeConfig(size, sourceCamCapability.getCameraId())).orElse(null);
            // Returning here keeps setRawPicCbConfig from being called with the empty list.
            return ;
        }
        setRawPicCbConfig(sourceCamCapability, fullSizeConfigList);
    }

    @Override
    protected void setRawPicCbConfig(CamCapability sourceCamCapability,
                                     List<CamCapabilityContainer.SecStreamConfig> fullSizeConfigList) {
        // These are reset first, so when no nearest stream is found the format stays UNKNOWN and
        // the size config stays null. mFirstCompPicCbImgSizeConfig must already be set, because
        // its size is read without a null check.
        mFirstRawPicCbImageFormat = ImageFormat.UNKNOWN;
        mFirstRawPicCbImgSizeConfig = null;
        Optional.ofNullable(StreamConfigUtils.getNearestRawStreamConfig(fullSizeConfigList, mFirstCompPicCbImgSizeConfig.getSize())).ifPresent(info -> {
            mFirstRawPicCbImageFormat = info.getFormat();
            // The chosen stream's device id becomes the physical camera id string; for example, id
            // 2 gives "2".
            String physicalCamId = Integer.toString(info.getDeviceId());
            mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(info.getSize(), physicalCamId);
        });
    }

    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(ASTRO_PHOTO_TAG, "releaseMaker");
        // Taking the same lock order as initializeMaker lets any running callback finish before
        // the base release below runs.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            mPictureProcessLock.unlock();
        } finally {
            mPreviewProcessLock.unlock();
        }
        super.releaseMaker(camCapability);
    }

    /**
     * Preview results are dropped; this override does not call super.
     */
    @Override
    protected void onPreviewResult(CaptureResult result, CamCapability camCapability) {
        // do nothing
    }

    @Override
    protected int getDsCondition(CaptureResult result) {
        // Returns one fixed condition value whatever the capture result holds.
        return 14417920;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return ASTRO_PHOTO_TAG;
    }

    @Override
    public void setAstroPictureCallback(AstroPictureCallback callback, Handler callbackHandler) {
        // A null handler falls back to getEventHandler(). Until this is called, the callbacks
        // above pass a null mAstroPictureCallback to the helpers.
        mAstroPictureCallback = AstroPictureCallbackForwarder.newInstance(callback,
                Optional.ofNullable(callbackHandler).orElse(getEventHandler()));
    }

    private long getExposureTime() {
        // Read under mPictureProcessLock; the value becomes SENSOR_EXPOSURE_TIME for every burst
        // frame, with SENSOR_SENSITIVITY from getSensitivity below.
        mPictureProcessLock.lock();
        try {
            return 0;
        } finally {
            mPictureProcessLock.unlock();
        }
    }

    private int getSensitivity() {
        mPictureProcessLock.lock();
        try {
            return 0;
        } finally {
            mPictureProcessLock.unlock();
        }
    }

    /**
     * Zeroes mEvList, copies Math.min(31, 31) - 1 = 30 bytes (indices 1 to 30) from a local array
     * into the same positions, and returns local index 0. takeAstroPicture ORs that value into the
     * condition, while mEvList[0] stays 0.
     */
    private int updateEvList() {
        mPictureProcessLock.lock();
        try {
            final byte[] evList = new byte[31];

            Arrays.fill(mEvList, (byte) 0);
            System.arraycopy(evList, 1, mEvList, 1, Math.min(31, mEvList.length) - 1);

            return evList[0];
        } finally {
            mPictureProcessLock.unlock();
        }
    }

    private void takeAstroPictureInternal(DynamicShotInfo dynamicShotInfo) throws CamAccessException {
        CLog.i(ASTRO_PHOTO_TAG, "takeAstroPictureInternal - dynamicShotInfo %s runningPhysicalId %s", dynamicShotInfo, mRunningPhysicalId);

        final CamCapability camCapability = mCamDevice.getCamCapability();
        final List<CamDeviceRequestOptions> astroRequest = new ArrayList<>();
        final int dsCondition = dynamicShotInfo.getDsCondition();
        final int dsExtraInfo = dynamicShotInfo.getDsExtraInfo();
        final long dsDeviceInfo = dynamicShotInfo.getDsDeviceInfo();
        // Number of burst frames, derived from the condition by DynamicShotUtils; the loop below
        // builds exactly this many requests, so a count of 0 submits an empty list.
        final int mDsPicMainCount = DynamicShotUtils.getDsPicMainCount(dsCondition);

        // Validation comes before any field changes, so an invalid condition leaves
        // mCapturePhysicalId as it was.
        if (!DynamicShotUtils.isDsProcessingMode(dsCondition, dsExtraInfo)) {
            throw new InvalidOperationException("dynamicShotConditionForMultiPicture is invalid - wrong shot mode");
        }

        // The running physical id is used when set, otherwise the logical camera id; either one
        // must parse as a decimal integer, or NumberFormatException escapes.
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(camCapability.getCameraId()));

        PictureDataInfo.PicType pictureType = getPicType(PictureDataInfo.PicFormat.RAW, dynamicShotInfo, mDFovStreamType);

        CamDeviceRequestOptions.Builder builder = CamDeviceRequestOptions.createRequestOptions();
        builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dsCondition);
        builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dsExtraInfo);
        // The device-info key is added only when the capability reports it available; the hint and
        // extra-info keys are always sent.
        if (camCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
            builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dsDeviceInfo);
        }
        builder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);

        // With AE off, the explicit exposure time and sensitivity below take effect instead of
        // auto exposure.
        builder.put(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        builder.put(SemCaptureRequest.CONTROL_MULTI_FRAME_EV_LIST, mEvList);
        builder.put(CaptureRequest.SENSOR_EXPOSURE_TIME, getExposureTime());
        builder.put(CaptureRequest.SENSOR_SENSITIVITY, getSensitivity());

        // Each pass adds the RAW picture stream, builds one request, and then clears the stream
        // option for the next frame; the keys put above stay on the builder, so every frame
        // carries them.
        for (int i = 0; i < mDsPicMainCount; i++) {
            builder.setPictureRequestOption(pictureType, PictureDataInfo.PicFormat.RAW, true);
            astroRequest.add(builder.build());
            builder.clearStreamOption();
        }

        try {
            // All frames are sent in one takeMultiPicture call, and a device failure is rethrown
            // as InvalidOperationException.
            mCamDevice.takeMultiPicture(astroRequest);
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takeAstroPictureInternal fail", e);
        }
    }

    @Override
    public synchronized void stopTakePicture() throws CamAccessException {
        CLog.i(ASTRO_PHOTO_TAG, "stopTakePicture: captureState = " + mCamDevice.getCaptureState());
        // A session that is not CONNECTED throws here; otherwise stopping is done by restarting
        // the repeating preview on the device.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        try {
            mCamDevice.restartPreviewRepeating();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("stopTakePicture fail", e);
        }
    }

    @Override
    public synchronized void takeAstroCalibrationPicture(DynamicShotInfo dynamicShotInfo) throws CamAccessException {
        CLog.i(ASTRO_PHOTO_TAG, "takeAstroCalibrationPicture - runningPhysicalId %s DFovStreamType %s",
                mRunningPhysicalId, mDFovStreamType);

        final CamCapability camCapability = mCamDevice.getCamCapability();

        // The physical id is resolved before the CONNECTED check, so it is updated even when that
        // check throws.
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(camCapability.getCameraId()));

        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        final PictureDataInfo.PicFormat pictureFormat = PictureDataInfo.PicFormat.RAW;
        PictureDataInfo.PicType pictureType = getPicType(pictureFormat, dynamicShotInfo, mDFovStreamType);

        final CamDeviceRequestOptions.Builder builder = CamDeviceRequestOptions.createRequestOptions();
        builder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
        // The calibration request has one RAW stream and only the capture physical id, with none
        // of the dynamic-shot or exposure keys the burst uses.
        builder.setPictureRequestOption(pictureType, pictureFormat, true);

        try {
            mCamDevice.takePicture(builder.build());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takeAstroCalibrationPicture fail", e);
        }
    }

    @Override
    public synchronized void takeAstroPicture(final DynamicShotInfo dynamicShotInfo) throws CamAccessException {
        CLog.i(ASTRO_PHOTO_TAG, "takeAstroPicture - runningPhysicalId %s DFovStreamType %s", mRunningPhysicalId, mDFovStreamType);
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        try {
            // The caller's DynamicShotInfo is updated in place, so takeAstroPictureInternal() then
            // reads the updated condition.
            dynamicShotInfo.setDsCondition(dynamicShotInfo.getDsCondition() | updateEvList());
            CLog.i(ASTRO_PHOTO_TAG, "takeAstroPicture - dynamicShotInfo %s", dynamicShotInfo);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException raised while updating the condition is rethrown as
            // InvalidOperationException, and no capture is attempted.
            throw new InvalidOperationException(e);
        }

        // Runs while this synchronized method still holds the maker's monitor, so it cannot
        // interleave with stopTakePicture or takeAstroCalibrationPicture.
        takeAstroPictureInternal(dynamicShotInfo);
    }

    @Override
    public int getMakerShootingMode() {
        // Fixed shooting mode value, reported regardless of session state.
        return 43;
    }
}
