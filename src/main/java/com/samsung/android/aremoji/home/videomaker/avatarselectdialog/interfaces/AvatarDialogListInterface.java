/*
 * Supplies the full avatar list and the current multi-avatar selection used to seed the dialog.
 */
package com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces;

import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.AvatarDialogItem;

import java.util.List;

public interface AvatarDialogListInterface {
  List<AvatarDialogItem> getAvatarAllList();
  List<AvatarDialogItem> getMultiAvatarCheckedList();
}
