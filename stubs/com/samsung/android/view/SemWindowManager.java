// Stand-in for Samsung's window-manager extension (fold state, system-key capture, forced
// display). A device without those features is never folded nor in table mode, and ignores the
// requests.
package com.samsung.android.view;

import android.content.ComponentName;

public class SemWindowManager {
    private static final SemWindowManager INSTANCE = new SemWindowManager();

    public static SemWindowManager getInstance() {
        return INSTANCE;
    }

    public boolean isFolded() {
        return false;
    }

    public boolean isTableMode() {
        return false;
    }

    public boolean requestSystemKeyEvent(int keyCode, ComponentName componentName, boolean request) {
        return false;
    }

    public void setForcedDefaultDisplayDevice(int displayDeviceType) {
    }
}
