package com.samsung.android.aremoji.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.PreviewActionBarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bindings made the way DataBinderMapperImpl makes them (the Impl constructor on the inflated
 * root or roots), over the layouts in res/layout.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void boundLayoutGivesItsViews() {
        FrameLayout parent = new FrameLayout(context);
        View root = LayoutInflater.from(context).inflate(R.layout.camera_toast_guide_view, parent, false);

        CameraToastGuideViewBinding binding = new CameraToastGuideViewBindingImpl(null, root);

        assertSame(root, binding.getRoot());
        assertSame(root, binding.cameraToastGuideView);
        assertNull(root.getTag());
        assertSame(root.findViewById(R.id.camera_text_toast), binding.cameraTextToast);
        assertSame(root.findViewById(R.id.camera_image_toast), binding.cameraImageToast);
        assertSame(root.findViewById(R.id.toast_guide_image), binding.toastGuideImage);
        assertSame(root.findViewById(R.id.tips_close_button), binding.tipsCloseButton);
    }

    @Test
    public void mergeLayoutBindsEachAddedRootBySlot() {
        RelativeLayout parent = new RelativeLayout(context);
        LayoutInflater.from(context).inflate(R.layout.swipe_lock_button, parent, true);
        View[] roots = new View[parent.getChildCount()];
        for (int i = 0; i < roots.length; i++) {
            roots[i] = parent.getChildAt(i);
        }

        SwipeLockButtonBinding binding = new SwipeLockButtonBindingImpl(null, roots);

        assertEquals(4, roots.length);
        assertSame(roots[0], binding.getRoot());
        assertSame(roots[0], binding.swipeLockButtonBackground);
        assertSame(roots[1], binding.effectLayout);
        assertSame(roots[2], binding.swipeLockButton);
        assertSame(roots[3], binding.arrowLayout);
        assertSame(parent.findViewById(R.id.swipe_effect), binding.swipeEffect);
        assertSame(parent.findViewById(R.id.right_arrow_3), binding.rightArrow3);
    }

    @Test
    public void previewActionBarClickReachesPresenterAfterRebind() {
        View root = LayoutInflater.from(context).inflate(R.layout.camera_preview_action_bar_view, null, false);
        CameraPreviewActionBarViewBinding binding = new CameraPreviewActionBarViewBindingImpl(null, root);
        RecordingPresenter presenter = new RecordingPresenter();
        binding.setPresenter(presenter);

        // The listeners are attached by executeBindings, which runs on the main thread.
        binding.captureAndViewButton.performClick();
        assertEquals(0, presenter.captureAndViewClicks);

        shadowOf(Looper.getMainLooper()).idle();
        binding.captureAndViewButton.performClick();
        binding.flipSubScreenButton.performClick();
        binding.foldSubScreenButton.performClick();

        assertEquals(1, presenter.captureAndViewClicks);
        assertEquals(2, presenter.subScreenClicks);
        assertSame(binding.layoutCaptureAndViewButton, root.findViewById(R.id.layout_capture_and_view_button));
    }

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
