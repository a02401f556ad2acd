/*
 * Shows every avatar from the host's list as a thumbnail with a radio button and tracks which one
 * is chosen. The constructor fetches the list through AvatarDialogListInterface and checks the
 * item whose package name matches the given one, and selectedPosition then points at it. A click
 * on a row's radio button unchecks the previous item, refreshes its row, checks the clicked item
 * and moves selectedPosition. onBindViewHolder copies each item's checked flag back onto recycled
 * rows. getCurrentAvatar returns the item at selectedPosition, which the dialog reads when Done is
 * pressed.
 */
package com.samsung.android.aremoji.home.videomaker.avatarselectdialog.singleavatar;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.databinding.SingleAvatarItemBinding;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.AvatarDialogItem;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces.AvatarDialogListInterface;

import java.util.List;

/**
 * This class handles avatar selector adapter
 *
 */
public class SingleAvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<AvatarDialogItem> avatarList;
  private Context context;
  private int defaultPosition = 0;
  /**
   * Index of the checked item in avatarList; it stays at 0 when no package name matches, and in
   * that case no item is marked checked.
   */
  private int selectedPosition;

  /**
   * Scans from the start and stops at the first match, so with duplicate package names only the
   * earliest one is checked.
   */
  private void selectAvatarByPackage(String packageName) {
    AvatarDialogItem avatarDialogItem;
    for (int i = 0; i < avatarList.size(); i++) {
      avatarDialogItem = avatarList.get(i);
      if (avatarDialogItem.getPackageName().equals(packageName)) {
        selectedPosition = i;
        avatarDialogItem.setChecked(true);
        break;
      }
    }

  }

  public class SingleAvatarViewHolder extends RecyclerView.ViewHolder {
    private final SingleAvatarItemBinding binding;

    SingleAvatarViewHolder(SingleAvatarItemBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
      initClickListener();
      initBackground();
    }

    private void initBackground() {
      StateListDrawable states = new StateListDrawable();
      // A StateListDrawable uses the first state set that matches, so the negated state_checked
      // entry covers unchecked buttons and the next entry covers checked ones.
      states.addState(new int[] {-android.R.attr.state_checked},
              context.getDrawable(R.drawable.ic_gallery_btn_uncheck_bg_mtrl));
      states.addState(new int[] {android.R.attr.state_checked},
              context.getDrawable(R.drawable.single_avatar_dialog_radiobutton_check_bg));
      binding.singleAvatarItemRadioButton.setBackground(states);
    }

    private void onRadioClicked(View view) {
      // Clearing the old flag and notifying its row makes that row rebind unchecked; without it
      // two rows could show as checked.
      avatarList.get(selectedPosition).setChecked(false);
      notifyItemChanged(selectedPosition);
      avatarList.get(getBindingAdapterPosition()).setChecked(true);
      selectedPosition = getBindingAdapterPosition();
    }

    private void initClickListener() {
      binding.singleAvatarItemRadioButton.setOnClickListener(view -> onRadioClicked(view));
    }
  }

  public SingleAvatarAdapter(Context context, AvatarDialogListInterface multiAvatarDialogListInterface, String singleAvatarCheckedPackageName) {
    this.context = context;
    this.avatarList = multiAvatarDialogListInterface.getAvatarAllList();
    selectAvatarByPackage(singleAvatarCheckedPackageName);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    final SingleAvatarItemBinding binding =
            ((SingleAvatarViewHolder)holder).binding;
    // skipMemoryCache(false) leaves Glide's memory cache on, so thumbnails scrolled back into view
    // can come from memory.
    Glide.with(context)
      .load(avatarList.get(position).getThumbnail())
      .centerCrop()
      .skipMemoryCache(false)
      .into(binding.singleAvatarItemThumbnail);
    // Set from the model on every bind so a recycled view never keeps the checked state of the row
    // it showed before.
    binding.singleAvatarItemRadioButton.setChecked(avatarList.get(position).getChecked());
  }

  @Override
  public SingleAvatarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new SingleAvatarViewHolder(DataBindingUtil.inflate(
            LayoutInflater.from(parent.getContext()),
            R.layout.single_avatar_item,
            parent,
            false));
  }

  public AvatarDialogItem getCurrentAvatar() {
    return avatarList.get(selectedPosition);
  }

  @Override
  public long getItemId(int position) {
    // The dialog turns stable ids on, and each row's id is the hash of its package name.
    return avatarList.get(position).getPackageName().hashCode();
  }

  @Override
  public int getItemCount() {
    return avatarList.size();
  }

  /**
   * defaultPosition is 0 and is not changed in this class; the dialog scrolls to it when it opens.
   */
  public int getDefaultPosition() {
    return this.defaultPosition;
  }
}
