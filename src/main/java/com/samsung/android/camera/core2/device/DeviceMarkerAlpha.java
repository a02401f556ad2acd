/*
 * Declares an empty final class with no fields or methods.
 */
package com.samsung.android.camera.core2.device;

public final class DeviceMarkerAlpha {
}
