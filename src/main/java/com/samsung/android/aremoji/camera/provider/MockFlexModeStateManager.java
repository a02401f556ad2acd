/*
 * Implements CameraFlexStateManager with empty methods. Listener registration, button events and
 * setFlexState have no effect, and getFlexState always reports NONE.
 */
package com.samsung.android.aremoji.camera.provider;

import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;

public class MockFlexModeStateManager  implements CameraFlexStateManager {
    public MockFlexModeStateManager() {
        initialize();
    }

    private void initialize() {
    }

    @Override
    public void handleCaptureAndViewButtonClickEvent() {
    }

    @Override
    public void unregisterFlexStateChangedListener(FlexStateChangedListener listener) {
    }

    @Override
    public void registerFlexStateChangedListener(FlexStateChangedListener listener) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void setFlexState(int flexState) {
    }

    @Override
    public int getFlexState() {
        // This result is fixed; a value passed to setFlexState is not stored.
        return CameraFlexStateManager.NONE;
    }
}
