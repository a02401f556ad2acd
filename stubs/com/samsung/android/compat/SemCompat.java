// Stand-in for the Samsung-only members (semXxx, seslXxx, SEM_*) that Samsung's framework and
// AppCompat fork add to AOSP and AndroidX classes. Each method calls the member by reflection
// where the device has it, and otherwise does nothing or returns what an AOSP device gives.
package com.samsung.android.compat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemWifiDisplayStatus;
import android.hardware.input.InputManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaRouter;
import android.media.SoundPool;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.Vibrator;
import android.os.storage.StorageVolume;
import android.telephony.TelephonyManager;
import android.util.Size;
import android.view.HapticFeedbackConstants;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SeslLongPressMultiSelectionListener;
import androidx.recyclerview.widget.SeslOnMultiSelectedListener;

import com.samsung.android.graphics.SemGfxImageFilter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Each wrapper reaches its member by reflection: invoke scans the class's public methods for the
 * name and argument count, fits each argument with adapt, and calls the first method that fits, or
 * returns the fallback when none does. A primitive parameter takes only its boxed type, never
 * null, and an argument that is not an instance of an interface parameter is wrapped in a proxy
 * that forwards by method name. Runtime exceptions and errors thrown by the member pass through;
 * checked ones and access failures give the fallback. NO_FIT as fallback lets a wrapper tell an
 * absent member from a null result and use AOSP.
 */
public final class SemCompat {
    private static final Object NO_FIT = new Object();

    private SemCompat() {
    }

    // ---- android.os.Build.VERSION, Debug, UserHandle, ActivityManager ----

    /** Build.VERSION.SEM_INT: 0 on a device without Samsung's platform. */
    public static int semInt() {
        return staticInt(Build.VERSION.class, "SEM_INT", 0);
    }

    /** Build.VERSION.SEM_FIRST_SDK_INT: 0 on a device without Samsung's platform. */
    public static int semFirstSdkInt() {
        return staticInt(Build.VERSION.class, "SEM_FIRST_SDK_INT", 0);
    }

    /** Debug.semIsProductDev(): false on AOSP. */
    public static boolean semIsProductDev() {
        return (Boolean) callStatic(Debug.class, "semIsProductDev", false);
    }

    /** UserHandle.semGetMyUserId(): the AOSP user id of this process. */
    public static int semGetMyUserId() {
        Object id = callStatic(UserHandle.class, "semGetMyUserId", NO_FIT);
        return id != NO_FIT ? (Integer) id : UserHandle.myUserId();
    }

    /** UserHandle.SEM_ALL: AOSP's UserHandle.ALL. */
    public static UserHandle semAll() {
        try {
            return (UserHandle) UserHandle.class.getField("SEM_ALL").get(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return UserHandle.ALL;
        }
    }

    /** ActivityManager.semGetCurrentUser(): AOSP's current foreground user. */
    public static int semGetCurrentUser() {
        Object user = callStatic(ActivityManager.class, "semGetCurrentUser", NO_FIT);
        return user != NO_FIT ? (Integer) user : ActivityManager.getCurrentUser();
    }

    /** Configuration.semDisplayDeviceType: -1 (no such display type) on AOSP. */
    public static int semDisplayDeviceType(Configuration configuration) {
        return intField(configuration, "semDisplayDeviceType", -1);
    }

    // ---- Display, input, media routing ----

    /** DisplayManager.semGetWifiDisplayStatus(): on AOSP a status with no active Wi-Fi display. */
    public static SemWifiDisplayStatus semGetWifiDisplayStatus(DisplayManager displayManager) {
        Object status = call(displayManager, "semGetWifiDisplayStatus", null);
        return status instanceof SemWifiDisplayStatus ? (SemWifiDisplayStatus) status : new SemWifiDisplayStatus();
    }

    /** DisplayManager.semCheckExceptionalCase(): 0 (no exceptional case) on AOSP. */
    public static int semCheckExceptionalCase(DisplayManager displayManager) {
        return (Integer) call(displayManager, "semCheckExceptionalCase", 0);
    }

    /** MediaRouter.RouteInfo.semGetDeviceAddress(): no address on AOSP. */
    public static String semGetDeviceAddress(MediaRouter.RouteInfo route) {
        return (String) call(route, "semGetDeviceAddress", null);
    }

    /** MediaRouter.RouteInfo.semGetStatusCode(): AOSP's route status code. */
    public static int semGetStatusCode(MediaRouter.RouteInfo route) {
        Object code = call(route, "semGetStatusCode", NO_FIT);
        return code != NO_FIT ? (Integer) code : route.getStatusCode();
    }

    /** InputManager.semGetLidState(): -1 (unknown, no lid switch) on AOSP. */
    public static int semGetLidState(InputManager inputManager) {
        return (Integer) call(inputManager, "semGetLidState", -1);
    }

    public static void semRegisterOnLidStateChangedListener(InputManager inputManager,
            SemOnLidStateChangedListener listener, Handler handler) {
        call(inputManager, "semRegisterOnLidStateChangedListener", null, listener, handler);
    }

    public static void semUnregisterOnLidStateChangedListener(InputManager inputManager,
            SemOnLidStateChangedListener listener) {
        call(inputManager, "semUnregisterOnLidStateChangedListener", null, listener);
    }

    // ---- Views ----

    public static void semSetHoverPopupType(View view, int type) {
        call(view, "semSetHoverPopupType", null, type);
    }

    public static void semSetRoundedCorners(View view, int corners) {
        call(view, "semSetRoundedCorners", null, corners);
    }

    public static void semSetRoundedCornerColor(View view, int corners, int color) {
        call(view, "semSetRoundedCornerColor", null, corners, color);
    }

    public static void semSetGfxImageFilter(View view, SemGfxImageFilter filter) {
        call(view, "semSetGfxImageFilter", null, filter);
    }

    public static void semResetRenderNodePosition(SurfaceView surfaceView) {
        call(surfaceView, "semResetRenderNodePosition", null);
    }

    /** MarginLayoutParams.semSetMarginsRelative(): AOSP's start/top/end/bottom margins. */
    public static void semSetMarginsRelative(ViewGroup.MarginLayoutParams params, int start, int top, int end, int bottom) {
        if (call(params, "semSetMarginsRelative", NO_FIT, start, top, end, bottom) == NO_FIT) {
            params.setMarginStart(start);
            params.topMargin = top;
            params.setMarginEnd(end);
            params.bottomMargin = bottom;
        }
    }

    /** HapticFeedbackConstants.semGetVibrationIndex(): AOSP's plain key feedback. */
    public static int semGetVibrationIndex(int index) {
        return (Integer) callStatic(HapticFeedbackConstants.class, "semGetVibrationIndex", HapticFeedbackConstants.VIRTUAL_KEY, index);
    }

    public static int semGetNumberOfSupportedPatterns(Vibrator vibrator) {
        return (Integer) call(vibrator, "semGetNumberOfSupportedPatterns", 0);
    }

    /** Activity.semIsResumed(): AOSP's resumed state of the activity. */
    public static boolean semIsResumed(Activity activity) {
        Object resumed = call(activity, "semIsResumed", NO_FIT);
        return resumed != NO_FIT ? (Boolean) resumed : activity.isResumed();
    }

    public static void semSetChooserPopOverPosition(ActivityOptions options, int position) {
        call(options, "semSetChooserPopOverPosition", null, position);
    }

    // ---- Sound, recording, power, telephony, storage ----

    /** AudioManager.semGetSituationVolume(): full relative volume on AOSP. */
    public static float semGetSituationVolume(AudioManager audioManager, int situation, int device) {
        return (Float) call(audioManager, "semGetSituationVolume", 1.0f, situation, device);
    }

    /** AudioManager.semIsRecordActive(): whether AOSP reports an active recording. */
    public static boolean semIsRecordActive(AudioManager audioManager, int source) {
        Object active = call(audioManager, "semIsRecordActive", NO_FIT, source);
        return active == NO_FIT ? !audioManager.getActiveRecordingConfigurations().isEmpty() : (Boolean) active;
    }

    /** AudioManager.semGetStreamType(usage): AOSP's stream type for that usage. */
    public static int semGetStreamType(int usage) {
        Object streamType = callStatic(AudioManager.class, "semGetStreamType", NO_FIT, usage);
        return streamType != NO_FIT ? (Integer) streamType
                : new AudioAttributes.Builder().setUsage(usage).build().getVolumeControlStream();
    }

    public static AudioAttributes.Builder semAddAudioTag(AudioAttributes.Builder builder, String tag) {
        call(builder, "semAddAudioTag", null, tag);
        return builder;
    }

    public static void semSetSituationType(SoundPool soundPool, int soundId, String situation) {
        call(soundPool, "semSetSituationType", null, soundId, situation);
    }

    public static void semSetVideoSize(MediaMetadataRetriever retriever, int width, int height, boolean a, boolean b) {
        call(retriever, "semSetVideoSize", null, width, height, a, b);
    }

    public static void semSetAuthor(MediaRecorder recorder, int author) {
        call(recorder, "semSetAuthor", null, author);
    }

    public static void semSetDurationInterval(MediaRecorder recorder, int interval) {
        call(recorder, "semSetDurationInterval", null, interval);
    }

    public static void semSetFileSizeInterval(MediaRecorder recorder, int interval, int what) {
        call(recorder, "semSetFileSizeInterval", null, interval, what);
    }

    public static void semSetRecordingMode(MediaRecorder recorder, int mode) {
        call(recorder, "semSetRecordingMode", null, mode);
    }

    public static void semGoToSleep(PowerManager powerManager, long time) {
        call(powerManager, "semGoToSleep", null, time);
    }

    /** TelephonyManager.semGetCallState(subId): AOSP's call state. */
    public static int semGetCallState(TelephonyManager telephonyManager, int subscriptionId) {
        Object state = call(telephonyManager, "semGetCallState", NO_FIT, subscriptionId);
        if (state != NO_FIT) {
            return (Integer) state;
        }
        try {
            return telephonyManager.getCallState();
        } catch (SecurityException e) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    public static boolean semIsVideoCall(TelephonyManager telephonyManager) {
        return (Boolean) call(telephonyManager, "semIsVideoCall", false);
    }

    /** StorageVolume.semGetPath(): AOSP's volume directory. */
    public static String semGetPath(StorageVolume volume) {
        Object path = call(volume, "semGetPath", NO_FIT);
        if (path != NO_FIT) {
            return (String) path;
        }
        File directory = volume.getDirectory();
        return directory == null ? null : directory.getAbsolutePath();
    }

    // ---- Camera ----

    public static OutputConfiguration semCreateOutputConfiguration(int surfaceGroupId, Surface surface, int rotation, int streamOption) {
        Object config = callStatic(OutputConfiguration.class, "semCreateOutputConfiguration", NO_FIT,
                surfaceGroupId, surface, rotation, streamOption);
        return config != NO_FIT ? (OutputConfiguration) config : new OutputConfiguration(surfaceGroupId, surface, rotation);
    }

    public static <T> OutputConfiguration semCreateOutputConfiguration(Size surfaceSize, Class<T> klass, int streamOption) {
        Object config = callStatic(OutputConfiguration.class, "semCreateOutputConfiguration", NO_FIT,
                surfaceSize, klass, streamOption);
        return config != NO_FIT ? (OutputConfiguration) config : new OutputConfiguration(surfaceSize, klass);
    }

    // ---- AndroidX (Samsung's AppCompat fork) ----

    public static void seslSetSummaryColor(Preference preference, ColorStateList color) {
        call(preference, "seslSetSummaryColor", null, color);
    }

    /** RecyclerView.seslFindNearChildViewUnder(): the child nearest to the point. */
    public static View seslFindNearChildViewUnder(RecyclerView recyclerView, float x, float y) {
        Object near = call(recyclerView, "seslFindNearChildViewUnder", NO_FIT, x, y);
        if (near != NO_FIT) {
            return (View) near;
        }
        View nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float dx = Math.max(Math.max(child.getLeft() - x, x - child.getRight()), 0);
            float dy = Math.max(Math.max(child.getTop() - y, y - child.getBottom()), 0);
            float distance = dx * dx + dy * dy;
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        return nearest;
    }

    public static void seslSetLongPressMultiSelectionListener(RecyclerView recyclerView, SeslLongPressMultiSelectionListener listener) {
        call(recyclerView, "seslSetLongPressMultiSelectionListener", null, listener);
    }

    public static void seslSetOnMultiSelectedListener(RecyclerView recyclerView, SeslOnMultiSelectedListener listener) {
        call(recyclerView, "seslSetOnMultiSelectedListener", null, listener);
    }

    public static void seslStartLongPressMultiSelection(RecyclerView recyclerView) {
        call(recyclerView, "seslStartLongPressMultiSelection", null);
    }

    public static void seslSetGoToTopEnabled(RecyclerView recyclerView, boolean enabled, boolean animate) {
        call(recyclerView, "seslSetGoToTopEnabled", null, enabled, animate);
    }

    public static void seslSetGoToTopBottomPadding(RecyclerView recyclerView, int padding) {
        call(recyclerView, "seslSetGoToTopBottomPadding", null, padding);
    }

    // ---- reflection ----

    /** Calls target.name(args) where the class has it, else returns the fallback. */
    public static Object call(Object target, String name, Object fallback, Object... args) {
        if (target == null) {
            return fallback;
        }
        return invoke(target.getClass(), target, name, fallback, args);
    }

    /** Calls the static cls.name(args) where the class has it, else returns the fallback. */
    public static Object callStatic(Class<?> cls, String name, Object fallback, Object... args) {
        return invoke(cls, null, name, fallback, args);
    }

    public static int staticInt(Class<?> cls, String name, int fallback) {
        try {
            return cls.getField(name).getInt(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return fallback;
        }
    }

    public static int intField(Object target, String name, int fallback) {
        try {
            Field field = target.getClass().getField(name);
            return field.getInt(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return fallback;
        }
    }

    private static Object invoke(Class<?> cls, Object target, String name, Object fallback, Object[] args) {
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] actual = new Object[args.length];
            boolean fits = true;
            for (int i = 0; i < args.length && fits; i++) {
                actual[i] = adapt(types[i], args[i]);
                fits = actual[i] != NO_FIT;
            }
            if (!fits) {
                continue;
            }
            try {
                method.setAccessible(true);
                return method.invoke(target, actual);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                return fallback;
            } catch (IllegalAccessException | RuntimeException e) {
                return fallback;
            }
        }
        return fallback;
    }

    /** Fits an argument to a parameter type; a listener of another interface is bridged by method name. */
    private static Object adapt(Class<?> type, Object arg) {
        if (arg == null) {
            return type.isPrimitive() ? NO_FIT : null;
        }
        if (type.isPrimitive()) {
            return boxed(type).isInstance(arg) ? arg : NO_FIT;
        }
        if (type.isInstance(arg)) {
            return arg;
        }
        if (type.isInterface()) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, methodArgs) -> {
                Object[] forwarded = methodArgs == null ? new Object[0] : methodArgs;
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(arg, forwarded);
                }
                return invoke(arg.getClass(), arg, method.getName(), null, forwarded);
            });
        }
        return NO_FIT;
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
