/*
 * Shared maker constants: high-speed preview and minimum recording frame rates, a record
 * pre-allocation timeout in seconds and buffer width, and AGIF image width and burst count limits.
 */
package com.samsung.android.camera.core2.maker;

/**
 * Maker Feature Interface.
 */
public interface MakerFeature {
    int HIGH_SPEED_PREVIEW_FPS = 60;
    int HIGH_SPEED_MIN_RECORDING_FPS = 120;
    int RECORD_PRE_ALLOC_WAIT_TIMEOUT_S = 5;
    int RECORD_PRE_ALLOC_BUFFER_WIDTH = 3840;

    int AGIF_IMAGE_WIDTH = 640;
    int AGIF_BURST_PICTURE_MAX_COUNT = 30;
}
