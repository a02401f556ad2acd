/*
 * Callbacks that report an emoji zoom by type and a rotation by direction, using the constants
 * declared here.
 */
package com.samsung.android.aremoji.home.interfaces;

public interface EmojiGestureEventListener {
    int ZOOM_IN = 1;
    int ZOOM_OUT = 2;

    /**
     * LEFT and RIGHT reuse the values 1 and 2, so they carry meaning only when passed to
     * onEmojiRotated.
     */
    int LEFT = 1;
    int RIGHT = 2;

    void onEmojiZoomChanged(int type);

    void onEmojiRotated(int direction);
}
