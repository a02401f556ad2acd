/*
 * Builds a dual-camera bokeh still image by feeding YUV capture frames and their metadata to a
 * native library through numbered commands, then returning the blurred NV21 result once every
 * required input has arrived. processPictureYuv sorts each frame into the main or sub role. It
 * pushes one-time setup on the first input and first main frame, copies the frame into a reusable
 * direct buffer, and hands it to native code. When the input count reaches its maximum,
 * processBokehCapture runs the native blur and sendNextNode forwards the pictures and resets
 * per-capture state. Native callbacks deliver metadata and debug blobs into shared fields that the
 * capture step consumes. onInitialized must succeed before any capture.
 */
package com.samsung.android.camera.core2.node.dualBokeh.samsung.v1;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode.Command;
import com.samsung.android.camera.core2.node.NativeNode.NativeCallback;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.dualBokeh.DualBokehNodeBase;
import com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase;
import com.samsung.android.camera.core2.util.BufferBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.MemoryUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class SecDualBokehNode extends DualBokehNodeBase {
    private static final CLog.Tag SEC_DUAL_BOKEH_V1_TAG = new CLog.Tag("V1/SecDualBokehNode");

    //------------------ SamsungDualBokehNode Native calls (start 100) ------------------//
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT
            = new NativeNode.Command<Boolean>(100) {
    };

    /**
     * Each Command pairs a numeric id with the classes of the arguments that nativeCall or
     * tryNativeCall send with it. The generic type is what the call yields: Void commands return
     * nothing useful, while Boolean ones such as INIT, SET_BUFFER_INFO and
     * PROCESS_BOKEH_FOR_CAPTURE return a result that the callers here test.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_ORIENTATION
            = new NativeNode.Command<Void>(101, Integer.class) {
    };

    /**
     * Sent for every input frame from processPictureYuv with the frame buffer, its size and the
     * main-camera flag. A false result makes processPictureYuv report an error and return null for
     * that frame.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_SET_BUFFER_INFO
            = new NativeNode.Command<Boolean>(102, DirectBuffer.class, Size.class, Boolean.class) {
    };

    /**
     * Carries the ExtraCaptureInfo built in setCaptureMetadataInfo plus the main-camera flag, so
     * the native side receives metadata for both main and sub frames.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CAPTURE_METADATA_INFO
            = new NativeNode.Command<Void>(103, ExtraCaptureInfo.class, Boolean.class) {
    };

    /**
     * Two parallel arrays with one entry per face, filled in setFaceInfo. The rects are already
     * converted from active-array coordinates into image coordinates.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO
            = new NativeNode.Command<Void>(104, Rect[].class, int[].class) {
    };

    /**
     * Focus rectangle in image coordinates, derived from the first AF region, followed by the
     * image size it refers to.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FOCUS_INFO
            = new NativeNode.Command<Void>(105, Rect.class, Size.class) {
    };

    /**
     * Argument order is output buffer, then main input buffer, then output size. The Boolean
     * result decides whether sendNextNode forwards the main and sub source pictures.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_BOKEH_FOR_CAPTURE
            = new NativeNode.Command<Boolean>(106, DirectBuffer.class, DirectBuffer.class, Size.class) {
    };


    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PICTURE_SKIN_SOFTEN_LEVEL
            = new NativeNode.Command<Void>(107, Integer.class) {
    };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PICTURE_FACE_COLOR_LEVEL
            = new NativeNode.Command<Void>(108, Integer.class) {
    };

    /**
     * Blur level is sent only when the special-effect feature is absent; otherwise effect type and
     * level are sent instead (see setBokehExtraInfo).
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PICTURE_BLUR_LEVEL
            = new NativeNode.Command<Void>(109, Integer.class) {
    };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PICTURE_EFFECT_TYPE
            = new NativeNode.Command<Void>(110, Integer.class) {
    };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PICTURE_EFFECT_LEVEL
            = new NativeNode.Command<Void>(111, Integer.class) {
    };

    /**
     * Sent only from sub-camera frames, with the capture result's bokeh state or 0.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_BOKEH_STATE
            = new NativeNode.Command<Void>(112, Integer.class) {
    };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE
            = new NativeNode.Command<Void>(113, Integer.class) {
    };

    /**
     * Sent only when the dynamic-shot extra info asks for local tone mapping (see setLocalTmInfo).
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_LOCAL_TM_INFO
            = new NativeNode.Command<Void>(114, LocaltmNodeBase.LocaltmInitParam.class) {
    };

    /**
     * Takes the ds mode and a two-element array holding the main count and sub count, in that
     * order, computed in setShotMode.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE
            = new NativeNode.Command<Void>(115, Integer.class, int[].class) {
    };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CAMERA_ID
            = new NativeNode.Command<Void>(116, Integer.class) {
    };

    /**
     * Calibration arrays are copied into direct buffers before sending. This happens in
     * onInitialized, and again in reconfigure only when the camera id changes.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CALIBRATION_DATA
            = new NativeNode.Command<Void>(117, DirectBuffer.class) {
    };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SENSOR_STREAM_TYPE
            = new NativeNode.Command<Void>(118, Integer.class) {
    };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_AF_MODE
            = new NativeNode.Command<Void>(119, Integer.class) {
    };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_TOF_CALIBRATION_DATA
            = new NativeNode.Command<Void>(120, DirectBuffer.class) {
    };

    /**
     * Depth and confidence maps are pushed at most once per capture, guarded by mSkipDepth and
     * mSkipConfidenceMap, which sendNextNode resets.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_SET_TOF_DATA
            = new NativeNode.Command<Boolean>(121, DirectBuffer.class, Size.class, Long.class) {
    };

    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_SET_CONFIDENCE_DATA
            = new NativeNode.Command<Boolean>(122, DirectBuffer.class, Size.class, Long.class) {
    };

    /**
     * For sub frames the value may be replaced by the sub-stream timestamp from the capture result
     * (see setBokehExtraInfo).
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_BUFFER_TIMESTAMP
            = new NativeNode.Command<Void>(123, Long.class) {
    };

    /**
     * Size and stride of the main result buffer. In ds mode 49 these are the result capture size
     * and a stride derived from that size rather than the input frame's own values.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_MAIN_RESULT_PICTURE_SIZE
            = new NativeNode.Command<Void>(124, Size.class, StrideInfo.class) {
    };
    /**
     * Issued only when mMinorVersion is at least 1, as are SET_OVER_HEAT_LEVEL and
     * SET_MEMORY_INFO.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PREVIEW_INFO
            = new NativeNode.Command<Void>(125, DirectBuffer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_RELIGHT_LEVEL
            = new NativeNode.Command<Void>(126, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_NIGHT_RESULT_INFO
            = new NativeNode.Command<Void>(127, byte[].class) {
    };
    /**
     * Pushed separately from processBokehCapture only when mSubCnt exceeds DEFAULT_SUB_COUNT.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SUB_IMAGE_BUFFER
            = new NativeNode.Command<Void>(128, DirectBuffer.class, Size.class, StrideInfo.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL
            = new NativeNode.Command<Void>(129, Integer.class) {
    };

    /**
     * Available memory and the low-memory threshold from ActivityManager.MemoryInfo, in bytes.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_MEMORY_INFO
            = new NativeNode.Command<Void>(130, Long.class, Long.class) {
    };
    //------------------ SamsungDualBokehNode Native calls (end) ------------------//

    //------------------ SamsungDualBokehNode Callbacks(From Native) ------------------//
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    /**
     * Ids the native side uses to select which registered NativeCallback receives an event.
     * processPictureYuv also passes the ERROR value to the node callback when its own steps fail.
     */
    private static final int NATIVE_CALLBACK_ERROR = 2;
    /**
     * DEFAULT_META_DATA delivers three byte arrays in one event. The other metadata ids each
     * deliver one array.
     */
    private static final int NATIVE_CALLBACK_DEFAULT_META_DATA = 3;
    private static final int NATIVE_CALLBACK_TOF_META_DATA = 4;
    private static final int NATIVE_CALLBACK_CONFIDENCE_META_DATA = 5;
    private static final int NATIVE_CALLBACK_LTM_DEBUG_DATA = 6;
    private static final int NATIVE_CALLBACK_CORE_INFO_META_DATA = 7;
    private static final int NATIVE_CALLBACK_BOKEH_DEBUG_DATA = 8;
    private static final int NATIVE_CALLBACK_AI_MASK_MAP_DATA = 9;
    //------------------ SamsungDualBokehNode Callbacks(From Native) ------------------//

    private static final int DEFAULT_SUB_COUNT = 1;

    /**
     * Receives error codes from the native ERROR callback and from failures in processPictureYuv.
     * The constructor rejects null.
     */
    private final NodeCallback mNodeCallback;
    /**
     * Holds metadata blobs that native callbacks deliver during a capture. sendNextNode copies
     * them into the outgoing bundle and clears the map, and reconfigure and onDeinitialized also
     * clear it, so blobs from one capture do not reach the next.
     */
    private final Map<SefNode.SefNodeParam, byte[]> mSefNodeParamMap = new HashMap<>();

    /**
     * Source of the memory figures sent by setMemoryInfo.
     */
    private final ActivityManager mActivityManager;
    /**
     * Becomes true once depth data has been sent for the current capture, so later frames carrying
     * the same bundle entry do not resend it. sendNextNode resets it to false.
     */
    private boolean mSkipDepth;
    private boolean mSkipConfidenceMap;
    /**
     * Counts main-camera frames in the current capture. Only the first one triggers the one-time
     * setup in processPictureYuv. sendNextNode, onInitialized, reconfigure and onDeinitialized
     * reset it to 0.
     */
    private int mMainFrameCount;

    /**
     * Copy of the first main frame of a capture. It is reused across captures while its capacity
     * matches, passed to native as the blur input, and forwarded as the main picture.
     */
    private DirectBuffer mMainResultBuffer;
    /**
     * Copy of the main frame's ImageInfo. sendNextNode reuses it for the returned bokeh image
     * after overwriting its size and stride.
     */
    private ImageInfo mPictureImageInfo;
    private Size mMainResultPictureSize;

    /**
     * Copy of the most recent sub-camera frame. Each sub frame overwrites it.
     */
    private DirectBuffer mSubResultBuffer;
    private ImageInfo mSubPictureImageInfo;
    private Size mSubResultPictureSize;

    /**
     * NV21 output buffer sized from the result capture size. It is reallocated only when the
     * required capacity changes.
     */
    private DirectBuffer mBokehResultBuffer;

    /**
     * Main and sub frame counts derived from the dynamic-shot hint on the first input of a
     * capture. processBokehCapture compares mSubCnt with DEFAULT_SUB_COUNT.
     */
    private int mMainCnt;
    private int mSubCnt;
    /**
     * True when the main physical camera lists DEPTH16 depth sizes. Together with a non-null
     * mTofCalibration it gates sending TOF calibration.
     */
    private boolean mAvailableTofData;
    /**
     * True only when more than one scaler flip mode is listed. setBokehExtraInfo then forwards the
     * capture's flip mode.
     */
    private boolean mAvailableFlipMode;

    // debug info received from native
    private byte[] mLtmDebugInfo = null;
    /**
     * Both debug arrays are written by native callbacks, attached to mPictureImageInfo in
     * processBokehCapture, and then set back to null.
     */
    private byte[] mBokehDebugInfo = null;

    /**
     * Compared with each frame's physical id to decide its main or sub role. Refreshed by
     * reconfigure.
     */
    private String mMainPhysicalId;

    private boolean mIsBokehRelightSupport;
    private boolean mIsBokehEffectSupport;
    private int mDeviceOrientation;
    private int mBokehBlurLevel;
    private int mBokehRelightLevel;

    private int mBokehEffectType;
    private int mBokehEffectLevel;

    private int mBokehSkinSoftLevel;
    private int mBokehFaceColorLevel;

    /**
     * Raw calibration bytes read from the capability. They are copied into direct buffers when
     * sent to native code, and release sets them to null.
     */
    private byte[] mDualCalibration;
    private byte[] mTofCalibration;

    /**
     * Parsed as an integer from the capability's camera id string, so a non-numeric id throws
     * NumberFormatException. reconfigure resends the camera id and calibration only when this
     * value changes.
     */
    private int mCameraId;
    /**
     * Minor version from the node's feature info. Values below 1 skip the preview-info,
     * memory-info and over-heat commands.
     */
    private final int mMinorVersion;

    /**
     * Set in the constructor only when the capability reports a logical multi-camera, and replaced
     * on reconfigure. Per-frame processing reads it for feature flags and sensor geometry.
     */
    private CamCapability mCamCapability;

    public SecDualBokehNode(DualBokehInitParam dualBokehInitParam, NodeCallback callback) {
        // Registers the callbacks below in the inherited mNativeCallbacks map keyed by the
        // NATIVE_CALLBACK ids.
        super(2300100, SEC_DUAL_BOKEH_V1_TAG, true);

        // Objects.requireNonNull throws NullPointerException if no feature info is registered for
        // this class, which stops construction before any field is set.
        NodeFeatureUtil.NodeFeatureInfo featureInfo = Objects.requireNonNull(NodeFeatureUtil.getNodeFeatureInfo(this.getClass()));
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "SecDualBokehNode(v%d.%d) - dualBokehInitParam %s, callback %s",
                featureInfo.majorVersion, featureInfo.minorVersion, dualBokehInitParam, callback);
        ConditionChecker.checkNotNull(dualBokehInitParam, "dualBokehInitParam");
        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;
        mSkipDepth = false;
        mSkipConfidenceMap = false;
        mCameraId = Integer.parseInt(dualBokehInitParam.camCapability.getCameraId());
        mMinorVersion = featureInfo.minorVersion;
        mActivityManager = (ActivityManager) dualBokehInitParam.context.getSystemService(Context.ACTIVITY_SERVICE);
        // Calibration, physical id and feature flags are read only for logical multi-cameras.
        // Otherwise they keep their defaults of null or false, and onInitialized logs that the
        // calibration is missing.
        if (dualBokehInitParam.camCapability.getCapabilityLogicalMultiCamera()) {
            mDualCalibration = dualBokehInitParam.camCapability.getSamsungLogicalMultiCameraDualCalibration();
            mMainPhysicalId = dualBokehInitParam.camCapability.getSamsungLogicalMultiCameraMainPhysicalId();
            mIsBokehRelightSupport = dualBokehInitParam.camCapability.getSamsungFeatureBokehRelightAvailable();
            mIsBokehEffectSupport = dualBokehInitParam.camCapability.getSamsungFeatureBokehSpecialEffectAvailable();
            mTofCalibration = dualBokehInitParam.camCapability.getSamsungDepthCalibration(mMainPhysicalId);
            // TOF data counts as available when the main physical camera lists at least one
            // DEPTH16 depth size.
            mAvailableTofData = !dualBokehInitParam.camCapability.getSamsungDepthAvailableDepthSizes(mMainPhysicalId, ImageFormat.DEPTH16).isEmpty();
            mAvailableFlipMode = dualBokehInitParam.camCapability.getSamsungScalerFlipAvailableModes().length > 1;
            mCamCapability = dualBokehInitParam.camCapability;
        }

        // Progress events are accepted but ignored.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void aVoid, Void aVoid2) {

            }
        });
        // Native errors are passed straight to the node callback with the native error code.
        mNativeCallbacks.put(NATIVE_CALLBACK_ERROR, new NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer error, Void aVoid, Void aVoid2) {
                if (mNodeCallback != null) {
                    mNodeCallback.onError(error);
                }
            }
        });
        // Stores all three arrays under their own keys, replacing any earlier values. HashMap
        // accepts null values, so a null array is stored as given.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEFAULT_META_DATA, new NativeCallback<byte[], byte[], byte[]>() {
            @Override
            public void onPostEventFromNative(byte[] sefMetaData, byte[] depthMap, byte[] extra) {
                CLog.i(SEC_DUAL_BOKEH_V1_TAG, "set SefData: dofMetadata, depthMap, extraData");
                mSefNodeParamMap.put(SefNode.SefNodeParam.DUAL_BOKEH_META, sefMetaData);
                mSefNodeParamMap.put(SefNode.SefNodeParam.DUAL_BOKEH_DEPTH_MAP, depthMap);
                mSefNodeParamMap.put(SefNode.SefNodeParam.DUAL_BOKEH_EXTRA, extra);
            }
        });
        // A null array is skipped, leaving any earlier TOF blob in the map until the map is
        // cleared.
        mNativeCallbacks.put(NATIVE_CALLBACK_TOF_META_DATA, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] tofMetaData, Void aVoid, Void aVoid2) {
                CLog.i(SEC_DUAL_BOKEH_V1_TAG, "set SefData: tof data");
                if (tofMetaData != null) {
                    CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehTofMetaDataNativeCallback: tof data size=" + tofMetaData.length);
                    mSefNodeParamMap.put(SefNode.SefNodeParam.DUAL_BOKEH_TOF, tofMetaData);
                }
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_CONFIDENCE_META_DATA, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] confidenceMapMetaData, Void aVoid, Void aVoid2) {
                CLog.i(SEC_DUAL_BOKEH_V1_TAG, "set confidence data");
                if (confidenceMapMetaData != null) {
                    CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehConfidenceMetaDataNativeCallback: confidence data size=" + confidenceMapMetaData.length);
                    mSefNodeParamMap.put(SefNode.SefNodeParam.DUAL_BOKEH_CONFIDENCE, confidenceMapMetaData);
                }
            }
        });
        // Unlike the metadata callbacks, a null debug array clears the previously received one.
        mNativeCallbacks.put(NATIVE_CALLBACK_LTM_DEBUG_DATA, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void aVoid, Void aVoid2) {
                CLog.i(SEC_DUAL_BOKEH_V1_TAG, "get local tm debug data");
                if (debugInfo != null) {
                    CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehLocalTmDebugDataNativeCallback: debugInfo size=" + debugInfo.length);
                    mLtmDebugInfo = debugInfo;
                } else {
                    CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehLocalTmDebugDataNativeCallback: debugInfo is null.");
                    mLtmDebugInfo = null;
                }
            }
        });
        // A null array is skipped, as in the TOF and confidence callbacks.
        mNativeCallbacks.put(NATIVE_CALLBACK_CORE_INFO_META_DATA, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] coreInfoMetaData, Void aVoid, Void aVoid2) {
                CLog.i(SEC_DUAL_BOKEH_V1_TAG, "set core info data");
                if (coreInfoMetaData != null) {
                    CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehCoreInfoMetaDataNativeCallback: coreInfo size=" + coreInfoMetaData.length);
                    mSefNodeParamMap.put(SefNode.SefNodeParam.DUAL_BOKEH_CORE_INFO, coreInfoMetaData);
                }
            }
        });
        // Same pattern as the LTM debug callback: a null array resets mBokehDebugInfo.
        mNativeCallbacks.put(NATIVE_CALLBACK_BOKEH_DEBUG_DATA, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void aVoid, Void aVoid2) {
                CLog.i(SEC_DUAL_BOKEH_V1_TAG, "get bokeh debug data");
                if (debugInfo != null) {
                    CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehBokehDebugDataNativeCallback: debugInfo size=" + debugInfo.length);
                    mBokehDebugInfo = debugInfo;
                } else {
                    CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehBokehDebugDataNativeCallback: debugInfo is null.");
                    mBokehDebugInfo = null;
                }
            }
        });
        // A null array is skipped, so only a non-null mask map enters the SEF parameter map.
        mNativeCallbacks.put(NATIVE_CALLBACK_AI_MASK_MAP_DATA, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] aiMaskMapMetaData, Void aVoid, Void aVoid2) {
                CLog.i(SEC_DUAL_BOKEH_V1_TAG, "set AI mask map data");
                if (aiMaskMapMetaData != null) {
                    CLog.i(SEC_DUAL_BOKEH_V1_TAG, "DualBokehAIMaskMapDataNativeCallback: AI mask map size=" + aiMaskMapMetaData.length);
                    mSefNodeParamMap.put(SefNode.SefNodeParam.DUAL_BOKEH_AI_MASK_MAP, aiMaskMapMetaData);
                }
            }
        });
    }

    /**
     * Called from processPictureYuv after the last required input has been handed to native code.
     * It sizes the output buffer, pushes the extra sub buffer when needed, runs the native blur,
     * attaches the debug blobs, and delegates output to sendNextNode. It requires
     * setMainResultBufferAndSize to have filled mMainResultBuffer and mPictureImageInfo during
     * this or an earlier capture.
     */
    private ImageBuffer processBokehCapture(final ExtraBundle extraBundle) {
        // Step 1. Allocate result buffer according to capture size
        Size imageSize = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE)).orElse(mMainResultPictureSize);
        // Reallocates only when the capacity differs. For example, with no result capture size in
        // the bundle, a main size of 4000x3000 keeps the existing buffer if the previous capture
        // used the same size, but a switch to 1920x1080 releases it and allocates anew.
        if ((mBokehResultBuffer == null) || (mBokehResultBuffer.capacity() != ImageUtils.getNV21BufferSize(imageSize))) {
            Optional.ofNullable(mBokehResultBuffer)
                    .ifPresent(DirectBuffer::release);
            mBokehResultBuffer = DirectBuffer.allocate(ImageUtils.getNV21BufferSize(imageSize));
        }

        // Step 2. Rewind buffers (result, main) and input to native
        mBokehResultBuffer.rewind();
        // Both buffers are rewound so native code reads and writes them from position 0.
        mMainResultBuffer.rewind();
        // With the default sub count of 1, the single sub frame has already gone through
        // SET_BUFFER_INFO. Only when more sub frames are expected is the stored sub buffer also
        // pushed here.
        if (mSubCnt > DEFAULT_SUB_COUNT) {
            nativeCall(NATIVE_COMMAND_SET_SUB_IMAGE_BUFFER, mSubResultBuffer, mSubResultPictureSize, mSubPictureImageInfo.getStrideInfo());
        }

        // Step 3. Blur effect snapshot
        boolean defocus = nativeCall(NATIVE_COMMAND_PROCESS_BOKEH_FOR_CAPTURE, mBokehResultBuffer, mMainResultBuffer, imageSize);

        // Step 4. Log
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPicture - Capture bokeh effect was %s", defocus ? "applied." : "not applied.");

        // Step 5. set Bokeh debug info
        mPictureImageInfo.setExtraDebugInfoApp4(mBokehDebugInfo);
        // Cleared after use so that a later capture without a new debug callback does not attach
        // stale data. The LTM blob below is handled the same way.
        mBokehDebugInfo = null;

        // Step 6. set LTM debug info
        mPictureImageInfo.setExtraDebugInfoApp4(mLtmDebugInfo);
        mLtmDebugInfo = null;

        // Step 7. send MAIN image, SUB image and bokehBuffer to next node
        return sendNextNode(extraBundle, defocus);
    }

    /**
     * Publishes a finished capture. It moves the SEF blobs into the bundle and resets per-capture
     * state. When processing succeeded it forwards copies of the main picture and, in debug
     * builds, the sub picture on OUTPUTPORT_PICTURE. It returns a copy of the bokeh result, which
     * is null only if no result buffer exists.
     */
    private ImageBuffer sendNextNode(ExtraBundle extraBundle, boolean success) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "sendNextNode");
        // Copies the collected blobs into the map that the bundle holds, or receives, under
        // SEF_CONTROL_NODE_PARAM_MAP, then empties the local map for the next capture.
        extraBundle.putIfAbsent(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP, new HashMap<SefNode.SefNodeParam, byte[]>()).putAll(mSefNodeParamMap);
        mSefNodeParamMap.clear();
        // These resets let the next capture resend depth and confidence data and repeat the
        // first-main-frame setup.
        mSkipDepth = false;
        mSkipConfidenceMap = false;
        mMainFrameCount = 0;
        {
            // [Main]
            // Main picture result
            if (mMainResultBuffer != null && success) {
                ExtraBundle extraBundlePicture = new ExtraBundle();
                extraBundlePicture.put(ExtraBundle.SEF_INFO_SAVE_DATA_TYPE, 1);
                mPictureImageInfo.setSize(mMainResultPictureSize);
                mMainResultBuffer.rewind();
                // Copies the reused direct buffer into a newly allocated ImageBuffer, so
                // downstream nodes get their own data while mMainResultBuffer stays available for
                // the next capture.
                BufferBase bufferBase = ImageBuffer.allocate(mMainResultBuffer.capacity(), mPictureImageInfo);
                bufferBase.put(mMainResultBuffer);
                bufferBase.rewind();
                mMainResultBuffer.rewind();
                Node.set(OUTPUTPORT_PICTURE, bufferBase, extraBundlePicture);
            }
            // Debug output is chosen as follows: a boot debug level of NONE defers to the runtime
            // debug-mode setting, LOW disables it, and any other level enables it.
            boolean isDebugEnabled = false;
            DebugUtils.DebugLevel bootDebugLevel = DebugUtils.BOOT_DEBUG_LEVEL;
            if (bootDebugLevel == DebugUtils.DebugLevel.NONE) {
                isDebugEnabled = DebugUtils.isDebugModeEnabled();
            } else if (bootDebugLevel != DebugUtils.DebugLevel.LOW) {
                isDebugEnabled = true;
            }
            // [Sub]
            if (mSubResultBuffer != null && success && isDebugEnabled) {
                ExtraBundle extraBundlePicture = new ExtraBundle();
                extraBundlePicture.put(ExtraBundle.SEF_INFO_SAVE_DATA_TYPE, 2);
                mSubPictureImageInfo.setSize(mSubResultPictureSize);
                mSubResultBuffer.rewind();
                BufferBase bufferBase = ImageBuffer.allocate(mSubResultBuffer.capacity(), mSubPictureImageInfo);
                bufferBase.put(mSubResultBuffer);
                bufferBase.rewind();
                mSubResultBuffer.rewind();
                Node.set(OUTPUTPORT_PICTURE, bufferBase, extraBundlePicture);
            }
        }
        if (mBokehResultBuffer != null) {
            // Uses the same size rule as processBokehCapture, so the image info matches the
            // buffer's NV21 layout.
            Size size = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE)).orElse(mMainResultPictureSize);
            mBokehResultBuffer.rewind();
            {
                // The stride is rebuilt from the size alone because the result buffer was
                // allocated at the capture size. The main frame's stride, which mPictureImageInfo
                // carried until now, may not match it.
                mPictureImageInfo.setSize(size);
                mPictureImageInfo.setStrideInfo(new StrideInfo(size));
                ImageBuffer imageBuffer = ImageBuffer.allocate(mBokehResultBuffer.capacity(), mPictureImageInfo);
                imageBuffer.put(mBokehResultBuffer);
                imageBuffer.rewind();
                mBokehResultBuffer.rewind();
                return imageBuffer;
            }
        }
        return null;
    }

    /**
     * Sends the capture's AF mode. When the result lacks it, the method only logs and sends
     * nothing.
     */
    private void setAfMode(TotalCaptureResult totalCaptureResult) {
        Integer afMode = SemCaptureResult.get(totalCaptureResult, CaptureResult.CONTROL_AF_MODE);
        if (afMode != null) {
            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPicture - af mode is " + afMode);
            nativeCall(NATIVE_COMMAND_SET_AF_MODE, afMode);
        } else {
            CLog.e(SEC_DUAL_BOKEH_V1_TAG, "processPicture - af mode is null");
        }
    }

    /**
     * Runs for every frame, main or sub. It forwards the sensor stream type and either relight
     * plus effect settings or the blur strength, then flip mode, beauty levels and the buffer
     * timestamp. Absent capture-result values fall back to 0.
     */
    private void setBokehExtraInfo(ImageBuffer inputBuffer, ExtraBundle extraBundle, Integer sensorStreamType, boolean isMainCamera, TotalCaptureResult totalCaptureResult) {
        Optional.ofNullable(sensorStreamType)
                .ifPresent(value -> nativeCall(NATIVE_COMMAND_SET_SENSOR_STREAM_TYPE, value));
        if (mIsBokehRelightSupport) {
            // Marks relight support in the bundle for later nodes before sending the level.
            extraBundle.put(ExtraBundle.DUAL_BOKEH_INFO_RELIGHT_SUPPORTED, true);
            Integer bokehRelightLevel = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_BOKEH_RELIGHT_LEVEL)).orElse(0);
            setBokehRelightLevel(bokehRelightLevel);
        }
        if (mIsBokehEffectSupport) {
            int[] bokehEffectInfo = SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_BOKEH_SPECIAL_EFFECT_INFO);
            // The effect array needs at least two entries: the first is the type and the second
            // the level. For example, {3, 50} sends type 3 and level 50, while null or a
            // one-element array sends 0 for both.
            if (bokehEffectInfo != null && bokehEffectInfo.length >= 2) {
                setBokehEffectType(bokehEffectInfo[0]);
                setBokehEffectLevel(bokehEffectInfo[1]);
            } else {
                setBokehEffectType(0);
                setBokehEffectLevel(0);
            }
        } else {
            // Blur strength is used only when special effects are unsupported, so the two settings
            // are mutually exclusive per device.
            setBokehBlurLevel(Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_BOKEH_BLUR_STRENGTH)).orElse(0));
        }
        if (mAvailableFlipMode) {
            int flipMode = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_FLIP_MODE)).orElse(0);
            setFlipMode(flipMode);
        }
        setSkinSoftenLevel(Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_BEAUTY_FACE_RETOUCH_LEVEL)).orElse(0));
        setFaceColorLevel(Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_BEAUTY_FACE_SKIN_COLOR)).orElse(0));
        Long imageTimestamp = inputBuffer.getImageInfo().getTimestamp();
        // Sub frames prefer the sub-stream timestamp from the capture result and keep the image's
        // own timestamp when it is absent.
        if (!isMainCamera) {
            imageTimestamp = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_SUB_STREAM_TIMESTAMP)).orElse(imageTimestamp);
            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setBokehExtraInfo - CONTROL_SUB_STREAM_TIMESTAMP : " + SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_SUB_STREAM_TIMESTAMP));
        }

        nativeCall(NATIVE_COMMAND_SET_BUFFER_TIMESTAMP, imageTimestamp);
    }

    /**
     * Collects brightness, WDR, DRC, gyro, zoom, EV and focus-distance values from the capture
     * result, together with the frame's stride, into one object for native code.
     */
    private void setCaptureMetadataInfo(boolean isMainCamera, StrideInfo strideInfo, TotalCaptureResult totalCaptureResult) {
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(SEC_DUAL_BOKEH_V1_TAG, totalCaptureResult, mCamCapability)
                .setBrightnessValue()
                .setWdrSensitivity()
                .setWdrExposureTime()
                .setDrcGain()
                .setSensorGyroState()
                .setStrideInfo(strideInfo)
                .setZoomRatio()
                .setCaptureEv()
                .setLensFocusDistance()
                .build();
        nativeCall(NATIVE_COMMAND_SET_CAPTURE_METADATA_INFO, extraCaptureInfo, isMainCamera);
    }

    /**
     * Converts each face rectangle from sensor active-array coordinates into coordinates of an
     * image of the given size, using the vendor crop region or else the standard one. When the
     * result has no face array nothing is sent; an empty array sends two empty arrays.
     */
    private void setFaceInfo(TotalCaptureResult totalCaptureResult, Rect rect, Size size) {
        CLog.i(getNodeTag(), "processPicture - setFaceInfo");
        Face[] faces = SemCaptureResult.get(totalCaptureResult, CaptureResult.STATISTICS_FACES);
        if (faces != null) {
            final int faceNum = faces.length;
            Rect[] faceRects = new Rect[faceNum];
            int[] faceScores = new int[faceNum];
            Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_CROP_REGION)).orElse(SemCaptureResult.get(totalCaptureResult, CaptureResult.SCALER_CROP_REGION));
            for (int i = 0; i < faceNum; i++) {
                faceRects[i] = faces[i].getBounds();
                faceScores[i] = faces[i].getScore();
                // The converted rect is read from faceRects[i] afterwards, so the conversion acts
                // on the rect passed in.
                CalculationUtils.convertRectActiveArrayBaseToImageBase(faceRects[i], size, rect, cropRegion);
            }
            CLog.i(getNodeTag(), "processPicture - setFaceInfo: face num=" + faceNum);
            nativeCall(NATIVE_COMMAND_SET_FACE_INFO, faceRects, faceScores);
        }
    }

    /**
     * Uses only the first AF region. When the result has no AF regions, an empty rect (0,0,0,0) is
     * still converted and sent.
     */
    private void setFocusInfo(Size size, Rect activeRect, TotalCaptureResult totalCaptureResult) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPicture - setFocusInfo");
        MeteringRectangle[] afRegions = SemCaptureResult.get(totalCaptureResult, CaptureResult.CONTROL_AF_REGIONS);
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_CROP_REGION)).orElse(SemCaptureResult.get(totalCaptureResult, CaptureResult.SCALER_CROP_REGION));
        Rect focusRect = new Rect();
        if (afRegions != null) {
            // The region is turned from origin plus size into edges. For example, x=100, y=200,
            // width=50, height=40 gives left 100, top 200, right 150, bottom 240.
            focusRect.left = afRegions[0].getX();
            focusRect.top = afRegions[0].getY();
            focusRect.right = (afRegions[0].getX() + afRegions[0].getWidth());
            focusRect.bottom = (afRegions[0].getY() + afRegions[0].getHeight());
        }
        CalculationUtils.convertRectActiveArrayBaseToImageBase(focusRect, size, activeRect, cropRegion);
        nativeCall(NATIVE_COMMAND_SET_FOCUS_INFO, focusRect, size);
    }

    /**
     * Returns early unless the dynamic-shot extra info requests local tone mapping. Otherwise it
     * fills a LocaltmInitParam from the capture result, using fallbacks of 0, or -1 for light
     * condition, and sends it once.
     */
    private void setLocalTmInfo(Rect rect, TotalCaptureResult totalCaptureResult) {
        int dsExtraInfo = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        if (!DynamicShotUtils.getDsExtraInfoNeedLTM(dsExtraInfo)) {
            return;
        }

        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPicture - setLocalTmInfo");
        LocaltmNodeBase.LocaltmInitParam dualBokehLocalTmInitParam = new LocaltmNodeBase.LocaltmInitParam();
        dualBokehLocalTmInitParam.faces = SemCaptureResult.get(totalCaptureResult, CaptureResult.STATISTICS_FACES);
        dualBokehLocalTmInitParam.runType = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_SCENE_DETECTION_INFO))
                .filter(array -> array.length > 1)
                .ifPresent(array -> dualBokehLocalTmInitParam.sceneIndex = array[1]);
        dualBokehLocalTmInitParam.drcRatio = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SENSOR_DRC_RATIO)).orElse(0);
        dualBokehLocalTmInitParam.gain = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SENSOR_CAPTURE_TOTAL_GAIN)).orElse(0);
        String runningPhysicalId = SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPicture - runningPhysicalId=%s", runningPhysicalId);
        // Prefers the physical camera reported as running and falls back to the capability's
        // camera id.
        dualBokehLocalTmInitParam.cameraType = Optional.ofNullable(runningPhysicalId).orElse(mCamCapability.getCameraId());
        Optional<Rect> active = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_CROP_REGION));
        Optional<Rect> scaler = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, CaptureResult.SCALER_CROP_REGION));
        // Zoom ratio is the active rect width divided by the crop width, preferring the vendor
        // crop region. For example, 4000 / 2000 gives 2.0, and no crop region at all gives 0.
        dualBokehLocalTmInitParam.zoomRatio = (active.isPresent() ? active : scaler).map(cropRegion -> 1.0f * rect.width() / cropRegion.width()).orElse(0f);
        dualBokehLocalTmInitParam.ev = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0);
        dualBokehLocalTmInitParam.specialSceneAe = SemCaptureResult.get(totalCaptureResult, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE);

        // check and add personal info
        if (this.mCamCapability.getSamsungFeaturePersonalPresetAvailable()) {
            dualBokehLocalTmInitParam.personalPresetIndex = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_PERSONAL_PRESET_INDEX)).orElse(0);
        }
        dualBokehLocalTmInitParam.colorTemperature = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_COLOR_TEMPERATURE)).orElse(0);
        dualBokehLocalTmInitParam.lightCondition = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_LIGHT_CONDITION)).orElse(-1);
        dualBokehLocalTmInitParam.jpegOrientation = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, CaptureResult.JPEG_ORIENTATION)).orElse(0);
        nativeCall(NATIVE_COMMAND_SET_LOCAL_TM_INFO, dualBokehLocalTmInitParam);
    }

    /**
     * Sizes and fills mMainResultBuffer from the first main frame, records its size and image info
     * for later output, and tells native code the result size and stride. In ds mode 49 the result
     * capture size from the bundle, with a stride derived from it, replaces the frame's own size
     * and stride.
     */
    private void setMainResultBufferAndSize(ImageBuffer inputBuffer, ExtraBundle extraBundle, int dsMode) {
        ImageInfo imageInfo = inputBuffer.getImageInfo();
        TotalCaptureResult totalCaptureResult = imageInfo.getCaptureResult();
        Size size = Objects.requireNonNull(imageInfo.getSize());
        StrideInfo strideInfo = imageInfo.getStrideInfo();
        if (dsMode == 49) {
            size = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE)).orElse(size);
            strideInfo = new StrideInfo(size);
        }
        int bufferSize = ImageUtils.getNV21BufferSize(size, strideInfo);

        // The buffer is reused across captures while its capacity matches, and otherwise released
        // and reallocated.
        if ((mMainResultBuffer == null) || (mMainResultBuffer.capacity() != bufferSize)) {
            Optional.ofNullable(mMainResultBuffer)
                    .ifPresent(DirectBuffer::release);
            mMainResultBuffer = DirectBuffer.allocate(bufferSize);
        }

        // The frame is copied only when the input holds at least bufferSize bytes. Both buffers
        // are rewound before and after the copy so later readers start at position 0.
        if (inputBuffer.capacity() >= bufferSize) {
            inputBuffer.rewind();
            mMainResultBuffer.rewind();
            inputBuffer.get(mMainResultBuffer);
            mMainResultBuffer.rewind();
            inputBuffer.rewind();

            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setMainResultBufferAndSize: picture input size : %d, main result size : %d",
                    inputBuffer.capacity(), bufferSize);
        }
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setMainResultBufferAndSize - bufferSize : " + bufferSize + "byte");

        // Store current result to pictureImageInfo
        mMainResultPictureSize = new Size(size.getWidth(), size.getHeight());
        // A separate final local is needed because strideInfo is reassigned above and the lambda
        // can capture only effectively final variables.
        StrideInfo finalStrideInfo = strideInfo;
        mPictureImageInfo = ImageInfo.createAfterCopy(imageInfo, builder -> {
            builder.setCaptureResult(totalCaptureResult);
            builder.setStrideInfo(finalStrideInfo);
        });

        nativeCall(NATIVE_COMMAND_SET_MAIN_RESULT_PICTURE_SIZE, mMainResultPictureSize, strideInfo);
    }

    /**
     * Reports current available memory and the low-memory threshold to native code when
     * mMinorVersion is at least 1.
     */
    private void setMemoryInfo() {
        if (mMinorVersion < 1) {
            return;
        }

        ActivityManager.MemoryInfo memoryInfo = MemoryUtils.getMemoryInfo(mActivityManager);
        CLog.v(SEC_DUAL_BOKEH_V1_TAG, "processPicture: memoryInfo = {available %d, threshold %d}", memoryInfo.availMem, memoryInfo.threshold);
        nativeCall(NATIVE_COMMAND_SET_MEMORY_INFO, memoryInfo.availMem, memoryInfo.threshold);
    }

    /**
     * Forwards the night-process result from the bundle, or null when the bundle has none. The
     * call is made in both cases.
     */
    private void setNightResultInfo(ExtraBundle extraBundle) {
        byte[] nightInfo = null;
        if (extraBundle.get(ExtraBundle.NIGHT_INFO_PROCESS_RESULT) != null) {
            nightInfo = extraBundle.get(ExtraBundle.NIGHT_INFO_PROCESS_RESULT);
        }

        // The cast makes a null array travel as one null argument; an uncast null passed to a
        // varargs parameter would be taken as the argument array itself.
        nativeCall(NATIVE_COMMAND_SET_NIGHT_RESULT_INFO, (Object) nightInfo);
    }

    /**
     * The hint from the bundle takes priority. Without it, the capture result's over-heat hint is
     * used, or 0 when that is absent too.
     */
    private void setOverHeatLevel(TotalCaptureResult totalCaptureResult, ExtraBundle extraBundle) {
        if (mMinorVersion < 1) {
            return;
        }

        Integer overHeatHint = extraBundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        if (overHeatHint == null) {
            overHeatHint = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_OVER_HEAT_HINT)).orElse(0);
        }
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPicture: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    /**
     * Copies the capture result's dual preview info into a direct buffer for native code. A
     * missing value is only logged.
     */
    private void setPreviewInfo(TotalCaptureResult totalCaptureResult) {
        if (mMinorVersion < 1) {
            return;
        }

        byte[] previewInfo = SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_BOKEH_DUAL_PREVIEW_INFO);
        if (previewInfo != null) {
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(previewInfo.length);
            byteBuffer.put(previewInfo);
            DirectBuffer previewInfoBuffer = DirectBuffer.wrap(byteBuffer, false);

            nativeCall(NATIVE_COMMAND_SET_PREVIEW_INFO, previewInfoBuffer);
        } else {
            CLog.e(SEC_DUAL_BOKEH_V1_TAG, "processPicture - Preview info is null.");
        }
    }

    /**
     * Derives the ds mode and the main and sub frame counts from the dynamic-shot hint. Night
     * dual-bokeh modes force a main count of 1. Ds mode 49 takes the sub count from the hint's
     * main count. Other modes pass the hint's sub count through CalculationUtils.ifPositive with
     * DEFAULT_SUB_COUNT.
     */
    private void setShotMode(final TotalCaptureResult totalCaptureResult) {
        int dsHint = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        int dsMode = DynamicShotUtils.getDsMode(dsHint);
        mMainCnt = DynamicShotUtils.isDualBokehNightDsMode(dsMode) ? 1 : DynamicShotUtils.getDsPicMainCount(dsHint);
        mSubCnt = (dsMode == 49)
                ? DynamicShotUtils.getDsPicMainCount(dsHint)
                : CalculationUtils.ifPositive(DynamicShotUtils.getDsPicSubCount(dsHint), DEFAULT_SUB_COUNT);
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPicture - dsMode(0x%X), main cnt : %d, sub cnt : %d", dsMode, mMainCnt, mSubCnt);
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, dsMode, new int[]{mMainCnt, mSubCnt});
    }

    /**
     * Copies a sub-camera frame into mSubResultBuffer, reallocating when the capacity differs, and
     * records its size and image info for sendNextNode.
     */
    private void setSubResultBuffer(ImageBuffer inputBuffer) {
        ImageInfo imageInfo = inputBuffer.getImageInfo();
        TotalCaptureResult totalCaptureResult = imageInfo.getCaptureResult();
        Size size = Objects.requireNonNull(imageInfo.getSize());

        int bufferSize = ImageUtils.getNV21BufferSize(size, imageInfo.getStrideInfo());

        // Store current result to pictureImageInfo
        mSubResultPictureSize = new Size(size.getWidth(), size.getHeight());
        mSubPictureImageInfo = ImageInfo.createAfterCopy(imageInfo, builder -> builder.setCaptureResult(totalCaptureResult));

        if ((mSubResultBuffer == null) || (mSubResultBuffer.capacity() != bufferSize)) {
            Optional.ofNullable(mSubResultBuffer)
                    .ifPresent(DirectBuffer::release);
            mSubResultBuffer = DirectBuffer.allocate(bufferSize);
        }
        mSubResultBuffer.rewind();
        inputBuffer.get(mSubResultBuffer);
        mSubResultBuffer.rewind();
    }

    /**
     * Pushes the depth and confidence images carried in the bundle the first time each appears in
     * a capture. Later frames with the same entries are skipped until sendNextNode clears the
     * flags.
     */
    private void setTofAndConfidenceData(ExtraBundle extraBundle) {
        Optional.ofNullable(extraBundle.get(ExtraBundle.MULTI_PICTURE_DATA_TOF_DEPTH))
                .ifPresent(img ->
                {
                    if (!mSkipDepth) {
                        nativeCall(NATIVE_COMMAND_SET_TOF_DATA, img, img.getImageInfo().getSize(), img.getImageInfo().getTimestamp());
                        mSkipDepth = true;
                    }
                });

        Optional.ofNullable(extraBundle.get(ExtraBundle.MULTI_PICTURE_DATA_CONFIDENCE))
                .ifPresent(img ->
                {
                    if (!mSkipConfidenceMap) {
                        nativeCall(NATIVE_COMMAND_SET_CONFIDENCE_DATA, img, img.getImageInfo().getSize(), img.getImageInfo().getTimestamp());
                        mSkipConfidenceMap = true;
                    }
                });
    }

    /**
     * Releases all three direct buffers and resets cached levels and counters, so the next
     * initialization starts with fresh allocations and zeroed settings.
     */
    @Override
    protected synchronized void onDeinitialized() {
        if (mBokehResultBuffer != null) {
            mBokehResultBuffer.release();
            mBokehResultBuffer = null;
        }
        if (mMainResultBuffer != null) {
            mMainResultBuffer.release();
            mMainResultBuffer = null;
        }
        if (mSubResultBuffer != null) {
            mSubResultBuffer.release();
            mSubResultBuffer = null;
        }

        mSefNodeParamMap.clear();
        mMainFrameCount = 0;
        mBokehBlurLevel = 0;
        mBokehRelightLevel = 0;
        mBokehEffectType = 0;
        mBokehEffectLevel = 0;
        mBokehSkinSoftLevel = 0;
        mBokehFaceColorLevel = 0;
        mMainCnt = 0;
        mSubCnt = 0;
    }

    /**
     * Order matters: the native INIT must succeed first, and a failure throws so the node does not
     * initialize. The camera id, dual calibration and, when available, TOF calibration follow, and
     * only then does the base class finish initialization.
     */
    @Override
    protected void onInitialized(Map<Command<?>, Object[]> optionalCommands) {
        if (!nativeCall(NATIVE_COMMAND_INIT)) {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }

        // Set cameraId
        setCameraId(mCameraId);

        // Set dual calibration data
        if (mDualCalibration != null) {
            // Command arguments are DirectBuffer, so the calibration bytes are first copied into a
            // direct ByteBuffer.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(mDualCalibration.length);
            byteBuffer.put(mDualCalibration);
            DirectBuffer calibrationBuffer = DirectBuffer.wrap(byteBuffer, false);
            nativeCall(NATIVE_COMMAND_SET_CALIBRATION_DATA, calibrationBuffer);
        } else {
            CLog.e(SEC_DUAL_BOKEH_V1_TAG, "mDualCalibration is null on onInitialized");
        }

        // Set Tof data
        if ((mTofCalibration != null) && mAvailableTofData) {
            ByteBuffer calibrationBuffer = ByteBuffer.allocateDirect(mTofCalibration.length);
            calibrationBuffer.put(mTofCalibration);
            DirectBuffer tofBuffer = DirectBuffer.wrap(calibrationBuffer, false);
            nativeCall(NATIVE_COMMAND_SET_TOF_CALIBRATION_DATA, tofBuffer);
        } else {
            CLog.e(SEC_DUAL_BOKEH_V1_TAG, "mTofCalibration is fail on onInitialized, mAvailableTofData : " + mAvailableTofData
                    + ", mTofCalibration : " + ((mTofCalibration == null) ? "null" : mTofCalibration.length));
        }

        mMainFrameCount = 0;
        super.onInitialized(optionalCommands);
    }

    /**
     * Entry point for each YUV frame of a capture. It returns null until the last required input
     * arrives, and then returns the bokeh image. It also returns null after a reported error.
     */
    @Override
    public ImageBuffer processPictureYuv(final ImageBuffer inputBuffer, final ExtraBundle extraBundle) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPicture E - picture %s", inputBuffer);
        ImageInfo imageInfo = inputBuffer.getImageInfo();
        TotalCaptureResult totalCaptureResult = imageInfo.getCaptureResult();
        Size size = Objects.requireNonNull(imageInfo.getSize());
        // Depth and confidence data are pushed first, from any frame, before the frame's role is
        // decided.
        setTofAndConfidenceData(extraBundle);
        StrideInfo strideInfo = imageInfo.getStrideInfo();
        boolean isMainCamera;

        Integer sensorStreamType = null;
        // The sensor stream type is read only when sensor crop is supported. It selects the active
        // array size and is forwarded in setBokehExtraInfo.
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            sensorStreamType = SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SENSOR_STREAM_TYPE);
        }

        try {
            Integer dsHint = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
            int dsMode = DynamicShotUtils.getDsMode(dsHint);
            String physicalId = this.mMainPhysicalId;
            // in ds mode 49 the main/sub roles of the physical ids are swapped
            isMainCamera = (physicalId != null && physicalId.equals(imageInfo.getPhysicalId()) ? 1 : 0) != (dsMode == 49 ? 1 : 0);
            CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPicture - [%s] Current PhysicalId : %s (MainPhysicalId : %s), CurrentYuvCount : %d/%d",
                    isMainCamera ? "Main" : "Sub", inputBuffer.getImageInfo().getPhysicalId()
                    , this.mMainPhysicalId, getCurrentYuvInputCount(), getRequiredYuvInputCount());

            // Set capture metadata info
            setCaptureMetadataInfo(isMainCamera, strideInfo, totalCaptureResult);

            // Shot mode is sent on the first input of each capture, so the counts are known before
            // processBokehCapture checks mSubCnt.
            if (getCurrentYuvInputCount() == 1) {
                //Set Shot Mode
                setShotMode(totalCaptureResult);
            }

            if (isMainCamera) {
                mMainFrameCount++;
                // Only the first main frame triggers the heavy setup. Extra main frames in a
                // multi-frame capture still go to native code below but do not rerun it.
                if (mMainFrameCount == 1) {
                    // Face and focus rectangles and the LTM zoom ratio are computed relative to
                    // this rect. Ds mode 49 replaces it with the crop region.
                    Rect activeRect = mCamCapability.getSensorInfoActiveArraySize(sensorStreamType);
                    // ds mode 49 uses the scaler crop region
                    if (dsMode == 49) {
                        activeRect = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_CROP_REGION))
                                .orElse(SemCaptureResult.get(totalCaptureResult, CaptureResult.SCALER_CROP_REGION));
                    }
                    setOverHeatLevel(totalCaptureResult, extraBundle);
                    setMemoryInfo();
                    setPreviewInfo(totalCaptureResult);
                    setAfMode(totalCaptureResult);
                    setMainResultBufferAndSize(inputBuffer, extraBundle, dsMode);

                    // Set defocus info
                    setFaceInfo(totalCaptureResult, activeRect, imageInfo.getSize());
                    setFocusInfo(size, activeRect, totalCaptureResult);

                    // Set night result info
                    setNightResultInfo(extraBundle);

                    // Set local tm info
                    setLocalTmInfo(activeRect, totalCaptureResult);
                }
            } else {
                // Sub frames update the stored sub buffer and the bokeh state on every arrival.
                setSubResultBuffer(inputBuffer);
                setBokehState(Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_BOKEH_STATE)).orElse(0));
            }

            // Set bokeh data
            setBokehExtraInfo(inputBuffer, extraBundle, sensorStreamType, isMainCamera, totalCaptureResult);

            // Set buffer for capture process
            boolean success = nativeCall(NATIVE_COMMAND_SET_BUFFER_INFO, inputBuffer, size, isMainCamera);
            // The error is reported through the node callback with the ERROR callback id, and no
            // output is produced for this frame.
            if (!success) {
                CLog.e(SEC_DUAL_BOKEH_V1_TAG, "processPicture X: failed to set buffer");
                mNodeCallback.onError(NATIVE_CALLBACK_ERROR);
                return null;
            }

            // Only the last required input triggers the blur. Earlier inputs fall through and
            // return null.
            if (isMaxYuvInputCount()) {
                ImageBuffer bokehImageBuffer = processBokehCapture(extraBundle);
                CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPicture X");
                return bokehImageBuffer;
            }
        } catch (InvalidOperationException e) {
            // Catches InvalidOperationException raised while pushing data to native code, reports
            // it like a failed buffer set, and returns null.
            CLog.e(SEC_DUAL_BOKEH_V1_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError(NATIVE_CALLBACK_ERROR);
            return null;
        }
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "processPicture X");
        return null;
    }

    /**
     * Refreshes capability-derived flags and clears collected blobs. Camera id and calibration are
     * resent only when the parsed camera id differs from the current one, and the main frame
     * counter restarts.
     */
    @Override
    public synchronized void reconfigure(Object initParamObj) {
        super.reconfigure(initParamObj);

        DualBokehInitParam initParam = (DualBokehInitParam) initParamObj;
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "reconfigure - %s", initParam);
        mMainPhysicalId = initParam.camCapability.getSamsungLogicalMultiCameraMainPhysicalId();
        mIsBokehRelightSupport = initParam.camCapability.getSamsungFeatureBokehRelightAvailable();
        mIsBokehEffectSupport = initParam.camCapability.getSamsungFeatureBokehSpecialEffectAvailable();
        mAvailableFlipMode = initParam.camCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.camCapability;
        mSefNodeParamMap.clear();

        int cameraId = Integer.parseInt(initParam.camCapability.getCameraId());
        if (mCameraId != cameraId) {
            mCameraId = cameraId;
            setCameraId(mCameraId);

            // Set calibration data
            mDualCalibration = initParam.camCapability.getSamsungLogicalMultiCameraDualCalibration();
            if (mDualCalibration != null) {
                ByteBuffer byteBuffer = ByteBuffer.allocateDirect(mDualCalibration.length);
                byteBuffer.put(mDualCalibration);
                DirectBuffer calibrationBuffer = DirectBuffer.wrap(byteBuffer, false);
                nativeCall(NATIVE_COMMAND_SET_CALIBRATION_DATA, calibrationBuffer);
            } else {
                CLog.e(SEC_DUAL_BOKEH_V1_TAG, "mDualCalibration is null on reconfigure");
            }

            // Set tof data
            mTofCalibration = initParam.camCapability.getSamsungDepthCalibration(mMainPhysicalId);
            if (mTofCalibration != null && mAvailableTofData) {
                ByteBuffer calibrationBuffer = ByteBuffer.allocateDirect(mTofCalibration.length);
                calibrationBuffer.put(mTofCalibration);
                DirectBuffer tofBuffer = DirectBuffer.wrap(calibrationBuffer, false);
                nativeCall(NATIVE_COMMAND_SET_TOF_CALIBRATION_DATA, tofBuffer);
            } else {
                CLog.w(SEC_DUAL_BOKEH_V1_TAG, "mTofCalibration fail on reconfigure, mAvailableTofData : " + mAvailableTofData
                        + ", mTofCalibration : " + ((mTofCalibration == null) ? "null" : mTofCalibration.length));
            }
        }
        mMainFrameCount = 0;
    }

    @Override
    public void release() {
        super.release();
        mDualCalibration = null;
        mTofCalibration = null;
    }

    /**
     * Preview result metadata is ignored by this node.
     */
    @Override
    public void setPreviewResultMeta(byte[] result) {
    }

    /**
     * Each picture setter stores its value for the matching getter and forwards it with
     * tryNativeCall. setBokehExtraInfo calls them on every frame with values from the capture
     * result.
     */
    @Override
    public void setBokehBlurLevel(int level) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setBokehBlurLevel " + level);
        mBokehBlurLevel = level;
        tryNativeCall(NATIVE_COMMAND_SET_PICTURE_BLUR_LEVEL, level);
    }

    @Override
    public void setBokehEffectLevel(int level) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setBokehEffectLevel " + level);
        mBokehEffectLevel = level;
        tryNativeCall(NATIVE_COMMAND_SET_PICTURE_EFFECT_LEVEL, level);
    }

    @Override
    public void setBokehEffectType(int type) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setBokehEffectType " + type);
        mBokehEffectType = type;
        tryNativeCall(NATIVE_COMMAND_SET_PICTURE_EFFECT_TYPE, type);
    }

    @Override
    public void setBokehRelightLevel(int level) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setBokehRelightLevel " + level);
        mBokehRelightLevel = level;
        tryNativeCall(NATIVE_COMMAND_SET_RELIGHT_LEVEL, level);
    }

    /**
     * The bokeh state is forwarded but not stored, so there is no matching getter.
     */
    @Override
    public void setBokehState(int bokehState) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setBokehState " + bokehState);
        tryNativeCall(NATIVE_COMMAND_SET_BOKEH_STATE, bokehState);
    }

    /**
     * Does not update mCameraId; callers keep that field in step themselves.
     */
    @Override
    public void setCameraId(int id) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setCameraId " + id);
        tryNativeCall(NATIVE_COMMAND_SET_CAMERA_ID, id);
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setDeviceOrientation " + deviceOrientation);
        mDeviceOrientation = deviceOrientation;
        tryNativeCall(NATIVE_COMMAND_ORIENTATION, deviceOrientation);
    }

    @Override
    public void setFaceColorLevel(int level) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setFaceColorLevel " + level);
        mBokehFaceColorLevel = level;

        tryNativeCall(NATIVE_COMMAND_SET_PICTURE_FACE_COLOR_LEVEL, level);
    }

    /**
     * Flip mode is forwarded without logging or storing.
     */
    @Override
    public void setFlipMode(int flipMode) {
        tryNativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flipMode);
    }

    @Override
    public void setSkinSoftenLevel(int level) {
        CLog.i(SEC_DUAL_BOKEH_V1_TAG, "setPictureSkinSoftenLevel " + level);
        mBokehSkinSoftLevel = level;

        tryNativeCall(NATIVE_COMMAND_SET_PICTURE_SKIN_SOFTEN_LEVEL, level);
    }

    /**
     * Getters return the last value passed to the matching setter, or 0 after onDeinitialized, not
     * a value read back from native code.
     */
    @Override
    public int getBokehBlurLevel() {
        return mBokehBlurLevel;
    }

    @Override
    public int getBokehEffectLevel() {
        return mBokehEffectLevel;
    }

    @Override
    public int getBokehEffectType() {
        return mBokehEffectType;
    }

    @Override
    public int getBokehRelightLevel() {
        return mBokehRelightLevel;
    }

    /**
     * Returns the last orientation given to setDeviceOrientation. onDeinitialized does not reset
     * it.
     */
    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    @Override
    public int getFaceColorLevel() {
        return mBokehFaceColorLevel;
    }

    @Override
    public int getSkinSoftenLevel() {
        return mBokehSkinSoftLevel;
    }

}
