package com.samsung.android.aremoji.home.videomaker.background;

/**
 * This enum type is for get background
 *
 */
public enum VideoMakerBackgroundType {
  /**
   * Only OFF, GALLERY and COLOR appear in VideoMakerBackgroundContent and in the adapter's bind
   * switch.
   */
  NONE,
  OFF,
  GALLERY,
  MOVIE,
  IMAGE,
  COLOR
}
