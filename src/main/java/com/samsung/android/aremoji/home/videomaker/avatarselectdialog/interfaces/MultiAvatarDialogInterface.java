/*
 * Lets the adapter update the dialog's title counts and done button.
 */
package com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces;

public interface MultiAvatarDialogInterface {
  void setMultiAvatarDialogDoneButtonEnableState(boolean enableState);
  void setMultiAvatarDialogTitle(int avatarCount, int maxAvatar);
}
