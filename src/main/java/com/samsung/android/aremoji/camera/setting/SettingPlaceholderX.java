/*
 * Declares an empty final class with no fields or methods.
 */
package com.samsung.android.aremoji.camera.setting;

public final class SettingPlaceholderX {
}
