/*
 * Builds an alert dialog that lets the user pick one avatar from a horizontal list and reports the
 * choice on Done. newInstance stores the preselected package name in the fragment arguments, and
 * onCreateDialog reads it back, creates a SingleAvatarAdapter over the host activity's avatar list
 * and wires the list, spacing and Done button. The host activity must implement
 * AvatarDialogListInterface. setSingleAvatarDialogClickListener must be called before Done is
 * pressed, since onDoneClicked passes the adapter's current avatar straight to that listener.
 */
package com.samsung.android.aremoji.home.videomaker.avatarselectdialog.singleavatar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.databinding.SingleAvatarDialogBinding;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces.AvatarDialogClickListener;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces.AvatarDialogListInterface;

/**
 * This class handles dialog logic and layout
 *
 */
public class SingleAvatarDialog extends DialogFragment {
  public static final String FRAGMENT_TAG = "SINGLE_AVATAR_DIALOG_TAG";
  private SingleAvatarDialogBinding binding;
  private AvatarDialogClickListener clickListener;

  public static SingleAvatarDialog newInstance(String singleAvatarCheckedPackageName) {
    SingleAvatarDialog dialog = new SingleAvatarDialog();
    Bundle args = new Bundle();
    // Arguments survive fragment re-creation, so the preselected package name is still there when
    // onCreateDialog runs again.
    args.putString("SINGLE_AVATAR_CHECKED_PACKAGE_NAME_TAG", singleAvatarCheckedPackageName);
    dialog.setArguments(args);
    return dialog;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(
          @Nullable Bundle bundle) {
    final AlertDialog.Builder dialogBuilder =
            new AlertDialog.Builder(getActivity());

    binding = SingleAvatarDialogBinding.inflate(LayoutInflater.from(getContext()));
    binding.singleAvatarSelector.setLayoutManager(
            new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    binding.singleAvatarSelector.addItemDecoration(new SingleAvatarItemOffsetDecoration());
    // The activity cast throws ClassCastException if the host does not implement
    // AvatarDialogListInterface.
    SingleAvatarAdapter singleAvatarAdapter = new SingleAvatarAdapter(this.getContext(), (AvatarDialogListInterface) getActivity(), getArguments().getString("SINGLE_AVATAR_CHECKED_PACKAGE_NAME_TAG"));
    // Stable ids come from SingleAvatarAdapter.getItemId, the hash of each package name.
    singleAvatarAdapter.setHasStableIds(true);
    binding.singleAvatarSelector.setAdapter(singleAvatarAdapter);
    binding.singleAvatarSelector
            .getLayoutManager()
            .scrollToPosition(
                    ((SingleAvatarAdapter) binding.singleAvatarSelector.getAdapter())
                            .getDefaultPosition());
    // Turning off change animations stops the cross-fade that notifyItemChanged would otherwise
    // play on the old and new rows when the selection moves.
    RecyclerView.ItemAnimator animator = binding.singleAvatarSelector.getItemAnimator();
    if (animator instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
    }
    dialogBuilder .setTitle(
            getResources().getString(R.string.multi_avatar_dialog_title))
            .setView(binding.getRoot())
            .setPositiveButton(R.string.multi_avatar_dialog_done, this::onDoneClicked);
    return dialogBuilder.create();
  }

  private void onDoneClicked(DialogInterface dialogInterface, int which) {
    // Reads whichever item selectedPosition points at when Done is pressed, so the last radio
    // click decides the result.
    clickListener.onSingleAvatarDialogDoneButtonClicked(((SingleAvatarAdapter) binding.singleAvatarSelector.getAdapter()).getCurrentAvatar());
  }

  public void setSingleAvatarDialogClickListener(AvatarDialogClickListener clickListener) {
    this.clickListener = clickListener;
  }

  /**
   * Gives every item half of the between-item margin on both left and right, so two neighbours end
   * up separated by the full margin. With a 16px dimension each side gets 8 and the gap is 8 + 8 =
   * 16; the cast to int truncates, so 15 gives 7 per side.
   */
  private class SingleAvatarItemOffsetDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
      outRect.left =  (int) (getResources()
              .getDimension(R.dimen.multi_avatar_item_between_margin)/2);
      outRect.right =  (int) (getResources()
              .getDimension(R.dimen.multi_avatar_item_between_margin)/2);
    }
  }
}
