/*
 * Writes XMP metadata into a saved JPEG file through one of two native commands, chosen by the
 * configured image type. setXMPConfiguration has to be called before processPicture. Without a
 * configuration, with an unknown type, with a non-zero native result or on
 * InvalidOperationException, the node calls onError and returns null. On success the same
 * ImageFile is returned, edited in place through its absolute path. Both methods are synchronized,
 * so a configuration change cannot interleave with an injection.
 */
package com.samsung.android.camera.core2.node;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageFile;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class XMPInjectorNode extends Node {
    private static final CLog.Tag XMP_INJECTOR_TAG = new CLog.Tag("XMPInjectorNode");

    /**
     * Each command takes the file path, the cropped Size and the full size as an int, in that
     * order, matching the nativeCall arguments below; the two commands differ only in their first
     * constructor argument.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_INJECT_XMP_FOR_HORIZONTAL_IMAGE_TO_FILE = new NativeNode.Command<Integer>(0, String.class, Size.class, int.class) {
    };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_INJECT_XMP_FOR_VERTICAL_IMAGE_TO_FILE = new NativeNode.Command<Integer>(1, String.class, Size.class, int.class) {
    };

    private final NodeCallback mNodeCallback;
    /**
     * Null until setXMPConfiguration runs; it is read on every processPicture.
     */
    private XMPConfiguration mXMPConfiguration;

    public XMPInjectorNode(NodeCallback callback) {
        super(270, XMP_INJECTOR_TAG, true);
        ConditionChecker.checkNotNull(callback, "callback");
        this.mNodeCallback = callback;
    }

    @Override
    public synchronized ImageFile processPicture(ImageFile pictureJpeg, ExtraBundle extraBundle) {
        CLog.i(XMP_INJECTOR_TAG, "processPicture E");
        if (mXMPConfiguration == null) {
            CLog.e(XMP_INJECTOR_TAG, "processPicture X: failed because XMPConfiguration is null");
            mNodeCallback.onError();
            return null;
        }

        try {
            // The two branches differ only in the command they send; a result of 0 means success,
            // and anything else fails the picture.
            switch (mXMPConfiguration.imageType) {
                case XMPConfiguration.HORIZONTAL_IMAGE_TYPE: {
                    String filePath = pictureJpeg.getAbsolutePath();
                    int result = nativeCall(NATIVE_COMMAND_INJECT_XMP_FOR_HORIZONTAL_IMAGE_TO_FILE, filePath, mXMPConfiguration.croppedSize, mXMPConfiguration.fullSize);
                    if (result != 0) {
                        CLog.e(XMP_INJECTOR_TAG, "processPicture X: failed NATIVE_COMMAND_INJECT_XMP_FOR_HORIZONTAL_IMAGE_TO_FILE (%d)", result);
                        mNodeCallback.onError();
                        return null;
                    }
                    break;
                }
                case XMPConfiguration.VERTICAL_IMAGE_TYPE: {
                    String filePath = pictureJpeg.getAbsolutePath();
                    int result = nativeCall(NATIVE_COMMAND_INJECT_XMP_FOR_VERTICAL_IMAGE_TO_FILE, filePath, mXMPConfiguration.croppedSize, mXMPConfiguration.fullSize);
                    if (result != 0) {
                        CLog.e(XMP_INJECTOR_TAG, "processPicture X: failed - NATIVE_COMMAND_INJECT_XMP_FOR_VERTICAL_IMAGE_TO_FILE (%d)", result);
                        mNodeCallback.onError();
                        return null;
                    }
                    break;
                }
                default: {
                    CLog.e(XMP_INJECTOR_TAG, "processPicture X: failed due to unknown imageType(%d)", mXMPConfiguration.imageType);
                    mNodeCallback.onError();
                    return null;
                }
            }
        } catch (InvalidOperationException e) {
            CLog.e(XMP_INJECTOR_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError();
            return null;
        }

        CLog.i(XMP_INJECTOR_TAG, "processPicture X");
        return pictureJpeg;
    }

    public synchronized void setXMPConfiguration(XMPConfiguration xmpConfiguration) {
        CLog.v(XMP_INJECTOR_TAG, "setXMPConfiguration - %s", xmpConfiguration);
        // A null configuration is rejected here, so once set the field never goes back to null.
        ConditionChecker.checkNotNull(xmpConfiguration, "xmpConfiguration");
        mXMPConfiguration = xmpConfiguration;
    }

    public static class XMPConfiguration {
        /**
         * A source-only marker for imageType: it is dropped at compile time, so any int can reach
         * processPicture, where values other than 0 and 1 take the error branch.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ImageType {
        }

        public static final int HORIZONTAL_IMAGE_TYPE = 0;
        public static final int VERTICAL_IMAGE_TYPE = 1;

        public final Size croppedSize;
        public final int fullSize;

        @XMPConfiguration.ImageType
        public final int imageType;

        public XMPConfiguration(Size croppedSize, int fullSize, @XMPConfiguration.ImageType int imageType) {
            this.croppedSize = croppedSize;
            this.fullSize = fullSize;
            this.imageType = imageType;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK,
                    "%s - croppedSize(%s), fullSize(%d), imageType(%d)",
                    this.getClass().getName(),
                    this.croppedSize, this.fullSize, this.imageType);
        }
    }

    /**
     * onError is called on every failed injection; processPicture also returns null in each of
     * those cases.
     */
    public interface NodeCallback {
        void onError();
    }
}
