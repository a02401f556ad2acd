/*
 * Bridges an ARCore session to a native renderer. On each tracking frame, updateARCoreInfo reads
 * the camera texture, projection and view matrices, turns a pending touch into a plane hit-test
 * anchor, and pushes the anchor matrix to native code through the handle. The constructor creates
 * that handle, and release destroys it; every native wrapper is skipped once the handle is zero.
 * Touches arrive through onTouchEvent or setTouchPoint under the object lock and are consumed by
 * the next tracking frame. updateDisplayGeometry hands freshly computed UVs to a Background after
 * a frame reported a geometry change, and projectToScreen maps the anchor back to pixels with the
 * latest matrices.
 */
package com.samsung.android.camera.aremoji;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.util.SizeF;
import android.view.MotionEvent;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point4f;
import javax.vecmath.Tuple4f;
import javax.vecmath.Vector3f;

import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.Coordinates2d;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.google.ar.core.TrackingState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ARCoreInfo {
    /**
     * Anchor mode codes for nSetARCore; updateARCoreInfo passes only ANCHOR_NONE.
     */
    public static final int ANCHOR_NONE  = 0;
    public static final int ANCHOR_PLANE = 1;

    /**
     * Native peer handle, zero after release; each native wrapper checks it first.
     */
    private long  nativeHandle;
    private int   cameraTextureId;
    private long  timestamp;


    /**
     * The quad holds the four full-screen corners in normalized device coordinates and is the
     * input to transformCoordinates2d, which writes 8 texture-coordinate floats into
     * texCoordBuffer.
     */
    private final FloatBuffer         quadVertexBuffer;
    private final FloatBuffer         texCoordBuffer;
    private final static float[]      quadVertices = {
            -1.0f, -1.0f,
               1.0f, -1.0f,
               -1.0f,  1.0f,
               1.0f,  1.0f
    };

    /**
     * Column-major 4x4 matrices. Projection and view are refreshed only while the camera is
     * tracking, and anchorMatrix holds the last anchor pose; all three start as identity.
     */
    private final float[]             projectionMatrix;
    private final float[]             viewMatrix;
    private final float[]             anchorMatrix;
    /**
     * Local +Z axis that placeAnchor turns toward the camera.
     */
    private final static float[]      forwardAxis = new float[] {0.0f, 0.0f, 1.0f};

    /**
     * Touch position in view pixels, guarded by this object's lock together with touchPending.
     */
    private       PointF                touchPoint = new PointF(-1, -1);
    private       float[]                 texCoords = new float[8];
    /**
     * Set when a frame reports new display geometry and cleared by updateDisplayGeometry, so each
     * UV change is applied once.
     */
    private       boolean                 displayGeometryChanged;
    /**
     * Holds the anchor currently kept attached; attachAnchor detaches the one it replaces.
     */
    private final AtomicReference<Anchor> anchorRef = new AtomicReference<>();
    /**
     * When true, the next tracking frame re-resolves anchorMatrix; set on a new plane hit or by
     * forceUpdateAnchor.
     */
    private       boolean                 anchorDirty;
    private Plane                    trackedPlane;
    private Pose                    planePose;
    private boolean                 planeDetected;
    /**
     * False until the first tracking frame places a default anchor 0.5 along the centre ray.
     */
    private boolean                 initialAnchorPlaced;
    private boolean                         touchPending;
    /**
     * Region of the view that shows the output. The default 1x1 size fails the width and height >
     * 1 test in toRegionPoint, so touches are only offset, not scaled.
     */
    private       RectF                         touchRegion    = new RectF(0, 0, 1, 1);

    /**
     * Output size in pixels; the code scales x coordinates by its height and y by its width.
     */
    private SizeF outputSize = new SizeF(1, 1);

    private static native long nCreateNativeHandle();
    private static native void nDestroyNativeHandle(long nativeHandle);
    private static native void nInitialize(long nativeHandle);
    private static native void nRelease(long nativeHandle);
    private static native void nSetARCore(long nativeHandle, int previewTextureID, int anchorMode, float[] anchorMatrix);
    private static native void nSetAnchorId(long nativeHandle, long nodeID, int anchorID);
    private static native int nGetAnchorId(long nativeHandle, long nodeID);
    private static native void nRemoveAnchorId(long nativeHandle, long nodeID);
    private static native void nClearAnchorId(long nativeHandle);
    private static native void nSetProjectionViewMatrix(long nativeHandle, float[] projMat, float[] viewMat);
    /**
     * Creates the native handle first, then builds direct, native-order buffers so ARCore can read
     * and write them without copying.
     */
    protected ARCoreInfo()
    {
        nativeHandle = nCreateNativeHandle();
        cameraTextureId = 0;
        timestamp = 0;

        projectionMatrix = new float[16];
        viewMatrix = new float[16];
        anchorMatrix = new float[16];

        // 8 floats at 4 bytes each.
        ByteBuffer bbVertices = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bbVertices.order(ByteOrder.nativeOrder());

        quadVertexBuffer = bbVertices.asFloatBuffer();
        quadVertexBuffer.put(quadVertices);
        quadVertexBuffer.position(0);

        // create texture buffer
        ByteBuffer bbTexCoordsTransformed = ByteBuffer.allocateDirect(8 * 4);
        bbTexCoordsTransformed.order(ByteOrder.nativeOrder());
        texCoordBuffer = bbTexCoordsTransformed.asFloatBuffer();
        quadVertexBuffer.position(0);

        displayGeometryChanged = false;
        anchorDirty = false;
        trackedPlane = null;
        planePose = null;
        planeDetected = false;
        initialAnchorPlaced = false;
        touchPending = false;

        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(anchorMatrix, 0);
    }
    protected int getPreviewTextureID()
    {
        return cameraTextureId;
    }
    protected long getNativeHandle()
    {
        return nativeHandle;
    }
    protected void initialize()
    {
        if(nativeHandle != 0)
        {
            nInitialize(nativeHandle);
        }
    }
    /**
     * Zeroing the handle makes a second release and all later native wrappers no-ops.
     */
    protected void release()
    {
        if(nativeHandle != 0)
        {
            nRelease(nativeHandle);
            nDestroyNativeHandle(nativeHandle);
            nativeHandle = 0;
        }
    }
    /**
     * Maps a view-pixel touch into output pixels. Example: region left 100 and width 200, output
     * height 400, so x 200 becomes (200-100)/200*400 = 200. A negative left or top returns the
     * point unchanged.
     */
    private Point2f toRegionPoint(float x, float y)
    {
        Point2f point = new Point2f(x, y);
        if(touchRegion.left < 0 || touchRegion.top < 0) {
            return point;
        }
        if(touchRegion.width() > 1 && touchRegion.height() > 1) {
            point.x = (point.x - touchRegion.left) / touchRegion.width() * outputSize.getHeight();
            point.y = (point.y - touchRegion.top) / touchRegion.height() * outputSize.getWidth();
        } else { // touchregion width, height is invalid.
            point.x = point.x - touchRegion.left;
            point.y = point.y - touchRegion.top;
        }
        return point;
    }
    /**
     * The lock is reentrant, so updateARCoreInfo can call this while already holding it.
     */
    private Point2f getTouchPoint() {
        synchronized (this) {
            return toRegionPoint(touchPoint.x, touchPoint.y);
        }
    }
    /**
     * Unprojects the stored touch into a world-space ray, picks a distance along it, and creates
     * an anchor there that faces the camera horizontally.
     */
    private void placeAnchor(Session session, Pose cameraPose) {
        Point2f touch = getTouchPoint();
        Matrix4f projMat = new Matrix4f(projectionMatrix);
        Matrix4f viewMat = new Matrix4f(viewMatrix);

        // The float arrays are column-major, but Matrix4f reads them as row-major, so each loads
        // transposed. view^T·proj^T equals (proj·view)^T, so inverting and then transposing gives
        // the true inverse of proj·view.
        Matrix4f invProjView = new Matrix4f();
        invProjView.mul(viewMat, projMat);
        invProjView.invert();
        invProjView.transpose();

        // Touch axes are swapped into NDC. x comes from touch.y over the width and y from touch.x
        // over the height, so a touch.y of half the width maps to x = 0. Depths 0.1 and 0.9 give
        // two points on the same ray.
        Tuple4f near = new Point4f(2.0f * touch.y / outputSize.getWidth () - 1.f,
                                   2.0f * touch.x / outputSize.getHeight() - 1.f,
                                   0.1f, 1.0f);
        Tuple4f far  = new Point4f(2.0f * touch.y / outputSize.getWidth () - 1.f,
                                   2.0f * touch.x / outputSize.getHeight() - 1.f,
                                   0.9f, 1.0f);

        invProjView.transform(near);
        // A near-zero w is replaced by 1 to avoid dividing by zero in the perspective divide.
        if(near.w <= 0.0001f && near.w >= -0.0001f) {
            near.w = 1.0f;
        }
        Vector3f near2eye = new Vector3f(near.x / near.w, near.y / near.w, near.z / near.w);
        invProjView.transform(far);
        if (far.w <= 0.0001f && far.w >= -0.0001f) {
            far.w = 1.0f;
        }
        Vector3f far2eye = new Vector3f(far.x / far.w, far.y / far.w, far.z / far.w);

        Vector3f ray = new Vector3f();
        ray.sub(far2eye, near2eye);
        ray.normalize();

        // Used only for the first placement: 0.5 along the ray from the near point.
        float hitTestDistance = 0.5f;

        // Intersects the ray with a plane: the detected plane pose, or else a horizontal plane at
        // y = -0.5. The normal is the pose's Y axis. Example: near at y 0, ray (0,-1,0), plane y
        // -0.5 with normal (0,1,0) gives d = -0.5 and t = (-0.5-0)/-1 = 0.5. The result is clamped
        // to [0,3], and a clamped 0 becomes 3.
        if(initialAnchorPlaced) {
            Pose p = (planeDetected && planePose != null)? planePose : Pose.makeTranslation(0.0f, -0.5f, 0.0f);
            Vector3f planeOrigin = new Vector3f(p.tx(), p.ty(), p.tz());
            Vector3f planeNormal = new Vector3f(p.getTransformedAxis(1, 1.0f));
            float d = planeOrigin.dot(planeNormal);
            hitTestDistance = (d - planeNormal.dot(near2eye)) / planeNormal.dot(ray);
            hitTestDistance = Math.max(0.0f, Math.min(3.0f, hitTestDistance));
            hitTestDistance = (hitTestDistance == 0.0f) ? 3.0f : hitTestDistance;
        }

        ray.scale(hitTestDistance);

        Pose targetPose = Pose.makeTranslation(ray.x + near2eye.x, ray.y + near2eye.y, ray.z + near2eye.z);
        // Camera position relative to the target with y zeroed, so the rotation composed from
        // forwardAxis and rp lies in the horizontal plane.
        float[] rp = targetPose.inverse().compose(cameraPose).getTranslation();
        rp[1] = 0.0f;
        Pose anchorPose = Pose.makeTranslation(ray.x + near2eye.x, ray.y + near2eye.y, ray.z + near2eye.z);
        anchorPose = anchorPose.compose(MathUtil.rotateBetween(forwardAxis, rp));

        // The anchor's pose always updates anchorMatrix, but the anchor is kept only once a plane
        // exists; otherwise it is detached at once and only the matrix remains.
        Anchor anchor = session.createAnchor(anchorPose);
        Pose t = anchor.getPose();
        t.toMatrix(anchorMatrix, 0);
        if(planeDetected) {
            attachAnchor(anchor);
        } else {
            anchor.detach();
        }
    }

    /**
     * Swaps in the new anchor atomically and detaches the previous one so the session doesn't keep
     * tracking it.
     */
    private void attachAnchor(Anchor anchor) {
        if (anchorRef.get() != null) {
            anchorRef.getAndSet(anchor).detach();
        }
        else {
            anchorRef.set(anchor);
        }
    }
    /**
     * Per-frame update. Null arguments return at once. Any exception is printed and swallowed,
     * which can leave the frame's state only partly updated.
     */
    protected void updateARCoreInfo(Session session, Frame frame)
    {
        if(session == null || frame == null)
        {
            return;
        }
        try
        {
            cameraTextureId = frame.getCameraTextureName();
            timestamp = frame.getTimestamp();


            // UVs are recomputed only when ARCore reports a change, then copied into texCoords for
            // updateDisplayGeometry.
            if(frame.hasDisplayGeometryChanged()) {
                frame.transformCoordinates2d(Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES, quadVertexBuffer, Coordinates2d.TEXTURE_NORMALIZED, texCoordBuffer);
                texCoordBuffer.position(0);
                texCoordBuffer.get(texCoords);
                displayGeometryChanged = true;
            }
            Camera camera = frame.getCamera();
            boolean anchorUpdated = false;

            // Matrices and anchors change only while tracking; otherwise the previous values stay
            // in use.
            if (camera.getTrackingState() == TrackingState.TRACKING) {
                // Near and far clip planes of 0.1 and 100.
                camera.getProjectionMatrix(projectionMatrix, 0, 0.1f, 100.0f);
                camera.getViewMatrix(viewMatrix, 0);
                if ( nativeHandle != 0 )
                {
                    nSetProjectionViewMatrix(nativeHandle, projectionMatrix, viewMatrix);
                }
                Collection<Plane> planes = session.getAllTrackables(Plane.class);
                // Latches true once any plane trackable exists and is never reset.
                if (!planeDetected && planes.size() > 0) {
                    planeDetected = true;
                }

                Point2f tp = null;
                // Reads and clears the pending touch under the same lock as setTouchPoint, so each
                // touch is consumed once.
                synchronized (this) {
                    if (touchPending) {
                        tp = getTouchPoint();
                        touchPending = false;
                    }
                }
                if (tp != null) {
                    // Converts to hit-test coordinates by swapping axes and flipping. With an
                    // output height of 1000, tp (100, 300) becomes (300, 900).
                    Point2f m = new Point2f(tp.y, outputSize.getHeight() - tp.x );
                    List<HitResult> hits = frame.hitTest(m.x, m.y);
                    // Takes the first hit on a plane that lies inside the plane's polygon, is not
                    // subsumed, and has a positive distance per MathUtil.calculateDistanceToPlane.
                    // A new plane records its hit pose and marks the anchor dirty.
                    for (HitResult hit : hits) {
                        Trackable trackable = hit.getTrackable();
                        if (trackable instanceof  Plane) {
                            if (((Plane) trackable).isPoseInPolygon(hit.getHitPose())) {
                                if (((Plane) trackable).getSubsumedBy() == null
                                        && MathUtil.calculateDistanceToPlane(hit.getHitPose(), camera.getPose()) > 0.0f) {

                                    attachAnchor( hit.createAnchor());

                                    anchorUpdated = true;
                                    if (!trackable.equals(trackedPlane)) {
                                        trackedPlane = (Plane) trackable;
                                        planePose = hit.getHitPose();
                                        anchorDirty = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // On the first tracking frame, places an anchor at 50% width and 65% height of the
                // region. setTouchPoint also sets touchPending, so the following tracking frame
                // hit-tests this point as well.
                if (!initialAnchorPlaced) {
                    planePose = null;
                    setTouchPoint( touchRegion.width() * 0.5f, touchRegion.height() * 0.65f);
                    placeAnchor(session, camera.getPose());
                    initialAnchorPlaced = true;
                }
                // After a hit this frame, copies the attached anchor's pose; otherwise re-places
                // by ray, which intersects planePose.
                if (anchorDirty) {
                    if (anchorUpdated) {
                        if (anchorRef.get() != null) {
                            anchorRef.get().getPose().toMatrix(anchorMatrix, 0);
                        }
                    } else {
                        placeAnchor(session, camera.getPose());
                    }
                    anchorDirty = false;
                }
                if(nativeHandle != 0)
                {
                    nSetARCore(nativeHandle, 132313, ANCHOR_NONE, anchorMatrix);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Applies the UVs at most once per geometry change.
     */
    protected void updateDisplayGeometry(Background camBackground) {
        if (displayGeometryChanged) {
            displayGeometryChanged = false;
            camBackground.setCameraUV(texCoords);
        }
    }
    protected void onTouchEvent(MotionEvent event) {
        setTouchPoint(event.getX(), event.getY());
    }

    /**
     * Called from input and from updateARCoreInfo; the lock pairs touchPoint with touchPending.
     */
    void setTouchPoint(float x, float y) {
        synchronized (this) {
            touchPoint.set(x, y);
            touchPending = true;
        }
    }

    /**
     * Native code keys anchor ids by the entity's UUID.
     */
    public void setAnchor(Entity entity, int anchorId) {
        if(nativeHandle != 0)
        {
            nSetAnchorId(nativeHandle, entity.getUUID(), anchorId);
        }
    }
    public void removeAnchor( Entity entity ) {
        if(nativeHandle != 0)
        {
            nRemoveAnchorId(nativeHandle, entity.getUUID());
        }
    }
    public void clearAnchor()
    {
        if(nativeHandle != 0)
        {
            nClearAnchorId(nativeHandle);
        }
    }
    /**
     * Returns -1 once the native handle is released.
     */
    public int getAnchor( Entity entity ) {
        if(nativeHandle != 0)
        {
            return nGetAnchorId(nativeHandle, entity.getUUID());
        }
        return -1;
    }
    /**
     * Marks the anchor dirty so the next tracking frame re-resolves it from a hit or a fresh ray
     * placement.
     */
    public void forceUpdateAnchor( boolean isInitial )
    {
        anchorDirty = true;
    }

    public void setOutputSize(float a_width, float a_height) {
        outputSize = new SizeF(a_width, a_height);
    }

    public void setTouchRegion (Rect region) {
        touchRegion.set(region);
    }

    /**
     * Projects the origin of the given model matrix, or of anchorMatrix when null, through
     * proj·view·model into pixels. NDC (0,0) maps to (height/2, width/2), with the axes swapped as
     * in placeAnchor.
     */
    PointF projectToScreen(float[] matrix) {
        final float MARGIN = 100;
        float[] modelMatrix = matrix == null? anchorMatrix : matrix;
        float[] modelViewMat = new float[16];
        float[] modelViewProjectionMatrix = new float[16];
        Matrix.multiplyMM(modelViewMat, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, projectionMatrix, 0, modelViewMat, 0);
        float[] point = new float[] { 0.0f, 0.0f, 0.0f, 1.0f};
        float[] result = new float[4];
        Matrix.multiplyMV(result, 0, modelViewProjectionMatrix, 0, point, 0);
        if ( (result[3] <= 0.0001f && result[3] >= -0.0001f)) {
            result[3] = 1.0f;
        }
        result[0] = result[0] / result[3];
        result[1] = result[1] / result[3];
        PointF screen = new PointF();

        // A negative clip w means the point is behind the camera, so the coordinates are mirrored
        // by multiplying by -1.
        float w = (result[ 3 ] >= 0)? 1.0f: -1.0f;
        if (w < 0.0f && 0 <= screen.x  && screen.x < outputSize.getHeight() &&
                0 <= screen.y && screen.y < outputSize.getWidth()) {
            result[0] = (result[0] >= 0 ? result[0] + MARGIN : result[0] - MARGIN );
            result[1] = (result[1] >= 0 ? result[1] + MARGIN : result[1] - MARGIN );
        }
        screen.y = (result[ 0 ] * w + 1.0f) * outputSize.getWidth()  / 2.0f;
        screen.x = (result[ 1 ] * w + 1.0f) * outputSize.getHeight() / 2.0f;
        return screen;
    }
}
