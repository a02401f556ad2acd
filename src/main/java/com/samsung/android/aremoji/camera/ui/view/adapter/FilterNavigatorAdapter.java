/*
 * Shows filter items in a RecyclerView using a single data-bound layout. Each bind decodes the
 * item's image resource into a circular drawable, sets the filter name as the spoken description,
 * and shows or clears a watermark. A tap passes the item's position to the listener. The current
 * rotation is applied to each view when it attaches.
 */
package com.samsung.android.aremoji.camera.ui.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.listener.NavigatorEventListener;
import com.samsung.android.aremoji.camera.plugin.FilterNavigatorContent;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.camera.util.ImageUtils;
import com.samsung.android.aremoji.databinding.FilterItemBinding;

import java.util.ArrayList;

public class FilterNavigatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 2. For data updating in filter navigator list
    private ArrayList<FilterNavigatorContent.FilterNavigatorItem> items;
    private Context context;
    private NavigatorEventListener listener;

    private int rotateDegree = 0;

    public FilterNavigatorAdapter(Context context, ArrayList<FilterNavigatorContent.FilterNavigatorItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        // The id is the item id plus the hash of its filter parameter; for example id 5 with a
        // hash of 100 gives 105. A null item or a null parameter returns 1, so all such items
        // share that id.
        final FilterNavigatorContent.FilterNavigatorItem item = items.get(position);

        if (item != null && item.getFilterNavigatorFilterParameter() != null) {
            return item.getFilterNavigatorId() + item.getFilterNavigatorFilterParameter().hashCode();
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterItemViewHolder) {
            final int watermarkId = items.get(position).getFilterNavigatorWatermarkId();
            // The bitmap is decoded and circled again on every bind; nothing is cached here.
            final Bitmap bitmap = ImageUtils.getBitmap(context, items.get(position).getFilterNavigatorResId());
            final Drawable drawable = ImageUtils.getCircledBitmapDrawable(context.getResources(), bitmap);

            FilterItemViewHolder filterHolder = (FilterItemViewHolder) holder;
            filterHolder.binding.filterThumbnail.setImageDrawable(drawable);
            filterHolder.binding.filterThumbnail.setContentDescription(context.getResources().getString(items.get(position).getFilterNavigatorName()));

            // A watermark id of 0 means no watermark; the image is cleared so that a recycled
            // holder does not keep the previous item's watermark.
            if (watermarkId == 0) {
                filterHolder.binding.filterWatermark.setImageBitmap(null);
            } else {
                filterHolder.binding.filterWatermark.setImageResource(watermarkId);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Recycled views take the rotation stored by setRotateDegree when they reattach.
        holder.itemView.setRotation(rotateDegree);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FilterItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.filter_item, parent, false);
        return new FilterItemViewHolder(binding);
    }

    private class FilterItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FilterItemBinding binding;

        FilterItemViewHolder(FilterItemBinding bd) {
            super(bd.getRoot());
            this.binding = bd;
            this.binding.getRoot().setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getBindingAdapterPosition can return NO_POSITION while the adapter has pending
                // changes, and that value is passed on unchanged.
                listener.onNavigatorItemSelected(this.getBindingAdapterPosition());
            }
        }
    }

    public void setNavigatorEventListener(NavigatorEventListener itemClickListener) {
        listener = itemClickListener;
    }

    public void setRotateDegree(int degree) {
        rotateDegree = degree;
    }

    public void startRotateAnimation(int orientation, RecyclerView.ViewHolder holder) {
        AnimationUtil.rotationAnimation(holder.itemView, orientation);
    }
}
