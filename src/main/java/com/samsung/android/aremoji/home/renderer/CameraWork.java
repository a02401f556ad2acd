/*
 * Loads camera keyframe tracks (near and far planes, vertical field of view, and position and
 * rotation keyframes) from a file and moves an SBCamera along them. Builder.setSource names the
 * file, and Builder.build reads it on a background thread into a CameraWork. reset or
 * resetForOffScreen applies a track's clip planes and field of view and rewinds its keyframe
 * cursor to 0. moveTo or nextMove then advance the camera. Each Cameras entry keeps that cursor in
 * its index field, so every move is measured from the last keyframe applied.
 */
package com.samsung.android.aremoji.home.renderer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.aremoji.common.Util;
import com.samsung.android.sdk.sketchbook.ResourcePathType;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBCamera;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CameraWork {
    private static final String TAG = CameraWork.class.getSimpleName();

    /**
     * One camera track. Position and rotation are read with the same keyframe index, so rotation
     * needs at least as many keyframes as position for any index moveToImpl accepts.
     */
    private static class Cameras {
        /**
         * Last keyframe applied to the SBCamera. The reset methods set it to 0, and moveToImpl
         * only ever raises it.
         */
        public int index;
        public float near;
        public float far;
        public float fovY;
        public List<float[]> position;
        public List<float[]> rotation;
    }

    public String name;
    public List<Cameras> cameras;

    private CameraWork() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String path;
        private ResourcePathType pathType;

        private Builder() {
        }

        /**
         * The future completes with null when context is null or the path is unset or empty, so
         * callers must check the result as well as exceptions. setSource must be called first,
         * because a null pathType makes the switch throw and the future then completes
         * exceptionally.
         */
        public CompletableFuture<CameraWork> build(Context context) {
            return CompletableFuture.supplyAsync(() -> {
                if (context == null) {
                    Log.e(TAG, "context is null");
                    return null;
                }

                if (TextUtils.isEmpty(path)) {
                    Log.w(TAG, "CameraProp path is null");
                    return null;
                }

                // ASSET reads from the app's assets through the context; every other type is read
                // as a file path.
                switch (pathType) {
                    case ASSET:
                        return Util.getObjectFromAssetFile(context, path, CameraWork.class);
                    default:
                        return Util.getObjectFromFile(path, CameraWork.class);
                }
            });
        }

        public Builder setSource(String path, ResourcePathType pathType) {
            this.path = path;
            this.pathType = pathType;

            return this;
        }
    }

    /**
     * Returns where the camera would be if it kept its offset from the current keyframe. For
     * example, with the camera at (1,2,3), the current keyframe at (0,1,0) and keyframe 0 at
     * (0,0,0), the offset and the result are both (1,1,3). An out-of-range cameraIdx gives
     * (0,0,0).
     */
    public float[] getResetPosition(SBCamera sbCamera, int cameraIdx) {
        float[] resetPosition;
        if (cameras.size() > cameraIdx) {
            Cameras cameraProperty = cameras.get(cameraIdx);

            // keep the camera's offset from the current keyframe, applied to the first keyframe
            float[] cameraPointY = cameraProperty.position.get(cameraProperty.index);
            float[] sbCameraPosition = sbCamera.getTransform().getPosition();
            float[] offset = {sbCameraPosition[0] - cameraPointY[0],
                    sbCameraPosition[1] - cameraPointY[1],
                    sbCameraPosition[2] - cameraPointY[2]};
            resetPosition = new float[] {
                    offset[0] + cameraProperty.position.get(0)[0],
                    offset[1] + cameraProperty.position.get(0)[1],
                    offset[2] + cameraProperty.position.get(0)[2]};
        } else {
            resetPosition = new float[] {0, 0, 0};
        }

        return resetPosition;
    }

    public void moveTo(SBCamera sbCamera, int cameraIdx, long time) {
        if (cameras.size() > cameraIdx) {
            Cameras cameraProperty = cameras.get(cameraIdx);

            // Turns time into a keyframe number in whole 33-unit steps: time 100 gives floor(3.03)
            // = 3.
            moveToImpl(sbCamera, cameraProperty, (int)Math.floor(time / 33.));
        }
    }

    /**
     * Asks for the keyframe after the cursor. At the last keyframe, moveToImpl ignores the request
     * and the camera stays put.
     */
    public void nextMove(SBCamera sbCamera, int cameraIdx) {
        if (cameras.size() > 0) {
            Cameras cameraProperty = cameras.get(cameraIdx);

            moveToImpl(sbCamera, cameraProperty, cameraProperty.index + 1);
        }
    }

    /**
     * With isInit, the camera jumps exactly to keyframe 0; otherwise it keeps its offset from the
     * current keyframe, as in getResetPosition. An out-of-range cameraIdx throws from cameras.get
     * before anything changes, and the catch turns the call into a no-op.
     */
    public void reset(SBCamera sbCamera, int cameraIdx, boolean isInit) {
        try {
            Cameras cameraProperty = cameras.get(cameraIdx);

            if (isInit) {
                sbCamera.getTransform().setPosition(cameraProperty.position.get(0));
            } else {
                float[] resetPosition = new float[3];

                // keep the camera's offset from the current keyframe, applied to the first keyframe
                float[] cameraPointY = cameraProperty.position.get(cameraProperty.index);
                float[] sbCameraPosition = sbCamera.getTransform().getPosition();
                float[] offset = {sbCameraPosition[0] - cameraPointY[0],
                        sbCameraPosition[1] - cameraPointY[1],
                        sbCameraPosition[2] - cameraPointY[2]};
                resetPosition[0] = offset[0] + cameraProperty.position.get(0)[0];
                resetPosition[1] = offset[1] + cameraProperty.position.get(0)[1];
                resetPosition[2] = offset[2] + cameraProperty.position.get(0)[2];

                sbCamera.getTransform().setPosition(resetPosition);
            }
            sbCamera.setNear(cameraProperty.near);
            sbCamera.setFar(cameraProperty.far);
            sbCamera.setFOV(cameraProperty.fovY);
            // Rewinds the cursor so the next moveTo or nextMove measures from keyframe 0.
            cameraProperty.index = 0;
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            // do nothing
        }
    }

    /**
     * Places the camera at the caller's position instead of at a keyframe, then applies the same
     * clip planes, field of view and cursor rewind as reset.
     */
    public void resetForOffScreen(SBCamera sbCamera, int cameraIdx, float[] offsetPosition) {
        try {
            Cameras cameraProperty = cameras.get(cameraIdx);

            sbCamera.getTransform().setPosition(offsetPosition);
            sbCamera.setNear(cameraProperty.near);
            sbCamera.setFar(cameraProperty.far);
            sbCamera.setFOV(cameraProperty.fovY);
            cameraProperty.index = 0;
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            // do nothing
        }
    }

    private void moveToImpl(SBCamera sbCamera, Cameras cameraProperty, int index) {
        // Only forward moves inside the track are applied. An index past the end, or one not above
        // the cursor, leaves the camera and cursor unchanged, so repeating the same time does
        // nothing.
        if (cameraProperty.position.size() > index && index > cameraProperty.index) {
            int curIdx = Math.max(cameraProperty.index, 0);

            float[] curPosition = new float[3];
            curPosition[0] = cameraProperty.position.get(curIdx)[0];
            curPosition[1] = cameraProperty.position.get(curIdx)[1];
            curPosition[2] = cameraProperty.position.get(curIdx)[2];

            float[] nextTransformPosition = new float[3];
            nextTransformPosition[0] = cameraProperty.position.get(index)[0];
            nextTransformPosition[1] = cameraProperty.position.get(index)[1];
            nextTransformPosition[2] = cameraProperty.position.get(index)[2];

            // The step from the last applied keyframe to index is added to where the camera is now,
            // so any offset it already has is kept, and keyframes that are jumped over count too.
            float[] offset = new float[3];
            // With the cursor's keyframe at (0,0,5) and the target keyframe at (0,0,4), the offset
            // is (0,0,-1), and the camera moves by that amount from wherever it currently is.
            offset[0] = nextTransformPosition[0] - curPosition[0];
            offset[1] = nextTransformPosition[1] - curPosition[1];
            offset[2] = nextTransformPosition[2] - curPosition[2];

            float[] sbCameraPosition = sbCamera.getTransform().getPosition();
            sbCamera.getTransform().setPosition(sbCameraPosition[0] + offset[0],
                    sbCameraPosition[1] + offset[1],
                    sbCameraPosition[2] + offset[2]);
            // Rotation is set absolutely from the keyframe, unlike position, which moves by a
            // delta.
            sbCamera.getTransform().setRotation(cameraProperty.rotation.get(index));
            cameraProperty.index = index;
        }
    }
}
