/*
 * Declares an empty final class that has no fields and no methods.
 */
package com.samsung.android.aremoji.home.videomaker.recorder;

public final class RecorderPlaceholderC {
    // Empty.
}
