/*
 * Overlays a face-tracking region marker and guide text, and fades them in or out from per-frame
 * tracking data. startFaceTrackingGuide shows the marker and starts a two-second timer whose
 * finish sets guideEnabled; until then, or after stopFaceTrackingGuide, activateFaceTrackingGuide
 * ignores its input. While the guide is enabled, a positive value read from the data hides the
 * marker and text and any other value shows them. Animator fields track the running animations so
 * that opposite ones can be cancelled. resumeFaceTrackingGuide re-enables at once without the
 * timer, and clear releases the animated drawable.
 */
package com.samsung.android.aremoji.home.profile;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.util.HomeAnimationUtil;

/**
 * The guide view that shows a face tracking ROI and a guide text
 */
public class ProfileFaceTrackingGuide extends ConstraintLayout {

    private TextView guideText;
    private ImageView roiView;
    /**
     * Taken from roiView's drawable in initViews, so the layout must give that view an
     * AnimatedVectorDrawable or the cast fails.
     */
    private AnimatedVectorDrawable roiDrawable;
    private AnimatorSet roiAnimator;

    private AnimatorSet textHideAnimator;
    private AnimatorSet textShowAnimator;

    /**
     * Holds the value decoded by the most recent enabled call.
     */
    private int faceTrackingValue = 0;
    private boolean guideEnabled = false;
    /**
     * Runs for 2000 ms with a tick every 1000 ms; only onFinish acts, turning the guide on.
     */
    private CountDownTimer resumeTimer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // nothing to do
        }

        @Override
        public void onFinish() {
            guideEnabled = true;
        }
    };


    public ProfileFaceTrackingGuide(Context context) {
        super(context);
        initViews();
    }

    public ProfileFaceTrackingGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_face_tracking_guide, this);

        guideText = findViewById(R.id.profile_face_tracking_guide_text);
        roiView = findViewById(R.id.profile_face_tracking_guide_roi);
        roiDrawable = (AnimatedVectorDrawable) roiView.getDrawable();
    }

    /**
     * Active the face tracking guide
     * it parse the face tracking value from parameter `data`
     *
     * @param data the byte array that it consists the face tracking value
     */
    public void activateFaceTrackingGuide(byte[] data) {
        // Input that arrives while the guide is disabled is dropped and visibility stays as it is;
        // when enabled, data must hold at least 24 bytes.
        if (guideEnabled) {
            // little-endian int at bytes 20..23
            faceTrackingValue =
                    ( (data[20] & 0xff) | ((data[21] & 0xff) << 8) | ((data[22] & 0xff) << 16) | ((data[23] & 0xff) << 24) );

            // For example, bytes 00 01 00 00 at offsets 20..23 give 256 and hide the guide, while
            // a set top bit in byte 23 gives a negative value, which shows it.
            if (faceTrackingValue > 0) {
                // positive value: hide the guide
                if (roiView.getVisibility() == View.VISIBLE && (roiAnimator == null || !roiAnimator.isRunning())) {
                    // hide roi
                    roiAnimator = HomeAnimationUtil.getProfileHideRoiAnimatorSet(roiView, roiDrawable);
                }
                // A running show animation is cancelled first so the two do not overlap, and a
                // hide that is already running is left alone rather than restarted.
                if (guideText.getVisibility() == View.VISIBLE) {
                    // hide text
                    if (textShowAnimator != null && textShowAnimator.isRunning()) {
                        textShowAnimator.cancel();
                    }

                    if(textHideAnimator == null || !textHideAnimator.isRunning()) {
                        textHideAnimator = HomeAnimationUtil.getProfileTextHideAnimatorSet(guideText);
                    }
                }
            } else {
                // Only views that are fully INVISIBLE are shown again, and any running marker
                // animation is cancelled before the show starts.
                if (roiView.getVisibility() == View.INVISIBLE) {
                    if (roiAnimator != null && roiAnimator.isRunning()) {
                        roiAnimator.cancel();
                    }
                    roiAnimator = HomeAnimationUtil.getProfileShowRoiAnimatorSet(roiView, roiDrawable);
                }

                if (guideText.getVisibility() == View.INVISIBLE) {
                    if (textHideAnimator != null && textHideAnimator.isRunning()) {
                        textHideAnimator.cancel();
                    }
                    if (textShowAnimator != null && textShowAnimator.isRunning()) {
                        textShowAnimator.cancel();
                    }
                    textShowAnimator = HomeAnimationUtil.getProfileTextShowAnimatorSet(guideText);
                }
            }
        }
    }

    /**
     * Stop playing ROI Vector and Remove Listeners
     */
    public void clear() {
        // The null check lets clear be called more than once; after the first call roiDrawable
        // stays null.
        if (roiDrawable != null) {
            roiDrawable.stop();
            roiDrawable.clearAnimationCallbacks();
            roiDrawable = null;
        }
    }

    /**
     * Shows the ROI and enables the guide after a delay
     */
    public void startFaceTrackingGuide() {
        // The guide stays disabled until the timer finishes, so frames in the first two seconds
        // cannot hide the marker just shown.
        roiAnimator = HomeAnimationUtil.getProfileShowRoiAnimatorSet(roiView, roiDrawable);
        resumeTimer.start();
    }

    /**
     * Stop Guide and Hide its components
     */
    public void stopFaceTrackingGuide() {
        // The timer is cancelled first so that a pending onFinish cannot re-enable a stopped
        // guide; the views are then hidden directly and every animator is cancelled.
        resumeTimer.cancel();
        guideEnabled = false;
        guideText.setVisibility(INVISIBLE);
        roiView.setVisibility(INVISIBLE);
        if (roiAnimator != null) {
            roiAnimator.cancel();
        }
        if (textHideAnimator != null) {
            textHideAnimator.cancel();
        }
        if (textShowAnimator != null) {
            textShowAnimator.cancel();
        }
    }

    /**
     * Unlike startFaceTrackingGuide, this enables the guide at once and shows nothing; visibility
     * changes wait for the next activateFaceTrackingGuide call.
     */
    public void resumeFaceTrackingGuide() {
        guideEnabled = true;
    }
}
