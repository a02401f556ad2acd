package com.samsung.android.aremoji.network.data;

/**
 * The content kinds the backend service downloads, one downloader each. The name is also the
 * prefix of the downloaders' preference keys.
 */
public enum BackendType {
    CHARACTER,
    VIDEO_MAKER,
    DISNEY;
}
