/*
 * Declares an empty final class with no fields or methods.
 */
package com.samsung.android.aremoji.provider;

public final class ProviderPlaceholder {
}
