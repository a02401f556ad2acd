/*
 * Shows the page position as a row of TextViews labelled 1 to count, with the current one fully
 * opaque and marked selected while the rest are dimmed. createNumberPanel builds the row and
 * highlights the pager's current page if setViewPager was called first, and page 1 otherwise.
 */
package com.samsung.android.aremoji.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of page numbers, 1 to count, with the current page's number shown in full and the
 * others dimmed.
 */
public class ViewPagerNumberIndicator extends LinearLayout {
    private static final float DIMMED_ALPHA = 0.4f;

    private StudioTutorialViewPager viewPager;

    public ViewPagerNumberIndicator(Context context) {
        super(context);
    }

    public ViewPagerNumberIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(StudioTutorialViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void createNumberPanel(int count) {
        removeAllViews();
        setGravity(Gravity.CENTER);

        // Eight dp of padding on all four sides of each number, scaled by display density and
        // truncated to whole pixels.
        int padding = (int) (getResources().getDisplayMetrics().density * 8);
        for (int i = 0; i < count; i++) {
            TextView number = new TextView(getContext());
            number.setText(String.valueOf(i + 1));
            number.setPadding(padding, padding, padding, padding);
            addView(number);
        }
        changeNumber(viewPager != null ? viewPager.getCurrentItem() + 1 : 1);
    }

    /**
     * Takes a 1-based number, so callers pass getCurrentItem() + 1; page index 2 highlights the
     * child labelled 3, and a number outside 1..count dims every child.
     */
    public void changeNumber(int number) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView child = (TextView) getChildAt(i);
            child.setAlpha(i + 1 == number ? 1f : DIMMED_ALPHA);
            child.setSelected(i + 1 == number);
        }
    }
}
