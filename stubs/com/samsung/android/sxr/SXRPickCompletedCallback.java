// Stand-in for the SXR renderer's SXRPickCompletedCallback callback.
package com.samsung.android.sxr;

@FunctionalInterface
public interface SXRPickCompletedCallback {
    void onPickCompleted(boolean processed);
}
