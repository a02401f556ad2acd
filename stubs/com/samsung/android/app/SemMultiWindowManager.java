// Stand-in for Samsung's multi-window manager. Its mode reads 0 (no split or pop-up window), as
// on a device without Samsung multi-window.
package com.samsung.android.app;

public class SemMultiWindowManager {
    public int getMode() {
        return 0;
    }
}
