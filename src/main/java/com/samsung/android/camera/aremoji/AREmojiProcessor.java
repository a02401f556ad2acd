/*
 * Runs a render thread that draws AR emoji scenes into a preview surface and, while recording,
 * copies each frame to a recording surface. Callers configure it with initialize, then
 * startProcessing starts the thread. run makes the EGL context current, sets up GL and the native
 * engine, and signals readiness through readyLock. It then either loops continuously (frame pacing
 * on) or renders from Choreographer callbacks on its own Looper. Each frame goes through
 * renderInputFrame or renderCameraFrame, which pass the native handles of the draw context,
 * background, scene and post processor to the engine. stopProcessing flags a stop and joins the
 * thread, whose run releases everything.
 */
package com.samsung.android.camera.aremoji;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES11Ext;
import android.opengl.GLES32;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.Surface;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.samsung.android.camera.aremoji.gesture.TransformationSystem;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Being a Thread itself, start can succeed only once per instance, so a processor cannot be
 * started again after stopProcessing has joined it.
 */
public class AREmojiProcessor extends Thread implements Processor, Choreographer.FrameCallback {
    private static final String LOG_TAG = AREmojiProcessor.class.getSimpleName();
    private final Engine engine;
    private final SceneComposer sceneComposer;
    private final DrawContext drawContext;
    private final Background background;
    private final PostProcessor postProcessor;
    private final HumanInfo humanInfo;
    private final ARCoreInfo arCoreInfo;
    /**
     * Read once from native code at construction. It chooses whether run loops freely or renders
     * from Choreographer callbacks through a Looper and Handler.
     */
    private final boolean framePacingEnabled;
    private final TransformController transformController;
    private final TransformationSystem transformationSystem;
    private InputStream inputSource = null;
    private SwapChain previewSwapChain = null;
    private SwapChain recordingSwapChain = null;
    private final Environment environment;
    /**
     * Guarded by readyLock. run sets it true only after GL and engine setup and false at shutdown,
     * and postToRenderThread and waitReady block while it is false.
     */
    private boolean ready = false;
    private boolean processing = false;
    private final Object readyLock = new Object();
    /**
     * Guards recording and recordingSwapChain, which setRecordingSurface changes on the caller's
     * thread while the render methods and run's shutdown read them on the render thread.
     */
    private final Object recordingLock = new Object();
    /**
     * Atomic because stopProcessing sets it on the caller's thread while the render thread polls
     * it in doFrame, the pacing loop and before each preview swap.
     */
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);
    private final Context context;
    private Handler renderHandler = null;
    private Choreographer choreographer = null;

    private Session arSession = null;
    private int cameraMode = AREmojiConstants.CameraMode.CAMERA_CORE;
    private int arEmojiMode = AREmojiConstants.AREmojiMode.MASK;
    private int cameraFacing = AREmojiConstants.CameraFacing.BACK;
    /**
     * Set by snapShot or takePicture. It is consumed after the next successful draw and then reset
     * to NONE, so one request yields one capture.
     */
    private int pendingSnapShot = AREmojiConstants.CaptureMode.NONE;
    private boolean recording = false;
    private int lastTransform = 0;
    /**
     * Counts 0, 1, 2: the first frame only logs, the second posts PREVIEW_UPDATED once, and from
     * then on neither switch case matches.
     */
    private int renderState = 0;
    /**
     * Nanosecond time of the last rendered Choreographer frame. Reset to 0 so the first callback
     * always passes the throttle check.
     */
    private long lastFrameTime = 0;

    /**
     * Posted at the front of the render queue, so myLooper here is the render thread's looper.
     * quitSafely lets Looper.loop in run return so shutdown can proceed.
     */
    private static void quitLooper() {
        Looper looper = Looper.myLooper();
        looper.quitSafely();
    }

    /**
     * Only Java wrappers and native handles are created here. Anything needing the GL context
     * waits for run, because the context is current only on the render thread. The looper is given
     * to Engine for delivering its events.
     */
    public AREmojiProcessor(Context context, Looper looper) {
        Log.i(LOG_TAG, "AREmojiProcessor FLAVOR : aremojiV3, VERSION : 5.5.4");
        setName("AREMOJI_RENDER_THREAD");
        engine = new Engine(context, looper);
        this.context = context;
        sceneComposer = new SceneComposer();
        sceneComposer.initNativeHandle();
        drawContext = new DrawContext();
        background = new Background();
        postProcessor = new PostProcessor();
        humanInfo = new HumanInfo();
        arCoreInfo = new ARCoreInfo();
        environment = new Environment();
        framePacingEnabled = SwapChain.nIsFramePacingEnabled();
        transformationSystem =
                new TransformationSystem(
                        context,
                        context.getResources().getDisplayMetrics()
                );
        transformController = new TransformController(engine, sceneComposer, arCoreInfo);
        Log.w(LOG_TAG, "FramePacing : " + (framePacingEnabled ? "true" : "false"));
    }

    /**
     * Renders one frame from the AR session. The engine draw, snapshot and recording blit depend
     * on the session having produced a preview texture, but the preview still swaps unless a stop
     * was requested.
     */
    private void renderCameraFrame() {
        switch (this.renderState) {
            case 0:
                Log.d(LOG_TAG, "EGL: render() - initialize");
                this.renderState += 1;
                break;
            case 1:
                Log.d(LOG_TAG, "EGL: render() - ready");
                engine.postEvent(AREmojiConstants.MessageType.PREVIEW_UPDATED);
                this.renderState += 1;
                break;
        }

        try {
            if (inputSource != null) {
                // Registers the input's camera texture names with the session before update, so
                // the update has target textures.
                inputSource.setCameraTextureNames(arSession);
            }

            Frame frame = arSession.update();
            arCoreInfo.updateARCoreInfo(arSession, frame);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A texture id of 0 is GL's "no texture", so nothing is drawn until the session reports a
        // real preview texture.
        if (arCoreInfo.getPreviewTextureID() != 0) {
            GLES32.glActiveTexture(GLES32.GL_TEXTURE0);
            GLES32.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, arCoreInfo.getPreviewTextureID());
            // Order matters here: the swap-chain transform and display geometry are refreshed, and
            // the scene takes the new AR info, before the background and post processor update and
            // the engine draws.
            previewSwapChain.updateTransformForARCore();
            arCoreInfo.updateDisplayGeometry(background);
            sceneComposer.updateARCoreInfo(drawContext, arCoreInfo);
            background.update(drawContext);
            postProcessor.update(drawContext);
            engine.nDraw(drawContext.getNativeHandle(), background.getNativeHandle(),
                    sceneComposer.getNativeHandle(), postProcessor.getNativeHandle());

            // The snapshot reuses the same native handles right after the draw, then the request
            // is cleared so it fires once.
            if (pendingSnapShot != AREmojiConstants.CaptureMode.NONE) {
                engine.nSnapShot(drawContext.getNativeHandle(), background.getNativeHandle(),
                        sceneComposer.getNativeHandle(), postProcessor.getNativeHandle(), pendingSnapShot);
                pendingSnapShot = AREmojiConstants.CaptureMode.NONE;
            }
            synchronized (recordingLock) {
                if (recording &&
                        recordingSwapChain != null) {
                    // Switches to the recording chain while passing the preview EGL surface, so
                    // the blit copies preview pixels into the recording surface.
                    // previewSwapChain.makeCurrent then restores the preview for its own swap.
                    recordingSwapChain.makeCurrentWithSurface(previewSwapChain.getEglSurface());
                    // For the front camera, the destination x range runs from the recording width
                    // down to 0, which mirrors the frame horizontally. For example, with a width
                    // of 1280, preview x=0 lands at x=1280.
                    if (cameraFacing == AREmojiConstants.CameraFacing.FRONT) {
                        GLES32.glBlitFramebuffer(0, 0, previewSwapChain.getSurfaceWidth(), previewSwapChain.getSurfaceHeight(),
                                recordingSwapChain.getSurfaceWidth(), 0, 0, recordingSwapChain.getSurfaceHeight(),
                                GLES32.GL_COLOR_BUFFER_BIT, GLES32.GL_NEAREST);
                    } else {
                        GLES32.glBlitFramebuffer(0, 0, previewSwapChain.getSurfaceWidth(), previewSwapChain.getSurfaceHeight(),
                                0, 0, recordingSwapChain.getSurfaceWidth(), recordingSwapChain.getSurfaceHeight(),
                                GLES32.GL_COLOR_BUFFER_BIT, GLES32.GL_NEAREST);
                    }
                    recordingSwapChain.swapBuffers();
                    previewSwapChain.makeCurrent();
                }
            }
        }
        // Once stop is requested, the final swap is skipped so the thread can wind down without
        // presenting another frame.
        if (!stopRequested.get()) {
            previewSwapChain.swapBuffers();
        }
    }

    /**
     * Renders one frame from the camera-core input stream. InterruptedException from the polling
     * sleep propagates to doFrame or to run's loop, which print it.
     */
    private void renderInputFrame() throws InterruptedException {
        boolean skipUpdateTexVideo = false;

        switch (renderState) {
            case 0:
                Log.d(LOG_TAG, "EGL: render() - initialize");
                renderState += 1;
                skipUpdateTexVideo = true;
                break;
            case 1:
                Log.d(LOG_TAG, "EGL: render() - ready");
                engine.postEvent(AREmojiConstants.MessageType.PREVIEW_UPDATED);
                renderState += 1;
                skipUpdateTexVideo = false;
                break;
        }
        // The flag is true only on the very first frame. That frame latches an image with
        // updateTexImageTimeout(0) before drawing and skips the polling after the draw; every
        // later frame updates its texture after drawing.
        if (skipUpdateTexVideo) {
            GLES32.glActiveTexture(GLES32.GL_TEXTURE0);
            inputSource.updateTexImageTimeout(0);
        }
        // The swap chain transform is only updated when the value changes. initialize() resets
        // lastTransform to 0, so a first value of 0 causes no update.
        int transform = inputSource.getTransform();
        if (lastTransform != transform) {
            lastTransform = transform;
            previewSwapChain.updateTransformForCamera(transform);
        }
        // Human info feeds the scene in this mode, where renderCameraFrame uses AR session info
        // instead.
        sceneComposer.updateHumanInfo(drawContext, humanInfo);
        background.update(drawContext);
        postProcessor.update(drawContext);
        engine.nDraw(drawContext.getNativeHandle(), background.getNativeHandle(),
                sceneComposer.getNativeHandle(), postProcessor.getNativeHandle());
        if (pendingSnapShot != AREmojiConstants.CaptureMode.NONE) {
            engine.nSnapShot(drawContext.getNativeHandle(), background.getNativeHandle(),
                    sceneComposer.getNativeHandle(), postProcessor.getNativeHandle(), pendingSnapShot);
            pendingSnapShot = AREmojiConstants.CaptureMode.NONE;
        }
        synchronized (recordingLock) {
            if (recording &&
                    recordingSwapChain != null) {
                recordingSwapChain.makeCurrentWithSurface(previewSwapChain.getEglSurface());
                if (cameraFacing == AREmojiConstants.CameraFacing.FRONT) {
                    GLES32.glBlitFramebuffer(0, 0, previewSwapChain.getSurfaceWidth(), previewSwapChain.getSurfaceHeight(),
                            recordingSwapChain.getSurfaceWidth(), 0, 0, recordingSwapChain.getSurfaceHeight(),
                            GLES32.GL_COLOR_BUFFER_BIT, GLES32.GL_NEAREST);
                } else {
                    GLES32.glBlitFramebuffer(0, 0, previewSwapChain.getSurfaceWidth(), previewSwapChain.getSurfaceHeight(),
                            0, 0, recordingSwapChain.getSurfaceWidth(), recordingSwapChain.getSurfaceHeight(),
                            GLES32.GL_COLOR_BUFFER_BIT, GLES32.GL_NEAREST);
                }
                recordingSwapChain.swapBuffers();
                previewSwapChain.makeCurrent();
            }
        }

        // With waitLimit 4, the loop makes at most 3 more calls, each after a 4 ms sleep, adding
        // about 12 ms at most. Polling happens only with no capture pending and a camera
        // background, since getType returns 0 once the background is released.
        if (!skipUpdateTexVideo) {
            GLES32.glActiveTexture(GLES32.GL_TEXTURE0);

            final int waitLimit = 4;
            final long updateInterval = 4L;
            // while updateTexImage() keeps reporting 256, poll it a few more times
            if (inputSource.updateTexImage() == 256 && pendingSnapShot == AREmojiConstants.CaptureMode.NONE &&
                    background.getType() == AREmojiConstants.BackgroundType.CAMERA) {
                for (int updateCount = 1; updateCount < waitLimit; updateCount++) {
                    Thread.sleep(updateInterval);
                    if (inputSource.updateTexImage() != 256) {
                        break;
                    }
                }
            }
        }
        if (!stopRequested.get()) {
            previewSwapChain.swapBuffers();
        }
    }

    /**
     * Blocks the caller until run has set ready, then queues r on the render looper. atFront is
     * used for quitLooper so it runs before queued work. Nothing is queued while renderHandler is
     * null.
     */
    private void postToRenderThread(Runnable r, boolean atFront) {
        synchronized (readyLock) {
            while (!ready) {
                try {
                    readyLock.wait();
                } catch (InterruptedException ie) {
                }
            }
            if (renderHandler != null) {
                if (atFront) {
                    renderHandler.postAtFrontOfQueue(r);
                } else {
                    renderHandler.post(r);
                }
            }
        }
    }

    /**
     * Choreographer callback on the render thread, used only when frame pacing is off.
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        if (stopRequested.get()) {
            // A stop ends the frame chain: no new callback is posted, and quitLooper is queued so
            // Looper.loop in run returns.
            postToRenderThread(AREmojiProcessor::quitLooper, true);
            return;
        }
        // Re-registers every vsync before the throttle check, so skipped frames still schedule the
        // next callback.
        choreographer.postFrameCallback(this);

        // limit rendering to about 30 fps
        long timeDelta = 32_500_000L;
        // At a 60 Hz vsync (about 16.7 ms apart), callbacks at 0 and 33.3 ms render while the one
        // at 16.7 ms is skipped. That gives every other frame, about 30 fps.
        if ((frameTimeNanos - lastFrameTime) < timeDelta) {
            return;
        }
        lastFrameTime = frameTimeNanos;
        try {
            if (cameraMode == AREmojiConstants.CameraMode.CAMERA_CORE) {
                renderInputFrame();
            } else {
                renderCameraFrame();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before startProcessing, because run and the render methods use previewSwapChain and
     * inputSource created here. It also resets the per-session counters.
     */
    @Override
    public void initialize(AREmojiConfig config) {
        engine.setListener(config);


        cameraMode = config.mCameraMode;

        if (cameraMode == AREmojiConstants.CameraMode.CAMERA_CORE) {
            // Camera-core mode reads frames from the configured input surface, and its size
            // becomes the draw context's input size. The other mode builds an InputStream from an
            // int and takes the AR session from the config.
            inputSource = new InputStream(config.mInputSurface);
            drawContext.setInputSize(inputSource.getSurfaceWidth(), inputSource.getSurfaceHeight());
        } else {
            inputSource = new InputStream(1);
            arSession = config.mSession;
        }
        previewSwapChain = new SwapChain(environment, config.mOutputSurface, framePacingEnabled);
        previewSwapChain.createSurface();

        cameraFacing = config.mCameraFacing;
        arEmojiMode = config.mAREmojiMode;
        drawContext.setArEmojiMode(arEmojiMode);
        drawContext.setCameraFacing(cameraFacing);
        drawContext.setOutputSize(previewSwapChain.getSurfaceWidth(), previewSwapChain.getSurfaceHeight());
        arCoreInfo.setOutputSize(previewSwapChain.getSurfaceWidth(), previewSwapChain.getSurfaceHeight());
        humanInfo.initialize(arEmojiMode);
        Size size = drawContext.getOutputSize();
        transformController.setOutputSize(size.getWidth(), size.getHeight());
        // Front-facing capture flips touch transforms vertically. Nothing here sets this back to
        // false.
        if (config.mCameraFacing == AREmojiConstants.CameraFacing.FRONT) {
            transformController.setVFlip(true);
        }
        pendingSnapShot = AREmojiConstants.CaptureMode.NONE;
        recording = false;
        renderState = 0;
        lastTransform = 0;
        lastFrameTime = 0;
    }


    public boolean isReady() {
        synchronized (readyLock) {
            return ready;
        }
    }

    @Override
    public void addAREmoji(Entity entity) {
        sceneComposer.addEntity(entity);
    }

    @Override
    public void clearAREmoji() {
        sceneComposer.clearEntities();
    }

    @Override
    public void clearAnchor() {
        humanInfo.clearAnchor();
    }

    @Override
    public int getAnchor(Entity entity) {
        return humanInfo.getAnchor(entity);
    }

    @Override
    public List<Entity> getEntities() {
        return sceneComposer.getEntities();
    }

    protected SceneComposer getSceneComposer() {
        return sceneComposer;
    }

    /**
     * The wrapper re-posts itself to the back of the queue after each run, so work repeats once
     * per queue turn until the looper quits. Posting blocks until the render thread is ready.
     */
    @Override
    public void postRepeatWork(Runnable work) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                work.run();
                postWork(this);
            }
        };
        postToRenderThread(r, false);
    }

    public void postWork(Runnable r) {
        postToRenderThread(r, false);
    }

    /**
     * Stops and joins the render thread first when it is running, so the engine is released only
     * after run has called nStop.
     */
    @Override
    public void release() {
        if (processing) {
            stopProcessing();
        }
        engine.release();
    }

    @Override
    public void removeAREmoji(Entity entity) {
        // Entities are removed by UUID, not by the entity instance.
        sceneComposer.removeEntity(entity.getUUID());
    }

    @Override
    public void removeAnchor(Entity entity) {
        humanInfo.removeAnchor(entity);
    }

    @Override
    public void replaceAREmoji(Entity replaced, Entity newEntity) {
        // A null replaced entity means a plain add. Anchors are only moved on a real replacement.
        if (replaced != null) {
            sceneComposer.replaceEntity(replaced, newEntity);
            humanInfo.updateAnchor(replaced, newEntity);
        } else {
            sceneComposer.addEntity(newEntity);
        }
    }

    /**
     * Render thread body: set up GL under readyLock, render until a stop is requested, then tear
     * down.
     */
    @Override
    public void run() {
        Log.w(LOG_TAG, "RenderThread (" + getPriority() + ")++");
        stopRequested.set(false);
        // Setup happens inside the lock, so threads waiting on ready wake only after the context
        // is current and the engine has started.
        synchronized (readyLock) {
            // attach the EGL context to this thread
            previewSwapChain.makeCurrent();
            if (inputSource != null) {
                inputSource.attachToGlContext();
            }
            // OpenGL ES initialization on this thread
            drawContext.initializeGL();
            postProcessor.initialize();

            engine.nStart(drawContext.getNativeHandle(), environment.getEGLDisplayNativeHandle());
            // A Looper and Handler are created only without frame pacing, because posted work and
            // Choreographer both need this thread's looper.
            if (!framePacingEnabled) {
                Looper.prepare();
                renderHandler = new Handler(Looper.myLooper()); // should use the same looper as choreographer
            }
            ready = true;
            readyLock.notifyAll();
        }

        // With frame pacing, frames render back to back and stopRequested is checked once per
        // frame.
        if (framePacingEnabled) {
            while (!stopRequested.get()) {
                try {
                    if (cameraMode == AREmojiConstants.CameraMode.CAMERA_CORE) {
                        renderInputFrame();
                    } else {
                        renderCameraFrame();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // post callback
            choreographer = Choreographer.getInstance();
            choreographer.postFrameCallback(this);
            // run loop
            Looper.loop();
            choreographer.removeFrameCallback(this);
        }

        // ready is cleared first, so new posts block. The recording chain is released under
        // recordingLock, so setRecordingSurface cannot race with its release.
        synchronized (readyLock) {
            ready = false;
            synchronized (recordingLock) {
                recording = false;
                if (recordingSwapChain != null) {
                    recordingSwapChain.release();
                    recordingSwapChain = null;
                }
            }
            background.release();
            sceneComposer.release();
            postProcessor.release();
            engine.nStop();
        }
        // The remaining GL-side teardown runs outside the lock. The preview chain is unbound
        // before it is released, and the environment is released last.
        humanInfo.release();
        drawContext.releaseGL();
        if (inputSource != null) {
            inputSource.release();
        }
        previewSwapChain.unbind();
        previewSwapChain.release();
        previewSwapChain = null;
        environment.release();
        renderHandler = null;
        Log.w(LOG_TAG, "RenderThread --");
    }

    /**
     * Data arriving while not processing is dropped. A null position selects the type-and-data
     * overload; otherwise data goes in with positions.
     */
    @Override
    public void setHumanInfo(int infoType, byte[] data, int[] position) {
        if (processing) {
            if (position == null) {
                humanInfo.setHumanInfo(infoType, data);
            } else {
                humanInfo.setHumanInfo(data, position);
            }
        }
    }

    @Override
    public boolean setMotionEvent(MotionEvent event) {
        arCoreInfo.onTouchEvent(event);
        return transformationSystem.onTouchEvent(transformController, event);
    }

    @Override
    public void setRecordingSurface(Surface surface) {
        // A non-null surface replaces any existing recording chain and turns recording on. A null
        // surface turns recording off and releases the chain.
        synchronized (recordingLock) {
            if (surface != null) {
                if (recordingSwapChain != null) {
                    recordingSwapChain.release();
                    recordingSwapChain = null;
                }
                recordingSwapChain = new SwapChain(environment, surface, false);
                recordingSwapChain.createSurface();
                recording = true;
            } else {
                recording = false;
                if (recordingSwapChain != null) {
                    recordingSwapChain.release();
                    recordingSwapChain = null;
                }
            }
        }
    }

    @Override
    public void setTouchRegion(Rect touchRegion) {
        arCoreInfo.setTouchRegion(touchRegion);
        transformController.setTouchRegion(touchRegion);
    }

    @Override
    public void setBackgroundCamera() {
        background.setCamera();
    }

    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
    }

    @Override
    public void setBackgroundImage(String inputImageFile) {
        background.setImage(inputImageFile);
    }

    @Override
    public void setDisplayRotation(int rotation) {
        humanInfo.setDeviceOrientation(rotation);
    }

    @Override
    public void setEffect(String name) {
        postProcessor.setEffect(name);
    }

    @Override
    public void setEffectIntensity(int value) {
        postProcessor.setEffectIntensity(value);
    }

    @Override
    public void setSoundMute(boolean value) {
        engine.nSetSoundMute(value);
    }

    @Override
    public void setAnchor(Entity entity, int anchor) {
        humanInfo.setAnchor(entity, anchor);
    }

    @Override
    public void setProfileMode(boolean profileMode) {
    }

    @Override
    public void setAvatarControlMode(int avatarControlMode) {
    }

    /**
     * Only sets the request; the capture happens after the next successful draw on the render
     * thread.
     */
    @Override
    public void snapShot() {
        this.pendingSnapShot = AREmojiConstants.CaptureMode.SNAP_SHOT;
    }

    @Override
    public void startProcessing() {
        // Repeated calls while processing do nothing, so start is called once.
        if (processing) {
            return;
        }
        processing = true;
        start();
    }

    @Override
    public void stopProcessing() {
        if (!processing) {
            return;
        }
        // The input source is interrupted before the stop flag is set. join then blocks until run
        // finishes teardown, and an interrupted join is rethrown unchecked.
        processing = false;
        if (this.inputSource != null) {
            this.inputSource.interrupt();
        }
        stopRequested.set(true);
        try {
            // wait thread finish
            this.join();
        } catch (InterruptedException e) {
            throw new RuntimeException("join was interrupted", e);
        }
    }

    @Override
    public void takePicture() {
        this.pendingSnapShot = AREmojiConstants.CaptureMode.TAKE_PICTURE;
    }

    /**
     * Blocks the caller until the render thread finishes setup. Interrupts are swallowed and the
     * wait resumes.
     */
    public void waitReady() {
        synchronized (readyLock) {
            while (!ready) {
                try {
                    Log.i(LOG_TAG, "Wait ready fence ++");
                    readyLock.wait();
                    Log.i(LOG_TAG, "Wait ready fence --");
                } catch (InterruptedException ie) {
                }
            }
        }
    }


}
