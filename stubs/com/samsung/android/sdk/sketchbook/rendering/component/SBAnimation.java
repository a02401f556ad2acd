// Stand-in for the sketchbook renderer's avatar animation component: owns the avatar's animation
// controller and clip repository.
package com.samsung.android.sdk.sketchbook.rendering.component;

import com.samsung.android.sdk.sketchbook.data.SBAnimationClipRepository;
import com.samsung.android.sdk.sketchbook.rendering.animation.DefaultAnimController;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatarAnimationObjectProvider;

/**
 * The constructor gives the provider to the controller at once; cleanUp cleans the controller
 * before clearing the owner.
 */
public class SBAnimation extends SBComponent {
    private final DefaultAnimController animController;
    private final SBAnimationClipRepository animationClipRepository;

    public SBAnimation(DefaultAnimController animController, SBAnimationClipRepository repository,
            SBAvatarAnimationObjectProvider provider) {
        this.animController = animController;
        this.animationClipRepository = repository;
        animController.setAnimationObjectProvider(provider);
    }

    public DefaultAnimController getAnimController() {
        return animController;
    }

    public SBAnimationClipRepository getAnimationClipRepository() {
        return animationClipRepository;
    }

    public void stop() {
        animController.stop();
    }

    @Override
    public void cleanUp() {
        animController.cleanUp();
        super.cleanUp();
    }
}
