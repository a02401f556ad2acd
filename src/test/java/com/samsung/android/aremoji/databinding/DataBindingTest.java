/*
 * Robolectric tests of generated data-binding classes. The first test inflates the picker item
 * layout as its adapter does and checks that the binding's fields, including those of the included
 * layout's nested binding, are the views found by id. The second test shows that the
 * `PreviewActionBar`'s click listeners only appear once the main looper has run the pending
 * bindings, and that they then reach the presenter.
 */
package com.samsung.android.aremoji.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.PreviewActionBarContract;
import com.samsung.android.aremoji.camera.ui.view.PreviewActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void boundLayoutGivesItsViewsAndItsIncludedLayoutsBinding() {
        // As PickerContentsAdapter inflates its items.
        PickerContentsItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.picker_contents_item, new FrameLayout(context), false);

        View root = binding.getRoot();
        // The binding is expected to have cleared the root's layout tag once it bound its views.
        assertNull(root.getTag());
        assertSame(root.findViewById(R.id.picker_contents_thumbnail), binding.pickerContentsThumbnail);
        // The included layout is exposed as a nested binding whose root is the view carrying the
        // include's id.
        assertSame(root.findViewById(R.id.media_type), binding.mediaType.getRoot());
        assertSame(root.findViewById(R.id.picker_media_type_gif), binding.mediaType.pickerMediaTypeGif);
        assertSame(root.findViewById(R.id.picker_media_type_video), binding.mediaType.pickerMediaTypeVideo);
    }

    @Test
    public void previewActionBarClickReachesPresenterAfterRebind() {
        PreviewActionBar actionBar = new PreviewActionBar(context);
        RecordingPresenter presenter = new RecordingPresenter();
        actionBar.setPresenter(presenter);
        // The capture-and-view button is taken as the first child of its container.
        View captureAndView = ((ViewGroup) actionBar.findViewById(R.id.layout_capture_and_view_button)).getChildAt(0);
        ViewGroup subScreen = actionBar.findViewById(R.id.layout_sub_screen_button);

        // The listeners are attached by executeBindings, which runs on the main thread.
        captureAndView.performClick();
        // Still 0 here, because the bindings that attach listeners have not yet run on the main
        // looper.
        assertEquals(0, presenter.captureAndViewClicks);

        shadowOf(Looper.getMainLooper()).idle();
        captureAndView.performClick();
        subScreen.getChildAt(0).performClick();
        // Both children of the sub-screen container go to the same handler, so two clicks give
        // `subScreenClicks` 2.
        subScreen.getChildAt(1).performClick();

        assertEquals(1, presenter.captureAndViewClicks);
        assertEquals(2, presenter.subScreenClicks);
    }

    /**
     * A presenter that only counts the two click callbacks; every other contract method does
     * nothing.
     */
    private static class RecordingPresenter implements PreviewActionBarContract.Presenter {
        int captureAndViewClicks;
        int subScreenClicks;

        @Override public void handleCaptureAndViewButtonClicked() { captureAndViewClicks++; }
        @Override public void handleSubScreenButtonClicked() { subScreenClicks++; }
        @Override public boolean isCreateMode() { return false; }
        @Override public void start() { }
        @Override public void stop() { }
        @Override public void handleOrientationChanged(int orientation) { }
        @Override public void rotateView(float degree) { }
    }
}
