/*
 * Callback for the done buttons of the avatar dialogs, carrying either the checked list or a
 * single chosen item.
 */
package com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces;

import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.AvatarDialogItem;

import java.util.List;

public interface AvatarDialogClickListener {
  void onMultiAvatarDialogDoneButtonClicked(List<AvatarDialogItem> multiAvatarCheckedList);
  void onSingleAvatarDialogDoneButtonClicked(AvatarDialogItem avatarDialogItem);
}
