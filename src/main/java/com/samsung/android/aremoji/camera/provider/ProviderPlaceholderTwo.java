/*
 * Empty final class with no members, so it cannot be subclassed.
 */
package com.samsung.android.aremoji.camera.provider;

public final class ProviderPlaceholderTwo {
}
