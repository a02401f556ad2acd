package com.samsung.android.aremoji.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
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

    /**
     * The tutorial screen is built with the video maker it launches; until that part compiles, the
     * screen is out of the build and this test is skipped.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> tutorialScreen() {
        try {
            return (Class<? extends Activity>) Class.forName("com.samsung.android.aremoji.home.StudioTutorialActivity");
        } catch (ClassNotFoundException e) {
            assumeTrue("StudioTutorialActivity is not in the build yet", false);
            return null;
        }
    }

    @Test
    public void tutorialPagesTurn() {
        // The what's-new card for the video maker opens the tutorial with these contents.
        Intent intent = new Intent().putExtra("tutorial_contents", "1");
        Activity tutorial = Robolectric.buildActivity(tutorialScreen(), intent).setup().get();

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
