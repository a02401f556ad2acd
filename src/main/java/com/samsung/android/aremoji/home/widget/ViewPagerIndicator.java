/*
 * Shows the page position as a row of ImageView dots. createDotPanel rebuilds the row and stores
 * the two drawable ids, and selectDot repaints every dot from those stored ids, so createDotPanel
 * must run before selectDot has anything to paint.
 */
package com.samsung.android.aremoji.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page, with the current page's dot drawn in the selected image.
 */
public class ViewPagerIndicator extends LinearLayout {
    private int defaultDotResId;
    private int selectedDotResId;

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void createDotPanel(int count, int defaultDotResId, int selectedDotResId) {
        this.defaultDotResId = defaultDotResId;
        this.selectedDotResId = selectedDotResId;
        removeAllViews();

        // Three density-independent pixels of margin on each side, so neighbouring dots sit about
        // 6dp apart; at a density of 3.0 that is 9px per side.
        int gap = (int) (getResources().getDisplayMetrics().density * 3);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMarginStart(gap);
            params.setMarginEnd(gap);
            addView(dot, params);
        }
        // The first dot starts selected; with a count of 0 there are no children and this call
        // changes nothing.
        selectDot(0);
    }

    public void selectDot(int position) {
        // A position outside 0..count-1 leaves every dot in the default image.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == position ? selectedDotResId : defaultDotResId);
        }
    }
}
