// Stand-in for Samsung's CPU/GPU frequency lock manager. A device without it has no frequency
// table: getSupportedFrequency returns null and a lock changes nothing.
package com.samsung.android.os;

import android.content.Context;

public class SemDvfsManager {
    private SemDvfsManager(String tag) {
    }

    public static SemDvfsManager createInstance(Context context, String tag) {
        return new SemDvfsManager(tag);
    }

    public int[] getSupportedFrequency(int resourceId, int type) {
        return null;
    }

    public int getApproximateFrequency(int frequency, int resourceId, int type) {
        return frequency;
    }

    public void addResourceValue(int resourceId, int value) {
    }

    public void acquire() {
    }

    public void release() {
    }
}
