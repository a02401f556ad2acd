/*
 * Captures expert raw photos as multi-frame requests. It works with an MFRP node that receives
 * repeating preview results and supplies the per-frame EV list. initializeMaker creates and
 * initializes that node and releaseMaker frees it, each while holding the preview lock and then
 * the picture lock; onPreviewResult feeds the node between those two calls.
 * takePostProcessingPicture uses the public AE settings to decide on the long-exposure path, lets
 * updateEvList fill mEvList and OR a mode into the DS condition, validates, then hands off to
 * takeProcessingPictureInternal, which builds the request list and submits it through
 * takeMultiPicture.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Rational;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.MakerPublicKey;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.mfrp.MfrpNodeBase;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.ProcessRequestImpl;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StreamConfigUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

class ExpertRawPhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag EXPERT_RAW_PHOTO_TAG = new CLog.Tag("ExpertRawPhotoMaker");

    /**
     * Set through the private-key setter map and copied into each new sequence by
     * initializeSequence; it stays null until that setter runs.
     */
    private PrivateMetadata.DngLinearCompressionMode mLinearCompressionMode;
    private Integer mHDRMode;
    /**
     * Starts at 3 until the PRO_EXPERT_SAVE_OPTION setter replaces it; both the getter map and
     * initializeSequence read it.
     */
    private int mProExpertSaveOption = 3;

    /**
     * Sent as CONTROL_MULTI_FRAME_EV_LIST with the capture requests; updateEvList rewrites it
     * before each shot and leaves index 0 at zero, because its copy starts at index 1.
     */
    protected byte[] mEvList = new byte[21];
    /**
     * Passed to the node only when initializeMaker creates it, so a later change takes effect at
     * the next initialization.
     */
    protected boolean mIsHighResMode = false;

    /**
     * Created in initializeMaker and set to null in releaseMaker, each time under both locks;
     * onPreviewResult checks it for null, while updateEvList reads it directly.
     */
    private MfrpNodeBase mMpiMfrpNode;

    public ExpertRawPhotoMaker(Handler handler, Context context) {
        super(handler, context);
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;
        mCamDeviceMainPreviewCallback = (asyncImage, camCapability) -> {
            // A frame is forwarded only when lockIfFlagEnabled takes the lock, otherwise it is not
            // passed on; the finally block releases a lock that was taken even if the callback
            // throws.
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(
                            EXPERT_RAW_PHOTO_TAG, mMainPreviewCallback, asyncImage, mCamDevice);
                } finally {
                    mPreviewProcessLock.unlock();
                }
            }
        };
    }

    /**
     * Zeroes mEvList and returns the mode that is ORed into the DS condition: 1 for the
     * long-exposure case or when the node's list has fewer than two entries, otherwise the list's
     * first byte. Example: a 5-byte node list returns byte 0 and copies bytes 1 to 4 into
     * mEvList[1..4]; a list longer than 21 keeps only its first 21 entries.
     */
    private int updateEvList(boolean canExecuteNHS) {
        Arrays.fill(mEvList, (byte) 0);
        if (canExecuteNHS) {
            return 1;
        } else {
            byte[] sourceEvList = mMpiMfrpNode.getEVList();
            if (sourceEvList.length < 2) {
                return 1;
            }
            // the first entry is the returned mode, the rest is copied into mEvList
            System.arraycopy(sourceEvList, 1, mEvList, 1, (Math.min(sourceEvList.length, mEvList.length) - 1));
            return sourceEvList[0];
        }
    }

    /**
     * No depth stream is configured, so the session gets no depth callback config.
     */
    @Override
    protected SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        return null;
    }

    @Override
    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        return new SessionConfig.PreviewCbConfigCollector(
                new SessionConfig.ImageCbConfig(mMainPreviewCbImageFormat, mMainPreviewCbSize, mMainPreviewCbOption), null);
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // The raw entry carries a null size when no raw stream was chosen by prepareRawPicCbConfig
        // or setRawPicCbConfig.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(), mFirstCompPicCbOption),
                null,
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat, (mFirstRawPicCbImgSizeConfig != null) ? mFirstRawPicCbImgSizeConfig.getSize() : null, mFirstRawPicCbOption));
    }

    /**
     * Only the first picture callback is configured; the second and third configs are absent.
     */
    @Override
    protected SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        return null;
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return null;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // Built on the first call from the base map and extended with three keys whose getters
        // read the fields at call time, so later field changes show without rebuilding the map.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DNG_LINEAR_COMPRESSION_MODE, () -> mLinearCompressionMode.getValue());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.MFRP_HDR_MODE, () -> mHDRMode);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PRO_EXPERT_SAVE_OPTION, () -> mProExpertSaveOption);
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            // Each setter casts its value, so a value of another type throws ClassCastException.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DNG_LINEAR_COMPRESSION_MODE, value -> mLinearCompressionMode = (PrivateMetadata.DngLinearCompressionMode) value);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.MFRP_HDR_MODE, value -> mHDRMode = (Integer) value);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PRO_EXPERT_SAVE_OPTION, value -> mProExpertSaveOption = (Integer) value);
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    protected void initializeMaker(CamCapability camCapability) {
        super.initializeMaker(camCapability);
        CLog.i(getMakerTag(), "initializeMaker E");
        // Takes the preview lock before the picture lock, the same order releaseMaker uses, so the
        // two cannot wait on each other in opposite order.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                mMpiMfrpNode = NodeFactory.create(MfrpNodeBase.class, new MfrpNodeBase.MfrpInitParam(camCapability, mContext, mIsHighResMode), null);
                mMpiMfrpNode.initialize(true);
            } finally {
                mPictureProcessLock.unlock();
            }
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(getMakerTag(), "initializeMaker X");
    }

    @Override
    protected void initializeSequence(ProcessRequest.Sequence<?> sequence) {
        super.initializeSequence(sequence);
        sequence.set(ExtraBundle.DNG_INFO_RAW_DATA_FORMAT, 1);
        sequence.set(ExtraBundle.DNG_INFO_LINEAR_COMPRESSION_MODE, mLinearCompressionMode);
        sequence.set(ExtraBundle.MFRP_INFO_HDR_MODE, mHDRMode);
        sequence.set(ExtraBundle.PRO_EXPERT_SAVE_OPTION, mProExpertSaveOption);
        // An unset compensation counts as 0; the EV value is the index times the capability's
        // step, e.g. 3 × 1/3 = 1.0 EV. A null step throws NullPointerException.
        int exposureCompensation = Optional.ofNullable(getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_EXPOSURE_COMPENSATION)).orElse(0);
        Rational exposureCompensationStep = mCamDevice.getCamCapability().getControlAeCompensationStep();
        float evCompInfo = exposureCompensation * Objects.requireNonNull(exposureCompensationStep).floatValue();
        sequence.set(ExtraBundle.INFO_EV_COMP, evCompInfo);
    }

    @Override
    protected void onPreviewResult(CaptureResult result, CamCapability camCapability) {
        // Results are passed on only while the node exists and is activated, so results that
        // arrive before initializeMaker or after releaseMaker are ignored.
        Optional.ofNullable(mMpiMfrpNode)
                .filter(Node::isActivated)
                .ifPresent(it -> it.setLatestRepeatingCaptureResult(result));
    }

    @Override
    protected void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration configuration) {
        List<CamCapabilityContainer.SecStreamConfig> proRawStreamConfigs = camCapability.getSamsungScalerAvailableProRawStreamConfigs();
        if (proRawStreamConfigs.isEmpty()) { // no pro raw stream configs: pick a raw size directly
            // With the max-raw-only feature the first listed raw size is used; otherwise
            // ImageUtils picks from the JPEG sizes for the current stream type, based on the first
            // compressed picture size.
            Size rawStreamSize = camCapability.getSamsungFeatureMaxRawSizeOnly()
                    ? camCapability.getRawPictureSizes().get(0)
                    : ImageUtils.getMaximumSizeInRatio(configuration.getFirstPicCbImgSizeConfig().getSize(),
                    camCapability.getSamsungScalerAvailableJpegPictureSizes(configuration.getParameters().getStreamType().getValue()));
            mFirstRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
            // A null size leaves the raw size config null, and createFirstPicCbConfig then passes
            // a null raw size.
            mFirstRawPicCbImgSizeConfig = Optional.ofNullable(rawStreamSize)
                    .map(size -> new PicCbImgSizeConfig(size, camCapability.getCameraId()))
                    .orElse(null);
        } else {
            setRawPicCbConfig(camCapability, proRawStreamConfigs);
        }
    }

    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(getMakerTag(), "releaseMaker");
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                // The null check lets release run twice or without a prior initializeMaker; the
                // node is freed before super.releaseMaker runs.
                if (mMpiMfrpNode != null) {
                    mMpiMfrpNode.release();
                    mMpiMfrpNode = null;
                }
            } finally {
                mPictureProcessLock.unlock();
            }
        } finally {
            mPreviewProcessLock.unlock();
        }
        super.releaseMaker(camCapability);
    }

    @Override
    protected void setRawPicCbConfig(CamCapability camCapability, List<CamCapabilityContainer.SecStreamConfig> proRawStreamConfigs) {
        // Reset first so that when no nearest pro raw config exists, the raw output stays UNKNOWN
        // with no size instead of keeping an earlier choice.
        mFirstRawPicCbImageFormat = ImageFormat.UNKNOWN;
        mFirstRawPicCbImgSizeConfig = null;

        Optional.ofNullable(StreamConfigUtils.getNearestRawStreamConfig(proRawStreamConfigs, mFirstCompPicCbImgSizeConfig.getSize()))
                .ifPresent(nearestRawStreamConfig -> {
                    mFirstRawPicCbImageFormat = nearestRawStreamConfig.getFormat();
                    // The chosen config's device id becomes the physical camera id of the raw size
                    // config.
                    String physicalCameraId = Integer.toString(nearestRawStreamConfig.getDeviceId());
                    mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(nearestRawStreamConfig.getSize(), physicalCameraId);
                });
    }

    @Override
    public synchronized void stopTakePicture() throws CamAccessException {
        CLog.i(getMakerTag(), "stopTakePicture: captureState = " + mCamDevice.getCaptureState());
        // Valid only while the session is CONNECTED; a device failure while restarting preview is
        // rethrown as InvalidOperationException.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            mCamDevice.restartPreviewRepeating();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("stopTakePicture fail", e);
        }
    }

    @Override
    public synchronized void takePostProcessingPicture(DynamicShotInfo dynamicShotInfo, File resultFile, WatermarkInfo watermarkInfo)
            throws CamAccessException {
        CLog.i(getMakerTag(), "takePostProcessingPicture - runningPhysicalId %s DFovStreamType %s watermarkInfo %s",
                mRunningPhysicalId, mDFovStreamType, watermarkInfo);
        mWatermarkInfo = watermarkInfo;
        int dsCondition = dynamicShotInfo.getDsCondition();
        // Unset settings default to 0 ns exposure, AE on and extra mode 0, which makes
        // canExecuteNHS false.
        long exposureTime = Optional.ofNullable(getPublicSetting(MakerPublicKey.REQUEST_SENSOR_EXPOSURE_TIME)).orElse(0L);
        int aeMode = Optional.ofNullable(getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_MODE)).orElse(CaptureRequest.CONTROL_AE_MODE_ON);
        int aeExtraMode = Optional.ofNullable(getPublicSetting(MakerPublicKey.SEM_REQUEST_CONTROL_AE_EXTRA_MODE)).orElse(0);
        // AE off or AE extra mode 1 with an exposure longer than 250 ms
        boolean canExecuteNHS = (aeMode == CaptureRequest.CONTROL_AE_MODE_OFF || aeExtraMode == 1) && exposureTime > 250000000L;
        // updateEvList runs before validation, so mEvList is rewritten even when the checks below
        // reject the call; with canExecuteNHS true, 1 is ORed into the condition.
        dynamicShotInfo.setDsCondition(dsCondition | updateEvList(canExecuteNHS));
        CLog.i(getMakerTag(), "takePostProcessingPicture - dynamicShotInfo %s", dynamicShotInfo);

        try {
            // Argument errors from the null and DS checks are rethrown as
            // InvalidOperationException; the post-processor and session state checks come after
            // them.
            ConditionChecker.checkNotNull(resultFile, "resultFile");
            ProcessingPhotoMakerBase.checkDynamicShotInfoForProcessingPicture(dynamicShotInfo);
        } catch (IllegalArgumentException e) {
            throw new InvalidOperationException(e);
        }
        ProcessingPhotoMakerBase.checkPostProcessorState();
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        takeProcessingPictureInternal(dynamicShotInfo, resultFile);
    }

    @Override
    protected void takeProcessingPictureInternal(DynamicShotInfo dynamicShotInfo, File resultFile) throws CamAccessException {
        CLog.i(getMakerTag(), "takeProcessingPictureInternal - dynamicShotInfo %s isPostMode %b runningPhysicalId %s"
                , dynamicShotInfo, resultFile != null, mRunningPhysicalId);
        synchronized (mCurrentPictureProcessLock) {
            // A new capture is refused while the stored sequence reports isInvalid.
            if (mCurrentPictureProcessSequence != null && mCurrentPictureProcessSequence.isInvalid()) {
                throw new InvalidOperationException("previous sequence is not finished");
            }
        }
        CamCapability camCapability = mCamDevice.getCamCapability();
        List<CamDeviceRequestOptions> captureRequests = new ArrayList<>();
        int dsCondition = dynamicShotInfo.getDsCondition(); // DS condition
        int dsExtraInfo = dynamicShotInfo.getDsExtraInfo(); // DS extra info
        long dsDeviceInfo = dynamicShotInfo.getDsDeviceInfo(); // DS device info

        int dsMode = DynamicShotUtils.getDsMode(dsCondition);
        int dsPicMainCount = DynamicShotUtils.getDsPicMainCount(dsCondition);
        Integer dFovStreamType = mDFovStreamType;

        // For EXPERT_RAW_MFRP_MERGE, a separate compressed capture needs both the mode property
        // and more than one main picture; other modes need only the property.
        boolean needSeparatedCompCapture = DynamicShotMode.getDsMode(dsMode) == DynamicShotMode.EXPERT_RAW_MFRP_MERGE
                ? DynamicShotMode.getDsMode(dsMode).hasProperty(DynamicShotMode.Property.SEPARATED_COMP_CAPTURE) && dsPicMainCount > 1
                : DynamicShotMode.getDsMode(dsMode).hasProperty(DynamicShotMode.Property.SEPARATED_COMP_CAPTURE);
        boolean needPreviewTarget = DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dsExtraInfo);
        CLog.i(getMakerTag(), "takeProcessingPictureInternal - needSeparatedCompCapture %b, needPreviewTarget %b",
                needSeparatedCompCapture, needPreviewTarget);

        if (!DynamicShotUtils.isDsProcessingMode(dsCondition, dsExtraInfo)) {
            throw new InvalidOperationException("dynamicShotConditionForMultiPicture is invalid - wrong shot mode");
        }
        // Uses the running physical id when set, else the logical camera id; an id that is not
        // numeric throws NumberFormatException.
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(camCapability.getCameraId()));
        PictureDataInfo.PicFormat compPicFormat = PictureDataInfo.PicFormat.COMP;
        PictureDataInfo.PicType compPicType = getPicType(compPicFormat, dynamicShotInfo, dFovStreamType);
        PictureDataInfo.PicType rawPicType = getPicType(PictureDataInfo.PicFormat.RAW, dynamicShotInfo, dFovStreamType);
        Size lumaResolutionForDynamicShot = mFirstCompPicCbImgSizeConfig.getSize();

        ProcessRequest.Sequence<ImageBuffer> sequence = new ProcessRequestImpl.Sequence<>(mPictureEncodeFormat, lumaResolutionForDynamicShot,
                resultFile, dynamicShotInfo, mMakerPrivateKeys, false);
        initializeSequence(sequence);

        if ((sequence.getProcessType() == ProcessRequest.ProcessType.POST_PROCESS) && needSeparatedCompCapture) {
            // Adds one so the condition's picture count includes the extra compressed frame; e.g.
            // three main pictures plus the separate compressed request give four requests.
            dsCondition++;
            CLog.i(getMakerTag(), "takeProcessingPictureInternal: add pic count of dsCondition to 0x%X", dsCondition);
        }

        CamDeviceRequestOptions.Builder requestBuilder = CamDeviceRequestOptions.createRequestOptions();

        requestBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dsCondition);
        requestBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dsExtraInfo);
        if (camCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
            requestBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dsDeviceInfo);
        }
        requestBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
        requestBuilder.put(SemCaptureRequest.CONTROL_MULTI_FRAME_EV_LIST, mEvList);

        // In post-process mode the preview, compressed picture and thumbnail options are set
        // first; without a separate compressed capture they stay on the builder and go out with
        // the first raw request.
        if (sequence.getProcessType() == ProcessRequest.ProcessType.POST_PROCESS) {
            requestBuilder.setPreview(needPreviewTarget);
            requestBuilder.setPictureRequestOption(compPicType, compPicFormat, true);
            requestBuilder.setThumbnail(mThumbnailCbImageSize != null);

            if (needSeparatedCompCapture) { // separate request for the composition picture
                captureRequests.add(requestBuilder.build());
                requestBuilder.clearStreamOption();
            }
        }

        // One raw request per main picture, with stream options cleared after each build so the
        // next request starts without them; a main count of 0 adds no raw requests.
        for (int i = 0; i < dsPicMainCount; i++) {
            requestBuilder.setPreview(needPreviewTarget);
            requestBuilder.setPictureRequestOption(rawPicType, PictureDataInfo.PicFormat.RAW, true);
            captureRequests.add(requestBuilder.build());
            requestBuilder.clearStreamOption();
        }

        try {
            // The sequence id and its sequence are stored together under the lock; if
            // takeMultiPicture throws, the previous sequence stays current.
            synchronized (mCurrentPictureProcessLock) {
                mCurrentPictureSequenceId = mCamDevice.takeMultiPicture(captureRequests);
                mCurrentPictureProcessSequence = sequence;
            }
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takeProcessingPictureInternal fail", e);
        }
    }

    @Override
    public int getMakerShootingMode() {
        return 38;
    }

    @Override
    protected int getDsCondition(CaptureResult captureResult) {
        // Returns the same fixed condition for every capture result, ignoring its content.
        return 0xAA0000;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return EXPERT_RAW_PHOTO_TAG;
    }
}
