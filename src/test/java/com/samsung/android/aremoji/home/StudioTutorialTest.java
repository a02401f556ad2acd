package com.samsung.android.aremoji.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.samsung.android.aremoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StudioTutorialTest {

    @Test
    public void tutorialPagesTurn() {
        // The what's-new card for the video maker opens the tutorial with these contents.
        Intent intent = new Intent().putExtra("tutorial_contents", "1");
        StudioTutorialActivity tutorial = Robolectric.buildActivity(StudioTutorialActivity.class, intent).setup().get();

        ViewPager pager = tutorial.findViewById(R.id.viewpager_tutorial);
        ViewGroup numbers = tutorial.findViewById(R.id.viewpager_tutorial_number_indicator);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, numbers.getChildCount());
        assertTrue(numbers.getChildAt(0).isSelected());

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        TextView second = (TextView) numbers.getChildAt(1);
        assertTrue(second.isSelected());
    }
}
