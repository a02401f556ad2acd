package geometry;

/**
 * A 4x4 matrix of floats stored row by row: element (row, col) is m[row * 4 + col].
 */
public class Matrix4 {
    public final float[] m = new float[16];

    /** The identity. */
    public Matrix4() {
        m[0] = m[5] = m[10] = m[15] = 1f;
    }

    /** Takes the first 16 values, row by row. */
    public Matrix4(float[] values) {
        System.arraycopy(values, 0, m, 0, 16);
    }

    /** this = a * b */
    public Matrix4 multiply(Matrix4 a, Matrix4 b) {
        final float[] r = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float sum = 0f;
                for (int k = 0; k < 4; k++) {
                    sum += a.m[row * 4 + k] * b.m[k * 4 + col];
                }
                r[row * 4 + col] = sum;
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
        return this;
    }

    public Matrix4 transpose() {
        for (int row = 0; row < 4; row++) {
            for (int col = row + 1; col < 4; col++) {
                final float t = m[row * 4 + col];
                m[row * 4 + col] = m[col * 4 + row];
                m[col * 4 + row] = t;
            }
        }
        return this;
    }

    /**
     * Inverts in place by Gauss-Jordan elimination with partial pivoting; a singular matrix is
     * left unchanged and false is returned.
     */
    public boolean invert() {
        final double[][] a = new double[4][8];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                a[row][col] = m[row * 4 + col];
            }
            a[row][4 + row] = 1.0;
        }
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int row = col + 1; row < 4; row++) {
                if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
                    pivot = row;
                }
            }
            if (Math.abs(a[pivot][col]) < 1e-12) {
                return false;
            }
            final double[] swap = a[col];
            a[col] = a[pivot];
            a[pivot] = swap;
            final double div = a[col][col];
            for (int k = 0; k < 8; k++) {
                a[col][k] /= div;
            }
            for (int row = 0; row < 4; row++) {
                if (row != col) {
                    final double factor = a[row][col];
                    for (int k = 0; k < 8; k++) {
                        a[row][k] -= factor * a[col][k];
                    }
                }
            }
        }
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                m[row * 4 + col] = (float) a[row][4 + col];
            }
        }
        return true;
    }

    /** v = this * v, in place. */
    public Vector4 transform(Vector4 v) {
        final float x = m[0] * v.x + m[1] * v.y + m[2] * v.z + m[3] * v.w;
        final float y = m[4] * v.x + m[5] * v.y + m[6] * v.z + m[7] * v.w;
        final float z = m[8] * v.x + m[9] * v.y + m[10] * v.z + m[11] * v.w;
        final float w = m[12] * v.x + m[13] * v.y + m[14] * v.z + m[15] * v.w;
        v.x = x;
        v.y = y;
        v.z = z;
        v.w = w;
        return v;
    }
}
