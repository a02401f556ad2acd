/*
 * Empty marker class with no members.
 */
package com.samsung.android.aremoji.home.renderer;

public final class RendererMarkerTwo {
}
