package com.samsung.android.camera.core2.util;

/**
 * A holder whose value can be replaced, for use from lambdas and across threads.
 */
public class MutableReference<T> {
    private volatile T mValue;

    public MutableReference(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        mValue = value;
    }

    public void clear() {
        mValue = null;
    }
}
