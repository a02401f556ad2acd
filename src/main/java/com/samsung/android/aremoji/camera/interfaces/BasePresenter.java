package com.samsung.android.aremoji.camera.interfaces;

/**
 * @brief Camera component presenter base interface
 */
public interface BasePresenter {

    /**
     * @brief Starts presenter.
     */
    void start();

    /**
     * @brief Stops presenter.
     */
    void stop();

    /**
     * @brief Handles display rotation changes.
     *
     * @param orientation
     */
    void handleOrientationChanged(int orientation);

    /**
     * @brief Rotates view.
     *
     * @param degree
     */
    void rotateView(float degree);

    /**
     * @brief Handles the back key.
     *
     * @return <code>true</code> if the back key is consumed.
     */
    default boolean onBackKey() {
        // Default reports the back key as not consumed; presenters that handle it override this
        // and return true.
        return false;
    }

    /**
     * @brief Clears presenter resources.
     */
    default void clear() {
    }

}
