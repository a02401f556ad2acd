/*
 * Runs a render thread that feeds ARCore camera frames and tracking matrices to a native effect
 * processor, and places an avatar in the scene from touch points and plane hits. Drawing is driven
 * by one of two loops: a tight loop when frame pacing is on, or Choreographer vsync callbacks that
 * post message 0 to a RenderHandler on the thread's own Looper, with message 1 quitting that
 * Looper. Each tracking frame, drawFrameProc updates the session and pushes the projection and
 * view matrices. It then hit-tests any pending touch against planes, places the avatar through
 * adjustPoint or a hit anchor, and draws planes. Finally it reports the avatar's screen
 * visibility, direction, reachability and approach to the processor's listener. Touch state is
 * shared under the object's own monitor, while the avatar model matrix update for the plane
 * renderer uses a separate lock.
 */
package com.samsung.android.camera.aremoji.legacy;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Choreographer;
import android.view.Surface;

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
import com.samsung.android.camera.aremoji.AREmojiConstants;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class AREmojiRender extends Thread implements Choreographer.FrameCallback {

    private static final String TAG = AREmojiRender.class.getSimpleName();
    /**
     * Preview size from the processor; throughout, width pairs with the touch y coordinate and
     * height with touch x, because screen coordinates are rotated relative to the frame.
     */
    private final int width;
    private final int height;
    private final AREmojiProcessor processor;
    private final Session session;
    /**
     * Read once in the constructor; true selects the busy draw loop in run instead of
     * Choreographer-driven drawing.
     */
    private final boolean framePacing;
    /**
     * Consulted only when there is no session: mode 0 draws with the fixed matrices set up in the
     * constructor, and any other mode draws only the camera core.
     */
    private final int mode;
    private final Context context;
    private PlaneRenderer planeRenderer;
    /**
     * Pending touch in rotated screen pixels, (-1, -1) until first set; guarded by
     * synchronized(this) and consumed by handlePlaneFound when touchPending is set.
     */
    private final PointF mTouchPoint = new PointF(-1, -1);
    /**
     * Refreshed from the camera on each tracking frame and reused by adjustPoint and
     * project3DtoScreen; in mode 0 without a session they stay as the constructor set them.
     */
    private float[] projectionMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    /**
     * Slot anchorIndex holds the avatar's current anchor; setAnchor detaches whichever anchor it
     * replaces.
     */
    private final ArrayList<Anchor> anchors = new ArrayList<>();
    /**
     * Plane last chosen by a touch hit, and planePose the hit pose; planePose is the reference
     * surface in adjustPoint and is cleared by resetAvatarPose.
     */
    private Plane plane = null;
    private Pose planePose = null;
    private Pose cameraPose = null;
    /**
     * Set by checkUnreachable and consumed within one frame by drawFrameProc, which resets the
     * avatar and then clears it.
     */
    private boolean avatarReached = false;
    /**
     * True after construction, so the first drawFrameProc sets ROTATION_90 display geometry and
     * the viewport exactly once.
     */
    private boolean displayRotated;
    private RenderHandler handler;
    private int textureId = 0;
    private FloatBuffer quadBuffer;
    private FloatBuffer uvBuffer;
    /**
     * Forward axis the avatar faces before rotationBetween turns it toward the camera.
     */
    private final static float BASE_AXIS[] = {0f, 0f, 1f};
    private boolean running = false;
    private boolean readyNotified = false;
    /**
     * Alternates between 0 and 1 to pick the column of frameIntervals that doFrame compares
     * against.
     */
    private int frameIndex = 0;
    private final Object lock = new Object();
    private boolean touchPending = false;
    /**
     * Avatar model matrix sent to the processor each frame; written by adjustPoint, the hit-anchor
     * branch of updateAnchorMatrix and refreshTouch.
     */
    private float[] modelMatrix = new float[16];

    /**
     * Set once by onPlanesFound; from then on adjustPoint keeps its anchors and drawFrameProc
     * draws planes.
     */
    private boolean hasPlanes = false;
    /**
     * Forces the next in-screen or out-of-screen notification in angleAvatarVector even when
     * inView already matches.
     */
    private boolean stateChanged = false;
    /**
     * True once the avatar has a default placement; cleared when the processor reports a zero
     * figure scale or checkUnreachable fires.
     */
    private boolean placed = false;
    /**
     * Requests updateAnchorMatrix on the next tracking frame; set by a new plane hit or
     * refreshTouch.
     */
    private boolean needAvatarPlacing = false;
    private boolean inView = false;
    /**
     * Mirrors the last AVATAR_UNREACHABLE or AVATAR_REPLACING_DONE sent, so each change is
     * reported once.
     */
    private boolean unreachable = false;

    /**
     * 1 when the latest consumed touch hit a plane and anchors holds that hit's anchor, 0
     * otherwise; static, so it is shared by every instance.
     */
    public static int hitPlane = 0;
    public static boolean allPlanesMode = true;

    private float effectScale = 1.0f;
    private float effectStrength = 1.0f;
    private boolean avatarApproachReady = true;

    /**
     * Full-screen quad as four (x, y) corners in normalized device coordinates, mapped to camera
     * texture UVs whenever display geometry changes.
     */
    private static final float[] QUAD_VERTICES = new float[]{-1f, -1f, +1f, -1f, -1f, +1f, +1f, +1f,};

    /**
     * Minimum nanoseconds between drawn frames; doFrame reads only row 2 and alternates its two
     * columns.
     */
    private static final long[][] frameIntervals = {{65800000, 65800000}, {49200000, 32500000}, {32500000, 32500000}};
    /**
     * Vsync time of the last frame that triggered a draw; also seeds the plane renderer's start
     * time.
     */
    static long lastFrameTime = 0;
    static long lastPlaneTime = 0;

    /**
     * Stop flag for the frame-pacing loop, set from another thread by stopRendering.
     */
    private AtomicBoolean stopRequested = new AtomicBoolean(false);

    /**
     * Euclidean distance between the translations of two poses; rotation plays no part.
     */
    private double distance(Pose pose1, Pose pose2) {
        return Math.sqrt(
                Math.pow(pose1.tx() - pose2.tx(), 2) +
                        Math.pow(pose1.ty() - pose2.ty(), 2) +
                        Math.pow(pose1.tz() - pose2.tz(), 2));
    }

    /**
     * Uses only the first three components, so it works on 4-element homogeneous vectors as well.
     */
    private float dotProduct(float[] v1, float[] v2) {
        return v1[0] * v2[0] + v1[1] * v2[1] + v1[2] * v2[2];
    }

    private float[] getTranslationArray(Pose pose) {
        float res[] = new float[3];
        pose.getTranslation(res, 0);
        return res;
    }

    /**
     * Euclidean length of a vector of any size.
     */
    private static float vectorLength(float[] v) {
        float result = 0;
        for (float f : v)
            result += f * f;
        return (float) Math.sqrt(result);
    }

    /**
     * Scales in place to unit length; a zero vector divides by zero and yields non-finite
     * components.
     */
    private static void normalize(float[] v) {
        float div = 1f / vectorLength(v);
        for (int i = 0; i < v.length; i++) {
            v[i] *= div;
        }
    }

    /**
     * Builds the quaternion turning v1 onto v2: the cross product gives the axis and
     * atan2(|cross|, dot) gives the angle, which stays stable near 0 and 180 degrees. Example: v1
     * = (0, 0, 1), v2 = (1, 0, 0) gives cross (0, 1, 0) and dot 0, so the angle is 90 degrees and
     * the result is (0, sin 45°, 0, cos 45°).
     */
    private static Pose rotationBetween(float[] v1, float[] v2) {
        float v1normalized[] = {v1[0], v1[1], v1[2]};
        normalize(v1normalized);
        float v2normalized[] = {v2[0], v2[1], v2[2]};
        normalize(v2normalized);
        float outerProduct[] = {
                v1normalized[1] * v2normalized[2] - v1normalized[2] * v2normalized[1],
                v1normalized[2] * v2normalized[0] - v1normalized[0] * v2normalized[2],
                v1normalized[0] * v2normalized[1] - v1normalized[1] * v2normalized[0],
        };
        float innerProduct = v1normalized[0] * v2normalized[0] +
                v1normalized[1] * v2normalized[1] +
                v1normalized[2] * v2normalized[2];

        float angle = (float) Math.atan2(vectorLength(outerProduct), innerProduct);

        float[] rotationAxis = {outerProduct[0], outerProduct[1], outerProduct[2]};
        // Parallel or opposite vectors have no cross product, so any axis perpendicular to v1 is
        // chosen; (0, z, -y) is perpendicular but vanishes when v1 lies near the x axis, hence the
        // other branch.
        if (vectorLength(rotationAxis) == 0) {
            rotationAxis = Math.abs(v1normalized[0]) < 0.9f
                    ? new float[]{0, v1normalized[2], -v1normalized[1]}
                    : new float[]{-v1normalized[2], 0, v1normalized[0]};
        }
        normalize(rotationAxis);
        // A unit quaternion stores the axis scaled by sin(angle/2) and cos(angle/2) as w.
        float sinA = (float) Math.sin(angle / 2f);
        float cosA = (float) Math.cos(angle / 2f);
        return Pose.makeRotation(rotationAxis[0] * sinA, rotationAxis[1] * sinA, rotationAxis[2] * sinA, cosA);
    }

    /**
     * Reports the direction toward the off-screen avatar in whole degrees, truncated; nothing is
     * sent while the avatar is in view.
     */
    private void sendAvatarDirection(float angle) {
        if (!inView) {
            int direction = (int) angle;
            processor.getListener().onInfo(AREmojiConstants.MessageType.AVATAR_POSITION_NOTIFICATION, direction, null);
        }
    }

    /**
     * If the latest touch hit a plane the avatar follows that hit anchor, otherwise adjustPoint
     * casts a ray from the touch point; the plane renderer receives the same model matrix under
     * lock.
     */
    private void updateAnchorMatrix() {
        synchronized (lock) {
            if (hitPlane != 0) {
                anchors.get(0).getPose().toMatrix(modelMatrix, 0);
            } else {
                adjustPoint();
            }
            planeRenderer.setAvatarModelMatrix(modelMatrix);
        }
    }

    /**
     * Turns the current touch point into an avatar pose. It unprojects the point at two depths to
     * get a world ray, then intersects that ray with the horizontal plane of the reference pose,
     * or of a default floor 0.5 below the origin. The result is clamped to 3 units, and the avatar
     * is yawed to face the camera. Before the first placement the avatar goes 0.5 units along the
     * ray instead.
     */
    private void adjustPoint() {
        float inverseMatrix[] = new float[16];
        float NDCProjectionMatrix[] = new float[16];
        float screenPoint[] = new float[4];
        float worldPoint[] = new float[4];
        float translationVector[];
        float startPoint[] = new float[4];
        float startScreenPoint[] = new float[4];
        PointF touchPoint = getTouchPoint();
        // Touch y maps to NDC x over width and touch x to NDC y over height, matching the rotated
        // display; NDC depths 0.1 and 0.9 give two points on the same ray.
        startScreenPoint[0] = 2.0f * touchPoint.y / width - 1.0f;
        startScreenPoint[1] = 2.0f * touchPoint.x / height - 1.0f;
        startScreenPoint[2] = 0.1f;
        startScreenPoint[3] = 1.0f;
        screenPoint[0] = 2.0f * touchPoint.y / width - 1.0f;
        screenPoint[1] = 2.0f * touchPoint.x / height - 1.0f;
        screenPoint[2] = 0.9f;
        screenPoint[3] = 1.0f;
        // The inverse of projection times view maps clip coordinates back to world space.
        Matrix.multiplyMM(NDCProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        Matrix.invertM(inverseMatrix, 0, NDCProjectionMatrix, 0);
        Matrix.multiplyMV(startPoint, 0, inverseMatrix, 0, startScreenPoint, 0);
        // Guards the perspective divide against a near-zero w.
        if (startPoint[3] <= 0.0001f && startPoint[3] >= -0.0001f) {
            startPoint[3] = 1.0f;
        }
        Matrix.multiplyMV(worldPoint, 0, inverseMatrix, 0, screenPoint, 0);
        if (worldPoint[3] <= 0.0001f && worldPoint[3] >= -0.0001f) {
            worldPoint[3] = 1.0f;
        }
        float vector1[] = {startPoint[0] / startPoint[3], startPoint[1] / startPoint[3], startPoint[2] / startPoint[3]};
        float vector2[] = {worldPoint[0] / worldPoint[3], worldPoint[1] / worldPoint[3], worldPoint[2] / worldPoint[3]};
        // Unit direction of the ray, from the near point toward the far point.
        float v[] = {-vector1[0] + vector2[0], -vector1[1] + vector2[1], -vector1[2] + vector2[2]};
        float lengthV = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        v[0] /= lengthV;
        v[1] /= lengthV;
        v[2] /= lengthV;
        float vector3[] = new float[3];
        if (placed) {
            Pose avatarPose = null;
            if (hasPlanes) {
                if (planePose != null) {
                    avatarPose = planePose;
                }
            }
            if (avatarPose == null) {
                avatarPose = Pose.makeTranslation(0f, -0.5f, 0);
            }
            // Axis 1 is the pose's Y axis, which serves as the plane normal.
            avatarPose.getTransformedAxis(1, 1.0f, vector3, 0);
            float origin[] = {avatarPose.tx(), avatarPose.ty(), avatarPose.tz()};

            // Ray-plane intersection t = (n·origin − n·start) / (n·dir). Example: normal (0, 1,
            // 0), plane at y = −0.5, start at y = 0 and direction y = −0.5 give t = 1. A negative
            // t, from a ray pointing away, clamps to 0 and is then replaced by the 3-unit maximum.
            float dot1 = dotProduct(vector3, origin);
            float dot2 = dotProduct(vector3, vector1);
            float dot3 = dotProduct(vector3, v);
            float newLength = (dot1 - dot2) / dot3;
            final float MAX_DISTANCE = 3.f;
            newLength = Math.max(0, Math.min(MAX_DISTANCE, newLength));
            if (newLength == 0) {
                newLength = MAX_DISTANCE;
            }

            startPoint[0] = vector1[0] + v[0] * newLength;
            startPoint[1] = vector1[1] + v[1] * newLength;
            startPoint[2] = vector1[2] + v[2] * newLength;
        } else {
            final float DEFAULT_AVATAR_DISTANCE = 0.5f;
            startPoint[0] = vector1[0] + v[0] * DEFAULT_AVATAR_DISTANCE;
            startPoint[1] = vector1[1] + v[1] * DEFAULT_AVATAR_DISTANCE;
            startPoint[2] = vector1[2] + v[2] * DEFAULT_AVATAR_DISTANCE;
        }

        // pointPose is a pure translation, so this yields the camera offset from the avatar point;
        // zeroing y flattens it so the avatar yaws toward the camera without tilting.
        Pose pointPose = Pose.makeTranslation(startPoint[0], startPoint[1], startPoint[2]);
        Pose cameraWorld = pointPose.inverse().compose(cameraPose);
        translationVector = getTranslationArray(cameraWorld);
        translationVector[1] = 0;
        Pose rotationPose = rotationBetween(BASE_AXIS, translationVector);
        Pose pose = Pose.makeTranslation(startPoint[0], startPoint[1], startPoint[2]).compose(rotationPose);

        // The anchor converts the pose to a matrix; it is kept as the avatar anchor only once
        // planes exist and is otherwise detached at once.
        Anchor anchor = session.createAnchor(pose);
        anchor.getPose().toMatrix(modelMatrix, 0);
        if (hasPlanes) {
            setAnchor(anchor);
        } else {
            anchor.detach();
        }
    }

    /**
     * Replaces the anchor in slot anchorIndex, detaching the old one, or appends until that slot
     * exists; with index 0 and an empty list a single add occurs.
     */
    private void setAnchor(Anchor anchor) {
        if (anchors.size() > anchorIndex) {
            anchors.get(anchorIndex).detach();
            anchors.set(anchorIndex, anchor);
        } else {
            while (anchors.size() <= anchorIndex) {
                anchors.add(anchor);
            }
        }
    }

    /**
     * Not reassigned anywhere here, so anchors holds at most one entry.
     */
    private int anchorIndex = 0;

    /**
     * Projects the avatar origin and a point half its height above it to the screen. If the two
     * land within 10 pixels of each other, the avatar is flagged unreachable. The raised point
     * decides the in-screen and out-of-screen notifications, and its NDC angle around the screen
     * centre, shifted by 450 and taken mod 360, gives the direction. Example: NDC (1, 0) gives 90
     * and (0, 1) gives 180.
     */
    private float angleAvatarVector(Frame frame, float[] avatarPose, float emoji_height) {
        float sphereFocusPointMatrix[] = new float[16];
        Matrix.setIdentityM(sphereFocusPointMatrix, 0);
        Matrix.translateM(sphereFocusPointMatrix, 0, 0, emoji_height * 0.5f, 0);
        float modifiedModelMatrix[] = new float[16];
        Matrix.setIdentityM(modifiedModelMatrix, 0);
        Matrix.multiplyMM(modifiedModelMatrix, 0, avatarPose, 0, sphereFocusPointMatrix, 0);

        PointF point = project3DtoScreen(modifiedModelMatrix);
        PointF matrixPoint = project3DtoScreen(avatarPose);
        // Once planes exist but none has been hit, the avatar's own screen position is used as a
        // touch so it can snap onto a plane beneath it.
        if (hasPlanes && plane == null) {
            setTouchPoint(matrixPoint);
            handlePlaneFound(frame);
        }
        // Chebyshev pixel distance between the base and the raised point.
        float v = Math.max(Math.abs(point.y - matrixPoint.y), Math.abs(point.x - matrixPoint.x));
        if (v < 10f) {
            if (!unreachable) {
                Log.d(TAG, "notify to app avatar state unreachable");
                unreachable = true;
                processor.getListener().onInfo(AREmojiConstants.MessageType.AVATAR_UNREACHABLE, 0, null);
            }
        } else {
            if (unreachable) {
                Log.d(TAG, "back to avatar state reachable");
                unreachable = false;
                processor.getListener().onInfo(AREmojiConstants.MessageType.AVATAR_REPLACING_DONE, 0, null);
            }
        }
        float x = 2.0f * point.x / height - 1.0f;
        float y = 2.0f * point.y / width - 1.0f;
        PointF cameraFocusPoint = new PointF(x, y);
        // A NaN projection skips the visibility notifications and leaves stateChanged set for a
        // later frame.
        if (!Float.isNaN(point.x)) {
            if (Math.abs(x) >= 1f || Math.abs(y) >= 1f) {
                if (inView || stateChanged) {
                    processor.getListener().onInfo(AREmojiConstants.MessageType.AVATAR_OUT_OF_SCREEN, 0, null);
                    inView = false;
                }
            } else {
                if (!inView || stateChanged) {
                    processor.getListener().onInfo(AREmojiConstants.MessageType.AVATAR_INTO_THE_SCREEN, 0, null);
                    inView = true;
                }
            }
            stateChanged = false;
        }

        float track_sphere_angles =
                    (float) ((180.0 * Math.atan2(cameraFocusPoint.y, cameraFocusPoint.x)) / Math.PI + 450.0) % 360f;
        return track_sphere_angles;
    }

    /**
     * With no session, mode 0 renders with fixed constructor matrices and a 0.4 scale correction,
     * and other modes render the camera only. PREVIEW_UPDATED is sent the first time a frame is
     * drawn while a listener is present.
     */
    private void drawFrame() {
        if (session == null) {
            if (mode == 0) {
                processor.nSetEffectParameterType4(AREmojiProcessor.TYPE_PARAM_MATRIX_PROJECTION, projectionMatrix);
                processor.nSetEffectParameterType4(AREmojiProcessor.TYPE_PARAM_MATRIX_VIEW, viewMatrix);
                processor.nSetEffectParameterType4(AREmojiProcessor.TYPE_PARAM_MATRIX_MODEL, modelMatrix);
                processor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_SCALE_CORRECTION, 0, 0.4f, 0);
                processor.nDrawNone();
            } else {
                processor.nDrawCameraCore();
            }
        } else {
            drawFrameProc();
        }
        if (!readyNotified && processor.getListener() != null) {
            processor.getListener().onInfo(AREmojiConstants.MessageType.PREVIEW_UPDATED, 0, null);
            readyNotified = true;
        }
    }

    /**
     * Creates the external OES texture that ARCore fills with camera images, loads plane renderer
     * assets, then configures the session and binds the texture to it; run calls this after
     * processor.nStart on the render thread.
     */
    private void initGl() {
        final int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);
        textureId = textures[0];
        int textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        GLES30.glBindTexture(textureTarget, textureId);
        GLES30.glTexParameteri(textureTarget, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(textureTarget, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(textureTarget, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST);
        GLES30.glTexParameteri(textureTarget, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
        Log.d(TAG, "mTextureID = " + textureId);

        try {
            planeRenderer = new PlaneRenderer();
            planeRenderer.createOnGlThread(context.getAssets());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (session != null) {
            configureSession();
            session.setCameraTextureName(textureId);
        }
    }

    /**
     * Picks the first supported camera config that does not use the depth sensor; null leaves the
     * session's default config in place.
     */
    private CameraConfig setCameraConfig() {
        CameraConfigFilter filter = new CameraConfigFilter(session);
        filter.setDepthSensorUsage(EnumSet.of(CameraConfig.DepthSensorUsage.DO_NOT_USE));
        List<CameraConfig> list = session.getSupportedCameraConfigs(filter);
        if (list != null && list.size() > 0) {
            Log.d(TAG, "set CameraConfig");
            return list.get(0);
        }
        Log.i(TAG, "ARCore init: Using default ARCore camera config!");
        return null;
    }

    /**
     * Only horizontal plane finding stays enabled; the camera config is applied before
     * session.configure applies the rest.
     */
    private void configureSession() {
        Config config = session.getConfig();
        config.setInstantPlacementMode(Config.InstantPlacementMode.DISABLED);
        config.setDepthMode(Config.DepthMode.DISABLED);
        config.setCloudAnchorMode(Config.CloudAnchorMode.DISABLED);
        config.setAugmentedFaceMode(Config.AugmentedFaceMode.DISABLED);
        config.setLightEstimationMode(Config.LightEstimationMode.DISABLED);
        config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL);

        CameraConfig cameraconfig = setCameraConfig();
        if (cameraconfig != null) {
            session.setCameraConfig(cameraconfig);
        }
        session.configure(config);
    }

    /**
     * Returns the shared PointF itself, so later setTouchPoint calls change what the caller holds.
     */
    private PointF getTouchPoint() {
        synchronized (this) {
            return mTouchPoint;
        }
    }

    /**
     * The argument must be a PointF; marking the touch pending lets handlePlaneFound consume it
     * once.
     */
    void setTouchPoint(Object point) {
        synchronized (this) {
            mTouchPoint.x = ((PointF) point).x;
            mTouchPoint.y = ((PointF) point).y;
            touchPending = true;
        }
    }

    /**
     * Inverse of the touch-to-NDC mapping: NDC x goes to screen y over width and NDC y to screen x
     * over height. Example: (0, −1) gives x = 0, y = width/2.
     */
    public PointF toScreenPoint(float x, float y) {
        PointF point = new PointF();
        point.y = (x + 1) * width / 2f;
        point.x = (y + 1) * height / 2f;
        return point;
    }

    /**
     * Consumes a pending touch under the monitor and hit-tests it. The first plane hit inside the
     * plane's polygon, not subsumed and with positive distance from
     * PlaneRenderer.getDistanceToPlane becomes the avatar anchor. A plane different from the
     * previous one triggers a plane-updated parameter and a re-placement on this frame.
     */
    private void handlePlaneFound(Frame frame) {
        PointF touchPoint = null;
        synchronized (this) {
            if (touchPending) {
                touchPoint = new PointF(mTouchPoint.x, mTouchPoint.y);
                touchPending = false;
            }
        }
        if (touchPoint != null) {
            // The stored touch point is rotated relative to the frame's coordinates
            PointF point = new PointF();
            point.x = touchPoint.y;
            // Rotates the stored point into frame coordinates. Example: height 1080 and touch
            // (100, 300) hit-test at (300, 980).
            point.y = height - touchPoint.x;
            // Cleared before testing, so a miss sends updateAnchorMatrix to the adjustPoint
            // fallback.
            hitPlane = 0;
            List<HitResult> hits = frame.hitTest(point.x, point.y);
            for (HitResult hit : hits) {
                Trackable trackable = hit.getTrackable();
                if (trackable instanceof Plane) {
                    Plane targetPlane = (Plane) trackable;
                    if (targetPlane.isPoseInPolygon(hit.getHitPose()) && targetPlane.getSubsumedBy() == null) {
                        float distance = PlaneRenderer.getDistanceToPlane(hit.getHitPose(), cameraPose);
                        if (distance > 0.0f) {
                            setAnchor(hit.createAnchor());
                            hitPlane = 1;

                            if (!trackable.equals(plane)) {
                                plane = (Plane) trackable;
                                planePose = hit.getHitPose();
                                processor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_PLANE_UPDATED, 0, 0, 0);
                                needAvatarPlacing = true;
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the avatar by casting from a fixed point at half the height and 65% of the width,
     * with scale correction 0.2. Example: width 1920 and height 1080 give touch (540, 1248), which
     * adjustPoint maps to NDC (0.3, 0).
     */
    private void resetAvatarPose(Frame frame) {
        planePose = null;
        processor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_SCALE_CORRECTION, 0, 0.2f, 0);
        setTouchPoint(new PointF(height * 0.5f, width * 0.65f));
        adjustPoint();
    }

    /**
     * Acts on the first plane only, since the loop breaks at once, so an empty collection changes
     * nothing; it also enables moving and starts the plane renderer timer from lastFrameTime.
     */
    private void onPlanesFound(Collection<Plane> planes) {
        session.getAllTrackables(Plane.class);
        for (Plane plane : planes) {
            hasPlanes = true;
            stateChanged = true;
            processor.getListener().onInfo(AREmojiConstants.MessageType.PLANE_DETECTED, 0, null);
            processor.setMoveEnabled(hasPlanes);
            planeRenderer.startTime = lastFrameTime;
            break;
        }
    }

    /**
     * Per-frame AR work. Camera matrices are read before the touch hit-test and placement use
     * them, and the native draw is bracketed by nBeginDrawARCore and nEndDrawARCore. The end call
     * sits after the catch, so it runs even when the session update or a listener throws.
     */
    private void drawFrameProc() {
        if (!processor.isSurfaceValid()) {
            Log.e(TAG, "output surface is not valid yet.");
            return;
        }
        // A figure scale of 0 from the processor means the avatar must be placed again on this
        // frame.
        if (placed && processor.nGetEffectParameterType1(AREmojiProcessor.TYPE_PARAM_FIGURE_SCALE, 0, 0) == 0.0f) {
            placed = false;
        }
        if (displayRotated) {
            Log.d(TAG, "session display rotate 90 > " + width + "x" + height);
            session.setDisplayGeometry(Surface.ROTATION_90, width, height);
            GLES30.glViewport(0, 0, width, height);
            displayRotated = false;
        }
        try {
            Frame frame = session.update();
            Camera camera = frame.getCamera();
            // Maps the full-screen quad into camera texture UVs for the processor whenever the
            // display geometry changes.
            if (frame.hasDisplayGeometryChanged()) {
                frame.transformCoordinates2d(Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES, quadBuffer, Coordinates2d.TEXTURE_NORMALIZED, uvBuffer);
                uvBuffer.position(0);
                float[] uv = new float[8];
                uvBuffer.get(uv);
                processor.nSetCameraUV(uv);
            }
            boolean renderFace = processor.nBeginDrawARCore(textureId);
            TrackingState state = camera.getTrackingState();
            // Without tracking no matrices are refreshed, but the frame still reaches
            // nEndDrawARCore.
            if (state != TrackingState.TRACKING) {
                Log.e(TAG, "ARCore is not tracking yet");
            } else {
                camera.getProjectionMatrix(projectionMatrix, 0, 0.1f, 100f);
                camera.getViewMatrix(viewMatrix, 0);
                cameraPose = camera.getPose();
                Collection<Plane> planes = session.getAllTrackables(Plane.class);
                if (!hasPlanes && planes.size() > 0) {
                    onPlanesFound(planes);
                }
                processor.nSetEffectParameterType4(AREmojiProcessor.TYPE_PARAM_MATRIX_PROJECTION, projectionMatrix);
                processor.nSetEffectParameterType4(AREmojiProcessor.TYPE_PARAM_MATRIX_VIEW, viewMatrix);
                handlePlaneFound(frame);
                // On the first tracking frame, or after placed was cleared, the avatar gets its
                // default placement.
                if (!placed) {
                    resetAvatarPose(frame);
                    placed = true;
                }
                // Planes are drawn only when nBeginDrawARCore returned false.
                if (hasPlanes && !renderFace) {
                    drawPlanes(planes);
                }
                if (needAvatarPlacing) {
                    updateAnchorMatrix();
                    needAvatarPlacing = false;
                }
                processor.nSetEffectParameterType4(AREmojiProcessor.TYPE_PARAM_MATRIX_MODEL, modelMatrix);
                if (placed) {
                    // The box is stored as min then max, so subtracting them gives its size.
                    // Example: min (−0.2, 0, −0.1) and max (0.2, 0.6, 0.1) give (0.4, 0.6, 0.2).
                    float[] boundingBox = new float[6];
                    processor.nGetEffectParameterType2(AREmojiProcessor.TYPE_PARAM_AVATAR_BOX, boundingBox);
                    float[] boundingBoxAdjusted = new float[3];
                    for (int i = 0; i < 3; i++) {
                        boundingBoxAdjusted[i] = boundingBox[i + 3] - boundingBox[i];
                    }
                    float[] avatarPose = new float[16];
                    processor.nGetEffectParameterType2(AREmojiProcessor.TYPE_PARAM_AVATAR_MATRIX, avatarPose);
                    // Length of the matrix's first column, which is the avatar's x-axis scale; a
                    // uniform scale of 2 without rotation gives 2.
                    float modelScale = (float) Math.sqrt(avatarPose[0] * avatarPose[0] +
                            avatarPose[1] * avatarPose[1] +
                            avatarPose[2] * avatarPose[2]);
                    float angle = angleAvatarVector(frame, avatarPose, boundingBoxAdjusted[1]);
                    sendAvatarDirection(angle);
                    checkApproach(camera.getPose(), boundingBoxAdjusted, modelScale);
                    if (avatarReached) {
                        onAvatarReached();
                        avatarReached = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        processor.nEndDrawARCore();
    }

    /**
     * The product of strength and figure scale sets the plane draw intensity. Outside
     * allPlanesMode nothing is drawn when no plane is selected, when 5 or more whole seconds lie
     * between lastPlaneTime and lastFrameTime, or when strength is exactly ±1. In allPlanesMode
     * each plane that is not subsumed is drawn at its centre pose.
     */
    private void drawPlanes(Collection<Plane> allPlanes) {
        effectStrength =
                    processor.nGetEffectParameterType1(AREmojiProcessor.TYPE_PARAM_SCALE_CORRECTION, 0, 0);
        effectScale =
                    processor.nGetEffectParameterType1(AREmojiProcessor.TYPE_PARAM_FIGURE_SCALE, 0, 0.0f);
        if ((plane == null || (lastFrameTime - lastPlaneTime) / 1000000000 >= 5L) && !allPlanesMode ||
                    (effectStrength == 1.0f || effectStrength == -1.0f) && !allPlanesMode) {
            return;
        }
        if (allPlanesMode) {
            if (allPlanes.size() > 0) {
                for (Plane item : allPlanes) {
                    if (item.getSubsumedBy() == null) {
                        // The local matrix shadows the field so the avatar's model matrix is left
                        // untouched; each temporary anchor is detached after drawing.
                        float[] modelMatrix = new float[16];
                        Anchor anchor = session.createAnchor(item.getCenterPose());
                        anchor.getPose().toMatrix(modelMatrix, 0);
                        planeRenderer.setAvatarModelMatrix(modelMatrix);
                        planeRenderer.draw(cameraPose, projectionMatrix, item, effectStrength * effectScale);
                        anchor.detach();
                    }
                }
                return;
            }
            return;
        }
        planeRenderer.draw(cameraPose, projectionMatrix, plane, effectStrength * effectScale);
    }

    /**
     * When the avatar is unreachable, clearing placed makes the next frame re-place it by default,
     * and avatarReached makes that same frame reset it and report AVATAR_REPLACING_DONE.
     */
    boolean checkUnreachable() {
        if (unreachable) {
            placed = false;
            avatarReached = true;
            return true;
        }
        return false;
    }

    /**
     * Hysteresis around the approach distance, 0.7 times the scaled box diagonal with a floor of
     * 0.2. Coming closer triggers applyDefaultScale once, and it re-arms only beyond 1.05 times
     * that distance. Example: box (0.4, 0.6, 0.2) at scale 1 gives a diagonal of about 0.748, a
     * trigger below 0.524 and a re-arm above about 0.550.
     */
    private void checkApproach(Pose pose, float[] modelSize, float scale) {
        if (!hasPlanes) {
            return;
        }

        if (anchors.size() <= 0) {
            return;
        }
        // The translation is applied before the anchor pose, so the target point sits the scaled
        // box height above the anchor along world Y.
        Pose similarPose = Pose.makeTranslation(0f, modelSize[1] * scale, 0);
        Pose anchorPose = anchors.get(0).getPose();
        Pose avatarPose = similarPose.compose(anchorPose);
        double avatarDistance = distance(pose, avatarPose);
        double vectorLength = Math.sqrt(modelSize[0] * modelSize[0] + modelSize[1] * modelSize[1] + modelSize[2] * modelSize[2]);

        double approachDistance = Math.max(vectorLength * scale * 0.7f, 0.2f);
        if (avatarApproachReady) {
            if (avatarDistance < approachDistance) {
                Log.d(TAG, "approach animation");
                processor.getEmojiHandler().applyDefaultScale();
                avatarApproachReady = false;
            }
        } else {
            if (avatarDistance > approachDistance * 1.05f) {
                Log.d(TAG, "reset approach animation");
                avatarApproachReady = true;
            }
        }
    }

    /**
     * Tells the processor to reset the avatar and reports the replacement as done; inView is set
     * so no direction is sent until the next visibility check.
     */
    private void onAvatarReached() {
        processor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_AVATAR_RESET, 0, 0.0f, 0.0f);
        processor.getListener().onInfo(AREmojiConstants.MessageType.AVATAR_REPLACING_DONE, 0, null);
        inView = true;
    }

    /**
     * When the processor moved the avatar, its matrix is copied and its projected screen position
     * becomes the next touch; either way the next tracking frame re-places the avatar.
     */
    void refreshTouch(boolean avatarMoved) {
        if (avatarMoved) {
            float[] array = new float[16];
            processor.nGetEffectParameterType2(AREmojiProcessor.TYPE_PARAM_AVATAR_MATRIX, array);
            modelMatrix = array.clone();
            PointF point = project3DtoScreen(null);
            setTouchPoint(point);
        }
        needAvatarPlacing = true;
    }

    /**
     * Projects the origin of the given model matrix, or the stored one when null, through view and
     * projection into rotated screen pixels. Example: NDC (0.5, 0) with width 1920 and height 1080
     * gives (540, 1440).
     */
    PointF project3DtoScreen(float[] modelMatrix) {
        if (modelMatrix == null) {
            modelMatrix = this.modelMatrix;
        }
        float mMatrix[] = new float[16];
        float mMVPMatrix[] = new float[16];
        Matrix.multiplyMM(mMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, projectionMatrix, 0, mMatrix, 0);
        float pos[] = new float[4];
        pos[0] = 0.0f;
        pos[1] = 0.0f;
        pos[2] = 0.0f;
        pos[3] = 1.0f;
        float[] ndc = new float[4];
        Matrix.multiplyMV(ndc, 0, mMVPMatrix, 0, pos, 0);
        // Guards the perspective divide against a near-zero w.
        if (ndc[3] <= 0.0001f && ndc[3] >= -0.0001f) {
            ndc[3] = 1.0f;
        }
        ndc[0] /= ndc[3];
        ndc[1] /= ndc[3];
        PointF screenPoint = new PointF();
        // A negative w marks a point behind the camera.
        float sign = ndc[3] >= 0.0f ? 1.0f : -1.0f;
        // Points behind the camera are pushed far outside the screen
        if (sign < 0.0f && 0.0f <= screenPoint.x && screenPoint.x < height && 0.0f <= screenPoint.y &&
                    screenPoint.y < width) {
            float x = ndc[0] >= 0.0 ? ndc[0] + 100f : ndc[0] - 100f;
            float y = ndc[1] >= 0.0 ? ndc[1] + 100f : ndc[1] - 100f;
            screenPoint.y = (x * sign + 1.0f) * width / 2f;
            screenPoint.x = (y * sign + 1.0f) * height / 2f;
        } else {
            screenPoint.y = (ndc[0] * sign + 1.0f) * width / 2f;
            screenPoint.x = (ndc[1] * sign + 1.0f) * height / 2f;
        }
        return screenPoint;
    }

    /**
     * After either loop ends the processor is stopped and running is cleared; only the
     * frame-pacing branch resets readyNotified, and only the Choreographer branch clears handler.
     */
    @Override
    public void run() {
        Log.w(TAG, "AREmojiRender (" + getPriority() + ")++");
        if (framePacing) {
            processor.nStart();
            if (session != null) {
                initGl();
            }
            running = true;
            // In frame-pacing mode, frames are drawn back to back with no vsync wait until
            // stopRendering sets the stop flag.
            while (!stopRequested.get()) {
                drawFrame();
            }
            processor.nStop();
            running = false;
            readyNotified = false;
        } else {
            // Choreographer.getInstance() needs a Looper on the calling thread, so
            // Looper.prepare() must come before it. notifyAll wakes threads waiting on this object
            // once handler exists, since stopRendering dereferences it.
            Looper.prepare();
            handler = new RenderHandler(this);
            synchronized (this) {
                notifyAll();
            }
            Choreographer.getInstance().postFrameCallback(this);
            processor.nStart();
            if (session != null) {
                initGl();
            }
            running = true;
            // Blocks while handling draw and finish messages, returning only after finish quits
            // this Looper.
            Looper.loop();
            Choreographer.getInstance().removeFrameCallback(this);
            processor.nStop();
            running = false;
            handler = null;
        }
        Log.w(TAG, "AREmojiRender --");
    }

    /**
     * In Choreographer mode, message 1 makes the handler call finish on the render thread, which
     * quits the Looper and lets run return from Looper.loop.
     */
    public void stopRendering() {
        if (framePacing) {
            stopRequested.set(true);
        } else {
            handler.sendMessage(handler.obtainMessage(1));
        }
    }

    /**
     * Re-posts itself first so callbacks continue every vsync, but draws only once the chosen
     * interval has passed. Example: with the last draw at 0 and vsyncs at 20000000 and 40000000
     * ns, the first is skipped and the second draws.
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        Choreographer.getInstance().postFrameCallback(this);
        // Render only once the selected frame interval has elapsed
        long interval = frameIntervals[2][frameIndex];
        if ((frameTimeNanos - lastFrameTime) >= interval) {
            // lastFrameTime advances only when a draw is requested, so skipped vsyncs keep
            // accumulating toward the interval.
            handler.sendMessage(handler.obtainMessage(0));
            lastFrameTime = frameTimeNanos;
            frameIndex = (frameIndex + 1) % 2;
        }
    }

    /**
     * width and height are fixed here. The static fields allPlanesMode, lastFrameTime and hitPlane
     * are shared by all instances and reset by each new one.
     */
    AREmojiRender(Context context, AREmojiProcessor processor, int mode, Object session) {
        this.context = context;
        this.processor = processor;
        this.mode = mode;
        this.session = (Session) session;
        Log.d(TAG, "mSession : " + this.session);
        // Width and height are taken once and the rest of the class relies on them.
        width = processor.getPreviewWidth();
        height = processor.getPreviewHeight();
        displayRotated = true;
        allPlanesMode = true;
        lastFrameTime = 0;
        hitPlane = 0;
        framePacing = processor.nGetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_FRAME_PACING);
        Log.d(TAG, "FramePacing : " + (framePacing ? "true" : "false"));
        // Four bytes per float; the UV buffer below holds four corners of two coordinates each.
        final int vbSize = QUAD_VERTICES.length * 4;
        ByteBuffer bbVertices = ByteBuffer.allocateDirect(vbSize);
        bbVertices.order(ByteOrder.nativeOrder());
        quadBuffer = bbVertices.asFloatBuffer();
        quadBuffer.put(QUAD_VERTICES);
        quadBuffer.position(0);
        ByteBuffer bbTexCoordsTransformed = ByteBuffer.allocateDirect(4 * 2 * 4);
        bbTexCoordsTransformed.order(ByteOrder.nativeOrder());
        uvBuffer = bbTexCoordsTransformed.asFloatBuffer();
        // Mode 0 uses a fixed camera 50 units along +Z looking at the origin, rolled 90 degrees
        // about the view axis, with the model lowered by 0.32.
        if (mode == 0) {
            Matrix.perspectiveM(projectionMatrix, 0, 23.2f, (float) width / height, 1f, 100);
            Matrix.setLookAtM(viewMatrix, 0, 0, 0, 50, 0, 0, 0, 0, 1, 0);
            Matrix.rotateM(viewMatrix, 0, viewMatrix, 0, 90, 0, 0, 1);
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.translateM(modelMatrix, 0, 0, -0.32f, 0);
        }
    }

    /**
     * Runs on the render thread, so myLooper is that thread's Looper; quitSafely lets messages
     * already due be handled before the loop ends.
     */
    private boolean quitLooper() {
        Looper.myLooper().quitSafely();
        return true;
    }

    private void finish() {
        boolean result = quitLooper();
        Log.d(TAG, "onFinish (" + result + ")");
    }

    /**
     * Holds the renderer weakly so queued messages do not keep it alive. Message 0 draws a frame,
     * message 1 finishes the thread, and any other value is ignored.
     */
    public static class RenderHandler extends Handler {
        private WeakReference<AREmojiRender> weakRef;

        RenderHandler(AREmojiRender arEmojiRender) {
            weakRef = new WeakReference<>(arEmojiRender);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            AREmojiRender render = weakRef.get();
            if (render == null) {
                Log.w(TAG, "RenderHandler.handleMessage: weak ref is null");
                return;
            }

            switch (what) {
                case 0:
                    render.drawFrame();
                    break;
                case 1:
                    render.finish();
                    break;
            }
        }
    }
}
