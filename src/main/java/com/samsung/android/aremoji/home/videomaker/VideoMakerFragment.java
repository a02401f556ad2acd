/*
 * Renders the video maker scene: loadAvatars builds each chosen emoji twice, an on-screen avatar
 * under sceneRoot and a copy under offScreenSceneRoot. applyAssetData then gives both sets the
 * template's animation sources, multi-avatar positions, background wall and music. The on-screen
 * lead avatar's clip end loops the template or idle animation and restarts template music, while
 * onResume and onPause start and stop playback. preStartRecording hands the off-screen root to a
 * recorder, plays the copies once and stops recording at the lead copy's clip end. Flags such as
 * isAvatarLoading, isLoadingFinished and isResume gate what runs when loads, templates and
 * lifecycle calls overlap.
 */
package com.samsung.android.aremoji.home.videomaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.home.interfaces.SBRendererInterface;
import com.samsung.android.aremoji.home.renderer.BackgroundWallFactory;
import com.samsung.android.aremoji.home.renderer.RendererParams;
import com.samsung.android.aremoji.home.util.HomeUtil;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.AvatarDialogItem;
import com.samsung.android.aremoji.home.videomaker.controller.VideoMakerTouchController;
import com.samsung.android.aremoji.home.videomaker.interfaces.VideoMakerEmojiGestureEventListener;
import com.samsung.android.aremoji.home.videomaker.interfaces.VideoMakerEmojiTouchDownEventListener;
import com.samsung.android.aremoji.home.videomaker.interfaces.VideoMakerEventListener;
import com.samsung.android.aremoji.home.videomaker.interfaces.VideoMakerRecorder;
import com.samsung.android.aremoji.home.videomaker.item.VideoMakerAssetItem;
import com.samsung.android.aremoji.home.videomaker.media.AudioPlayerManager;
import com.samsung.android.aremoji.home.videomaker.media.MediaPlayerManager;
import com.samsung.android.aremoji.home.videomaker.recorder.VideoMakerRecorderImpl;
import com.samsung.android.aremoji.home.videomaker.recorder.VideoMakerRecorderProfile;
import com.samsung.android.sdk.sketchbook.ResourcePathType;
import com.samsung.android.sdk.sketchbook.data.SBAnimationSource;
import com.samsung.android.sdk.sketchbook.event.SBAnimationEvent;
import com.samsung.android.sdk.sketchbook.rendering.SBScene;
import com.samsung.android.sdk.sketchbook.rendering.SBTexture;
import com.samsung.android.sdk.sketchbook.rendering.SBView;
import com.samsung.android.sdk.sketchbook.rendering.component.SBCameraWork;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBPlane;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sdk.sketchbook.ux.SBFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The video maker's renderer fragment (R.id.video_maker_fragment): the chosen My Emoji(s) dance the
 * selected template in front of its background while the template music plays, and an off-screen
 * copy of the scene is recorded into a video on request.
 */
public class VideoMakerFragment extends SBFragment implements SBRendererInterface {
    private static final String TAG = "VideoMakerFragment";
    /**
     * Played in a loop whenever no template is set.
     */
    private static final String IDLE_ANIMATION = "Idle06";

    private Activity activity;
    private SBView sketchView;
    private SBScene scene;
    /**
     * sceneRoot is added to the on-screen scene; offScreenSceneRoot never is, and is handed to the
     * recorder as the scene it draws.
     */
    private SBSceneObject sceneRoot;
    private SBSceneObject offScreenSceneRoot;
    /**
     * avatars, offScreenAvatars and juniorBodies are filled together in path order, so index i
     * names the same emoji in all three and index 0 is the lead.
     */
    private final List<SBAvatar> avatars = new ArrayList<>();
    private final List<SBAvatar> offScreenAvatars = new ArrayList<>();
    /**
     * True for kid body types; picks the junior animation paths and junior positions in
     * applyAssetData.
     */
    private final List<Boolean> juniorBodies = new ArrayList<>();
    /** The last avatar load that loadAvatars started or queued. */
    private CompletableFuture<Void> avatarLoad = CompletableFuture.completedFuture(null);
    private BackgroundWallFactory wallFactory;
    private SBPlane wall;
    private MediaPlayerManager mediaPlayerForOnScreen;
    private AudioPlayerManager audioPlayerManager;
    private VideoMakerRecorder videoRecorder;
    private VideoMakerTouchController touchController;
    /**
     * Camera-work components shared with the touch controller: the on-screen one sits on the scene
     * camera, the off-screen one is added to the recorder's camera, so the controller can move
     * both.
     */
    private final SBCameraWork onScreenCameraWork = new SBCameraWork();
    private final SBCameraWork offScreenCameraWork = new SBCameraWork();

    private SBRendererInterface.SBFragmentListener listener;
    private VideoMakerEventListener videoMakerEventListener;
    private VideoMakerEmojiTouchDownEventListener touchDownEventListener;

    private VideoMakerAssetItem currentAssetData;
    private String currentTemplateName;
    /**
     * Set while a gallery or colour background is shown, so a template load does not replace it
     * with the template's wall.
     */
    private boolean isBitmapBG = false;
    /**
     * isAvatarLoading spans one loadAvatars run; isLoadingFinished becomes true only when a run
     * completes; isTemplateLoaded is cleared when a template starts and set on the UI thread once
     * it is shown; isResume mirrors the resumed state and gates playback and music start.
     */
    private boolean isAvatarLoading = false;
    private boolean isLoadingFinished = false;
    private boolean isTemplateLoaded = false;
    private boolean isResume = false;
    private boolean isVideoMakerSoundOn = true;

    private final VideoMakerEmojiGestureEventListener gestureEventListener = new VideoMakerEmojiGestureEventListener() {
        @Override
        public void onEmojiMoved() {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_MOVE_EMOJI);
        }

        @Override
        public void onEmojiZoomed() {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_ZOOM_EMOJI);
        }
    };

    /**
     * The activity is kept for its application context and runOnUiThread; it stays null if the
     * context is not an Activity, and onCreateView dereferences it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        sketchView = getSketchView();
        scene = sketchView.getScene();
        // Fps limit, camera position and the on-screen camera work are set before any avatar
        // exists; onAvatarsLoaded later moves the camera by body type.
        scene.setFpsLimit(RendererParams.MAX_RENDERING_FPS_LIMIT);
        scene.getCamera().getTransform().setPosition(RendererParams.DEFAULT_CAMERA_POSITION);
        scene.getCamera().addComponent(onScreenCameraWork);
        wallFactory = new BackgroundWallFactory();
        mediaPlayerForOnScreen = new MediaPlayerManager(activity.getApplicationContext());
        audioPlayerManager = new AudioPlayerManager(activity.getApplicationContext());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        // Playback resumes only once avatars are loaded; a load that finishes while paused leaves
        // its start to here.
        if (isLoadingFinished) {
            playCurrentAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        // A running recording is cancelled before the recorder is cleared, then music and the
        // background video stop.
        cancelRecording();
        clearVideoRecorder();
        stopBGM();
        mediaPlayerForOnScreen.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayerForOnScreen.release();
        audioPlayerManager.release();
    }

    public void setTouchDownEventListener(VideoMakerEmojiTouchDownEventListener listener) {
        touchDownEventListener = listener;
    }

    public void setVideoMakerEventListener(VideoMakerEventListener videoMakerEventListener) {
        this.videoMakerEventListener = videoMakerEventListener;
    }

    @Override
    public void setSBFragmentListener(SBRendererInterface.SBFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored before onCreateView has made the audio player.
     */
    public void setCallState(int state) {
        if (audioPlayerManager != null) {
            audioPlayerManager.setCallState(state);
        }
    }

    // --- emojis ---

    @Override
    public void loadMyEmoji(String loadName, String loadPath, String bodyType, ResourcePathType pathType) {
        // Unlike the public setters, a request during a running load is dropped rather than
        // queued. The future from loadAvatars completes normally even after a failed load, so the
        // listener hears an empty-name finish in both cases.
        if (isAvatarLoading) {
            return;
        }
        List<String> paths = new ArrayList<>();
        paths.add(loadPath);
        loadAvatars(paths, pathType).thenRun(() -> {
            if (listener != null) {
                activity.runOnUiThread(() -> listener.onEmojiLoadFinished(""));
            }
        });
    }

    public CompletableFuture<Void> setCurrentSingleEmoji(String packageName) {
        List<String> paths = new ArrayList<>();
        paths.add(StickerUtil.getMyEmojiGltfFilePath(packageName));
        return loadAvatars(paths, ResourcePathType.FILE);
    }

    public CompletableFuture<Void> setCurrentMultiEmojis(List<AvatarDialogItem> emojis) {
        List<String> paths = new ArrayList<>();
        for (AvatarDialogItem item : emojis) {
            paths.add(StickerUtil.getMyEmojiGltfFilePath(item.getPackageName()));
        }
        return loadAvatars(paths, ResourcePathType.FILE);
    }

    private CompletableFuture<Void> loadAvatars(List<String> paths, ResourcePathType pathType) {
        // A running load would add its avatars to this load's lists and roots, so this load
        // starts on the UI thread once the last one asked for has ended.
        if (isAvatarLoading) {
            // The queued call chains on the future left in avatarLoad and runs this whole method
            // again on the UI thread, so three quick calls load one after another in call order
            // and the last one's emojis remain.
            return avatarLoad = avatarLoad.thenComposeAsync(done -> loadAvatars(paths, pathType),
                    activity::runOnUiThread);
        }
        // Old emojis and any recorder go before new roots are made, since the recorder draws from
        // the old off-screen root.
        clearMyEmoji();
        clearVideoRecorder();
        // The flags flip before building starts, so loadMyEmoji drops requests and recording
        // reports not available until onAvatarsLoaded.
        isAvatarLoading = true;
        isLoadingFinished = false;
        sceneRoot = new SBSceneObject();
        scene.addSceneObject(sceneRoot);
        offScreenSceneRoot = new SBSceneObject();

        List<CompletableFuture<SBAvatar>> loads = new ArrayList<>();
        for (String path : paths) {
            // Each path builds on its own and all builds run at once; allOf below waits for every
            // one.
            loads.add(SBAvatar.builder()
                    .setSource(pathType, path)
                    .setAnimationMode(SBAvatar.AnimationMode.PHYSICS_ANIMATION)
                    .setAnimationClips(RendererParams.VIDEO_MAKER_ANIMATION_CLIPS)
                    .setScaleFactor(RendererParams.DEFAULT_AVATAR_SCALE_FACTOR)
                    .setFakeShadowEnabled(true)
                    .build(getContext()));
        }
        return avatarLoad = CompletableFuture.allOf(loads.toArray(new CompletableFuture[0]))
                .thenCompose(done -> {
                    List<CompletableFuture<SBAvatar>> copies = new ArrayList<>();
                    for (CompletableFuture<SBAvatar> load : loads) {
                        // join does not block here because allOf has completed every load; the
                        // loop keeps path order, so the first path becomes the lead avatar.
                        SBAvatar avatar = load.join();
                        avatars.add(avatar);
                        juniorBodies.add(avatar.getBodyType() == SBAvatar.BodyType.KID_MALE
                                || avatar.getBodyType() == SBAvatar.BodyType.KID_FEMALE);
                        sceneRoot.addChildObject(avatar);
                        // Each on-screen avatar is copied for the off-screen scene, and the copies
                        // are attached in the same order once all are ready.
                        copies.add(avatar.makeCopy());
                    }
                    return CompletableFuture.allOf(copies.toArray(new CompletableFuture[0]))
                            .thenRun(() -> {
                                for (CompletableFuture<SBAvatar> copy : copies) {
                                    offScreenAvatars.add(copy.join());
                                    offScreenSceneRoot.addChildObject(copy.join());
                                }
                                onAvatarsLoaded();
                            });
                })
                .exceptionally(e -> {
                    // Any build or copy failure lands here: the flag is cleared so later loads can
                    // start, isLoadingFinished stays false, and the future completes with null
                    // instead of failing.
                    Log.e(TAG, "Unable to load avatar", e);
                    isAvatarLoading = false;
                    return null;
                });
    }

    private void onAvatarsLoaded() {
        isAvatarLoading = false;
        isLoadingFinished = true;
        // The lead avatar's body type sets the camera height and distance, and every avatar, on
        // and off screen, starts at (0, 0, -2.5) until a multi template places them.
        SBAvatar first = avatars.get(0);
        scene.getCamera().getTransform().setPosition(0.0f,
                RendererParams.getCameraPositionYByBodyType(first.getBodyType()),
                RendererParams.getCameraPositionZByBodyType(first.getBodyType()));
        for (int i = 0; i < avatars.size(); i++) {
            avatars.get(i).getTransform().setPosition(0.0f, 0.0f, -2.5f);
            offScreenAvatars.get(i).getTransform().setPosition(0.0f, 0.0f, -2.5f);
        }
        // The gesture detectors need the UI thread's looper.
        activity.runOnUiThread(() -> {
            touchController = new VideoMakerTouchController(getContext(), first, offScreenAvatars.get(0),
                    scene.getCamera(), onScreenCameraWork, offScreenCameraWork,
                    gestureEventListener, touchDownEventListener);
            sketchView.setOnTouchListener(touchController);
        });
        // At each clip end a selected template plays again with its music; otherwise idle plays.
        first.setAnimationEventListener(event -> {
            if (event.getEventType() == SBAnimationEvent.EventType.PLAYBACK_COMPLETED) {
                playCurrentAnimation();
                if (currentTemplateName != null) {
                    startBGM();
                }
            }
        });
        // Only a resumed fragment starts playing; otherwise onResume does it.
        if (isResume) {
            playCurrentAnimation();
        }
    }

    /**
     * Both avatar sets are removed and cleaned up, the on-screen root leaves the scene, and the
     * touch listener is dropped so gestures no longer reach the cleaned avatars.
     */
    @Override
    public void clearMyEmoji() {
        for (SBAvatar avatar : avatars) {
            avatar.removeFromParent();
            avatar.cleanUp();
        }
        for (SBAvatar avatar : offScreenAvatars) {
            avatar.removeFromParent();
            avatar.cleanUp();
        }
        avatars.clear();
        offScreenAvatars.clear();
        juniorBodies.clear();
        if (sceneRoot != null) {
            sceneRoot.removeFromParent();
            sceneRoot.cleanUp();
            sceneRoot = null;
        }
        offScreenSceneRoot = null;
        if (sketchView != null) {
            sketchView.setOnTouchListener(null);
        }
    }

    /**
     * Besides clearing emojis and recorder, stops the background video and releases the audio
     * player.
     */
    public void stopMyEmoji() {
        clearMyEmoji();
        clearVideoRecorder();
        mediaPlayerForOnScreen.stop();
        audioPlayerManager.release();
    }

    @Override
    public boolean isLoadingFinished() {
        return isLoadingFinished;
    }

    // --- templates ---

    public VideoMakerAssetItem getCurrentAssetData() {
        return currentAssetData;
    }

    public boolean isTemplateLoaded() {
        return isTemplateLoaded;
    }

    public boolean isCurrentAssetDataSupportMusic() {
        return currentAssetData != null && currentAssetData.isMusicSupported();
    }

    /**
     * Single mode gives every avatar the template's first animation set, index 0.
     */
    public void setAssetData(VideoMakerAssetItem assetData) {
        applyAssetData(assetData, false);
    }

    public void setMultiAvatarAssetData(VideoMakerAssetItem assetData) {
        applyAssetData(assetData, true);
    }

    /**
     * Reapplies the current template in multi mode; currentAssetData must already be set.
     */
    public void setMultiAvatarAssetData() {
        applyAssetData(currentAssetData, true);
    }

    private void applyAssetData(VideoMakerAssetItem assetData, boolean multi) {
        Log.i(TAG, "setAssetData : " + assetData.getMetaData().contentId + ", multi : " + multi);
        currentAssetData = assetData;
        currentTemplateName = assetData.getMetaData().contentId;
        isTemplateLoaded = false;
        // Preloaded templates read their animations from assets, others from files.
        ResourcePathType pathType = assetData.getMetaData().isPreload ? ResourcePathType.ASSET : ResourcePathType.FILE;

        // Each avatar gets the same source on and off screen, so both play the clip named
        // currentTemplateName. With two avatars, multi gives avatar 0 set 0 and avatar 1 set 1,
        // single gives both set 0; kid bodies take the junior paths.
        for (int i = 0; i < avatars.size(); i++) {
            int index = multi ? i : 0;
            boolean junior = juniorBodies.get(i);
            SBAnimationSource source = new SBAnimationSource(currentTemplateName,
                    assetData.getFaceAnimPath(index),
                    junior ? assetData.getJuniorBodyAnimPath(index) : assetData.getBodyAnimPath(index),
                    pathType);
            if (avatars.get(i).getAnimationClipRepository() != null) {
                avatars.get(i).getAnimationClipRepository().addAnimationSource(source);
            }
            if (offScreenAvatars.get(i).getAnimationClipRepository() != null) {
                offScreenAvatars.get(i).getAnimationClipRepository().addAnimationSource(source);
            }
            // Positions come from the template only in multi mode; single mode leaves the avatars
            // where they are.
            if (multi) {
                float[] position = junior ? assetData.getMultiAvatarJuniorPosition(i) : assetData.getMultiAvatarPosition(i);
                avatars.get(i).getTransform().setPosition(position[0], position[1], position[2]);
                offScreenAvatars.get(i).getTransform().setPosition(position[0], position[1], position[2]);
            }
        }

        // A template without music releases the player, so startBGM then does nothing.
        if (assetData.isMusicSupported()) {
            audioPlayerManager.prepareAudioPlayer(assetData.getBgmPath());
        } else {
            audioPlayerManager.release();
        }

        // The wall, playback, continuous rendering and the loaded flag are done on the UI thread;
        // a user background is kept instead of the template wall.
        activity.runOnUiThread(() -> {
            if (!isBitmapBG) {
                showTemplateWall();
            }
            playCurrentAnimation();
            sketchView.setContinuousRendering(true);
            scene.notifySceneUpdated();
            isTemplateLoaded = true;
            if (videoMakerEventListener != null) {
                videoMakerEventListener.onTemplateLoaded();
            }
        });
    }

    /**
     * Returns to the no-template state: no wall, default camera position, no music, idle
     * animation.
     */
    public void resetAssetData() {
        removeWall();
        scene.getCamera().getTransform().setPosition(RendererParams.DEFAULT_CAMERA_POSITION);
        currentAssetData = null;
        currentTemplateName = null;
        isTemplateLoaded = false;
        isBitmapBG = false;
        audioPlayerManager.release();
        playCurrentAnimation();
    }

    /**
     * Loops the template clip, or the idle clip when no template is set; only on-screen avatars
     * play here, the copies play during recording.
     */
    private void playCurrentAnimation() {
        for (SBAvatar avatar : avatars) {
            avatar.playAnimation(currentTemplateName != null ? currentTemplateName : IDLE_ANIMATION, true);
        }
    }

    // --- backgrounds ---

    public void setDefaultBackgroundTexture(int backgroundIndex) {
        // backgroundIndex indexes EMOJI_HOME_BACKGROUND_DRAWABLE, so it must be in range; this
        // sets the scene texture and leaves any wall in place.
        Bitmap bitmap = HomeUtil.getBitmap(getContext(),
                RendererParams.EMOJI_HOME_BACKGROUND_DRAWABLE.get(backgroundIndex));
        scene.setBackgroundTexture(SBTexture.create(bitmap));
    }

    /**
     * The flag is set first so later template loads keep this wall; the wall is a child of the
     * camera and so moves with it.
     */
    public void setGalleryBackground(String filePath) {
        isBitmapBG = true;
        removeWall();
        wall = wallFactory.getBitmapWall(getContext(), filePath);
        scene.getCamera().addChildObject(wall);
    }

    public void setBackgroundColor(int color) {
        isBitmapBG = true;
        removeWall();
        // A 1 by 1 bitmap filled with the colour is what getColorWall receives.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        wall = wallFactory.getColorWall(bitmap);
        scene.getCamera().addChildObject(wall);
    }

    /**
     * Back to the template's own wall, or to none when no template is set.
     */
    public void resetBackground() {
        isBitmapBG = false;
        removeWall();
        if (currentAssetData != null) {
            showTemplateWall();
        }
    }

    public boolean isBitmapBG() {
        return isBitmapBG;
    }

    /**
     * Needs currentAssetData set; a template without a background path gets no wall. Only an mp4
     * extension gives a video wall fed by the on-screen media player: bg.mp4 plays as video,
     * bg.png is drawn as a bitmap.
     */
    private void showTemplateWall() {
        removeWall();
        String path = currentAssetData.getBackgroundResPath();
        if (path == null) {
            return;
        }
        if ("mp4".equals(MimeTypeMap.getFileExtensionFromUrl(path))) {
            wall = wallFactory.getSurfaceWall(surface -> {
                mediaPlayerForOnScreen.setSurface(surface);
                mediaPlayerForOnScreen.setDataSource(path);
            });
        } else {
            wall = wallFactory.getBitmapWall(getContext(), path);
        }
        scene.getCamera().addChildObject(wall);
    }

    /**
     * The background video stops even when no wall was shown.
     */
    private void removeWall() {
        if (wall != null) {
            wall.removeFromParent();
            wall = null;
        }
        mediaPlayerForOnScreen.stop();
    }

    // --- music ---

    public boolean getVideoMakerSoundOption() {
        return isVideoMakerSoundOn;
    }

    /**
     * Read only when a recording starts, where it decides whether music is added.
     */
    public void setVideoMakerSoundOption(boolean isOn) {
        isVideoMakerSoundOn = isOn;
    }

    public void muteBGM(boolean isMute) {
        if (audioPlayerManager != null) {
            audioPlayerManager.mute(isMute);
        }
    }

    /**
     * Nothing happens without a prepared player, as after a template without music. A playing
     * track is stopped and prepared again; once prepared it starts only if the fragment is still
     * resumed, so a pause during preparing keeps it silent.
     */
    public void startBGM() {
        if (audioPlayerManager != null && audioPlayerManager.getMediaPlayer() != null) {
            if (audioPlayerManager.isPlaying()) {
                audioPlayerManager.stopPlay();
            }
            audioPlayerManager.getMediaPlayer().setOnPreparedListener(player -> {
                if (!isResume) {
                    audioPlayerManager.stopPlay();
                } else {
                    audioPlayerManager.startAfterPrepared();
                }
            });
            audioPlayerManager.prepareAsync();
        }
    }

    private void stopBGM() {
        if (audioPlayerManager != null && audioPlayerManager.isPlaying()) {
            audioPlayerManager.stopPlay();
        }
    }

    // --- recording ---

    public boolean isOffScreenRecordingAvailable() {
        // True only when the last load finished with copies present and no recorder exists; a
        // recorder lives from preStartRecording until clearVideoRecorder.
        if (!isLoadingFinished || offScreenAvatars.isEmpty()) {
            Log.w(TAG, "isOffScreenRecordingAvailable : offScreen loading is not finished.");
            return false;
        } else if (videoRecorder != null) {
            Log.w(TAG, "isOffScreenRecordingAvailable : recording already started.");
            return false;
        }
        return true;
    }

    public void preStartRecording() {
        // Needs a template; on-screen music stops before recording begins.
        if (!isOffScreenRecordingAvailable() || currentAssetData == null) {
            return;
        }
        stopBGM();
        // The listener gets the template's frame count times 33, so 300 frames gives 9900.
        videoMakerEventListener.onVideoSaveStarted(currentAssetData.getMetaData().frames * 33);
        // The video takes the on-screen view's size, and music is added only when the sound option
        // is on and the template supports it.
        VideoMakerRecorderProfile profile = VideoMakerRecorderProfile.builder()
                .setSBSceneObject(offScreenSceneRoot)
                .setVideoSize(sketchView.getWidth(), sketchView.getHeight())
                .addBgm(isVideoMakerSoundOn && currentAssetData.isMusicSupported())
                .setBgmFilePath(currentAssetData.getBgmPath())
                .build();
        videoRecorder = new VideoMakerRecorderImpl(activity, profile);
        // The recorder's camera starts where the on-screen camera is and shares the off-screen
        // camera work, so touch-controller framing carries into the recording.
        videoRecorder.getScene().getCamera().getTransform().setPosition(scene.getCamera().getTransform().getPosition());
        videoRecorder.getScene().getCamera().addComponent(offScreenCameraWork);
        SBAvatar lead = offScreenAvatars.get(0);
        // The lead copy is rewound to the template's first frame so the recording starts at the
        // clip's start.
        lead.setFrameIndex(currentTemplateName, 0);
        // The end of the off-screen clip sets the video's length.
        lead.setAnimationEventListener(event -> {
            if (event.getEventType() == SBAnimationEvent.EventType.PLAYBACK_COMPLETED
                    && videoRecorder != null
                    && videoRecorder.getState() == VideoMakerRecorder.RecordingState.RECORDING) {
                videoRecorder.stopRecording();
            }
        });
        videoRecorder.startRecording(new VideoMakerRecorder.VideoMakerRecorderEventListener() {
            @Override
            public void onFrame() {
            }

            @Override
            public void onStarted() {
                // Copies play once, not in a loop, so the lead's clip end can stop the recording.
                for (SBAvatar avatar : offScreenAvatars) {
                    avatar.playAnimation(currentTemplateName, false);
                }
            }

            @Override
            public void onStopped() {
                Log.d(TAG, "onStopped");
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, "onError - " + message);
            }

            @Override
            public void onSaveComplete(Pair<Uri, String> result) {
                activity.runOnUiThread(() -> {
                    // As in cancelRecording, the off-screen avatars move to a new root before the
                    // recorder's clear cleans up the one it drew, and stay for the next recording.
                    SBSceneObject root = new SBSceneObject();
                    offScreenAvatars.forEach(root::addChildObject);
                    clearVideoRecorder();
                    offScreenSceneRoot = root;
                    videoMakerEventListener.onVideoSaveCompleted(result);
                });
            }
        });
    }

    /**
     * Only a starting or recording recorder is cancelled; in any other state the recorder stays
     * until clearVideoRecorder, which onPause calls right after.
     */
    public void cancelRecording() {
        if (videoRecorder != null
                && (videoRecorder.getState() == VideoMakerRecorder.RecordingState.STARTING
                || videoRecorder.getState() == VideoMakerRecorder.RecordingState.RECORDING)) {
            videoRecorder.cancelRecording();
            // The recorder's clear cleans up the scene object it drew and its children: the
            // off-screen avatars move to a new one first and stay for the next recording.
            SBSceneObject root = new SBSceneObject();
            offScreenAvatars.forEach(root::addChildObject);
            clearVideoRecorder();
            offScreenSceneRoot = root;
        }
    }

    /**
     * Clearing and nulling the recorder lets isOffScreenRecordingAvailable report true again.
     */
    private void clearVideoRecorder() {
        if (videoRecorder != null) {
            videoRecorder.clear();
            videoRecorder = null;
        }
    }
}
