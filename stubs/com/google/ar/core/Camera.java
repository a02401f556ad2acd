// Stand-in for ARCore's frame camera: its pose and the matrices derived from it.
package com.google.ar.core;

/**
 * Projection is a fixed 60-degree, aspect-1 perspective, unlike ARCore's, which follows the
 * camera's intrinsics.
 */
public class Camera {
    private final Pose pose;
    private final TrackingState trackingState;

    Camera(Pose pose, TrackingState trackingState) {
        this.pose = pose;
        this.trackingState = trackingState;
    }

    public Pose getPose() {
        return pose;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }

    public void getViewMatrix(float[] dest, int offset) {
        pose.inverse().toMatrix(dest, offset);
    }

    public void getProjectionMatrix(float[] dest, int offset, float near, float far) {
        android.opengl.Matrix.perspectiveM(dest, offset, 60f, 1f, near, far);
    }
}
