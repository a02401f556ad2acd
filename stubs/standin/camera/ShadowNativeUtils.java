// Stands in for the camera framework's native utility library (nativeutils-jni behind
// core2.util.NativeUtils): the buffer size of a surface is the one its SurfaceTexture was given.
// The other natives keep Robolectric's answer for a library call that succeeded (0).
package standin.camera;

import android.util.Size;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.samsung.android.camera.core2.util.NativeUtils", isInAndroidSdk = false)
public class ShadowNativeUtils {
    /** -19 (ENODEV): the surface has no buffer queue behind it. */
    private static final int ENODEV = -19;

    @Implementation
    protected static int nativeDetectSurfaceDimens(Surface surface, int[] outRes) {
        Size size = ShadowWindowSurfaces.sizeOf(surface);
        if (size == null) return ENODEV;
        outRes[0] = size.getWidth();
        outRes[1] = size.getHeight();
        return 0;
    }
}
