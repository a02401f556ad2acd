/*
 * A plain ViewPager subclass that adds no behaviour of its own and keeps only the two standard
 * constructors, one for code and one for layout inflation.
 */
package com.samsung.android.aremoji.home.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the studio tutorial screen.
 */
public class StudioTutorialViewPager extends ViewPager {
    public StudioTutorialViewPager(Context context) {
        super(context);
    }

    public StudioTutorialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
