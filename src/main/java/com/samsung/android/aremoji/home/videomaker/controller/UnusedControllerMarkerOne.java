/*
 * Declares an empty final class with no fields or methods.
 */
package com.samsung.android.aremoji.home.videomaker.controller;

public final class UnusedControllerMarkerOne {
}
