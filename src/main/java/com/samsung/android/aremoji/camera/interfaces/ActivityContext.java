package com.samsung.android.aremoji.camera.interfaces;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

/**
 * @brief Camera activity basic interface, such as activity, context, rotation
 */
public interface ActivityContext {

    /**
     * @brief Gets context.
     *
     * @return the context
     */
    Context getContext();

    /**
     * @brief Gets activity.
     *
     * @return the activity
     */
    Activity getActivity();

    /**
     * @brief Checks the application is active or not.
     *
     * @return <code>true</code> if the application is not paused.
     */
    boolean isRunning();

    /**
     * @brief Requests system keys through the key event.
     *
     * @param request
     */
    void requestSystemKeyEvents(boolean request);

    /**
     * @brief Called on keyDown event with arbitrary View accessible on activity.
     *
     * @param keyCode
     * @param keyEvent
     * @return <code>true</code> if the key down event is consumed.
     */
    boolean onKeyDown(int keyCode, KeyEvent keyEvent);

    /**
     * @brief Called on keyUp event with arbitrary View accessible on activity.
     *
     * @param keyCode
     * @param keyEvent
     * @return <code>true</code> if the key up event is consumed.
     */
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent);

    /**
     * @brief Gets the display rotation. (ref: {@link Surface.ROTATION_0
     * Surface.ROTATION_0})
     *
     * @return the display rotation
     */
    public int getDisplayRotation();

}
