// Stand-in for Samsung's sensor-hub context manager (system service "scontext"). A device
// without a sensor hub offers no context service, so callers fall back to the orientation
// sensor.
package com.samsung.android.hardware.context;

public class SemContextManager {
    public boolean isAvailableService(int service) {
        return false;
    }

    public boolean registerListener(SemContextListener listener, int service) {
        return false;
    }

    public void unregisterListener(SemContextListener listener, int service) {
    }
}
