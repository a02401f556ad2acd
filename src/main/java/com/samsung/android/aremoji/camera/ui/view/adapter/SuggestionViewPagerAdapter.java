/*
 * Backs a ViewPager that pages through suggestion samples named by file name, shuffled once in the
 * constructor. Each page is built lazily in instantiateItem. Its thumbnail comes from the app
 * cache or, on a miss, is unpacked from a bundled zip asset, then shown sharp over a blurred copy.
 * The adapter is also the pager's page listener and page transformer. setViewPager must be called
 * before a page change arrives, because onPageSelected finds the page view through the pager.
 * selectedPosition is set by the constructor and onPageSelected, and read by the getters that
 * report the current choice.
 */
package com.samsung.android.aremoji.camera.ui.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.util.HapticUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.graphics.SemGfxImageFilter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class SuggestionViewPagerAdapter extends PagerAdapter
        implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {


    /**
     * Notified when the first page view is built; instantiateItem then drops the reference, so
     * later pages do not notify again.
     */
    public interface FirstItemAddedListener {
        void onFirstItemAdded();
    }

    private Context context;
    private final ArrayList<String> suggestionItems;

    /**
     * Ratio of secondary to primary image width from dimension resources; transformPage never
     * shrinks a near page below it, e.g. widths 120 and 200 give 0.6.
     */
    private final float minScale;
    /**
     * Index into the shuffled suggestionItems; starts at the constructor argument and follows
     * onPageSelected.
     */
    private int selectedPosition;

    /**
     * Resolves the selected file name into asset info through Util, so it depends on
     * selectedPosition being within the list.
     */
    public String getSelectedAssetInfo() {
        return Util.getSuggestAssetInfo(context,
                suggestionItems.get(selectedPosition));
    }

    public String getSelectedFileName() {
        return suggestionItems.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public SuggestionViewPagerAdapter(Context context,
                                      ArrayList<String> suggestionItems,
                                      int position) {
        super();
        //in order to show samples randomly
        Collections.shuffle(suggestionItems);
        this.context = context;
        // The caller's list itself is kept, and the shuffle above reordered it in place, so the
        // caller sees the same order and the initial position indexes the shuffled list.
        this.suggestionItems = suggestionItems;
        selectedPosition = position;
        Resources r = context.getResources();
        minScale = r.getDimension(R.dimen.suggestion_secondary_image_width)
                / r.getDimension(R.dimen.suggestion_primary_image_width);
    }

    public void setFirstItemAddedListener(FirstItemAddedListener l) {
        firstItemAddedListener = l;
    }

    private ViewPager viewPager;
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    private FirstItemAddedListener firstItemAddedListener;

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        return suggestionItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so all
        // pages are destroyed and rebuilt from the current list.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            // Wraps the position into the list range, e.g. with 5 items position 7 maps to 2.
            position = position % suggestionItems.size();
        } catch (Exception ignored) {
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.suggestion_item, container, false);
        Bitmap bitmap;
        String cachePath = context.getCacheDir().toString();

        // One cached thumbnail per item, e.g. item "cat" gives thumbnail_cat.png in the cache dir,
        // so each item's zip is unpacked only once per cache.
        String thumbnailPath = cachePath + File.separator + "thumbnail_"
                + suggestionItems.get(position) + ".png";
        File file = new File(thumbnailPath);
        // On a cache miss the item's zip under studio_suggest is unpacked into the cache dir, and
        // the thumbnail.png it leaves is renamed to the per-item name, so another item's unpack
        // cannot overwrite it.
        if (!file.exists()) {
            InputStream is = null;
            try {
                is = context.getAssets().open(
                        "studio_suggest" + File.separator
                                + suggestionItems.get(position) + ".zip");
            } catch (IOException e) {
                e.printStackTrace();
            }
            Util.unzip(is, context.getCacheDir());
            Util.renameFile(cachePath + File.separator + "thumbnail.png",
                    thumbnailPath);
        }
        bitmap = BitmapFactory.decodeFile(thumbnailPath);

        ImageView imageView = view.findViewById(R.id.suggestion_image);
        imageView.setContentDescription(suggestionItems.get(position));
        imageView.setImageBitmap(bitmap);

        ImageView imageBlurView = view.findViewById(R.id.suggestion_blur_image);
        // The blur layer is used only when there is more than one item; with a single item it is
        // hidden.
        if (suggestionItems.size() > 1) {
            imageBlurView.setImageBitmap(bitmap);
            SemGfxImageFilter mSemGfxImageFilter = new SemGfxImageFilter();
            mSemGfxImageFilter.setBlurRadius(60.0f);
            mSemGfxImageFilter.setSaturation(-100);
            imageBlurView.semSetGfxImageFilter(mSemGfxImageFilter);
        } else {
            imageBlurView.setVisibility(View.GONE);
        }
        container.addView(view, 0);
        // The tag holds the wrapped position so onPageSelected can find this page with
        // findViewWithTag.
        view.setTag(position);

        if (firstItemAddedListener != null) {
            firstItemAddedListener.onFirstItemAdded();
            // clean the listener
            firstItemAddedListener = null;
        }
        return view;
    }

    @Override
    public void transformPage(View view, float position) {
        ImageView imageView = view.findViewById(R.id.suggestion_image);
        ImageView imageBlurView = view.findViewById(R.id.suggestion_blur_image);

        // position is the page's offset from centre in page widths. Pages a full width or more
        // away are scaled to zero. The centred page is full size, with the sharp image opaque and
        // the blur hidden.
        if (position <= -1.0f || position >= 1.0f) {
            view.setScaleX(0.0f);
            view.setScaleY(0.0f);
        } else if (position == 0.0f) {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            imageView.setAlpha(1.0f);
            imageBlurView.setAlpha(0.0f);
        } else if (!Float.isNaN(position)) {
            // E.g. position 0.3 gives scale max(minScale, 0.7), sharp alpha 0.4 and blur alpha
            // 0.3; the sharp image's alpha reaches 0 at 0.5. A NaN position leaves the page
            // untouched.
            float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            imageView.setAlpha(1.0f - Math.abs(position) * 2);
            imageBlurView.setAlpha(Math.abs(position));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing
    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
        // Haptic feedback and the analytics event fire only if a view tagged with this position is
        // attached to the pager.
        if (viewPager.findViewWithTag(position) != null) {
            HapticUtil.performHaptic(context, viewPager.findViewWithTag(position), 49);
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_SUGGESTION_MAKE_SCROLL_EMOJI);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing
    }
}
