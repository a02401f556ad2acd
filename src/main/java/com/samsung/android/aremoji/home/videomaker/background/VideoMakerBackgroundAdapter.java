/*
 * Renders the fixed list from VideoMakerBackgroundContent as round buttons and tracks which one is
 * selected. onBindViewHolder builds an oval with a stroke for each item. COLOR entries are filled
 * with their own color, while OFF and GALLERY get a neutral fill plus an icon, and the selection
 * marker shows only at selectedPosition. A click reports the position to the registered
 * VideoMakerBackgroundClickListener and then moves the selection, except for GALLERY, whose
 * selection is applied later through setSelect.
 */
package com.samsung.android.aremoji.home.videomaker.background;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.databinding.BackgroundItemBinding;

/**
 * This class is for background selector adapter
 *
 */
public class VideoMakerBackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final Context context;
  private VideoMakerBackgroundClickListener clickListener;
  private int selectedPosition = 0;

  public VideoMakerBackgroundAdapter(Context context) {
    super();
    this.context = context;
    // Ids come from getItemId, so RecyclerView can match rows across changes.
    setHasStableIds(true);
  }

  @Override
  public long getItemId(int position) {
    // The content list is static and returns the same item object for a position each time, so
    // each position keeps the same id.
    return VideoMakerBackgroundContent.get(position).hashCode();
  }

  @Override
  public int getItemCount() {
    return VideoMakerBackgroundContent.size();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new BackgroundItemViewHolder(DataBindingUtil.inflate(
            LayoutInflater.from(parent.getContext()),
            R.layout.background_item,
            parent,
            false));
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof BackgroundItemViewHolder) {
      GradientDrawable drawable = new GradientDrawable();
      VideoMakerBackgroundType type = VideoMakerBackgroundContent.get(position).getBackgroundType();
      // Joins the selected or not-selected string, the item's description and the button string
      // with commas, giving the spoken order state, name, role.
      String contentDescription =
              context.getResources().getString(position == selectedPosition ? R.string.tts_selected : R.string.tts_not_selected)
              + ", "
              + context.getResources().getString(VideoMakerBackgroundContent.get(position)
                      .getBackgroundDescription())
              + ", "
              + context.getResources().getString(R.string.button);

      switch (type) {
        case COLOR:
          // The fill comes from the item's color resource, and clearing the image resource removes
          // any icon left on a recycled view from an OFF or GALLERY row.
          drawable.setColor(context.getColor(VideoMakerBackgroundContent.get(position).getBackgroundColor()));
          ((BackgroundItemViewHolder) holder).binding.backgroundItem.setImageResource(0);
          break;
        case OFF:
          // OFF and GALLERY share the neutral fill and differ only in their icon.
          drawable.setColor(context.getColor(R.color.background_selector_item_background));
          ((BackgroundItemViewHolder) holder).binding.backgroundItem.setImageResource(R.drawable.background_off);
          break;
        case GALLERY:
          drawable.setColor(context.getColor(R.color.background_selector_item_background));
          ((BackgroundItemViewHolder) holder).binding.backgroundItem.setImageResource(R.drawable.background_gallery);
          break;
      }

      // Shape and stroke are set after the switch for every type, so all buttons share the same
      // round outline.
      drawable.setShape(GradientDrawable.OVAL);
      drawable.setStroke(
              context.getResources().getDimensionPixelSize(R.dimen.sticker_drag_item_reorder_stroke_border),
              context.getColor(R.color.background_selector_item_stroke));
      ((BackgroundItemViewHolder) holder).binding.backgroundItem.setBackground(drawable);

      ((BackgroundItemViewHolder) holder).binding.backgroundItem.setContentDescription(contentDescription);
      ((BackgroundItemViewHolder) holder).binding.backgroundSelected.setVisibility(
              position != selectedPosition ? View.INVISIBLE : View.VISIBLE);
    }
  }

  @Override
  public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    // Clears any rotation left on the item view each time it is attached, so it is shown at 0
    // degrees.
    holder.itemView.setRotation(0);
  }

  public void setNavigatorEventListener(
          VideoMakerBackgroundClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public void setSelect(int position) {
    // Both the old and the new positions are notified so the old row hides its marker and the new
    // one shows it; if they are equal the same row is just rebound twice.
    notifyItemChanged(selectedPosition);
    selectedPosition = position;
    notifyItemChanged(selectedPosition);
  }

  private class BackgroundItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public BackgroundItemBinding binding;

    BackgroundItemViewHolder(final BackgroundItemBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
      binding.getRoot().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      int position = getBindingAdapterPosition();

      // NO_POSITION means the row has no adapter position at the moment, for example while it is
      // being removed, so the click is dropped.
      if (position == RecyclerView.NO_POSITION) {
        return;
      }

      if (clickListener != null) {
        // The listener is told before the selection changes, and it is told for every type,
        // GALLERY included.
        clickListener.onBackgroundItemClicked(position);
      }

      // Clicking GALLERY does not move the marker; it moves only when onGalleryImageApplied calls
      // setSelect, so until then the previous item stays marked.
      if (VideoMakerBackgroundContent.get(position).getBackgroundType() != VideoMakerBackgroundType.GALLERY) {
        setSelect(position);
      }

    }
  }
}
