// Stand-in for Samsung's location service with address lookup (system service "sec_location").
// A device without it returns no such service; an instance delivers no updates.
package com.samsung.android.location;

public class SemLocationManager {
    public int requestLocationUpdates(boolean withAddress, SemLocationListener listener) {
        return -1;
    }

    public void removeLocationUpdates(SemLocationListener listener) {
    }
}
