// Stand-in for the SXR renderer's error reporting helper: logs an exception raised inside a renderer callback.
package com.samsung.android.sxr;

import android.util.Log;

final class SXRException {
    private SXRException() {
    }

    static void handle(Exception e, String message) {
        Log.e("SXR", message, e);
    }
}
