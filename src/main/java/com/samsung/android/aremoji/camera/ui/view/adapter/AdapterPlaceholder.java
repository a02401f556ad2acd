/*
 * Declares an empty final class with no fields or methods.
 */
package com.samsung.android.aremoji.camera.ui.view.adapter;

public final class AdapterPlaceholder {
}
