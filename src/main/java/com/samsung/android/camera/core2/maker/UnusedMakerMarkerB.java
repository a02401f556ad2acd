/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package com.samsung.android.camera.core2.maker;

public final class UnusedMakerMarkerB {
}
