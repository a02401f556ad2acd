// Stand-in for the SXR renderer's 4x4 matrix value type: column-major float[16] maths
// (the layout of android.opengl.Matrix), changed in place where the callers use it so.
package com.samsung.android.sxr;

import android.opengl.Matrix;

public class SXRMatrix4f {
    private final float[] m = new float[16];

    public SXRMatrix4f() {
        Matrix.setIdentityM(m, 0);
    }

    public SXRMatrix4f(float[] values) {
        set(values);
    }

    public static SXRMatrix4f getIdentity() {
        return new SXRMatrix4f();
    }

    public static SXRMatrix4f createTranslation(float x, float y, float z) {
        SXRMatrix4f r = new SXRMatrix4f();
        Matrix.translateM(r.m, 0, x, y, z);
        return r;
    }

    public static SXRMatrix4f createRotationZ(float radians) {
        SXRMatrix4f r = new SXRMatrix4f();
        Matrix.setRotateM(r.m, 0, (float) Math.toDegrees(radians), 0, 0, 1);
        return r;
    }

    public static SXRMatrix4f createLookAtRH(SXRVector3f eye, SXRVector3f target, SXRVector3f up) {
        SXRMatrix4f r = new SXRMatrix4f();
        Matrix.setLookAtM(r.m, 0, eye.x, eye.y, eye.z, target.x, target.y, target.z, up.x, up.y, up.z);
        return r;
    }

    /** fovY in radians. */
    public static SXRMatrix4f createPerspectiveFovRH(float fovY, float aspect, float zNear, float zFar) {
        SXRMatrix4f r = new SXRMatrix4f();
        Matrix.perspectiveM(r.m, 0, (float) Math.toDegrees(fovY), aspect, zNear, zFar);
        return r;
    }

    public SXRMatrix4f set(float[] values) {
        System.arraycopy(values, 0, m, 0, 16);
        return this;
    }

    public float getElement(int index) {
        return m[index];
    }

    public float[] toArray() {
        return m.clone();
    }

    /** this = this * other */
    public SXRMatrix4f multiply(SXRMatrix4f other) {
        float[] r = new float[16];
        Matrix.multiplyMM(r, 0, m, 0, other.m, 0);
        return set(r);
    }

    public SXRMatrix4f inverse() {
        float[] r = new float[16];
        if (Matrix.invertM(r, 0, m, 0)) {
            set(r);
        }
        return this;
    }

    public SXRMatrix4f transpose() {
        float[] r = new float[16];
        Matrix.transposeM(r, 0, m, 0);
        return set(r);
    }

    public SXRMatrix4f scale(SXRVector3f s) {
        Matrix.scaleM(m, 0, s.x, s.y, s.z);
        return this;
    }

    public SXRVector3f getTranslation() {
        return new SXRVector3f(m[12], m[13], m[14]);
    }

    /** The rotation part, with the scale taken out of each column. */
    public SXRQuaternion getQuaternion() {
        float sx = (float) Math.sqrt(m[0] * m[0] + m[1] * m[1] + m[2] * m[2]);
        float sy = (float) Math.sqrt(m[4] * m[4] + m[5] * m[5] + m[6] * m[6]);
        float sz = (float) Math.sqrt(m[8] * m[8] + m[9] * m[9] + m[10] * m[10]);
        float r00 = m[0] / sx, r10 = m[1] / sx, r20 = m[2] / sx;
        float r01 = m[4] / sy, r11 = m[5] / sy, r21 = m[6] / sy;
        float r02 = m[8] / sz, r12 = m[9] / sz, r22 = m[10] / sz;
        float trace = r00 + r11 + r22;
        float qx, qy, qz, qw;
        if (trace > 0) {
            float s = (float) Math.sqrt(trace + 1f) * 2;
            qw = 0.25f * s;
            qx = (r21 - r12) / s;
            qy = (r02 - r20) / s;
            qz = (r10 - r01) / s;
        } else if (r00 > r11 && r00 > r22) {
            float s = (float) Math.sqrt(1f + r00 - r11 - r22) * 2;
            qw = (r21 - r12) / s;
            qx = 0.25f * s;
            qy = (r01 + r10) / s;
            qz = (r02 + r20) / s;
        } else if (r11 > r22) {
            float s = (float) Math.sqrt(1f + r11 - r00 - r22) * 2;
            qw = (r02 - r20) / s;
            qx = (r01 + r10) / s;
            qy = 0.25f * s;
            qz = (r12 + r21) / s;
        } else {
            float s = (float) Math.sqrt(1f + r22 - r00 - r11) * 2;
            qw = (r10 - r01) / s;
            qx = (r02 + r20) / s;
            qy = (r12 + r21) / s;
            qz = 0.25f * s;
        }
        return new SXRQuaternion(qx, qy, qz, qw);
    }

    /** Translation * rotation * scale. */
    public static SXRMatrix4f compose(SXRVector3f t, SXRQuaternion q, SXRVector3f s) {
        SXRMatrix4f r = new SXRMatrix4f();
        float xx = q.x * q.x, yy = q.y * q.y, zz = q.z * q.z;
        float xy = q.x * q.y, xz = q.x * q.z, yz = q.y * q.z;
        float wx = q.w * q.x, wy = q.w * q.y, wz = q.w * q.z;
        r.m[0] = (1 - 2 * (yy + zz)) * s.x;
        r.m[1] = 2 * (xy + wz) * s.x;
        r.m[2] = 2 * (xz - wy) * s.x;
        r.m[4] = 2 * (xy - wz) * s.y;
        r.m[5] = (1 - 2 * (xx + zz)) * s.y;
        r.m[6] = 2 * (yz + wx) * s.y;
        r.m[8] = 2 * (xz + wy) * s.z;
        r.m[9] = 2 * (yz - wx) * s.z;
        r.m[10] = (1 - 2 * (xx + yy)) * s.z;
        r.m[12] = t.x;
        r.m[13] = t.y;
        r.m[14] = t.z;
        return r;
    }
}
