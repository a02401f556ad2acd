/*
 * Single-method callback fired when a touch-down reaches the emoji.
 */
package com.samsung.android.aremoji.home.videomaker.interfaces;

@FunctionalInterface
public interface VideoMakerEmojiTouchDownEventListener {
    void onTouchDown();
}
