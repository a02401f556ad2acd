/*
 * Abstract base for camera pipeline nodes that classify the scene in preview frames. It supplies
 * two value holders, one for construction-time setup and one for per-frame detector inputs, and a
 * callback interface that reports detected scenes. Subclasses must implement device-orientation
 * and scene-mode accessors, the list of supported scene modes, and a hook that receives repeating
 * capture results.
 */
package com.samsung.android.camera.core2.node.sceneDetection;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.StrideInfo;

public abstract class SceneDetectionNodeBase extends Node {
    /**
     * Default length of the analysing break, in milliseconds, handed to the subclass's
     * SceneStateManager; a subclass may replace it with the detector's own idle time.
     */
    protected static final long DEFAULT_ANALYZING_BREAK_TIME_MILLIS = 1500;
    protected static final long DEFAULT_INTERVAL_TIME_MILLIS = 0;

    /**
     * Constructor
     *
     * @param nodeId The node id, see {@link Node#Node(int, CLog.Tag, boolean)}
     * @param tag    The Tag for logging, see {@link Node#Node(int, CLog.Tag, boolean)}
     * @param useNativeCallback see {@link Node#Node(int, CLog.Tag, boolean)}
     */
    protected SceneDetectionNodeBase(int nodeId, CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }

    /**
     * Holds the values that a concrete node reads once in its constructor: preview size, camera
     * capability and context.
     */
    public static class SceneDetectionInitParam {
        public Size previewSize;
        public CamCapability camCapability;
        public Context context;

        public SceneDetectionInitParam(Size previewSize, CamCapability camCapability, Context context) {
            this.previewSize = previewSize;
            this.camCapability = camCapability;
            this.context = context;
        }
    }

    /**
     * Per-frame detector inputs gathered from the image and the latest capture result; the
     * subclass copies them into the detector's own parameter object.
     */
    public static class SceneDetectionParam {
        public Size imageSize;
        public StrideInfo strideInfo;
        public int imageOrientation;
        public Face[] faces;
        public Rect activeArraySize;
        public Rect cropRegion;
        public int autoMode;
        public float lensFocusDistance;
        public int brightnessValue;
        public int aweBv;

        public SceneDetectionParam(Size ImageSize, StrideInfo strideInfo, int imageOrientation, Face[] faces,
                                   Rect activeArraySize, Rect cropRegion, Integer autoMode, Float lensFocusDistance,
                                   Integer brightnessValue, Integer aweBv) {
            this.imageSize = ImageSize;
            this.strideInfo = strideInfo;
            this.imageOrientation = imageOrientation;
            this.faces = faces;
            this.activeArraySize = activeArraySize;
            this.cropRegion = cropRegion;
            // Capture-result keys may be absent, so each boxed value is unboxed to a primitive and
            // defaults to 0; for example a null lensFocusDistance is stored as 0f.
            this.autoMode = autoMode != null ? autoMode : 0;
            this.lensFocusDistance = lensFocusDistance != null ? lensFocusDistance : 0;
            this.brightnessValue = brightnessValue != null ? brightnessValue : 0;
            this.aweBv = aweBv != null ? aweBv : 0;
        }
    }

    public interface NodeCallback {
        /**
         * In the shown implementation, data holds seven values: timestamp, category, score, left,
         * top, right and bottom, with the region in active-array coordinates. A category of -1
         * with seven zeros means that the state manager went back to waiting.
         */
        void onDetectScene(int category, long[] data);
    }

    public abstract int getDeviceOrientation();

    public abstract int getSceneDetectMode();

    public abstract void onRepeatingCaptureResult(CaptureResult captureResult, boolean partial);

    public abstract void setDeviceOrientation(int orientation);

    public abstract void setSceneDetectMode(int mode);

    public abstract int[] getSupportedSceneMode();
}
