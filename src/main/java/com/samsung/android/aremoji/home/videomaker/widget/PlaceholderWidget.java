/*
 * An empty final class with no fields, methods or behavior.
 */
package com.samsung.android.aremoji.home.videomaker.widget;

public final class PlaceholderWidget {
}
