/*
 * Static, fixed list of background choices that the adapter and selector index by position. It is
 * filled once when the class loads, and its order sets the positions: 0 is OFF, 1 is GALLERY and 2
 * to 9 are the eight colors, ending with black.
 */
package com.samsung.android.aremoji.home.videomaker.background;

import com.samsung.android.aremoji.R;

import java.util.ArrayList;

/**
 * This class initializes data
 *
 */
public class VideoMakerBackgroundContent {
  /**
   * Each item holds a type, a color resource and a description string resource; the color is 0 for
   * OFF and GALLERY because the adapter reads it only for COLOR.
   */
  private static final ArrayList<VideoMakerBackgroundItem> items = new ArrayList<>();

  static {
    items.add(new VideoMakerBackgroundItem(VideoMakerBackgroundType.OFF, 0, R.string.background_none));
    items.add(new VideoMakerBackgroundItem(VideoMakerBackgroundType.GALLERY, 0, R.string.gallery));
    items.add(new VideoMakerBackgroundItem(VideoMakerBackgroundType.COLOR, R.color.scene_mask_bg_color_pink, R.string.background_pink));
    items.add(new VideoMakerBackgroundItem(VideoMakerBackgroundType.COLOR, R.color.scene_mask_bg_color_orange, R.string.background_orange));
    items.add(new VideoMakerBackgroundItem(VideoMakerBackgroundType.COLOR, R.color.scene_mask_bg_color_light_orange, R.string.background_light_orange));
    items.add(new VideoMakerBackgroundItem(VideoMakerBackgroundType.COLOR, R.color.scene_mask_bg_color_green, R.string.background_green));
    items.add(new VideoMakerBackgroundItem(VideoMakerBackgroundType.COLOR, R.color.scene_mask_bg_color_cyan, R.string.background_cyan));
    items.add(new VideoMakerBackgroundItem(VideoMakerBackgroundType.COLOR, R.color.scene_mask_bg_color_light_blue, R.string.background_light_blue));
    items.add(new VideoMakerBackgroundItem(VideoMakerBackgroundType.COLOR, R.color.scene_mask_bg_color_purple, R.string.background_purple));
    items.add(new VideoMakerBackgroundItem(VideoMakerBackgroundType.COLOR, R.color.scene_mask_bg_color_black, R.string.background_black));
  }

  /**
   * Throws IndexOutOfBoundsException for positions outside 0 to size() - 1.
   */
  public static VideoMakerBackgroundItem get(int position) {
    return items.get(position);
  }

  public static int size() {
    return items.size();
  }
}
