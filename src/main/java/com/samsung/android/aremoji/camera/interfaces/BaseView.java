package com.samsung.android.aremoji.camera.interfaces;

import android.graphics.Rect;

/**
 * @brief Camera component view base interface
 *
 * @param <T> presenter interface type
 */
public interface BaseView<T extends BasePresenter> {

    /**
     * @brief Sets presenter.
     *
     * @param presenter presenter
     */
    void setPresenter(T presenter);

    /**
     * @brief Shows view.
     */
    void showView();

    /**
     * @brief Hides view.
     */
    void hideView();

    /**
     * @brief Handles flex mode changes.
     *
     * @param state flex state
     * @param rect bounds of main display
     */
    void handleFlexModeChanged(int state, Rect rect);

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

}
