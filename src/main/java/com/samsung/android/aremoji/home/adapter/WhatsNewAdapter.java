/*
 * Supplies a repeating banner of the HomeContent.WHATS_NEW_ITEMS cards to a ViewPager. The count
 * reported is Integer.MAX_VALUE and each pager position is mapped onto the list by modulo. Each
 * card's click passes the mapped item to the optional ContentsSelectListener.
 */
package com.samsung.android.aremoji.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.HomeContent;
import com.samsung.android.aremoji.home.interfaces.ContentsSelectListener;

/**
 * Whats new banner adapter for Home screen
 */

public class WhatsNewAdapter extends PagerAdapter {

    private Context context;
    /**
     * May be null, in which case clicks are ignored.
     */
    private ContentsSelectListener listener;

    public WhatsNewAdapter(Context context, ContentsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Maps the pager position into the list, e.g. with 3 items, position 7 gives 7 % 3 = 1,
        // the second card.
        int bannerItemPosition = position % HomeContent.WHATS_NEW_ITEMS.size();
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.home_whats_new_viewpager_card, container, false);

        ImageView imageView = view.findViewById(R.id.imageview_card_image);
        imageView.setImageResource(HomeContent.WHATS_NEW_ITEMS.get(bannerItemPosition).getContentImageResId());
        imageView.setClipToOutline(true);

        TextView textView = view.findViewById(R.id.textview_card_title);
        textView.setText(context.getString(HomeContent.WHATS_NEW_ITEMS.get(bannerItemPosition).getContentTitleResId()));

        // The lambda captures the mapped index, so a click reports the list item shown, not the
        // pager position.
        view.setOnClickListener((View v)->{ handleItemClick(bannerItemPosition, v); });

        // The page must be added to the container here; the view is also the key compared by
        // isViewFromObject.
        container.addView(view);
        return view;
    }

    private void handleItemClick(int position, View view) {
        if(listener != null) {
            listener.onContentsSelected(HomeContent.WHATS_NEW_ITEMS.get(position));
        }
    }

}
