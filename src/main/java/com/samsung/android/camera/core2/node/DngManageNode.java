/*
 * Turns a raw frame into a DNG image through native commands. It builds the DNG metadata from the
 * capture result and the camera capability, and can embed a thumbnail. On the JPEG path,
 * processPictureJpeg takes the raw frame from the config bundle, loads metadata if none is held,
 * and fills in date/time, thumbnail, raw data format and extra metadata. It then calls
 * processPictureInternal, which picks the with- or without-thumbnail native command. mDngMetaData
 * is per-picture state: it must be loaded before any setter runs and is cleared after every
 * processPictureInternal call, while the thumbnail buffer stays until it is replaced or released.
 */
package com.samsung.android.camera.core2.node;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DngUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.util.Objects;
import java.util.Optional;

public class DngManageNode extends Node {
    private final NodeCallback mNodeCallback;
    /**
     * Native command whose arguments are the raw image, the thumbnail and the metadata; the next
     * command takes the same arguments without the thumbnail.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_WITH_THUMBNAIL = new NativeNode.Command<DirectBuffer>(100, DirectBuffer.class, DirectBuffer.class, DngUtils.DngMetadata.class) {
    };
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_WITHOUT_THUMBNAIL = new NativeNode.Command<DirectBuffer>(101, DirectBuffer.class, DngUtils.DngMetadata.class) {
    };
    /**
     * Both setting commands take one integer and return nothing.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_RAW_DATA_FORMAT = new NativeNode.Command<Void>(102, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE = new NativeNode.Command<Void>(103, Integer.class) {
    };
    private static final CLog.Tag DNG_MANAGE_TAG = new CLog.Tag(DngManageNode.class.getSimpleName());
    /**
     * Null means not loaded; loadDngMetadata sets it and processPictureInternal clears it, so each
     * picture loads its own metadata.
     */
    private DngUtils.DngMetadata mDngMetaData = null;
    private DirectBuffer mThumbnailBuffer = null;
    /**
     * Last format passed to setRawDataFormat; starts at 0 and is never set to null, so the
     * unboxing comparison in processPictureInternal never meets null.
     */
    private Integer mRawDataFormat = 0;

    public interface NodeCallback {
        void onError();
    }

    public DngManageNode(NodeCallback nodeCallback) {
        super(180, DNG_MANAGE_TAG, true);
        ConditionChecker.checkNotNull(nodeCallback, "callback");
        mNodeCallback = nodeCallback;
    }

    /**
     * Prepares mDngMetaData for one picture; loading must come first, because setDateTime,
     * setThumbnailBuffer and setDngExtraMetadata throw when no metadata is held.
     */
    private void configureDngMetaData(ImageBuffer processedMetadataRecoveredRawBuffer,
                                      ImageBuffer draftJpegBuffer,
                                      ExtraBundle configs) {
        ImageInfo draftJpegImageInfo = draftJpegBuffer.getImageInfo();
        TotalCaptureResult metadata = draftJpegImageInfo.getCaptureResult();
        // The thumbnail is the draft JPEG itself, so its image info doubles as the thumbnail's.
        ImageInfo thumbnailImageInfo = draftJpegImageInfo;
        CamCapability capability = configs.get(ExtraBundle.INFO_CAMCAPABILITY);

        ConditionChecker.checkNotNull(metadata, "captureResult");
        ConditionChecker.checkNotNull(thumbnailImageInfo.getSize(), "thumbnailImageInfoSize");

        Size rawBufferSize = processedMetadataRecoveredRawBuffer.getImageInfo().getSize();
        ConditionChecker.checkNotNull(rawBufferSize, "rawBufferSize");

        // Loads only when nothing is held; metadata loaded earlier by a caller is kept, and only
        // its per-picture fields are overwritten below.
        if (mDngMetaData == null) {
            loadDngMetadata(metadata, capability, rawBufferSize);
        }

        // Date/time is set only when the bundle carries a draft JPEG; with watermark info present
        // the time comes from the capture result, otherwise from the draft JPEG, and the chosen
        // value is also stored in the bundle under INFO_CAPTURE_DATE_TIME.
        Optional.ofNullable(configs.<ImageBuffer>get(ExtraBundle.DATA_DRAFT_JPEG)).ifPresent((ImageBuffer draftJpeg) -> {
            ImageUtils.CaptureDateTime captureDateTime = Optional.ofNullable(configs.<WatermarkInfo>get(ExtraBundle.WATERMARK_INFO)).map((WatermarkInfo watermarkInfo) -> {
                return ImageUtils.getCaptureDateTime(metadata);
            }).orElse(ImageUtils.getCaptureDateTime(draftJpeg));
            setDateTime(captureDateTime.dateTime, captureDateTime.subSecTime);
            configs.put(ExtraBundle.INFO_CAPTURE_DATE_TIME, captureDateTime);
        });

        // Embeds the whole draft JPEG as a full-resolution thumbnail, so thumbnail_size becomes
        // the buffer capacity, and the JPEG thumbnail dimensions come from the capture result's
        // JPEG_THUMBNAIL_SIZE.
        setThumbnailBuffer(draftJpegBuffer, thumbnailImageInfo.getSize(), metadata.get(CaptureResult.JPEG_THUMBNAIL_SIZE), DngUtils.ThumbnailType.FULL_RESOLUTION_JPEG);
        // A format missing from the bundle leaves the previous format in place, since
        // setRawDataFormat ignores null.
        setRawDataFormat(configs.get(ExtraBundle.DNG_INFO_RAW_DATA_FORMAT));
        Optional.ofNullable(configs.<byte[]>get(ExtraBundle.DNG_DATA_DNG_EXTRA_METADATA)).ifPresent(this::setDngExtraMetadata);
    }

    /**
     * Reads the field once into a local, so the null check and the native call see the same
     * buffer.
     */
    private DirectBuffer makeDngBuffer(ImageBuffer imageBuffer) {
        DirectBuffer thumbnailBuffer = mThumbnailBuffer;
        if (thumbnailBuffer != null) {
            return nativeCall(NATIVE_COMMAND_WITH_THUMBNAIL, imageBuffer, thumbnailBuffer, mDngMetaData);
        }
        return nativeCall(NATIVE_COMMAND_WITHOUT_THUMBNAIL, imageBuffer, mDngMetaData);
    }

    /**
     * Returns the encoded DNG or null; either failure, a null native result or an
     * InvalidOperationException, is reported once through onError.
     */
    private DirectBuffer processPictureInternal(ImageBuffer processedMetadataRecoveredRawBuffer,
                                                ExtraBundle configs) {
        CLog.i(DNG_MANAGE_TAG, "processPictureInternal E");

        // Linear compression mode is sent to native only for raw data format 1, falling back to
        // DEFAULT when the bundle has no mode.
        if (mRawDataFormat == 1) {
            PrivateMetadata.DngLinearCompressionMode linearCompressionMode = Optional.ofNullable(configs.<PrivateMetadata.DngLinearCompressionMode>get(ExtraBundle.DNG_INFO_LINEAR_COMPRESSION_MODE))
                    .orElse(PrivateMetadata.DngLinearCompressionMode.DEFAULT);
            CLog.i(DNG_MANAGE_TAG, "processPictureInternal: linearCompressionMode = " + linearCompressionMode);
            nativeCall(NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE, linearCompressionMode.getValue());
        }

        try {
            DirectBuffer direct = makeDngBuffer(processedMetadataRecoveredRawBuffer);
            if (direct == null) {
                CLog.e(DNG_MANAGE_TAG, "processPictureInternal X: failed to make dng");
                mNodeCallback.onError();
                return null;
            }
            // don't return whilst in finally block
            return direct;
        } catch (InvalidOperationException e) {
            CLog.e(DNG_MANAGE_TAG, "processPictureInternal X: fail - " + e);
            mNodeCallback.onError();
            return null;
        } finally {
            // Runs on success and failure alike: clearing the metadata forces the next picture to
            // reload it, and removing the raw frame makes a later processPictureJpeg with the same
            // bundle skip DNG creation.
            mDngMetaData = null;
            configs.remove(ExtraBundle.DNG_DATA_PROCESSED_RAW_FRAME);
        }
    }

    /**
     * Builds the native-side capability from the camera capability, then derives DNG metadata for
     * the given picture size, replacing any metadata held.
     */
    public synchronized void loadDngMetadata(TotalCaptureResult metadata, CamCapability capability, Size pictureSize) {
        ConditionChecker.checkNotNull(metadata, "captureResult");
        ConditionChecker.checkNotNull(capability, "capability");
        ConditionChecker.checkNotNull(pictureSize, "pictureSize");
        // Black level pattern and white level prefer the vendor-specific values and fall back to
        // the standard sensor values when those are null; the colour, calibration and forward
        // matrices, illuminants and filter arrangement pass through as is.
        DngUtils.CamCapability dngCamCapability = new DngUtils.CamCapability(capability.getSamsungSensorBlackLevelPattern() != null ?
                capability.getSamsungSensorBlackLevelPattern() : capability.getSensorBlackLevelPattern(),
                capability.getSamsungSensorInfoWhiteLevel() != null ?
                        capability.getSamsungSensorInfoWhiteLevel() : capability.getSensorInfoWhiteLevel(),
                capability.getSensorColorTransform1(), capability.getSensorColorTransform2(),
                capability.getSensorCalibrationTransform1(), capability.getSensorCalibrationTransform2(),
                capability.getSensorReferenceIlluminant1(), capability.getSensorReferenceIlluminant2(),
                capability.getSensorForwardMatrix1(), capability.getSensorForwardMatrix2(),
                capability.getSensorInfoColorFilterArrangement());
        mDngMetaData = DngUtils.getDngMetadataFromCaptureResult(metadata, dngCamCapability, pictureSize);
    }

    @Override
    public ImageBuffer processPictureJpeg(ImageBuffer draftJpegBuffer, ExtraBundle configs) {
        CLog.i(DNG_MANAGE_TAG, "processPicture E: picture [%s]", draftJpegBuffer);
        // No processed raw frame in the bundle means no DNG is wanted, and the JPEG passes through
        // unchanged.
        ImageBuffer processedMetadataRecoveredRawBuffer = configs.get(ExtraBundle.DNG_DATA_PROCESSED_RAW_FRAME);
        if (processedMetadataRecoveredRawBuffer == null) {
            CLog.i(DNG_MANAGE_TAG, "processPicture X: skip");
            return draftJpegBuffer;
        }
        // Resets the raw buffer's position so the native conversion reads it from the start.
        processedMetadataRecoveredRawBuffer.rewind();
        configureDngMetaData(processedMetadataRecoveredRawBuffer, draftJpegBuffer, configs);
        DirectBuffer dngBuffer = processPictureInternal(processedMetadataRecoveredRawBuffer, configs);
        // A failed conversion has already called onError inside processPictureInternal.
        if (dngBuffer == null) {
            return null;
        }
        CLog.i(DNG_MANAGE_TAG, "processPicture X");

        ImageInfo rawImageInfo = processedMetadataRecoveredRawBuffer.getImageInfo();
        // With save option 3 the DNG goes into the bundle under DNG_RESULT_DNG and a JPEG is
        // returned instead: the bundle's draft JPEG, removed from the bundle as it is returned, or
        // else the input buffer; for any other option the DNG itself is returned, carrying the raw
        // frame's image info.
        if (Objects.equals(Integer.valueOf(3), configs.get(ExtraBundle.PRO_EXPERT_SAVE_OPTION))) {
            configs.put(ExtraBundle.DNG_RESULT_DNG, ImageBuffer.wrap(dngBuffer, rawImageInfo));
            return Optional.ofNullable(configs.<ImageBuffer>get(ExtraBundle.DATA_DRAFT_JPEG)).map((ImageBuffer draftJpeg) -> {
                configs.remove(ExtraBundle.DATA_DRAFT_JPEG);
                return draftJpeg;
            }).orElse(draftJpegBuffer);
        }

        return ImageBuffer.wrap(dngBuffer, rawImageInfo);
    }

    /**
     * Converts a raw buffer straight to DNG without configureDngMetaData, so metadata, thumbnail
     * and format must already be set through the public methods; this call consumes the metadata.
     */
    @Override
    public ImageBuffer processPictureRaw(ImageBuffer draftRawBuffer, ExtraBundle configs) {
        CLog.i(DNG_MANAGE_TAG, "processPicture E: picture [%s]", draftRawBuffer);
        DirectBuffer dngBuffer = processPictureInternal(draftRawBuffer, configs);
        if (dngBuffer == null) {
            CLog.i(DNG_MANAGE_TAG, "processPicture X - process fail");
            return null;
        }

        CLog.i(DNG_MANAGE_TAG, "processPicture X");
        return ImageBuffer.wrap(dngBuffer, draftRawBuffer.getImageInfo());
    }


    /**
     * Drops the thumbnail and metadata before the base release, so no per-picture state survives
     * it.
     */
    @Override
    public synchronized void release() {
        mThumbnailBuffer = null;
        mDngMetaData = null;
        super.release();
    }

    /**
     * Only fills fields of loaded metadata, and throws InvalidOperationException when none is
     * loaded.
     */
    public synchronized void setDateTime(String dateTime, String subSecTime) {
        if (mDngMetaData == null) {
            throw new InvalidOperationException("setDateTime fail - dngMetaData is not loaded");
        }

        mDngMetaData.date_time = dateTime;
        mDngMetaData.sub_sec_time = subSecTime;
    }

    /**
     * Same precondition as setDateTime, but reported as IllegalArgumentException.
     */
    public synchronized void setDngExtraMetadata(byte[] data) {
        if (mDngMetaData == null) {
            throw new IllegalArgumentException("setDngExtraMetadata fail - dngMetaData is not loaded");
        }

        mDngMetaData.dng_extra_metadata = data;
    }

    /**
     * Null is ignored; a non-null format is both remembered for processPictureInternal and sent to
     * native.
     */
    public synchronized void setRawDataFormat(Integer rawDataFormat) {
        if (rawDataFormat != null) {
            mRawDataFormat = rawDataFormat;
            nativeCall(NATIVE_COMMAND_SET_RAW_DATA_FORMAT, rawDataFormat);
        }
    }

    /**
     * A null buffer clears the thumbnail without touching the metadata, so the next DNG is made
     * without one; a non-null buffer needs both sizes and loaded metadata, and writes its
     * dimensions, byte size, type and JPEG thumbnail dimensions into the metadata.
     */
    public synchronized void setThumbnailBuffer(DirectBuffer thumbnailBuffer, Size thumbnailSize, Size jpegThumbnailSize, DngUtils.ThumbnailType thumbnailType) {
        if (thumbnailBuffer != null) {
            ConditionChecker.checkNotNull(thumbnailSize, "thumbnailSize");
            ConditionChecker.checkNotNull(jpegThumbnailSize, "jpegThumbnailSize");
            if (mDngMetaData == null) {
                throw new InvalidOperationException("setThumbnailBuffer fail - dngMetaData is not loaded");
            }

            mDngMetaData.thumbnail_image_width = thumbnailSize.getWidth();
            mDngMetaData.thumbnail_image_height = thumbnailSize.getHeight();
            // For low-resolution YUV the byte size is computed from the dimensions as an NV21
            // buffer; every other type uses the buffer's capacity.
            if (thumbnailType == DngUtils.ThumbnailType.LOW_RESOLUTION_YUV) {
                mDngMetaData.thumbnail_size = ImageUtils.getNV21BufferSize(thumbnailSize);
            } else {
                mDngMetaData.thumbnail_size = thumbnailBuffer.capacity();
            }
            mDngMetaData.thumbnail_type = thumbnailType.getValue();
            mDngMetaData.thumbnail_jpeg_width = jpegThumbnailSize.getWidth();
            mDngMetaData.thumbnail_jpeg_height = jpegThumbnailSize.getHeight();
        }
        // Kept until replaced or released; processPictureInternal does not clear it.
        mThumbnailBuffer = thumbnailBuffer;
    }
}
