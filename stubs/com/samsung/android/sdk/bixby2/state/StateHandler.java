// Stand-in for the Bixby SDK's state handler: takes the callback that reports the app's state, which no
// assistant asks on a device without Bixby.
package com.samsung.android.sdk.bixby2.state;

public class StateHandler {
    public abstract static class Callback {
        public abstract String onAppStateRequested();
    }

    public void updateStateChange(Callback callback) {
    }
}
