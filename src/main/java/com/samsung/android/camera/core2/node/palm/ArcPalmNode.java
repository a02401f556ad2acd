package com.samsung.android.camera.core2.node.palm;

import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.BackgroundPreviewNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;

/**
 * Node for palm detection and recognition.
 */
public class ArcPalmNode extends BackgroundPreviewNodeBase<DirectBuffer> {

    private static final CLog.Tag ARC_PALM_TAG = new CLog.Tag("ArcPalmNode");

    // Palm detection Table for Mode.
    private static final int PALM_DETECTION_MODE_OFF = 0;
    private static final int PALM_DETECTION_MODE_ON = 1;
    private static final int PALM_DETECTION_MODE_AUTO = 2;

    // Palm detection command for request
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Void>(101, Size.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_ORIENTATION =
            new NativeNode.Command<Void>(102, Integer.class) {
            };
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_PALM =
            new NativeNode.Command<Boolean>(103, DirectBuffer.class, StrideInfo.class, Long.class) {
            };

    // Palm callback list for request
    private static final int NATIVE_CALLBACK_PALM_RECT_DATA = 1;

    /**
     * Volatile, so a mode written by setMode is seen by the preview check in
     * needProcessBackgroundPreview without locking.
     */
    private volatile int mMode = PALM_DETECTION_MODE_OFF;

    /**
     * getDeviceOrientation returns MIN_VALUE until setDeviceOrientation has been called.
     */
    private int mDeviceOrientation = Integer.MIN_VALUE;

    private boolean mIsInitializationAsync = false;

    private final int mLensFacing;
    private final int mSensorOrientation;
    private final NodeCallback mNodeCallback;

    /**
     * Constructs an instance.
     * @param previewSize preview size supported by the device
     * @param camCapability for getting LENS_FACING and SENSOR_ORIENTATION value from camCapability.
     * @param callback the callback function
     */
    public ArcPalmNode(Size previewSize, CamCapability camCapability,  NodeCallback callback) {
        // Node id 120, internal callback enabled, and preview frames delivered as DirectBuffer.
        super(120, ARC_PALM_TAG, true, previewSize, 0L,
                DirectBuffer.class);

        // The listener reads mNodeCallback when a native event arrives, not when it is registered,
        // so the assignment at the end of the constructor is what it uses.
        mNativeCallbacks.put(NATIVE_CALLBACK_PALM_RECT_DATA, new NativeNode.NativeCallback<Long, Rect, Void>() {
            @Override
            public void onPostEventFromNative(Long id, Rect rect, Void msg) {
                mNodeCallback.onPalmRect(id, rect);
            }
        });

        CLog.v(ARC_PALM_TAG, "ArcPalmNode - previewSize: %s, callback: %s", previewSize, callback);
        // The arguments are logged before the null checks, so a rejected call still shows them.
        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(callback, "callback");

        // requireNonNull runs before unboxing. If the capability lacks lens facing or sensor
        // orientation, this throws NullPointerException and no node is built.
        mLensFacing = Objects.requireNonNull(camCapability.getLensFacing());
        mSensorOrientation = Objects.requireNonNull(camCapability.getSensorOrientation());

        mNodeCallback = callback;
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> commandsWithArguments) {
        // The native side gets the preview size before the base class finishes its own
        // initialization.
        nativeCall(NATIVE_COMMAND_INIT, mPreviewSize);
        super.onInitialized(commandsWithArguments);
    }

    /**
     * Set device orientation for palm detection.
     */
    public void setDeviceOrientation(int orientation) {
        CLog.v(ARC_PALM_TAG, "setDeviceOrientation " + orientation);
        mDeviceOrientation = orientation;
        // The raw device orientation is stored, but native receives the image orientation combined
        // from it, the lens facing and the sensor orientation.
        tryNativeCall(NATIVE_COMMAND_ORIENTATION, ImageUtils.getImageOrientation(mDeviceOrientation, mLensFacing, mSensorOrientation));
    }

    /**
     * Constructs an instance.
     * @param previewSize preview size supported by the device
     * @param camCapability for getting LENS_FACING and SENSOR_ORIENTATION value from camCapability.
     * @param callback the callback function
     * @param isInitializationAsync if true, init the node asynchronously, otherwise synchronously.
     */
    public ArcPalmNode(Size previewSize, CamCapability camCapability, NodeCallback callback, boolean isInitializationAsync) {
        this(previewSize, camCapability, callback);
        // Set after the delegating constructor has run, so it only affects initialization that
        // setMode starts later.
        mIsInitializationAsync = isInitializationAsync;
    }

    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    /**
     * Returns true only for AUTO, the one mode that initializes the node. OFF deinitializes and ON
     * changes nothing but the stored mode. Any other value throws UnsupportedOperationException.
     */
    public boolean setMode(int mode) {
        CLog.i(ARC_PALM_TAG, "PALM_DETECTION_MODE: " + mode);
        mMode = mode;
        switch (mode) {
            case PALM_DETECTION_MODE_OFF:
                deinitialize();
                return false;
            case PALM_DETECTION_MODE_ON:
                return false;
            case PALM_DETECTION_MODE_AUTO:
                // initialize the node if it is not activated yet.
                if (mState != State.ACTIVATED) {
                    initialize(true, mIsInitializationAsync);
                }
                return true;
            default:
                throw new UnsupportedOperationException("Unrecognized palm detection mode: " + mode);
        }
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Even when the base allows processing, frames are skipped unless the mode is AUTO, so ON
     * alone never processes frames.
     */
    @Override
    public boolean needProcessBackgroundPreview() {
        // Frames are processed only when Palm Detection Mode is set to Auto.
        return super.needProcessBackgroundPreview() && (getMode() == PALM_DETECTION_MODE_AUTO);
    }

    @Override
    protected void processBackgroundPreviewInternal(DirectBuffer nvData, ImageInfo imageInfo,
                                                    ExtraBundle extra) {
        StrideInfo strideInfo = imageInfo.getStrideInfo();

        // An InvalidOperationException from native is logged and not rethrown, so the caller never
        // sees it.
        try {
            CLog.v(ARC_PALM_TAG, "processBackgroundPreviewInternal - PreviewSize(%s), StrideInfo(%s)",
                    mPreviewSize.toString(),strideInfo.toString());
            // The frame timestamp is sent along with the buffer and stride. A false result is only
            // logged.
            boolean result = nativeCall(NATIVE_COMMAND_PROCESS_PALM, nvData, strideInfo, imageInfo.getTimestamp());
            if (!result) {
                CLog.e(ARC_PALM_TAG, "processBackgroundPreviewInternal fail - process palm fail");
            }
        } catch (InvalidOperationException e) {
            CLog.e(ARC_PALM_TAG, "processBackgroundPreviewInternal fail - " + e);
        }
    }

    /**
     * Callback for post event from {@link com.samsung.android.camera.core2.node.palm.ArcPalmNode}.
     */
    public interface NodeCallback {
        /**
         * Callback when palm is detected or recognized.
         *
         * @param id the id
         * @param rect rectangle of the detected palm area
         */
        void onPalmRect(Long id, Rect rect);
    }
}
