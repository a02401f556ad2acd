/*
 * Declares an empty final class with no fields or methods.
 */
package com.samsung.android.aremoji.home.profile.renderer;

public final class ProfileRendererHolder {
}
