package com.samsung.android.sdk.sketchbook;

/**
 * Where a resource path points: the app's assets or the file system.
 */
public enum ResourcePathType {
    ASSET,
    FILE
}
