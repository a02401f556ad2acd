/*
 * Builds one video maker asset from its server metadata by listing the files in its content folder
 * and sorting each path into a role by its extension. Preloaded content is listed from the APK
 * assets, and downloaded or test content from the file system; anything else is only marked
 * downloadable. The constructor runs this scan once, so the getters return fixed paths, with null
 * where no matching file was found. When a background music file is found, its audio info is read
 * afterwards through VideoMakerUtil.
 */
package com.samsung.android.aremoji.home.item;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.samsung.android.aremoji.home.util.VideoMakerUtil;
import com.samsung.android.aremoji.network.data.server.VideoMakerMetaData;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

public class VideoMakerAssetItem {
  private static final String TAG = VideoMakerAssetItem.class.getSimpleName();
  private String backgroundResPath;
  private String bgmPath;
  private String bodyAnimPath;
  private String cameraPropPath;
  private final Context context;
  private String faceAnimPath;
  private String juniorBodyAnimPath;
  private String juniorCameraPropPath;
  /**
   * True when the item has no local files yet, or when it has downloaded files that the metadata
   * marks as not latest.
   */
  private boolean isDownloadable = false;
  private final VideoMakerMetaData metaData;

  /**
   * Audio info derived from bgmPath by VideoMakerUtil.getAudioInfo; it stays null when no m4a file
   * was found.
   */
  private Pair<String, String> musicInfo;

  public VideoMakerAssetItem(Context context, VideoMakerMetaData metaData) {
    this.context = context;
    this.metaData = metaData;
    init();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VideoMakerAssetItem item = (VideoMakerAssetItem) o;
    // Compares the content id plus every resolved path, the music info and the downloadable flag.
    // hashCode uses only the content id, and equal items always share a content id, so the hash
    // contract holds.
    return Objects.equals(this.metaData.contentId, item.metaData.contentId)
        && Objects.equals(this.faceAnimPath, item.faceAnimPath)
        && Objects.equals(this.bodyAnimPath, item.bodyAnimPath)
        && Objects.equals(this.juniorBodyAnimPath, item.juniorBodyAnimPath)
        && Objects.equals(this.bgmPath, item.bgmPath)
        && Objects.equals(this.backgroundResPath, item.backgroundResPath)
        && Objects.equals(this.cameraPropPath, item.cameraPropPath)
        && Objects.equals(this.juniorCameraPropPath, item.juniorCameraPropPath)
        && Objects.equals(this.musicInfo, item.musicInfo)
        && isDownloadable == item.isDownloadable;
  }

  public String getBackgroundResPath() {
    return backgroundResPath;
  }

  public String getBgmPath() {
    return bgmPath;
  }

  public String getBodyAnimPath() {
    return bodyAnimPath;
  }

  public String getCameraPropPath() {
    return cameraPropPath;
  }

  public String getFaceAnimPath() {
    return faceAnimPath;
  }

  public String getJuniorBodyAnimPath() {
    return juniorBodyAnimPath;
  }

  public String getJuniorCameraPropPath() {
    return juniorCameraPropPath;
  }

  public VideoMakerMetaData getMetaData() {
    return metaData;
  }

  public Pair<String, String> getMusicInfo() {
    return musicInfo;
  }

  private void setMusicInfo(String bgmPath) {
    musicInfo = VideoMakerUtil.getAudioInfo(context, bgmPath);
  }

  @Override
  public int hashCode() {
    // Hashing only the content id gives items with the same content but different paths the same
    // hash.
    return Objects.hash(metaData.contentId);
  }

  public boolean isDownloadable() {
    return isDownloadable;
  }

  public boolean isMusicSupported() {
    // Needs both a "music" entry in the metadata types and a found m4a file; either one alone
    // returns false.
    return metaData.types.contains("music") && bgmPath != null;
  }

  @Override
  public String toString() {
    return "VideoMakerAssetItem{" +
            "isDownloadable='" + isDownloadable + '\'' +
            ", faceAnimPath='" + faceAnimPath + '\'' +
            ", bodyAnimPath='" + bodyAnimPath + '\'' +
            ", juniorBodyAnimPath='" + juniorBodyAnimPath + '\'' +
            ", bgmPath='" + bgmPath + '\'' +
            ", backgroundResPath='" + backgroundResPath + '\'' +
            ", cameraPropPath='" + cameraPropPath + '\'' +
            ", juniorCameraPropPath='" + juniorCameraPropPath + '\'' +
            ", musicInfo='" + musicInfo + '\'' +
            '}';
  }

  private void init() {
    // Preloaded content lives in the APK assets, so the folder is listed through AssetManager, and
    // each bare name is joined back onto the folder path to form an asset path.
    if (metaData.isPreload) {
      try {
        Optional.ofNullable(context.getResources().getAssets().list(metaData.contentFolderPath))
          .ifPresent(fileArray -> Arrays.stream(fileArray)
            .map(file -> metaData.contentFolderPath + "/" + file)
            .forEach(this::setAssetItemPath));
      } catch (IOException e) {
        // A failed listing leaves every path null, and the item is then neither downloadable nor
        // music supported.
        Log.w(TAG, "getAssetFiles : error to get files in asset = " + e);
      }
    } else if (metaData.isDownloaded || metaData.isTest) {
      // listFiles returns null when the folder is missing or unreadable; the Optional then skips
      // the scan and leaves every path null.
      Optional.ofNullable(new File(metaData.contentFolderPath).listFiles())
        .ifPresent(fileArray -> Arrays.stream(fileArray)
          .map(File::getPath)
          .forEach(this::setAssetItemPath));

      // Downloaded but outdated content keeps its local paths yet is still offered for download;
      // test content never sets the flag here.
      if (metaData.isDownloaded && !metaData.isLatest) {
        isDownloadable = true;
      }
    } else {
      // Content that is not preloaded, downloaded or test is not scanned, so every path stays
      // null.
      isDownloadable = true;
    }

    // Runs after the scan because bgmPath is known only once every file has been classified.
    Optional.ofNullable(bgmPath).ifPresent(this::setMusicInfo);
  }

  private void setAssetItemPath(String absolutePath) {
    // For example, a path ending in "dance.bvh" yields "bvh".
    final String extension = MimeTypeMap.getFileExtensionFromUrl(absolutePath);

    // Files with any other extension are ignored. When several files map to the same role, the one
    // listed last overwrites the earlier ones.
    if (extension.startsWith("json")) {
      faceAnimPath = absolutePath;
    } else if (extension.startsWith("bvh")) {
      // The check covers the whole path in any case, so "Junior_walk.bvh" and any file inside a
      // folder named junior both go to the junior slot.
      if (absolutePath.toLowerCase().contains("junior")) {
        juniorBodyAnimPath = absolutePath;
      } else {
        bodyAnimPath = absolutePath;
      }
    } else if (extension.startsWith("m4a")) {
      bgmPath = absolutePath;
    } else if (extension.startsWith("mp4") || extension.startsWith("png")) {
      backgroundResPath = absolutePath;
    } else if (extension.startsWith("prop")) {
      if (absolutePath.toLowerCase().contains("junior")) {
        juniorCameraPropPath = absolutePath;
      } else {
        cameraPropPath = absolutePath;
      }
    }
  }
}
