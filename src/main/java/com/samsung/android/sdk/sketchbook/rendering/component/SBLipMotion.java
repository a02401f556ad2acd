package com.samsung.android.sdk.sketchbook.rendering.component;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.data.morph.FaceMorphLipMotion;
import com.samsung.android.speex.SPEEX;

/**
 * Drives facial animation through a per-instance SPEEX object, using audio, timed phonemes or text
 * as input.
 */
public class SBLipMotion extends SBComponent {

    public enum SBLipMotionError {
        MODEL_LOAD_ERROR;
    }

    public interface AvatarExpressionListener {

        /**
         * This callback is triggered when Avatar expression has been loaded successfully.
         */
        void onAvatarExpressionReady();

        /**
         * Provides detailed errors when Avatar expression is not successfully loaded
         *
         * @param sbLipMotionError is the enum state that specifies the error when loading Avatar expression not successful
         */
        void onAvatarExpressionError(SBLipMotionError sbLipMotionError);
    }

    private SPEEX speex;
    private Context context;
    private String bodyAnimationName;
    private AvatarExpressionListener avatarExpressionListener;
    private FaceMorphLipMotion faceAnimationClip;

    private SPEEX.RuntimeKeyFramesListener keyFramesListener;

    public SBLipMotion(final Context context) {
        // The listener overrides no methods, so key frames reported through it are not kept by
        // this class.
        keyFramesListener = new SPEEX.RuntimeKeyFramesListener() {
        };
        this.context = context;
        speex = new SPEEX(context);
        // Registered once, in the constructor. Each SBLipMotion owns its own SPEEX instance.
        speex.registerCBForKeyFrames(keyFramesListener);
    }

    /**
     * Returns SPEEX library version.
     *
     * @return SPEEX library version
     */
    public String getVersion() {
        return speex.getVersion();
    }

    /**
     * Registers the listener for Avatar expression loading results.
     *
     * @param listener is AvatarExpressionListener
     */
    public void registerCBForAvatarExpression(
            final AvatarExpressionListener listener) {

        // Replaces any earlier listener.
        avatarExpressionListener = listener;
    }

    /**
     * Only cloth is stored, as bodyAnimationName; emotion and skinTone are ignored.
     */
    public void setExtraExpression(final String emotion, final String cloth, final String skinTone) {

        bodyAnimationName = cloth;

    }

    /**
     * Sets whether avatar emotion effects are enabled.
     *
     * @param enable is controlled to add avatar emotions extra effects
     */
    public void enableAvatarEmotions(final Boolean enable) {
        speex.enableAvatarEmotions(enable);
    }

    /**
     * This interface method sets avatar emotion.
     *
     * @param emotion is the avatar emotion
     */
    public void setAvatarEmotion(final String emotion) {

        speex.setAvatarEmotion(emotion);
    }

    /**
     * This interface method sets audio input to generate facial animations.
     *
     * @param fileName is a string representation of a file path
     */
    public void setAudio(final String fileName) {

        // The lip-motion morph target is set before every audio and phoneme input. setText sets no
        // target.
        speex.setFaceMorphTarget(FaceMorphLipMotion.getFaceMorphTarget());
        speex.setAudio(fileName);
    }

    /**
     * This interface method sets timed phonemes input to generate facial animations.
     *
     * @param timedPhonemes is the timed phonemes input
     */
    public void setTimedPhonemes(final String timedPhonemes) {

        speex.setFaceMorphTarget(FaceMorphLipMotion.getFaceMorphTarget());

        // Note: passing empty string instead of text
        speex.setTimedPhonemes(timedPhonemes, "");
    }

    /**
     * This interface method sets timed phonemes input to generate facial animations.
     *
     * @param timedPhonemes is the timed phonemes input
     * @param text          is a string representation of text
     */
    public void setTimedPhonemes(final String timedPhonemes, final String text) {

        // Same as the one-argument overload, but the text is passed through.
        speex.setFaceMorphTarget(FaceMorphLipMotion.getFaceMorphTarget());
        speex.setTimedPhonemes(timedPhonemes, text);
    }

    /**
     * This interface method sets text input to generate facial animations.
     *
     * @param text is a string representation of text
     */
    public void setText(final String text) {

        // Passes the text straight to SPEEX; no morph target is set here.
        speex.setText(text);
    }

    public FaceMorphLipMotion getFaceAnimationClip() {
        return faceAnimationClip;
    }

    public String getBodyAnimationName() {
        return bodyAnimationName;
    }
}
