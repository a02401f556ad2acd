/*
 * Declares an empty final class with no fields or methods, so it cannot be subclassed.
 */
package com.samsung.android.camera.core2.util;

public final class EmptyMarkerR2 {
}
