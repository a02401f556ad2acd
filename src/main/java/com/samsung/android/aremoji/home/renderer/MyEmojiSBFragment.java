/*
 * Renders a single avatar over a randomly chosen background and drives its animations from idle,
 * tap and confetti clip sets. onCreateView sets up the scene, the camera and a fresh scene root,
 * and it must run before loading because the later steps use those fields. loadMyEmoji starts an
 * asynchronous avatar build whose result goes to onAvatarLoaded, which positions the avatar and
 * camera, installs the touch, animation-completion and pick listeners, and then notifies the
 * registered listener. The isAvatarLoading and isLoadingFinished flags block overlapping loads and
 * tell onResume whether there is an avatar to animate, while mIsResume decides whether animation
 * starts right after a load.
 */
package com.samsung.android.aremoji.home.renderer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.RandomUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.home.interfaces.EmojiGestureEventListener;
import com.samsung.android.aremoji.home.interfaces.SBRendererInterface;
import com.samsung.android.aremoji.home.util.HomeUtil;
import com.samsung.android.sdk.sketchbook.ResourcePathType;
import com.samsung.android.sdk.sketchbook.SBRenderingQuality;
import com.samsung.android.sdk.sketchbook.data.SBAnimationSource;
import com.samsung.android.sdk.sketchbook.event.SBAnimationEvent;
import com.samsung.android.sdk.sketchbook.rendering.SBScene;
import com.samsung.android.sdk.sketchbook.rendering.SBTexture;
import com.samsung.android.sdk.sketchbook.rendering.SBView;
import com.samsung.android.sdk.sketchbook.rendering.component.SBAnimation;
import com.samsung.android.sdk.sketchbook.rendering.component.SBSkinRenderer;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBCamera;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sdk.sketchbook.util.SBInvoker;
import com.samsung.android.sdk.sketchbook.ux.SBFragment;

import java.util.Arrays;
import java.util.List;

public class MyEmojiSBFragment extends SBFragment implements SBRendererInterface {
    private static final String TAG = "MyEmojiSBFragment";
    /**
     * Pool of idle clips, drawn from after each completed clip and on resume; the entry is chosen
     * by an index from RandomUtil.nextInt(size).
     */
    private static final List<String> RANDOM_ANIMATION_CLIP_FOR_IDLE = Arrays.asList
            ("Idle01", "Idle04", "Idle05", "Idle06");
    private static final List<String> RANDOM_ANIMATION_CLIP_FOR_TAP_BODY = Arrays.asList
            ("TapBody01", "TapBody02", "TapBody03");
    private static final List<String> RANDOM_ANIMATION_CLIP_FOR_TAP_HEAD = Arrays.asList
            ("TapHead01", "TapHead03");
    private static final List<String> RANDOM_ANIMATION_CLIP_FOR_TAP_LEG = Arrays.asList
            ("TapLeg02", "TapLeg04");

    /**
     * Played instead of an idle clip when a load finishes while resumed and
     * setConfettiAnimationStarted(true) has been called.
     */
    private static final String ANIMATION_CLIP_FOR_CONFETTI = "Confetti";

    private SBView mSketchView;
    private SBScene scene;
    private SBCamera mCamera;
    private SBSceneObject mSceneRoot;
    private SBRendererInterface.SBFragmentListener mListener = null;
    // Use only single avatar
    private SBAvatar avatar;
    /**
     * True from the start of loadMyEmoji until onAvatarLoaded finishes setup or the build fails;
     * while it is true, new load requests are ignored.
     */
    private boolean isAvatarLoading = false;
    /**
     * Becomes true only after an avatar is fully set up, and is reset at the start of each new
     * load.
     */
    private boolean isLoadingFinished = false;
    /**
     * Index into EMOJI_HOME_BACKGROUND_DRAWABLE chosen in onCreateView and reported by
     * getBackgroundIndex.
     */
    private int bgRandomIndex;
    /**
     * True between onResume and onPause; read when a load finishes to decide whether to start
     * animating.
     */
    private boolean mIsResume = false;
    private boolean isConfettiAnimationStarted = false;
    private String mLoadingPackageName;

    /**
     * Sends rotate and zoom gestures to analytics, with the direction or type value converted to a
     * string.
     */
    private final EmojiGestureEventListener emojiGestureEventListener =
            new EmojiGestureEventListener() {
                @Override
                public void onEmojiRotated(int direction) {
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_ROTATE_EMOJI,
                            Integer.toString(direction));
                }

                @Override
                public void onEmojiZoomChanged(int type) {
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_RESIZE_EMOJI,
                            Integer.toString(type));
                }
            };

    private void onAvatarLoaded(SBAvatar avatar) {
        // A result that arrives when no load is pending is dropped, so the avatar changes only in
        // answer to a loadMyEmoji call.
        if (!isAvatarLoading) {
            return;
        }
        Log.d(TAG, "onAvatarLoaded");
        // Detaches and cleans up any previous avatar and its touch listener before the new one
        // takes its place.
        clearMyEmoji();
        this.avatar = avatar;

        RendererSettingApplier.getInstance().applyRendererSetting(getContext(), scene, avatar);

        avatar.getTransform().setPosition(RendererParams.DEFAULT_AVATAR_POSITION_X,
                RendererParams.DEFAULT_AVATAR_POSITION_Y, RendererParams.DEFAULT_AVATAR_POSITION_Z);

        // The camera height and distance come from the avatar's body type.
        mCamera.getTransform().setPosition(
                0.0f,
                RendererParams.getCameraPositionYByBodyType(avatar.getBodyType()),
                RendererParams.getCameraPositionZByBodyType(avatar.getBodyType())
        );

        avatar.getComponent(SBAnimation.class).getAnimController()
                .setRenderQueue(getSketchView().getScene().getRenderQueue());
        // When paused, no clip is started here; onResume starts an idle clip later because
        // isLoadingFinished is already true by then.
        if (mIsResume) {
            if (isConfettiAnimationStarted) {
                playAnimation(ANIMATION_CLIP_FOR_CONFETTI);
            } else {
                playIdleAnimation();
            }
        }

        // Attach the avatar to the scene root after a short delay
        SBInvoker.invoke(() -> mSceneRoot.addChildObject(avatar), RendererParams.DEFAULT_DELAY_BEFORE_SHOWING);

        // A new touch controller is bound to this avatar and camera; clearMyEmoji removes it again
        // by clearing the touch listener.
        MyEmojiTouchController emojiTouchController = new MyEmojiTouchController(
                getContext(), avatar, mSketchView, mCamera, emojiGestureEventListener);
        mSketchView.setOnTouchListener(emojiTouchController);

        // The flags change before the listener is notified, so a callback that calls
        // isLoadingFinished sees true.
        isAvatarLoading = false;
        isLoadingFinished = true;
        // After any completed clip, whether idle, tap or confetti, another random idle clip
        // starts, so the avatar keeps moving.
        avatar.setAnimationEventListener(sbAnimationEvent -> {
            if (sbAnimationEvent.getEventType() == SBAnimationEvent.EventType.PLAYBACK_COMPLETED) {
                playIdleAnimation();
            }
        });
        avatar.setAvatarPickEventListener(pickEvent -> {
            // TOP picks from the body clips, HEAD from the head clips and BOTTOM from the leg
            // clips, and each tap logs an analytics event; any other collider type is only logged
            // as an error.
            switch (pickEvent.getColliderType()) {
                case TOP:
                    playRandomAnimation(RANDOM_ANIMATION_CLIP_FOR_TAP_BODY);
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_PLAY_ANIMATION,
                            SamsungAnalyticsLogIdMap.STUDIO_MAIN_CHANGE_BODY_MOTION_OF_MY_EMOJI_BODY);
                    break;
                case HEAD:
                    playRandomAnimation(RANDOM_ANIMATION_CLIP_FOR_TAP_HEAD);
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_PLAY_ANIMATION,
                            SamsungAnalyticsLogIdMap.STUDIO_MAIN_CHANGE_BODY_MOTION_OF_MY_EMOJI_HEAD);
                    break;
                case BOTTOM:
                    playRandomAnimation(RANDOM_ANIMATION_CLIP_FOR_TAP_LEG);
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_PLAY_ANIMATION,
                            SamsungAnalyticsLogIdMap.STUDIO_MAIN_CHANGE_BODY_MOTION_OF_MY_EMOJI_LEG);
                    break;
                default:
                    Log.e(TAG, "pickResult not available!");
            }
        });

        if (mListener != null) {
            // Reports the package name recorded when this load began.
            mListener.onEmojiLoadFinished(mLoadingPackageName);
        }
    }

    private void playAnimation(String animationClip) {
        // Does nothing while no avatar is loaded, for example during a pending load or after
        // clearMyEmoji.
        if (this.avatar != null) {
            this.avatar.playAnimation(animationClip);
        }
    }

    private void playRandomAnimation(List<String> animationClips) {
        String animationClip = animationClips.get(
                RandomUtil.nextInt(animationClips.size()));
        playAnimation(animationClip);
    }

    @Override
    public void clearMyEmoji() {
        // The avatar is detached from the scene before its resources are cleaned up, and then the
        // reference is cleared.
        if (this.avatar != null) {
            this.avatar.removeFromParent();
            this.avatar.cleanUp();
            this.avatar = null;
        }

        // Runs even when there is no avatar, so mSketchView must already be set by onCreateView.
        mSketchView.setOnTouchListener(null);
    }

    @Override
    public void loadMyEmoji(String packageName, String source, String bodyType, ResourcePathType resourcePathType) {
        // A second request made while a load is pending is dropped, not queued, so its package
        // name and source are not used.
        if (isAvatarLoading) {
            return;
        }
        Log.d(TAG, "loadAvatar");
        clearMyEmoji();

        isAvatarLoading = true;
        isLoadingFinished = false;
        mLoadingPackageName = packageName;

        // Use AvatarBuilder to create an avatar
        SBAvatar.Builder builder = SBAvatar.builder()
                // Set the avatar reciepe with specifying resource path type
                .setSource(resourcePathType, source)
                .setAnimationMode(SBAvatar.AnimationMode.PHYSICS_ANIMATION);

        List<SBAnimationSource> animationClips;
        // Boy and girl body types get the junior clip set, and any other value, null included,
        // gets the default set; the constant is the receiver of equals, so a null bodyType is
        // allowed.
        if (Constants.MY_EMOJI_BODY_TYPE_BOY.equals(bodyType) || Constants.MY_EMOJI_BODY_TYPE_GIRL.equals(bodyType)) {
            animationClips = RendererParams.DEFAULT_ANIMATION_CLIPS_FOR_JUNIOR;
        } else {
            animationClips = RendererParams.DEFAULT_ANIMATION_CLIPS;
        }

        // The build runs asynchronously: success goes to onAvatarLoaded, while failure is logged
        // and clears isAvatarLoading so a later load can start, and isLoadingFinished stays false.
        builder
                .setAnimationClips(animationClips)
                .setScaleFactor(RendererParams.DEFAULT_AVATAR_SCALE_FACTOR)
                .setFakeShadowEnabled(true)
                .build(this.getContext())
                .thenAccept(avatar -> {
                    onAvatarLoaded(avatar);
                }).exceptionally(e -> {
            Log.e(TAG, "Unable to load avatar", e);
            isAvatarLoading = false;
            return null;
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        List<Integer> backgrounds = RendererParams.EMOJI_HOME_BACKGROUND_DRAWABLE;
        // The background is chosen once each time the view is created and kept in bgRandomIndex.
        bgRandomIndex = RandomUtil.nextInt(backgrounds.size());
        Bitmap backgroundBitmap = HomeUtil.getBitmap(this.getContext(), backgrounds.get(bgRandomIndex));
        mSketchView = getSketchView();
        scene = mSketchView.getScene();
        scene.setFpsLimit(RendererParams.MAX_RENDERING_FPS_LIMIT);

        scene.setRenderingQuality(this.getContext(), SBRenderingQuality.HIGH);

        scene.setBackgroundTexture(SBTexture.create(backgroundBitmap));

        mCamera = scene.getCamera();
        mCamera.getTransform().setPosition(RendererParams.DEFAULT_CAMERA_POSITION);
        mCamera.getTransform().setRotation(RendererParams.DEFAULT_CAMERA_ROTATION);
        // A 20-degree field of view, converted to radians for the camera.
        mCamera.setFOV((float) Math.toRadians(20.0));

        // When the view is created again, the old root and its children are detached and cleaned
        // up before a new root is added.
        if (mSceneRoot != null) {
            mSceneRoot.removeFromParent();
            mSceneRoot.cleanUp();
        }
        mSceneRoot = new SBSceneObject();
        scene.addSceneObject(mSceneRoot);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        mIsResume = false;
        if (avatar != null) {
            // Animation is stopped instead of paused, and onResume starts a fresh idle clip.
            avatar.getComponent(SBAnimation.class).stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        mIsResume = true;
        // Only a finished load is animated here; a pending load starts its own clip in
        // onAvatarLoaded.
        if (isLoadingFinished) {
            playIdleAnimation();
        }
    }

    private void playIdleAnimation() {
        playRandomAnimation(RANDOM_ANIMATION_CLIP_FOR_IDLE);
    }

    public int getBackgroundIndex() {
        return bgRandomIndex;
    }

    @Override
    public boolean isLoadingFinished() {
        return isLoadingFinished;
    }

    /**
     * Read only in onAvatarLoaded, so it affects only loads that finish after it is set.
     */
    public void setConfettiAnimationStarted(boolean confettiAnimationStarted) {
        isConfettiAnimationStarted = confettiAnimationStarted;
    }

    public void setLayoutHeight(int newLayoutHeight, int delayMillis) {
        // Runs after delayMillis. The viewport offset is screenHeight minus newLayoutHeight, so a
        // 2400-pixel screen with a 1600 layout gives an offset of 800, and a 1080 width gives an
        // aspect of 1080/1600 = 0.675.
        SBInvoker.invoke(() -> {
            int newWidth = mSketchView.getWidth();
            int screenHeight = ScreenUtil.getScreenHeightPixels(getContext());
            mCamera.setViewport(0, screenHeight - newLayoutHeight, newWidth, newLayoutHeight);
            mCamera.setAspect((float) newWidth / newLayoutHeight);
            if (avatar != null) {
                avatar.getComponent(SBSkinRenderer.class).onSceneUpdated(mSketchView.getScene());
            }
        }, delayMillis);
    }

    public void setMinimumFpsLimit(boolean isMinimum) {
        // Switches between the minimum and maximum frame-rate limits that the rest of the fragment
        // uses.
        mSketchView.getScene().setFpsLimit(isMinimum ? RendererParams.MIN_RENDERING_FPS_LIMIT
                : RendererParams.MAX_RENDERING_FPS_LIMIT);
    }

    @Override
    public void setSBFragmentListener(SBRendererInterface.SBFragmentListener sbFragmentListener) {
        this.mListener = sbFragmentListener;
    }
}
