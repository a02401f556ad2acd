package com.samsung.android.aremoji.home.videomaker.background;

/**
 * One entry of the background list: its type, its colour resource (read for COLOR only) and the
 * string resource that describes it.
 */
public class VideoMakerBackgroundItem {
  private final VideoMakerBackgroundType backgroundType;
  private final int backgroundColor;
  private final int backgroundDescription;

  public VideoMakerBackgroundItem(VideoMakerBackgroundType backgroundType, int backgroundColor,
      int backgroundDescription) {
    this.backgroundType = backgroundType;
    this.backgroundColor = backgroundColor;
    this.backgroundDescription = backgroundDescription;
  }

  public VideoMakerBackgroundType getBackgroundType() {
    return backgroundType;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public int getBackgroundDescription() {
    return backgroundDescription;
  }
}
