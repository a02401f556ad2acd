/*
 * Tracks the display orientation in degrees as a singleton and broadcasts each change to
 * registered listeners. At construction it picks one source for the instance's lifetime: a
 * SemContextManager auto-rotation listener when the sensorhub feature and service are present, or
 * else a platform OrientationEventListener whose callback re-reads the display rotation. enable
 * starts the chosen source and, when no value is known yet, seeds it from the caller's rotation;
 * disable stops the source, resets the value and drops all listeners. Surface rotation constants
 * are mapped to degrees, with 90 and 270 swapped.
 */
package com.samsung.android.aremoji.camera.provider;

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

/**
 * Implements SemContextListener so that it can register itself with the sensor-hub manager.
 */
public class CameraOrientationEventManager implements SemContextListener {
    private static final String TAG = "CameraOrientationEventManager";
    /**
     * Used both to check the event type and to register or unregister with the manager.
     */
    private static final int TYPE_AUTO_ROTATION = 6;
    private static CameraOrientationEventManager instance;

    private static final Object lock = new Object();

    private final Context context;
    private boolean sensorHubAvailable = false;
    private SemContextManager semContextManager;
    private SemContextListener semContextListener;
    private OrientationEventListener orientationListener;
    /**
     * Stays -1 until the first notification; registerListener passes the current value even while
     * it is unknown.
     */
    private int lastOrientation = CameraOrientationEventListener.ORIENTATION_UNKNOWN;
    private final ArrayList<CameraOrientationEventListener> listeners = new ArrayList<>();

    public interface CameraOrientationEventListener {
        int ORIENTATION_UNKNOWN = -1;
        void onCameraOrientationChanged(int orientation);
    }

    private CameraOrientationEventManager(Context context) {
        // Keeps the application context, not the caller's context.
        this.context = context.getApplicationContext();
        setupOrientationSource();
    }

    /**
     * Only drops the reference; it neither stops the source nor clears listeners, so call disable
     * first when that matters.
     */
    public static void clear() {
        synchronized (lock) {
            instance = null;
        }
    }

    /**
     * If the rotation read fails, the value returned is lastOrientation, which is already in
     * degrees and is not mapped again.
     */
    private int readScreenRotation() {
        // Falls back to the last orientation when the display rotation can't be read.
        int screenRotation = lastOrientation;
        try {
            WindowManager windowManager = Objects.requireNonNull((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            screenRotation = windowManager.getDefaultDisplay().getRotation();
        } catch (Exception e) {
            Log.e(TAG, "Failed to get screen rotation", e);
            return lastOrientation;
        }
        return mapRotationToDegrees(screenRotation);
    }

    public static CameraOrientationEventManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new CameraOrientationEventManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    @SuppressLint("WrongConstant")
    private void setupOrientationSource() {
        // The sensor-hub path is taken only when the feature exists and the service reports
        // TYPE_AUTO_ROTATION as available.
        if (context.getPackageManager().hasSystemFeature("com.sec.feature.sensorhub")) {
            if (semContextManager == null) {
                semContextManager = (SemContextManager) context.getSystemService("scontext");
            }

            if (semContextManager != null) {
                sensorHubAvailable = semContextManager.isAvailableService(TYPE_AUTO_ROTATION);
            }
        }

        if (sensorHubAvailable) {
            Log.i(TAG, "using SemContextListener");
            // Only stores the listener; registration with the manager happens in enable.
            setSemContextListener(this);
        } else {
            Log.i(TAG, "using OrientationEventListener of android");
            if (orientationListener == null) {
                orientationListener = new OrientationEventListener(context) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        // The raw tilt angle is used only as a trigger; listeners get the mapped
                        // display rotation, and only when it changes. For example, a display at
                        // ROTATION_90 gives 270, which differs from a last value of 0 and is
                        // broadcast.
                        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                            Log.v(TAG, "android onOrientationChanged - ORIENTATION_UNKNOWN");
                            return;
                        }
                        int rotation = readScreenRotation();
                        if (lastOrientation != rotation) {
                            lastOrientation = rotation;
                            notifyOrientationChanged(lastOrientation);
                        }
                    }
                };
            }
        }
    }

    private void notifyOrientationChanged(int orientation) {
        // Unknown is never broadcast by this path.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            Log.d(TAG, "notifyOrientationChanged - ORIENTATION_UNKNOWN");
            return;
        }

        lastOrientation = orientation;
        synchronized (listeners) {
            for (CameraOrientationEventListener listener : listeners) {
                listener.onCameraOrientationChanged(lastOrientation);
            }
        }
    }

    private void setSemContextListener(SemContextListener semContextListener) {
        Log.d(TAG, "setSemContextListener");
        this.semContextListener = semContextListener;
    }

    public void disable() {
        Log.d(TAG, "orientation listener disabled");
        if (sensorHubAvailable) {
            if (semContextManager != null) {
                semContextManager.unregisterListener(semContextListener, TYPE_AUTO_ROTATION);
                // The manager reference is dropped after unregistering.
                semContextManager = null;
            }
        } else {
            if (orientationListener != null) {
                orientationListener.disable();
            }
        }
        // Reset so that the next enable seeds from the caller's rotation.
        lastOrientation = CameraOrientationEventListener.ORIENTATION_UNKNOWN;
        // Listeners are removed, so callers must register again after the next enable.
        listeners.clear();
    }

    public void enable(int currentRotation) {
        Log.i(TAG, "orientation listener enabled : current display rotation = " + currentRotation);
        // Example: with an unknown value, ROTATION_270 is seeded and broadcast as 90.
        if (lastOrientation == CameraOrientationEventListener.ORIENTATION_UNKNOWN) {
            notifyOrientationChanged(mapRotationToDegrees(currentRotation));
        }

        if (sensorHubAvailable) {
            semContextManager.registerListener(semContextListener, TYPE_AUTO_ROTATION);
        } else {
            orientationListener.enable();
        }
    }

    @Override
    public void onSemContextChanged(SemContextEvent semContextEvent) {
        if (semContextEvent.semContext.getType() == TYPE_AUTO_ROTATION) {
            // The angle from the auto-rotation context goes through the same mapping as a Surface
            // rotation.
            notifyOrientationChanged(mapRotationToDegrees(semContextEvent.getAutoRotationContext().getAngle()));
        }
    }

    public void registerListener(CameraOrientationEventListener listener) {
        // The listener gets the current value, possibly -1, before it is added to the list.
        listener.onCameraOrientationChanged(lastOrientation);
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(CameraOrientationEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private int mapRotationToDegrees(int rotation) {
        // ROTATION_90 maps to 270, ROTATION_270 to 90 and ROTATION_180 to 180; -1 passes through,
        // and ROTATION_0 and any other value give 0.
        switch (rotation) {
            case OrientationEventListener.ORIENTATION_UNKNOWN:
                return OrientationEventListener.ORIENTATION_UNKNOWN;
            case Surface.ROTATION_90:
                return 270;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 90;
        }
        return 0;
    }


    /**
     * @return last received or read orientation
     */
    public int getLastOrientation() {
        return lastOrientation;
    }
}
