/*
 * Callbacks for move and zoom gestures on the emoji.
 */
package com.samsung.android.aremoji.home.videomaker.interfaces;

public interface VideoMakerEmojiGestureEventListener {
    void onEmojiMoved();
    void onEmojiZoomed();
}
