package com.samsung.android.aremoji.home;

/**
 * Empty placeholder class.
 */
public final class EmptyHomeMarker {
}
