// Stand-in for Samsung's location-with-address callback.
package com.samsung.android.location;

import android.location.Address;
import android.location.Location;

public interface SemLocationListener {
    void onLocationAvailable(Location[] locations);

    void onLocationChanged(Location location, Address address);
}
