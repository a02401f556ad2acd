/*
 * Empty public final class with no fields or methods.
 */
package com.samsung.android.aremoji.camera.engine.request;

public final class UnusedMarker {
}
