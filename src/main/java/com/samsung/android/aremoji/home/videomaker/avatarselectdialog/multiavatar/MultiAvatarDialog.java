/*
 * Shows the multi-avatar picker as an alert dialog with done and reset buttons. onCreateDialog
 * builds the view. On its first onStart, the dialog wires the selector to the hosting activity,
 * which must implement AvatarDialogListInterface, and every onStart replaces the reset handler.
 * The adapter calls back through MultiAvatarDialogInterface to update the title and done button.
 * Done hands the checked list to the listener from setMultiAvatarDialogClickListener, which must
 * be set before done is pressed.
 */
package com.samsung.android.aremoji.home.videomaker.avatarselectdialog.multiavatar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.databinding.MultiAvatarDialogBinding;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces.AvatarDialogClickListener;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces.AvatarDialogListInterface;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces.MultiAvatarDialogInterface;

public class MultiAvatarDialog extends DialogFragment implements MultiAvatarDialogInterface {
  public static final String FRAGMENT_TAG = "MULTI_AVATAR_DIALOG_TAG";
  private MultiAvatarDialogBinding binding;
  private AvatarDialogClickListener clickListener;
  /**
   * Reset to false in each onCreateDialog, so a newly inflated view gets its own adapter while
   * repeated onStart calls keep the current selection.
   */
  private boolean selectorInitialized;

  public static MultiAvatarDialog newInstance() {
    return new MultiAvatarDialog();
  }

  public void setMultiAvatarDialogClickListener(AvatarDialogClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    binding = MultiAvatarDialogBinding.inflate(LayoutInflater.from(getContext()));
    selectorInitialized = false;
    builder.setTitle(getResources().getString(R.string.multi_avatar_dialog_title))
        .setView(binding.getRoot())
        .setPositiveButton(R.string.multi_avatar_dialog_done,
            (dialog, which) -> onDoneClicked(dialog, which))
        .setNegativeButton(R.string.multi_avatar_dialog_reset, null);

    return builder.create();
  }

  private void onDoneClicked(DialogInterface dialog, int which) {
    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_MULTI_AVATAR_LIST_DIALOG_DONE);
    MultiAvatarSelector avatarSelector = binding.multiAvatarSelector;
    // Passes the adapter's live checked list, not a copy.
    clickListener.onMultiAvatarDialogDoneButtonClicked(
        avatarSelector.getCheckedMultiAvatarList());
  }

  @Override
  public void onStart() {
    // super.onStart shows the dialog, so its buttons exist when they are fetched below.
    super.onStart();
    MultiAvatarSelector avatarSelector = binding.multiAvatarSelector;
    if (!selectorInitialized) {
      avatarSelector.init((AvatarDialogListInterface) this.requireActivity(), this);
      selectorInitialized = true;
    }
    MultiAvatarAdapter adapter = avatarSelector.getAdapter();
    // Replaces the plain title from the builder with the count-based one.
    adapter.refreshMultiAvatarDialogTitle();

    AlertDialog alertDialog = (AlertDialog) getDialog();
    if (alertDialog != null) {
      Button resetButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
      // Setting the button's own click listener bypasses AlertDialog's default dismiss, so the
      // dialog stays open after reset.
      resetButton.setOnClickListener(v -> onResetClicked(avatarSelector, v));
    }
  }

  private static void onResetClicked(MultiAvatarSelector avatarSelector, View v) {
    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_MULTI_AVATAR_LIST_DIALOG_RESET);
    avatarSelector.clearCheckedMultiAvatarList();
  }

  @Override
  public void setMultiAvatarDialogDoneButtonEnableState(boolean enableState) {
    // getDialog is null before the dialog is created and after it is gone; adapter calls at those
    // times change nothing.
    AlertDialog dialog = (AlertDialog) getDialog();
    if (dialog != null) {
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enableState);
    }
  }

  @Override
  public void setMultiAvatarDialogTitle(int avatarCount, int maxAvatar) {
    AlertDialog dialog = (AlertDialog) getDialog();
    if (dialog != null) {
      dialog.setTitle(
          getResources().getString(R.string.multi_avatar_dialog_title_more_than_two,
              avatarCount, maxAvatar
          ));
    }
  }

}
