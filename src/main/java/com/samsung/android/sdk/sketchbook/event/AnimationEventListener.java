package com.samsung.android.sdk.sketchbook.event;

/**
 * Told of each playback event of an avatar's clips.
 */
@FunctionalInterface
public interface AnimationEventListener {
    void onAnimationEvent(SBAnimationEvent event);
}
