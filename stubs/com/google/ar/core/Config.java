// Stand-in for ARCore's com.google.ar.core.Config (the ARCore AAR is not served by any registry
// here): keeps the focus mode the caller sets.
package com.google.ar.core;

public class Config {
    public enum FocusMode {
        FIXED,
        AUTO
    }

    private FocusMode mFocusMode = FocusMode.FIXED;

    public Config setFocusMode(FocusMode focusMode) {
        mFocusMode = focusMode;
        return this;
    }

    public FocusMode getFocusMode() {
        return mFocusMode;
    }
}
