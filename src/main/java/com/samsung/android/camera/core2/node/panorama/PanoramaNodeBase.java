package com.samsung.android.camera.core2.node.panorama;

import android.content.Context;
import android.graphics.Point;
import android.util.Size;

import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * The base of panorama node.
 */
public abstract class PanoramaNodeBase extends Node {
    /**
     * Instantiates a new Panorama node base.
     *
     * @param nodeId              the node id
     * @param tag                 the tag
     * @param useInternalCallback the use internal callback
     */
    protected PanoramaNodeBase(int nodeId, CLog.Tag tag, boolean useInternalCallback) {
        super(nodeId, tag, useInternalCallback);
    }

    /**
     * Gets device orientation.
     *
     * @return the orientation of device.
     */
    public abstract int getDeviceOrientation();

    /**
     * Sets device orientation.
     *
     * @param deviceOrientation the orientation of device.
     */
    public abstract void setDeviceOrientation(int deviceOrientation);

    /**
     * Gets motion stitching enable.
     *
     * @return true if motion stitching is enabled.
     */
    public abstract boolean getMotionStitchingEnable();

    /**
     * Sets motion stitching enable.
     *
     * @param enable whether motion stitching is enabled.
     */
    public abstract void setMotionStitchingEnable(boolean enable);

    /**
     * panorama capture start.
     */
    public abstract void startCapture();

    /**
     * panorama capture stop.
     */
    public abstract void stopCapture();

    public abstract void cancelCapture();

    /**
     * Gets vertical view angle factor.
     *
     * @return the vertical factor
     */
    public float getVerticalViewAngleFactor() {
        // Returns 0 unless a subclass overrides it to supply its own factor.
        return 0;
    }

    /**
     * Gets horizontal view angle factor.
     *
     * @return the horizontal factor
     */
    public float getHorizontalViewAngleFactor() {
        // Returns 0 unless a subclass overrides it to supply its own factor.
        return 0;
    }

    /**
     * Callback for post event from panorama node.
     */
    public interface NodeCallback {
        /**
         * Callback when the panorama direction changes.
         *
         * @param point direction index
         */
        void onPanoramaDirectionChanged(int point);

        /**
         * Callback for live preview data.
         *
         * @param data the buffer
         */
        void onPanoramaLivePreviewData(byte[] data);

        /**
         * This is a callback handler to receive UI image data during panorama shot.
         *
         * @param data the buffer
         */
        void onPanoramaUIImageData(byte[] data);

        /**
         * Callback when the panorama rect changes.
         *
         * @param point the point
         */
        void onPanoramaRectChanged(Point point);

        /**
         * Callback for stitching progress.
         *
         * @param progress capture progress
         */
        void onPanoramaProgressStitching(int progress);

        /**
         * Callback for panorama notification.
         *
         * @param message data
         */
        void onPanoramaNotify(int message);


        /**
         * This is an interface to get thumbnail to be displayed by preview thumbnail UI after panorama shot is completed.
         *
         * @param thumbnail the thumbnail
         * @param size      the size
         */
        void onPanoramaThumbnailData(DirectBuffer thumbnail, Size size);

        /**
         * This is an interface to get error code during panorama shot.
         *
         * @param error the error
         */
        void onPanoramaError(int error);

        /**
         * This is a callback handler interface to notify panorama shot completion by sending the
         * generated panorama Image.
         *
         * @param captureResult the result handler
         */
        void onPanoramaCaptureResult(PanoramaCaptureResult captureResult);
    }

    /**
     * The type Panorama init param.
     */
    public static class PanoramaInitParam {
        /**
         * The Max horizontal rate.
         */
        public int maxHorizontalRate;
        /**
         * The Max vertical rate.
         */
        public int maxVerticalRate;
        /**
         * The Scale rate.
         */
        public int scaleRate;
        /**
         * The Camera orientation.
         */
        public int cameraOrientation;
        /**
         * The Lens facing.
         */
        public int lensFacing;
        /**
         * The Max frame count.
         */
        public int maxFrameCount;
        /**
         * The Vertical view angle.
         */
        public float verticalViewAngle;
        /**
         * The Horizontal view angle.
         */
        public float horizontalViewAngle;
        /**
         * The Preview size.
         */
        public Size previewSize;
        /**
         * The Thumbnail size.
         */
        public Size thumbnailSize;
        /**
         * The Context.
         */
        public Context context;
        /**
         * The Cache dir.
         */
        public File cacheDir;

        /**
         * Instantiates a new Panorama init param.
         */
        public PanoramaInitParam() {
        }

        /**
         * Instantiates a new Panorama init param.
         *
         * @param maxHorizontalRate   the max horizontal rate
         * @param maxVerticalRate     the max vertical rate
         * @param scaleRate           the scale rate
         * @param cameraOrientation   the camera orientation
         * @param lensFacing          the lens facing
         * @param maxFrameCount       the max frame count
         * @param verticalViewAngle   the vertical view angle
         * @param horizontalViewAngle the horizontal view angle
         * @param previewSize         the preview size
         * @param thumbnailSize       the thumbnail size
         */
        public PanoramaInitParam(int maxHorizontalRate, int maxVerticalRate, int scaleRate,
                                 int cameraOrientation, int lensFacing, int maxFrameCount, float verticalViewAngle, float horizontalViewAngle, Size previewSize,
                                 Size thumbnailSize) {
            // context and cacheDir are not constructor parameters. They stay null until assigned
            // directly, and so do all fields when the no-argument constructor is used.
            this.maxHorizontalRate = maxHorizontalRate;
            this.maxVerticalRate = maxVerticalRate;
            this.scaleRate = scaleRate;
            this.cameraOrientation = cameraOrientation;
            this.lensFacing = lensFacing;
            this.maxFrameCount = maxFrameCount;
            this.verticalViewAngle = verticalViewAngle;
            this.horizontalViewAngle = horizontalViewAngle;
            // Only the references are stored. android.util.Size is immutable, so sharing them is
            // harmless.
            this.previewSize = previewSize;
            this.thumbnailSize = thumbnailSize;
        }


        @Override
        public String toString() {
            // Locale.UK fixes the decimal separator of the %f angle values, so the log text is the
            // same on any device locale. Null sizes and a null cacheDir print as "null".
            return String.format(Locale.UK, "PanoramaInitParam - maxHorizontalRate %d," +
                            " maxVerticalRate %d, scaleRate %d, cameraOrientation %d, lensFacing %d," +
                            " maxFrameCount %d, verticalViewAngle %f, horizontalViewAngle %f," +
                            " previewSize %s, thumbnailSize %s, cacheDir %s", maxHorizontalRate,
                    maxVerticalRate, scaleRate, cameraOrientation, lensFacing, maxFrameCount,
                    verticalViewAngle, horizontalViewAngle, previewSize, thumbnailSize, cacheDir);
        }
    }

    /**
     * The type Panorama capture param.
     */
    protected static class PanoramaCaptureParam {
        /**
         * The Camera orientation.
         */
        private final int cameraOrientation;
        /**
         * The fields are private and have no getters. Only code inside PanoramaNodeBase can read
         * them, because an enclosing class sees the private members of its nested classes;
         * subclasses cannot.
         */
        private final boolean enableMotionMode;
        private final String tempMp4FilePath;

        /**
         * Instantiates a new Panorama capture param.
         *
         * @param cameraOrientation the camera orientation
         * @param enableMotionMode  the enable motion mode
         * @param tempMp4FilePath   the temp mp 4 file path
         */
        public PanoramaCaptureParam(int cameraOrientation, boolean enableMotionMode, String tempMp4FilePath) {
            this.cameraOrientation = cameraOrientation;
            this.enableMotionMode = enableMotionMode;
            this.tempMp4FilePath = tempMp4FilePath;
        }

        @Override
        public String toString() {
            // A null tempMp4FilePath prints as "null".
            return String.format(Locale.UK, "PanoramaCaptureParam - cameraOrientation %d, " +
                    "enableMotionMode %b, tempMp4FilePath %s", cameraOrientation, enableMotionMode, tempMp4FilePath);
        }
    }

    /**
     * The result of panorama capture.
     */
    public static class PanoramaCaptureResult {
        /**
         * The Jpeg data.
         */
        public final DirectBuffer jpegData;
        /**
         * The Jpeg size.
         */
        public final Size jpegSize;
        /**
         * The Cropped size.
         */
        public final Size croppedSize;
        /**
         * The Full size.
         */
        public final int fullSize;
        /**
         * The Jpeg orientation.
         */
        public final int jpegOrientation;
        /**
         * The Is vertical.
         */
        public final boolean isVertical;
        /**
         * The Sef info.
         */
        public final byte[] sefInfo;
        /**
         * The Temp mp 4.
         */
        public File tempMp4;

        /**
         * Instantiates a new Panorama capture result.
         *
         * @param jpegData        the jpeg data
         * @param jpegSize        the jpeg size
         * @param croppedSize     the cropped size
         * @param fullSize        the full size
         * @param jpegOrientation the jpeg orientation
         * @param isVertical      the is vertical
         * @param sefInfo         the sef info
         */
        public PanoramaCaptureResult(DirectBuffer jpegData, Size jpegSize, Size croppedSize, int fullSize,
                                     int jpegOrientation, boolean isVertical, byte[] sefInfo) {
            // The buffer and the sefInfo array are stored by reference without a copy, so later
            // changes made by whoever holds them show through. tempMp4 is not set here; it stays
            // null until assigned, since it is the only non-final field.
            this.jpegData = jpegData;
            this.jpegSize = jpegSize;
            this.croppedSize = croppedSize;
            this.fullSize = fullSize;
            this.jpegOrientation = jpegOrientation;
            this.isVertical = isVertical;
            this.sefInfo = sefInfo;
        }

        @Override
        public String toString() {
            // Arrays.toString lists every sefInfo byte, so the log line grows with that array, and
            // a null array prints as "null". jpegData uses its own toString.
            return String.format(Locale.UK, "PanoramaCaptureResult - jpegData %s, jpegSize %s, " +
                            "croppedSize %s, fullSize %d, jpegOrientation %d, isVertical %b, sefInfo %s, tempMp4 %s",
                    jpegData, jpegSize, croppedSize, fullSize, jpegOrientation, isVertical, Arrays.toString(sefInfo), tempMp4);
        }
    }
}
