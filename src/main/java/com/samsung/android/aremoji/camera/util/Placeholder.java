/*
 * Empty final class with no members in the camera utility package.
 */
package com.samsung.android.aremoji.camera.util;

public final class Placeholder {
}
