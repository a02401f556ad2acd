/*
 * Wraps a native beauty library as a camera processing node: each setter caches a value and
 * forwards it to native as a numbered command, mostly through three property commands that take an
 * id from CameraProperty, BeautyProperty or ReshapeProperty plus a value. Native code reports back
 * through three registered callbacks, for face data, debug bytes and preview results. The
 * lifecycle runs onInitialized, which prepares and then initializes the library in video or photo
 * form, then processPreview and processPictureYuv per frame, reconfigure when parameters change,
 * and deinitialize, which clears cached levels. Picture processing first pushes capture-result
 * metadata to native, then runs the capture command and attaches the debug bytes that the debug
 * callback stored.
 */
package com.samsung.android.camera.core2.node.beauty.samsung.v4;

import android.graphics.Point;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.beauty.samsung.SecBeautyNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.FloatingFeatureUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.camera.core2.util.StringUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class SecBeautyNode extends SecBeautyNodeBase {
    private static final CLog.Tag SEC_BEAUTY_V4_TAG = new CLog.Tag("V4/SecBeautyNode");
    /**
     * Each command is identified by its first number; the listed classes give its argument types
     * and the type parameter its result type. The three property commands take an (id, value)
     * pair, where the id comes from one of the enums below.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_BEAUTY_PROPERTY = new NativeNode.Command<Void>(0, Integer.class, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_RESHAPE_PROPERTY = new NativeNode.Command<Void>(1, Integer.class, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_CAMERA_PROPERTY = new NativeNode.Command<Void>(2, Integer.class, Integer.class) {};
    /**
     * Single-argument commands carry the value alone, with no property id.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SW_FACE_DETECTION_MODE = new NativeNode.Command<Void>(10, Boolean.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_PRO_LIGHTING_TYPE = new NativeNode.Command<Void>(11, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_PREPARE_INIT = new NativeNode.Command<Void>(99, Boolean.class) {};
    /**
     * Commands from here on return Boolean; onInitialized, reconfigure and both process methods
     * treat a false result as failure.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT = new NativeNode.Command<Boolean>(100, Size.class, Integer.class, Integer.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_BEAUTY = new NativeNode.Command<Boolean>(101, Long.class, StrideInfo.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_BEAUTY_FOR_CAPTURE = new NativeNode.Command<Boolean>(102, DirectBuffer.class, Size.class, StrideInfo.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_RECONFIGURE = new NativeNode.Command<Boolean>(103, Size.class, Integer.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT_FOR_VIDEO = new NativeNode.Command<Boolean>(104, Size.class, Integer.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_CAPTURE_VIDEO = new NativeNode.Command<Boolean>(105, DirectBuffer.class, Size.class, StrideInfo.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_SET_FLIP_MODE = new NativeNode.Command<Boolean>(106, Integer.class) {};

    /**
     * Event ids posted by the native side; each keys one entry that the constructor puts into
     * mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_FACE_DATA = 1;
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    private static final int NATIVE_CALLBACK_PREVIEW_RESULT = 3;

    /**
     * Constructor of SecBeautyNode
     *
     * @param initParam    beauty node init parameter
     * @param nodeCallback node callback
     */
    public SecBeautyNode(BeautyNodeBase.BeautyInitParam initParam, BeautyNodeBase.NodeCallback nodeCallback) {
        super(100400, SEC_BEAUTY_V4_TAG, initParam, nodeCallback, true);
        // A null face array from native is replaced by an empty array, so onSwFaceDetection always
        // receives an array.
        mNativeCallbacks.put(NATIVE_CALLBACK_FACE_DATA, new NativeNode.NativeCallback<Face[], Void, Void>() {
            @Override
            public void onPostEventFromNative(Face[] faces, Void unusedArg1, Void unusedArg2) {
                mNodeCallback.onSwFaceDetection(Objects.requireNonNullElseGet(faces, () -> new Face[0]));
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void unusedArg1, Void unusedArg2) {
                // Kept until the next processPictureYuv, which attaches it to the output image and
                // clears it; a later event before then overwrites it.
                mDebugInfo = debugInfo;
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_PREVIEW_RESULT, new NativeNode.NativeCallback<Integer, Integer, Void>() {
            @Override
            public void onPostEventFromNative(Integer previewResultType, Integer previewResultValue, Void unusedArg) {
                // Only result type 1 is forwarded; Objects.equals lets a null type fall through
                // without unboxing.
                if (Objects.equals(previewResultType, Integer.valueOf(1))) {
                    mNodeCallback.onPreviewProcessResult(previewResultType, previewResultValue);
                }
            }
        });
        CLog.i(SEC_BEAUTY_V4_TAG, "created - %s", initParam);

        // Property-type commands
        mPropertyTypeCommands.add(NATIVE_COMMAND_BEAUTY_PROPERTY);
        mPropertyTypeCommands.add(NATIVE_COMMAND_RESHAPE_PROPERTY);
        mPropertyTypeCommands.add(NATIVE_COMMAND_CAMERA_PROPERTY);
    }

    @Override
    public void deinitialize() {
        // Zeroing the cached levels matters because most setters skip the native call when the new
        // value equals the cached one; after this reset, any nonzero level set again reaches the
        // library, while a call with 0 (or false for face detection) still sends nothing. Clearing
        // mDebugInfo keeps old debug bytes off the next picture.
        mDebugInfo = null;
        mBeautyEyeEnlargeLevel = 0;
        mBeautyFaceColorLevel = 0;
        mBeautyFaceRetouchLevel = 0;
        mBeautyReshapeCheekLevel = 0;
        mBeautyReshapeChinLevel = 0;
        mBeautyReshapeEyeLevel = 0;
        mBeautyReshapeLipLevel = 0;
        mBeautyReshapeNoseLevel = 0;
        mBeautySlimFaceLevel = 0;
        mFaceDetectionEnable = false;
        mIsoProperty = 0;
        mProLightingType = 0;
        mSelfieToneMode = 0;
        mSmartBeautyLevel = 0;
        // Base teardown runs only after the fields above are cleared.
        super.deinitialize();
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> commandMap) {
        CLog.i(SEC_BEAUTY_V4_TAG, "onInitialized");
        // Preparation, carrying the beauty-lite floating-feature flag, is sent before either init
        // command.
        final boolean floatingFeatureBeautyLiteEnabled = FloatingFeatureUtils.getFeatureBoolean("SEC_FLOATING_FEATURE_SAIV_SUPPORT_BEAUTY_LITE");
        nativeCall(NATIVE_COMMAND_PREPARE_INIT, floatingFeatureBeautyLiteEnabled);
        // Video mode uses its own init command without the beauty-face config value; either init
        // returning false aborts initialization with an exception.
        if (mVideoMode) {
            if (!nativeCall(NATIVE_COMMAND_INIT_FOR_VIDEO, mPreviewSize, mLensFacing)) {
                throw new InvalidOperationException("onInitialized fail - init lib fail");
            }
        } else {
            final int floatingFeatureBeautyConfig = FloatingFeatureUtils.getFeatureInt("SEC_FLOATING_FEATURE_SAIV_CONFIG_BEAUTY_FACE");
            if (!nativeCall(NATIVE_COMMAND_INIT, mPreviewSize, mLensFacing, floatingFeatureBeautyConfig)) {
                throw new InvalidOperationException("onInitialized fail - init lib fail");
            }
        }
        // For shooting modes 33 and 34 the mode-config property is set to 106 right after the
        // library is initialized.
        if (mShootingMode == 33 ||
            mShootingMode == 34) {
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_MODE_CONFIG.getId(),
                    106);
        }
        // The base hook runs last, once the native library has been initialized.
        super.onInitialized(commandMap);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer originImageBuffer, ExtraBundle extraBundle) {
        CLog.i(SEC_BEAUTY_V4_TAG, "processPicture E");
        // When picture beauty is not needed no native call is made, yet the code below still
        // attaches mDebugInfo and returns the input buffer.
        if (!needPictureBeauty()) {
            CLog.i(SEC_BEAUTY_V4_TAG, "processPicture - needPictureBeauty is false");
        } else {
            try {
                final TotalCaptureResult totalCaptureResult = originImageBuffer.getImageInfo().getCaptureResult();
                // Flip mode falls back to 0 when the capture result lacks it, and is sent on every
                // picture because setFlipModeProperty has no change check.
                final int flipMode = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_FLIP_MODE)).orElse(0);
                CLog.d(SEC_BEAUTY_V4_TAG, "[processPicture] SemCaptureResult.SCALER_FLIP_MODE value=" + flipMode);
                setFlipModeProperty(flipMode);

                Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SENSOR_WDR_SENSITIVITY))
                        .ifPresent(wdrSensitivity -> {
                            CLog.d(SEC_BEAUTY_V4_TAG, "[processPicture] SemCaptureResult.SENSOR_WDR_SENSITIVITY value=" + StringUtils.deepToString(wdrSensitivity));
                            // Only the first element of the sensitivity array is used, and
                            // setIsoProperty forwards it only if it differs from the cached ISO.
                            setIsoProperty(wdrSensitivity[0]);
                        });

                // The next three metadata values go straight to native through the camera property
                // command, without updating mBrightnessValueProperty or mColorTemperatureProperty,
                // which the matching setters compare against.
                Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT))
                        .ifPresent(dynamicShotHint -> {
                            CLog.d(SEC_BEAUTY_V4_TAG, "[processPicture] SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT value=" + dynamicShotHint);
                            tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_CONTROL_DYNAMIC_SHOT_HINT.getId(), dynamicShotHint);
                        });

                Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE))
                        .ifPresent(brightnessVale -> {
                            CLog.d(SEC_BEAUTY_V4_TAG, "[processPicture] SemCaptureResult.CONTROL_BRIGHTNESS_VALUE value=" + brightnessVale);
                            tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_BRIGHTNESS_VALUE.getId(), brightnessVale);
                        });

                Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_COLOR_TEMPERATURE))
                        .ifPresent(colorTemperatureValue -> {
                            CLog.d(SEC_BEAUTY_V4_TAG, "[processPicture] SemCaptureResult.CONTROL_COLOR_TEMPERATURE value=" + colorTemperatureValue);
                            tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_COLOR_TEMPERATURE.getId(), colorTemperatureValue);
                        });

                // Read for both paths but used only in the photo path, where it is sent as
                // BEAUTY_PREV_BRIGHTEN before the capture command runs.
                final Integer beautyControlPreviewBrighten = extraBundle.get(ExtraBundle.BEAUTY_CONTROL_PREVIEW_BRIGHTEN);
                final StrideInfo strideInfo = originImageBuffer.getImageInfo().getStrideInfo();

                // Video and photo use different capture commands; both take the image buffer, its
                // size and its stride, and a false result leads to onError and a null return.
                if (mVideoMode) {
                    if (!nativeCall2(NATIVE_COMMAND_PROCESS_CAPTURE_VIDEO, originImageBuffer,
                            originImageBuffer.getImageInfo().getSize(), strideInfo)) {
                        CLog.e(SEC_BEAUTY_V4_TAG, "processPicture X: failed to process beauty for capture");
                        mNodeCallback.onError();
                        return null;
                    }
                } else {
                    nativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_PREV_BRIGHTEN.getId(),
                            beautyControlPreviewBrighten);
                    if (!nativeCall2(NATIVE_COMMAND_PROCESS_BEAUTY_FOR_CAPTURE, originImageBuffer,
                            originImageBuffer.getImageInfo().getSize(), strideInfo)) {
                        CLog.e(SEC_BEAUTY_V4_TAG, "processPicture X: failed to process beauty for capture");
                        mNodeCallback.onError();
                        return null;
                    }
                }
            } catch (InvalidOperationException e) {
                // Any native call above that throws ends here and is reported the same way as a
                // false result.
                CLog.e(SEC_BEAUTY_V4_TAG, "processPicture X: fail - " + e);
                mNodeCallback.onError();
                return null;
            }
        }
        // Debug bytes from the last debug callback, or null, are attached and then cleared so they
        // cannot reach a later picture.
        originImageBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
        mDebugInfo = null;
        CLog.i(SEC_BEAUTY_V4_TAG, "processPicture X");
        // The same buffer object that came in is returned; no new buffer is made here.
        return originImageBuffer;
    }

    @Override
    public Image processPreview(Image previewImage, ExtraBundle extraBundle) {
        // Without preview beauty the frame passes through untouched.
        if (!needPreviewBeauty()) {
            return previewImage;
        }
        try {
            final StrideInfo strideInfo = new StrideInfo(previewImage);
            // Native works on the Image through its native context plus stride info built from the
            // same Image; on success that same Image is returned.
            if (!nativeCall(NATIVE_COMMAND_PROCESS_BEAUTY, NativeUtils.getNativeContext(previewImage), strideInfo)) {
                CLog.e(SEC_BEAUTY_V4_TAG, "processPreview fail - process beauty fail");
                // Unlike the picture path, a preview failure returns null without calling onError.
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(SEC_BEAUTY_V4_TAG, "processPreview fail - " + e);
            return null;
        }
        return previewImage;
    }

    @Override
    public void reconfigure(BeautyNodeBase.BeautyInitParam beautyInitParam) {
        CLog.i(SEC_BEAUTY_V4_TAG, "reconfigure - %s", beautyInitParam);
        // The base reconfigure runs first, so mPreviewSize and mLensFacing passed to native are
        // the values as they stand after it has run.
        super.reconfigure(beautyInitParam);
        if (!nativeCall(NATIVE_COMMAND_RECONFIGURE, mPreviewSize, mLensFacing)) {
            throw new InvalidOperationException("reconfigure fail");
        }
    }

    @Override
    public void setBeautyBypass(boolean bypass) {
        // Bypass, effect-ignore, STR enable and smart-beauty enable are sent as 1 or 0 on every
        // call, with no change check.
        mBeautyBypass = bypass;
        tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_BYPASS.getId(), bypass ? 1 : 0);
    }

    @Override
    public void setBeautyEffectIgnore(boolean ignore) {
        CLog.i(SEC_BEAUTY_V4_TAG, "setBeautyEffectIgnore " + ignore);
        mBeautyEffectIgnore = ignore;
        tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_OFF.getId(), ignore ? 1 : 0);
    }

    @Override
    public void setBeautyFaceRetouchLevel(int level) {
        // One retouch level drives both softening and brightening: BEAUTY_BRIGHTEN_CONTROL is set
        // to 0 before BEAUTY_BRIGHTEN, whereas setSkinBrightLevel sets it to 1, so whichever of
        // the two runs last decides flag and value. Example: retouch 5 then skin bright 3 leaves
        // soften 5, control 1, brighten 3.
        if (mBeautyFaceRetouchLevel != level) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setBeautyFaceRetouchLevel " + level);
            mBeautyFaceRetouchLevel = level;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_SOFTEN.getId(), level);
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_BRIGHTEN_CONTROL.getId(), 0);
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_BRIGHTEN.getId(), level);
        }
    }

    @Override
    public void setBeautySmoothnessLevel(int level) {
        CLog.i(SEC_BEAUTY_V4_TAG, "setBeautySmoothnessLevel " + level);
        // Writes the same BEAUTY_SOFTEN property as setBeautyFaceRetouchLevel but with no change
        // check, so the later of the two calls decides the softening level.
        mBeautySmoothnessLevel = level;
        tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_SOFTEN.getId(), level);
    }

    @Override
    public void setBeautyStrEnable(boolean strEnable) {
        CLog.i(SEC_BEAUTY_V4_TAG, "setBeautyStrEnable " + strEnable);
        mBeautyStrEnable = strEnable;
        tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_STR_ENABLE.getId(), strEnable ? 1 : 0);
    }

    @Override
    public void setBrightnessValueProperty(int value) {
        // An unchanged value is neither cached again nor resent.
        if (mBrightnessValueProperty != value) {
            mBrightnessValueProperty = value;
            tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_BRIGHTNESS_VALUE.getId(),
                    value);
        }
    }

    @Override
    public void setColorTemperatureProperty(int value) {
        if (mColorTemperatureProperty != value) {
            mColorTemperatureProperty = value;
            tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_COLOR_TEMPERATURE.getId(),
                    value);
        }
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        mDeviceOrientation = orientation;
        // The field keeps the raw device orientation, but native receives the object orientation
        // computed from it together with lens facing and sensor orientation.
        tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_ORIENTATION.getId(),
                ImageUtils.getObjectOrientation(mDeviceOrientation, mLensFacing, mSensorOrientation));
    }

    @Override
    public void setEyeEnlargementLevel(int level) {
        if (mBeautyEyeEnlargeLevel != level) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setEyeEnlargementLevel " + level);
            mBeautyEyeEnlargeLevel = level;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_EYE.getId(), level);
        }
    }

    @Override
    public void setFaceColorLevel(int level) {
        if (mBeautyFaceColorLevel != level) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setFaceColorLevel " + level);
            mBeautyFaceColorLevel = level;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_FACECOLOR.getId(), level);
        }
    }

    @Override
    public void setFaceDetectionEnable(boolean enable) {
        if (mFaceDetectionEnable != enable) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setFaceDetectionEnable " + enable);
            mFaceDetectionEnable = enable;
            // This command takes the Boolean itself, not a property id with 1 or 0.
            tryNativeCall(NATIVE_COMMAND_SW_FACE_DETECTION_MODE, enable);
        }
    }

    @Override
    public void setFlipModeProperty(int mode) {
        CLog.i(SEC_BEAUTY_V4_TAG, "setFlipModeProperty " + mode);
        // Sent on every call; processPictureYuv calls this once per processed picture.
        mFlipModeProperty = mode;
        tryNativeCall(NATIVE_COMMAND_SET_FLIP_MODE, mode);
    }

    @Override
    public void setIsoProperty(int value) {
        if (mIsoProperty != value) {
            mIsoProperty = value;
            tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_ISO.getId(), value);
        }
    }

    @Override
    public void setProlightingType(int type) {
        if (mProLightingType != type) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setProlightingType " + type);
            mProLightingType = type;
            // A single-argument command, so the type goes to native without a property id.
            tryNativeCall(NATIVE_COMMAND_PRO_LIGHTING_TYPE, type);
        }
    }

    @Override
    public void setReshapeAutoSupport(int mode) {
        CLog.i(SEC_BEAUTY_V4_TAG, "setReshapeAutoSupport " + mode);
        mBeautyReshapeAutoSupport = mode;
        // Not guarded, so the mode is resent even when unchanged.
        tryNativeCall(NATIVE_COMMAND_RESHAPE_PROPERTY, ReshapeProperty.RESHAPE_AUTO_SUPPORT.getId(), mode);
    }

    @Override
    public void setReshapeCheekLevel(int level) {
        // The reshape setters share one pattern: skip if unchanged, cache, then send the level
        // with its ReshapeProperty id.
        if (mBeautyReshapeCheekLevel != level) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setReshapeCheekLevel " + level);
            mBeautyReshapeCheekLevel = level;
            tryNativeCall(NATIVE_COMMAND_RESHAPE_PROPERTY, ReshapeProperty.RESHAPE_CHEEK_LEVEL.getId(), level);
        }
    }

    @Override
    public void setReshapeChinLevel(int level) {
        if (mBeautyReshapeChinLevel != level) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setReshapeChinLevel " + level);
            mBeautyReshapeChinLevel = level;
            tryNativeCall(NATIVE_COMMAND_RESHAPE_PROPERTY, ReshapeProperty.RESHAPE_CHIN_LEVEL.getId(), level);
        }
    }

    @Override
    public void setReshapeEyeLevel(int level) {
        if (mBeautyReshapeEyeLevel != level) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setReshapeEyeLevel " + level);
            mBeautyReshapeEyeLevel = level;
            tryNativeCall(NATIVE_COMMAND_RESHAPE_PROPERTY, ReshapeProperty.RESHAPE_EYE_LEVEL.getId(), level);
        }
    }

    @Override
    public void setReshapeLipLevel(int level) {
        if (mBeautyReshapeLipLevel != level) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setReshapeLipLevel " + level);
            mBeautyReshapeLipLevel = level;
            tryNativeCall(NATIVE_COMMAND_RESHAPE_PROPERTY, ReshapeProperty.RESHAPE_LIP_LEVEL.getId(), level);
        }
    }

    @Override
    public void setReshapeNoseLevel(int level) {
        if (mBeautyReshapeNoseLevel != level) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setReshapeNoseLevel " + level);
            mBeautyReshapeNoseLevel = level;
            tryNativeCall(NATIVE_COMMAND_RESHAPE_PROPERTY, ReshapeProperty.RESHAPE_NOSE_LEVEL.getId(), level);
        }
    }

    @Override
    public void setSelfieToneMode(int mode) {
        if (mSelfieToneMode != mode) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setSelfieToneMode " + mode);
            mSelfieToneMode = mode;
            tryNativeCall(NATIVE_COMMAND_CAMERA_PROPERTY, CameraProperty.CAMERA_SELFIE_TONE_MODE.getId(), mSelfieToneMode);
        }
    }

    @Override
    public void setSkinBrightLevel(int level) {
        CLog.i(SEC_BEAUTY_V4_TAG, "setSkinBrightLevel " + level);
        mBeautySkinBrightLevel = level;
        // The control flag 1 is sent before the level; see setBeautyFaceRetouchLevel for how the
        // two setters interact.
        tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_BRIGHTEN_CONTROL.getId(), 1);
        tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_BRIGHTEN.getId(), level);
    }

    @Override
    public void setSlimFaceLevel(int level) {
        if (mBeautySlimFaceLevel != level) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setSlimFaceLevel " + level);
            mBeautySlimFaceLevel = level;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_SLIMFACE.getId(), level);
        }
    }

    @Override
    public void setSmartBeautyEnable(boolean enable) {
        mEnableSmartBeauty = enable;
        tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_AUTOMATIC_ENABLE.getId(), enable ? 1 : 0);
    }

    @Override
    public void setSmartBeautyLevel(int level) {
        // The level is guarded by a change check while setSmartBeautyEnable is not, so toggling
        // enable always reaches native but a repeated level does not.
        if (mSmartBeautyLevel != level) {
            CLog.i(SEC_BEAUTY_V4_TAG, "setSmartBeautyLevel " + level);
            mSmartBeautyLevel = level;
            tryNativeCall(NATIVE_COMMAND_BEAUTY_PROPERTY, BeautyProperty.BEAUTY_AUTOMATIC_LEVEL.getId(), level);
        }
    }
    /**
     * Relight calls change no state in this node; the getters below report null, false and 0
     * whatever was set before.
     */
    @Override
    public void setRelightEnabled(boolean enable) {}

    @Override
    public void setRelightDirection(Point point) {}

    @Override
    public Point getRelightDirection() {
        return null;
    }

    @Override
    public void setRelightLevel(int level) {}

    @Override
    public boolean getRelightEnabled() {
        return false;
    }

    @Override
    public int getRelightLevel() {
        return 0;
    }

    /**
     * Camera Property for native control.
     */
    private enum CameraProperty {
        /**
         * The ids, not the ordinals, are what native receives; changing one changes which native
         * property a call sets.
         */
        CAMERA_LLS(0),
        CAMERA_SCENEBV(1),
        CAMERA_FRONT_SAVE_AS_FLIP(2),
        CAMERA_STR_ENABLE(3),
        CAMERA_FRONT(4),
        CAMERA_ISO(5),
        CAMERA_ORIENTATION(6),
        CAMERA_SELFIE_TONE_MODE(7),
        CAMERA_CONTROL_DYNAMIC_SHOT_HINT(8),
        CAMERA_BRIGHTNESS_VALUE(9),
        CAMERA_COLOR_TEMPERATURE(10);
        private final int mId;

        CameraProperty(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * Beauty Property for native control.
     */
    private enum BeautyProperty {
        /**
         * Face retouch / smoothness level, int
         */
        BEAUTY_SOFTEN(0),
        /**
         * Skin brightness level, int
         */
        BEAUTY_BRIGHTEN(1),
        /**
         * Eye enlarging level, int
         */
        BEAUTY_EYE(2),
        /**
         * Slim face level, int
         */
        BEAUTY_SLIMFACE(3),
        /**
         * Face color level, int
         */
        BEAUTY_FACECOLOR(4),
        /**
         * Smart beauty level, int
         */
        BEAUTY_AUTOMATIC_LEVEL(5),
        /**
         * Enable smart beauty, 1 or 0
         */
        BEAUTY_AUTOMATIC_ENABLE(6),
        /**
         * Bypass beauty effect, 1 or 0
         */
        BEAUTY_BYPASS(7),
        /**
         * Apply off beauty effect, 1 or 0
         */
        BEAUTY_OFF(8),
        /**
         * Preview brighten value used for capture
         */
        BEAUTY_PREV_BRIGHTEN(9),
        /**
         * Brighten control flag, set together with BEAUTY_BRIGHTEN
         */
        BEAUTY_BRIGHTEN_CONTROL(10),
        /**
         * Beauty mode configuration, int
         */
        BEAUTY_MODE_CONFIG(100);

        /**
         * Ids jump from 10 to 100 for BEAUTY_MODE_CONFIG, so ordinals and ids differ and calls
         * must pass getId().
         */
        private final int mId;

        BeautyProperty(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * Reshape Property for native control.
     */
    private enum ReshapeProperty {
        /**
         * Eye reshape level, int
         */
        RESHAPE_EYE_LEVEL(0),
        /**
         * Cheek reshape level, int
         */
        RESHAPE_CHEEK_LEVEL(1),
        /**
         * Nose reshape level, int
         */
        RESHAPE_NOSE_LEVEL(2),
        /**
         * Lip reshape level, int
         */
        RESHAPE_LIP_LEVEL(3),
        /**
         * Chin reshape level, int
         */
        RESHAPE_CHIN_LEVEL(4),
        /**
         * Automatic reshape support, int
         */
        RESHAPE_AUTO_SUPPORT(5);

        /**
         * Here ids match ordinals, but callers still read getId so the enum order can change
         * without changing what native receives.
         */
        private final int mId;

        ReshapeProperty(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }
}
