/*
 * Process-wide singleton that tracks orientation in degrees and passes changes to registered
 * CameraOrientationListener callbacks. At construction it uses the sensor-hub context service when
 * the feature is present and the service reports itself available; otherwise it uses Android's
 * OrientationEventListener, which reads the display rotation on each event. Callers start delivery
 * with enable and stop it with disable, which also drops every listener and resets the stored
 * value to unknown. Both sources end in notifyOrientationChanged, which stores lastOrientation and
 * calls each listener while holding the list's lock.
 */
package com.samsung.android.aremoji.home.profile.camera.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.samsung.android.hardware.context.SemContextEvent;
import com.samsung.android.hardware.context.SemContextListener;
import com.samsung.android.hardware.context.SemContextManager;

import java.util.ArrayList;
import java.util.Objects;

public class ProfileOrientationEventManager implements SemContextListener {

    private static final String TAG = "ProfileOrientationEventManager";

    /**
     * Guarded by lock; clear only drops the reference, so the next getInstance builds a fresh
     * manager without disabling the old one.
     */
    private static ProfileOrientationEventManager instance;
    private static final Object lock = new Object();

    private final Context context;
    private SemContextListener semContextListener;
    private SemContextManager sensorContextManager;
    private OrientationEventListener orientationEventListener;
    private boolean useSemContext = false;
    /**
     * Starts at -1 (unknown); enable checks this to decide whether to push an initial value before
     * events arrive.
     */
    private int lastOrientation = CameraOrientationListener.ORIENTATION_UNKNOWN;

    public interface CameraOrientationListener {
        int ORIENTATION_UNKNOWN = -1;
        void onCameraOrientationChanged(int orientation);
    }

    private final ArrayList<CameraOrientationListener> listeners = new ArrayList<>();

    public static void clear() {
        synchronized (lock) {
            instance = null;
        }
    }

    public static ProfileOrientationEventManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // Storing the application context keeps the long-lived singleton from holding the
                // caller's Activity; the context passed on later calls is ignored.
                instance = new ProfileOrientationEventManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    private ProfileOrientationEventManager(Context context) {
        this.context = context;
        setupOrientationListener();
    }

    @SuppressLint("WrongConstant")
    private void setupOrientationListener() {
        // useSemContext stays false unless both the feature check and the service check pass, so
        // any failure falls back to the Android listener.
        if (context.getPackageManager().hasSystemFeature("com.sec.feature.sensorhub")) {
            if (sensorContextManager == null) {
                sensorContextManager = (SemContextManager) context.getSystemService("scontext");
            }
            if (sensorContextManager != null) {
                // 6 is the auto rotation context type
                useSemContext = sensorContextManager.isAvailableService(6);
            }
        }

        if (useSemContext) {
            Log.i(TAG, "using SemContextListener");
            // The manager itself is the context listener, so events arrive in onSemContextChanged;
            // registration with the service only happens in enable.
            setSemContextListener(this);
        } else {
            Log.i(TAG, "using OrientationEventListener of android");
            if (orientationEventListener == null) {
                orientationEventListener = new OrientationEventListener(context) {

                    @Override
                    public void onOrientationChanged(int orientation) {
                        // The raw angle is otherwise ignored; only the display rotation is read,
                        // so listeners hear about a change only when the screen rotation changes
                        // (e.g. ROTATION_0 to ROTATION_90 gives 270, which differs from 0 and is
                        // notified).
                        if (orientation == ORIENTATION_UNKNOWN) {
                            Log.v(TAG, "android onOrientationChanged - ORIENTATION_UNKNOWN");
                            return;
                        }
                        int value = readScreenRotation();
                        // Suppresses repeats so listeners are called once per rotation change, not
                        // on every sensor event.
                        if (lastOrientation != value) {
                            lastOrientation = value;
                            notifyOrientationChanged(lastOrientation);
                        }
                    }
                };
            }
        }
    }

    private void notifyOrientationChanged(int value) {
        // Unknown values never reach listeners and never overwrite lastOrientation.
        if (value == CameraOrientationListener.ORIENTATION_UNKNOWN) {
            Log.d(TAG, "notifyOrientationChanged - ORIENTATION_UNKNOWN");
            return;
        }
        lastOrientation = value;
        // Callbacks run on the caller's thread inside this lock; a listener must not register or
        // unregister from within the callback, because changing the list during the for-each loop
        // throws ConcurrentModificationException.
        synchronized (listeners) {
            for (CameraOrientationListener listener : listeners) {
                listener.onCameraOrientationChanged(lastOrientation);
            }
        }
    }

    private void setSemContextListener(SemContextListener listener) {
        Log.d(TAG, "setSemContextListener");
        semContextListener = listener;
    }

    public void disable() {
        Log.d(TAG, "orientation listener disabled");
        if (useSemContext) {
            if (sensorContextManager != null) {
                sensorContextManager.unregisterListener(semContextListener, 6);
                sensorContextManager = null;
            }
        } else {
            if (orientationEventListener != null) {
                orientationEventListener.disable();
            }
        }
        // Resetting to unknown makes the next enable push the given display rotation first; since
        // listeners are cleared, callers must register again after re-enabling.
        lastOrientation = CameraOrientationListener.ORIENTATION_UNKNOWN;
        listeners.clear();
    }

    public void enable(int orientation) {
        Log.i(TAG, "orientation listener enabled : current display rotation = " + orientation);
        // The argument is a Surface rotation constant, not degrees; e.g.
        // enable(Surface.ROTATION_90) while the value is unknown notifies 270. If a value is
        // already known, no initial push is made.
        if (lastOrientation == CameraOrientationListener.ORIENTATION_UNKNOWN) {
            notifyOrientationChanged(mapRotationToDegrees(orientation));
        }
        if (useSemContext) {
            sensorContextManager.registerListener(semContextListener, 6);
        } else {
            orientationEventListener.enable();
        }
    }

    @Override
    public void onSemContextChanged(SemContextEvent semContextEvent) {
        // The event's angle goes through the same rotation mapping, so 0..3 give 0, 270, 180 or
        // 90, and any other value gives 0.
        if (semContextEvent.semContext.getType() == 6) {
            notifyOrientationChanged(mapRotationToDegrees(semContextEvent.getAutoRotationContext().getAngle()));
        }
    }

    public void registerListener(CameraOrientationListener listener) {
        // The new listener gets the current value at once, even -1 when unknown; this call happens
        // before it is added and outside the lock.
        listener.onCameraOrientationChanged(lastOrientation);
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(CameraOrientationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    // Maps a rotation (0..3) to degrees; unknown stays unknown, any other value maps to 0
    private int mapRotationToDegrees(int rotation) {
        int mappedValue = CameraOrientationListener.ORIENTATION_UNKNOWN;

        switch (rotation) {
            case CameraOrientationListener.ORIENTATION_UNKNOWN:
                break;

            // The mapping equals (360 - 90 * rotation) mod 360, so ROTATION_90 and ROTATION_270
            // swap to 270 and 90.
            case Surface.ROTATION_90:
                mappedValue = 270;
                break;

            case Surface.ROTATION_180:
                mappedValue = 180;
                break;

            case Surface.ROTATION_270:
                mappedValue = 90;
                break;

            case Surface.ROTATION_0:
            default:
                mappedValue = 0;
                break;

        }
        return mappedValue;
    }

    private int readScreenRotation() {
        // Any failure, including a null window service rejected by requireNonNull, returns
        // lastOrientation, which the caller's change check treats as no change.
        try {
            return mapRotationToDegrees(((WindowManager) Objects.requireNonNull(
                    context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getRotation());
        } catch (Exception e) {
            Log.e(TAG, "Failed to get screen rotation", e);
            return lastOrientation;
        }
    }

    public int getLastOrientation() {
        return lastOrientation;
    }
}
