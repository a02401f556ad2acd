/*
 * Declares a start, stop and status-refresh lifecycle that takes no arguments and returns no
 * results.
 */
package com.samsung.android.aremoji.camera.interfaces;

public interface RearSelfieManager {
    void start();
    void stop();
    void updateStatus();
}
