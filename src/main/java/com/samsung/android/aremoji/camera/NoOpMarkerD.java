/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.samsung.android.aremoji.camera;

public final class NoOpMarkerD {
}
