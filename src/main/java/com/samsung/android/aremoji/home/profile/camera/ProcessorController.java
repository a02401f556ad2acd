/*
 * Runs an AR emoji processor that reads camera frames from an offscreen SurfaceTexture and draws
 * its output into a given Surface. It also passes touches, the sticker, the background color and
 * capture requests on to that processor. createProcessor builds the wrapper and texture and
 * registers for preview layout changes. startProcessor configures and starts processing and
 * reapplies the remembered sticker and color, and destroyProcessor undoes all of this. Each
 * capture arms pictureLatch and then asks the processor for a frame. The processor's callback
 * turns the returned buffer into a Bitmap, notifies the engine's request queue, releases the latch
 * and posts the Bitmap to the listener on the UI thread.
 */
package com.samsung.android.aremoji.home.profile.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.aremoji.home.profile.camera.interfaces.PreviewLayoutManager;
import com.samsung.android.aremoji.home.profile.camera.interfaces.ProcessorTakeController;
import com.samsung.android.aremoji.home.profile.camera.request.RequestId;
import com.samsung.android.aremoji.home.profile.util.ImageUtils;
import com.samsung.android.aremoji.home.util.HomeUtil;
import com.samsung.android.camera.aremoji.AREmojiConfig;
import com.samsung.android.camera.aremoji.AREmojiListener;
import com.samsung.android.camera.aremoji.AREmojiProcessorWrapper;
import com.samsung.android.camera.aremoji.Entity;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class ProcessorController implements PreviewLayoutManager.PreviewLayoutChangedListener,
        ProcessorTakeController {

    private static final String TAG = "ProcessorController";

    /**
     * Supplies the context, fixed surface size, preview manager, request queue, running state and
     * UI-thread posting used throughout.
     */
    private final CameraEngine engine;

    /**
     * Input frame buffer for the processor, sized to the engine's fixed surface size; exists from
     * createProcessor until destroyProcessor.
     */
    private SurfaceTexture surfaceTexture;

    private AREmojiProcessorWrapper processorWrapper;

    private Engine.AREmojiProcessorListener processorListener;

    /**
     * Remembered even while inactive so startProcessor can reapply it after the wrapper is
     * initialized.
     */
    private String stickerName;

    /**
     * Remembered the same way as stickerName and reapplied by startProcessor.
     */
    private int backgroundColor;

    /**
     * Set to 1 on create and 0 on destroy; whether calls reach the processor is decided by
     * processorWrapper being non-null, not by this field.
     */
    private int processorState = 0;

    /**
     * this latch is used
     * to wait for processor's
     * callback of taking pic.
     */
    private CountDownLatch pictureLatch = new CountDownLatch(0);

    /**
     * Receives capture results from the processor and routes them by type to the snapshot or
     * still-image handler.
     */
    private final AREmojiListener arEmojiListener = new AREmojiListener() {
        @Override
        public void onPictureTaken(int type, ByteBuffer buffer) {
            Log.i(TAG, "onPictureTaken : type = " + type);
            // Type 2 buffers go through the snapshot path, which notifies TAKE_PREVIEW_SNAPSHOT;
            // type 3 buffers go through the still path, which notifies TAKE_PICTURE.
            if (type == 2) {
                dispatchSnapImage(ProcessorController.this, buffer);
            } else if (type == 3) {
                dispatchStillImage(ProcessorController.this, buffer);
            } else {
                Log.e(TAG, "onPictureTaken : not defined type : " + type);
            }
        }

        // Info events are ignored.
        @Override
        public void onInfo(int type, int value, Object data) {

        }
    };

    ProcessorController(CameraEngine engine) {
        this.engine = engine;
    }

    private void initSurfaceTexture() {
        // The buffer size matches the fixed surface size that onSnapImageReceived later uses to
        // rebuild a Bitmap from the output bytes.
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.setDefaultBufferSize(engine.getFixedSurfaceSize().getWidth(),
                engine.getFixedSurfaceSize().getHeight());
    }

    private void releaseSurfaceTexture() {
        // The null check lets release run more than once without failing.
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * Requires a prior createProcessor; without it the method returns before touching the wrapper
     * or texture.
     */
    protected void startProcessor(Surface surface) {
        Log.v(TAG, "startArEmojiProcessor");

        if (!isActivated()) {
            Log.w(TAG, "startArEmojiProcessor - ArEmojiProcessor is not activated. Returned");
            return;
        }

        AREmojiConfig config = new AREmojiConfig.CameraCoreBuilder()
                .setProcessorListener(arEmojiListener)
                .setInputSurface(surfaceTexture) // Input Frame buffer
                .setOutputSurface(surface) // Output Frame buffer
                .setCameraFacing(1)
                .setAREmojiMode("avatar,MASK")
                .build();

        // Initialization must come before the touch region, start call, sticker and color, which
        // all act on the configured wrapper.
        processorWrapper.initialize(config);

        // The touch region is set in the processor's orientation before processing starts;
        // onPreviewLayoutChanged keeps it current afterwards.
        Rect bounds = rotateTouchRect(engine.getPreviewManager().getPreviewLayoutRect());
        processorWrapper.setTouchRegion(bounds);
        processorWrapper.startProcessing();
        // The sticker and color may have been set while inactive; reapplying them here pushes the
        // stored values into the newly initialized wrapper.
        setSticker(stickerName);
        setBackgroundColor(backgroundColor);
    }

    /**
     * Blocks the caller until a capture callback counts the latch down, or until 5 seconds pass.
     * It returns at once when no capture is pending, because the latch starts at 0. A failed still
     * decode never counts down, so the wait then runs the full timeout.
     */
    protected void awaitPictureCallback() {
        if (pictureLatch.getCount() != 0) {
            Log.d(TAG, "[Start] preview picture callback latch");
            try {
                pictureLatch.await(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.w(TAG, "Interrupted while waiting preview picture callback latch.");
            }
            Log.d(TAG, "[End] preview picture callback latch");
        }
    }

    /**
     * Does nothing when already active. Otherwise it creates the wrapper on the given camera
     * handler's looper and creates the input texture, so it must run before startProcessor.
     */
    protected void createProcessor(Handler selectedCameraHandler) {
        Log.v(TAG, "createArEmojiProcessor");

        if (isActivated()) {
            Log.w(TAG, "aREmojiProcessor is already activated. Return");
            return;
        }

        processorState = 1;

        processorWrapper = new AREmojiProcessorWrapper(engine.getContext(),
                selectedCameraHandler.getLooper(), AREmojiProcessorWrapper.VERSION_2);

        initSurfaceTexture();

        // Registration lets layout changes resize the processor's touch region while it is active.
        engine.getPreviewManager().registerPreviewLayoutChangedListener(this);
    }

    /**
     * Does nothing when inactive. It stops processing before releasing the wrapper, then frees the
     * texture and unregisters the layout listener.
     */
    protected void destroyProcessor() {
        Log.v(TAG, "destroyArEmojiProcessor");
        if (isActivated()) {
            processorWrapper.stopProcessing();
            processorWrapper.release();
            processorWrapper = null;

            releaseSurfaceTexture();

            processorState = 0;

            engine.getPreviewManager().unregisterPreviewLayoutChangedListener(this);
        }
    }

    /**
     * Returns false when inactive. A copy of the event is transformed and sent so the caller's
     * event is left unchanged, and the copy is recycled after dispatch.
     */
    protected boolean sendTouchEvent(MotionEvent event, int rotation) {
        boolean eventConsumed = false;
        if (!isActivated()) {
            return false;
        }
        MotionEvent transformedEvent = MotionEvent.obtain(event);

        int surfaceWidth = ScreenUtil.getScreenWidthPixels(engine.getContext());
        int surfaceHeight = ScreenUtil.getScreenHeightPixels(engine.getContext());

        // On non-tablet devices in landscape the rotation is forced to 0, so touches go through
        // untransformed.
        if (!ScreenUtil.isTabletUXSupported(engine.getContext())
                && ScreenUtil.isDeviceLandscape(engine.getContext())) {
            rotation = Surface.ROTATION_0;
        }

        // The matrix starts as identity and is edited per rotation. With ROTATION_90 it maps (x,
        // y) to (screenHeight - y, x); for example, with a height of 2000, the point (100, 300)
        // becomes (1700, 100).
        Matrix mat = new Matrix();
        float[] values = new float[9];
        mat.getValues(values);
        switch (rotation) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                values[Matrix.MSCALE_X] = 0;
                values[Matrix.MSKEW_X] = -1;
                values[Matrix.MSKEW_Y] = 1;
                values[Matrix.MSCALE_Y] = 0;
                mat.setValues(values);
                mat.postTranslate(surfaceHeight, 0);
                break;
            // Maps (x, y) to (width - x, height - y); with 1080x2000, the point (100, 300) becomes
            // (980, 1700).
            case Surface.ROTATION_180:
                values[Matrix.MSCALE_X] = -1;
                values[Matrix.MSCALE_Y] = -1;
                mat.setValues(values);
                mat.postTranslate(surfaceWidth, surfaceHeight);
                break;
            // Maps (x, y) to (y, width - x); with a width of 1080, the point (100, 300) becomes
            // (300, 980).
            case Surface.ROTATION_270:
                values[Matrix.MSCALE_X] = 0;
                values[Matrix.MSKEW_X] = 1;
                values[Matrix.MSKEW_Y] = -1;
                values[Matrix.MSCALE_Y] = 0;
                mat.setValues(values);
                mat.postTranslate(0, surfaceWidth);
                break;
            // Unknown rotation values leave the identity matrix in place.
            default:
                break;
        }
        transformedEvent.transform(mat);

        eventConsumed = processorWrapper.setMotionEvent(transformedEvent);
        transformedEvent.recycle();
        transformedEvent = null;
        return eventConsumed;
    }

    /**
     * Stored before the activation check so a color set while inactive is applied later by
     * startProcessor.
     */
    protected void setBackgroundColor(int color) {
        Log.v(TAG, "setBackgroundColor : " + color);

        this.backgroundColor = color;
        if (isActivated()) {
            processorWrapper.setBackgroundColor(color);
        }
    }

    /**
     * Dropped when inactive; otherwise forwarded with the fixed first argument 2 and a null third
     * argument.
     */
    protected void setHumanInfo(byte[] data) {
        if (isActivated()) {
            processorWrapper.setHumanInfo(2, data,
                    null);
        }
    }

    /**
     * Active means a wrapper exists, which is true from createProcessor until destroyProcessor.
     */
    protected boolean isActivated() {
        return processorWrapper != null;
    }

    protected SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void onPreviewLayoutChanged() {
        if (isActivated()) {
            Rect bounds = rotateTouchRect(engine.getPreviewManager().getPreviewLayoutRect());
            processorWrapper.setTouchRegion(bounds);
        }
    }

    /**
     * Stores the path, and when active, loads the sticker only if its resolved file exists. The
     * entity id is "avatar_" plus the text after the last dot: "a.b.cat" gives "avatar_cat", and a
     * path with no dot uses the whole path. A missing file is logged and nothing is loaded or
     * switched to profile mode.
     */
    public void setSticker(String path) {
        Log.i(TAG, "setSticker : " + path + ", activated : " + isActivated());
        this.stickerName = path;

        if (isActivated()) {
            String fullPath = StickerUtil.getStickerRootPath(path,
                    Constants.STICKER_TYPE_MY_EMOJI);
            File file = new File(fullPath);
            if (file.exists()) {
                String id = "avatar_"
                        + path.substring(path.lastIndexOf(".") + 1);
                Entity item = new Entity.Builder().setStickerCenterPath(fullPath, id)
                        .build();

                processorWrapper.addAREmoji(item);
                processorWrapper.setProfileMode(true);
            } else {
                Log.e(TAG, path + " is invalid package");
            }
        }
    }

    /**
     * Returns early when the camera is not running. The latch is armed before the activation
     * check, so if the processor is inactive the latch stays at 1 and awaitPictureCallback waits
     * out its 5-second timeout.
     */
    @Override
    public void takePicture() {
        Log.i(TAG, "takePicture");

        if (!engine.isRunning()) {
            Log.w(TAG, "takePicture - Camera is not running. Return");
            return;
        }
        pictureLatch = new CountDownLatch(1);
        if (isActivated()) {
            processorWrapper.takePicture();
        } else {
            Log.e(TAG, "takePicture - Processor is not activated. Return");
        }
    }

    /**
     * Follows the same order as takePicture: running check, fresh latch, then a snapshot request
     * only when active.
     */
    @Override
    public void takePreviewSnapshot() {
        Log.i(TAG, "takePreviewSnapshot");

        if (!engine.isRunning()) {
            Log.w(TAG, "takePreviewSnapshot - Camera is not running. Return");
            return;
        }
        pictureLatch = new CountDownLatch(1);

        if (isActivated()) {
            processorWrapper.snapShot();
        } else {
            Log.e(TAG, "takePreviewSnapshot - Processor is not activated. Return");
        }
    }

    /**
     * Converts the preview layout rect into the processor's orientation. The checks run in
     * sequence, and later ones overwrite left and top. In tablet landscape the rect is turned a
     * quarter turn: with a screen height of 1600, (100,0,1700,1000) becomes (600,100,1600,1700).
     * In reverse portrait the rect is mirrored on both axes with its size unchanged.
     */
    private Rect rotateTouchRect(Rect rect) {
        int left = rect.left;
        int top = rect.top;
        int width = rect.width();
        int height = rect.height();
        if (ScreenUtil.isDeviceLandscape(engine.getContext())
                && ScreenUtil.isTabletUXSupported(engine.getContext())) {
            left = ScreenUtil.getScreenHeightPixels(engine.getContext()) - rect.bottom;
            top = rect.left;
            width = rect.height();
            height = rect.width();
        }
        if (ScreenUtil.isReversePortrait(engine.getContext())) {
            left = ScreenUtil.getScreenWidthPixels(engine.getContext()) - rect.right;
            top = ScreenUtil.getScreenHeightPixels(engine.getContext()) - rect.bottom;
        }

        if (ScreenUtil.isReverseLandscape(engine.getContext())) {
            top = ScreenUtil.getScreenWidthPixels(engine.getContext()) - rect.right;
            left = rect.top;
        }
        // Right and bottom come from the adjusted origin plus the possibly swapped width and
        // height.
        return new Rect(left, top, width + left, height + top);
    }

    /**
     * Expects an array-backed buffer of fixed-size ARGB_8888 pixels. Byte 3 is the first pixel's
     * alpha in that memory layout; a non-zero value is only logged, and processing continues.
     */
    private void onSnapImageReceived(ByteBuffer src) {

        Log.i(TAG, "onSnapImageTaken, ByteBuffer. : " + src.array().length);
        if (src.array()[3] != 0) {
            Log.e(TAG, "onSnapImageTaken - Background of snap image is not transparent."
                    + " Should be checked");
        }
        /* create Bitmap from ByteBuffer. */
        Bitmap bitmap = Bitmap.createBitmap(engine.getFixedSurfaceSize().getWidth(),
                engine.getFixedSurfaceSize().getHeight(), Bitmap.Config.ARGB_8888);
        // Copying throws if the buffer holds fewer than width x height x 4 bytes from its
        // position.
        bitmap.copyPixelsFromBuffer(src);

        /* Rotate and flip the preview image. */
        Bitmap result = HomeUtil.getRotatedPreviewBitmap(bitmap,
                engine.getFixedSurfaceSize().getWidth(),
                engine.getFixedSurfaceSize().getHeight(), true,
                engine.getCapability().getSensorOrientation(),
                ScreenUtil.getDisplayRotation(
                        (AppCompatActivity) engine.getContext()),
                ScreenUtil.isDeviceLandscape(engine.getContext()) &&
                        ScreenUtil.isTabletUXSupported(engine.getContext()));

        /* It explicitly notifies picture taken event to RequestQueue,
         * since the picture is taken by the processor. */
        engine.getRequestQueue().notifyRequest(RequestId.TAKE_PREVIEW_SNAPSHOT);

        // The latch is released only after the request queue has been notified, and the Bitmap is
        // delivered to the listener on the UI thread.
        pictureLatch.countDown();

        engine.postToUiThread(() -> notifySnapshotTaken(result));
    }

    private void onStillImageReceived(ByteBuffer src) {
        int srcCapacity = src.capacity();
        ByteBuffer bufferCopy = ByteBuffer.allocate(srcCapacity);
        src.rewind();
        bufferCopy.put(src);

        /* create Bitmap from ByteBuffer. */
        final int surfaceSize = engine.getFixedSurfaceSize().getWidth() *
                engine.getFixedSurfaceSize().getHeight();
        // The pixel count of the fixed surface is passed to makeBitmap, which yields null on
        // failure.
        Bitmap bitmap = ImageUtils.makeBitmap(src, surfaceSize);

        // rotate image
        Matrix matrix = new Matrix();
        // Rotates by the engine's content orientation; the filter flag smooths the resampled
        // pixels.
        matrix.postRotate(engine.getOrientationForContent());
        // On a null bitmap nothing is notified and the latch is not released.
        if (bitmap != null) {
            Bitmap result =  Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            /* It explicitly notifies picture taken event to RequestQueue,
             * since the picture is taken by the processor. */
            engine.getRequestQueue().notifyRequest(RequestId.TAKE_PICTURE);
            pictureLatch.countDown();

            engine.postToUiThread(() -> notifyPictureTaken(result));
        } else {
            Log.e(TAG, "onStillImageTaken: bitmap is null");
        }
    }

    /**
     * Reads the listener once into a local so the null check and the call use the same reference;
     * runs on the UI thread via postToUiThread.
     */
    private void notifySnapshotTaken(Bitmap bitmap) {
        Engine.AREmojiProcessorListener listener = processorListener;
        if (listener != null) {
            listener.onAREmojiProcessorSnapshotTaken(bitmap);
        }
    }

    private void notifyPictureTaken(Bitmap bitmap) {
        Engine.AREmojiProcessorListener listener = processorListener;
        if (listener != null) {
            listener.onAREmojiProcessorPictureTaken(bitmap);
        }
    }

    /**
     * Passing null makes later capture results go undelivered.
     */
    protected void setProcessorListener(Engine.AREmojiProcessorListener listener) {
        processorListener = listener;
    }

    /**
     * Forwards the listener's snapshot callback to the instance's private handler.
     */
    static void dispatchSnapImage(
            ProcessorController processorImpl,
            ByteBuffer buffer) {
        processorImpl.onSnapImageReceived(buffer);
    }

    static void dispatchStillImage(
            ProcessorController processorImpl,
            ByteBuffer buffer) {
        processorImpl.onStillImageReceived(buffer);
    }

}
