/*
 * Shows a rear-selfie guide in a Presentation, a window on another display. initPresentationView
 * configures that window, inflates the guide into it and listens to its swipe button; showView and
 * releasePresentation then show and dismiss it. Starting a swipe reveals the button's text, and
 * completing one asks the presenter to turn rear selfie off.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.samsung.android.aremoji.camera.contract.RearSelfieGuideContract;
import com.samsung.android.aremoji.camera.ui.view.widget.SwipeLockButton;
import com.samsung.android.aremoji.databinding.RearSelfieGuideBinding;

public class RearSelfieGuide extends RelativeLayout implements RearSelfieGuideContract.View, SwipeLockButton.SwipeEventListener {
    private RearSelfieGuideContract.Presenter presenter;
    private RearSelfieGuideBinding binding;
    private Presentation presentation;

    public RearSelfieGuide(Context context) {
        super(context);
    }

    /**
     * Does nothing for a null presentation; binding is assigned only here, so the swipe callbacks
     * rely on this call happening first.
     */
    @Override
    public void initPresentationView(Presentation presentation) {
        if (presentation == null) {
            return;
        }
        Log.d("RearSelfieGuide", "initPresentationView");
        this.presentation = presentation;
        Window window = presentation.getWindow();
        if (window != null) {
            // Clearing NOT_FOCUSABLE lets the window take input focus; the added flags wake and
            // keep the screen on and draw full screen, extending into the short-edge cutout area.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attrs);
        }
        // Inflated with the presentation's context, whose resources match the other display; this
        // view itself is not set as the content.
        binding = RearSelfieGuideBinding.inflate(LayoutInflater.from(presentation.getContext()));
        presentation.setContentView(binding.getRoot());
        binding.rearSelfieSwipeButton.setSwipeEventListener(this);
    }

    @Override
    public void onSwipeStarted() {
        Log.i("RearSelfieGuide", "onSwipeStarted");
        binding.rearSelfieSwipeButtonText.setVisibility(VISIBLE);
    }

    @Override
    public void onSwipe() {
        presenter.onRearSelfieOff();
    }

    @Override
    public void handleFlexModeChanged(int mode, Rect rect) {

    }

    @Override
    public void handleOrientationChanged(int angle) {

    }

    @Override
    public void releasePresentation() {
        // Only a showing presentation is dismissed and dropped; one that was never shown stays
        // referenced and can still be shown.
        if (presentation != null && presentation.isShowing()) {
            Log.v("RearSelfieGuide", "releasePresentation");
            presentation.dismiss();
            presentation = null;
        }
    }

    @Override
    public void hideView() {

    }

    @Override
    public void showView() {
        if (presentation == null) {
            Log.v("RearSelfieGuide", "Presentation is null");
            return;
        }
        // If the target display is gone, showing throws InvalidDisplayException; the reference is
        // dropped so later calls log and return.
        try {
            presentation.show();
        } catch (WindowManager.InvalidDisplayException ide) {
            Log.w("RearSelfieGuide", "Display was removed");
            presentation = null;
        }
    }

    @Override
    public void rotateView(float angle) {

    }

    @Override
    public void setPresenter(RearSelfieGuideContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
