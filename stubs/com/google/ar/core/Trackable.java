// Stand-in for ARCore's trackable (a detected plane or point).
package com.google.ar.core;

public interface Trackable {
    TrackingState getTrackingState();
}
