/*
 * Binds a horizontal list of background choices, which are colour swatches, an "off" entry and a
 * gallery entry, each drawn as an outlined oval. A single selected position decides which item
 * shows the selection marker and how its spoken description starts. A click on a holder reports
 * the position to the navigator listener and then moves the selection with setSelect, except for
 * the gallery entry. A stored rotation is applied to each item as it is attached to the window.
 */
package com.samsung.android.aremoji.camera.ui.view.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.listener.NavigatorEventListener;
import com.samsung.android.aremoji.camera.plugin.BackgroundContent;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.databinding.BackgroundItemBinding;

import java.util.ArrayList;

public class BackgroundSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<BackgroundContent.BackgroundItem> items;
    private NavigatorEventListener navigatorEventListener;
    private int rotateDegree = 0;
    /**
     * Index of the item that shows the selection marker; it starts at the first item.
     */
    private int selectedPosition = 0;

    public BackgroundSelectorAdapter(Context context, ArrayList<BackgroundContent.BackgroundItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode, so items with equal hashes share an id.
        return items.get(position).hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BackgroundItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.background_item, parent, false);
        return new BackgroundItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BackgroundItemViewHolder) {
            // A new drawable is built on each bind, so a recycled view never carries the previous
            // item's shape or colour.
            GradientDrawable gd = new GradientDrawable();
            int backgroundType = items.get(position).getBackgroundType();
            // The spoken text reads as "selected or not selected, description, button", and it is
            // rebuilt whenever setSelect rebinds the item.
            String tts = (position == selectedPosition ? context.getResources().getString(R.string.tts_selected) :
                    context.getResources().getString(R.string.tts_not_selected)) +
                    ", " +
                    context.getResources().getString(items.get(position).getBackgroundDescription()) +
                    ", " +
                    context.getResources().getString(R.string.button);

            switch (backgroundType) {
                case CameraSettings.BACKGROUND_COLOR: // color
                    gd.setColor(context.getColor(items.get(position).getBGColor()));
                    gd.setShape(GradientDrawable.OVAL);
                    gd.setStroke(context.getResources().getDimensionPixelSize(R.dimen.background_selector_unselected_outline_stroke),
                            context.getColor(R.color.background_selector_item_stroke));
                    ((BackgroundItemViewHolder) holder).binding.backgroundItem.setImageResource(0);
                    break;
                case CameraSettings.BACKGROUND_OFF: // off
                    gd.setColor(context.getColor(R.color.background_selector_item_background));
                    gd.setShape(GradientDrawable.OVAL);
                    gd.setStroke(context.getResources().getDimensionPixelSize(R.dimen.background_selector_unselected_outline_stroke),
                            context.getColor(R.color.background_selector_item_stroke));
                    ((BackgroundItemViewHolder) holder).binding.backgroundItem.setImageResource(R.drawable.background_off);
                    break;
                case CameraSettings.BACKGROUND_IMG: // gallery
                    gd.setColor(context.getColor(R.color.background_selector_item_background));
                    gd.setShape(GradientDrawable.OVAL);
                    gd.setStroke(context.getResources().getDimensionPixelSize(R.dimen.background_selector_unselected_outline_stroke),
                            context.getColor(R.color.background_selector_item_stroke));
                    ((BackgroundItemViewHolder) holder).binding.backgroundItem.setImageResource(R.drawable.background_gallery);
                    break;
                default:
                    // Unknown types get an outlined oval with no fill, and the icon is left as the
                    // recycled view had it.
                    gd.setShape(GradientDrawable.OVAL);
                    gd.setStroke(context.getResources().getDimensionPixelSize(R.dimen.background_selector_unselected_outline_stroke),
                            context.getColor(R.color.background_selector_item_stroke));
                    break;
            }

            ((BackgroundItemViewHolder) holder).binding.backgroundItem.setBackground(gd);
            ((BackgroundItemViewHolder) holder).binding.backgroundItem.setContentDescription(tts);
            ((BackgroundItemViewHolder) holder).binding.backgroundSelected.setVisibility((position != selectedPosition) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private class BackgroundItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public BackgroundItemBinding binding;

        BackgroundItemViewHolder(BackgroundItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getBindingAdapterPosition();
            // NO_POSITION appears while the holder is being removed or rebound, and clicks at that
            // moment are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The selection only moves when a listener is set, so without one, clicks have no
            // visible effect.
            if (navigatorEventListener != null) {
                navigatorEventListener.onNavigatorItemSelected(position);
                // The gallery item does not become selected on click
                if (items.get(position).getBackgroundType() != CameraSettings.BACKGROUND_IMG) {
                    setSelect(position);
                }
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The rotation is reapplied on attach because a recycled view may still hold an older
        // angle. setRotateDegree alone does not touch views that are already attached.
        holder.itemView.setRotation(rotateDegree);
    }


    public void setNavigatorEventListener(NavigatorEventListener navigatorEventListener) {
        this.navigatorEventListener = navigatorEventListener;
    }

    public void setRotateDegree(int degree) {
        // This only stores the angle for views attached later; views on screen are turned through
        // startRotateAnimation.
        this.rotateDegree = degree;
    }


    public void setSelect(int position) {
        // Both the old and the new position are rebound so that the marker and spoken text move.
        // Selecting the current position again just rebinds it twice.
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    public void startRotateAnimation(int degree, RecyclerView.ViewHolder viewHolder) {
        // Animates a single attached item to the given angle and leaves rotateDegree unchanged.
        AnimationUtil.rotationAnimation(viewHolder.itemView, degree);
    }

}
