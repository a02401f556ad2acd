// Stands in for the display's vsync as an app thread with its own looper (the emoji renderer's) sees
// it: the next vsync comes a frame period of real time after it is asked for, so that thread's frame
// loop cannot run the shared clock ahead of real time. The main thread keeps Robolectric's vsync.
package standin.camera;

import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayEventReceiver;

@Implements(className = "android.view.DisplayEventReceiver", isInAndroidSdk = false)
public class ShadowVsync extends ShadowDisplayEventReceiver {
    private static final long FRAME_MS = 16;

    @Implementation
    protected static void nativeScheduleVsync(long receiverPtr) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowDisplayEventReceiver.nativeScheduleVsync(receiverPtr);
    }
}
