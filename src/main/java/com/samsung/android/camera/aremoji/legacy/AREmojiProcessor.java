/*
 * Connects an AR emoji camera pipeline to a native processing library. The constructor gives
 * native code a weak self-reference and an asset manager. initialize() picks the avatar mode and
 * the input and output surfaces, and reads back the preview size. startProcessing() launches a
 * render thread, and stopProcessing() stops and joins it. Effect setters reach native code only
 * while the running flag is set; otherwise they log a warning. Native events enter through
 * postEventFromNative and are re-posted to an EventHandler, which passes picture data and info
 * codes to the listener taken from the config. Touch input goes to an AREmojiHandler that
 * initialize() creates.
 */
package com.samsung.android.camera.aremoji.legacy;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;

import com.google.ar.core.Session;
import com.samsung.android.camera.aremoji.AREmojiConfig;
import com.samsung.android.camera.aremoji.AREmojiConstants;
import com.samsung.android.camera.aremoji.AREmojiListener;
import com.samsung.android.camera.aremoji.Entity;
import com.samsung.android.camera.aremoji.Processor;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class AREmojiProcessor implements Processor {
    /**
     * Parameter type codes for the native effect-parameter calls. Within this class only
     * TYPE_PARAM_DOODLE_STATE, TYPE_PARAM_PREVIEW_HEIGHT and TYPE_PARAM_PREVIEW_WIDTH are used.
     */
    protected static final int TYPE_PARAM_AVATAR_BOX = 1018;
    protected static final int TYPE_PARAM_AVATAR_MATRIX = 1019;
    protected static final int TYPE_PARAM_AVATAR_RESET = 1020;
    protected static final int TYPE_PARAM_AVATAR_ROOT = 1013;
    protected static final int TYPE_PARAM_DOODLE_STATE = 1012;
    protected static final int TYPE_PARAM_FIGURE_SCALE = 1010;
    protected static final int TYPE_PARAM_FRAME_PACING = 1021;
    protected static final int TYPE_PARAM_HIT_OBJECT = 1005;
    protected static final int TYPE_PARAM_MATRIX_MODEL = 1016;
    protected static final int TYPE_PARAM_MATRIX_PROJECTION = 1014;
    protected static final int TYPE_PARAM_MATRIX_VIEW = 1015;
    protected static final int TYPE_PARAM_MOTION_EVENT = 1001;
    protected static final int TYPE_PARAM_OBJECT_SELECTED = 1004;
    protected static final int TYPE_PARAM_PATH_TILE_COUNT = 1017;
    protected static final int TYPE_PARAM_PLANE_UPDATED = 1009;
    protected static final int TYPE_PARAM_PREVIEW_HEIGHT = 1007;
    protected static final int TYPE_PARAM_PREVIEW_WIDTH = 1006;
    protected static final int TYPE_PARAM_ROTATE_FACTOR = 1003;
    protected static final int TYPE_PARAM_SCALE_CORRECTION = 1011;
    protected static final int TYPE_PARAM_SCALE_FACTOR = 1002;
    /**
     * The "what" codes that native events carry. Both of these deliver a byte array to the
     * listener's onPictureTaken, with the code passed along.
     */
    private static final int MSG_OBJECT_DETECTED = 3;
    private static final int MSG_PICTURE_TAKEN = 2;
    private static final String TAG = "AREmojiProcessor";
    /**
     * Prefixes for nSetProcessorParameter strings, which form values such as
     * "processor,transform=3" or "sticker,mute=1".
     */
    private static final String PROCESSOR_PARAM_PREFIX = "processor,";
    private static final String STICKER_PARAM_PREFIX = "sticker,";

    static {
        // Runs in the static initializer, so the native methods are bound before any instance
        // calls nSetup.
        System.loadLibrary("ARCameraProcessor_v2_jni");
    }

    @SuppressWarnings("unused")
    private EventHandler eventHandler;
    @SuppressWarnings("unused")
    private long mNativeContext;
    private native void nSetup(Object object);
    private native boolean nSetEffectInternal(int emojiAction);
    private native boolean nSetEffectParameterType1(int paramType, String strVal);
    private native boolean nSetEffectParameterType2(int paramType, byte[] bytes);
    private native boolean nSetEffectAssetManager(String effectPath, Object manager);
    private native boolean nSetProcessorParameter(String param);
    private native void nSetAssetManger(Object manager);
    private native void nSetInputSurface(Object object);
    private native void nSetOutputSurface(Object object);
    private native void nSetCameraMode(int cameraMode);
    private native void nSetRecordingSurface(Object object);
    private native boolean nStopPreview();
    private native void nInitialize();
    private native void nRelease();
    private native void nSnapShot();
    private native void nSnapCapture();

    @SuppressWarnings("CanBeFinal")
    private AssetManager assetManager;
    /**
     * Preview size starts at 1 and release() resets it to 1. initialize() fills it from native
     * code, and setMotionEvent passes it to the touch handler.
     */
    private int previewHeight = 1;
    private int previewWidth = 1;
    private Context context = null;
    private AREmojiListener listener = null;
    /**
     * Mirrors emojiHandler.mode. The early-return check in setAvatarControlMode reads the
     * handler's field, not this one.
     */
    private int avatarControlMode = 0;
    /**
     * Set by startProcessing and cleared by stopProcessing. It gates addAREmoji, setHumanInfo,
     * clearAREmoji and the setEffectParameter helpers.
     */
    private boolean running = false;

    private AREmojiHandler emojiHandler = null;
    private AREmojiRender render = null;

    /**
     * Copied from the config in initialize() and read when startProcessing builds the render
     * thread, so initialize must run first for them to take effect.
     */
    public int mCameraMode = 1;
    public Session mSession = null;

    /**
     * Bounded to three entries by addAREmoji and emptied by release().
     */
    private final Queue<Entity> entityQueue = new LinkedList<>();
    /**
     * Kept only so that isSurfaceValid can check the surface that initialize() handed to native
     * code.
     */
    private Surface outputSurface;

    /**
     * Runs on the looper chosen in the constructor, so listener callbacks happen on that looper's
     * thread rather than on the native thread that raised the event.
     */
    private class EventHandler extends Handler {
        private final AREmojiProcessor processor;

        public EventHandler(AREmojiProcessor processor, Looper looper) {
            super(looper);
            this.processor = processor;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage, what = " + msg.what + " arg1 = " + msg.arg1 + " arg2 = " + msg.arg2);
            if (processor.mNativeContext == 0) {
                Log.w(TAG, "AREmojiProcessor went away with unhandled events");
                return;
            }
            switch (msg.what) {
                case MSG_PICTURE_TAKEN:
                case MSG_OBJECT_DETECTED:
                    // The byte array is wrapped, not copied. Exceptions from the listener are
                    // caught so that one failing callback does not break later message handling.
                    if (msg.obj != null && listener != null) {
                        try {
                            listener.onPictureTaken(msg.what, ByteBuffer.wrap((byte[]) msg.obj));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4097:
                    // The field is read once into a local, so the null check and the call use the
                    // same reference even if stopProcessing clears the field in between.
                    AREmojiListener stateListener = listener;
                    if (stateListener != null) {
                        stateListener.onInfo(msg.arg1, 0, null);
                    }
                    break;
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void setEffectParameterInt(int paramType, int value) {
        if (running) {
            nSetEffectParameterType3(paramType, value, 0f, 0f);
        } else {
            Log.w(TAG, "AREmojiProcessor is not running.");
        }
    }

    private void setEffectParameterString(int paramType, String value) {
        if (running) {
            nSetEffectParameterType1(paramType, value);
        } else {
            Log.w(TAG, "AREmojiProcessor is not running.");
        }
    }

    private void setEffectParameterFloats(int paramType, float[] value) {
        if (running) {
            nSetEffectParameterType4(paramType, value);
        } else {
            Log.w(TAG, "AREmojiProcessor is not running.");
        }
    }

    /**
     * Called from native code with the WeakReference passed to nSetup. It returns silently once
     * the processor has been garbage-collected, and otherwise posts the event instead of handling
     * it inline.
     */
    private static void postEventFromNative(Object weakThis, int what,
                                            int arg1, int arg2, Object obj) {
        if (weakThis != null) {
            AREmojiProcessor processor = (AREmojiProcessor) ((WeakReference) weakThis).get();
            if (processor == null) {
                return;
            }

            if (processor.eventHandler != null) {
                Message m = processor.eventHandler.obtainMessage(what, arg1, arg2, obj);
                processor.eventHandler.sendMessage(m);
            } else {
                Log.e(TAG, "mEventHandler is null");
            }
        }
    }

    /**
     * The handler's looper is chosen in this order: the given looper, then the calling thread's
     * looper, then the main looper. A weak reference lets native code post events without keeping
     * this object alive. context must be non-null because getAssets is called on it.
     */
    public AREmojiProcessor(Context context, Looper looper) {
        Log.i(TAG, "AREmojiProcessor FLAVOR : aremojiV3, VERSION : 5.5.4");
        listener = null;

        if (looper != null) {
            eventHandler = new EventHandler(this, looper);
        } else {
            Looper myLooper = Looper.myLooper();
            if (myLooper != null) {
                eventHandler = new EventHandler(this, myLooper);
            } else {
                Looper mainLooper = Looper.getMainLooper();
                if (mainLooper != null) {
                    eventHandler = new EventHandler(this, mainLooper);
                } else {
                    eventHandler = null;
                }
            }
        }

        nSetup(new WeakReference<>(this));
        assetManager = context.getAssets();
        nSetAssetManger(assetManager);
        this.context = context;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    boolean checkAvatarUnreachable() {
        return render.checkUnreachable();
    }

    @SuppressWarnings("unused")
    @Override
    public void addAREmoji(Entity entity) {
        if (running) {
            // keep at most three queued entities
            if (entityQueue.size() > 2) {
                entityQueue.remove();
            }

            entityQueue.add(entity);
            nSetEffectAssetManager(entity.getPackageName() + "," + entity.getName(), entity.getAssetManager());
        } else {
            Log.w(TAG, "AREmojiProcessor is not running.");
        }
    }


    private boolean setProcessorParameter(String param) {
        return nSetProcessorParameter(param);
    }

    @Override
    public void clearAnchor() {

    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public void clearAREmoji() {
        // Affects native state only. entityQueue keeps its entries until release().
        if (running) {
            nSetEffectInternal(400);
        } else {
            Log.w(TAG, "AREmojiProcessor is not running.");
        }
    }

    PointF mapScreenPoint(float x, float y) {
        // Falls back to (0, 0) when no render thread exists, so callers get a point even before
        // startProcessing.
        if (render != null) {
            return render.toScreenPoint(x, y);
        }

        return new PointF(0, 0);
    }

    PointF transformPoint(float[] modelMatrix) {
        // Projects a model matrix to screen space through the render thread, with the same (0, 0)
        // fallback as mapScreenPoint.
        if (render != null) {
            return render.project3DtoScreen(modelMatrix);
        }

        return new PointF(0, 0);
    }

    @Override
    public void initialize(AREmojiConfig config) {
        // The listener is replaced on each call. The touch handler is created once and reused
        // across repeated initialize calls, but its detectors are set up again each time.
        listener = config.mAREmojiProcessorListener;
        nInitialize();

        if (emojiHandler == null) {
            emojiHandler = new AREmojiHandler(this);
        }
        emojiHandler.initDetectors(this.context);

        // In ARCore mode the avatar is always MOTION_FIGURE, whatever config.mAREmojiMode says,
        // and no input surface is set.
        if (config.mCameraMode == AREmojiConstants.CameraMode.ARCORE) {
            setProcessorParameter("avatar,MOTION_FIGURE");
        } else {
            switch (config.mAREmojiMode) {
                case AREmojiConstants.AREmojiMode.MASK:
                    setProcessorParameter("avatar,MASK");
                    break;
                case AREmojiConstants.AREmojiMode.MIRROR:
                    setProcessorParameter("avatar,BODY_TRACKING");
                    break;
                case AREmojiConstants.AREmojiMode.PLAY:
                    setProcessorParameter("avatar,MOTION_FIGURE");
                    break;
                default:
                    setProcessorParameter("avatar,BASIC");
                    break;
            }

            // An input surface is handed to native code only for CAMERA_CORE. Other non-ARCore
            // modes leave it unset.
            if (config.mCameraMode == AREmojiConstants.CameraMode.CAMERA_CORE) {
                nSetInputSurface(config.mInputSurface);
            }
        }

        outputSurface = config.mOutputSurface;
        nSetOutputSurface(outputSurface);

        // The preview size is read back as floats after the output surface is set, then truncated
        // to int. For example, 1079.9 becomes 1079.
        previewHeight = (int) nGetEffectParameterType1(TYPE_PARAM_PREVIEW_HEIGHT, 0f, 0f);
        previewWidth = (int) nGetEffectParameterType1(TYPE_PARAM_PREVIEW_WIDTH, 0f, 0f);

        nSetCameraMode(config.mCameraFacing);
        // Saved output is marked flipped (1) for every camera facing except BACK (0).
        nSetSaveAsFlipped((config.mCameraFacing == AREmojiConstants.CameraFacing.BACK) ? 0 : 1);
        mCameraMode = config.mCameraMode;
        mSession = config.mSession;
    }

    void setTouchPoint(Object point) {
        if (render != null) {
            render.setTouchPoint(point);
        }
    }

    void setMoveEnabled(boolean enabled) {
        if (emojiHandler != null) {
            emojiHandler.setMoveEnabled(enabled);
        }
    }

    @Override
    public void postRepeatWork(Runnable work) {

    }

    @Override
    public void release() {
        // stopProcessing clears the listener only on this branch. If processing was never started,
        // the listener survives release().
        if (running) {
            stopProcessing();
        }
        nRelease();

        if (eventHandler != null) {
            // Passing null removes every pending message and callback, so no queued native event
            // reaches the listener after release.
            eventHandler.removeCallbacksAndMessages(null);
        }

        if (emojiHandler != null) {
            // Dropping the touch handler makes the next initialize() build a new one.
            emojiHandler = null;
        }

        entityQueue.clear();
        previewHeight = 1;
        previewWidth = 1;
    }

    @Override
    public void removeAREmoji(Entity entity) {

    }

    @Override
    public void removeAnchor(Entity entity) {

    }

    @Override
    public void replaceAREmoji(Entity replaced, Entity newEntity) {

    }

    @Override
    public void setAnchor(Entity entity, int anchor) {

    }

    @Override
    public void setAvatarControlMode(int value) {
        Log.d(TAG, "Avatar control mode : " + value);
        // emojiHandler must exist, so initialize() has to run first. Setting the current mode
        // again does nothing.
        if (emojiHandler.mode == value) {
            Log.d(TAG, "already set to " + value);
            return;
        }

        avatarControlMode = value;
        emojiHandler.mode = value;
        // For any mode other than 2, a synthetic ACTION_CANCEL at (-1, -1) is sent through the
        // touch handler to end any gesture in progress. The mode value then goes to native code as
        // the float x of the doodle-state parameter. Mode 2 only updates the stored mode.
        if (value != 2) {
            setMotionEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, -1f, -1f, 0));
            nSetEffectParameterType3(TYPE_PARAM_DOODLE_STATE, 0, value, 0f);
        }
    }

    @Override
    public void setBackgroundCamera() {
        setEffectParameterInt(26, 1);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Converts each channel to a 0..1 float in RGBA order. For example, 0xFF336699 gives 0.2,
        // 0.4, 0.6 and 1.0.
        float[] bgColor = new float[]{((float) Color.red(color)) / 255f, ((float) Color.green(color)) / 255f, ((float) Color.blue(color)) / 255f, ((float) Color.alpha(color)) / 255f};
        setEffectParameterFloats(24, bgColor);
    }

    @Override
    public void setBackgroundImage(String backgroundImage) {
        setEffectParameterString(25, backgroundImage);
    }

    @Override
    public void setDisplayRotation(int angle) {
        setEffectParameterInt(18, angle);
    }

    @Override
    public void setEffect(String effect) {
        setEffectParameterString(14, effect);
    }

    @Override
    public void setEffectIntensity(int strength) {
        // Sent as text. A strength of 70 becomes "intensity=70".
        setEffectParameterString(15, "intensity=" + strength);
    }

    @Override
    public void setHumanInfo(int type, byte[] data, int[] rect) {
        if (running) {
            if (data.length > 0) {
                if (type == AREmojiConstants.ParameterType.FACE) {
                    nSetEffectParameterType2(1, data);
                } else if (type == AREmojiConstants.ParameterType.HUMAN) {
                    nSetEffectParameterType2(9, data);
                }
            }
        } else {
            Log.w(TAG, "AREmojiProcessor is not running.");
        }
    }

    @Override
    public void setProfileMode(boolean isOn) {
        setEffectParameterInt(22, isOn ? 1 : 0);
    }

    @Override
    public void setRecordingSurface(Surface surface) {
        // Unlike the effect setters, the recording-surface, snapshot and capture calls go to
        // native code whether or not processing is running.
        nSetRecordingSurface(surface);
    }

    @Override
    public void setSoundMute(boolean isOn) {
        String param = STICKER_PARAM_PREFIX + "mute=" + (isOn ? "1" : "0");
        setProcessorParameter(param);
    }

    @Override
    public void snapShot() {
        nSnapShot();
    }

    @Override
    public void takePicture() {
        nSnapCapture();
    }

    /**
     * Same looper choice as the other constructor, plus a "processor,transform=<identifier>"
     * parameter. That parameter is sent right after nSetup and before the asset manager.
     */
    public AREmojiProcessor(Context context, int identifier, Looper looper) {
        Log.i(TAG, "AREmojiProcessor FLAVOR : aremojiV3, VERSION : 5.5.4");
        listener = null;

        if (looper != null) {
            eventHandler = new EventHandler(this, looper);
        } else {
            Looper myLooper = Looper.myLooper();
            if (myLooper != null) {
                eventHandler = new EventHandler(this, myLooper);
            } else {
                Looper mainLooper = Looper.getMainLooper();
                if (mainLooper != null) {
                    eventHandler = new EventHandler(this, mainLooper);
                } else {
                    eventHandler = null;
                }
            }
        }

        nSetup(new WeakReference<>(this));
        setProcessorParameter(PROCESSOR_PARAM_PREFIX + "transform=" + identifier);
        assetManager = context.getAssets();
        nSetAssetManger(assetManager);
        this.context = context;

    }

    @Override
    public void setTouchRegion(Rect rect) {
        if (emojiHandler != null) {
            emojiHandler.setTouchMargin(rect);
        }
    }

    @Override
    public void startProcessing() {
        if (running) {
            return;
        }
        running = true;

        render = new AREmojiRender(context, this, mCameraMode, mSession);
        render.setName("AREmojiRenderThread");
        render.start();
    }

    @Override
    public void stopProcessing() {
        // The listener is cleared even when not running. nStopPreview runs before the render
        // thread is stopped, and join() waits for the thread to end before the reference is
        // dropped. An interrupt while waiting is rethrown as a RuntimeException.
        listener = null;
        if (!running) {
            return;
        }
        running = false;

        nStopPreview();

        if (render != null) {
            render.stopRendering();
            try {
                render.join();
            } catch (InterruptedException e) {
                throw new RuntimeException("join was interrupted", e);
            }

            render = null;
        }
    }

    protected native float nGetEffectParameterType1(int paramType, float x, float y);

    boolean isSurfaceValid() {
        return outputSurface != null && outputSurface.isValid();
    }

    AREmojiHandler getEmojiHandler() {
        return emojiHandler;
    }

    void refreshTouch(boolean avatarMoved) {
        // Requires the render thread, so it is valid only while processing is running.
        render.refreshTouch(avatarMoved);
    }

    protected native int nSetEffectParameterType4(int paramType, float[] values);
    private native void nSetSaveAsFlipped(int saveAsFlip);

    @SuppressWarnings("SameParameterValue")
    protected native int nSetEffectParameterType3(int paramType, int value, float x, float y);
    protected native boolean nStart();
    protected native boolean nStop();
    protected native boolean nDrawNone();
    protected native boolean nDrawCameraCore();
    protected native boolean nBeginDrawARCore(int textureId);
    protected native boolean nEndDrawARCore();
    protected native boolean nGetEffectParameterType3(int paramType);
    protected native int nGetEffectParameterType2(int paramType, float[] output);
    protected native void nSetCameraUV(float[] uv);

    int getPreviewHeight() {
        return previewHeight;
    }

    int getPreviewWidth() {
        return previewWidth;
    }

    AREmojiListener getListener() {
        return listener;
    }

    @Override
    public List<Entity> getEntities() {
        // Returns a new empty list on every call, independent of entityQueue.
        return new ArrayList<>();
    }

    @Override
    public int getAnchor(Entity entity) {
        return -1;
    }

    @Override
    public boolean setMotionEvent(MotionEvent event) {
        // Returns false when initialize() has not created a touch handler. Otherwise the event and
        // the preview size read in initialize() go to the handler.
        return emojiHandler != null && emojiHandler.onTouchEvent(event, previewWidth, previewHeight);
    }
}
