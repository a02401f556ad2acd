package com.samsung.android.aremoji.camera.interfaces;

import android.graphics.Rect;

/**
 * Camera flex mode{@link FlexMode.State} manager
 *
 */
public interface CameraFlexStateManager {

    /**
     * Flex states - NONE(1-state), CAPTURE VIEW(2-state), FLEX MODE(3-state).
     */
    final static int NONE = 0;
    /**
     * States travel as plain ints through getFlexState, setFlexState and onFlexStateChanged; 0, 1
     * and 2 match the 1-, 2- and 3-state names above.
     */
    final static int CAPTURE_VIEW = 1;
    /**
     * Nothing in this interface limits setFlexState to the range 0..2.
     */
    final static int FLEX_MODE = 2;

    /**
     * @brief Flex state changed listener
     */
    interface FlexStateChangedListener {
        /**
         * @brief On flex state changed.
         *
         * @param flexState flex state
         * @param mainDisplayRect main display bounds
         */
        void onFlexStateChanged(int flexState, Rect mainDisplayRect);
    }

    /**
     * @brief Get flex state
     *
     * @return flex state
     */
    int getFlexState();

    /**
     * @brief Set flex state
     *
     * @param state flex state
     */
    void setFlexState(int state);

    /**
     * @brief Handles capture and view button click event.
     */
    void handleCaptureAndViewButtonClickEvent();

    /**
     * @brief Register flex state changed listener.
     *
     * @param listener flex state changed listener
     */
    void registerFlexStateChangedListener(FlexStateChangedListener listener);

    /**
     * @brief Unregister flex state changed listener.
     *
     * @param listener flex state changed listener
     */
    void unregisterFlexStateChangedListener(FlexStateChangedListener listener);

    /**
     * @brief Resource cleanup.
     */
    void clear();
}
