/*
 * Callbacks fired when the user moves or zooms the emoji by gesture.
 */
package com.samsung.android.aremoji.home.interfaces;

public interface VideoMakerEmojiGestureEventListener {
  void onEmojiMoved();
  void onEmojiZoomed();
}
