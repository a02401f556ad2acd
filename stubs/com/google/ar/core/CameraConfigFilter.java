// Stand-in for ARCore's camera-configuration filter.
package com.google.ar.core;

import java.util.EnumSet;

/**
 * Unlike ARCore's filter, it filters nothing.
 */
public class CameraConfigFilter {
    public CameraConfigFilter(Session session) {
    }

    public CameraConfigFilter setDepthSensorUsage(EnumSet<CameraConfig.DepthSensorUsage> usage) {
        return this;
    }
}
