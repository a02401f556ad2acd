/*
 * Shows the camera's voice indicator over the preview, plays its animated drawable while it is
 * visible, and moves the whole indicator layout up when the device is in flex mode in landscape.
 * Presenter callbacks drive both: flex-mode and orientation changes each recompute the vertical
 * offset, and each request to show the voice indicator re-arms a short timer that hides it again.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.IndicatorsContract;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.databinding.CameraIndicatorsViewBinding;

public class Indicators extends RelativeLayout implements IndicatorsContract.View {
    private static final String TAG = "Indicators";
    /**
     * Taken from the inflated image view once in initViews, so it is the same drawable that start
     * and stop act on.
     */
    private AnimatedVectorDrawable voiceIndicatorDrawable;
    private CameraIndicatorsViewBinding binding;

    /**
     * Last value passed to handleFlexModeChanged; until then it holds the int default of zero.
     */
    private int flexMode;

    public Indicators(Context context) {
        super(context);
        initViews(context);
    }

    public Indicators(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = CameraIndicatorsViewBinding.inflate(inflater, this, true);
        voiceIndicatorDrawable = (AnimatedVectorDrawable) binding.voiceIndicatorView.getDrawable();
    }

    /**
     * The offset is the sum of two dimension resources, so the layout is lifted by exactly the
     * indicator height plus its top margin; any other mode or orientation resets it to zero.
     */
    private void updateTranslation() {
        if (flexMode == CameraFlexStateManager.FLEX_MODE && ScreenUtil.isDeviceLandscape(getContext())) {
            // Shift the indicator up by its height and top margin
            setTranslationY(-getResources().getDimension(R.dimen.voice_indicator_height)
                    - getResources().getDimension(R.dimen.voice_indicator_top_margin));
        } else {
            setTranslationY(0);
        }
    }

    @Override
    public void setPresenter(IndicatorsContract.Presenter presenter) {
    }

    @Override
    public void showView() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hideView() {
        // INVISIBLE keeps the layout's space, so hiding does not shift neighbouring views.
        setVisibility(INVISIBLE);
    }

    @Override
    public void rotateView(float degree) {

    }

    @Override
    public void handleOrientationChanged(int orientation) {
        // Re-checked here because the landscape test in updateTranslation depends on orientation,
        // not only on flex mode.
        updateTranslation();
    }

    /**
     * Showing restarts the hide timer instead of adding a second one, so calls at 0 ms and 500 ms
     * hide the indicator at 1300 ms, not at 800 ms.
     */
    @Override
    public void setVoiceIndicatorVisibility(boolean visible) {
        Log.v(TAG, "setVoiceIndicatorVisibility : " + visible);
        if (visible) {
            binding.voiceIndicatorView.setVisibility(VISIBLE);
            voiceIndicatorDrawable.start();

            //To hide voice indicator
            removeCallbacks(hideVoiceIndicatorRunnable);
            final long delayMillis = 800;
            postDelayed(hideVoiceIndicatorRunnable, delayMillis);
        } else {
            binding.voiceIndicatorView.setVisibility(INVISIBLE);
            voiceIndicatorDrawable.stop();
        }
    }

    /**
     * Kept as one final instance so removeCallbacks can find and cancel an already posted hide.
     */
    private final Runnable hideVoiceIndicatorRunnable = () -> hideVoiceIndicator();

    private void hideVoiceIndicator() {
        setVoiceIndicatorVisibility(false /*visible*/);
    }

    @Override
    public void handleFlexModeChanged(int flexMode, Rect surfaceSize) {
        // Stored before the update because updateTranslation reads the field rather than the
        // argument.
        this.flexMode = flexMode;
        updateTranslation();
    }
}
