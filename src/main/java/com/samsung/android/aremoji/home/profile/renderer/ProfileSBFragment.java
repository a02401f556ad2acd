/*
 * Renders an emoji avatar in the sketch view's on-screen scene. It also keeps a second, off-screen
 * scene, sized to the pose thumbnail, for loading another avatar in the background. onCreateView
 * builds both scenes, sets their cameras and gives each a root object: rectObject on screen and
 * offScreenRoot off screen. loadAvatar and loadOffScreenAvatar build avatars asynchronously; their
 * callbacks replace the previous avatar, apply renderer settings, raise the camera by body type
 * and attach the avatar. The pose fields keep the last requested frame, so an avatar that finishes
 * loading later starts in that pose. Load callbacks, pose changes and setBackground use the
 * scenes, so onCreateView must run first.
 */
package com.samsung.android.aremoji.home.profile.renderer;

import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.home.profile.resource.ProfilePoseResource;
import com.samsung.android.aremoji.home.renderer.RendererSettingApplier;
import com.samsung.android.sdk.sketchbook.ResourcePathType;
import com.samsung.android.sdk.sketchbook.SBRenderingQuality;
import com.samsung.android.sdk.sketchbook.rendering.SBMeshFactory;
import com.samsung.android.sdk.sketchbook.rendering.SBOffScreenScene;
import com.samsung.android.sdk.sketchbook.rendering.SBScene;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sdk.sketchbook.util.SBInvoker;
import com.samsung.android.sdk.sketchbook.ux.SBFragment;

import java.util.concurrent.CompletableFuture;

/**
 * The ProfileSBFragment class is a rendering engine
 * which uses 2 scenes, and is in charge of
 * loading avatars(when user selects one avatar in Select Emoji Container.,
 * and changing the pose for the avatar(when user selects one pose in Select Pose Container).
 * <p>
 * One of the two scenes is a scene which does the main renderer role,
 * and the other is used to load multiple avatars and change their poses in the background.
 */

public class ProfileSBFragment extends SBFragment {

    /**
     * The sketch view's own scene, fetched anew by initMainScene.
     */
    private SBScene mainScene;
    private SBAvatar avatar;
    /**
     * Parent node for the main avatar; attachAvatar adds the avatar under it.
     */
    private SBSceneObject rectObject;
    /**
     * Last frame asked for through pose(); onAvatarLoaded applies it to each newly loaded avatar.
     */
    private String pose;
    private boolean junior;
    /**
     * True from the start of loadAvatar until its success or error callback runs.
     */
    private boolean avatarLoading = false;
    private SBOffScreenScene offScreenScene;
    private SBAvatar offScreenAvatar;
    /**
     * Parent node for the off-screen avatar inside offScreenScene.
     */
    private SBSceneObject offScreenRoot;
    /**
     * Last frame asked for through poseOffScreen(); setOffScreenAvatar plays it on each new
     * off-screen avatar.
     */
    private String offScreenPose;

    public ProfileSBFragment() {
        super();
        // The first entry of ProfilePoseResource.MAP gives the starting pose for both scenes.
        pose = ProfilePoseResource.MAP.get(0).name; //default pose
        offScreenPose = ProfilePoseResource.MAP.get(0).name; //default pose for offScreenScene
        junior = false;
    }

    public SBScene getOffScreenScene() {
        return offScreenScene;
    }

    private void setupMainCamera() {
        mainScene.getCamera().getTransform().setPosition(ProfileSBParams.DEFAULT_CAMERA_POSITION);
        mainScene.getCamera().getTransform().setRotation(ProfileSBParams.DEFAULT_CAMERA_ROTATION);
        // A 20-degree field of view is passed in radians, about 0.349.
        mainScene.getCamera().setFOV((float) Math.toRadians(20));
    }

    private void setupOffScreenCamera() {
        offScreenScene.getCamera().getTransform().setPosition(ProfileSBParams.DEFAULT_CAMERA_POSITION);
        offScreenScene.getCamera().getTransform().setRotation(ProfileSBParams.DEFAULT_CAMERA_ROTATION);
        offScreenScene.getCamera().setFOV((float) Math.toRadians(20));
    }

    /**
     * Disable the touch listener of the sketch view.
     */
    public void disableTouchListener() {
        // Removes the ProfileTouchController set by onAvatarLoaded; the next successful load
        // installs a new one.
        getSketchView().setOnTouchListener(null);
    }

    private void createOffScreenScene() {
        // Releases a scene left from an earlier onCreateView before building a new one.
        if (offScreenScene != null) {
            offScreenScene.cleanUp();
            offScreenScene = null;
        }

        // Square render target with each side from the profile_pose_size dimension, truncated to
        // whole pixels.
        offScreenScene = new SBOffScreenScene.Builder(getContext())
                .setRenderTarget(
                        (int) getResources().getDimension(R.dimen.profile_pose_size),
                        (int) getResources().getDimension(R.dimen.profile_pose_size)
                )
                .build();

        // Assumes the host context is an AppCompatActivity and ties the scene to that activity's
        // lifecycle.
        offScreenScene.setLifecycle(((AppCompatActivity) this.getContext()).getLifecycle());
        offScreenScene.setRenderingQuality(this.getContext(), SBRenderingQuality.HIGH);
    }

    private void initOffScreenRoot() {
        if (offScreenRoot != null) {
            offScreenRoot.removeFromParent();
            offScreenRoot.cleanUp();
        }
        offScreenRoot = new SBSceneObject();
        offScreenScene.addSceneObject(offScreenRoot);
    }

    private void initMainScene() {
        if (mainScene != null) {
            mainScene.cleanUp();
            mainScene = null;
        }

        // The scene comes from the sketch view, which exists only after super.onCreateView has
        // run.
        mainScene = getSketchView().getScene();
        mainScene.setFpsLimit(ProfileSBParams.MIN_RENDERING_FPS_LIMIT);
        mainScene.setRenderingQuality(this.getContext(), SBRenderingQuality.HIGH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the sketch view must exist before initMainScene, initRectObject needs
        // mainScene, and initOffScreenRoot needs offScreenScene.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initMainScene();
        setupMainCamera();
        initRectObject();

        createOffScreenScene();
        setupOffScreenCamera();
        initOffScreenRoot();

        return view;
    }

    private void initRectObject() {
        if (rectObject != null) {
            rectObject.removeFromParent();
            rectObject.cleanUp();
        }
        rectObject = new SBSceneObject();

        // A zero-size rect mesh, so rectObject acts only as a grouping node that draws nothing
        // visible of its own.
        rectObject.addChildObject(SBMeshFactory.createRect(new RectF(0, 0, 0, 0)));

        mainScene.addSceneObject(rectObject);
    }

    /**
     * Change pose of the avatar
     */
    public void pose(String frame) {
        pose = frame;
        // If no avatar has loaded yet, only the stored frame changes, and onAvatarLoaded applies
        // it later.
        if (avatar != null) {
            avatar.setFrameIndex(frame, 0);
        }
    }

    /**
     * Change pose of the OffScreen avatar
     */
    public void poseOffScreen(String frame) {
        offScreenPose = frame;
        if (offScreenAvatar != null) {
            offScreenAvatar.setFrameIndex(frame, 0);
        }
    }

    private boolean isJuniorBodyType(String packageName) {
        String bodyType = StickerUtil.getMyEmojiBodyType(packageName);
        // BOY and GIRL body types count as junior. Junior selects the junior animation clips and
        // scale 0.017 instead of 0.014.
        return Constants.MY_EMOJI_BODY_TYPE_BOY.equals(bodyType) || Constants.MY_EMOJI_BODY_TYPE_GIRL.equals(bodyType);
    }

    /**
     * Load avatar by packageName
     *
     * @param packageName - client EmojiPack packageName
     */
    public void loadAvatar(String packageName) {
        Log.i("ProfileSBFragment", "loadAvatar");
        // The junior field is updated here for the main avatar only.
        avatarLoading = true;
        junior = isJuniorBodyType(packageName);

        // The main avatar is built with a fake shadow, which the off-screen build does not
        // request.
        SBAvatar.builder()
                .setSource(
                        ResourcePathType.FILE,
                        StickerUtil.getMyEmojiGltfFilePath(packageName))
                .setAnimationMode(SBAvatar.AnimationMode.KEY_FRAME_ANIMATION)
                .setAnimationClips(junior ? ProfilePoseResource.ANIMATION_CLIPS_FOR_JUNIOR : ProfilePoseResource.ANIMATION_CLIPS_FOR_ADULT)
                .setScaleFactor(junior ? ProfileSBParams.AVATAR_SCALE_FACTOR_FOR_JUNIOR : ProfileSBParams.AVATAR_SCALE_FACTOR_FOR_ADULT)
                .setFakeShadowEnabled(true)
                .build(getContext())
                .thenAccept(this::onAvatarLoaded)
                .exceptionally(this::onAvatarLoadError);
    }

    /**
     * Load the avatar into the off-screen scene
     */
    public CompletableFuture<Void> loadOffScreenAvatar(String packageName) {
        // Completed only after the avatar is attached; a load failure is logged and completes this
        // future exceptionally.
        CompletableFuture<Void> future = new CompletableFuture<>();
        // Kept local so a background load never changes the main avatar's junior flag or
        // avatarLoading.
        boolean juniorType = isJuniorBodyType(packageName);

        SBAvatar.builder()
                .setSource(
                        ResourcePathType.FILE,
                        StickerUtil.getMyEmojiGltfFilePath(packageName))
                .setAnimationMode(SBAvatar.AnimationMode.KEY_FRAME_ANIMATION)
                .setAnimationClips(juniorType ? ProfilePoseResource.ANIMATION_CLIPS_FOR_JUNIOR : ProfilePoseResource.ANIMATION_CLIPS_FOR_ADULT)
                .setScaleFactor(juniorType ? ProfileSBParams.AVATAR_SCALE_FACTOR_FOR_JUNIOR : ProfileSBParams.AVATAR_SCALE_FACTOR_FOR_ADULT)
                .build(getContext())
                .thenAccept(sbAvatar -> this.onOffScreenAvatarLoaded(future, sbAvatar))
                .exceptionally(e -> {
                    // Fails the returned future first, then logs; the null return only ends the
                    // exceptionally stage.
                    future.completeExceptionally(e);
                    return onOffScreenAvatarLoadError(e);
                });
        return future;
    }

    private void onAvatarLoaded(SBAvatar avatar) {
        Log.i("ProfileSBFragment", "onAvatarLoaded - start : " + this.avatar);
        // The previous avatar is removed and cleaned up before the new one takes its place, so
        // only one main avatar is attached.
        clearAvatar();
        this.avatar = avatar;

        RendererSettingApplier.getInstance().applyRendererSetting(this.getContext(), mainScene, this.avatar);
        this.avatar.getTransform().setPosition(ProfileSBParams.DEFAULT_AVATAR_POSITION_X, ProfileSBParams.DEFAULT_AVATAR_POSITION_Y, ProfileSBParams.DEFAULT_AVATAR_POSITION_Z);
        // Camera Y comes from the body type: kids get 220 / 160 = 1.375, all others 320 / 160 =
        // 2.0. X and Z are set to 0, replacing the default Z of 5 while the avatar sits at Z -2.5.
        mainScene.getCamera().getTransform().setPosition(0, ProfileSBParams.getCameraZoomInPositionYByBodyType(avatar.getBodyType()), 0);
        avatar.setFrameIndex(pose, 0);
        // Attaching is deferred through SBInvoker by DEFAULT_DELAY_BEFORE_SHOWING (30), after
        // settings, position and pose are applied.
        SBInvoker.invoke(this::attachAvatar, ProfileSBParams.DEFAULT_DELAY_BEFORE_SHOWING);

        // A new controller is bound to this avatar and the main camera on each successful load.
        ProfileTouchController controller = new ProfileTouchController(getContext(), avatar, mainScene.getCamera());
        getSketchView().setOnTouchListener(controller);
        avatarLoading = false;
        Log.i("ProfileSBFragment", "onAvatarLoaded - end");
    }

    private Void onAvatarLoadError(Throwable e) {
        Log.e("ProfileSBFragment", "Unable to load avatar", e);
        avatarLoading = false;
        return null;
    }

    private static Void onOffScreenAvatarLoadError(Throwable e) {
        Log.e("ProfileSBFragment", "Unable to get avatar", e);
        return null;
    }

    private void onOffScreenAvatarLoaded(CompletableFuture<Void> future, SBAvatar avatar) {
        setOffScreenAvatar(avatar);
        future.complete(null);
    }

    private void attachAvatar() {
        Log.i("ProfileSBFragment", "addChildObject");
        // Removing before adding keeps the avatar a single child of rectObject even if attach runs
        // twice.
        rectObject.removeChildObject(avatar);
        rectObject.addChildObject(avatar);
    }

    private void setOffScreenAvatar(SBAvatar avatar) {
        // The previous off-screen avatar is detached and cleaned up before being replaced.
        if (offScreenAvatar != null) {
            offScreenAvatar.removeFromParent();
            offScreenAvatar.cleanUp();
        }
        offScreenAvatar = avatar;

        RendererSettingApplier.getInstance().applyRendererSetting(this.getContext(), offScreenScene, offScreenAvatar);
        offScreenAvatar.getTransform().setPosition(ProfileSBParams.DEFAULT_AVATAR_POSITION_X, ProfileSBParams.DEFAULT_AVATAR_POSITION_Y, ProfileSBParams.DEFAULT_AVATAR_POSITION_Z);
        offScreenScene.getCamera().getTransform().setPosition(0, ProfileSBParams.getCameraZoomInPositionYByBodyType(avatar.getBodyType()), 0);

        // The off-screen avatar plays the pose as an animation, while the main avatar is set to
        // frame index 0 of its pose.
        offScreenAvatar.playAnimation(offScreenPose);
        offScreenRoot.addChildObject(offScreenAvatar);
        // A clear colour of 0x00000000 has zero alpha, so the off-screen render has a transparent
        // background.
        offScreenScene.getCamera().setClearColor(0x00000000);
    }

    public void clearAvatar() {
        if (avatar != null) {
            avatar.removeFromParent();
            avatar.cleanUp();
            avatar = null;
        }
    }

    public boolean isActivated() {
        // True once a main avatar has loaded, until clearAvatar runs.
        return avatar != null;
    }

    public boolean isAvatarLoading() {
        return avatarLoading;
    }

    public void setBackground(int color) {
        // Uses mainScene, so it fails if called before onCreateView.
        mainScene.getCamera().setClearColor(color);
    }
}
