/*
 * Builds ViewPager tutorial pages from a list of TutorialContentData, one page per entry.
 * instantiateItem inflates a tablet or phone page and fills in the image, title and description.
 * It shows a launch-app text button only when the entry names one, and taps on that button go to
 * an optional TutorialLaunchAppEventListener. Descriptions can carry placeholders filled with a
 * plain string or with image tags, which Html.fromHtml resolves to drawables through the inner
 * ImageGetter. The page view itself is the key object, so isViewFromObject compares by identity
 * and destroyItem removes that view.
 */
package com.samsung.android.aremoji.home.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.home.item.TutorialContentData;

import java.util.ArrayList;

/**
 * Adapter for studio tutorial
 */

public class StudioTutorialViewPagerAdapter extends PagerAdapter {

    /**
     * Callback for taps on a page's launch-app text; it is set through
     * setTutorialLauncherAppEventListener and may stay unset.
     */
    public interface TutorialLaunchAppEventListener {
        void onLaunchAppTextButtonClicked();
    }

    /**
     * Indexed by pager position and replaced as a whole by setContentResources.
     */
    private ArrayList<TutorialContentData> contentItems;
    private Context context;
    private TutorialLaunchAppEventListener launchListener;

    public StudioTutorialViewPagerAdapter(Context context, ArrayList<TutorialContentData> contentItemsData) {
        this.context = context;
        this.contentItems = contentItemsData;
    }

    @Override
    public int getCount() {
        return contentItems.size();
    }

    /**
     * On tablet UX every page reports POSITION_NONE, so notifyDataSetChanged makes the pager
     * destroy and re-create all pages; otherwise the default POSITION_UNCHANGED keeps existing
     * pages.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        if (ScreenUtil.isTabletUXSupported(context)) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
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
        final LayoutInflater inflater = LayoutInflater.from(context);

        View view;
        // The tablet and phone layouts must both define the ids looked up below.
        if (ScreenUtil.isTabletUXSupported(context)) {
            view = inflater.inflate(R.layout.studio_tutorial_viewpager_item_tablet, container, false);
        } else {
            view = inflater.inflate(R.layout.studio_tutorial_viewpager_item, container, false);
        }

        ImageView imgBannerBackground =  view.findViewById(R.id.imageview_home_tutorial_image);
        imgBannerBackground.setImageResource(contentItems.get(position).getImageResId());
        imgBannerBackground.setClipToOutline(true);

        TextView titleText = view.findViewById(R.id.textview_tutorial_title);
        titleText.setText(contentItems.get(position).getTitleResId());

        TextView descriptionText = view.findViewById(R.id.textview_tutorial_description);
        String rawData = context.getString(contentItems.get(position).getDescriptionResId());

        // An image tag string switches the description to HTML. A single tag replaces %s, and a
        // comma-separated pair replaces %1$s and %2$s, e.g. "a,b" splits in two, so %1$s becomes a
        // and %2$s becomes b. Any tags past the second are not used.
        if(contentItems.get(position).getReplaceImageTag() != null) {
            String[] resourceTag = contentItems.get(position).getReplaceImageTag().split(",");
            rawData = (resourceTag.length == 1) ?
                    rawData.replace("%s", contentItems.get(position).getReplaceImageTag()) :
                    rawData.replace("%1$s", resourceTag[0]).replace("%2$s", resourceTag[1]);
            // ImageGetter turns each img source named in the HTML into the drawable resource of
            // that name; the final null means no custom tag handler.
            descriptionText.setText(Html.fromHtml(rawData, Html.FROM_HTML_MODE_COMPACT,
                    new ImageGetter(), null));
        } else {
            // Without image tags, a nonzero replacement string id fills %s with that string and
            // the text stays plain; a zero id leaves the raw description as is.
            if(contentItems.get(position).getReplaceStringResId() != 0) {
                rawData = rawData.replace("%s", context.getResources().
                        getString(contentItems.get(position).getReplaceStringResId()));
            }
            descriptionText.setText(rawData);
        }

        TextView launchAppText = view.findViewById(R.id.textview_launch_app);
        if (contentItems.get(position).getLaunchAppTextRedId() != 0) {
            launchAppText.setText(context.getResources().
                    getString(contentItems.get(position).getLaunchAppTextRedId()));
            // Accessibility reads the label followed by the localized word for button.
            launchAppText.setContentDescription(launchAppText.getText() + ", " +
                    context.getResources().getString(R.string.button));
            launchAppText.setVisibility(View.VISIBLE);
        } else {
            launchAppText.setVisibility(View.GONE);
        }

        // The listener is attached even when the text is GONE; a GONE view receives no taps, so
        // only visible buttons dispatch.
        launchAppText.setOnClickListener(this::dispatchLaunchAppClick);

        if (ScreenUtil.isLayoutDirectionRtl(context)) {
            view.setRotationY(180);
        }

        // The page must be added to the container here; the returned view is the key later passed
        // to isViewFromObject and destroyItem.
        container.addView(view);
        return view;
    }


    /**
     * Resolves an HTML img source to a drawable by resource name in this app's package, then sets
     * its bounds to its intrinsic size so the text span can draw it at that size.
     */
    private class ImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            int id =
                    context.getResources().
                            getIdentifier(source, "drawable", context.getPackageName());
            Drawable d = context.getResources().getDrawable(id, null);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    }

    /**
     * Swaps the list without notifying the pager; getCount and new pages read the new list at
     * once, so notifyDataSetChanged is needed for existing pages to refresh.
     */
    public void setContentResources(ArrayList<TutorialContentData> items) {
        this.contentItems = items;
    }

    public void setTutorialLauncherAppEventListener(TutorialLaunchAppEventListener listener) {
        this.launchListener = listener;
    }

    /**
     * Method-reference target for every page's launch-app text; taps are ignored while no listener
     * is set.
     */
    private void dispatchLaunchAppClick(View view) {
        if(launchListener != null) {
            launchListener.onLaunchAppTextButtonClicked();
        }
    }
}
