/*
 * Backs the horizontal multi-avatar list, where each row shows a thumbnail and a checkbox. The
 * constructor copies the host's checked list and marks the matching entries of the full list. Each
 * checkbox click then updates both the item's flag and checkedList, and refreshes the dialog's
 * title and done button through MultiAvatarDialogInterface. A touch listener stops a third box
 * from being checked. checkedList is handed out by reference, so the dialog always reads the
 * current selection.
 */
package com.samsung.android.aremoji.home.videomaker.avatarselectdialog.multiavatar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.databinding.MultiAvatarItemBinding;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.AvatarDialogItem;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces.AvatarDialogListInterface;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces.MultiAvatarDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class MultiAvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Keeps the selection in click order. Entries are matched against avatarList by package name,
   * not by identity, because seeded items may be different objects.
   */
  private List<AvatarDialogItem> checkedList = new ArrayList<>();
  private List<AvatarDialogItem> avatarList;
  private Context context;
  /**
   * Index in avatarList of the first checked avatar, used to scroll the list on open; it stays 0
   * when nothing is checked.
   */
  private int defaultPosition = 0;
  private MultiAvatarDialogInterface dialogInterface;

  public MultiAvatarAdapter(Context context,
      AvatarDialogListInterface avatarDialogListInterface,
      MultiAvatarDialogInterface dialogInterface) {
    this.context = context;
    this.dialogInterface = dialogInterface;
    avatarList = avatarDialogListInterface.getAvatarAllList();
    addToCheckedList(avatarDialogListInterface.getMultiAvatarCheckedList());
    initSelection();
  }

  private void addToCheckedList(List<AvatarDialogItem> multiAvatarCheckedList) {
    for (AvatarDialogItem item : multiAvatarCheckedList) {
      checkedList.add(item);
    }
  }

  /**
   * Checks the avatarList entries whose package names match the first two checked entries and
   * records where the first one sits. Example: avatarList [a, b, c] with checked [c, a] checks c,
   * sets defaultPosition to 2, then checks a.
   */
  private void initSelection() {
    if( checkedList.size() == 0){
      Log.e("TAG", "avatar checked list size is 0");
      return;
    }
    int position1 = 0;
    AvatarDialogItem first = checkedList.get(0);

    for (AvatarDialogItem item : avatarList) {
      if (item.getPackageName().equals(first.getPackageName())) {
        avatarList.get(position1).setChecked(true);
        break;
      }
      position1++;
    }
    defaultPosition = position1;

    if (checkedList.size() == 1) {
      return;
    }

    int position2 = 0;
    AvatarDialogItem second = checkedList.get(1);
    for (AvatarDialogItem item : avatarList) {
      if (item.getPackageName().equals(second.getPackageName())) {
        avatarList.get(position2).setChecked(true);
        break;
      }
      position2++;
    }
  }

  /**
   * Unchecks every avatar and empties the selection, then sends the zero count to the title,
   * disables done and redraws every row.
   */
  public void clearCheckedMultiAvatarList() {
    checkedList.clear();
    for (AvatarDialogItem itemToClear : avatarList) {
      itemToClear.setChecked(false);
    }
    refreshMultiAvatarDialogTitle();
    updateDoneButtonState();
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    MultiAvatarViewHolder multiAvatarViewHolder = (MultiAvatarViewHolder) holder;
    MultiAvatarItemBinding binding = multiAvatarViewHolder.binding;
    RequestBuilder<Drawable> requestBuilder = Glide.with(context)
        .load(avatarList.get(position).getThumbnail()).centerCrop();

    requestBuilder.skipMemoryCache(false).into((binding.multiAvatarItemThumbnail));
    // The box is set from the item's flag on every bind, so a recycled row never keeps the
    // previous avatar's state.
    binding.multiAvatarItemCheckbox.setChecked(avatarList.get(position).getChecked());
  }

  public void refreshMultiAvatarDialogTitle() {
    // Caps the title's maximum at two, or at the list size when there are fewer avatars. With 5
    // avatars and 1 checked the title gets (1, 2); with a single avatar the maximum is 1.
    int maxCount = avatarList.size() < 2 ? avatarList.size() : 2;
    dialogInterface.setMultiAvatarDialogTitle(checkedList.size(), maxCount);
  }

  @NonNull
  @Override
  public MultiAvatarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    MultiAvatarItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
        R.layout.multi_avatar_item,
        parent, false);

    return new MultiAvatarViewHolder(binding);
  }

  private void updateDoneButtonState() {
    // Done stays enabled only while at least one avatar is checked.
    dialogInterface.setMultiAvatarDialogDoneButtonEnableState(checkedList.size() != 0);
  }

  /**
   * Returns the live list, not a copy, so later clicks or a reset change what a caller already
   * holds.
   */
  public List<AvatarDialogItem> getCheckedMultiAvatarList() {
    return checkedList;
  }

  public int getDefaultPosition() {
    return defaultPosition;
  }

  @Override
  public int getItemCount() {
    return avatarList.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids come from the package name's hash, so equal package names give the same id across
    // rebinds, as the stable ids set by the selector require.
    return avatarList.get(position).getPackageName().hashCode();
  }

  public class MultiAvatarViewHolder extends RecyclerView.ViewHolder {
    private final MultiAvatarItemBinding binding;

    MultiAvatarViewHolder(MultiAvatarItemBinding binding) {
      super(binding.getRoot());

      this.binding = binding;
      initListeners();
      initCheckboxBackground();
    }

    private void initCheckboxBackground() {
      StateListDrawable stateListDrawable = new StateListDrawable();
      // The negated state entry matches whenever state_checked is absent, so the two drawables
      // cover both states.
      stateListDrawable.addState(new int[]{-android.R.attr.state_checked},
          context.getDrawable(R.drawable.ic_gallery_btn_uncheck_bg_mtrl));
      stateListDrawable.addState(new int[]{android.R.attr.state_checked},
          context.getDrawable(R.drawable.ic_multi_avatar_checkbox_only_check_ic));
      binding.multiAvatarItemCheckbox.setBackground(stateListDrawable);
    }

    private void initListeners() {
      binding.multiAvatarItemCheckbox.setOnClickListener(this::onCheckboxClicked);
      binding.multiAvatarItemCheckbox.setOnTouchListener(this::onCheckboxTouch);
    }

    /**
     * Only ACTION_DOWN is consumed, so no press starts on that box and no click follows for the
     * gesture.
     */
    private boolean onCheckboxTouch(View v, MotionEvent event) {
      // consume the touch so an unchecked box cannot be checked once two avatars are checked
      return (event.getAction() == MotionEvent.ACTION_DOWN
          && !binding.multiAvatarItemCheckbox.isChecked()
          && checkedList.size() >= 2);
    }

    /**
     * Runs after the checkbox has toggled itself, so isChecked already gives the new state.
     * Unchecking removes the first checkedList entry with the same package name; checking appends
     * the item. The removal inside the loop is followed at once by break, so the iterator is not
     * advanced afterwards.
     */
    private void onCheckboxClicked(View v) {
      AvatarDialogItem selectedItem = avatarList.get(getBindingAdapterPosition());
      if (!binding.multiAvatarItemCheckbox.isChecked()) {
        int position = 0;
        selectedItem.setChecked(false);
        for (AvatarDialogItem item : checkedList) {
          if (item.getPackageName().equals(selectedItem.getPackageName())) {
            checkedList.remove(position);
            break;
          }
          position++;
        }
      } else {
        selectedItem.setChecked(true);
        checkedList.add(selectedItem);
      }
      updateDoneButtonState();
      refreshMultiAvatarDialogTitle();
    }
  }
}
