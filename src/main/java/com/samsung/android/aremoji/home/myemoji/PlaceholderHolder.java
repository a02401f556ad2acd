/*
 * Declares an empty final class with no members or behavior.
 */
package com.samsung.android.aremoji.home.myemoji;

public final class PlaceholderHolder {
}
