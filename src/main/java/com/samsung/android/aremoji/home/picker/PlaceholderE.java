/*
 * Declares a final class with no fields, methods or constructors.
 */
package com.samsung.android.aremoji.home.picker;

public final class PlaceholderE {
}
