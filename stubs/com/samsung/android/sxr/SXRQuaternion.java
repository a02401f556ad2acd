// Stand-in for the SXR renderer's quaternion value type: plain quaternion maths (x, y, z, w).
package com.samsung.android.sxr;

public class SXRQuaternion {
    public float x;
    public float y;
    public float z;
    public float w = 1f;

    public SXRQuaternion() {
    }

    public SXRQuaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public static SXRQuaternion getIdentity() {
        return new SXRQuaternion();
    }

    private static SXRQuaternion axisAngle(float ax, float ay, float az, float radians) {
        float s = (float) Math.sin(radians / 2);
        return new SXRQuaternion(ax * s, ay * s, az * s, (float) Math.cos(radians / 2));
    }

    /** Angles in radians; the order names the multiplication order, left to right. */
    public static SXRQuaternion createRotationEuler(float x, float y, float z, SXRRotationOrder order) {
        SXRQuaternion result = getIdentity();
        for (char axis : order.name().toCharArray()) {
            if (axis == 'X') {
                result.multiply(axisAngle(1, 0, 0, x));
            } else if (axis == 'Y') {
                result.multiply(axisAngle(0, 1, 0, y));
            } else {
                result.multiply(axisAngle(0, 0, 1, z));
            }
        }
        return result;
    }

    /** this = this * q */
    public SXRQuaternion multiply(SXRQuaternion q) {
        float nx = w * q.x + x * q.w + y * q.z - z * q.y;
        float ny = w * q.y - x * q.z + y * q.w + z * q.x;
        float nz = w * q.z + x * q.y - y * q.x + z * q.w;
        float nw = w * q.w - x * q.x - y * q.y - z * q.z;
        x = nx;
        y = ny;
        z = nz;
        w = nw;
        return this;
    }

    public SXRQuaternion rotateX(float degrees) {
        return multiply(axisAngle(1, 0, 0, (float) Math.toRadians(degrees)));
    }

    public SXRQuaternion rotateY(float degrees) {
        return multiply(axisAngle(0, 1, 0, (float) Math.toRadians(degrees)));
    }

    public SXRQuaternion rotateZ(float degrees) {
        return multiply(axisAngle(0, 0, 1, (float) Math.toRadians(degrees)));
    }

    /** Rotates vector v by this quaternion. */
    public SXRVector3f rotate(SXRVector3f v) {
        // t = 2 * cross(q.xyz, v); v' = v + w * t + cross(q.xyz, t)
        float tx = 2 * (y * v.z - z * v.y);
        float ty = 2 * (z * v.x - x * v.z);
        float tz = 2 * (x * v.y - y * v.x);
        return new SXRVector3f(v.x + w * tx + (y * tz - z * ty),
                v.y + w * ty + (z * tx - x * tz),
                v.z + w * tz + (x * ty - y * tx));
    }

    /** The forward axis (0, 0, -1) turned by this rotation. */
    public SXRVector3f getDirection() {
        return rotate(new SXRVector3f(0, 0, -1));
    }

    /** Sets this to the shortest rotation that turns the forward axis (0, 0, -1) to dir. */
    public SXRQuaternion setDirection(SXRVector3f dir) {
        SXRVector3f d = new SXRVector3f(dir).normalize();
        // from = (0,0,-1): cross(from, d) = (d.y, -d.x, 0), dot = -d.z
        float cx = d.y;
        float cy = -d.x;
        float dot = -d.z;
        if (dot < -0.999999f) {
            x = 0;
            y = 1;
            z = 0;
            w = 0;
            return this;
        }
        x = cx;
        y = cy;
        z = 0;
        w = 1 + dot;
        float len = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        x /= len;
        y /= len;
        z /= len;
        w /= len;
        return this;
    }
}
