package geometry;

import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryRendererTest {
    @Test
    public void glMatricesUnprojectClipPointsBackToTheWorld() {
        float[] projection = new float[16];
        float[] view = new float[16];
        Matrix.perspectiveM(projection, 0, 60f, 0.75f, 0.1f, 100f);
        Matrix.setLookAtM(view, 0, 0f, 1f, 3f, 0f, 0f, 0f, 0f, 1f, 0f);

        float[] viewProjection = new float[16];
        Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, viewProjection, 0, new float[]{1f, 2f, -5f, 1f}, 0);

        // GL arrays are column-major: the row-major product view * proj, inverted and transposed,
        // is the inverse of proj * view.
        Matrix4 inverse = new Matrix4().multiply(new Matrix4(view), new Matrix4(projection));
        inverse.invert();
        inverse.transpose();
        Vector4 point = inverse.transform(new Point4(clip[0], clip[1], clip[2], clip[3]));

        assertEquals(1f, point.x / point.w, 1e-3f);
        assertEquals(2f, point.y / point.w, 1e-3f);
        assertEquals(-5f, point.z / point.w, 1e-3f);

        TouchEvent ray = new TouchEvent().subtract(new TouchEvent(4f, 4f, 2f), new TouchEvent(1f, 0f, 2f)).normalize();
        assertEquals(0.6f, ray.x, 1e-6f);
        assertEquals(0.8f, ray.y, 1e-6f);
        assertEquals(1f, ray.dot(ray), 1e-6f);
    }

    @Test
    public void singularMatrixIsLeftAsItIs() {
        Matrix4 singular = new Matrix4(new float[16]);
        assertEquals(false, singular.invert());
        assertEquals(0f, singular.m[0], 0f);
    }
}
