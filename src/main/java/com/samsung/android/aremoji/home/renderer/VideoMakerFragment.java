/*
 * Renders a loaded avatar twice: one copy in the fragment's own scene loops the chosen template
 * with camera moves, a background wall and BGM, and a second copy under a separate root is drawn
 * by a VideoMakerRecorder to save a video. loadMyEmoji builds the avatar asynchronously, and
 * onAvatarLoaded copies it for off-screen use. setAssetData then registers the template's
 * animation on both copies and loads two CameraWork instances, one for each scene.
 * preStartRecording must run after both loads; it pauses on-screen playback, builds the recorder
 * and its wall, and starts recording once the background is ready. Flags such as isAvatarLoading,
 * isResume and isGalleryBg are shared across these paths and decide which animation, wall and
 * sound run.
 */
package com.samsung.android.aremoji.home.renderer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.home.interfaces.SBRendererInterface;
import com.samsung.android.aremoji.home.interfaces.VideoMakerEmojiGestureEventListener;
import com.samsung.android.aremoji.home.interfaces.VideoMakerEventListener;
import com.samsung.android.aremoji.home.interfaces.VideoMakerRecorder;
import com.samsung.android.aremoji.home.item.VideoMakerAssetItem;
import com.samsung.android.aremoji.home.media.AudioPlayerManager;
import com.samsung.android.aremoji.home.media.MediaPlayerManager;
import com.samsung.android.aremoji.home.recorder.VideoMakerRecorderImpl;
import com.samsung.android.aremoji.home.recorder.VideoMakerRecorderProfile;
import com.samsung.android.aremoji.home.util.HomeUtil;
import com.samsung.android.sdk.sketchbook.ResourcePathType;
import com.samsung.android.sdk.sketchbook.SBRenderingQuality;
import com.samsung.android.sdk.sketchbook.data.SBAnimationSource;
import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;
import com.samsung.android.sdk.sketchbook.event.SBAnimationEvent;
import com.samsung.android.sdk.sketchbook.rendering.SBDrawFrameListener;
import com.samsung.android.sdk.sketchbook.rendering.SBEnvironment;
import com.samsung.android.sdk.sketchbook.rendering.SBScene;
import com.samsung.android.sdk.sketchbook.rendering.SBSurfaceTexture;
import com.samsung.android.sdk.sketchbook.rendering.SBTexture;
import com.samsung.android.sdk.sketchbook.rendering.SBView;
import com.samsung.android.sdk.sketchbook.rendering.animation.SBAnimController;
import com.samsung.android.sdk.sketchbook.rendering.component.SBAnimation;
import com.samsung.android.sdk.sketchbook.rendering.component.SBSkinRenderer;
import com.samsung.android.sdk.sketchbook.rendering.light.SBDirectionalLight;
import com.samsung.android.sdk.sketchbook.rendering.light.SBLight;
import com.samsung.android.sdk.sketchbook.rendering.light.SBPointLight;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBCamera;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBPlane;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sdk.sketchbook.util.SBInvoker;
import com.samsung.android.sdk.sketchbook.ux.SBFragment;

import io.reactivex.disposables.Disposable;

import java.util.function.Consumer;

public class VideoMakerFragment extends SBFragment implements SBRendererInterface {
    private static final String TAG = VideoMakerFragment.class.getSimpleName();

    /**
     * Set in onCreateView; clearMyEmoji, stopOnScreenAnimation and the wall methods dereference it
     * without a null check, so they need the view to exist.
     */
    private SBView sketchView;
    private SBScene scene;
    private Activity activity;
    private SBCamera camera;
    /**
     * Parent of the on-screen avatar inside the fragment's scene; createSceneObject replaces it on
     * every loadMyEmoji.
     */
    private SBSceneObject sceneRoot;
    /**
     * Parent of the off-screen avatar; it is never added to the on-screen scene and is handed to
     * the recorder profile in createVideoRecorder.
     */
    private SBSceneObject offScreenSceneRoot;
    private SBAvatar avatar;
    private SBAvatar offScreenAvatar;
    private SBPlane wall = null;
    private SBPlane offscreenWall = null;
    private String galleryBGFilePath;
    /**
     * Taken from the off-screen avatar in preStartRecording; prepareLiveAnimation does nothing
     * while it is null, and the recorder's onStarted starts it.
     */
    private SBAnimController animController = null;

    /**
     * Two separate CameraWork objects are loaded from the same prop file so the live preview and
     * the recording can each keep their own playback position.
     */
    private CameraWork onScreenCameraWork = null;
    private CameraWork offScreenCameraWork = null;

    /**
     * Wall-clock baselines in milliseconds; onDrawFrame and the recorder's onFrame subtract them
     * from the current time to get how far into the camera work each scene is.
     */
    private long onScreenStartTime = 0;
    private long offScreenStartTime = 0;

    private MediaPlayerManager mediaPlayerForOnScreen;
    private MediaPlayerManager mediaPlayerForOffScreen;
    private SBRendererInterface.SBFragmentListener listener = null;
    private VideoMakerEventListener videoMakerEventListener = null;

    private VideoMakerRecorder videoRecorder;

    private VideoMakerTouchController videoMakerTouchController = null;

    /**
     * Re-entry guard for loadMyEmoji: a second load request while one is in flight is dropped, and
     * onAvatarLoaded ignores a result once the flag has been cleared.
     */
    private boolean isAvatarLoading = false;
    private boolean isLoadingFinished = false;
    private boolean isOffScreenLoadingFinished = false;
    /**
     * True between onResume and onPause; gates starting on-screen animation and lets a late BGM
     * prepare callback stop instead of playing.
     */
    private boolean isResume = false;
    /**
     * Derived from the avatar's body type in onAvatarLoaded; picks the junior body animation and
     * camera prop paths in setAssetData and on reload.
     */
    private boolean isJuniorBody = false;

    /**
     * When true, the user's gallery picture replaces the template background:
     * startOnScreenTemplate keeps the existing wall and preStartRecording loads the gallery file
     * for the recorder.
     */
    private boolean isGalleryBg = false;
    private boolean isVideoMakerSoundOn = true;

    private AudioPlayerManager audioPlayerManager;
    /**
     * Handle of the delayed startRecording call, kept so cancelRecording can dispose it before it
     * fires.
     */
    private Disposable startRecordingDisposable;

    private VideoMakerAssetItem currentAssetData;
    private String currentTemplateName = null;

    /**
     * Receives move and zoom gestures from VideoMakerTouchController and only sends an analytics
     * log event for each.
     */
    private final VideoMakerEmojiGestureEventListener videoMakerEmojiGestureEventListener = new VideoMakerEmojiGestureEventListener() {
        @Override
        public void onEmojiMoved() {
            SamsungAnalyticsLogUtil.sendSALog("4104");
        }

        @Override
        public void onEmojiZoomed() {
            SamsungAnalyticsLogUtil.sendSALog("4105");
        }
    };

    /**
     * Disposes any pending delayed start first, so a start that is scheduled but hasn't fired is
     * dropped even when the recorder is not yet STARTING.
     */
    public void cancelRecording() {
        Log.d(TAG, "cancelRecording");
        if (videoRecorder != null) {
            if (startRecordingDisposable != null && !startRecordingDisposable.isDisposed()) {
                startRecordingDisposable.dispose();
            }
            // Only a STARTING or RECORDING recorder is cancelled; in any other state the recorder
            // is left for clearVideoRecorder in onPause or a new load.
            if (videoRecorder.getState() == VideoMakerRecorder.RecordingState.STARTING ||
                    videoRecorder.getState() == VideoMakerRecorder.RecordingState.RECORDING) {
                videoRecorder.cancelRecording();
                clearVideoRecorder();
                // A fresh off-screen copy is made from the on-screen avatar, and on-screen
                // playback resumes, so the user is back in preview mode.
                reloadOffScreenAvatar();
                startOnScreenAnimation();
            }
        }
    }

    @Override
    public void clearMyEmoji() {
        if (avatar != null) {
            avatar.removeFromParent();
            avatar.cleanUp();
            avatar = null;
        }
        if (offScreenAvatar != null) {
            offScreenAvatar.removeFromParent();
            offScreenAvatar.cleanUp();
            offScreenAvatar = null;
        }
        if (sceneRoot != null) {
            sceneRoot.removeFromParent();
            sceneRoot.cleanUp();
            sceneRoot = null;
        }
        if (offScreenSceneRoot != null) {
            offScreenSceneRoot.removeFromParent();
            offScreenSceneRoot.cleanUp();
            offScreenSceneRoot = null;
        }
        sketchView.setOnTouchListener(null);
        sketchView.removeDrawFrameListener(drawFrameListener);
    }

    public VideoMakerAssetItem getCurrentAssetData() {
        return currentAssetData;
    }

    public boolean getVideoMakerSoundOption() {
        return isVideoMakerSoundOn;
    }

    public void setVideoMakerSoundOption(boolean isOn) {
        isVideoMakerSoundOn = isOn;
    }

    public boolean isGalleryBg() {
        return isGalleryBg;
    }

    @Override
    public boolean isLoadingFinished() {
        return isLoadingFinished;
    }

    /**
     * Recording needs the off-screen copy to be ready and no recorder already in existence;
     * clearVideoRecorder nulls the recorder, which makes this true again.
     */
    public boolean isOffScreenRecordingAvailable() {
        if (!isOffScreenLoadingFinished) {
            Log.w(TAG, "isOffScreenRecordingAvailable : Returned because offScreen loading is not finished.");
            return false;
        } else if (videoRecorder != null) {
            Log.w(TAG, "isOffScreenRecordingAvailable : Returned because recording already started.");
            return false;
        }
        return true;
    }

    @Override
    public void loadMyEmoji(String loadName, String loadPath, String bodyType, ResourcePathType pathType) {
        if (isAvatarLoading) {
            return;
        }
        Log.d(TAG, "loadAvatar");
        // Old avatars, roots and any recorder are torn down before the flags are reset, so
        // callbacks from the previous avatar cannot find a half-built state.
        clearMyEmoji();
        clearVideoRecorder();
        createSceneObject();
        isAvatarLoading = true;
        isLoadingFinished = false;
        isOffScreenLoadingFinished = false;

        // Avatar build is asynchronous; on success onAvatarLoaded takes over, and on failure only
        // the loading flag is cleared, so isLoadingFinished stays false and a retry is allowed.
        SBAvatar.builder()
                .setSource(pathType, loadPath)
                .setAnimationMode(SBAvatar.AnimationMode.PHYSICS_ANIMATION)
                .setAnimationClips(DefaultParams.VIDEO_MAKER_ANIMATION_CLIPS)
                .setScaleFactor(0.01f)
                .setFakeShadowEnabled(true)
                .build(getContext())
                .thenAccept(avatar -> {
                    onAvatarLoaded(avatar);
                })
                .exceptionally(e -> {
                    Log.e(TAG, "Unable to load avatar", e);
                    isAvatarLoading = false;
                    return null;
                });
    }

    public void muteBGM(boolean isMute) {
        if (audioPlayerManager != null) {
            audioPlayerManager.mute(isMute);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only tablet UX rescales on rotation: the on-screen wall is resized to the new frustum
        // and the touch controller's camera position is refreshed; the recorder's wall is not
        // touched.
        if (Util.isTabletUXSupported(activity.getApplicationContext())) {
            wallReconfiguration(scene.getCamera(), wall);
            if (videoMakerTouchController != null) {
                videoMakerTouchController.refreshCameraPosition(activity.getApplicationContext());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity must already be attached, because the media managers are built from its
        // application context.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        sketchView = getSketchView();
        scene = sketchView.getScene();
        // Scene setup runs once per view: frame rate cap, then camera and environment through
        // setDefaultSceneConfig, and one media manager each for the preview wall, the recorder
        // wall and BGM.
        scene.setFpsLimit(60);
        setDefaultSceneConfig(scene);
        mediaPlayerForOnScreen = new MediaPlayerManager(activity.getApplicationContext());
        mediaPlayerForOffScreen = new MediaPlayerManager(activity.getApplicationContext());
        audioPlayerManager = new AudioPlayerManager(activity.getApplicationContext());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        mediaPlayerForOnScreen.release();
        mediaPlayerForOffScreen.release();
    }

    @Override
    public void onPause() {
        // Any recording is cancelled and the recorder dropped, then both avatars' animations and
        // the off-screen video are stopped, so nothing renders or records in the background.
        super.onPause();

        Log.i(TAG, "onPause");
        isResume = false;
        cancelRecording();
        clearVideoRecorder();
        stopOnScreenAnimation();
        if (offScreenAvatar != null) {
            offScreenAvatar.getComponent(SBAnimation.class).stop();
        }
        mediaPlayerForOffScreen.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        isResume = true;

        // On return, a loaded avatar resumes the current template if one is set, otherwise it
        // returns to the idle loop.
        if (isLoadingFinished) {
            if (currentTemplateName != null) {
                startOnScreenAnimation();
            } else {
                playIdleAnimation();
            }
        }
    }

    public void preStartRecording() {
        Log.i(TAG, "preStartRecording");
        if (!isOffScreenRecordingAvailable()) {
            return;
        }
        stopOnScreenAnimation();

        // The save-started callback receives the template's frame count multiplied by 33; for a
        // 90-frame template that is 2970.
        videoMakerEventListener.onVideoSaveStarted(currentAssetData.getMetaData().frames * 33);
        createVideoRecorder();
        setOffScreenSceneConfig(videoRecorder.getScene());

        // The off-screen camera work is reset to the position the on-screen camera work reports
        // for its reset, so the recording begins from the same camera framing as the preview.
        if (offScreenCameraWork != null) {
            offScreenCameraWork.resetForOffScreen(videoRecorder.getScene().getCamera(), 0,
                    onScreenCameraWork.getResetPosition(camera, 0));
        }

        if (offscreenWall != null) {
            videoRecorder.getScene().getCamera().removeChildObject(offscreenWall);
        }

        // The recorder gets its own wall on the off-screen player, with auto-play off, so a video
        // background waits on the first rendered frame before recording starts.
        if (isGalleryBg) {
            offscreenWall = createWall(mediaPlayerForOffScreen, false, galleryBGFilePath, ResourcePathType.FILE);
        } else {
            offscreenWall = createWall(mediaPlayerForOffScreen, false, currentAssetData.getBackgroundResPath(),
                    currentAssetData.getMetaData().isPreload ? ResourcePathType.ASSET : ResourcePathType.FILE);
        }

        wallReconfiguration(videoRecorder.getScene().getCamera(), offscreenWall);

        videoRecorder.getScene().getCamera().addChildObject(offscreenWall);

        // animController must be set before prepareLiveAnimation, which returns early while it is
        // null; the clip is loaded without looping so the recording ends after one pass.
        animController = offScreenAvatar.getComponent(SBAnimation.class).getAnimController();
        prepareLiveAnimation(offScreenAvatar, currentAssetData.getMetaData().contentId, false);
        // Frame 0 and a skin update against the recorder's scene put the avatar in its first pose
        // before the first recorded frame.
        offScreenAvatar.setFrameIndex(currentAssetData.getMetaData().contentId, 0);
        offScreenAvatar.getComponent(SBSkinRenderer.class).onSceneUpdated(videoRecorder.getScene());

        // End of the single animation pass stops the recorder, but only while it is RECORDING, so
        // a completion during STARTING or after a cancel does not call stopRecording.
        offScreenAvatar.setAnimationEventListener(event -> {
            if (event.getEventType() == SBAnimationEvent.EventType.PLAYBACK_COMPLETED) {

                Log.v(TAG, "offScreenAvatar PLAYBACK_COMPLETED - current state : " + videoRecorder.getState());
                if (videoRecorder.getState() == VideoMakerRecorder.RecordingState.RECORDING) {
                    videoRecorder.stopRecording();
                }
            }
        });

        // Gallery backgrounds and non-mp4 template backgrounds start recording here; an mp4
        // template background waits for the rendering-start callback in createMovieClipTexture,
        // which calls startRecordingWithDelay while a recorder exists.
        if (isGalleryBg || !"mp4".equals(MimeTypeMap.getFileExtensionFromUrl(currentAssetData.getBackgroundResPath()))) {
            startRecordingWithDelay();
        }
    }

    /**
     * With currentTemplateName cleared, the next playback completion on the avatar falls back to
     * the idle loop instead of restarting a template.
     */
    public void resetAssetData() {
        if (wall != null) {
            scene.getCamera().removeChildObject(wall);
        }
        camera.getTransform().setPosition(DefaultParams.DEFAULT_CAMERA_POSITION);
        currentAssetData = null;
        currentTemplateName = null;
        isGalleryBg = false;
        audioPlayerManager.release();
    }

    /**
     * avatar and offScreenAvatar are dereferenced without a null check, so both loads must have
     * finished before a template is applied.
     */
    public void setAssetData(VideoMakerAssetItem assetData) {
        Log.i(TAG, "setAssetData : assetData = " + assetData.getMetaData().contentId);
        currentAssetData = assetData;
        currentTemplateName = assetData.getMetaData().contentId;
        isGalleryBg = false;
        ResourcePathType cameraPropPathType = null;
        String cameraPropPath = null;

        // set animation clip
        if (assetData.getMetaData().isPreload) {
            cameraPropPathType = ResourcePathType.ASSET;
        } else {
            cameraPropPathType = ResourcePathType.FILE;
        }

        String bodyType = null;
        if (isJuniorBody) {
            bodyType = assetData.getJuniorBodyAnimPath();
        } else {
            bodyType = assetData.getBodyAnimPath();
        }

        // One animation source, keyed by the template's contentId, is registered on both avatars
        // so playAnimation and prepareLiveAnimation can find the clip by that name.
        final SBAnimationSource animationSource = new SBAnimationSource(assetData.getMetaData().contentId,
                assetData.getFaceAnimPath(),
                bodyType,
                cameraPropPathType);

        if (avatar.getAnimationClipRepository() != null) {
            avatar.getAnimationClipRepository().addAnimationSource(animationSource);

        }

        if (offScreenAvatar.getAnimationClipRepository() != null) {
            offScreenAvatar.getAnimationClipRepository().addAnimationSource(animationSource);
        }

        // Templates without music release the audio player, which makes startBGM a no-op because
        // getMediaPlayer is then checked.
        if (assetData.isMusicSupported()) {
            audioPlayerManager.prepareAudioPlayer(assetData.getBgmPath());
        } else {
            audioPlayerManager.release();
        }

        // set camera prop
        sketchView.removeDrawFrameListener(drawFrameListener);

        if (isJuniorBody) {
            cameraPropPath = assetData.getJuniorCameraPropPath();
        } else {
            cameraPropPath = assetData.getCameraPropPath();
        }

        // Two independent loads of the same prop: the first becomes the preview's camera work and
        // restarts the preview, and the second only stores the recorder's copy.
        loadCameraProp(cameraPropPath, cameraPropPathType, cameraWork -> onOnScreenCameraPropLoaded(cameraWork));

        loadCameraProp(cameraPropPath, cameraPropPathType, cameraWork -> onOffScreenCameraPropLoaded(cameraWork));
    }

    public void setCallState(int state) {
        if (audioPlayerManager != null) {
            audioPlayerManager.setCallState(state);
        }
    }

    /**
     * isGalleryBg is set before createWall because createWall reads it to choose the screen-shaped
     * plane.
     */
    public void setDefaultBackgroundFromGallery(String filePath) {
        this.galleryBGFilePath = filePath;
        isGalleryBg = true;
        if (wall != null) {
            scene.getCamera().removeChildObject(wall);
        }

        wall = createWall(mediaPlayerForOnScreen, false, filePath, ResourcePathType.FILE);
        wallReconfiguration(scene.getCamera(), wall);

        scene.getCamera().addChildObject(wall);
    }

    public void setDefaultBackgroundTexture(int backgroundIndex) {
        // backgroundIndex indexes the DefaultParams drawable list, so it must be within that
        // list's range.
        Bitmap bitmap = HomeUtil.getBitmap(getContext(), DefaultParams.EMOJI_HOME_BACKGROUND_DRAWABLE.get(backgroundIndex).intValue());
        scene.setBackgroundTexture(SBTexture.create(bitmap));
    }

    @Override
    public void setSBFragmentListener(SBRendererInterface.SBFragmentListener listener) {
        this.listener = listener;
    }

    public void setVideoMakerEventListener(VideoMakerEventListener videoMakerEventListener) {
        this.videoMakerEventListener = videoMakerEventListener;
    }

    public void startBGM() {
        Log.i(TAG, "startBGM");
        // Any current playback is stopped and the player re-prepared asynchronously; when
        // preparation finishes after onPause, isResume is false and playback is stopped instead of
        // started.
        if (audioPlayerManager != null && audioPlayerManager.getMediaPlayer() != null) {
            if (audioPlayerManager.isPlaying()) {
                audioPlayerManager.stopPlay();
            }
            audioPlayerManager.getMediaPlayer().setOnPreparedListener(player -> {
                Log.i(TAG, "onPrepared");
                if (isResume == false) {
                    audioPlayerManager.stopPlay();
                } else {
                    audioPlayerManager.startAfterPrepared();
                }
            });
            audioPlayerManager.prepareAsync();
        }
    }

    public void stopBGM() {
        if (audioPlayerManager != null && audioPlayerManager.isPlaying()) {
            audioPlayerManager.stopPlay();
        }
    }

    public void stopMyEmoji() {
        // Full teardown: scene objects, recorder, both wall players and the BGM player.
        clearMyEmoji();
        clearVideoRecorder();

        mediaPlayerForOnScreen.stop();
        mediaPlayerForOffScreen.stop();
        audioPlayerManager.release();
    }

    /**
     * Besides stopping, this releases the on-screen wall player and turns continuous rendering
     * off, so the scene redraws only on demand until startOnScreenAnimation.
     */
    public void stopOnScreenAnimation() {
        Log.i(TAG, "stopOnScreenAnimation");
        if (avatar != null) {
            avatar.getComponent(SBAnimation.class).stop();
        }
        mediaPlayerForOnScreen.stop();
        mediaPlayerForOnScreen.release();
        stopBGM();
        sketchView.setContinuousRendering(false);
        sketchView.removeDrawFrameListener(drawFrameListener);
    }

    /**
     * Used only for the recorder's scene; the on-screen scene relies on the environment set in
     * setDefaultSceneConfig.
     */
    private void addDefaultLights(SBScene scene) {
        scene.addLight(SBLight.createDefault());
        scene.addLight(SBDirectionalLight.createDefault());
        scene.addLight(SBPointLight.createDefault());
    }

    private void clearVideoRecorder() {
        if (videoRecorder != null) {
            // The recorder's clear cleans up the off-screen root it drew and its children: the
            // off-screen avatar moves to a new root first and stays for the next recording.
            SBSceneObject root = new SBSceneObject();
            // Without this re-parenting, the off-screen avatar would be cleaned up together with
            // the root the recorder drew.
            if (offScreenAvatar != null) {
                root.addChildObject(offScreenAvatar);
            }
            videoRecorder.clear();
            videoRecorder = null;
            // The new root becomes the source for the next createVideoRecorder.
            offScreenSceneRoot = root;
        }
    }

    private SBEnvironment createEnvironment() {
        // Both scenes get an identical environment, so preview and recording are lit the same way
        // apart from the extra lights of the off-screen scene.
        SBEnvironment environment = new SBEnvironment(getContext());
        environment.setBrdfPath("ibl/studio_brdf.png");
        environment.setIblDiffusePath(DefaultParams.DEFAULT_IBL_DIFFUSE_PATH);
        environment.setIblSpecularPath(DefaultParams.DEFAULT_IBL_SPECULAR_PATH);
        environment.setIntensity(0.3f, 0.2f);
        return environment;
    }

    /**
     * Builds a texture backed by a SurfaceTexture; the media player is bound to that surface only
     * when the surface becomes available, so playback starts after the wall is rendered.
     */
    private SBTexture createMovieClipTexture(MediaPlayerManager mediaPlayer, boolean isAutoPlay, String mediaPath) {
        return SBTexture.create(new SBSurfaceTexture.SurfaceTextureListener() {
            @Override
            public void onSurfaceDestroyed() {
                Log.i(TAG, "onSurfaceDestroyed " + this);
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {
                Log.i(TAG, "onSurfaceTextureAvailable " + this);
                // The player is stopped and reset before setDataSource, because the same manager
                // may still hold a previous clip when a wall is rebuilt.
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mediaPath, surfaceTexture);

                // Without auto-play, the first rendered video frame parks the player in stand-by
                // and, while a recorder exists, schedules the start of recording; the recorder's
                // onStarted then calls playAfterStandBy.
                if (!isAutoPlay) {
                    mediaPlayer.getMediaPlayer().setOnInfoListener((player, what, extra) -> {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            mediaPlayer.playStandBy();
                            if (videoRecorder != null) {
                                startRecordingWithDelay();
                            }
                        }
                        return true;
                    });
                }
            }
        });
    }

    /**
     * Each load gets a new on-screen root added to the scene and a new off-screen root that stays
     * detached from it.
     */
    private void createSceneObject() {
        if (sceneRoot != null) {
            sceneRoot.removeFromParent();
            sceneRoot.cleanUp();
            sceneRoot = null;
        }
        sceneRoot = new SBSceneObject();
        scene.addSceneObject(sceneRoot);
        if (offScreenSceneRoot != null) {
            offScreenSceneRoot.removeFromParent();
            offScreenSceneRoot.cleanUp();
            offScreenSceneRoot = null;
        }
        offScreenSceneRoot = new SBSceneObject();
    }

    private void createVideoRecorder() {
        Log.d(TAG, "createVideoRecorder");
        VideoMakerRecorderProfile.Builder builder = null;
        Size previewSize = Util.getFullPreviewSize(activity.getApplicationContext());

        int previewWidth;
        int previewHeight;

        // The recorder size follows the full preview size in the current orientation: in portrait
        // a 1920x1080 preview becomes a 1080x1920 video; without a preview size, screen pixels are
        // used directly.
        if (previewSize == null) {
            previewWidth = Util.getScreenWidthPixels(activity.getApplicationContext());
            previewHeight = Util.getScreenHeightPixels(activity.getApplicationContext());
        } else {
            previewWidth =  Util.isDeviceLandscape(activity.getApplicationContext()) ? previewSize.getWidth() : previewSize.getHeight();
            previewHeight = Util.isDeviceLandscape(activity.getApplicationContext()) ? previewSize.getHeight() : previewSize.getWidth();
        }
        builder = VideoMakerRecorderProfile.builder()
                .setVideoSize(previewWidth, previewHeight)
                .setSBSceneObject(offScreenSceneRoot)
                .addBgm(isVideoMakerSoundOn && currentAssetData.isMusicSupported())
                .setBgmFilePath(currentAssetData.getBgmPath());

        videoRecorder = new VideoMakerRecorderImpl(getContext(), builder.build());
    }

    private SBPlane createWall(MediaPlayerManager mediaPlayer, boolean isAutoPlay, String path, ResourcePathType type) {
        SBPlane wall;

        // gallery backgrounds on non-tablet UX follow the screen aspect ratio
        if (isGalleryBg && !Util.isTabletUXSupported(activity.getApplicationContext())) {
            float factor = (float) Util.getScreenWidthPixels(activity.getApplicationContext())/Util.getScreenHeightPixels(activity.getApplicationContext());
            wall = new SBPlane(factor, 1);
        } else {
            wall = new SBPlane(1, 1);
        }

        // The choice between video and image texture rests only on an mp4 file extension in the
        // path; anything else is loaded as a still image, from assets when the type is ASSET.
        if ("mp4".equals(MimeTypeMap.getFileExtensionFromUrl(path))) {
            wall.setTexture(createMovieClipTexture(mediaPlayer, isAutoPlay, path));
        } else {
            wall.setTexture(SBTexture.create(getContext(), path, type == ResourcePathType.ASSET));
        }
        return wall;
    }

    /**
     * Kept in a field so the same instance can be added and removed from the view.
     */
    private final SBDrawFrameListener drawFrameListener = () -> onDrawFrame();

    /**
     * Camera-prop build is asynchronous; on failure the error is only logged and onLoaded never
     * runs, so the matching CameraWork field keeps its previous value.
     */
    private void loadCameraProp(String propPath, ResourcePathType pathType, Consumer<CameraWork> onLoaded) {
        Log.d(TAG, "loadCameraProp");
        CameraWork.builder()
                .setSource(propPath, pathType)
                .build(getContext())
                .thenAccept(cameraWork -> {
                    onLoaded.accept(cameraWork);
                })
                .exceptionally(e -> {
                    Log.e(TAG, "Unable to load CameraProp", e);
                    return null;
                });
    }

    private void onAvatarLoaded(SBAvatar createdAvatar) {
        // A result that arrives after the loading flag was cleared, for example after a failed
        // build, is dropped.
        if (!isAvatarLoading) {
            return;
        }
        Log.d(TAG, "onAvatarLoaded");

        if (avatar != null) {
            avatar.removeFromParent();
            avatar.cleanUp();
        }

        avatar = createdAvatar;

        // The off-screen avatar is a copy of the loaded one, made asynchronously, and is not yet
        // loaded when this method returns.
        avatar.makeCopy().thenAccept(copyAvatar -> {
            onOffScreenAvatarLoaded(copyAvatar, false);
        });

        setDefaultAvatarConfig(createdAvatar);

        // Camera height and distance follow the avatar's body type, so a kid body is framed
        // differently from an adult one.
        camera.getTransform().setPosition(0.0f,
                DefaultParams.getCameraPositionYByBodyType(createdAvatar.getBodyType()),
                DefaultParams.getCameraPositionZByBodyType(createdAvatar.getBodyType()));

        isJuniorBody = createdAvatar.getBodyType() == SBAvatar.BodyType.KID_MALE || createdAvatar.getBodyType() == SBAvatar.BodyType.KID_FEMALE;

        if (isResume) {
            playIdleAnimation();
        }
        // The avatar is attached to the scene through SBInvoker instead of directly.
        SBInvoker.invoke(() -> {
            sceneRoot.addChildObject(createdAvatar);
        }, 30);

        isAvatarLoading = false;
        isLoadingFinished = true;

        if (listener != null) {
            listener.onEmojiLoadFinished("");
        }
        // When an animation pass ends, a chosen template restarts with camera, BGM and background
        // video, otherwise the idle loop replays.
        avatar.setAnimationEventListener(event -> {
            if (event.getEventType() == SBAnimationEvent.EventType.PLAYBACK_COMPLETED) {
                if (currentTemplateName != null) {
                    restartOnScreenTemplate();
                } else {
                    playIdleAnimation();
                }
            }
        });
    }

    private void onDrawFrame() {
        // Elapsed wall-clock time since the template started drives the camera work, so camera
        // motion keeps real time even when frames are dropped.
        long cwDuration = System.currentTimeMillis() - onScreenStartTime;

        SBCamera camera = getSketchView().getScene().getCamera();

        if (onScreenCameraWork != null) {
            onScreenCameraWork.moveTo(camera, 0, cwDuration);
        }
    }

    /**
     * Serves both the first copy after loading and a reload after a cancelled recording; only a
     * reload re-registers the template's animation and reloads the off-screen camera work, since a
     * reload creates a fresh copy without them.
     */
    private void onOffScreenAvatarLoaded(SBAvatar createdAvatar, boolean isReload) {
        Log.d(TAG, "onOffScreenAvatarLoaded");

        if (offScreenAvatar != null) {
            offScreenAvatar.removeFromParent();
            offScreenAvatar.cleanUp();
        }
        offScreenAvatar = createdAvatar;
        setDefaultAvatarConfig(createdAvatar);
        SBInvoker.invoke(() -> {
            offScreenSceneRoot.addChildObject(offScreenAvatar);
        }, 30);

        if (isReload && currentAssetData != null) {
            ResourcePathType cameraPropPathType = null;
            // set animation clip
            if (currentAssetData.getMetaData().isPreload) {
                cameraPropPathType = ResourcePathType.ASSET;
            } else {
                cameraPropPathType = ResourcePathType.FILE;
            }

            SBAnimationSource animationSource = new SBAnimationSource(currentAssetData.getMetaData().contentId,
                    currentAssetData.getFaceAnimPath(),
                    isJuniorBody ? currentAssetData.getJuniorBodyAnimPath() : currentAssetData.getBodyAnimPath(),
                    cameraPropPathType);

            if (offScreenAvatar.getAnimationClipRepository() != null) {
                offScreenAvatar.getAnimationClipRepository().addAnimationSource(animationSource);
            }

            // set camera prop
            String cameraPropPath = isJuniorBody ? currentAssetData.getJuniorCameraPropPath() : currentAssetData.getCameraPropPath();

            loadCameraProp(cameraPropPath, cameraPropPathType, cameraWork -> onOffScreenCameraPropLoaded(cameraWork));
        }

        isOffScreenLoadingFinished = true;

        // The touch controller is built only on first load, holding both avatars and the on-screen
        // camera, so gestures move the preview and the recording copy together.
        if (!isReload) {
            videoMakerTouchController = new VideoMakerTouchController(getContext(), avatar, offScreenAvatar, camera, videoMakerEmojiGestureEventListener);
            sketchView.setOnTouchListener(videoMakerTouchController);
        }
    }

    private void onOffScreenCameraPropLoaded(CameraWork cameraWork) {
        Log.d(TAG, "onOffScreenCameraPropLoaded");
        offScreenCameraWork = cameraWork;
    }

    private void onOnScreenCameraPropLoaded(CameraWork cameraWork) {
        Log.d(TAG, "onOnScreenCameraPropLoaded");
        onScreenCameraWork = cameraWork;

        // CameraWork loading completes off the UI thread, so the scene changes that follow run on
        // the UI thread.
        getActivity().runOnUiThread(() -> {

            if (onScreenCameraWork != null) {
                // The camera work is reset, and its start time recorded, before the animation
                // starts, so camera motion and avatar animation begin together.
                onScreenCameraWork.reset(scene.getCamera(), 0, true);
                onScreenStartTime = System.currentTimeMillis();
            }

            if (videoMakerTouchController != null) {
                // The touch controller's zoom limits are re-based on the camera's new z position
                // set by the camera work.
                videoMakerTouchController.resetScaleFactor(camera.getTransform().getPosition()[2]);
            }

            if (wall != null) {
                scene.getCamera().removeChildObject(wall);
            }

            wall = createWall(mediaPlayerForOnScreen, true,
                    currentAssetData.getBackgroundResPath(),
                    currentAssetData.getMetaData().isPreload ? ResourcePathType.ASSET : ResourcePathType.FILE);
            wallReconfiguration(scene.getCamera(), wall);

            scene.getCamera().addChildObject(wall);

            // Animation, draw frame listener and a scene update go in last, so the first drawn
            // frame already has the new wall and camera.
            playCurrentAnimation();

            sketchView.addDrawFrameListener(drawFrameListener);
            scene.notifySceneUpdated();

            videoMakerEventListener.onTemplateLoaded();
        });
    }

    private void playCurrentAnimation() {
        if (avatar != null) {
            // Plays the clip registered under the template name; with no template set the name is
            // null.
            avatar.playAnimation(currentTemplateName, true);
        }
    }

    private void playIdleAnimation() {
        if (avatar != null && currentTemplateName == null) {
            // Idle is played only when no template is selected, so it never overrides a template.
            avatar.playAnimation("Idle06", true);
        }
    }

    private void prepareLiveAnimation(SBAvatar avatar, String animationName, boolean isLoop) {
        if (animController == null) {
            return;
        }

        final Bvh bvhClip;
        final FaceMorph morphClip;
        // A null or empty name yields an empty clip pair, which clears the controller's clip.
        if (animationName != null && !animationName.equals("")) {
            morphClip = avatar.getComponent(SBAnimation.class).getAnimationClipRepository().
                    getFaceAnimationClip(animationName);
            bvhClip = avatar.getComponent(SBAnimation.class).getAnimationClipRepository().
                    getBodyAnimationClip(animationName);
        } else {
            morphClip = null;
            bvhClip = null;
        }

        // The controller is stopped before the clip changes and is started again only in the
        // recorder's onStarted.
        animController.stop();
        animController.setClip(Pair.create(morphClip, bvhClip));
        animController.setLooping(isLoop);
    }

    /**
     * The off-screen root is replaced and a new copy of the on-screen avatar is made;
     * isOffScreenLoadingFinished stays false until onOffScreenAvatarLoaded, so recording is
     * unavailable meanwhile.
     */
    private void reloadOffScreenAvatar() {
        Log.d(TAG, "reloadOffScreenAvatar");
        isOffScreenLoadingFinished = false;
        if (offScreenSceneRoot != null) {
            offScreenSceneRoot.removeFromParent();
            offScreenSceneRoot.cleanUp();
            offScreenSceneRoot = null;
        }
        offScreenSceneRoot = new SBSceneObject();
        avatar.makeCopy().thenAccept(copyAvatar -> {
            onOffScreenAvatarLoaded(copyAvatar, true);
        });
    }

    private void restartBGM() {
        if (audioPlayerManager != null) {
            audioPlayerManager.stopPlay();
        }
        startBGM();
    }

    /**
     * Used on each loop of the preview: restarts camera work, animation, BGM and the background
     * video in place without rebuilding the wall.
     */
    private void restartOnScreenTemplate() {
        if (onScreenCameraWork != null) {
            onScreenCameraWork.reset(scene.getCamera(), 0, false);
            onScreenStartTime = System.currentTimeMillis();
        }

        playCurrentAnimation();
        restartBGM();
        mediaPlayerForOnScreen.restart();
    }

    private void setDefaultAvatarConfig(SBAvatar avatar) {
        // Both avatars sit at the same point in front of the camera, so the preview and the
        // recording frame them alike.
        avatar.getTransform().setPosition(0.0f, 0.0f, -2.5f);
    }

    private void setDefaultSceneConfig(SBScene scene) {
        scene.setRenderingQuality(getContext(), SBRenderingQuality.HIGH);
        scene.applyEnvironment(createEnvironment());

        camera = scene.getCamera();
        camera.getTransform().setPosition(DefaultParams.DEFAULT_CAMERA_POSITION);
        camera.setNear(0.1f);
        camera.setFar(100);
        // Near 0.1, far 100 and a 28 degree field of view (about 0.489 radians);
        // wallReconfiguration derives the wall size from far and this angle.
        camera.setFOV((float) Math.toRadians(28));
        camera.setVisibilityMask(1L);
    }

    /**
     * Same camera as the on-screen scene, with default lights added, so the recorded frame matches
     * the preview framing.
     */
    private void setOffScreenSceneConfig(SBScene scene) {
        scene.setRenderingQuality(getContext(), SBRenderingQuality.HIGH);
        scene.applyEnvironment(createEnvironment());

        addDefaultLights(scene);

        SBCamera camera = scene.getCamera();
        camera.getTransform().setPosition(DefaultParams.DEFAULT_CAMERA_POSITION);
        camera.setNear(0.1f);
        camera.setFar(100);
        camera.setFOV((float) Math.toRadians(28));
        camera.setVisibilityMask(1L);
    }

    private void startOnScreenAnimation() {
        // Does nothing while paused; onResume calls back here when a template is selected.
        if (isResume) {
            startOnScreenTemplate();
            sketchView.setContinuousRendering(true);
            sketchView.addDrawFrameListener(drawFrameListener);
        }
    }

    private void startOnScreenTemplate() {
        if (onScreenCameraWork != null) {
            onScreenCameraWork.reset(scene.getCamera(), 0, false);
            onScreenStartTime = System.currentTimeMillis();
        }

        playCurrentAnimation();
        startBGM();

        // A gallery background keeps the wall set in setDefaultBackgroundFromGallery; only
        // template backgrounds are rebuilt with auto-play.
        if (!isGalleryBg) {
            if (wall != null) {
                scene.getCamera().removeChildObject(wall);
            }

            wall = createWall(mediaPlayerForOnScreen, true,
                    currentAssetData.getBackgroundResPath(),
                    currentAssetData.getMetaData().isPreload ? ResourcePathType.ASSET : ResourcePathType.FILE);
            wallReconfiguration(scene.getCamera(), wall);

            scene.getCamera().addChildObject(wall);
        }
    }

    /**
     * The recorder drives the off-screen scene through these callbacks: onStarted starts the
     * video, animation and clock, and onFrame moves the camera by the time elapsed since then.
     */
    private void startRecording() {
        videoRecorder.startRecording(new VideoMakerRecorder.VideoMakerRecorderEventListener() {
            @Override
            public void onError(String msg) {
                Log.d(TAG, "onError - " + msg);
            }

            @Override
            public void onFrame() {
                SBScene scene = videoRecorder.getScene();
                if (scene != null) {
                    if (offScreenCameraWork != null) {
                        long cwDuration = System.currentTimeMillis() - offScreenStartTime;

                        SBCamera camera = scene.getCamera();
                        offScreenCameraWork.moveTo(camera, 0, cwDuration);
                    }
                }
            }

            @Override
            public void onSaveComplete(Pair<Uri, String> fileInfo) {
                Log.i(TAG, "onSaveComplete");
                // The save-complete callback is moved onto the UI thread before the listener is
                // told.
                activity.runOnUiThread(() -> {
                    videoMakerEventListener.onVideoSaveCompleted(fileInfo);
                });
            }

            @Override
            public void onStarted() {
                Log.i(TAG, "onStarted");
                mediaPlayerForOffScreen.playAfterStandBy();
                animController.start();
                offScreenStartTime = System.currentTimeMillis();
                videoRecorder.getScene().notifySceneUpdated();
            }

            @Override
            public void onStopped() {
                Log.d(TAG, "onStopped");
            }
        });
    }

    /**
     * Start is deferred by 100 through Util.invokeWithDelay, and the handle is kept so
     * cancelRecording can drop it.
     */
    private void startRecordingWithDelay() {
        startRecordingDisposable = Util.invokeWithDelay(() -> {
            startRecording();
        }, 100);
    }

    private void wallReconfiguration(SBCamera camera, SBPlane wall) {
        // Sizes the wall to fill the camera's view at far distance: with far 100 and fov 28
        // degrees, tan(14 degrees) is 0.2493, so each side is 0.2493 * 2 * 100, about 49.87.
        if (camera == null || wall == null) {
            return;
        }

        float far = camera.getFar();
        float fov = camera.getFOV();

        // In landscape the horizontal angle is computed from the vertical one and the view's
        // aspect ratio; with a ratio of 2.0, tan(hFov/2) is 0.4986, giving a side of about 99.7.
        if (Util.isDeviceLandscape(activity.getApplicationContext())) {
            float hFov = (float)(Math.atan(Math.tan(fov / 2) * Util.getAspectRatio(sketchView.getWidth(), sketchView.getHeight())) * 2);
            wall.getTransform().setScale((float)Math.tan(hFov / 2) * 2 * far, (float)Math.tan(hFov / 2) * 2 * far, 1.f);
        } else {
            wall.getTransform().setScale((float)Math.tan(fov / 2) * 2 * far, (float)Math.tan(fov / 2) * 2 * far, 1.f);
        }

        // The wall sits one unit in front of the far plane, at -99 when far is 100; scaled for
        // distance far, it slightly overfills the view at that depth.
        wall.getTransform().setPosition(0, 0, -(far - 1));
        wall.setRenderingOrder(10);
    }
}
