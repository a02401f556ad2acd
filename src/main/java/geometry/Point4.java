package geometry;

/**
 * A point in homogeneous coordinates.
 */
public class Point4 extends Vector4 {
    public Point4(float x, float y, float z, float w) {
        super(x, y, z, w);
    }
}
