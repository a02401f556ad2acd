// Stand-in for ARCore's Pose: a rigid transform (translation + rotation quaternion x, y, z, w)
// with its real maths.
package com.google.ar.core;

/**
 * rotate computes v + w·u + q×u with u = 2(q×v), which is a true rotation only for a unit
 * quaternion. inverse conjugates the quaternion and rotates the negated translation by it, so
 * compose of a pose with its inverse gives zero translation and an identity rotation.
 */
public class Pose {
    private final float[] t;
    private final float[] q;

    public Pose(float[] translation, float[] rotation) {
        t = translation.clone();
        q = rotation.clone();
    }

    public static Pose makeTranslation(float x, float y, float z) {
        return new Pose(new float[]{x, y, z}, new float[]{0, 0, 0, 1});
    }

    public static Pose makeRotation(float x, float y, float z, float w) {
        return new Pose(new float[]{0, 0, 0}, new float[]{x, y, z, w});
    }

    public float tx() {
        return t[0];
    }

    public float ty() {
        return t[1];
    }

    public float tz() {
        return t[2];
    }

    private static float[] rotate(float[] q, float[] v) {
        float tx = 2 * (q[1] * v[2] - q[2] * v[1]);
        float ty = 2 * (q[2] * v[0] - q[0] * v[2]);
        float tz = 2 * (q[0] * v[1] - q[1] * v[0]);
        return new float[]{
                v[0] + q[3] * tx + (q[1] * tz - q[2] * ty),
                v[1] + q[3] * ty + (q[2] * tx - q[0] * tz),
                v[2] + q[3] * tz + (q[0] * ty - q[1] * tx)};
    }

    private static float[] multiply(float[] a, float[] b) {
        return new float[]{
                a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
                a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
                a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
                a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]};
    }

    /** this * rhs: rhs is applied first, then this. */
    public Pose compose(Pose rhs) {
        float[] rt = rotate(q, rhs.t);
        return new Pose(new float[]{t[0] + rt[0], t[1] + rt[1], t[2] + rt[2]}, multiply(q, rhs.q));
    }

    public Pose inverse() {
        float[] iq = {-q[0], -q[1], -q[2], q[3]};
        float[] it = rotate(iq, t);
        return new Pose(new float[]{-it[0], -it[1], -it[2]}, iq);
    }

    public float[] transformPoint(float[] point) {
        float[] r = rotate(q, point);
        return new float[]{r[0] + t[0], r[1] + t[1], r[2] + t[2]};
    }

    public float[] getTranslation() {
        return t.clone();
    }

    public void getTranslation(float[] dest, int offset) {
        System.arraycopy(t, 0, dest, offset, 3);
    }

    /** The given local axis (0 = x, 1 = y, 2 = z) in world space, scaled. */
    public float[] getTransformedAxis(int axis, float scale) {
        float[] v = new float[3];
        v[axis] = scale;
        return rotate(q, v);
    }

    public void getTransformedAxis(int axis, float scale, float[] dest, int offset) {
        System.arraycopy(getTransformedAxis(axis, scale), 0, dest, offset, 3);
    }

    /** Column-major 4x4 matrix. */
    public void toMatrix(float[] dest, int offset) {
        float[] x = getTransformedAxis(0, 1f);
        float[] y = getTransformedAxis(1, 1f);
        float[] z = getTransformedAxis(2, 1f);
        float[] m = {x[0], x[1], x[2], 0, y[0], y[1], y[2], 0, z[0], z[1], z[2], 0, t[0], t[1], t[2], 1};
        System.arraycopy(m, 0, dest, offset, 16);
    }
}
