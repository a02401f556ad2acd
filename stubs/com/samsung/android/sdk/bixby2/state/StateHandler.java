// Stand-in for the Bixby SDK's state handler: holds the callback that reports the app's state.
package com.samsung.android.sdk.bixby2.state;

public class StateHandler {
    private Callback callback;

    public abstract static class Callback {
        public abstract String onAppStateRequested();
    }

    public void updateStateChange(Callback callback) {
        this.callback = callback;
    }
}
