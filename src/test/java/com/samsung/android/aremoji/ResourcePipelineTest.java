/*
 * Builds DisclaimerActivity under Robolectric and checks that resource ids and strings from the
 * linked resources resolve on its views.
 */
package com.samsung.android.aremoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.samsung.android.aremoji.camera.setting.aboutpage.DisclaimerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The linked resources and Robolectric hold together: an activity starts and shows its layout's views. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void activityShowsItsLayout() {
        // setup() drives the activity through create, start and resume, so the layout is inflated
        // before the lookups below.
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.toolbar));
        TextView content = activity.findViewById(R.id.disclaimer_content);
        // Expects the two strings joined by one blank line; a change to either string or to how
        // the screen joins them fails here.
        assertEquals(activity.getString(R.string.disclaimer_text) + "\n\n" + activity.getString(R.string.data_usage_text),
                content.getText().toString());
    }
}
