// Stand-in for the sketchbook renderer's avatar: a scene object built from the avatar's glTF
// (through SBLoader and the SXR scene loader stand-in), with its editor attributes (avatarPref.json
// beside the model), animation clips and components. Playback runs through the SDK's animation
// controllers; picking is reported by collider.
package com.samsung.android.sdk.sketchbook.rendering.sceneobject;

import android.content.Context;
import android.util.Pair;

import com.samsung.android.sdk.sketchbook.ResourcePathType;
import com.samsung.android.sdk.sketchbook.data.AvatarEditorAttribute;
import com.samsung.android.sdk.sketchbook.data.SBAnimationClipRepository;
import com.samsung.android.sdk.sketchbook.data.SBAnimationSource;
import com.samsung.android.sdk.sketchbook.event.AnimationEventListener;
import com.samsung.android.sdk.sketchbook.rendering.SBFaceMesh;
import com.samsung.android.sdk.sketchbook.rendering.SBSkeleton;
import com.samsung.android.sdk.sketchbook.rendering.animation.DefaultAnimController;
import com.samsung.android.sdk.sketchbook.rendering.animation.SBKeyFrameAnimController;
import com.samsung.android.sdk.sketchbook.rendering.animation.SBPhysicsAnimController;
import com.samsung.android.sdk.sketchbook.rendering.component.SBAnimation;
import com.samsung.android.sdk.sketchbook.rendering.component.SBSkinRenderer;
import com.samsung.android.sdk.sketchbook.rendering.component.SBSkinnedMeshRenderer;
import com.samsung.android.sdk.sketchbook.util.SBUtils;
import com.samsung.android.sdk.sketchbook.util.loader.SBLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * build() loads the model with a blocking call, so the future it returns is already complete. A
 * missing source, or a RuntimeException while loading, completes the future exceptionally. The
 * constructor reuses the loaded node and applies the uniform scale. It adds the skinned-mesh
 * renderer before it reads getSkeleton, since the skeleton comes from that component. The fake
 * shadow is added only when it is enabled and a root bone exists. The animation mode picks the
 * key-frame controller (the default) or the physics one. makeCopy builds again from the same
 * builder, so builder changes made later carry over.
 */
public class SBAvatar extends SBSceneObject implements SBAvatarAnimationObjectProvider {
    public enum BodyType {
        MALE,
        FEMALE,
        KID_MALE,
        KID_FEMALE
    }

    public enum AnimationMode {
        PHYSICS_ANIMATION,
        KEY_FRAME_ANIMATION
    }

    @FunctionalInterface
    public interface AvatarPickEventListener {
        void onAvatarPicked(SBAvatarPickEvent pickEvent);
    }

    private final Context context;
    private final Builder builder;
    private final AvatarEditorAttribute editorAttribute;
    private AvatarPickEventListener avatarPickEventListener;

    private SBAvatar(Context context, Builder builder, SBSceneObject loaded, AvatarEditorAttribute editorAttribute) {
        super(loaded.getNativeObject());
        this.context = context;
        this.builder = builder;
        this.editorAttribute = editorAttribute;
        setExtensions(loaded.getExtensions());
        getTransform().setScale(builder.scaleFactor, builder.scaleFactor, builder.scaleFactor);

        addComponent(new SBSkinnedMeshRenderer(context, this, false));
        addComponent(new SBSkinRenderer(context, this));
        final DefaultAnimController controller = builder.animationMode == AnimationMode.KEY_FRAME_ANIMATION
                ? new SBKeyFrameAnimController() : new SBPhysicsAnimController();
        addComponent(new SBAnimation(controller, new SBAnimationClipRepository(context, builder.animationClips), this));

        final SBSkeleton skeleton = getSkeleton();
        if (builder.fakeShadowEnabled && skeleton != null && skeleton.getRootBone() != null) {
            addChildObject(SBFakeShadow.builder().setSource(context, null).setSkeleton(skeleton).build());
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public BodyType getBodyType() {
        final BodyType bodyType = editorAttribute == null ? null : editorAttribute.getBodyType();
        return bodyType == null ? BodyType.MALE : bodyType;
    }

    public AvatarEditorAttribute getEditorAttribute() {
        return editorAttribute;
    }

    public SBAnimationClipRepository getAnimationClipRepository() {
        final SBAnimation animation = getComponent(SBAnimation.class);
        return animation == null ? null : animation.getAnimationClipRepository();
    }

    private DefaultAnimController getAnimController() {
        return getComponent(SBAnimation.class).getAnimController();
    }

    public void playAnimation(String clipName) {
        playAnimation(clipName, false);
    }

    public void playAnimation(String clipName, boolean loop) {
        final SBAnimationClipRepository repository = getAnimationClipRepository();
        final DefaultAnimController controller = getAnimController();
        controller.setClip(new Pair<>(repository.getFaceAnimationClip(clipName),
                repository.getBodyAnimationClip(clipName)));
        controller.setLooping(loop);
        controller.start();
    }

    public void setFrameIndex(String clipName, int frameIndex) {
        final SBAnimationClipRepository repository = getAnimationClipRepository();
        getAnimController().setFrameIndex(new Pair<>(repository.getFaceAnimationClip(clipName),
                repository.getBodyAnimationClip(clipName)), frameIndex);
    }

    public void setAnimationEventListener(AnimationEventListener listener) {
        getAnimController().setAnimationEventListener(listener);
    }

    public void setAvatarPickEventListener(AvatarPickEventListener listener) {
        avatarPickEventListener = listener;
    }

    /**
     * Reports a tap on the given collider to the pick listener; false when nobody listens.
     */
    public boolean dispatchPick(SBAvatarPickEvent.ColliderType colliderType) {
        if (avatarPickEventListener == null) {
            return false;
        }
        avatarPickEventListener.onAvatarPicked(new SBAvatarPickEvent(this, colliderType));
        return true;
    }

    public void setVisibilityMaskRecursive(long mask, long bits) {
        SBUtils.setVisibilityMaskRecursive(this, mask, bits);
    }

    public CompletableFuture<SBAvatar> makeCopy() {
        return builder.build(context);
    }

    @Override
    public SBSkeleton getSkeleton() {
        final SBSkinnedMeshRenderer renderer = getComponent(SBSkinnedMeshRenderer.class);
        return renderer == null ? null : renderer.getSkeleton();
    }

    @Override
    public SBFaceMesh getFaceMesh() {
        final SBSkinnedMeshRenderer renderer = getComponent(SBSkinnedMeshRenderer.class);
        return renderer == null ? null : renderer.getFaceMesh();
    }

    public static class Builder {
        private ResourcePathType pathType = ResourcePathType.ASSET;
        private String source;
        private AnimationMode animationMode = AnimationMode.KEY_FRAME_ANIMATION;
        private List<SBAnimationSource> animationClips = Collections.emptyList();
        private float scaleFactor = 1f;
        private boolean fakeShadowEnabled;

        private Builder() {
        }

        public Builder setSource(ResourcePathType pathType, String source) {
            this.pathType = pathType;
            this.source = source;
            return this;
        }

        public Builder setAnimationMode(AnimationMode animationMode) {
            this.animationMode = animationMode;
            return this;
        }

        public Builder setAnimationClips(List<SBAnimationSource> animationClips) {
            this.animationClips = new ArrayList<>(animationClips);
            return this;
        }

        public Builder setScaleFactor(float scaleFactor) {
            this.scaleFactor = scaleFactor;
            return this;
        }

        public Builder setFakeShadowEnabled(boolean enabled) {
            this.fakeShadowEnabled = enabled;
            return this;
        }

        public Builder setRenderTarget(int width, int height) {
            return this;
        }

        /**
         * Loads the model and completes with the avatar, or exceptionally when the model cannot
         * be read.
         */
        public CompletableFuture<SBAvatar> build(Context context) {
            final CompletableFuture<SBAvatar> future = new CompletableFuture<>();
            try {
                if (source == null) {
                    throw new IllegalArgumentException("avatar source is not set");
                }
                final SBSceneObject loaded = (pathType == ResourcePathType.FILE
                        ? SBLoader.loadFile(context, source) : SBLoader.loadAsset(context, source)).blockingGet();
                final String prefPath = SBUtils.getDirPath(source) + "avatarPref.json";
                final AvatarEditorAttribute attribute = pathType == ResourcePathType.FILE
                        ? SBLoader.loadObjectFromFileJson(prefPath, AvatarEditorAttribute.class)
                        : SBLoader.loadObjectFromAssetJson(context, prefPath, AvatarEditorAttribute.class);
                future.complete(new SBAvatar(context, this, loaded, attribute));
            } catch (RuntimeException e) {
                future.completeExceptionally(e);
            }
            return future;
        }
    }
}
