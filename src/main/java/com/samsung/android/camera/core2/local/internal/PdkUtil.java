/*
 * Calls a CameraDevice parameter setter that lives in a system framework jar and is found once by
 * reflection when this class loads. The static block caches the Method. setSamsungParameter calls
 * it, or logs and returns when it is absent, and isInitialized reports whether the lookup
 * succeeded.
 */
package com.samsung.android.camera.core2.local.internal;

import android.hardware.camera2.CameraDevice;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @hide
 */
public class PdkUtil {
    private static final String TAG = "PdkUtil";

    /**
     * A separate loader for the jar, whose parent is the loader of Log, so platform classes
     * resolve through the parent.
     */
    private static final ClassLoader mClassLoader = new PathClassLoader("/system/framework/scamera_sdk_util.jar",
            Log.class.getClassLoader());

    private static Method mSetParameterMethod;

    // Looks up setSamsungParameter in the preloaded jar; stays null when it is not available.
    static {
        try {
            mSetParameterMethod = Class.forName("com.samsung.android.sdk.camera.impl.internal.CustomInterfaceHelper",
                    true, mClassLoader).getMethod("setSamsungParameter", CameraDevice.class, String.class);
            Log.v(TAG, "Custom interface setSamsungParameter Impl. from preloaded jar.");
        } catch (NoSuchMethodException | ClassNotFoundException e) {
            mSetParameterMethod = null;
        }
    }

    public static void setSamsungParameter(CameraDevice device, String parameter) {
        if (mSetParameterMethod == null) {
            Log.e(TAG, "Fail to set samsung parameter to camera device. (No implementation)");
            return;
        }

        try {
            // The receiver is null because the method is invoked as a static method. Invocation
            // errors are logged and not rethrown, so callers get no sign of failure.
            mSetParameterMethod.invoke(null, device, parameter);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "Fail to set samsung parameter to camera device.", e);
        }

    }

    public static boolean isInitialized() {
        return mSetParameterMethod != null;
    }

    private PdkUtil() {

    }
}
