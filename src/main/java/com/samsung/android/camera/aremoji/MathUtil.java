/*
 * Static helpers on ARCore Pose values: one builds the rotation quaternion that turns one
 * direction into another, and the other measures the camera's offset along a plane's normal.
 */
package com.samsung.android.camera.aremoji;

import com.google.ar.core.Pose;

import java.util.Arrays;

/**
 * Pose maths for placing the avatar.
 */
class MathUtil {
    private MathUtil() {
    }

    /** The rotation that turns the direction "from" into the direction "to". */
    static Pose rotateBetween(float[] from, float[] to) {
        float[] fromDir = Arrays.copyOf(from, 3);
        normalize(fromDir);
        float[] toDir = Arrays.copyOf(to, 3);
        normalize(toDir);
        float[] axis = new float[]{fromDir[1] * toDir[2] - fromDir[2] * toDir[1],
                fromDir[2] * toDir[0] - fromDir[0] * toDir[2],
                fromDir[0] * toDir[1] - fromDir[1] * toDir[0]};
        float dot = fromDir[0] * toDir[0] + fromDir[1] * toDir[1] + fromDir[2] * toDir[2];
        float axisNorm = norm(axis);
        // axisNorm is the sine and dot the cosine of the angle between the unit directions, so
        // atan2 gives it in 0..π. From (1,0,0) to (0,1,0) the axis is (0,0,1), the dot is 0 and
        // the angle is π/2, so the result is (0, 0, 0.707, 0.707).
        float angle = (float) Math.atan2(axisNorm, dot);
        if (axisNorm == 0.0F) {
            // Parallel or opposite directions give a zero cross product, so a perpendicular axis
            // comes from crossing with x, or with y when the direction lies near x. (1,0,0) to
            // (-1,0,0) gives the half turn (0,0,1,0); equal directions have angle 0 and yield the
            // identity whatever axis is picked.
            axis = Math.abs(fromDir[0]) < 0.9F
                    ? new float[]{0.0F, fromDir[2], -fromDir[1]}
                    : new float[]{-fromDir[2], 0.0F, fromDir[0]};
        }
        normalize(axis);
        angle /= 2.0F;
        float sinHalf = (float) Math.sin(angle);
        float cosHalf = (float) Math.cos(angle);
        return Pose.makeRotation(axis[0] * sinHalf, axis[1] * sinHalf, axis[2] * sinHalf, cosHalf);
    }

    /** Signed distance of the camera from the plane; positive when it looks at the plane's front. */
    static float calculateDistanceToPlane(Pose planePose, Pose cameraPose) {
        float[] normal = new float[3];
        // Axis 1 is the pose's local Y axis, which ARCore uses as a plane's normal.
        planePose.getTransformedAxis(1, 1.0f, normal, 0);
        return (cameraPose.tx() - planePose.tx()) * normal[0]
                + (cameraPose.ty() - planePose.ty()) * normal[1]
                + (cameraPose.tz() - planePose.tz()) * normal[2];
    }

    private static float norm(float[] vector) {
        float sum = 0.0F;
        for (float value : vector) {
            sum += value * value;
        }
        return (float) Math.sqrt(sum);
    }

    private static void normalize(float[] vector) {
        float scale = 1.0F / norm(vector);
        for (int i = 0; i < vector.length; ++i) {
            vector[i] *= scale;
        }
    }
}
