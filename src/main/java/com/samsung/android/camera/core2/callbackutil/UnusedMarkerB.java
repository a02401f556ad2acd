/*
 * Declares an empty final class with no members in this package.
 */
package com.samsung.android.camera.core2.callbackutil;

public final class UnusedMarkerB {}
