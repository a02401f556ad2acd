/*
 * Empty final class with no members.
 */
package com.samsung.android.aremoji.camera.widget;

public final class WidgetPlaceholder {

}
