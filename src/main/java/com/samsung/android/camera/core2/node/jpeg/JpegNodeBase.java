/*
 * Defines what every JPEG node shares: a setter for the compress configuration, the error codes
 * and the callback through which progress, thumbnails and errors are reported.
 */
package com.samsung.android.camera.core2.node.jpeg;

import android.util.Size;

import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;

/**
 * Base class for Jpeg Nodes.
 */
public abstract class JpegNodeBase extends Node {
    /**
     * Codes passed to NodeCallback.onError.
     */
    public static final int ERROR_UNKNOWN = 0;
    public static final int CONFIGURATION_FAIL = 1;
    public static final int PROCESSING_FAIL = 2;

    protected JpegNodeBase(int nodeId, CLog.Tag tag, boolean requestMemory) {
        super(nodeId, tag, requestMemory);
    }

    public abstract void setCompressConfiguration(CompressConfiguration configuration);

    /**
     * Implemented by the node's owner; subclasses call it from native events and on failure.
     */
    public interface NodeCallback {
        void onProgress(int ratio);

        void onThumbnail(DirectBuffer thumbnail, int bufferFormat, Size thumbnailSize);

        void onError(int errorCode);
    }
}
