package com.samsung.android.sdk.sketchbook.rendering.animation;

import android.util.Pair;

import com.samsung.android.sdk.sketchbook.data.EyesLookAt;
import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;
import com.samsung.android.sdk.sketchbook.event.AnimationEventListener;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatarAnimationObjectProvider;

/**
 * Plays a face morph and body BVH pair on the avatar supplied by the
 * SBAvatarAnimationObjectProvider.
 */
public interface SBAnimController {
    /**
     * In every animation pair, first is the face morph and second is the body BVH.
     */
    void setFrameIndex(Pair<FaceMorph, Bvh> animation, int faceIdx);

    /**
     * Enables to play avatar animation.
     *
     * @param animation              Any animation set defined in AnimLib.
     */
    void setClip(Pair<FaceMorph, Bvh> animation);

    /**
     * Enables to play avatar animation with eyes look at.
     *
     * @param animation              Any animation set defined in AnimLib..
     * @param eyesLookAt             Animation information of eyes.
     */
    void setClip(Pair<FaceMorph, Bvh> animation, EyesLookAt eyesLookAt);


    /**
     * Starts playback.
     */
    void start();

    /**
     * Stops playback after playback has been stopped or paused.
     */
    void stop();

    /**
     * Pauses playback.
     */
    void pause();

    /**
     * Resumes playback if it was paused.
     */
    void resume();

    /**
     * Sets the animation play to either loop or not.
     *
     * @param loop
     *            Set to true for playback of the animation to loop.
     */
    void setLooping(boolean loop);

    /**
     * Use face keyframe only for avatar animation.
     *
     * @param enabled
     *            Set to true for using face keyframe only.
     */
    void setFaceOnly(boolean enabled);

    /**
     * Sets the provider for the 3D object of the avatar which is the target of animation.
     *
     * @param   animationObjectProvider
     *            The provider for the 3D object of the avatar which is to be animated.
     */
    void setAnimationObjectProvider(SBAvatarAnimationObjectProvider animationObjectProvider);

    /**
     * Clean up to prevent memory leak of client request
     */
    void cleanUp();

    void setAnimationEventListener(AnimationEventListener animationEventListener);

    /**
     * Playback states. PLAYBACK_COMPLETED is separate from STOPPED, so a clip that reached its end
     * can be told apart from one that was stopped.
     */
    enum State {
        IDLE,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        PLAYBACK_COMPLETED
    }
}
