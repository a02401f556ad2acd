/*
 * Holds one avatar entry for the avatar select dialogs: its package name, a cropped thumbnail
 * decoded from bytes, whether it is the default avatar, and a mutable checked flag that the
 * multi-avatar list toggles.
 */
package com.samsung.android.aremoji.home.videomaker.avatarselectdialog;

import android.graphics.Bitmap;

import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.home.util.HomeUtil;

public class AvatarDialogItem {
  private final String packageName;
  private boolean checked = false;
  private boolean defaultAvatar;
  private final Bitmap thumbnail;

  /**
   * The bitmap is decoded and cropped once here, so every bind reuses the same thumbnail.
   */
  public AvatarDialogItem(String packageName, byte[] thumbnailByteArray, boolean defaultAvatar) {
    this.packageName = packageName;
    this.thumbnail = StickerUtil.getCroppedThumbnailBitmap(
        HomeUtil.getBitmapFromByteArray(thumbnailByteArray));
    this.defaultAvatar = defaultAvatar;
  }

  public boolean getChecked() {
    return checked;
  }

  public String getPackageName() {
    return packageName;
  }

  public Bitmap getThumbnail() {
    return thumbnail;
  }

  public boolean isDefaultAvatar() {
    return defaultAvatar;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }
}
