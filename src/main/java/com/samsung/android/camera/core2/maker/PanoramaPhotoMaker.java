/*
 * Turns a stream of preview frames into one stitched panorama picture and saves it to a
 * caller-supplied Uri. Each preview frame passes through a preview node chain that holds the
 * panorama node, and the panorama node reports guidance events, thumbnails and finally a JPEG
 * result through mPanoramaNodeCallback. processPicture then configures a picture pipeline and
 * feeds it: ExifManageNode, decode JPEG node, non-destruction chain, watermark chain, converter to
 * a file, XMP injector, SEF node, and finally mOutPortPictureCallback, which copies the file to
 * the Uri. takeStitchingPicture stores the Uri and watermark info that later callbacks read, so
 * initializeMaker must have built the nodes before it is called. Two locks, one for preview and
 * one for picture, keep node replacement in initializeMaker and releaseMaker from overlapping
 * frame or picture processing.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Size;
import android.util.SizeF;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.MakerPublicKey;
import com.samsung.android.camera.core2.callback.PanoramaEventCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.forwarder.PreviewBufferCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewCallbackForwarder;
import com.samsung.android.camera.core2.callbackutil.BufferForwarder;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.exception.StorageNotEnoughException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.node.ConverterNode;
import com.samsung.android.camera.core2.node.ExifManageNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.NonDestructionNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.node.XMPInjectorNode;
import com.samsung.android.camera.core2.node.jpeg.JpegNodeBase;
import com.samsung.android.camera.core2.node.panorama.PanoramaNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageFile;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.JpegUtils;
import com.samsung.android.camera.core2.util.SEFInterface;
import com.samsung.android.camera.core2.util.SemWrapper;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Supplier;

class PanoramaPhotoMaker extends PhotoMakerBase {
    private static final CLog.Tag PANORAMA_PHOTO_TAG = new CLog.Tag("PanoramaPhotoMaker");
    private static final FrameRate PREVIEW_CB_FRAME_RATE = FrameRate.RATIO_4_OVER_5;

    /**
     * Any watermark node error is reported through the picture callback with error code 0, not
     * through the panorama event callback that the other node callbacks use.
     */
    private final WatermarkNode.NodeCallback mWaterMarkCallback = () ->
            CallbackHelper.PictureCallbackHelper.onError(PANORAMA_PHOTO_TAG, mPictureCallback,
                    0, mCamDevice);
    /**
     * Shared by the decode JPEG node and the JPEG node inside the watermark chain. Progress and
     * thumbnail reports are ignored, and errors are thrown instead of posted as callbacks.
     */
    private final JpegNodeBase.NodeCallback mJpegNodeCallback = new JpegNodeBase.NodeCallback() {
        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int errorCode) {
            throw new InvalidOperationException("JpegNodeBase.NodeCallback mJpegNodeCallback throws Error");
        }

        @Override
        public void onThumbnail(DirectBuffer imgBuf, int colorFormat, Size size) {

        }
    };
    private final ConverterNode.NodeCallback mConverterNodeCallback = new ConverterNode.NodeCallback() {
        @Override
        public void onError() {
            postErrorCallback(-1);
        }
    };
    private final ExifManageNode.NodeCallback mExifManageNodeCallback = new ExifManageNode.NodeCallback() {
        @Override
        public void onError() {
            postErrorCallback(-1);
        }
    };
    /**
     * Receives everything the panorama node produces. The capture result starts the picture
     * pipeline, the thumbnail is forwarded as a YUV buffer, and every other event is passed to the
     * panorama event callback if one is registered and is otherwise dropped.
     */
    private final PanoramaNodeBase.NodeCallback mPanoramaNodeCallback = new PanoramaNodeBase.NodeCallback() {
        @Override
        public void onPanoramaCaptureResult(PanoramaNodeBase.PanoramaCaptureResult result) {
            processPicture(result);
        }

        @Override
        public void onPanoramaThumbnailData(DirectBuffer imgBuf, Size size) {
            // The thumbnail arrives as a bare buffer, so format, size and stride are attached here
            // before it is wrapped as an ImageBuffer for the thumbnail callback.
            ImageInfo thumbnailImageInfo = ImageInfo.create(imageInfo -> {
                imageInfo.setSize(size);
                imageInfo.setFormat(ImageFormat.YUV_420_888);
                imageInfo.setStrideInfo(new StrideInfo(size));
            });

            ImageBuffer thumbnailImageBuffer = ImageBuffer.wrap(imgBuf, thumbnailImageInfo);

            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(PANORAMA_PHOTO_TAG,
                    mThumbnailCallback, thumbnailImageBuffer, mCamDevice);
        }

        // The callback is looked up on every event rather than cached, so a callback registered or
        // removed during capture takes effect on the next event.
        private PanoramaEventCallback getEventCallback() {
            return mMakerCallbackManager.getPanoramaEventCallback();
        }

        @Override
        public void onPanoramaError(int errorCode) {
            Optional.ofNullable(getEventCallback())
                    .ifPresent(it -> it.onError(errorCode, mCamDevice));
        }

        @Override
        public void onPanoramaDirectionChanged(int direction) {
            Optional.ofNullable(getEventCallback())
                    .ifPresent(it -> it.onDirectionChanged(direction, mCamDevice));
        }

        @Override
        public void onPanoramaRectChanged(Point point) {
            Optional.ofNullable(getEventCallback())
                    .ifPresent(it -> it.onRectChanged(point.x, point.y, mCamDevice));
        }

        @Override
        public void onPanoramaUIImageData(byte[] bytes) {
            Optional.ofNullable(getEventCallback())
                    .ifPresent(it -> it.onUIImageData(bytes, mCamDevice));
        }

        @Override
        public void onPanoramaLivePreviewData(byte[] bytes) {
            Optional.ofNullable(getEventCallback())
                    .ifPresent(it -> it.onLivePreviewData(bytes, mCamDevice));
        }

        @Override
        public void onPanoramaNotify(int type) {
            Optional.ofNullable(getEventCallback())
                    .ifPresent(it -> {
                        // Only notify types 0, 1 and 2 are mapped to events. Any other value is
                        // ignored.
                        switch (type) {
                            case 0:
                                it.onCaptured(mCamDevice);
                                break;
                            case 1:
                                it.onCapturedMaxFrames(mCamDevice);
                                break;
                            case 2:
                                it.onMoveSlowly(mCamDevice);
                                break;
                        }
                    });
        }

        @Override
        public void onPanoramaProgressStitching(int progressRate) {
            // Stitching progress is scaled to 0–95 so that the final 100 is sent only once the
            // file has been written, in mOutPortPictureCallback. For example, a rate of 50 gives
            // (50 / 100) * 95 = 47.5, which truncates to 47, and 100 gives 95.
            Optional.ofNullable(getEventCallback())
                    .ifPresent(it -> it.onProgressStitching(
                            (int) ((progressRate / 100f) * 95), mCamDevice));
        }
    };
    private final SefNode.NodeCallback mSefNodeCallback = new SefNode.NodeCallback() {
        @Override
        public void onError() {
            postErrorCallback(-1);
        }
    };
    private final XMPInjectorNode.NodeCallback mXMPInjectorNodeCallback = new XMPInjectorNode.NodeCallback() {
        @Override
        public void onError() {
            postErrorCallback(-1);
        }
    };

    /**
     * End of the picture pipeline, called with the file written by the SEF node. Without a
     * panorama event callback nothing happens, so the temp file is never copied to mResultUri. The
     * steps run in order: report 100% progress, copy the file to the Uri, append the Display P3
     * SEF data to the copy, then report the Uri as the result.
     */
    private final Node.OutputPort.PortDataCallback<ImageFile> mOutPortPictureCallback = (data, extra) ->
            Optional.ofNullable(mMakerCallbackManager.getPanoramaEventCallback())
                    .ifPresent(it -> {
                        it.onProgressStitching(100, mCamDevice);
                        FileUtils.saveFromFileToUri(mContext, data.toPath(), this.mResultUri);
                        addDisplayP3Sef(data.getImageInfo().getCaptureResult(), this.mResultUri);
                        it.onCaptureResult(this.mResultUri, mCamDevice);
                    });

    private ExifManageNode mExifManageNode;
    private PanoramaNodeBase mPanoramaNode;
    private JpegNodeBase mDecodeJpegNode;
    private NodeChain<Image, Image> mPreviewNodeChain;
    private NodeChain<ImageBuffer, ImageBuffer> mWatermarkNodeChain;
    private NodeChain<ImageBuffer, ImageBuffer> mNonDestructionNodeChain;
    private XMPInjectorNode mXMPInjectorNode;
    private ConverterNode mConverterNode;
    private SefNode mSefNode;
    /**
     * Set by takeStitchingPicture and read later, on the pipeline's output callback, as the copy
     * destination.
     */
    private Uri mResultUri;
    /**
     * Set by each takeStitchingPicture call and may be null. A null value keeps the decode node
     * inactive, adds no WATERMARK_INFO to the extras, and skips the keep-origin flag for
     * non-destruction.
     */
    private WatermarkInfo mWatermarkInfo;

    public PanoramaPhotoMaker(Handler cameraHandler, Context context) {
        super(cameraHandler, context);
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        // The preview request builders have CONTROL_AE_MODE pinned to ON in
        // createMakerRequestBuilder, and this key is listed among the ignored public settings.
        mIgnoredPublicSettingList.add(MakerPublicKey.REQUEST_CONTROL_AE_MODE);

        // lockIfFlagEnabled decides whether a frame is processed. When it fails, the frame is
        // neither stitched nor forwarded to the app's preview callback. Holding the lock keeps the
        // preview chain from being swapped or released while it is processing.
        mCamDeviceMainPreviewCallback = (image, camCapability) -> {
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    // The panorama node sees each frame before the app's preview callback receives
                    // it.
                    mPreviewNodeChain.process(image);

                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(PANORAMA_PHOTO_TAG,
                            mMainPreviewCallback, image, mCamDevice);
                } finally {
                    mPreviewProcessLock.unlock();
                }
            }
        };

        // This option value is passed into the preview callback stream config built in
        // createPreviewCbConfig.
        mMainPreviewCbOption = 34;
    }

    /**
     * Best-effort step. A null Uri, a null SEF parameter from the capture result, or any exception
     * while opening or writing all end in a log line, and the saved picture is kept either way.
     */
    private void addDisplayP3Sef(CaptureResult result, Uri uri) {
        if (uri == null) {
            CLog.i(PANORAMA_PHOTO_TAG, "addDisplayP3Sef is skipped - uri is null");
            return;
        }
        SEFInterface.SefParam sefParam = SEFInterface.makeDisplayP3InfoSefParam(result);
        if (sefParam == null) {
            CLog.i(PANORAMA_PHOTO_TAG, "addDisplayP3Sef is skipped - sefParam is null");
            return;
        }
        // The descriptor is opened read-write so SEF data can be appended to the already-copied
        // file. try-with-resources closes it even when addData fails.
        try (ParcelFileDescriptor pfd = mContext.getContentResolver().openFileDescriptor(uri, "rw")) {
            Optional.ofNullable(pfd)
                    .ifPresent(it -> SEFInterface.addData(it, List.of(sefParam)));
        } catch (Exception e) {
            CLog.w(PANORAMA_PHOTO_TAG, "addDisplayP3Sef is failed");
        }
    }

    /**
     * The decode node is activated only when a watermark will actually be drawn, meaning the chain
     * is active and watermark info exists. In that case it also gets a compress configuration
     * built with the extra false argument and compressType 1. Otherwise it is initialized
     * inactive.
     */
    private void configureDecodeJpegNode(ImageInfo capturedImageInfo) {
        boolean withWatermark = mWatermarkNodeChain.isActivated() && mWatermarkInfo != null;
        mDecodeJpegNode.initialize(withWatermark);

        if (withWatermark) {
            CompressConfiguration compressConfig = new CompressConfiguration(mCamDevice.getCamCapability(), capturedImageInfo, false);
            compressConfig.compressType = 1;
            mDecodeJpegNode.setCompressConfiguration(compressConfig);
        }
    }

    /**
     * All three conditions must hold for the keep-origin flag to be set: non-destruction enabled,
     * watermark chain active and watermark info present. With no watermark, the flag stays unset.
     */
    private void configureNonDestructionNodeChain(ExtraBundle extra) {
        if (mNonDestructionNodeChain.isEnabled() && mWatermarkNodeChain.isActivated() && mWatermarkInfo != null) {
            extra.put(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, true);
        }
    }

    /**
     * The watermark info goes into the extras only when present, but the compress configuration
     * with the external JPEG metadata is set on the chain's JPEG node whenever the chain is
     * active.
     */
    private void configureWatermarkNodeChain(ImageInfo capturedImageInfo, CamCapability camCapability,
                                             ExtraBundle extra, JpegUtils.ExternalJpegMetadata extJpegMetadata) {
        if (mWatermarkNodeChain.isActivated()) {

            if (mWatermarkInfo != null) {
                extra.put(ExtraBundle.WATERMARK_INFO, mWatermarkInfo);
            }

            CompressConfiguration compressConfig = new CompressConfiguration(camCapability, capturedImageInfo);
            compressConfig.extJpegMetadata = extJpegMetadata;

            mWatermarkNodeChain.getNode(JpegNodeBase.class).setCompressConfiguration(compressConfig);
        }
    }

    /**
     * Derives the scale rate from the picture width, dividing by 320 for a 4:3 size and by 256
     * otherwise. For example, 4000x3000 gives 4000 / 320 = 12, and 1920x1080 gives 1920 / 256 =
     * 7.5, which truncates to 7.
     */
    private int getImageScaleRate() {
        boolean isFourByThree = ImageUtils.compareRatio(ImageUtils.getRatio(mFirstCompPicCbImgSizeConfig.getSize()), 1.3333334F);
        int width = mFirstCompPicCbImgSizeConfig.getSize().getWidth();

        return isFourByThree ? width / 320 : width / 256;
    }

    /**
     * Computes how many fields of view fit in a full turn, times 1.5, for each axis, using the
     * lens view angles for the picture's aspect ratio. For example, a 60° horizontal angle gives
     * (360 / 60) * 1.5 = 9, and a 45° vertical angle gives (360 / 45) * 1.5 = 12.
     */
    private Size getMaxImageRate() {
        CamCapability camCapability = mCamDevice.getCamCapability();
        final float ratio = (float) mFirstCompPicCbImgSizeConfig.getSize().getWidth() /
                (float) mFirstCompPicCbImgSizeConfig.getSize().getHeight();

        SizeF viewAngle = new SizeF(camCapability.getSamsungLensInfoHorizontalViewAngle(ratio),
                camCapability.getSamsungLensInfoVerticalViewAngle(ratio));
        int horizontalMaxRate = 0;
        int verticalMaxRate = 0;

        // If either angle is not positive, both rates stay 0, and initializeMaker then rejects the
        // size.
        if (viewAngle.getWidth() > 0 && viewAngle.getHeight() > 0) {
            horizontalMaxRate = (int) ((360 / (viewAngle.getWidth())) * 1.5f);
            verticalMaxRate = (int) ((360 / (viewAngle.getHeight())) * 1.5f);
        }

        CLog.v(PANORAMA_PHOTO_TAG, "horizontal max rate: %d, vertical max rate: %d",
                horizontalMaxRate, verticalMaxRate);

        return new Size(horizontalMaxRate, verticalMaxRate);
    }

    /**
     * The chain holds a single NonDestructionNode on the picture port. A node error is thrown
     * rather than posted.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createNonDestructionNodeChain() {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain =
                new NodeChain<ImageBuffer, ImageBuffer>(
                        new NodeChain.Key<ImageBuffer, ImageBuffer>(0, Node.PORT_TYPE_PICTURE) {
                        });

        NonDestructionNode nonDestructionNode = new NonDestructionNode(errorCode -> {
            throw new InvalidOperationException("NonDestructionNode.NodeCallback throws Error");
        }, mContext);

        nodeChain.addNode(nonDestructionNode, NonDestructionNode.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * Node order matters. initializeMaker feeds the WatermarkNode input and takes output from the
     * JpegNodeBase, so the chain draws the watermark first and then encodes.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createWatermarkNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain =
                new NodeChain<ImageBuffer, ImageBuffer>(
                        new NodeChain.Key<ImageBuffer, ImageBuffer>(0, Node.PORT_TYPE_PICTURE) {
                        });
        WatermarkNode watermarkNode = new WatermarkNode(new WatermarkNode.WatermarkInitParam(camCapability), mWaterMarkCallback);
        JpegNodeBase jpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);

        nodeChain.addNode(watermarkNode, WatermarkNode.class, Node.PORT_TYPE_PICTURE);
        nodeChain.addNode(jpegNode, JpegNodeBase.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    @Override
    public int getMakerShootingMode() {
        return 4;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return PANORAMA_PHOTO_TAG;
    }

    /**
     * Delegates to the panorama node after the session state check against CONNECTED. It relies on
     * initializeMaker having created mPanoramaNode.
     */
    @Override
    public synchronized void cancelTakePicture() {
        CLog.i(PANORAMA_PHOTO_TAG, "cancelTakePicture");

        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        mPanoramaNode.cancelCapture();
    }

    /**
     * With no device, the method logs and returns without creating either builder map.
     */
    @Override
    protected synchronized void createMakerRequestBuilder() throws CamAccessException {
        if (mCamDevice == null) {
            CLog.e(PANORAMA_PHOTO_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
            return;
        }

        // Preview and picture builders both use the still-capture template. Only the preview
        // builders additionally get AE mode ON.
        createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap, CameraDevice.TEMPLATE_STILL_CAPTURE, null);
        SemCaptureRequest.set(mPreviewRequestBuilderMap, mCamDevice.getId(), CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_STILL_CAPTURE, null);
    }

    /**
     * No picture callback streams are configured, here or in the next two methods. The picture
     * comes from the panorama node's stitched result, which is built from preview frames.
     */
    @Override
    protected SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        return null;
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        return null;
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return null;
    }

    /**
     * The preview callback stream uses the picture size config, the same size initializeMaker
     * passes to the panorama node as previewSize.
     */
    @Override
    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        SessionConfig.ImageCbConfig mainPreviewCbConfig = new SessionConfig.ImageCbConfig(
                mMainPreviewCbImageFormat,
                mFirstCompPicCbImgSizeConfig.getSize(),
                mMainPreviewCbOption);

        return new SessionConfig.PreviewCbConfigCollector(mainPreviewCbConfig, null);
    }

    @Override
    protected SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        return null;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // The map is built once and then reused. Each lambda reads its node field at call time,
        // so it follows the nodes created by the latest initializeMaker.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();

            // Getters read state from the panorama node, so they depend on initializeMaker having
            // created it.
            mMakerPrivateKeyGetterExecutionMap.put
                    (MakerPrivateKey.DEVICE_ORIENTATION, () -> mPanoramaNode.getDeviceOrientation());

            mMakerPrivateKeyGetterExecutionMap.put
                    (MakerPrivateKey.ENABLE_MOTION_STITCHING, () -> mPanoramaNode.getMotionStitchingEnable());
            mMakerPrivateKeyGetterExecutionMap.put
                    (MakerPrivateKey.PANORAMA_HORIZONTAL_VIEW_ANGLE_FACTOR, () -> mPanoramaNode.getHorizontalViewAngleFactor());
            mMakerPrivateKeyGetterExecutionMap.put
                    (MakerPrivateKey.PANORAMA_VERTICAL_VIEW_ANGLE_FACTOR, () -> mPanoramaNode.getVerticalViewAngleFactor());

            mMakerPrivateKeyGetterExecutionMap.put
                    (MakerPrivateKey.ENABLE_WATERMARK, () -> mWatermarkNodeChain.isActivated());
            // The key reports the inverse of the chain's enabled state.
            mMakerPrivateKeyGetterExecutionMap.put
                    (MakerPrivateKey.DISABLE_NON_DESTRUCTION, () -> !mNonDestructionNodeChain.isEnabled());
        }


        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            // Like the getters, these lambdas read the node fields each time they are called, so
            // they use whatever nodes exist at that moment.
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    (value) -> mPanoramaNode.setDeviceOrientation((int) value));

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_MOTION_STITCHING,
                    (value) -> mPanoramaNode.setMotionStitchingEnable((boolean) value));

            // The two view angle factor setters accept a value and discard it. The factors can be
            // read but have no effect here.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PANORAMA_HORIZONTAL_VIEW_ANGLE_FACTOR,
                    (value) -> {});

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PANORAMA_VERTICAL_VIEW_ANGLE_FACTOR,
                    (value) -> {});

            // Turning the watermark on or off initializes both the watermark chain and the
            // non-destruction chain with the same flag.
            mMakerPrivateKeySetterExecutionMap.put
                    (MakerPrivateKey.ENABLE_WATERMARK,
                            (value) -> {
                                boolean enable = (boolean) value;
                                mWatermarkNodeChain.initialize(enable);
                                mNonDestructionNodeChain.initialize(enable);
                            });
            // The value is inverted, so true disables the non-destruction chain.
            mMakerPrivateKeySetterExecutionMap.put
                    (MakerPrivateKey.DISABLE_NON_DESTRUCTION,
                            (value) -> mNonDestructionNodeChain.enableNodeChain(!(boolean) value));
        }

        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    protected void initializeMaker(CamCapability camCapability) {
        CLog.i(PANORAMA_PHOTO_TAG, "initializeMaker E");

        // Both checks run before any node is built. An invalid max rate or a missing thumbnail
        // size throws and leaves the previous node fields untouched.
        final Size maxImageRate = getMaxImageRate();
        if (maxImageRate.getWidth() <= 0 || maxImageRate.getHeight() <= 0) {
            throw new InvalidOperationException(String.format(Locale.UK, "initializeMaker is failed - get invalid max imageRate with pictureSize %s", mFirstCompPicCbImgSizeConfig.getSize()));
        }

        // The thumbnail size is the closest available JPEG thumbnail size in the picture's aspect
        // ratio. A null result or a zero dimension counts as no match.
        final Size thumbnailSize = ImageUtils.getNearestSizeInRatio(mFirstCompPicCbImgSizeConfig.getSize(), camCapability.getJpegAvailableThumbnailSizes());
        if (thumbnailSize == null || thumbnailSize.getWidth() < 1 || thumbnailSize.getHeight() < 1) {
            throw new InvalidOperationException(String.format(Locale.UK, "initializeMaker is failed - can't find thumbnailSize which corresponds with pictureSize %s", mFirstCompPicCbImgSizeConfig.getSize()));
        }

        // requireNonNull turns a missing sensor orientation or lens facing into an immediate
        // exception, so the panorama node is never created with unknown geometry.
        int cameraOrientation = Objects.requireNonNull(camCapability.getSensorOrientation());
        int lensFacing = Objects.requireNonNull(camCapability.getLensFacing());
        int imageScaleRate = getImageScaleRate();

        PanoramaNodeBase.PanoramaInitParam initParam = new PanoramaNodeBase.PanoramaInitParam();
        initParam.context = mContext;
        initParam.maxHorizontalRate = maxImageRate.getWidth();
        initParam.maxVerticalRate = maxImageRate.getHeight();
        initParam.scaleRate = imageScaleRate;
        initParam.cameraOrientation = cameraOrientation;
        initParam.lensFacing = lensFacing;
        initParam.maxFrameCount = 5000;
        initParam.verticalViewAngle = camCapability.
                getSamsungLensInfoVerticalViewAngle(ImageUtils.getRatio(mFirstCompPicCbImgSizeConfig.getSize()));
        initParam.horizontalViewAngle = camCapability.
                getSamsungLensInfoHorizontalViewAngle(ImageUtils.getRatio(mFirstCompPicCbImgSizeConfig.getSize()));
        initParam.previewSize = mFirstCompPicCbImgSizeConfig.getSize();
        initParam.thumbnailSize = thumbnailSize;
        initParam.cacheDir = mContext.getFilesDir();

        // Holding the preview lock while replacing the panorama node and preview chain keeps the
        // preview callback, which takes the same lock, from processing a frame with half-built
        // nodes.
        mPreviewProcessLock.lock();
        try {
            mPanoramaNode = NodeFactory.create(PanoramaNodeBase.class, initParam, mPanoramaNodeCallback);
            mPanoramaNode.initialize(true);

            // The chain key uses the LENS_FACING_BACK constant no matter which lens the capability
            // reports.
            mPreviewNodeChain = new NodeChain<Image, Image>(
                    new NodeChain.Key<Image, Image>(CameraCharacteristics.LENS_FACING_BACK, Node.PORT_TYPE_PREVIEW) {
                    });

            mPreviewNodeChain.addNode(mPanoramaNode, PanoramaNodeBase.class, Node.PORT_TYPE_PREVIEW);
        } finally {
            mPreviewProcessLock.unlock();
        }

        // The picture pipeline is rebuilt under the picture lock, which processPicture also takes,
        // so a result cannot enter while nodes are being replaced.
        mPictureProcessLock.lock();
        try {
            mExifManageNode = new ExifManageNode(mExifManageNodeCallback);
            mExifManageNode.initialize(true);

            mDecodeJpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);
            mNonDestructionNodeChain = createNonDestructionNodeChain();
            mWatermarkNodeChain = createWatermarkNodeChain(camCapability);

            mConverterNode = new ConverterNode(mConverterNodeCallback);
            mConverterNode.initialize(true);
            // The converter takes picture buffers in and emits a picture file, switching the
            // pipeline from buffers to files for the XMP and SEF nodes.
            mConverterNode.setPortType(Node.PORT_TYPE_PICTURE, Node.PORT_TYPE_PICTURE_FILE);

            mXMPInjectorNode = new XMPInjectorNode(mXMPInjectorNodeCallback);
            mXMPInjectorNode.initialize(true);

            mSefNode = new SefNode(mSefNodeCallback);
            mSefNode.initialize(true);

            // The ports are wired in a fixed order: Exif, decode JPEG, non-destruction, watermark,
            // the watermark chain's JPEG encoder, converter, XMP injector, SEF. The
            // non-destruction and watermark nodes are taken from inside their chains, so replacing
            // a chain means rewiring here.
            Node.connectPort(mExifManageNode.OUTPUTPORT_PICTURE, mDecodeJpegNode.INPUTPORT_PICTURE);
            Node.connectPort(mDecodeJpegNode.OUTPUTPORT_PICTURE,
                    mNonDestructionNodeChain.getNode(NonDestructionNode.class).INPUTPORT_PICTURE);
            Node.connectPort(mNonDestructionNodeChain.getNode(NonDestructionNode.class).OUTPUTPORT_PICTURE,
                    mWatermarkNodeChain.getNode(WatermarkNode.class).INPUTPORT_PICTURE);
            Node.connectPort(mWatermarkNodeChain.getNode(JpegNodeBase.class).OUTPUTPORT_PICTURE,
                    mConverterNode.INPUTPORT_PICTURE);
            Node.connectPort(mConverterNode.OUTPUTPORT_PICTURE_FILE, mXMPInjectorNode.INPUTPORT_PICTURE_FILE);
            Node.connectPort(mXMPInjectorNode.OUTPUTPORT_PICTURE_FILE, mSefNode.INPUTPORT_PICTURE_FILE);

            // The SEF node's output is the last stage, and it goes to mOutPortPictureCallback,
            // which copies the file to the Uri.
            Node.setOutputPortDataCallback(mSefNode.OUTPUTPORT_PICTURE_FILE, mOutPortPictureCallback);
        } finally {
            mPictureProcessLock.unlock();
        }

        CLog.i(PANORAMA_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    protected synchronized void preparePreviewBufferCallbackForwarder() {
        try {
            prepareBufferCallbackForwarder(mMainPreviewCallback,
                    mMainPreviewBufferForwarderRef,
                    ImageUtils.getPaddedNV21BufferSize(mFirstCompPicCbImgSizeConfig.getSize()),
                    2,
                    BufferForwarder.FORWARD_MODE_SKIP);
        } catch (IllegalArgumentException e) {
            throw new InvalidOperationException("prepareBufferCallbackForwarder fail", e);
        }
    }

    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(PANORAMA_PHOTO_TAG, "releaseMaker");

        mPreviewProcessLock.lock();
        try {
            if (mPanoramaNode != null) {
                mPanoramaNode.release();
                mPanoramaNode = null;
            }

            if (mPreviewNodeChain != null) {
                mPreviewNodeChain.release();
                mPreviewNodeChain = null;
            }
        } finally {
            mPreviewProcessLock.unlock();
        }

        mPictureProcessLock.lock();
        try {
            if (mExifManageNode != null) {
                mExifManageNode.release();
                mExifManageNode = null;
            }

            if (mConverterNode != null) {
                mConverterNode.release();
                mConverterNode = null;
            }

            if (mXMPInjectorNode != null) {
                mXMPInjectorNode.release();
                mXMPInjectorNode = null;
            }

            if (mDecodeJpegNode != null) {
                mDecodeJpegNode.release();
                mDecodeJpegNode = null;
            }

            if (mNonDestructionNodeChain != null) {
                mNonDestructionNodeChain.release();
                mNonDestructionNodeChain = null;
            }

            if (mWatermarkNodeChain != null) {
                mWatermarkNodeChain.release();
                mWatermarkNodeChain = null;
            }

            if (mSefNode != null) {
                mSefNode.release();
                mSefNode = null;
            }

        } finally {
            mPictureProcessLock.unlock();
        }

        super.releaseMaker(camCapability);
    }

    @Override
    public synchronized int setMainPreviewCallback(PreviewCallback callback, Handler handler) throws CamAccessException {
        CLog.i(PANORAMA_PHOTO_TAG, "setMainPreviewCallback(%s)", Integer.toHexString(System.identityHashCode(callback)));

        mMainPreviewCallback =
                PreviewBufferCallbackForwarder.newInstance(
                        PreviewCallbackForwarder.newInstance(callback, Optional.ofNullable(handler).orElse(getEventHandler())));

        // When connected, the buffer forwarder is prepared and the repeating key applied at once,
        // and applyRepeatingKey's result is returned. Otherwise the key is only recorded for later
        // and -1 is returned.
        if (getCamDeviceSessionState().compareState(MakerUtils.CamDeviceSessionState.CONNECTED)) {
            try {
                prepareBufferCallbackForwarder(mMainPreviewCallback,
                        mMainPreviewBufferForwarderRef,
                        ImageUtils.getPaddedNV21BufferSize(mFirstCompPicCbImgSizeConfig.getSize()),
                        2,
                        BufferForwarder.FORWARD_MODE_SKIP);
            } catch (IllegalArgumentException e) {
                CLog.e(PANORAMA_PHOTO_TAG, "setMainPreviewCallback - IllegalArgumentException: " + e.getMessage());
                throw new InvalidOperationException("prepareBufferCallbackForwarder fail", e);
            }

            return applyRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, callback != null);

        }

        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, callback != null);

        return -1;
    }

    @Override
    protected void setRepeatingKey(CamCapability camCapability) {
        // Besides the base keys, the stitching maker key is always enabled at the
        // PREVIEW_CB_FRAME_RATE ratio.
        super.setRepeatingKey(camCapability);

        mRepeatingModeManager.enableRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_STITCHING_MAKER, PREVIEW_CB_FRAME_RATE, true);
    }

    @Override
    public synchronized void stopTakePicture() {
        CLog.i(PANORAMA_PHOTO_TAG, "stopTakePicture");

        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        mPanoramaNode.stopCapture();
    }

    @Override
    public synchronized int takeStitchingPicture(Uri resultUri, WatermarkInfo watermarkInfo) throws CamAccessException {
        CLog.v(PANORAMA_PHOTO_TAG, "takeStitchingPicture");
        ConditionChecker.checkNotNull(resultUri, "resultUri");

        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // Stays -1 if applySettings throws. Otherwise it holds applySettings's return value, even
        // when a later step fails with a storage error.
        int ret = -1;

        mWatermarkInfo = watermarkInfo;
        mPictureProcessLock.lock();
        try {
            ret = mCamDevice.applySettings();
            mResultUri = resultUri;
            mPanoramaNode.startCapture();
            // Each capture writes to the same panorama_temp.jpg in the app files directory. The
            // pipeline's output callback copies this file to mResultUri.
            mConverterNode.setOutputObj(Node.PORT_TYPE_PICTURE_FILE, ImageFile.wrap(new File(mContext.getFilesDir(), "panorama_temp.jpg"), null));
        } catch (StorageNotEnoughException e) {
            // A storage shortage is reported as error 4 through the panorama event callback
            // instead of thrown. A device error is rethrown as InvalidOperationException.
            postErrorCallback(4);
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takeStitchingPicture fail", e);
        } finally {
            mPictureProcessLock.unlock();
        }

        return ret;
    }

    /**
     * Does nothing when no panorama event callback is registered, so errors are then only logged,
     * if at all.
     */
    private void postErrorCallback(int errorCode) {
        Optional.ofNullable(mMakerCallbackManager.getPanoramaEventCallback())
                .ifPresent(it -> it.onError(errorCode, mCamDevice));
    }

    /**
     * Configures every pipeline node for this result and then pushes the JPEG into the Exif node,
     * which starts the chain. If the picture lock's flag is disabled, the result is dropped and
     * error -1 is posted.
     */
    private void processPicture(PanoramaNodeBase.PanoramaCaptureResult result) {
        if (mPictureProcessLock.lockIfFlagEnabled()) {
            try {
                TotalCaptureResult captureResult;
                try {
                    // Waits at most 3 seconds for the latest repeating capture result, whose
                    // metadata feeds the EXIF data. On timeout it posts error -1 and returns, and
                    // the finally block still unlocks.
                    captureResult = mLatestRepeatingCaptureResult.get(3L, TimeUnit.SECONDS);
                } catch (TimeoutException e) {
                    CLog.e(PANORAMA_PHOTO_TAG, "processPicture fail - can't get latestCaptureResult, " + e);
                    postErrorCallback(-1);
                    return;
                }

                JpegUtils.ExternalJpegMetadata extJpegMetadata = new JpegUtils.ExternalJpegMetadata();
                // The panorama node's orientation overrides the device orientation in the JPEG
                // metadata. The same value is later put in the extras as the modified orientation.
                extJpegMetadata.extOrientation = result.jpegOrientation;
                extJpegMetadata.shotType = 1;
                ImageInfo capturedImageInfo = ImageInfo.create(imageInfo -> {
                    imageInfo.setSize(result.jpegSize);
                    imageInfo.setFormat(ImageFormat.JPEG);
                    imageInfo.setCaptureResult(captureResult);
                    imageInfo.setStrideInfo(new StrideInfo(result.jpegSize));
                });

                ExifManageNode.ExifConfiguration exifConfig = new ExifManageNode.ExifConfiguration();
                exifConfig.writeType = 100;
                JpegUtils.JpegCamCapability jpegCamCapability =
                        new JpegUtils.JpegCamCapability.Builder(mCamDevice.getCamCapability())
                                .setAeCompensationStep()
                                .setAvailableApertures()
                                .setIccProfile()
                                .build();
                exifConfig.jpegMetadata = JpegUtils.loadJpegMetadata(capturedImageInfo, jpegCamCapability, extJpegMetadata, false);
                mExifManageNode.setExifConfiguration(exifConfig);

                // XMP data is injected only when the result has a cropped size. Otherwise the
                // injector is deactivated so that a setting from an earlier capture is not reused.
                if (result.croppedSize != null) {
                    XMPInjectorNode.XMPConfiguration xmpConfiguration = new XMPInjectorNode.XMPConfiguration(result.croppedSize, result.fullSize,
                            result.isVertical ? 1 : 0);
                    mXMPInjectorNode.setXMPConfiguration(xmpConfiguration);
                    mXMPInjectorNode.setActivate(true);
                } else {
                    mXMPInjectorNode.setActivate(false);
                }

                ImageBuffer capturedImageBuffer = ImageBuffer.wrap(result.jpegData, capturedImageInfo);

                ExtraBundle extra = new ExtraBundle();

                // All three configure steps must run before Node.set, because they set node state
                // and extras that the pipeline reads as the buffer flows through.
                configureDecodeJpegNode(capturedImageInfo);
                configureNonDestructionNodeChain(extra);
                configureWatermarkNodeChain(capturedImageInfo, mCamDevice.getCamCapability(), extra, extJpegMetadata);

                // putIfAbsent returns the map stored under the key, new or existing, so the SEF
                // parameters are added to that map.
                Map<SefNode.SefNodeParam, Object> byteParamMap = extra.putIfAbsent(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP, new HashMap<>());
                byteParamMap.put(SefNode.SefNodeParam.PANORAMA_SHOT_INFO, "Panorama_Shot_Info".getBytes(Charset.defaultCharset()));
                // The capture mode entry is added only when the platform's first SDK is at least
                // TIRAMISU and the One UI version is at least 5.1.
                if (SemWrapper.semFirstSdkInt() >= Build.VERSION_CODES.TIRAMISU && SemWrapper.semOneUIVersion() >= SemWrapper.ONE_UI_5_1) {
                    byteParamMap.put(SefNode.SefNodeParam.PANORAMA_CAPTURE_MODE_INFO, String.valueOf(5).getBytes(Charset.defaultCharset()));
                }
                extra.put(ExtraBundle.JPEG_INFO_MODIFIED_ORIENTATION, result.jpegOrientation);

                // From here the picture runs through the wired nodes and ends in
                // mOutPortPictureCallback.
                Node.set(mExifManageNode.INPUTPORT_PICTURE, capturedImageBuffer, extra);
            } finally {
                mPictureProcessLock.unlock();
            }
        } else {
            // Reached when the picture lock's flag is disabled. The stitched result is discarded
            // and the app sees error -1.
            CLog.e(PANORAMA_PHOTO_TAG, "processPicture fail - pictureProcess is not enabled");
            postErrorCallback(-1);
        }
    }
}
