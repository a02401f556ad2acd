// Stand-in for Samsung's desktop mode (DeX) state: its enabled code.
package com.samsung.android.desktopmode;

public class SemDesktopModeState {
    public final int enabled;

    public SemDesktopModeState(int enabled) {
        this.enabled = enabled;
    }
}
