/*
 * Static helpers that deliver camera capture events to client callback interfaces, logging each
 * event through CLog with the callback's identity hash in hex. Delivery is skipped when the
 * callback is null, and for data events also when the data is null. Picture and thumbnail events
 * read the ImageInfo attached to an ImageBuffer and choose a path by its format. Supported formats
 * reach the listener as a fresh direct ByteBuffer copy, packed for YUV in some helpers, together
 * with a PictureDataInfo or ThumbnailCallback.DataInfo; other formats are logged as errors and
 * dropped. No state is held or shared, so calls have no required order.
 */
package com.samsung.android.camera.core2.callbackutil;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.net.Uri;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.callback.AstroPictureCallback;
import com.samsung.android.camera.core2.callback.MultiExposurePictureCallback;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.callback.PostProcessorStatusCallback;
import com.samsung.android.camera.core2.callback.RawPictureCallback;
import com.samsung.android.camera.core2.callback.STPictureCallback;
import com.samsung.android.camera.core2.callback.ThumbnailCallback;
import com.samsung.android.camera.core2.callback.forwarder.BurstPictureBufferCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewBufferCallbackForwarder;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CLog.Tag;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Optional;

/**
 * Every member is static, so the outer class and its nested classes act only as groupings of
 * forwarding methods, one nested class per callback interface.
 */
public class CallbackHelper {
    /**
     * Copies the whole buffer, sized by capacity rather than by limit, into a newly allocated
     * direct ByteBuffer. The listener therefore gets memory independent of the ImageBuffer, which
     * the caller can keep or reuse. For example, a source whose capacity is 4,000,000 bytes always
     * yields a 4,000,000-byte direct buffer.
     */
    private static ByteBuffer createByteBuffer(ImageBuffer imageBuffer) {
        ByteBuffer newByteBuffer = ByteBuffer.allocateDirect(imageBuffer.capacity());
        // Resets the source position to 0 so the copy starts at the first byte, whatever position
        // earlier readers left behind.
        imageBuffer.rewind();
        imageBuffer.get(newByteBuffer);
        // Leaves the source rewound, so later readers of the same ImageBuffer also start at 0. Its
        // original position is not restored.
        imageBuffer.rewind();
        // The copy advanced the new buffer's position to its end, so it is rewound here or the
        // receiver would see no remaining bytes.
        newByteBuffer.rewind();
        return newByteBuffer;
    }

    /**
     * Produces a direct buffer laid out as packed NV21 for YUV images. A source whose stride info
     * already reports a packed layout is copied as is. Any other source is converted row by row
     * into the new buffer by ImageUtils.convertNV21ToPackedNV21.
     */
    private static ByteBuffer createPackedByteBuffer(ImageBuffer imageBuffer) {
        ImageInfo imgInfo = imageBuffer.getImageInfo();
        // The destination size comes from the image dimensions alone, not from the source
        // capacity. This is what lets a strided source shrink to its packed size.
        int bufferSize = ImageUtils.getNV21BufferSize(imgInfo.getSize());

        ByteBuffer newByteBuffer = ByteBuffer.allocateDirect(bufferSize);
        imageBuffer.rewind();

        // A packed source already matches the destination layout, so a plain copy is enough.
        if (imgInfo.getStrideInfo().isPackedFormat()) {
            imageBuffer.get(newByteBuffer);
        } else {
            // Wraps the new direct buffer as an ImageBuffer so the converter can write straight
            // into the memory that is returned.
            ImageBuffer packedImageBuffer = ImageBuffer.wrap(newByteBuffer, false, null);
            ImageUtils.convertNV21ToPackedNV21(imageBuffer, packedImageBuffer);
        }

        // Rewinds the result so the receiver reads from offset 0. Unlike createByteBuffer, the
        // source is not rewound afterwards, so its position stays where the copy or conversion
        // left it.
        newByteBuffer.rewind();
        return newByteBuffer;
    }

    /**
     * Package-private entry point to the unpacked copy, so other classes in this package can use
     * it without reaching the private method.
     */
    static ByteBuffer toDirectByteBuffer(ImageBuffer imageBuffer) {
        return createByteBuffer(imageBuffer);
    }

    /**
     * Package-private entry point to the packed NV21 copy, for YUV data that must reach the
     * listener without row padding.
     */
    static ByteBuffer toPackedByteBuffer(ImageBuffer imageBuffer) {
        return createPackedByteBuffer(imageBuffer);
    }

    public static class PostProcessorStatusCallbackHelper {
        /**
         * Forwards a change in the post-processor sequence count. Only the callback's presence is
         * checked; sequenceCount and camDevice are passed through unchanged.
         */
        public static void onPostProcessorSequenceCountChanged(Tag tag, PostProcessorStatusCallback postProcessorStatusCallback, int sequenceCount, CamDevice camDevice) {
            // The identity hash names the exact callback instance in the log without calling its
            // toString. For example, a hash of 305419896 is logged as 12345678.
            CLog.i(tag, "PostProcessorCallbackHelper onPostProcessorSequenceCountChanged - PostProcessorStatusCallback(%s), sequenceCount(%d), camDevice %s",
                    Integer.toHexString(System.identityHashCode(postProcessorStatusCallback)), sequenceCount, camDevice);
            Optional.ofNullable(postProcessorStatusCallback).ifPresent(
                    callback -> callback.onPostProcessorSequenceCountChanged(sequenceCount, camDevice));
        }
    }

    public static final class RawPictureCallbackHelper {
        /**
         * Delivers a raw capture as a direct ByteBuffer copy. Size and capture result are checked
         * with ConditionChecker first, and extraBundle must be non-null because get is called on
         * it without a guard.
         */
        public static void onPictureTaken(Tag tag, RawPictureCallback rawPictureCallback, ImageBuffer pictureData, ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "RawPictureCallbackHelper onPictureTaken - rawPictureCallback %s, pictureData %s, camDevice %s", rawPictureCallback, pictureData, camDevice);
            if (rawPictureCallback != null && pictureData != null) {
                ImageInfo pictureDataImageInfo = pictureData.getImageInfo();
                ConditionChecker.checkNotNull(pictureDataImageInfo.getSize(), "ImageInfo size is null");
                ConditionChecker.checkNotNull(pictureDataImageInfo.getCaptureResult(), "ImageInfo CaptureResult is null");
                // Only RAW_SENSOR and FLEX_RGB_888 are forwarded. Because formats are compared
                // with == rather than switched on, a null format falls into the error branch
                // instead of throwing.
                if (ImgFormat.RAW_SENSOR == pictureDataImageInfo.getFormat() || ImgFormat.FLEX_RGB_888 == pictureDataImageInfo.getFormat()) {
                    // An inline copy with the same steps as createByteBuffer: capacity-sized
                    // direct buffer, source rewound before and after, result rewound.
                    ByteBuffer newByteBuffer = ByteBuffer.allocateDirect(pictureData.capacity());
                    pictureData.rewind();
                    pictureData.get(newByteBuffer);
                    pictureData.rewind();
                    newByteBuffer.rewind();
                    // A processed option missing from the bundle becomes 0: when get yields null,
                    // Optional.ofNullable(null).orElse(0) gives 0, while a stored 3 passes through
                    // as 3.
                    rawPictureCallback.onPictureTaken(newByteBuffer, new PictureDataInfo.Builder(pictureDataImageInfo.getFormat(), pictureDataImageInfo.getSize(),
                            pictureDataImageInfo.getCaptureResult()).setProcessedOption(Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0)).build(), camDevice);
                } else {
                    CLog.e(tag, "RawPictureCallbackHelper onPictureTaken - unsupported pictureFormat: %s", pictureDataImageInfo.getFormat());
                }
            }
        }
    }

    public static final class BurstPictureCallbackHelper {
        /**
         * Reports the end of a burst. When the forwarder has a buffer forwarder, completion goes
         * through the forwarder itself with the sequence only. Otherwise it goes straight to the
         * target, which also receives camDevice.
         */
        public static void onBurstPictureCompleted(Tag tag, BurstPictureBufferCallbackForwarder burstPictureCallbackForwarder, int sequence, CamDevice camDevice) {
            CLog.i(tag, "BurstPictureCallbackHelper onBurstPictureCompleted - burstPictureCallbackForwarder %s sequenceId %d camDevice %s",
                    burstPictureCallbackForwarder, sequence, camDevice);
            if (burstPictureCallbackForwarder != null) {
                // This branch must mirror onBurstPictureTaken, so completion travels the same
                // route as the pictures of that burst.
                if (burstPictureCallbackForwarder.getBufferForwarder() != null) {
                    burstPictureCallbackForwarder.onBurstPictureCompleted(sequence);
                } else {
                    burstPictureCallbackForwarder.getTarget().onBurstPictureCompleted(sequence, camDevice);
                }
            }
        }

        /**
         * Burst start always goes directly to the target, whether or not a buffer forwarder
         * exists.
         */
        public static void onBurstPictureStarted(Tag tag, BurstPictureBufferCallbackForwarder burstPictureCallbackForwarder, int sequence, CamDevice camDevice) {
            CLog.i(tag, "BurstPictureCallbackHelper onBurstPictureStarted - burstPictureCallbackForwarder %s sequenceId %d camDevice %s",
                    burstPictureCallbackForwarder, sequence, camDevice);
            Optional.ofNullable(burstPictureCallbackForwarder).ifPresent(
                    callback -> callback.getTarget().onBurstPictureStarted(sequence, camDevice));
        }

        /**
         * Forwards a burst frame, but only when it is JPEG. With a buffer forwarder the
         * ImageBuffer is handed on uncopied. Without one, it is copied here and sent to the target
         * with a PictureDataInfo that carries no processed option.
         */
        public static void onBurstPictureTaken(Tag tag, BurstPictureBufferCallbackForwarder burstPictureCallbackForwarder, ImageBuffer pictureData, CamDevice camDevice) {
            CLog.i(tag, "BurstPictureCallbackHelper onBurstPictureTaken - burstPictureCallbackForwarder %s, pictureData %s, camDevice %s",
                    burstPictureCallbackForwarder, pictureData, camDevice);
            if (burstPictureCallbackForwarder != null && pictureData != null) {
                ImageInfo pictureDataImageInfo = pictureData.getImageInfo();
                ConditionChecker.checkNotNull(pictureDataImageInfo.getSize(), "ImageInfo size is null");
                ConditionChecker.checkNotNull(pictureDataImageInfo.getCaptureResult(), "ImageInfo CaptureResult is null");
                if (ImgFormat.JPEG == pictureDataImageInfo.getFormat()) {
                    // The forwarder path receives the original ImageBuffer, so any copying or
                    // release of it is left to the forwarder.
                    if (burstPictureCallbackForwarder.getBufferForwarder() != null) {
                        burstPictureCallbackForwarder.onBurstPictureTaken(pictureData, camDevice);
                    } else {
                        CLog.i(tag, "direct forward without bufferForwarder E");
                        // The E and X log lines bracket the synchronous target call, so the gap
                        // between them in the log measures how long the listener takes.
                        burstPictureCallbackForwarder.getTarget().onBurstPictureTaken(createByteBuffer(pictureData), new PictureDataInfo.Builder(pictureDataImageInfo.getFormat(), pictureDataImageInfo.getSize(),
                                pictureDataImageInfo.getCaptureResult()).build(), camDevice);
                        CLog.i(tag, "direct forward without bufferForwarder X");
                    }
                } else {
                    CLog.e(tag, "BurstPictureCallbackHelper onBurstPictureTaken - unsupported pictureFormat %s", pictureDataImageInfo.getFormat());
                }
            }
        }
    }

    public static class PreviewCallbackHelper {
        /**
         * Passes preview frames on with no logging on the normal path. The Image itself is
         * forwarded, not a copy.
         */
        public static void onPreviewFrame(Tag tag, PreviewBufferCallbackForwarder previewBufferCallbackForwarder, Image previewData, CamDevice camDevice) {
            if (previewBufferCallbackForwarder != null && previewData != null) {
                // The check uses the platform ImageFormat constant, because a preview frame is an
                // android.media.Image rather than an ImageBuffer.
                if (ImageFormat.YUV_420_888 == previewData.getFormat()) {
                    previewBufferCallbackForwarder.onPreviewFrame(previewData, camDevice);
                } else {
                    CLog.e(tag, "PreviewCallbackHelper onPreviewFrame - unsupported previewFormat %d", previewData.getFormat());
                }
            }
        }
    }

    public static class PictureCallbackHelper {
        /**
         * Needs a non-null resultUri before forwarding; path is not checked and may reach the
         * callback as null.
         */
        public static void onDraftPostProcessingPictureTaken(Tag tag, PictureCallback pictureCallback, Uri resultUri, File path, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onDraftPostProcessingPictureTaken - pictureCallback(%s), resultUri %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), resultUri, camDevice);
            if (pictureCallback != null && resultUri != null) {
                pictureCallback.onDraftPostProcessingPictureTaken(resultUri, path, camDevice);
            }
        }

        /**
         * Forwards an error reason code unchanged whenever a callback exists; the code is only
         * logged, never interpreted here.
         */
        public static void onError(Tag tag, PictureCallback pictureCallback, int reason, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onError - pictureCallback(%s), reason %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), reason, camDevice);
            Optional.ofNullable(pictureCallback).ifPresent(
                    callback -> callback.onError(reason, camDevice));
        }

        /**
         * Delivers a final picture. YUV_420_888, JPEG and HEIC are all copied unpacked with
         * createByteBuffer, so YUV keeps its stride padding here, unlike the STPictureCallback and
         * thumbnail helpers. Switching on a null format would throw NullPointerException.
         */
        public static void onPictureTaken(Tag tag, PictureCallback pictureCallback, ImageBuffer pictureData, ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onPictureTaken - pictureCallback(%s), pictureData %s, camDevice: %s",
                        Integer.toHexString(System.identityHashCode(pictureCallback)), pictureData, camDevice);
            if (pictureCallback != null && pictureData != null) {
                ImageInfo pictureDataImageInfo = pictureData.getImageInfo();
                ConditionChecker.checkNotNull(pictureDataImageInfo.getSize(), "ImageInfo size is null");
                ConditionChecker.checkNotNull(pictureDataImageInfo.getCaptureResult(), "ImageInfo CaptureResult is null");
                switch (pictureDataImageInfo.getFormat()) {
                    case YUV_420_888:
                    case JPEG:
                    case HEIC:
                        // The processed option defaults to 0 when the bundle holds none, so the
                        // listener always receives a number.
                        pictureCallback.onPictureTaken(createByteBuffer(pictureData),
                                new PictureDataInfo.Builder(pictureDataImageInfo.getFormat(), pictureDataImageInfo.getSize(),
                                        pictureDataImageInfo.getCaptureResult()).setProcessedOption(Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0)).build(),
                                camDevice);
                        break;
                    default:
                        CLog.e(tag, "PictureCallbackHelper onPictureTaken - unsupported pictureFormat %s", pictureDataImageInfo.getFormat());
                        break;
                }
            }
        }

        /**
         * A plain null check that behaves the same as the Optional form used by the neighbouring
         * methods.
         */
        public static void onPostProcessingError(Tag tag, PictureCallback pictureCallback, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onPostProcessingError - pictureCallback(%s), camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), camDevice);
            if (pictureCallback != null) {
                pictureCallback.onPostProcessingError(camDevice);
            }
        }

        /**
         * Signals that frame collection for post-processing has finished; only camDevice is passed
         * on.
         */
        public static void onPostProcessingFrameCollectionCompleted(Tag tag, PictureCallback pictureCallback, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onPostProcessingFrameCollectionCompleted - pictureCallback(%s), camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), camDevice);
            Optional.ofNullable(pictureCallback).ifPresent(
                    callback -> callback.onPostProcessingFrameCollectionCompleted(camDevice));
        }

        /**
         * Signals that frame collection was stopped instead of finishing; only camDevice is passed
         * on.
         */
        public static void onPostProcessingFrameCollectionStopped(Tag tag, PictureCallback pictureCallback, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onPostProcessingFrameCollectionStopped - pictureCallback(%s), camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), camDevice);
            Optional.ofNullable(pictureCallback).ifPresent(
                    callback -> callback.onPostProcessingFrameCollectionStopped(camDevice));
        }

        /**
         * Forwards only when resultFile is non-null, so the callback never receives a missing
         * result file.
         */
        public static void onPostProcessingPictureTaken(Tag tag, PictureCallback pictureCallback, File resultFile, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onPostProcessingPictureTaken - pictureCallback(%s), resultFile %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), resultFile, camDevice);
            if (pictureCallback != null && resultFile != null) {
                pictureCallback.onPostProcessingPictureTaken(resultFile, camDevice);
            }
        }

        /**
         * The value is logged under the label progress, but it is the preview sequence id and
         * reaches the callback unchanged.
         */
        public static void onProcessingFrameCollected(Tag tag, PictureCallback pictureCallback, int previewSequenceId, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onProcessingFrameCollected - pictureCallback(%s), progress %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), previewSequenceId, camDevice);
            Optional.ofNullable(pictureCallback).ifPresent(
                    callback -> callback.onProcessingFrameCollected(previewSequenceId, camDevice));
        }

        /**
         * Same format handling and unpacked copy as onPictureTaken, but delivered through
         * onProcessingPictureTaken. The result is that an intermediate picture and the final
         * picture arrive on separate callback methods.
         */
        public static void onProcessingPictureTaken(Tag tag, PictureCallback pictureCallback, ImageBuffer pictureData, ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onProcessingPictureTaken - pictureCallback(%s), pictureData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), pictureData, camDevice);
            if (pictureCallback != null && pictureData != null) {
                ImageInfo processingDataImageInfo = pictureData.getImageInfo();
                ConditionChecker.checkNotNull(processingDataImageInfo.getSize(), "ImageInfo size is null");
                ConditionChecker.checkNotNull(processingDataImageInfo.getCaptureResult(), "ImageInfo CaptureResult is null");
                switch (processingDataImageInfo.getFormat()) {
                    case YUV_420_888:
                    case JPEG:
                    case HEIC:
                        pictureCallback.onProcessingPictureTaken(createByteBuffer(pictureData),
                                new PictureDataInfo.Builder(processingDataImageInfo.getFormat(), processingDataImageInfo.getSize(),
                                        processingDataImageInfo.getCaptureResult()).setProcessedOption(Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0)).build(),
                                camDevice);
                        break;
                    default:
                        CLog.e(tag, "PictureCallbackHelper onProcessingPictureTaken - unsupported pictureFormat %s", processingDataImageInfo.getFormat());
                        break;
                }
            }
        }

        /**
         * Passes the progress value through unchanged; no range is enforced here.
         */
        public static void onProgress(Tag tag, PictureCallback pictureCallback, int progress, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onProgress - pictureCallback(%s), progress %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), progress, camDevice);
            Optional.ofNullable(pictureCallback).ifPresent(
                    callback -> callback.onProgress(progress, camDevice));
        }

        /**
         * The boxed timestamp is passed on even when it is null; only the callback is checked.
         */
        public static void onShutter(Tag tag, PictureCallback pictureCallback, Long timestamp, CamDevice camDevice) {
            CLog.i(tag, "PictureCallbackHelper onShutter - pictureCallback(%s), camDevice %s",
                    Integer.toHexString(System.identityHashCode(pictureCallback)), camDevice);
            Optional.ofNullable(pictureCallback).ifPresent(
                    callback -> callback.onShutter(timestamp, camDevice));
        }
    }

    /**
     * Helpers for STPictureCallback. In these, YUV pictures are packed to NV21 before delivery,
     * while JPEG and HEIC are copied as is.
     */
    public static class STPictureCallbackHelper {
        public static void onError(Tag tag, STPictureCallback sTPictureCallback, int error, CamDevice camDevice) {
            CLog.i(tag, "STPictureCallback onError - sTPictureCallback(%s), error %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(sTPictureCallback)), error, camDevice);
            Optional.ofNullable(sTPictureCallback).ifPresent(
                    callback -> callback.onError(error, camDevice));
        }

        /**
         * frameNumber appears only in the log; the callback receives just the sequence and device.
         */
        public static void onPictureSequenceCompleted(Tag tag, STPictureCallback sTPictureCallback, int sequence, long frameNumber, CamDevice camDevice) {
            CLog.i(tag, "STPictureCallbackHelper onPictureSequenceCompleted - sTPictureCallback(%s), sequenceId %d, frameNumber %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(sTPictureCallback)), sequence, frameNumber, camDevice);
            Optional.ofNullable(sTPictureCallback).ifPresent(
                    callback -> callback.onPictureSequenceCompleted(sequence, camDevice));
        }

        public static void onPictureTakeCompleted(Tag tag, STPictureCallback sTPictureCallback, CamDevice camDevice) {
            CLog.i(tag, "STPictureCallbackHelper onPictureTakeCompleted - sTPictureCallback(%s), camDevice %s",
                    Integer.toHexString(System.identityHashCode(sTPictureCallback)), camDevice);
            Optional.ofNullable(sTPictureCallback).ifPresent(
                    callback -> callback.onPictureTakeCompleted(camDevice));
        }

        /**
         * Checks size and capture result, builds the description, then picks the copy routine by
         * format: packed for YUV_420_888, direct for JPEG and HEIC.
         */
        public static void onPictureTaken(Tag tag, STPictureCallback sTPictureCallback, ImageBuffer pictureData, ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "STPictureCallbackHelper onPictureTaken - sTPictureCallback(%s), pictureData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(sTPictureCallback)), pictureData, camDevice);
            if (sTPictureCallback != null && pictureData != null) {
                ImageInfo pictureDataImageInfo = pictureData.getImageInfo();
                ConditionChecker.checkNotNull(pictureDataImageInfo.getSize(), "ImageInfo size is null");
                ConditionChecker.checkNotNull(pictureDataImageInfo.getCaptureResult(), "ImageInfo CaptureResult is null");

                // The description is built before the switch, so extraBundle is read even when the
                // format is then rejected.
                PictureDataInfo pictureDataInfo = new PictureDataInfo.Builder(pictureDataImageInfo.getFormat(), pictureDataImageInfo.getSize(),
                        pictureDataImageInfo.getCaptureResult()).setProcessedOption(Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0)).build();
                switch (pictureDataImageInfo.getFormat()) {
                    // Packing removes row padding, so the buffer length matches the NV21 size of
                    // the image rather than the capacity of the source.
                    case YUV_420_888:
                        sTPictureCallback.onPictureTaken(toPackedByteBuffer(pictureData), pictureDataInfo, camDevice);
                        break;
                    case JPEG:
                    case HEIC:
                        sTPictureCallback.onPictureTaken(toDirectByteBuffer(pictureData), pictureDataInfo, camDevice);
                        break;
                    default:
                        CLog.e(tag, "STPictureCallbackHelper onPictureTaken - unsupported pictureFormat %s", pictureDataImageInfo.getFormat());
                        break;
                }
            }
        }

        public static void onPictureTakenWithError(Tag tag, STPictureCallback sTPictureCallback, int error, CamDevice camDevice) {
            CLog.i(tag, "STPictureCallbackHelper onPictureTakenWithError - sTPictureCallback(%s), error %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(sTPictureCallback)), error, camDevice);
            Optional.ofNullable(sTPictureCallback).ifPresent(
                    callback -> callback.onPictureTakenWithError(error, camDevice));
        }

        public static void onShutter(Tag tag, STPictureCallback sTPictureCallback, Long timestamp, CamDevice camDevice) {
            CLog.i(tag, "STPictureCallbackHelper onShutter - sTPictureCallback(%s), camDevice %s",
                    Integer.toHexString(System.identityHashCode(sTPictureCallback)), camDevice);
            Optional.ofNullable(sTPictureCallback).ifPresent(
                    callback -> callback.onShutter(timestamp, camDevice));
        }

        /**
         * Same routing as onPictureTaken, but delivered through onUnProcessedPictureTaken, and the
         * description also carries the picture type from the ImageInfo.
         */
        public static void onUnProcessedPictureTaken(Tag tag, STPictureCallback sTPictureCallback, ImageBuffer pictureData, ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "STPictureCallbackHelper onUnProcessedPictureTaken - sTPictureCallback(%s), pictureData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(sTPictureCallback)), pictureData, camDevice);
            if (sTPictureCallback != null && pictureData != null) {
                ImageInfo pictureDataImageInfo = pictureData.getImageInfo();
                ConditionChecker.checkNotNull(pictureDataImageInfo.getSize(), "ImageInfo size is null");
                ConditionChecker.checkNotNull(pictureDataImageInfo.getCaptureResult(), "ImageInfo CaptureResult is null");

                // setPicType copies the type recorded in the ImageInfo; it is the only difference
                // from the description built in onPictureTaken.
                PictureDataInfo pictureDataInfo = new PictureDataInfo.Builder(pictureDataImageInfo.getFormat(), pictureDataImageInfo.getSize(),
                        pictureDataImageInfo.getCaptureResult()).setProcessedOption(Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0))
                        .setPicType(pictureDataImageInfo.getPicType())
                        .build();
                switch (pictureDataImageInfo.getFormat()) {
                    case YUV_420_888:
                        sTPictureCallback.onUnProcessedPictureTaken(toPackedByteBuffer(pictureData), pictureDataInfo, camDevice);
                        break;
                    case JPEG:
                    case HEIC:
                        sTPictureCallback.onUnProcessedPictureTaken(toDirectByteBuffer(pictureData), pictureDataInfo, camDevice);
                        break;
                    default:
                        CLog.e(tag, "STPictureCallbackHelper onUnProcessedPictureTaken - unsupported pictureFormat %s", pictureDataImageInfo.getFormat());
                        break;
                }
            }
        }
    }

    public static final class ThumbnailCallbackHelper {
        /**
         * Accepts only YUV_420_888 draft thumbnails and delivers them packed. The capture result
         * is not checked and may be null inside the DataInfo.
         */
        public static void onDraftThumbnailTaken(Tag tag, ThumbnailCallback thumbnailCallback, ImageBuffer draftThumbnailData, CamDevice camDevice) {
            CLog.i(tag, "ThumbnailCallbackHelper onDraftThumbnailTaken - ThumbnailCallback(%s), draftThumbnailData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(thumbnailCallback)), draftThumbnailData, camDevice);
            if (thumbnailCallback != null && draftThumbnailData != null) {
                ImageInfo draftThumbnailDataImageInfo = draftThumbnailData.getImageInfo();
                if (ImgFormat.YUV_420_888 == draftThumbnailDataImageInfo.getFormat()) {
                    // Objects.requireNonNull throws NullPointerException for a missing size,
                    // before any copy is made.
                    Size size = Objects.requireNonNull(draftThumbnailDataImageInfo.getSize());
                    thumbnailCallback.onDraftThumbnailTaken(toPackedByteBuffer(draftThumbnailData),
                            new ThumbnailCallback.DataInfo(draftThumbnailDataImageInfo.getFormat(), size, draftThumbnailDataImageInfo.getCaptureResult()), camDevice);
                } else {
                    CLog.e(tag, "ThumbnailCallbackHelper onDraftThumbnailTaken - unsupported thumbnailFormat %s", draftThumbnailDataImageInfo.getFormat());
                }
            }
        }

        /**
         * Forwards a thumbnail the caller already holds as a ByteBuffer, without copying it, so
         * the listener shares the caller's buffer and its position. Callback, data and size are
         * checked for null. The format must be non-null, because switching on a null enum throws
         * NullPointerException.
         */
        public static void onThumbnailTaken(Tag tag, ThumbnailCallback thumbnailCallback, ByteBuffer thumbnailData, ImgFormat format, Size size, CaptureResult captureResult, CamDevice camDevice) {
            CLog.i(tag, "ThumbnailCallbackHelper onThumbnailTaken - thumbnailCallback(%s), camDevice %s",
                    Integer.toHexString(System.identityHashCode(thumbnailCallback)), camDevice);
            if (thumbnailCallback != null && thumbnailData != null && size != null) {
                // FLEX_RGBA_8888 is accepted here and in the ImageBuffer overload, but not for
                // draft thumbnails.
                switch (format) {
                    case YUV_420_888:
                    case JPEG:
                    case HEIC:
                    case FLEX_RGBA_8888:
                        thumbnailCallback.onThumbnailTaken(thumbnailData,
                                new ThumbnailCallback.DataInfo(format, size, captureResult), camDevice);
                        break;
                    default:
                        CLog.e(tag, "ThumbnailCallbackHelper onThumbnailTaken - unsupported thumbnailFormat %s", format);
                        break;
                }
            }
        }

        /**
         * Copies a thumbnail out of an ImageBuffer. YUV_420_888 is packed; JPEG, HEIC and
         * FLEX_RGBA_8888 are copied as is. Size is enforced with Objects.requireNonNull in each
         * branch, and the capture result is not checked.
         */
        public static void onThumbnailTaken(Tag tag, ThumbnailCallback thumbnailCallback, ImageBuffer thumbnailData, CamDevice camDevice) {
            CLog.i(tag, "ThumbnailCallbackHelper onThumbnailTaken - ThumbnailCallback(%s), thumbnailData %s, camDevice %s",
                    Integer.toHexString(System.identityHashCode(thumbnailCallback)), thumbnailData, camDevice);
            if (thumbnailCallback != null && thumbnailData != null) {
                ImageInfo thumbnailDataImageInfo = thumbnailData.getImageInfo();
                switch (thumbnailDataImageInfo.getFormat()) {
                    // The packed copy is sized from the image dimensions, so the DataInfo size and
                    // the buffer length agree.
                    case YUV_420_888:
                        thumbnailCallback.onThumbnailTaken(toPackedByteBuffer(thumbnailData),
                                new ThumbnailCallback.DataInfo(thumbnailDataImageInfo.getFormat(), Objects.requireNonNull(thumbnailDataImageInfo.getSize()),
                                        thumbnailDataImageInfo.getCaptureResult()), camDevice);
                        break;
                    case JPEG:
                    case HEIC:
                    case FLEX_RGBA_8888:
                        thumbnailCallback.onThumbnailTaken(toDirectByteBuffer(thumbnailData),
                                new ThumbnailCallback.DataInfo(thumbnailDataImageInfo.getFormat(), Objects.requireNonNull(thumbnailDataImageInfo.getSize()),
                                        thumbnailDataImageInfo.getCaptureResult()), camDevice);
                        break;
                    default:
                        CLog.e(tag, "ThumbnailCallbackHelper onThumbnailTaken - unsupported thumbnailFormat %s", thumbnailDataImageInfo.getFormat());
                        break;
                }
            }
        }
    }

    public static final class AstroPictureCallbackHelper {

        /**
         * Calibration frames must be RAW_SENSOR and are delivered as a direct copy with the usual
         * processed-option default of 0.
         */
        public static void onCalibrationPictureTaken(Tag tag, AstroPictureCallback astroPictureCallback, ImageBuffer pictureData, ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "AstroPictureCallbackHelper onCalibrationPictureTaken - astroPictureCallback(%s), pictureData %s, camDevice: %s",
                    Integer.toHexString(System.identityHashCode(astroPictureCallback)), pictureData, camDevice);
            if (astroPictureCallback != null && pictureData != null) {
                ImageInfo pictureDataImageInfo = pictureData.getImageInfo();
                ConditionChecker.checkNotNull(pictureDataImageInfo.getSize(), "pictureDataImageInfo size is null");
                ConditionChecker.checkNotNull(pictureDataImageInfo.getCaptureResult(), "pictureDataImageInfo CaptureResult is null");
                // Compared with == rather than switched on, so a null format is logged as
                // unsupported instead of throwing.
                if (ImgFormat.RAW_SENSOR == pictureDataImageInfo.getFormat()) {
                    astroPictureCallback.onCalibrationPictureTaken(toDirectByteBuffer(pictureData),
                            new PictureDataInfo.Builder(pictureDataImageInfo.getFormat(), pictureDataImageInfo.getSize(),
                                    pictureDataImageInfo.getCaptureResult()).setProcessedOption(Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0)).build(),
                            camDevice);
                } else {
                    CLog.e(tag, "AstroPictureCallbackHelper onCalibrationPictureTaken - unsupported pictureFormat %s", pictureDataImageInfo.getFormat());
                }
            }
        }

        public static void onError(Tag tag, AstroPictureCallback astroPictureCallback, int reason, CamDevice camDevice) {
            CLog.i(tag, "AstroPictureCallbackHelper onError - pictureCallback(%s), reason %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(astroPictureCallback)), reason, camDevice);
            Optional.ofNullable(astroPictureCallback).ifPresent(
                    callback -> callback.onError(reason, camDevice));
        }

        /**
         * Final astro pictures are accepted only as JPEG or HEIC and copied unpacked; RAW_SENSOR
         * goes only through the calibration path above.
         */
        public static void onPictureTaken(Tag tag, AstroPictureCallback astroPictureCallback, ImageBuffer pictureData, ExtraBundle extraBundle, CamDevice camDevice) {
            CLog.i(tag, "AstroPictureCallbackHelper onPictureTaken - astroPictureCallback(%s), pictureData %s, camDevice: %s",
                    Integer.toHexString(System.identityHashCode(astroPictureCallback)), pictureData, camDevice);
            if (astroPictureCallback != null && pictureData != null) {
                ImageInfo pictureDataImageInfo = pictureData.getImageInfo();
                ConditionChecker.checkNotNull(pictureDataImageInfo.getSize(), "pictureDataImageInfo size is null");
                ConditionChecker.checkNotNull(pictureDataImageInfo.getCaptureResult(), "pictureDataImageInfo CaptureResult is null");
                switch (pictureDataImageInfo.getFormat()) {
                    case JPEG:
                    case HEIC:
                        astroPictureCallback.onPictureTaken(toDirectByteBuffer(pictureData),
                                new PictureDataInfo.Builder(pictureDataImageInfo.getFormat(), pictureDataImageInfo.getSize(),
                                        pictureDataImageInfo.getCaptureResult()).setProcessedOption(Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0)).build(),
                                camDevice);
                        break;
                    default:
                        CLog.e(tag, "AstroPictureCallbackHelper onPictureTaken - unsupported pictureFormat %s", pictureDataImageInfo.getFormat());
                        break;
                }
            }
        }

        public static void onShutter(Tag tag, AstroPictureCallback astroPictureCallback, Long timestamp, CamDevice camDevice) {
            CLog.i(tag, "AstroPictureCallbackHelper onShutter - astroPictureCallback(%s), camDevice %s",
                    Integer.toHexString(System.identityHashCode(astroPictureCallback)), camDevice);
            Optional.ofNullable(astroPictureCallback).ifPresent(
                    callback -> callback.onShutter(timestamp, camDevice));
        }
    }

    /**
     * Pure pass-through helpers: buffers and descriptions arrive already built and are forwarded
     * untouched, with only the callback checked for null.
     */
    public static class MultiExposurePictureCallbackHelper {
        public static void onError(Tag tag, MultiExposurePictureCallback multiExposurePictureCallback, int reason, CamDevice camDevice) {
            CLog.i(tag, "MultiExposurePictureCallbackHelper onError - multiExposurePictureCallback(%s), reason %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(multiExposurePictureCallback)), reason, camDevice);
            Optional.ofNullable(multiExposurePictureCallback).ifPresent(
                    callback -> callback.onError(reason, camDevice));
        }

        public static void onMultiExposureBurstPictureCompleted(Tag tag, MultiExposurePictureCallback multiExposurePictureCallback, int sequenceId, CamDevice camDevice) {
            CLog.i(tag, "MultiExposurePictureCallbackHelper onMultiExposureBurstPictureCompleted - multiExposurePictureCallback(%s), sequenceId %d camDevice %s",
                    Integer.toHexString(System.identityHashCode(multiExposurePictureCallback)), sequenceId, camDevice);
            Optional.ofNullable(multiExposurePictureCallback).ifPresent(
                    callback -> callback.onMultiExposureBurstPictureCompleted(sequenceId, camDevice));
        }

        public static void onMultiExposureBurstPictureStarted(Tag tag, MultiExposurePictureCallback multiExposurePictureCallback, int sequenceId, CamDevice camDevice) {
            CLog.i(tag, "MultiExposurePictureCallbackHelper onMultiExposureBurstPictureStarted - multiExposurePictureCallback(%s), sequenceId %d camDevice %s",
                    Integer.toHexString(System.identityHashCode(multiExposurePictureCallback)), sequenceId, camDevice);
            Optional.ofNullable(multiExposurePictureCallback).ifPresent(
                    callback -> callback.onMultiExposureBurstPictureStarted(sequenceId, camDevice));
        }

        /**
         * pictureData and pictureDataInfo are not copied or checked, so the listener sees the
         * caller's buffer, including its current position.
         */
        public static void onPictureTaken(Tag tag, MultiExposurePictureCallback multiExposurePictureCallback, ByteBuffer pictureData, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
            CLog.i(tag, "MultiExposurePictureCallbackHelper onPictureTaken - multiExposurePictureCallback(%s), camDevice %s",
                    Integer.toHexString(System.identityHashCode(multiExposurePictureCallback)), camDevice);
            Optional.ofNullable(multiExposurePictureCallback).ifPresent(
                    callback -> callback.onPictureTaken(pictureData, pictureDataInfo, camDevice));
        }

        /**
         * Only pictureCount is logged; the intermediate buffer and its description are forwarded
         * as given and may be null.
         */
        public static void onProgress(Tag tag, MultiExposurePictureCallback multiExposurePictureCallback, int pictureCount, ByteBuffer pictureData, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
            CLog.i(tag, "MultiExposurePictureCallbackHelper onProgress - multiExposurePictureCallback(%s), pictureCount %d, camDevice %s",
                    Integer.toHexString(System.identityHashCode(multiExposurePictureCallback)), pictureCount, camDevice);
            Optional.ofNullable(multiExposurePictureCallback).ifPresent(
                    callback -> callback.onProgress(pictureCount, pictureData, pictureDataInfo, camDevice));
        }

        /**
         * Raw output is forwarded like onPictureTaken, with no format check, so choosing the right
         * method is left to the caller.
         */
        public static void onRawPictureTaken(Tag tag, MultiExposurePictureCallback multiExposurePictureCallback, ByteBuffer pictureData, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
            CLog.i(tag, "MultiExposurePictureCallbackHelper onRawPictureTaken - multiExposurePictureCallback(%s), camDevice %s",
                    Integer.toHexString(System.identityHashCode(multiExposurePictureCallback)), camDevice);
            Optional.ofNullable(multiExposurePictureCallback).ifPresent(
                    callback -> callback.onRawPictureTaken(pictureData, pictureDataInfo, camDevice));
        }

        public static void onShutter(Tag tag, MultiExposurePictureCallback multiExposurePictureCallback, Long timestamp, CamDevice camDevice) {
            CLog.i(tag, "MultiExposurePictureCallbackHelper onShutter - multiExposurePictureCallback(%s), camDevice %s",
                    Integer.toHexString(System.identityHashCode(multiExposurePictureCallback)), camDevice);
            Optional.ofNullable(multiExposurePictureCallback).ifPresent(
                    callback -> callback.onShutter(timestamp, camDevice));
        }
    }
}
