package com.samsung.android.aremoji;

/**
 * Build-time constants of the app. This build is the full app, not the lite version.
 */
public final class BuildConfig {
    public static final boolean IS_LITE_VERSION = false;

    private BuildConfig() {
    }
}
