/*
 * Runs a single-camera bokeh effect on preview frames and captured pictures, handing the pixel
 * work to native commands from the base node. processDepthMap copies each depth map into the
 * shared mDepthBuffer, and the next processPreview call passes that buffer to the native bokeh
 * command, so depth must arrive before the frame it should shape. Preview and depth methods lock
 * the node itself, while both picture entry points lock mPictureLock and send YUV input through
 * processYUV. That method sizes and reuses mResultBuffer and runs the capture command. It then
 * forwards the result with sendNextNode, or falls back to a copy or to the untouched input.
 */
package com.samsung.android.camera.core2.node.singleBokeh.samsung.v1;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.singleBokeh.samsung.SecSingleBokehNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Objects;
import java.util.Optional;

public class SecSingleBokehNode extends SecSingleBokehNodeBase {
    private static final CLog.Tag SEC_SINGLE_BOKEH_V1_TAG = new CLog.Tag("V1/SecSingleBokehNode");

    /**
     * Hands the base a fixed node id and the V1 log tag, together with the caller's init
     * parameters and callback.
     */
    public SecSingleBokehNode(SingleBokehInitParam initParam, NodeCallback nodeCallback) {
        super(1500100, SEC_SINGLE_BOKEH_V1_TAG, initParam, nodeCallback);
    }

    @Override
    public synchronized ImageBuffer processDepthMap(ImageBuffer depthMap, ExtraBundle extraBundle) {
        ImageBuffer output = null;
        try {
            // When no depth buffer is set, the copy is skipped and the map is still returned
            // unchanged.
            if (mDepthBuffer != null) {
                // Rewinding first makes the copy start at position zero, so it overwrites the
                // previous depth map instead of continuing after it.
                mDepthBuffer.rewind();
                depthMap.get(mDepthBuffer);
            }
            output = depthMap;
        } catch (Exception e) {
            CLog.e(SEC_SINGLE_BOKEH_V1_TAG, "processDepthMap fail - " + e);
        }

        return output;
    }

    @Override
    public synchronized Image processPreview(Image yuv, ExtraBundle extraBundle) {
        Image output;
        try {
            // The frame is returned afterwards, so the native command gets the frame's native
            // context, the depth last copied into mDepthBuffer and the frame's own strides.
            nativeCall(NATIVE_COMMAND_PROCESS_BOKEH, NativeUtils.getNativeContext(yuv), mDepthBuffer, new StrideInfo(yuv));

            if (mDepthBuffer != null) {
                // Rewinding after the native call leaves the depth buffer at position zero for the
                // next depth copy.
                mDepthBuffer.rewind();
            }

            output = yuv;
        } catch (InvalidOperationException e) {
            CLog.e(SEC_SINGLE_BOKEH_V1_TAG, "processPreview fail - " + e);
            output = null;
        }

        return output;
    }

    @Override
    public void setRelightLevel(int relightLevel) {
        // Not supported
    }

    @Override
    public int getRelightLevel() {
        // Not supported
        return 0;
    }

    @Override
    public void setPreviewHwFaceInfo(Face[] previewFaces, Rect previewSize, Rect activeArray) {
        // Not supported
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer buffer, ExtraBundle extraBundle) {
        CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture E: picture [%s]", buffer);
        // Both picture paths take mPictureLock, so two captures never run processYUV or touch
        // mResultBuffer at the same time.
        synchronized (mPictureLock) {
            return processYUV(buffer, extraBundle);
        }
    }

    @Override
    public ImageBuffer processPictureJpeg(ImageBuffer buffer, ExtraBundle extraBundle) {
        CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture E - picture [%s]", buffer);

        synchronized (mPictureLock) {
            // When the bundle carries a second image, the incoming JPEG is stored as the original
            // for SEF data, the keep-origin flag is set to false and the second image becomes the
            // one processed.
            if (extraBundle.get(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER) != null) {
                byte[] jpeg = new byte[buffer.capacity()];
                buffer.get(jpeg);
                buffer.rewind();
                CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "set SefData - origin image");
                mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_ORIGINAL_JPEG, jpeg);
                extraBundle.put(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, false);

                buffer = extraBundle.get(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER);
                buffer.rewind();
            }

            ImageInfo inputImageInfo = buffer.getImageInfo();
            // Only YUV_420_888 and JPEG are handled; any other format falls out of the switch and
            // the method returns null.
            switch (inputImageInfo.getFormat()) {
                case YUV_420_888:
                    return processYUV(buffer, extraBundle);
                case JPEG: {
                    // A plain JPEG gets no bokeh here: its bytes are saved as the original for SEF
                    // data and the bundle goes on unchanged through sendNextNode.
                    byte[] jpeg = new byte[buffer.capacity()];
                    buffer.get(jpeg);
                    buffer.rewind();

                    CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "set SefData - origin image");
                    mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_ORIGINAL_JPEG, jpeg);

                    CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture X");
                    return sendNextNode(extraBundle);
                }
            }
        }

        CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture X");
        return null;
    }

    private ImageBuffer processYUV(ImageBuffer inputBuffer, ExtraBundle extraBundle) {
        ImageBuffer outputBuffer = null;

        try {
            ImageInfo inputImageInfo = inputBuffer.getImageInfo();
            TotalCaptureResult result = inputImageInfo.getCaptureResult();
            StrideInfo inputStrideInfo = inputImageInfo.getStrideInfo();
            Rect validImageRegion = SemCaptureResult.get(result, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            Size inputSize = inputImageInfo.getSize();
            Objects.requireNonNull(inputSize);

            // Crop size is the valid image region (or the picture size when the region is invalid).
            // Stride size is the buffer stride, unless the valid region is smaller than the picture.
            Size inputCropSize;
            Size inputStrideSize;

            // Example: a 4000x3000 picture with a 4032x3008 buffer stride and no usable region
            // gives crop 4000x3000 and stride 4032x3008; the rebuilt region is used only in the
            // log below.
            if (ImageUtils.isInvalidRect(validImageRegion)) {
                CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture: " +
                        "Valid Image Region is null or invalid. so, it made by input picture size.");
                validImageRegion = new Rect(0, 0, inputSize.getWidth(), inputSize.getHeight());

                inputCropSize = inputSize;
                inputStrideSize = new Size(inputStrideInfo.getRowStride(), inputStrideInfo.getHeightSlice());
            } else {
                inputStrideSize = new Size(validImageRegion.width(), validImageRegion.height());

                // A region covering the whole picture keeps the buffer's stride; a smaller region,
                // for example 3840x2880 inside 4000x3000, makes both crop and stride 3840x2880.
                if ((inputSize.getWidth() == validImageRegion.width())
                        && (inputSize.getHeight() == validImageRegion.height())) {
                    inputCropSize = inputStrideSize;
                    inputStrideSize = new Size(inputStrideInfo.getRowStride(), inputStrideInfo.getHeightSlice());
                } else {
                    inputCropSize = inputStrideSize;
                }
            }

            CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture: Picture Size %s, " +
                    "Valid Image Region %s, input strideInfo %s", inputSize, validImageRegion, inputStrideSize);

            extraBundle.put(ExtraBundle.SINGLE_BOKEH_INFO_NEED_CROP_PICTURE, false);

            StrideInfo outputStrideInfo = inputImageInfo.getStrideInfo();
            // The output stride grows per dimension to fit the output picture; for example, an
            // output of 4000x3000 with an input stride of 3968x3008 gives 4000x3008.
            if (mOutputPictureSize.getWidth() > inputImageInfo.getStrideInfo().getRowStride()
                    || mOutputPictureSize.getHeight() > inputImageInfo.getStrideInfo().getHeightSlice()) {
                outputStrideInfo = new StrideInfo(new Size(
                        Math.max(mOutputPictureSize.getWidth(), inputImageInfo.getStrideInfo().getRowStride()),
                        Math.max(mOutputPictureSize.getHeight(), inputImageInfo.getStrideInfo().getHeightSlice())));
            }

            int neededBufferSize = ImageUtils.getNV21BufferSize(mOutputPictureSize, outputStrideInfo);
            // The result buffer is kept across captures and is reallocated whenever its capacity
            // differs from the needed NV21 size, with the old one released first.
            if (mResultBuffer == null || mResultBuffer.capacity() != neededBufferSize) {
                CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture: allocate resultBuffer - " + neededBufferSize);
                Optional.ofNullable(mResultBuffer).ifPresent(DirectBuffer::release);
                mResultBuffer = DirectBuffer.allocate(neededBufferSize);
            }
            mResultBuffer.rewind();

            // When the stride was widened, the input's image info is rewritten in place, so the
            // caller's buffer then reports the output stride.
            if (!Objects.equals(outputStrideInfo, inputImageInfo.getStrideInfo())) {
                inputBuffer.getImageInfo().setStrideInfo(outputStrideInfo);
            }
            CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture: " +
                    "output strideInfo %s", inputBuffer.getImageInfo().getStrideInfo());

            Face[] previewFaces = extraBundle.get(ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_FACES);
            Rect afRegion = null;
            MeteringRectangle[] afRegions = SemCaptureResult.get(result, CaptureResult.CONTROL_AF_REGIONS);
            // Only the first AF region is used; without one, afRegion stays null in the capture
            // parameters.
            if (afRegions != null && afRegions.length > 0) {
                afRegion = afRegions[0].getRect();
            }

            Integer streamType = null;
            // The stream type is read only when the sensor-crop feature is available; otherwise
            // null is passed when the active array size is looked up.
            if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
                streamType = SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE);
            }

            // The crop region comes from the vendor key when present and from the standard
            // capture-result key otherwise.
            CalculationUtils.convertRectActiveArrayBaseToImageBase(afRegion, inputSize,
                    mCamCapability.getSensorInfoActiveArraySize(streamType),
                    Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SCALER_CROP_REGION))
                            .orElse(SemCaptureResult.get(result, CaptureResult.SCALER_CROP_REGION)));

            Size previewSize = extraBundle.get(ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_SIZE);
            // A stored preview size with a positive width overrides the one carried in the bundle.
            if (mPreviewSize != null && mPreviewSize.getWidth() > 0) {
                previewSize = mPreviewSize;
            }
            int[][] previewLandmarkX = extraBundle.get(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_X);
            int[][] previewLandmarkY = extraBundle.get(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_Y);
            convertDataImageBaseToNormalizeArrayBase(previewFaces, previewSize);
            if (!nativeCall2(NATIVE_COMMAND_PROCESS_BOKEH_FOR_CAPTURE,
                    inputBuffer,
                    mResultBuffer,
                    new SingleBokehCaptureParam(inputCropSize,
                            new StrideInfo(inputStrideSize),
                            outputStrideInfo,
                            previewFaces,
                            afRegion,
                            previewLandmarkX,
                            previewLandmarkY,
                            null,
                            0))) {
                CLog.e(SEC_SINGLE_BOKEH_V1_TAG, "processPicture fail - process SingleBokeh for capture fail");
                // On native failure the input is returned as is when its crop already matches the
                // output size; otherwise the current contents of mResultBuffer are copied into a
                // new ImageBuffer sized for the output picture.
                if (inputCropSize.equals(mOutputPictureSize)) {
                    outputBuffer = inputBuffer;
                } else {
                    mResultBuffer.rewind();
                    mResultImageInfo.copyFrom(inputBuffer.getImageInfo());
                    mResultImageInfo.setSize(mOutputPictureSize);

                    outputBuffer = ImageBuffer.allocate(mResultBuffer.capacity(), mResultImageInfo);
                    outputBuffer.put(mResultBuffer);
                    outputBuffer.rewind();
                    mResultBuffer.rewind();
                }
            } else {
                mResultBuffer.rewind();
                // On success the result info takes the input's info with the output size, and
                // sendNextNode supplies the returned buffer.
                mResultImageInfo.copyFrom(inputBuffer.getImageInfo());
                mResultImageInfo.setSize(mOutputPictureSize);
                outputBuffer = sendNextNode(extraBundle);
            }
        } catch (InvalidOperationException e) {
            CLog.e(SEC_SINGLE_BOKEH_V1_TAG, "processPicture X: fail - " + e);
            // The failure is reported to the node callback with error code 3, and the capture
            // yields null.
            mNodeCallback.onError(3);
            return null;
        }

        CLog.i(SEC_SINGLE_BOKEH_V1_TAG, "processPicture X");
        return outputBuffer;
    }
}
