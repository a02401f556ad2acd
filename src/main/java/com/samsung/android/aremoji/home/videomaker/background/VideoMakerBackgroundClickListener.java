package com.samsung.android.aremoji.home.videomaker.background;

/**
 * This interface handles background selector logic
 *
 */
public interface VideoMakerBackgroundClickListener {

  /**
   * Receives the adapter position of a tapped item, including gallery items.
   */
  void onBackgroundItemClicked(int position);

}
