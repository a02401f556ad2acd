// Stand-in for the SXR renderer's handle registry: maps native handles back to their Java wrappers.
package com.samsung.android.sxr;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

final class SGMemoryRegistrator {
    private static final SGMemoryRegistrator INSTANCE = new SGMemoryRegistrator();
    private final Map<Long, WeakReference<Object>> mObjects = new HashMap<>();

    static SGMemoryRegistrator getInstance() {
        return INSTANCE;
    }

    synchronized void Register(Object obj, long ptr) {
        mObjects.put(ptr, new WeakReference<>(obj));
    }

    synchronized Object GetObjectByPointer(long ptr) {
        WeakReference<Object> ref = mObjects.get(ptr);
        return ref == null ? null : ref.get();
    }
}
