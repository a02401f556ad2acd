// Stand-in for ARCore's plane: a rectangle of extentX x extentZ around its centre pose.
package com.google.ar.core;

import java.nio.FloatBuffer;

/**
 * Unlike an ARCore plane, this one always reports TRACKING, is never subsumed, and its polygon is
 * simply the extent rectangle.
 */
public class Plane implements Trackable {
    private final Pose centerPose;
    private final float extentX;
    private final float extentZ;

    Plane(Pose centerPose, float extentX, float extentZ) {
        this.centerPose = centerPose;
        this.extentX = extentX;
        this.extentZ = extentZ;
    }

    @Override
    public TrackingState getTrackingState() {
        return TrackingState.TRACKING;
    }

    public Pose getCenterPose() {
        return centerPose;
    }

    public float getExtentX() {
        return extentX;
    }

    public float getExtentZ() {
        return extentZ;
    }

    public Plane getSubsumedBy() {
        return null;
    }

    /** The outline in the plane's own x/z coordinates. */
    public FloatBuffer getPolygon() {
        float hx = extentX / 2f;
        float hz = extentZ / 2f;
        return FloatBuffer.wrap(new float[]{-hx, -hz, hx, -hz, hx, hz, -hx, hz});
    }

    public boolean isPoseInPolygon(Pose pose) {
        float[] local = centerPose.inverse().compose(pose).getTranslation();
        return Math.abs(local[0]) <= extentX / 2f && Math.abs(local[2]) <= extentZ / 2f;
    }
}
