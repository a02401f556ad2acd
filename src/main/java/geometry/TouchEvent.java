package geometry;

/**
 * A 3D vector used for touch rays: set, subtract, normalize, dot and scale.
 */
public class TouchEvent {
    public float x;
    public float y;
    public float z;

    public TouchEvent() {
    }

    public TouchEvent(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public TouchEvent(float[] xyz) {
        this(xyz[0], xyz[1], xyz[2]);
    }

    /** this = a - b */
    public TouchEvent subtract(TouchEvent a, TouchEvent b) {
        x = a.x - b.x;
        y = a.y - b.y;
        z = a.z - b.z;
        return this;
    }

    public float dot(TouchEvent v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public TouchEvent scale(float factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    /** Scales to length 1; a zero vector stays zero. */
    public TouchEvent normalize() {
        final float length = (float) Math.sqrt(dot(this));
        if (length > 0f) {
            scale(1f / length);
        }
        return this;
    }
}
