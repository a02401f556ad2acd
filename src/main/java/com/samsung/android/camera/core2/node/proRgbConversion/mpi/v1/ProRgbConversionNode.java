/*
 * Converts a raw capture into a YUV_420_888 image with a native library that is driven through
 * numbered commands. processPictureRaw first calls prepareCapture, which pushes per-capture
 * settings from the capture result, the extra bundle and the device to native, and then sends the
 * input, raw and YUV sizes. It then calls makeProRgbConversion, which runs the conversion command
 * and wraps the returned buffer. Native callbacks fill the debug info, processed raw frame and DNG
 * metadata fields, and the conversion step reads them back to attach to the output info or the
 * bundle. The result sizes live in fields that prepareCapture writes and makeProRgbConversion
 * reads, so the calls must keep that order. On failure the node callback's onError is called and
 * null is returned.
 */
package com.samsung.android.camera.core2.node.proRgbConversion.mpi.v1;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.proRgbConversion.ProRgbConversionNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.MemoryUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Holds state that carries from one capture step to the next: the result sizes and the active
 * array are written in prepareCapture and read later, and the callback fields are written from
 * native.
 */
public class ProRgbConversionNode extends ProRgbConversionNodeBase {
    /**
     * Sent by setAppState. FG is used only when the camera package's own process reports
     * foreground importance, and BG in every other case.
     */
    public static final int APP_STATE_BG = 2;
    public static final int APP_STATE_FG = 1;
    /**
     * Values sent with SET_AE_INFO. They do not match the extra AE mode numbers one to one: extra
     * mode 1 becomes SHUTTER_PRIORITY (3) and extra mode 2 becomes ISO_PRIORITY (2).
     */
    private static final int AE_INFO_AUTO = 0;
    private static final int AE_INFO_ISO_PRIORITY = 2;
    private static final int AE_INFO_MANUAL = 1;
    private static final int AE_INFO_SHUTTER_PRIORITY = 3;
    /**
     * Each command pairs a numeric id with the argument classes that its nativeCall passes. The
     * type parameter is what nativeCall returns, for example Void for INIT and a DirectBuffer for
     * the conversion command.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT = new NativeNode.Command<Void>(100) {
    };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new NativeNode.Command<Integer>(
            101, Size[].class, ExtraCaptureInfo.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_AE_INFO = new NativeNode.Command<Void>(
            111, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_APP_STATE = new NativeNode.Command<Void>(
            113, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ACTIVE_ARRAY = new NativeNode.Command<Void>(
            103, Rect.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO = new NativeNode.Command<Void>(
            102, Rect[].class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE = new NativeNode.Command<Void>(
            104, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EV_COMP = new NativeNode.Command<Void>(
            112, Float.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE = new NativeNode.Command<Void>(
            110, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOOTING_MODE = new NativeNode.Command<Void>(
            105, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE = new NativeNode.Command<Void>(
            114, Integer.class) {
    };
    /**
     * Takes the input image buffer, the per-capture info and the timestamp. It yields the
     * converted YUV buffer, and null is handled as failure in makeProRgbConversion.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_PROCESS_PRO_RGB_CONVERSION = new NativeNode.Command<DirectBuffer>(
            106, DirectBuffer.class,
            ExtraCaptureInfo.class, Long.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DEVICE_STATE = new NativeNode.Command<Void>(
            107, Long.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL = new NativeNode.Command<Void>(
            108, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_MEMORY_INFO = new NativeNode.Command<Void>(
            109, Long.class, Long.class) {
    };

    /**
     * Ids under which the constructor registers handlers in mNativeCallbacks. Native code posts
     * debug info, the processed raw frame and DNG extra metadata through them.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 1;
    private static final int NATIVE_CALLBACK_PROCESSED_RAW_FRAME = 2;
    private static final int NATIVE_CALLBACK_DNG_EXTRA_METADATA = 3;
    private static final CLog.Tag MPI_PRO_RGB_CONVERSION_V1_TAG = new CLog.Tag("v1/ProRgbConversionNode");
    private final ProRgbConversionNodeBase.NodeCallback mNodeCallback;

    /**
     * Written only by the native callbacks and never cleared between captures, so each field holds
     * whatever the latest callback for its id delivered.
     */
    private byte[] mDebugInfo = null;
    private byte[] mDngExtraMetadata = null;
    private DirectBuffer mProcessedRawFrame = null;

    private final String mPackageName;
    private final ActivityManager mActivityManager;
    /**
     * True when the capability lists more than one scaler flip mode. setFaceInfo mirrors face
     * rectangles only when it is true.
     */
    private boolean mAvailableFlipMode;
    private CamCapability mCamCapability;
    /**
     * Set by setActiveArraySize and read by setFaceInfo as the width and height to mirror against.
     * setCaptureInfo calls the setter first, which makes it non-null by the time faces are
     * handled.
     */
    private Rect mSensorInfoActiveArraySize = null;
    /**
     * Both sizes are assigned the same value in prepareCapture and read afterwards by
     * makeProRgbConversion to describe its outputs.
     */
    private Size mResultRawSize;
    private Size mResultYuvSize;

    /**
     * When the sensor crop feature is on, the stream type from the result selects which active
     * array the capability returns; otherwise null is passed. A missing array throws a
     * NullPointerException, which processPictureRaw does not catch.
     */
    private Rect getActiveArraySize(TotalCaptureResult result) {
        Integer sensorStreamType = null;
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            sensorStreamType = SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        return Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(sensorStreamType));
    }

    /**
     * Collects the per-capture metadata (exposure, gains, colour matrix, crop, orientation, black
     * level, lens shading and more) that the conversion command needs, taken from the capture
     * result and the bundle.
     */
    private ExtraCaptureInfo makeExtraCaptureInfo(ExtraBundle extraBundle, TotalCaptureResult totalCaptureResult) {
        return new ExtraCaptureInfo.Builder(MPI_PRO_RGB_CONVERSION_V1_TAG, totalCaptureResult, extraBundle)
                .setCaptureEv()
                .setAwbGain()
                .setCcm()
                .setDrcGain()
                .setSensitivity()
                .setWdrSensitivity()
                .setBrightnessValue()
                .setExposureTime()
                .setWdrExposureTime()
                .setMultiFrameEv()
                .setCropRegion()
                .setJpegOrientation()
                .setSensorGyroState()
                .setSensorGain()
                .setBlackLevel()
                .setLensShading()
                .build();
    }

    /**
     * Must run after prepareCapture, because the output size comes from mResultYuvSize. Returns
     * null when native produces no buffer; otherwise it returns the wrapped YUV image and adds the
     * native side data to the bundle.
     */
    private ImageBuffer makeProRgbConversion(ImageBuffer imageBuffer, ExtraBundle extraBundle,
                                             TotalCaptureResult totalCaptureResult) {
        CLog.i(getNodeTag(), "makeProRgbConversion E");
        ImageInfo imageInfo = imageBuffer.getImageInfo();
        ExtraCaptureInfo extraCaptureInfo = makeExtraCaptureInfo(extraBundle, totalCaptureResult);

        DirectBuffer yuvOut = nativeCall(NATIVE_COMMAND_PROCESS_PRO_RGB_CONVERSION,
                imageBuffer, extraCaptureInfo, imageInfo.getTimestamp());

        if (yuvOut == null) {
            CLog.e(MPI_PRO_RGB_CONVERSION_V1_TAG, "makeProRgbConversion X: failed to make ProRgbConversion");
            return null;
        } else {
            // The output info starts as a copy of the input info, so fields not overridden here,
            // such as the timestamp, carry over. The stride is rebuilt from the result size.
            ImageInfo proRGBConversionImageInfo = ImageInfo.createAfterCopy(imageInfo,
                    (copy -> {
                        copy.setSize(mResultYuvSize);
                        copy.setFormat(ImageFormat.YUV_420_888);
                        copy.setExtraDebugInfoApp4(mDebugInfo);
                        copy.setStrideInfo(new StrideInfo(mResultYuvSize));
                    }));

            ImageBuffer proRgbConversionOut = ImageBuffer.wrap(yuvOut, proRGBConversionImageInfo);
            // Written only on success, so a failed conversion leaves the bundle's capture type
            // unchanged.
            extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);

            // Set processed raw frame from native
            ImageInfo processedRawFrameImageInfo = ImageInfo.createAfterCopy(proRGBConversionImageInfo,
                    (copy -> {
                        copy.setSize(mResultRawSize);
                        copy.setFormat(ImageFormat.FLEX_RGB_888);
                        copy.setStrideInfo(new StrideInfo(mResultRawSize));
                    }));
            // Resets the frame's position to the start before it is wrapped, so a consumer reads
            // the whole frame even if the buffer was read before.
            if (mProcessedRawFrame != null) {
                mProcessedRawFrame.rewind();
            }
            // Each DNG item is put into the bundle only when its callback has supplied a value; a
            // null field leaves that key untouched.
            Optional.ofNullable(mProcessedRawFrame).ifPresent(
                    frame -> extraBundle.put(ExtraBundle.DNG_DATA_PROCESSED_RAW_FRAME,
                            ImageBuffer.wrap(frame, processedRawFrameImageInfo)));
            Optional.ofNullable(mDngExtraMetadata).ifPresent(
                    metadata -> extraBundle.put(ExtraBundle.DNG_DATA_DNG_EXTRA_METADATA, metadata));

            CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "makeProRgbConversion X");
            return proRgbConversionOut;
        }
    }

    /**
     * Pushes every per-capture setting to native before the prepare command, and fixes the result
     * sizes that the conversion step will use.
     */
    private void prepareCapture(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        ImageInfo imageInfo = imageBuffer.getImageInfo();
        TotalCaptureResult totalCaptureResult = Objects.requireNonNull(imageInfo.getCaptureResult());

        // Adds the node's capability only when the caller has not already put one in the bundle;
        // an existing value is kept.
        if (extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY) == null) {
            extraBundle.put(ExtraBundle.INFO_CAMCAPABILITY, mCamCapability);
        }

        setCaptureInfo(totalCaptureResult, extraBundle);

        // Prefers the explicit raw size and otherwise falls back to the capture size. If the
        // bundle has neither, both result sizes become null.
        mResultRawSize = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_RESULT_RAW_SIZE))
                .orElse(extraBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE));
        mResultYuvSize = mResultRawSize;

        CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "[processPicture] prepareCapture: ResultRawSize = %s" +
                " ResultYuvSize = %s", mResultRawSize, mResultYuvSize);
        // The order is input size, raw result size, YUV result size. Today the last two are equal.
        Size[] sizes = {imageInfo.getSize(), mResultRawSize, mResultYuvSize};

        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(MPI_PRO_RGB_CONVERSION_V1_TAG,
                totalCaptureResult, extraBundle).setZoomRatio()
                .setCaptureEv()
                .setRunningPhysicalId()
                .setSensorName()
                .setBayerType()
                .setRawSensorInfo()
                .setStrideInfo(imageInfo.getStrideInfo())
                .build();

        // The Integer that native returns here is not checked.
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, sizes, extraCaptureInfo);
    }

    /**
     * Stores the array as well as sending it, because setFaceInfo needs its dimensions later in
     * the same setCaptureInfo pass.
     */
    private void setActiveArraySize(TotalCaptureResult totalCaptureResult) {
        mSensorInfoActiveArraySize = getActiveArraySize(totalCaptureResult);
        nativeCall(NATIVE_COMMAND_SET_ACTIVE_ARRAY, mSensorInfoActiveArraySize);
    }

    private void setAeInfo(TotalCaptureResult totalCaptureResult) {
        // A missing AE mode defaults to ON and a missing extra mode defaults to 0, so a result
        // with neither gives AE_INFO_AUTO.
        final int aeMode = Optional.ofNullable(
                SemCaptureResult.get(totalCaptureResult, CaptureResult.CONTROL_AE_MODE)).orElse(CaptureResult.CONTROL_AE_MODE_ON);

        final int extraAe = Optional.ofNullable(
                SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_AE_EXTRA_MODE)).orElse(0);

        int aeInfo;

        // AE mode OFF means manual whatever the extra mode says. A missing AE mode counts as ON, so
        // it falls through to the extra mode. Extra mode 2 maps to ISO priority, 1 to shutter
        // priority (constant 3), and anything else to auto.
        if (aeMode == CaptureResult.CONTROL_AE_MODE_OFF) {
            aeInfo = AE_INFO_MANUAL;
        } else if (extraAe == 2) {
            aeInfo = AE_INFO_ISO_PRIORITY;
        } else if (extraAe == 1) {
            aeInfo = AE_INFO_SHUTTER_PRIORITY;
        } else {
            aeInfo = AE_INFO_AUTO;
        }

        nativeCall(NATIVE_COMMAND_SET_AE_INFO, aeInfo);
    }

    /**
     * For any other package it returns without sending anything, so native keeps whatever app
     * state it had. A null process list or no foreground match leaves the state at BG.
     */
    private void setAppState() {
        if (!mPackageName.equals("com.sec.android.app.camera")) {
            return;
        }

        int appState = APP_STATE_BG;

        List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();

        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        process.processName.equals(mPackageName)) {
                    appState = APP_STATE_FG;
                    break;
                }
            }
        }

        nativeCall(NATIVE_COMMAND_SET_APP_STATE, appState);
    }

    /**
     * The order matters in one place: setActiveArraySize must run before setFaceInfo, because
     * mirroring reads the stored active array.
     */
    private void setCaptureInfo(TotalCaptureResult totalCaptureResult, ExtraBundle extraBundle) {
        setDynamicShotMode(totalCaptureResult);
        setDeviceState(totalCaptureResult);
        setLinearCompressionMode(extraBundle);
        setEvComp(totalCaptureResult, extraBundle);
        setShootingMode(totalCaptureResult);
        setFlipMode(totalCaptureResult);
        setActiveArraySize(totalCaptureResult);
        setOverHeatLevel(totalCaptureResult, extraBundle);
        setMemoryInfo();
        setAeInfo(totalCaptureResult);
        setAppState();
        setFaceInfo(totalCaptureResult);
    }

    /**
     * Sent only on foldable devices. A missing state value is sent as 0.
     */
    private void setDeviceState(TotalCaptureResult totalCaptureResult) {
        if (mCamCapability.getSamsungFeatureFoldable()) {
            final long deviceState = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult,
                    SemCaptureResult.CONTROL_DEVICE_STATE)).orElse(0L);
            CLog.d(MPI_PRO_RGB_CONVERSION_V1_TAG, "setDeviceState: deviceState = 0x%X", deviceState);
            nativeCall(NATIVE_COMMAND_SET_DEVICE_STATE, deviceState);
        }
    }

    /**
     * The hint from the result is turned into a mode by DynamicShotUtils, and native always
     * receives a value.
     */
    private void setDynamicShotMode(TotalCaptureResult totalCaptureResult) {
        final int dsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(totalCaptureResult,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
        CLog.d(MPI_PRO_RGB_CONVERSION_V1_TAG, "setDynamicShotMode: dsMode = 0x%X", dsMode);
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, dsMode);
    }

    private void setEvComp(TotalCaptureResult totalCaptureResult, ExtraBundle extraBundle) {
        final float evComp;
        int aeMode = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, CaptureResult.CONTROL_AE_MODE))
                .orElse(CaptureResult.CONTROL_AE_MODE_ON);
        // With AE mode ON (also the default when missing), the app's EV value from the bundle is
        // used, defaulting to 0. Otherwise the result's step count is scaled by the capability
        // step. For example, 3 steps times a 1/3 step gives 1.0.
        if (aeMode == CaptureResult.CONTROL_AE_MODE_ON) {
            evComp = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_EV_COMP)).orElse(0.0f);
        } else {
            int evCompensationValue = Optional.ofNullable(
                            SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_EV_COMPENSATION_VALUE))
                    .orElse(0);
            // Throws a NullPointerException when the capability has no compensation step. It is
            // reached only when AE is not ON.
            evComp = evCompensationValue * Objects.requireNonNull(
                    mCamCapability.getControlAeCompensationStep()).floatValue();
        }

        nativeCall(NATIVE_COMMAND_SET_EV_COMP, evComp);
    }

    /**
     * Sends nothing when the result has no flip mode, so native keeps any earlier value.
     */
    private void setFlipMode(TotalCaptureResult totalCaptureResult) {
        Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_FLIP_MODE))
                .ifPresent(flipMode -> nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flipMode));
    }

    /**
     * The bundle value is cast to the enum. A missing entry falls back to DEFAULT, and native
     * receives the enum's integer value.
     */
    private void setLinearCompressionMode(ExtraBundle extraBundle) {
        PrivateMetadata.DngLinearCompressionMode linearCompressionMode = Optional.ofNullable(
                (PrivateMetadata.DngLinearCompressionMode) extraBundle.get(ExtraBundle.DNG_INFO_LINEAR_COMPRESSION_MODE)).orElse(
                PrivateMetadata.DngLinearCompressionMode.DEFAULT);
        CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "setLinearCompressionMode: linearCompressionMode = "
                + linearCompressionMode);
        nativeCall(NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE, linearCompressionMode.getValue());
    }

    private void setMemoryInfo() {
        // Sends the current available and total memory in bytes, as ActivityManager reports them,
        // so native sees the conditions at each capture.
        ActivityManager.MemoryInfo memoryInfo = MemoryUtils.getMemoryInfo(mActivityManager);
        CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "setMemoryInfo: memoryInfo = {available %d, total %d}",
                memoryInfo.availMem, memoryInfo.totalMem);
        nativeCall(NATIVE_COMMAND_SET_MEMORY_INFO, memoryInfo.availMem, memoryInfo.totalMem);
    }

    /**
     * The bundle's realtime hint takes priority. If the bundle is null or has no hint, the
     * result's hint is used, and then 0; for example, no bundle hint and a result hint of 2 sends
     * 2. The fallback is computed even when it goes unused.
     */
    private void setOverHeatLevel(CaptureResult totalCaptureResult, ExtraBundle extraBundle) {
        final Integer overHeatHint = Optional.ofNullable(extraBundle).map(
                        bundle -> bundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT))
                .orElse(Optional.ofNullable(SemCaptureResult.get(totalCaptureResult,
                        SemCaptureResult.CONTROL_OVER_HEAT_HINT)).orElse(0));
        CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "setOverHeatLevel: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    /**
     * A missing shooting mode is sent as 0.
     */
    private void setShootingMode(TotalCaptureResult totalCaptureResult) {
        int shootingMode = Optional.ofNullable(
                        SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_SHOOTING_MODE))
                .orElse(0);
        CLog.d(MPI_PRO_RGB_CONVERSION_V1_TAG, "setShootingMode: shootingMode = %d", shootingMode);
        nativeCall(NATIVE_COMMAND_SET_SHOOTING_MODE, shootingMode);
    }

    /**
     * Registers the three native callback handlers before anything else, then reads the
     * capability, flip support, activity manager and package name from the init params. A null
     * callback is rejected after the handlers are registered.
     */
    public ProRgbConversionNode(ProRgbConversionNodeBase.ProRgbConversionInitParam initParam,
                                ProRgbConversionNodeBase.NodeCallback callback) {
        super(4600100, MPI_PRO_RGB_CONVERSION_V1_TAG, true);

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] data, Void secondData, Void thirdData) {
                if (data != null) {
                    CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "ProRgbConversionDebugInfoNativeCallback: debugInfo size="
                            + data.length);
                    // Stores a private copy, so later changes to the array native passed in do not
                    // reach mDebugInfo.
                    mDebugInfo = new byte[data.length];
                    System.arraycopy(data, 0, mDebugInfo, 0, data.length);
                } else {
                    CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "ProRgbConversionDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_PROCESSED_RAW_FRAME, new NativeNode.NativeCallback<DirectBuffer, Void, Void>() {
            @Override
            public void onPostEventFromNative(DirectBuffer data, Void secondData, Void thirdData) {
                if (data != null) {
                    CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "ProRgbConversionProcessedRawFrameNativeCallback: " +
                            "processedRawFrame size=" + data.capacity());
                    // Unlike the byte array callbacks, the buffer is kept by reference rather than
                    // copied.
                    mProcessedRawFrame = data;
                } else {
                    CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "ProRgbConversionProcessedRawFrameNativeCallback: " +
                            "processedRawFrame is null.");
                    mProcessedRawFrame = null;
                }
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DNG_EXTRA_METADATA, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] data, Void secondData, Void thirdData) {
                if (data != null) {
                    CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "ProRgbConversionDngExtraMetadataNativeCallback: dngExtraMetadata size="
                            + data.length);
                    // Copies the metadata into a new array, as the debug info handler does.
                    mDngExtraMetadata = new byte[data.length];
                    System.arraycopy(data, 0, mDngExtraMetadata, 0, data.length);
                } else {
                    CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "ProRgbConversionDngExtraMetadataNativeCallback: dngExtraMetadata is null.");
                    mDngExtraMetadata = null;
                }
            }
        });

        ConditionChecker.checkNotNull(callback, "callback");
        mCamCapability = initParam.getCamCapability();
        // More than one flip mode counts as flip support; a single mode or none disables face
        // mirroring.
        mAvailableFlipMode = mCamCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mNodeCallback = callback;
        Context context = initParam.getContext();
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageName = context.getPackageName();
    }

    /**
     * INIT is sent before the base class handles the cached commands.
     */
    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> cachedCommands) {
        nativeCall(NATIVE_COMMAND_INIT);
        super.onInitialized(cachedCommands);
    }

    /**
     * Adds nothing to the base class; the callback fields keep their last values.
     */
    @Override
    public void deinitialize() {
        super.deinitialize();
    }

    /**
     * Returns the converted YUV image, or null after calling onError.
     */
    @Override
    public ImageBuffer processPictureRaw(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "processPicture E");
        ImageInfo imageInfo = imageBuffer.getImageInfo();
        // Sits outside the try block, so a missing capture result throws a NullPointerException to
        // the caller and onError is not called.
        TotalCaptureResult totalCaptureResult = Objects.requireNonNull(imageInfo.getCaptureResult());
        try {
            prepareCapture(imageBuffer, extraBundle);

            ImageBuffer outputBuffer = makeProRgbConversion(imageBuffer, extraBundle, totalCaptureResult);

            if (outputBuffer == null) {
                mNodeCallback.onError(extraBundle);
                CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "processPicture X: result is invalid");
                return null;
            } else {
                CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "processPicture X");
                return outputBuffer;
            }
        } catch (InvalidOperationException | IllegalArgumentException e) {
            CLog.e(MPI_PRO_RGB_CONVERSION_V1_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError(extraBundle);
        }
        return null;
    }

    @Override
    public void reconfigure(Object param) {
        super.reconfigure(param);
        ProRgbConversionNodeBase.ProRgbConversionInitParam initParam = (ProRgbConversionNodeBase.ProRgbConversionInitParam) param;
        CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG, "reconfigure - %s", initParam);
        mCamCapability = initParam.getCamCapability();
        boolean available = mCamCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mAvailableFlipMode = available;
        nativeCall(NATIVE_COMMAND_INIT);
    }

    /**
     * Public, but it relies on mSensorInfoActiveArraySize. If mirroring is needed before
     * setActiveArraySize has run, reading the width throws. With no faces in the result, nothing
     * is sent.
     */
    public void setFaceInfo(TotalCaptureResult totalCaptureResult) {
        Face[] faces = SemCaptureResult.get(totalCaptureResult, CaptureResult.STATISTICS_FACES);
        if (faces == null) {
            CLog.w(MPI_PRO_RGB_CONVERSION_V1_TAG,
                    "[processPicture] setFaceInfo: faces is null");
            return;
        }

        // Mirroring needs both flip support and a flip mode of 1 in the result; a missing flip
        // mode means no mirroring.
        boolean mirror =
                mAvailableFlipMode && Objects.equals(SemCaptureResult.get(totalCaptureResult,
                        SemCaptureResult.SCALER_FLIP_MODE), Integer.valueOf(1));
        Rect[] bounds = new Rect[faces.length];
        CLog.i(MPI_PRO_RGB_CONVERSION_V1_TAG
                , "[processPicture] setFaceInfo: face num=" + faces.length);
        for (int i = 0; i < bounds.length; i++) {
            bounds[i] = faces[i].getBounds();
            if (mirror) {
                CalculationUtils.convertRectToHorizontalFlippedRect(bounds[i],
                        new Size(mSensorInfoActiveArraySize.width(), mSensorInfoActiveArraySize.height()));
            }
        }
        // The cast makes the Rect array a single argument instead of spreading it across the
        // varargs parameter.
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, (Object) bounds);
    }
}
