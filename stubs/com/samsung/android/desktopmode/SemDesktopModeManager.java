// Stand-in for Samsung's desktop mode (DeX) manager. A device without DeX is never in desktop
// mode.
package com.samsung.android.desktopmode;

public class SemDesktopModeManager {
    public SemDesktopModeState getDesktopModeState() {
        return new SemDesktopModeState(0);
    }
}
