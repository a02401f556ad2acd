/*
 * Declares an empty final class that carries no state or behavior.
 */
package com.samsung.android.camera.core2.device;

public final class DeviceMarkerBeta {
}
