/*
 * Wraps one native node behind JNI and loads the native library once per process on a background
 * thread. Loading starts from the static initialisers of Command and NativeCallback, or from
 * loadLibrary directly. The NativeNode, Command and NativeCallback constructors block in
 * joinLoadLibrary until the load has finished or failed. Command and NativeCallback constructors
 * read the shared TypeConverters map, which putTypeConverter fills, and cache converter handles
 * for their generic parameter classes. nativeCall then passes a command's key, those cached
 * handles and up to three values to _nativeCall on mNativeNodeRef.
 */
package com.samsung.android.camera.core2.node;

import androidx.annotation.Keep;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ReflectionUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * <p>The NativeNode class has responsibility as Native Node.</p>
 * <p/>
 * <p>The Native Node is load for only once in NativeNode, and acts according to NativeNode.</p>
 * <p>Life cycle of Native is managed by NativeNode.</p>
 * <p>call JNI method by using conditions.</p>
 */

public class NativeNode {
    private static final CLog.Tag NATIVE_TAG = new CLog.Tag("NativeNode");
    /**
     * Maps a Java class to a native converter handle. It is null until loadLibrarySync runs, which
     * also seeds Void and Object with 0. It is volatile so the unlocked null checks in loadLibrary
     * and loadLibrarySync see the published map.
     */
    private static volatile Map<Class<?>, Long> TypeConverters;

    /**
     * Guarded by mLoadLibraryThreadLock. It is set when the load thread starts and cleared by the
     * first waiter in joinLoadLibrary once the latch opens.
     */
    private static Thread mLoadLibraryThread;
    private static final Object mLoadLibraryThreadLock = new Object();
    /**
     * Opened once System.loadLibrary has returned or failed, before loadNodeFeature initialises the
     * node classes.
     */
    private static final CountDownLatch mLibraryLoadedLatch = new CountDownLatch(1);

    @Keep
    private long mNativeNodeRef;

    /**
     * Blocks until the library load is over, then asks native code to create the node for
     * sensorId. A false result throws, so a NativeNode only exists after loadNativeNode succeeded.
     */
    public NativeNode(int sensorId) {
        joinLoadLibrary(); // wait loading library before use

        if (!loadNativeNode(sensorId)) {
            throw new InvalidOperationException(String.format(Locale.UK, "load nativeNode(id: %d) fail", sensorId));
        }
    }

    // wait loading library before use, if was used the library in NativeCallback
    private static void joinLoadLibrary() {
        // Waiters queue on this lock, so exactly one of them clears mLoadLibraryThread and the
        // others then skip the wait.
        synchronized (mLoadLibraryThreadLock) {
            // The load thread itself comes here when loadNodeFeature initialises the node classes.
            if (mLoadLibraryThread != null && mLoadLibraryThread != Thread.currentThread()) {
                // An interrupt does not end the wait; the loop awaits again, and the flag is
                // restored afterwards so the caller still sees it.
                boolean interrupted = false;
                CLog.i(NATIVE_TAG, "LoadLibraryThread join E");
                // Waits for the library itself, not for the end of the thread: loadNodeFeature may
                // then need a node class that this thread is initialising.
                while (mLibraryLoadedLatch.getCount() > 0) {
                    try {
                        mLibraryLoadedLatch.await();
                    } catch (InterruptedException e) {
                        CLog.i(NATIVE_TAG, "LoadLibraryThread join failed : " + e.getMessage());
                        interrupted = true;
                    }
                }
                CLog.i(NATIVE_TAG, "LoadLibraryThread join X");
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                // Cleared once the library is loaded, so later constructors never wait again.
                mLoadLibraryThread = null;
            }
        }
    }

    // starts loading the native library on a background thread
    public static void loadLibrary() {
        // loadLibrarySync assigns TypeConverters before it opens the latch. So once
        // joinLoadLibrary clears mLoadLibraryThread, this check already fails and no second load
        // thread can start.
        if (TypeConverters == null) {
            synchronized (mLoadLibraryThreadLock) {
                if (mLoadLibraryThread != null) {
                    return;
                }
                mLoadLibraryThread = new Thread(() -> loadLibrarySync());
                mLoadLibraryThread.start();
            }
        }
    }

    private static void loadLibrarySync() {
        if (TypeConverters == null) {
            CLog.i(NATIVE_TAG, "loadLibrary E");
            // Created before System.loadLibrary, so the map exists by the time the latch opens. It
            // is synchronized because the load thread and constructor threads both use it.
            TypeConverters = Collections.synchronizedMap(new HashMap<>());
            TypeConverters.put(Void.class, 0L); // for return value Void
            TypeConverters.put(Object.class, 0L); // for return value Object
            try {
                System.loadLibrary("node-jni");
            } catch (UnsatisfiedLinkError e) {
                CLog.e(NATIVE_TAG, "loadLibrary X : " + e);
                // On failure, loadNodeFeature is skipped and the map keeps only the Void and
                // Object entries. The finally block still opens the latch, so waiters do not hang.
                return;
            } finally {
                mLibraryLoadedLatch.countDown();
            }
            NodeFeatureUtil.loadNodeFeature();
            CLog.i(NATIVE_TAG, "loadLibrary X");
        }
    }

    public void releaseNode() {
        releaseNativeNode(mNativeNodeRef);
    }

    public void setNativeCallback(int key, NativeCallback callback) {
        // Registers the callback under key together with the converter handles its constructor
        // resolved for ARG, ARG1 and ARG2.
        setNativeCallback(mNativeNodeRef, key, callback, NativeCallback.getNewTypeConverters(callback));
    }

    // loads the library synchronously on the calling thread
    public static void loadLibraryForTesting() {
        // Runs on the calling thread without setting mLoadLibraryThread, so joinLoadLibrary never
        // waits on it. It does nothing once TypeConverters exists.
        loadLibrarySync();
    }

    // called from native code to register a type converter
    @Keep
    private static void putTypeConverter(Class<?> clazz, long converter) {
        // Requires loadLibrarySync to have created the map first.
        TypeConverters.put(clazz, converter);
    }

    static Map getTypeConverterMap() {
        return TypeConverters;
    }

    static CLog.Tag getNativeTag() {
        return NATIVE_TAG;
    }

    /**
     * One native command: an int key plus converter handles, resolved once at construction, for
     * the RET result class and the argument classes passed in.
     */
    public static abstract class Command<RET> {
        private final int mKey;
        private final long mNewTypeConverter;
        private final long[] mGetTypeConverters;
        private final boolean mOnlySingleDimenRefArrayArg;

        static {
            // Starts the background load when Command is first initialised, before any constructor
            // joins it.
            NativeNode.loadLibrary();
        }

        public Command(int key, Class<?>... argTemplateClazz) {
            mKey = key;
            // Matches the three value slots of _nativeCall. Argument classes beyond the third are
            // not looked up by the loop below.
            mGetTypeConverters = new long[3]; // up to 3 value in native for optimizing

            // RET is read from the concrete subclass's generic superclass. A null result leaves
            // the result converter at 0.
            Class<?> retTemplateClazz = ReflectionUtils.getGenericSuperParameterClass(getClass(), 0);

            NativeNode.joinLoadLibrary(); // wait loading library before use
            final Map typeConverterMap = NativeNode.getTypeConverterMap();
            // If the map is still null here, all converters stay 0 and the single-array flag is
            // forced true.
            if (typeConverterMap == null) {
                mNewTypeConverter = 0L;
                mOnlySingleDimenRefArrayArg = true;
                CLog.e(NativeNode.getNativeTag(), "Command key(%d) - can't find TypeConverters", mKey);
                return;
            }
            if (retTemplateClazz != null) {
                final Long newTypeConverter = (Long) typeConverterMap.get(retTemplateClazz);
                if (newTypeConverter != null) {
                    mNewTypeConverter = newTypeConverter;
                } else {
                    mNewTypeConverter = 0L;
                    CLog.e(NativeNode.getNativeTag(), "Command key(%d) - RET Template Class(%s), can't find newTypeConverter", mKey, retTemplateClazz);
                }
            } else {
                mNewTypeConverter = 0L;
            }
            // With four argument classes, only indices 0 to 2 are looked up. A class missing from
            // the map leaves its slot at 0 and is only logged.
            for (int i = 0; i < argTemplateClazz.length && i < mGetTypeConverters.length; i++) {
                final Long getTypeConverter = (Long) typeConverterMap.get(argTemplateClazz[i]);
                if (getTypeConverter != null) {
                    mGetTypeConverters[i] = getTypeConverter;
                } else {
                    CLog.e(NativeNode.getNativeTag(), "Command key(%d) - ARG[%d] Template Class(%s), can't find getTypeConverter", mKey, i, argTemplateClazz[i]);
                }
            }
            // True only for exactly one argument class that is a one-dimensional array of a
            // reference type. For example, String[] gives true, while int[], String[][] or two
            // classes give false.
            mOnlySingleDimenRefArrayArg = 1 == argTemplateClazz.length
                    && argTemplateClazz[0].isArray()
                    && !argTemplateClazz[0].getComponentType().isArray()
                    && !argTemplateClazz[0].getComponentType().isPrimitive();
        }

        static long[] getArgTypeConverters(Command command) {
            return command.mGetTypeConverters;
        }

        static int getKey(Command command) {
            return command.mKey;
        }

        static long getNewTypeConverter(Command command) {
            return command.mNewTypeConverter;
        }

        static boolean isOnlySingleDimenRefArrayArg(Command command) {
            return command.mOnlySingleDimenRefArrayArg;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "%s - key(%d)", getClass().getName(), mKey);
        }
    }

    /**
     * Receives events through onPostEventFromNative. Its constructor looks up a converter handle
     * for each generic parameter class in order, and setNativeCallback hands these handles to
     * native code.
     */
    public static abstract class NativeCallback<ARG, ARG1, ARG2> {
        private final long[] mNewTypeConverters;

        static {
            NativeNode.loadLibrary(); // start library load
        }

        public NativeCallback() {
            NativeNode.joinLoadLibrary(); // wait loading library before use
            // One slot each for ARG, ARG1 and ARG2; a class missing from the map leaves its slot
            // at 0.
            mNewTypeConverters = new long[3];

            Class<?>[] templateClazz = ReflectionUtils.getGenericSuperAllParameterClasses(getClass());
            if (templateClazz == null) {
                CLog.e(NativeNode.getNativeTag(), "getGenericSuperAllParameterClasses is null");
                return;
            }

            for (int i = 0; i < templateClazz.length; i++) {
                final Long newTypeConverter = (Long) NativeNode.getTypeConverterMap().get(templateClazz[i]);

                if (newTypeConverter != null) {
                    mNewTypeConverters[i] = newTypeConverter;
                } else {
                    CLog.e(NativeNode.getNativeTag(), "NativeCallback key - ARG[%d] Template Class(%s), can't find newTypeConverter", i, templateClazz[i]);
                }
            }
        }

        static long[] getNewTypeConverters(NativeCallback callback) {
            return callback.mNewTypeConverters;
        }

        public abstract void onPostEventFromNative(ARG arg, ARG1 arg1, ARG2 arg2);

        @Override
        public String toString() {
            return String.format(Locale.UK, "%s", getClass().getName());
        }
    }

    /**
     * In the single-array case, nativeCall(cmd, new String[]{"a", "b"}) binds that array as values
     * and sends it whole as val0 with count 1. Otherwise each value gets its own slot.
     */
    public <RET> RET nativeCall(Command<RET> command, Object... values) {
        long[] getTypeConverter = Command.getArgTypeConverters(command);
        if (Command.isOnlySingleDimenRefArrayArg(command)) {
            return _nativeCall(mNativeNodeRef, Command.getKey(command), Command.getNewTypeConverter(command), 1,
                    getTypeConverter[0], 0L, 0L, values, null, null);

        } else {
            // Pads with nulls or truncates to three slots: one value gives {v, null, null}. count
            // stays values.length, so native code still gets the real number of values.
            Object[] args = Arrays.copyOf(values, 3); // up to 3
            return _nativeCall(mNativeNodeRef, Command.getKey(command), Command.getNewTypeConverter(command),
                    values.length, getTypeConverter[0], getTypeConverter[1], getTypeConverter[2], args[0], args[1], args[2]);
        }
    }

    private native boolean loadNativeNode(int sensorId);

    private native void releaseNativeNode(long mNativeNodeRef);

    /**
     * type is the result converter, cmdType0 to cmdType2 are the argument converters and count is
     * the caller's value count.
     */
    private native <RET> RET _nativeCall(long mNativeNodeRef, int key, long type, int count,
                                         long cmdType0, long cmdType1, long cmdType2, Object val0, Object val1, Object val2);

    private native void setNativeCallback(long mNativeNodeRef, int key, NativeCallback callback, long[] type);
}
