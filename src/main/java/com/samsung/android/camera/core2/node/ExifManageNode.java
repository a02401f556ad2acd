/*
 * Writes EXIF or maker-note data into a JPEG through a native command chosen by the configuration
 * given to setExifConfiguration. That configuration must be set before processPictureJpeg runs. A
 * missing configuration, missing metadata, unknown write type, native exception or null native
 * result each call onError and return null. Processing and configuring are both synchronized on
 * the node, so the configuration cannot be swapped mid-call.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.JpegUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ExifManageNode extends Node {
    public static final int WRITE_EXIF_TYPE = 100;
    public static final int WRITE_MAKER_NOTE_TYPE = 101;
    private static final CLog.Tag EXIF_MANAGE_TAG = new CLog.Tag(ExifManageNode.class.getSimpleName());
    /**
     * Both write commands take the JPEG buffer, its capacity and the metadata, and return a new
     * buffer.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_WRITE_EXIF = new NativeNode.Command<DirectBuffer>(1, DirectBuffer.class, Integer.class, JpegUtils.JpegMetadata.class) {
    };
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_WRITE_MAKER_NOTE = new NativeNode.Command<DirectBuffer>(2, DirectBuffer.class, Integer.class, JpegUtils.JpegMetadata.class) {
    };
    private final NodeCallback mNodeCallback;
    /**
     * The caller's object, held by reference, so its fields are read afresh at each
     * processPictureJpeg call.
     */
    private ExifConfiguration mExifConfiguration;

    /**
     * Source-only marker on writeType; nothing enforces it at runtime, so other values reach the
     * default branch of processPictureJpeg.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }

    public static class ExifConfiguration {
        public JpegUtils.JpegMetadata jpegMetadata;
        @TYPE
        public int writeType;
    }

    public interface NodeCallback {
        void onError();
    }

    public ExifManageNode(NodeCallback nodeCallback) {
        super(240, EXIF_MANAGE_TAG, true);
        ConditionChecker.checkNotNull(nodeCallback, "callback");
        this.mNodeCallback = nodeCallback;
    }

    @Override
    public synchronized ImageBuffer processPictureJpeg(ImageBuffer mainJpegBuffer, ExtraBundle configs) {
        CLog.i(EXIF_MANAGE_TAG, "processPicture E");
        if (mExifConfiguration == null) {
            CLog.e(EXIF_MANAGE_TAG, "processPicture X: failed because exifConfiguration is null");
            mNodeCallback.onError();
            return null;
        }

        if (mExifConfiguration.jpegMetadata == null) {
            CLog.e(EXIF_MANAGE_TAG, "processPicture X: failed because jpegMetadata is null");
            mNodeCallback.onError();
            return null;
        }

        DirectBuffer exifBuffer;
        try {
            switch (mExifConfiguration.writeType) {
                case WRITE_EXIF_TYPE:
                    exifBuffer = nativeCall(NATIVE_COMMAND_WRITE_EXIF,
                            mainJpegBuffer,
                            mainJpegBuffer.capacity(),
                            mExifConfiguration.jpegMetadata);
                    break;
                case WRITE_MAKER_NOTE_TYPE:
                    exifBuffer = nativeCall(NATIVE_COMMAND_WRITE_MAKER_NOTE,
                            mainJpegBuffer,
                            mainJpegBuffer.capacity(),
                            mExifConfiguration.jpegMetadata);
                    break;
                // Any value other than the two constants is rejected here rather than passed to
                // native.
                default:
                    CLog.e(EXIF_MANAGE_TAG, "processPicture X: failed due to unknown write type " + mExifConfiguration.writeType);
                    mNodeCallback.onError();
                    return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(EXIF_MANAGE_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError();
            return null;
        }

        if (exifBuffer == null) {
            CLog.e(EXIF_MANAGE_TAG, "processPicture X: failed to write exif or makerNote");
            mNodeCallback.onError();
            return null;
        }
        // Only the two known types reach this point, so the ternary names the one used.
        CLog.i(EXIF_MANAGE_TAG, "processPicture X: %s is success.",
                mExifConfiguration.writeType == WRITE_EXIF_TYPE
                        ? "WRITE_EXIF_TYPE" : "WRITE_MAKER_NOTE_TYPE");
        // The new buffer keeps the input JPEG's image info.
        return ImageBuffer.wrap(exifBuffer, mainJpegBuffer.getImageInfo());
    }

    /**
     * Rejects null, so once set the configuration can be replaced but not cleared.
     */
    public synchronized void setExifConfiguration(ExifConfiguration configuration) {
        ConditionChecker.checkNotNull(configuration, "exifConfiguration");
        this.mExifConfiguration = configuration;
    }
}
