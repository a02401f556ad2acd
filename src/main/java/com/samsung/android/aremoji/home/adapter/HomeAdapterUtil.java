/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.samsung.android.aremoji.home.adapter;

public final class HomeAdapterUtil {}
