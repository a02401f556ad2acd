/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper. Items move only vertically,
 * swiping is off, and a long press does not start a drag. While an item is dragged it gets a
 * rounded, outlined background and is kept inside the list. Each move between rows of the same
 * type goes to the StickerSettingItemAdapter, and when the drag ends the background is cleared and
 * onItemClear is called.
 */
package com.samsung.android.aremoji.camera.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;

public class StickerSettingItemCallback extends ItemTouchHelper.Callback {
    private final Context context;
    private final StickerSettingItemAdapter adapter;

    /**
     * Runs when the interaction ends: resets the background set in onSelectedChanged to color 0
     * (transparent), then calls onItemClear.
     */
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setBackgroundColor(0);
        this.adapter.onItemClear();
    }

    /**
     * With long-press drag off, a drag begins only when ItemTouchHelper.startDrag is called for a
     * holder.
     */
    public boolean isLongPressDragEnabled() {
        return false;
    }

    public StickerSettingItemCallback(Context context, StickerSettingItemAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags 3 are UP | DOWN, and swipe flags 0 disable swiping.
        return makeMovementFlags(3, 0);
    }

    /**
     * Clamps the offset so the drawn item stays inside the list. Example: top 100, height 50, list
     * height 400. A dy of -150 becomes -100, so the item sits at 0. A dy of 300 becomes 400 - 50 -
     * 100 = 250, so the item sits against the bottom.
     */
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dx, float dy, int actionState, boolean isCurrentlyActive) {
        float y = viewHolder.itemView.getTop() + dy;
        float maxY = viewHolder.itemView.getHeight() + y;
        float YAtMin = 0.0F;
        // Keep the dragged item inside the bounds of the list
        if (y < YAtMin) {
            dy = YAtMin - (float)viewHolder.itemView.getTop();
        } else if (maxY > (float)recyclerView.getHeight()) {
            dy = (float)recyclerView.getHeight() - (float)viewHolder.itemView.getHeight() - (float)viewHolder.itemView.getTop();
        }

        super.onChildDraw(canvas, recyclerView, viewHolder, dx, dy, actionState, isCurrentlyActive);
    }

    /**
     * Rows of different view types can't swap. For rows of the same type the adapter gets both
     * binding positions, and returning true tells ItemTouchHelper the move happened.
     */
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        } else {
            this.adapter.onItemMove(source.getBindingAdapterPosition(), target.getBindingAdapterPosition());
            return true;
        }
    }

    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * Any non-idle state (0 is idle) gives the item a rounded rectangle (shape 0) with the drag
     * fill color and a border stroke. clearView removes it again.
     */
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != 0) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(this.context.getColor(R.color.reorder_drag_item_bg_color));
            gradientDrawable.setShape(0);
            gradientDrawable.setCornerRadius((float)this.context.getResources().getDimensionPixelSize(R.dimen.sticker_drag_item_reorder_stroke_radius));
            gradientDrawable.setStroke(this.context.getResources().getDimensionPixelSize(R.dimen.sticker_drag_item_reorder_stroke_border), this.context.getColor(R.color.reorder_drag_stroke_border_color));
            viewHolder.itemView.setBackground(gradientDrawable);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    public void seslOnSwipeFailed(RecyclerView.ViewHolder viewHolder, int direction) {
    }


    public interface StickerSettingItemAdapter {
        void onItemMove(int from, int to);
        void onItemClear();
    }
}
