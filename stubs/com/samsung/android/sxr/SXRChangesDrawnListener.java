// Stand-in for the SXR renderer's SXRChangesDrawnListener callback.
package com.samsung.android.sxr;

@FunctionalInterface
public interface SXRChangesDrawnListener {
    void onChangesDrawn();
}
