/*
 * Runs a dedicated render thread that feeds an ARCore session and a native drawing processor once
 * per frame. With frame pacing enabled, run() calls onDraw back-to-back until stopRendering sets
 * the stop flag. Otherwise, a Looper plus Choreographer callbacks post draw messages to
 * RenderHandler at table-driven intervals. Each ARCore frame updates the session and passes camera
 * UVs and the projection, view and anchor matrices to the processor. It also turns pending touches
 * into plane hit-test anchors, draws planes, and reports avatar visibility, direction and
 * proximity through the processor listener. Screen points use a rotated convention: x spans the
 * surface height and y spans the surface width.
 */
package com.samsung.android.camera.aremoji;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Choreographer;

import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.CameraConfig;
import com.google.ar.core.CameraConfigFilter;
import com.google.ar.core.Config;
import com.google.ar.core.Coordinates2d;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.google.ar.core.TrackingState;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Both the thread and its own Choreographer callback, so GL setup, the Looper and all drawing
 * happen on the thread that run() executes on.
 */
class AREmojiRender extends Thread implements Choreographer.FrameCallback {
    private static final String TAG = AREmojiRender.class.getSimpleName();
    /**
     * The +Z direction the model faces in its own space; setExtendedAnchor rotates it toward the
     * camera.
     */
    private static float[] OBJECT_NATIVE_FACING = new float[]{0.0F, 0.0F, 1.0F};
    // Frame intervals in nanoseconds, alternated per frame
    private static final long[][] INTERVAL_TABLE = new long[][]{{65800000L, 65800000L}, {49200000L, 32500000L}, {32500000L, 32500000L}};
    /**
     * Compared with mPrevFrameTimeNanos in processPlane, which stops redrawing the tracked plane
     * five whole seconds after this time.
     */
    static long mLastTouchedTimeNanos;
    /**
     * Choreographer timestamp of the last callback that dispatched a draw; it is set only in
     * doFrame here. The constructor zeroes it, so the first callback's elapsed time is large
     * enough to draw immediately.
     */
    static long mPrevFrameTimeNanos;
    /**
     * Set to 0 at the start of each handled tap and to 1 once a plane hit produces an anchor;
     * setAnchorToModelMatrix uses it to choose the stored anchor or a ray-cast one.
     */
    public static int mAnchorState = 0;
    /**
     * While true, processPlane draws every top-level plane rather than only the last tapped one;
     * the constructor resets it to true.
     */
    public static boolean mFirstPlaneRender = true;
    /**
     * Four (x, y) corners of a full-screen quad in normalized device coordinates, mapped to camera
     * texture coordinates whenever the display geometry changes.
     */
    private static final float[] QUAD_COORDS = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
    /**
     * External OES texture created in initializeGL and handed to the session before every update
     * as the camera image target.
     */
    private int mTextureID = 0;
    private boolean mGLInitialized = false;
    /**
     * Makes onInfo(11) fire once, after the first frame drawn while a listener exists; cleared
     * when the frame-pacing loop ends.
     */
    private boolean mNotifyStartDraw = false;
    private Context mContext;
    private Session mSession;
    private PlaneRenderer mPlaneRenderer;
    /**
     * Direct, native-order buffers so they can be passed to Frame.transformCoordinates2d;
     * quadTexCoords receives eight floats per transform.
     */
    private FloatBuffer quadCoords;
    private FloatBuffer quadTexCoords;
    /**
     * Taken from the preview window; in the rotated screen convention, touch and projected x
     * values range over mSurfaceHeight and y values over mSurfaceWidth.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Starts true so the first ARCore frame sets the session display geometry and the GL viewport.
     */
    private boolean mViewportChanged;
    /**
     * Toggles between 0 and 1 after each dispatched draw and selects the column of INTERVAL_TABLE.
     */
    private int mIntervalCount = 0;
    private AREmojiProcessor mAREmojiProcessor;
    /**
     * Lock held while the anchor matrix is rebuilt and handed to the plane renderer.
     */
    private final Object syncPos = new Object();
    /**
     * The pending touch and its flag are guarded by this object's monitor because setTouchPos may
     * be called from other threads while handleTap consumes them on the render thread.
     */
    private PointF mCurrentTouch;
    private boolean mHandleTouch;
    private float[] mProjMatrix;
    private float[] mViewMatrix;
    private float[] mAnchorMatrix;
    /**
     * Anchors indexed by mActiveObjID; updateAnchor detaches an anchor before replacing it in its
     * slot.
     */
    private final ArrayList<Anchor> mAnchors;
    /**
     * Set by handleTap when a different plane is hit, or by forceUpdateAnchor; consumed on the
     * next tracked frame by setAnchorToModelMatrix.
     */
    private boolean mUpdateAnchor;
    private int mActiveObjID;
    /**
     * The plane and hit pose from the most recent accepted tap on a new plane; setExtendedAnchor
     * intersects its ray with this pose.
     */
    private Plane mLastTrackedPlane;
    private Pose mLastTrackedPose;
    private Pose mLastCameraPose;
    /**
     * Becomes true once the session first reports any plane and is not cleared in this class.
     */
    private boolean mPlaneActivated;
    /**
     * Forces the next on-screen check to send the visibility notification even if the state has
     * not changed.
     */
    private boolean mForceUpdateAvatarPosition;
    private boolean mAvatarInitialized;
    private boolean mResetAvatarPosition;
    private boolean mIsAvatarOnScreen;
    private boolean mAvatarUnreachable;
    private float mModelScaleFactor;
    private float mModelScaleCorrectionOnPlane;
    /**
     * Hysteresis flag: the approach animation fires once when the camera comes close and re-arms
     * only after it moves 5% beyond the threshold.
     */
    private boolean mEnableCloserAnimation;
    private AtomicBoolean mStop;
    private AREmojiRender.RenderHandler mHandler;
    /**
     * Chooses between the busy frame-pacing loop and the Choreographer-driven looper mode in
     * run().
     */
    private final boolean mUseFramePacing;
    
    /**
     * Session may be null, in which case frames are drawn by the processor alone. The static
     * fields shared by all instances are reset here so values left by an earlier renderer do not
     * carry over.
     */
    AREmojiRender(Context context, AREmojiProcessor AREmojiProcessor, Object object) {
        this.mCurrentTouch = new PointF(-1.0F, -1.0F);
        this.mHandleTouch = false;
        this.mProjMatrix = new float[16];
        this.mViewMatrix = new float[16];
        this.mAnchorMatrix = new float[16];
        this.mAnchors = new ArrayList<>();
        this.mUpdateAnchor = false;
        this.mActiveObjID = 0;
        this.mLastTrackedPlane = null;
        this.mLastTrackedPose = null;
        this.mLastCameraPose = null;
        this.mPlaneActivated = false;
        this.mForceUpdateAvatarPosition = false;
        this.mAvatarInitialized = false;
        this.mResetAvatarPosition = false;
        this.mIsAvatarOnScreen = false;
        this.mAvatarUnreachable = false;
        this.mModelScaleFactor = 1.0F;
        this.mModelScaleCorrectionOnPlane = 1.0F;
        this.mEnableCloserAnimation = true;
        this.mStop = new AtomicBoolean(false);
        this.mContext = context;
        this.mAREmojiProcessor = AREmojiProcessor;
        mPrevFrameTimeNanos = 0L;
        // The session arrives as Object and is cast here; a non-Session argument fails at
        // construction.
        this.mSession = (Session)object;
        Log.d(TAG, "mSession : " + this.mSession);
        this.mSurfaceWidth = this.mAREmojiProcessor.getPreviewWindowWidth();
        this.mSurfaceHeight = this.mAREmojiProcessor.getPreviewWindowHeight();
        this.mViewportChanged = true;
        mFirstPlaneRender = true;
        mAnchorState = 0;
        // Processor parameter 1021 decides the threading mode for the whole life of this renderer.
        this.mUseFramePacing = this.mAREmojiProcessor.nGetEffectParameterType3(1021);
        Log.d(TAG, "FramePacing : " + (this.mUseFramePacing ? "true" : "false"));
        // Eight floats at four bytes each, i.e. 32 bytes; the position is rewound after the put so
        // ARCore reads from the first corner.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(QUAD_COORDS.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.quadCoords = byteBuffer.asFloatBuffer();
        this.quadCoords.put(QUAD_COORDS);
        ((Buffer) this.quadCoords).position(0);
        // Same 32-byte size as the quad because each of the four corners yields one (u, v) pair.
        byteBuffer = ByteBuffer.allocateDirect(32);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.quadTexCoords = byteBuffer.asFloatBuffer();
    }
    
    /**
     * Builds the quaternion that turns 'from' onto 'to': the axis is their cross product and the
     * angle is atan2(|cross|, dot), which stays accurate near 0 and 180 degrees. Example: from
     * (0,0,1) to (1,0,0) gives axis (0,1,0) and angle 90 degrees, so the result rotates 90 degrees
     * about Y.
     */
    private static Pose rotateBetween(float[] from, float[] to) {
        float[] fromDir = Arrays.copyOf(from, 3);
        normalize(fromDir);
        float[] toDir = Arrays.copyOf(to, 3);
        normalize(toDir);
        float[] axis = new float[]{fromDir[1] * toDir[2] - fromDir[2] * toDir[1], fromDir[2] * toDir[0] - fromDir[0] * toDir[2], fromDir[0] * toDir[1] - fromDir[1] * toDir[0]};
        float dot = fromDir[0] * toDir[0] + fromDir[1] * toDir[1] + fromDir[2] * toDir[2];
        float angle = (float)Math.atan2(norm(axis), dot);
        // Parallel or opposite vectors give a zero cross product, so any axis perpendicular to
        // 'from' is chosen instead. For from (0,0,1), |x| < 0.9 picks (0,1,0). The angle is then 0
        // (identity) or 180 degrees about that axis.
        if (norm(axis) == 0.0F) {
            axis = Math.abs(fromDir[0]) < 0.9F ? new float[]{0.0F, fromDir[2], -fromDir[1]} : new float[]{-fromDir[2], 0.0F, fromDir[0]};
        }
        normalize(axis);
        // Quaternion components use the half angle: (axis*sin(a/2), cos(a/2)).
        angle /= 2.0F;
        float sinHalf = (float)Math.sin(angle);
        float cosHalf = (float)Math.cos(angle);
        return Pose.makeRotation(axis[0] * sinHalf, axis[1] * sinHalf, axis[2] * sinHalf, cosHalf);
    }
    
    /**
     * Euclidean length over every element of the array, not just the first three.
     */
    private static float norm(float[] vector) {
        float sum = 0.0F;
        int length = vector.length;
        for (int i = 0; i < length; ++i) {
            float value = vector[i];
            sum += value * value;
        }
        return (float) Math.sqrt(sum);
    }
    
    /**
     * Scales the array in place to unit length by multiplying with the reciprocal of its norm.
     */
    private static void normalize(float[] vector) {
        float scale = 1.0F / norm(vector);
        for (int i = 0; i < vector.length; ++i) {
            vector[i] *= scale;
        }
    
    }
    
    /**
     * Disables instant placement, depth, cloud anchors, faces and light estimation, and limits
     * plane finding to horizontal planes. It selects the first camera config that does not use a
     * depth sensor, or keeps the default when none match, then applies the config last.
     */
    private void configureSession() {
        Config config = this.mSession.getConfig();
        config.setInstantPlacementMode(Config.InstantPlacementMode.DISABLED);
        config.setDepthMode(Config.DepthMode.DISABLED);
        config.setCloudAnchorMode(Config.CloudAnchorMode.DISABLED);
        config.setAugmentedFaceMode(Config.AugmentedFaceMode.DISABLED);
        config.setLightEstimationMode(Config.LightEstimationMode.DISABLED);
        config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL);
        CameraConfigFilter filter = new CameraConfigFilter(this.mSession);
        filter.setDepthSensorUsage(EnumSet.of(CameraConfig.DepthSensorUsage.DO_NOT_USE));
        List<CameraConfig> supportedCameraConfigs = this.mSession.getSupportedCameraConfigs(filter);
        if (supportedCameraConfigs != null && supportedCameraConfigs.size() > 0) {
            Log.d(TAG, "set CameraConfig");
            this.mSession.setCameraConfig(supportedCameraConfigs.get(0));
        } else {
            Log.i(TAG, "ARCore init: Using default ARCore camera config!");
        }
    
        this.mSession.configure(config);
    }
    
    public void run() {
        Log.w(TAG, "AREmojiRender (" + getPriority() + ")++");
        // Frame-pacing mode draws in a tight loop with no waiting in this class; stopRendering
        // ends it through the atomic flag.
        if (this.mUseFramePacing) {
            this.mAREmojiProcessor.nStart();
            if (this.mSession != null) {
                // GL resources and the session setup exist only when a session was supplied;
                // otherwise onDraw just calls nDraw.
                this.initializeGL();
            }
            this.mGLInitialized = true;
    
            while(!this.mStop.get()) {
                this.onDraw();
            }
    
            this.mAREmojiProcessor.nStop();
            this.mGLInitialized = false;
            this.mNotifyStartDraw = false;
        } else {
            // A Looper is needed on this thread for RenderHandler, and Choreographer.getInstance
            // returns the instance bound to the calling thread's looper.
            Looper.prepare();
            this.mHandler = new AREmojiRender.RenderHandler(this);
            // Wakes any thread waiting on this renderer's monitor once mHandler exists, since
            // stopRendering in this mode posts through mHandler.
            synchronized(this) {
                this.notifyAll();
            }
    
            Choreographer.getInstance().postFrameCallback(this);
            this.mAREmojiProcessor.nStart();
            if (this.mSession != null) {
                this.initializeGL();
            }
    
            this.mGLInitialized = true;
            // Blocks here dispatching draw and finish messages until onFinish quits the looper;
            // cleanup below runs only after that.
            Looper.loop();
            Choreographer.getInstance().removeFrameCallback(this);
            this.mAREmojiProcessor.nStop();
            this.mGLInitialized = false;
            this.mHandler = null;
        }
    
        Log.w(TAG, "AREmojiRender --");
    }
    
    /**
     * quitSafely lets messages already due run before the loop exits; it must be called on the
     * render thread because it uses myLooper.
     */
    private boolean quitSafely() {
        Looper.myLooper().quitSafely();
        return true;
    }
    
    /**
     * Re-registers itself every vsync and dispatches a draw only when enough time has passed since
     * the last one. Row 2 holds 32.5 ms twice, so at a 16.7 ms vsync the elapsed times 16.7 and
     * 33.3 ms skip then draw, giving roughly every second vsync.
     */
    public void doFrame(long frameTimeNanos) {
        Choreographer.getInstance().postFrameCallback(this);
        long interval = INTERVAL_TABLE[2][this.mIntervalCount];
        long elapsed = frameTimeNanos - mPrevFrameTimeNanos;
        if (elapsed >= interval) {
            // Message 0 is handled on this same thread by RenderHandler, which calls onDraw.
            this.mHandler.sendMessage(this.mHandler.obtainMessage(0));
            mPrevFrameTimeNanos = frameTimeNanos;
            this.mIntervalCount = (this.mIntervalCount + 1) % 2;
        }
    
    }
    
    /**
     * A null session means the processor draws on its own; the start-of-draw notification is sent
     * after the first frame either way.
     */
    private void onDraw() {
        if (this.mSession == null) {
            this.mAREmojiProcessor.nDraw();
        } else {
            this.onDraw_ARCore();
        }
    
        if (!this.mNotifyStartDraw && this.mAREmojiProcessor.getProcessorListener() != null) {
            this.mAREmojiProcessor.getProcessorListener().onInfo(11);
            this.mNotifyStartDraw = true;
        }
    
    }
    
    /**
     * An invalid surface skips the whole frame. Otherwise nEndDraw sits outside the try, so it
     * runs even when tracking is lost or an exception interrupts the frame.
     */
    private void onDraw_ARCore() {
        if (!this.mAREmojiProcessor.isSurfaceValid()) {
            Log.e(TAG, "output surface is not valid yet.");
        } else {
            // A zero from parameter 1010 marks the avatar uninitialized again, so it is re-placed
            // later in this frame if tracking holds.
            if (this.mAvatarInitialized && this.mAREmojiProcessor.nGetEffectParameterType1(1010, 0.0F, 0.0F) == 0.0F) {
                this.mAvatarInitialized = false;
            }
    
            if (this.mViewportChanged) {
                Log.d(TAG, "session display rotate 90 > " + this.mSurfaceWidth + "x" + this.mSurfaceHeight);
                // Display rotation value 1 is Surface.ROTATION_90, matching the rotated screen
                // convention used for touches.
                this.mSession.setDisplayGeometry(1, this.mSurfaceWidth, this.mSurfaceHeight);
                GLES20.glViewport(0, 0, this.mSurfaceWidth, this.mSurfaceHeight);
                this.mViewportChanged = false;
            }
    
            try {
                // The texture name must be set before update so the new camera image is written
                // into the texture created in initializeGL.
                this.mSession.setCameraTextureName(this.mTextureID);
                Frame frame = this.mSession.update();
                Camera camera = frame.getCamera();
                if (frame.hasDisplayGeometryChanged()) {
                    // UVs are recomputed only when ARCore reports a geometry change; the eight
                    // resulting floats (four corners) go to the processor.
                    frame.transformCoordinates2d(Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES, this.quadCoords, Coordinates2d.TEXTURE_NORMALIZED, this.quadTexCoords);
                    ((Buffer) this.quadTexCoords).position(0);
                    float[] uv = new float[8];
                    this.quadTexCoords.get(uv);
                    this.mAREmojiProcessor.nSetCameraUV(uv);
                }
    
                this.mAREmojiProcessor.nBeginDraw(this.mTextureID, this.mAvatarInitialized);
                if (camera.getTrackingState() != TrackingState.TRACKING) {
                    Log.e(TAG, "ARCore is not tracking yet");
                } else {
                    // Near and far planes are 0.1 and 100 in ARCore world units.
                    camera.getProjectionMatrix(this.mProjMatrix, 0, 0.1F, 100.0F);
                    camera.getViewMatrix(this.mViewMatrix, 0);
                    this.mLastCameraPose = camera.getPose();
                    Collection<Plane> planes = this.mSession.getAllTrackables(Plane.class);
                    if (!this.mPlaneActivated && planes.size() > 0) {
                        this.initializePlane(planes);
                    }
    
                    this.mAREmojiProcessor.nSetEffectParameterType4(1014, this.mProjMatrix);
                    this.mAREmojiProcessor.nSetEffectParameterType4(1015, this.mViewMatrix);
                    // The pending tap is consumed before initializeAvatar, which queues a new
                    // touch point that is hit-tested on the next frame.
                    this.handleTap(frame);
                    if (!this.mAvatarInitialized) {
                        this.initializeAvatar(frame);
                        this.mAvatarInitialized = true;
                    }
    
                    if (this.mPlaneActivated) {
                        this.processPlane(planes);
                    }
    
                    if (this.mUpdateAnchor) {
                        this.setAnchorToModelMatrix(planes);
                        this.mUpdateAnchor = false;
                    }
    
                    this.mAREmojiProcessor.nSetEffectParameterType4(1016, this.mAnchorMatrix);
                    if (this.mAvatarInitialized) {
                        // The bounding box is read as min xyz then max xyz, so size is max minus
                        // min. For example, min (-0.2,0,-0.1) and max (0.2,1.6,0.1) give
                        // (0.4,1.6,0.2).
                        float[] boundingBox = new float[6];
                        this.mAREmojiProcessor.nGetEffectParameterType2(1018, boundingBox);
                        float[] boxSize = new float[3];
    
                        int i;
                        for(i = 0; i < 3; ++i) {
                            boxSize[i] = boundingBox[i + 3] - boundingBox[i];
                        }
    
                        float[] modelMatrix = new float[16];
                        this.mAREmojiProcessor.nGetEffectParameterType2(1019, modelMatrix);
                        float m0 = modelMatrix[0];
                        float m1 = modelMatrix[1];
                        float m2 = modelMatrix[2];
                        // Length of the model matrix's first column, i.e. the scale along the
                        // model's X axis.
                        float scale = (float)Math.sqrt(m0 * m0 + m1 * m1 + m2 * m2);
                        float direction = this.checkAvatarPositionOnScreen(frame, modelMatrix, boxSize[1]);
                        this.sendAvatarPositionToApp(direction);
                        Pose cameraPose = camera.getPose();
                        this.checkDistanceCamToObj(cameraPose, boxSize, scale);
                        if (this.mResetAvatarPosition) {
                            this.resetAvatarPosition();
                            this.mResetAvatarPosition = false;
                        }
                    }
                }
            } catch (Exception e) {
                // Failures from update, hit tests or anchor creation are printed and the frame
                // still ends with nEndDraw.
                e.printStackTrace();
            }
    
            this.mAREmojiProcessor.nEndDraw();
        }
    }
    
    /**
     * The loop body runs at most once: the first plane switches plane mode on, forces a visibility
     * update and records the current frame time as the plane renderer's first render time.
     */
    private void initializePlane(Collection<Plane> planes) {
        this.mSession.getAllTrackables(Plane.class);
        for (Plane plane : planes) {
            this.mPlaneActivated = true;
            this.mForceUpdateAvatarPosition = true;
            this.mAREmojiProcessor.getProcessorListener().onInfo(0);
            this.mAREmojiProcessor.setPlaneActivated(this.mPlaneActivated);
            this.mPlaneRenderer.mFirstPlaneRenderTime = mPrevFrameTimeNanos;
            break;
        }
    
    }
    
    private void initializeAvatar(Frame frame) {
        this.mLastTrackedPose = null;
        this.mAREmojiProcessor.nSetEffectParameterType3(1011, 0, 0.2F, 0.0F);
        this.setTouchPos(new PointF((float)this.mSurfaceHeight * 0.5F, (float)this.mSurfaceWidth * 0.65F));
        this.setExtendedAnchor();
    }
    
    /**
     * Reads scale correction (parameter 1011) and scale factor (parameter 1010), then draws planes
     * scaled by their product.
     */
    private void processPlane(Collection<Plane> planes) {
        this.mModelScaleCorrectionOnPlane = this.mAREmojiProcessor.nGetEffectParameterType1(1011, 0.0F, 0.0F);
        this.mModelScaleFactor = this.mAREmojiProcessor.nGetEffectParameterType1(1010, 0.0F, 0.0F);
        // After the first-render phase, drawing is skipped when no plane was tapped, when five
        // whole seconds have passed since the last touch, or when the correction is exactly 1 or
        // -1. Integer division means 4.9 s still draws and 5.0 s does not.
        if ((this.mLastTrackedPlane == null || (mPrevFrameTimeNanos - mLastTouchedTimeNanos) / 1000000000L >= 5L) && !mFirstPlaneRender || (this.mModelScaleCorrectionOnPlane == 1.0F || this.mModelScaleCorrectionOnPlane == -1.0F) && !mFirstPlaneRender) {
            return;
        }
    
        if (mFirstPlaneRender) {
            if (planes.size() > 0) {
                for (Plane plane : planes) {
                    if (plane.getSubsumedBy() == null) {
                        float[] planeMatrix = new float[16];
                        // A temporary anchor at each plane's center supplies its matrix and is
                        // detached in the same iteration, so anchors do not accumulate.
                        Anchor anchor = this.mSession.createAnchor(plane.getCenterPose());
                        anchor.getPose().toMatrix(planeMatrix, 0);
                        this.mPlaneRenderer.setAvatarModelMat(planeMatrix);
                        this.mPlaneRenderer.drawPlanes(this.mLastCameraPose, this.mProjMatrix, plane, this.mModelScaleCorrectionOnPlane * this.mModelScaleFactor);
                        anchor.detach();
                    }
                }
            }
        } else {
            this.mPlaneRenderer.drawPlanes(this.mLastCameraPose, this.mProjMatrix, this.mLastTrackedPlane, this.mModelScaleCorrectionOnPlane * this.mModelScaleFactor);
        }
    }
    
    /**
     * With a hit-test anchor (state 1), the stored anchor's pose becomes the matrix; otherwise a
     * ray-cast anchor is rebuilt from the touch point. Either way the result goes to the plane
     * renderer.
     */
    private void setAnchorToModelMatrix(Collection<Plane> planes) {
        synchronized(this.syncPos) {
            if (mAnchorState != 0) {
                this.mAnchors.get(0).getPose().toMatrix(this.mAnchorMatrix, 0);
            } else {
                this.setExtendedAnchor();
            }
    
            this.mPlaneRenderer.setAvatarModelMat(this.mAnchorMatrix);
        }
    }
    
    /**
     * Projects the model origin and a point half the box height above it. Less than 10 pixels
     * between them marks the avatar unreachable (onInfo 8), and growing apart again sends onInfo
     * 9. Off or on screen is judged from the center point's normalized position.
     */
    private float checkAvatarPositionOnScreen(Frame frame, float[] modelMatrix, float height) {
        float[] offsetMatrix = new float[16];
        Matrix.setIdentityM(offsetMatrix, 0);
        // The offset is applied in model space: model times offset gives the world position of the
        // avatar's mid-height.
        Matrix.translateM(offsetMatrix, 0, 0.0F, height * 0.5F, 0.0F);
        float[] centerMatrix = new float[16];
        Matrix.setIdentityM(centerMatrix, 0);
        Matrix.multiplyMM(centerMatrix, 0, modelMatrix, 0, offsetMatrix, 0);
        PointF centerRoot = this.getAnchorRoot(centerMatrix);
        PointF anchorRoot = this.getAnchorRoot(modelMatrix);
        // While planes are active but none has been tapped, a tap is synthesized at the avatar's
        // projected root to try to snap it onto a plane.
        if (this.mPlaneActivated && this.mLastTrackedPlane == null) {
            this.setTouchPos(anchorRoot);
            this.handleTap(frame);
        }
    
        // Avatar projects to (almost) a single point on screen
        float maxDiff = Math.max(Math.abs(centerRoot.y - anchorRoot.y), Math.abs(centerRoot.x - anchorRoot.x));
        if (maxDiff < 10.0F) {
            if (!this.mAvatarUnreachable) {
                Log.d(TAG, "notify to app avatar state unreachable");
                this.mAvatarUnreachable = true;
                this.mAREmojiProcessor.getProcessorListener().onInfo(8);
            }
        } else if (this.mAvatarUnreachable) {
            Log.d(TAG, "back to avatar state reachable");
            this.mAvatarUnreachable = false;
            this.mAREmojiProcessor.getProcessorListener().onInfo(9);
        }
    
        // x is normalized by the height and y by the width because of the rotated convention. With
        // a height of 1080, x = 1620 gives 2, which is off screen.
        float normX = centerRoot.x * 2.0F / (float) this.mSurfaceHeight - 1.0F;
        float normY = centerRoot.y * 2.0F / (float) this.mSurfaceWidth - 1.0F;
        PointF normPos = new PointF(normX, normY);
        // A NaN projection leaves the visibility state and the force flag untouched for this
        // frame.
        if (!Float.isNaN(centerRoot.x)) {
            if (Math.abs(normX) >= 1.0F || Math.abs(normY) >= 1.0F) {
                if (this.mIsAvatarOnScreen || this.mForceUpdateAvatarPosition) {
                    this.mAREmojiProcessor.getProcessorListener().onInfo(6);
                    this.mIsAvatarOnScreen = false;
                }
            } else if (!this.mIsAvatarOnScreen || this.mForceUpdateAvatarPosition) {
                this.mAREmojiProcessor.getProcessorListener().onInfo(7);
                this.mIsAvatarOnScreen = true;
            }
    
            this.mForceUpdateAvatarPosition = false;
        }
    
        // Converts the center's direction to degrees and shifts it by 90 into [0, 360). For
        // example, (0,1) gives 180, (1,0) gives 90, (0,-1) gives 0 and (-1,0) gives 270.
        double angle = Math.atan2(normPos.y, normPos.x) * 180.0 / Math.PI;
        return (float)(450.0 + angle) % 360.0F;
    }
    
    /**
     * Only while the avatar is off screen, message 10 carries the direction truncated to whole
     * degrees.
     */
    private void sendAvatarPositionToApp(float direction) {
        if (!this.mIsAvatarOnScreen) {
            Message message = new Message();
            message.what = 10;
            message.arg1 = (int)direction;
            this.mAREmojiProcessor.getProcessorListener().onInfo(message);
        }
    
    }
    
    /**
     * Sends parameter 1020 to the processor, then reports reachable and on screen.
     */
    private void resetAvatarPosition() {
        this.mAREmojiProcessor.nSetEffectParameterType3(1020, 0, 0.0F, 0.0F);
        this.mAREmojiProcessor.getProcessorListener().onInfo(9);
        this.mIsAvatarOnScreen = true;
    }
    
    /**
     * Measures from the camera to a point raised by the scaled box height above the anchor. The
     * threshold is 0.7 times the scaled box diagonal, at least 0.2. For a box (0.4,1.6,0.2) and
     * scale 0.5, the diagonal is about 1.661, so the animation fires below 0.581 and re-arms above
     * 0.610.
     */
    private void checkDistanceCamToObj(Pose cameraPose, float[] boxSize, float scale) {
        if (this.mPlaneActivated && this.mAnchors.size() > 0) {
            double distance = this.distance(cameraPose, Pose.makeTranslation(0.0F, boxSize[1] * scale, 0.0F).compose(this.mAnchors.get(0).getPose()));
            float sizeX = boxSize[0];
            float sizeY = boxSize[1];
            float sizeZ = boxSize[2];
            double threshold = Math.max(Math.sqrt(sizeX * sizeX + sizeY * sizeY + sizeZ * sizeZ) * scale * 0.7F, 0.2F);
            if (this.mEnableCloserAnimation) {
                if (distance < threshold) {
                    Log.d(TAG, "approach animation");
                    this.mAREmojiProcessor.getAREmojiHandler().approachAnimation();
                    this.mEnableCloserAnimation = false;
                }
            } else if (distance > threshold * 1.05F) {
                Log.d(TAG, "reset approach animation");
                this.mEnableCloserAnimation = true;
            }
        }
    
    }
    
    /**
     * Runs on the render thread via message 1 and ends Looper.loop in run().
     */
    private void onFinish() {
        boolean quit = this.quitSafely();
        Log.d(TAG, "onFinish (" + quit + ")");
    }
    
    /**
     * In looper mode mHandler must already exist, which run() guarantees only after creating it;
     * after run() ends it is null again.
     */
    public void stopRendering() {
        if (this.mUseFramePacing) {
            this.mStop.set(true);
        } else {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(1));
        }
    
    }
    
    /**
     * Must run on the render thread after nStart. It creates the external camera texture with edge
     * clamping and nearest filtering, then loads the plane renderer. An asset load failure is only
     * printed and setup continues.
     */
    private void initializeGL() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        this.mTextureID = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.mTextureID);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        Log.d(TAG, "mTextureID = " + this.mTextureID);
        this.mPlaneRenderer = new PlaneRenderer();
    
        try {
            this.mPlaneRenderer.createOnGlThread(this.mContext.getAssets());
        } catch (IOException e) {
            e.printStackTrace();
        }
    
        if (this.mSession != null) {
            this.configureSession();
        }
    
    }
    
    /**
     * Returns the shared point itself rather than a copy, so later setTouchPos calls change what
     * the caller sees.
     */
    private PointF getTouchPos() {
        synchronized(this) {
            return this.mCurrentTouch;
        }
    }
    
    /**
     * Copies the coordinates into the existing point and marks them pending; the next tracked
     * frame's handleTap hit-tests them once.
     */
    void setTouchPos(Object point) {
        synchronized(this) {
            this.mCurrentTouch.x = ((PointF)point).x;
            this.mCurrentTouch.y = ((PointF)point).y;
            this.mHandleTouch = true;
        }
    }
    
    /**
     * When unreachable, the next tracked frame re-runs initializeAvatar and then
     * resetAvatarPosition in the same frame.
     */
    boolean checkAvatarUnreachable() {
        boolean unreachable = this.mAvatarUnreachable;
        if (unreachable) {
            this.mAvatarInitialized = false;
            this.mResetAvatarPosition = true;
        }
    
        return unreachable;
    }
    
    /**
     * Consumes the pending touch under the lock, then hit-tests it. The first plane hit inside the
     * polygon, not subsumed, and with a positive distance from the camera pose becomes the active
     * anchor.
     */
    private void handleTap(Frame frame) {
        PointF touchPos;
        synchronized(this) {
            if (!this.mHandleTouch) {
                return;
            }
            touchPos = new PointF(this.mCurrentTouch.x, this.mCurrentTouch.y);
            this.mHandleTouch = false;
        }
    
        // Touch position is stored rotated relative to the session display
        PointF hitPos = new PointF();
        // With mSurfaceHeight 1080, touch (540, 1443) becomes hit position (1443, 540).
        hitPos.x = touchPos.y;
        hitPos.y = (float)this.mSurfaceHeight - touchPos.x;
        // Reset before searching, so a tap that hits no acceptable plane leaves the state at 0 and
        // the next anchor update ray-casts instead.
        mAnchorState = 0;
        for (HitResult hit : frame.hitTest(hitPos.x, hitPos.y)) {
            Trackable trackable = hit.getTrackable();
            if (!(trackable instanceof Plane)) {
                continue;
            }
    
            Plane plane = (Plane)trackable;
            if (!plane.isPoseInPolygon(hit.getHitPose()) || plane.getSubsumedBy() != null) {
                continue;
            }
    
            if (PlaneRenderer.calculateDistanceToPlane(hit.getHitPose(), this.mLastCameraPose) > 0.0F) {
                this.updateAnchor(hit.createAnchor());
                mAnchorState = 1;
                // Only a plane other than the last tracked one records the new pose, sends
                // parameter 1009 and requests an anchor matrix update.
                if (!trackable.equals(this.mLastTrackedPlane)) {
                    this.mLastTrackedPlane = (Plane)trackable;
                    this.mLastTrackedPose = hit.getHitPose();
                    this.mAREmojiProcessor.nSetEffectParameterType3(1009, 0, 0.0F, 0.0F);
                    this.mUpdateAnchor = true;
                }
                break;
            }
        }
    
    }
    
    /**
     * Unprojects the touch point at clip depths 0.1 and 0.9 to form a world-space ray, picks a
     * target on it and builds an anchor there facing the camera. The initial touch (height*0.5,
     * width*0.65) maps to clip (0.3, 0).
     */
    private void setExtendedAnchor() {
        float[] invViewProj = new float[16];
        float[] viewProj = new float[16];
        float[] nearClip = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
        float[] nearWorld = new float[4];
        float[] farWorld = new float[4];
        float[] farClip = new float[4];
        float[] planeNormal = new float[3];
        float[] target = new float[3];
        PointF touchPos = this.getTouchPos();
        nearClip[0] = touchPos.y * 2.0F / (float) this.mSurfaceWidth - 1.0F;
        nearClip[1] = touchPos.x * 2.0F / (float) this.mSurfaceHeight - 1.0F;
        nearClip[2] = 0.1F;
        nearClip[3] = 1.0F;
        farClip[0] = touchPos.y * 2.0F / (float) this.mSurfaceWidth - 1.0F;
        farClip[1] = touchPos.x * 2.0F / (float) this.mSurfaceHeight - 1.0F;
        farClip[2] = 0.9F;
        farClip[3] = 1.0F;
        Matrix.multiplyMM(viewProj, 0, this.mProjMatrix, 0, this.mViewMatrix, 0);
        Matrix.invertM(invViewProj, 0, viewProj, 0);
        Matrix.multiplyMV(nearWorld, 0, invViewProj, 0, nearClip, 0);
        // Guards the perspective divide against a near-zero w by treating it as 1.
        if (nearWorld[3] <= 1.0E-4F && nearWorld[3] >= -1.0E-4F) {
            nearWorld[3] = 1.0F;
        }
    
        Matrix.multiplyMV(farWorld, 0, invViewProj, 0, farClip, 0);
        if (farWorld[3] <= 1.0E-4F && farWorld[3] >= -1.0E-4F) {
            farWorld[3] = 1.0F;
        }
    
        float[] nearPoint = new float[]{nearWorld[0] / nearWorld[3], nearWorld[1] / nearWorld[3], nearWorld[2] / nearWorld[3]};
        float[] farPoint = new float[]{farWorld[0] / farWorld[3], farWorld[1] / farWorld[3], farWorld[2] / farWorld[3]};
        float[] rayDir = new float[]{-nearPoint[0] + farPoint[0], -nearPoint[1] + farPoint[1], -nearPoint[2] + farPoint[2]};
        float dirX = rayDir[0];
        float dirY = rayDir[1];
        float dirZ = rayDir[2];
        float length = (float)Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        rayDir = new float[]{rayDir[0] / length, rayDir[1] / length, rayDir[2] / length};
        // After initialization, the ray is intersected with the last tapped pose, or with a
        // default pose at y = -0.5. Before initialization the target lies 0.5 along the ray.
        if (this.mAvatarInitialized) {
            Pose planePose;
            if (this.mPlaneActivated && this.mLastTrackedPose != null) {
                planePose = this.mLastTrackedPose;
            } else {
                planePose = Pose.makeTranslation(0.0F, -0.5F, 0.0F);
            }
    
            // Intersect the touch ray with the plane, clamped to 3 units
            planePose.getTransformedAxis(1, 1.0F, planeNormal, 0);
            float planeDot = this.dot3Product(planeNormal, new float[]{planePose.tx(), planePose.ty(), planePose.tz()});
            float nearDot = this.dot3Product(planeNormal, nearPoint);
            float dirDot = this.dot3Product(planeNormal, rayDir);
            // Ray parameter t = (n·p - n·o) / (n·d) for plane point p, ray origin o and direction
            // d.
            float rayLength = (planeDot - nearDot) / dirDot;
            float depth = 3.0F;
            float clamped = Math.max(0.0F, Math.min(3.0F, rayLength));
            // A clamp result of 0 (t at or behind zero) falls back to depth 3. For example, t = -2
            // gives 3, t = 5 gives 3 and t = 1.2 gives 1.2.
            if (clamped != 0.0F) {
                depth = clamped;
            }
    
            target[0] = nearPoint[0] + rayDir[0] * depth;
            target[1] = nearPoint[1] + rayDir[1] * depth;
            target[2] = nearPoint[2] + rayDir[2] * depth;
        } else {
            target[0] = nearPoint[0] + rayDir[0] * 0.5F;
            target[1] = nearPoint[1] + rayDir[1] * 0.5F;
            target[2] = nearPoint[2] + rayDir[2] * 0.5F;
        }
    
        // The camera position relative to the target; its Y is zeroed so the model only turns
        // about the vertical axis.
        Pose inverseTarget = Pose.makeTranslation(target[0], target[1], target[2]).inverse();
        Pose toCamera = inverseTarget.compose(this.mLastCameraPose);
        float[] facing = this.getPoseTranslation(toCamera);
        facing[1] = 0.0F;
        Pose rotation = rotateBetween(OBJECT_NATIVE_FACING, facing);
        Pose anchorPose = Pose.makeTranslation(target[0], target[1], target[2]);
        anchorPose = anchorPose.compose(rotation);
        Anchor anchor = this.mSession.createAnchor(anchorPose);
        anchor.getPose().toMatrix(this.mAnchorMatrix, 0);
        // The anchor is kept only in plane mode; otherwise only its matrix is used and it is
        // detached immediately.
        if (this.mPlaneActivated) {
            this.updateAnchor(anchor);
        } else {
            anchor.detach();
        }
    
    }
    
    /**
     * Replaces the anchor at mActiveObjID, detaching the old one. If the list is too short, it is
     * padded up to that index with the same anchor; with index 0 and an empty list it is added
     * once.
     */
    private void updateAnchor(Anchor anchor) {
        if (this.mAnchors.size() > this.mActiveObjID) {
            this.mAnchors.get(this.mActiveObjID).detach();
            this.mAnchors.set(this.mActiveObjID, anchor);
        } else {
            while(this.mAnchors.size() <= this.mActiveObjID) {
                this.mAnchors.add(anchor);
            }
        }
    
    }
    
    /**
     * Projects the model origin through view and projection to pixels in the rotated convention; a
     * null matrix means the current anchor matrix.
     */
    PointF getAnchorRoot(float[] modelMatrix) {
        if (modelMatrix == null) {
            modelMatrix = this.mAnchorMatrix;
        }
    
        float[] modelView = new float[16];
        float[] modelViewProj = new float[16];
        Matrix.multiplyMM(modelView, 0, this.mViewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(modelViewProj, 0, this.mProjMatrix, 0, modelView, 0);
        float[] origin = new float[]{0.0F, 0.0F, 0.0F, 1.0F};
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, modelViewProj, 0, origin, 0);
        // A near-zero w is treated as 1 to avoid dividing by it; the sign of w marks points behind
        // the camera.
        if (clip[3] <= 1.0E-4F && clip[3] >= -1.0E-4F) {
            clip[3] = 1.0F;
        }
    
        clip[0] /= clip[3];
        clip[1] /= clip[3];
        PointF screenPos = new PointF();
        float w = clip[3];
        float sign;
        if (w >= 0.0F) {
            sign = 1.0F;
        } else {
            sign = -1.0F;
        }
    
        // Point behind the camera: push it far off screen
        if (sign < 0.0F && screenPos.x >= 0.0F && screenPos.x < (float)this.mSurfaceHeight && screenPos.y >= 0.0F && screenPos.y < (float)this.mSurfaceWidth) {
            float clipX = clip[0];
            if (clipX >= 0.0F) {
                clipX += 100.0F;
            } else {
                clipX -= 100.0F;
            }
    
            float clipY = clip[1];
            if (clipY >= 0.0F) {
                clipY += 100.0F;
            } else {
                clipY -= 100.0F;
            }
    
            screenPos.y = ((sign * clipX + 1.0F) * (float)this.mSurfaceWidth / 2.0F);
            screenPos.x = ((sign * clipY + 1.0F) * (float)this.mSurfaceHeight / 2.0F);
        } else {
            // NDC x maps over the width into screen y, and NDC y over the height into screen x, so
            // clip (0,0) lands at (height/2, width/2).
            screenPos.y = ((sign * clip[0] + 1.0F) * (float)this.mSurfaceWidth / 2.0F);
            screenPos.x = ((sign * clip[1] + 1.0F) * (float)this.mSurfaceHeight / 2.0F);
        }
    
        return screenPos;
    }
    
    /**
     * The same NDC-to-pixel mapping without projection; (-1, 1) gives x = height and y = 0.
     */
    public PointF convertToScreenSpace(float x, float y) {
        PointF screenPos = new PointF();
        screenPos.y = ((x + 1.0F) * (float) this.mSurfaceWidth / 2.0F);
        screenPos.x = ((y + 1.0F) * (float) this.mSurfaceHeight / 2.0F);
        return screenPos;
    }
    
    /**
     * With fromModel, the anchor matrix comes from parameter 1019 and the touch point moves to its
     * projected root, so the next frame hit-tests there. Both paths request setAnchorToModelMatrix
     * on the next tracked frame.
     */
    void forceUpdateAnchor(boolean fromModel) {
        if (fromModel) {
            float[] modelMatrix = new float[16];
            this.mAREmojiProcessor.nGetEffectParameterType2(1019, modelMatrix);
            this.mAnchorMatrix = modelMatrix.clone();
            PointF anchorRoot = this.getAnchorRoot(this.mAnchorMatrix);
            this.setTouchPos(anchorRoot);
        }
    
        this.mUpdateAnchor = true;
    }
    
    /**
     * Uses only the first three elements, so four-element homogeneous arrays can be passed.
     */
    private float dot3Product(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }
    
    private float[] getPoseTranslation(Pose pose) {
        float[] translation = new float[3];
        pose.getTranslation(translation, 0);
        return translation;
    }
    
    /**
     * Straight-line distance between the two poses' translations; rotation is ignored.
     */
    private double distance(Pose first, Pose second) {
        return Math.sqrt(Math.pow(first.tx() - second.tx(), 2.0D) + Math.pow(first.ty() - second.ty(), 2.0D) + Math.pow(first.tz() - second.tz(), 2.0D));
    }
    
    /**
     * Holds the renderer through a weak reference; messages arriving after it is gone are logged
     * and dropped.
     */
    public static class RenderHandler extends Handler {
        private WeakReference<AREmojiRender> mWeakRenderThread;
        
        RenderHandler(AREmojiRender render) {
            this.mWeakRenderThread = new WeakReference<>(render);
        }
        
        /**
         * What 0 draws a frame and what 1 finishes the loop; other values are ignored.
         */
        public void handleMessage(Message message) {
            int what = message.what;
            AREmojiRender render = this.mWeakRenderThread.get();
            if (render == null) {
                Log.w(AREmojiRender.TAG, "RenderHandler.handleMessage: weak ref is null");
            } else {
                switch(what) {
                case 0:
                    render.onDraw();
                    break;
                case 1:
                    render.onFinish();
                }
            }
    
        }
    }
}
