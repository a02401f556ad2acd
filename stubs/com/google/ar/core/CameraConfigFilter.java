// Stand-in for ARCore's camera-configuration filter.
package com.google.ar.core;

import java.util.EnumSet;

public class CameraConfigFilter {
    private EnumSet<CameraConfig.DepthSensorUsage> depthSensorUsage = EnumSet.allOf(CameraConfig.DepthSensorUsage.class);

    public CameraConfigFilter(Session session) {
    }

    public CameraConfigFilter setDepthSensorUsage(EnumSet<CameraConfig.DepthSensorUsage> usage) {
        depthSensorUsage = usage;
        return this;
    }

    public EnumSet<CameraConfig.DepthSensorUsage> getDepthSensorUsage() {
        return depthSensorUsage;
    }
}
