/*
 * Drives an AR emoji processor wrapper on behalf of a CommonEngine. createProcessor builds the
 * wrapper and an input SurfaceTexture, and startListening registers for setting changes and a
 * view-state broadcast. startProcessor configures and starts processing, then applies the current
 * sticker, sound, filter, background and avatar control mode; stopProcessor and destroyProcessor
 * undo these steps. Processor callbacks arrive through an AREmojiListener: info messages are
 * replayed on the UI thread and fanned out to registered listeners, while captured frames become
 * thumbnails, full pictures or preview snapshot bitmaps. In mask mode with multi-avatar support,
 * face data from updateHumanInfo anchors avatars to registered faces, tags them MAIN or SUB and
 * reports multi-avatar mode on or off, and most operations do nothing while the wrapper reference
 * is null.
 */
package com.samsung.android.aremoji.camera.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.Toast;

import com.google.ar.core.Session;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.engine.request.RequestId;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.PreviewLayoutManager;
import com.samsung.android.aremoji.camera.interfaces.SoundManager;
import com.samsung.android.aremoji.camera.plugin.BackgroundContent;
import com.samsung.android.aremoji.camera.plugin.ContentsNavigatorContent;
import com.samsung.android.aremoji.camera.plugin.FilterNavigatorContent;
import com.samsung.android.aremoji.camera.plugin.PlugInStickerStorage;
import com.samsung.android.aremoji.camera.util.CameraUtil;
import com.samsung.android.aremoji.camera.widget.CameraToast;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.camera.aremoji.AREmojiConfig;
import com.samsung.android.camera.aremoji.AREmojiConstants;
import com.samsung.android.camera.aremoji.AREmojiListener;
import com.samsung.android.camera.aremoji.AREmojiProcessorWrapper;
import com.samsung.android.camera.aremoji.Entity;
import com.samsung.android.camera.aremoji.HumanInfo;
import com.samsung.android.camera.feature.Feature;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as a listener for eight setting keys and as a preview layout listener, and
 * removes both registrations itself in stopProcessor and destroyProcessor.
 */
class EffectController implements CameraSettings.CameraSettingChangedListener, PreviewLayoutManager.PreviewLayoutChangedListener {
    private static final String TAG = "EffectController";

    /**
     * Render type recorded by createProcessor; it stays RENDER_TYPE_NONE until then and is reset
     * by destroyProcessor, and isProcessorCreated reads only this field.
     */
    private int processorType = Engine.RENDER_TYPE_NONE;
    /**
     * Normal camera-fed or ARCore-fed processing; it selects the config builder in startProcessor
     * and the rotation formula in applySticker.
     */
    private int processorMode = Engine.PROCESSOR_MODE_NONE;
    /**
     * Input texture used only by the normal-mode config, sized to the engine's fixed surface size;
     * destroyProcessor releases it and sets it to null.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Null means no processor exists; isProcessorActive tests exactly this reference, so it gates
     * almost every call below.
     */
    private AREmojiProcessorWrapper arEmojiProcessor;

    /**
     * Asset managers keyed by package name, filled by createEntity so each preloaded package's
     * resources are fetched from the package manager once.
     */
    private HashMap<String, AssetManager> assetManagers = new HashMap<>();

    /**
     * Copy-on-write lists let a listener add or remove itself during a dispatch loop, because each
     * loop iterates over a snapshot.
     */
    private final List<Engine.PlaneDetectListener> planeDetectListeners = new CopyOnWriteArrayList<>();
    private final List<Engine.ShutterEventListener> shutterEventListeners = new CopyOnWriteArrayList<>();
    private Engine.PreviewSnapShotEventListener previewSnapShotListener;
    private Engine.AvatarStateListener avatarStateListener;
    private final List<Engine.MultiAvatarStateListener> multiAvatarStateListeners = new CopyOnWriteArrayList<>();

    /**
     * How long the visible face count may stay below two before the handler runs resetAvatarTags.
     */
    private static final int MULTI_AVATAR_CHECK_DELAY_MILLISECONDS = 3000;
    private static final int MSG_MULTI_AVATAR_CHECK = 1;
    /**
     * Anchored avatar count from the last updateHumanInfo pass; hasMultipleAvatars treats any
     * value above 1 as multiple avatars.
     */
    private int multiAvatarCount = 0;
    /**
     * Register ID of the visible face that keeps the MAIN avatar, or -1 when no visible face owns
     * an anchored avatar.
     */
    private int anchorFaceId = -1;
    /**
     * Source of the camera context, capability, request queue and picture processors used
     * throughout.
     */
    private CommonEngine engine;
    private CameraSettings cameraSettings;
    /**
     * Counted down by onPictureTaken; stopProcessor waits on it so teardown does not race a
     * picture that is still being delivered.
     */
    private CountDownLatch previewPictureLatch;
    /**
     * Upper bound for that wait, 5000 ms.
     */
    private static final int PREVIEW_PICTURE_MAX_WAIT_MILLISECONDS = 5 * 1000;


    /**
     * Bound to the main looper, so the delayed check and the resetAvatarTags it triggers run on
     * the UI thread.
     */
    private final MultiAvatarStateHandler multiAvatarStateHandler = new MultiAvatarStateHandler(this);

    /**
     * Holds the controller only through a WeakReference, so a queued delayed message does not keep
     * the controller reachable; once it has been collected the message is dropped.
     */
    private static class MultiAvatarStateHandler extends Handler {
        private final WeakReference<EffectController> controllerRef;

        private MultiAvatarStateHandler(EffectController controller) {
            super(Looper.getMainLooper());
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "handleMessage :: msg.what = " + msg.what);
            EffectController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            // The only message is the delayed multi-avatar check that updateHumanInfo posts.
            if (msg.what == MSG_MULTI_AVATAR_CHECK) {
                controller.resetAvatarTags();
            }
        }
    }

    /**
     * Processor callbacks: onInfo posts its work to the UI thread, while onPictureTaken does its
     * work on whatever thread the processor calls it from.
     */
    private final AREmojiListener arEmojiListener = new AREmojiListener() {
        // Runs on the UI thread and ignores every message once the camera context reports it is
        // not running, so callbacks that arrive after a stop have no effect.
        private void handleInfo(int info, int value, Object object) {
            if (!engine.getCameraContext().isRunning()) {
                Log.w(TAG, "AREmojiListener.onInfo : Camera is not running, return.");
                return;
            }

            switch (info) {
                case AREmojiConstants.MessageType.PLANE_DETECTED:
                    for (Engine.PlaneDetectListener planeDetectListener : planeDetectListeners) {
                        planeDetectListener.onPlaneDetected(info);
                    }
                    break;
                case AREmojiConstants.MessageType.TOO_COMPLEX_PATH:
                    CameraToast.makeText(engine.getCameraContext().getContext(), R.string.exception_case_for_draw_mode_guide_text, Toast.LENGTH_SHORT).show();
                    break;
                case AREmojiConstants.MessageType.PATH_DRAWING_DONE:
                    // Logs an analytics event and stores a preference flag recording that path
                    // drawing has been used.
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_DRAWING_LINE);
                    SharedPreferencesHelper.savePreferences(engine.getCameraContext().getContext(), "pref_using_drawing_path", true);
                    break;
                case AREmojiConstants.MessageType.SCALE_UP:
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_PINCH_ZOOM_IN);
                    break;
                case AREmojiConstants.MessageType.SCALE_DOWN:
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_PINCH_ZOOM_OUT);
                    break;
                case AREmojiConstants.MessageType.AVATAR_OUT_OF_SCREEN:
                    if (avatarStateListener != null) {
                        avatarStateListener.onAvatarOutOfTheScreen();
                    }
                    break;
                case AREmojiConstants.MessageType.AVATAR_INTO_THE_SCREEN:
                    if (avatarStateListener != null) {
                        avatarStateListener.onAvatarIntoTheScreen();
                    }
                    break;
                case AREmojiConstants.MessageType.AVATAR_UNREACHABLE:
                    if (avatarStateListener != null) {
                        avatarStateListener.onAvatarUnreachable();
                    }
                    break;
                case AREmojiConstants.MessageType.AVATAR_REPLACING_DONE:
                    if (avatarStateListener != null) {
                        avatarStateListener.onAvatarReplacingDone();
                    }
                    break;
                case AREmojiConstants.MessageType.AVATAR_POSITION_NOTIFICATION:
                    if (avatarStateListener != null) {
                        avatarStateListener.onAvatarDirection(value);
                    }
                    break;
                // Both tap kinds only cycle the tapped avatar to the next sticker in multi-avatar
                // mode with more than one anchored avatar; otherwise the message is ignored.
                case AREmojiConstants.MessageType.AVATAR_SINGLE_TAP:
                case AREmojiConstants.MessageType.AVATAR_DOUBLE_TAP:
                    if (!isMultiAvatarMode() || !hasMultipleAvatars()) {
                        return;
                    }
                    if (object instanceof Entity) {
                        Entity entity = (Entity) object;
                        Log.i(TAG, "AVATAR_SINGLE_TAP : " + entity.getName());
                        changeNextSticker(entity);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onInfo(int info, int value, Object object) {
            Log.v(TAG, "AREmojiListener.onInfo : info = " + info);
            // Messages are dropped once the processor reference is gone; the rest is posted to the
            // UI thread because it shows toasts and calls view-facing listeners.
            if (isProcessorActive()) {
                engine.getCameraContext().getActivity().runOnUiThread(() -> handleInfo(info, value, object));
            }
        }

        @Override
        public void onPictureTaken(int type, ByteBuffer frameBuffer) {
            Log.v(TAG, "AREmojiListener.onPictureTaken : type = " + type);
            // A snapshot is delivered only when the request queue is waiting for one, and this
            // branch returns before the latch countdown, so a snapshot never releases a pending
            // picture wait.
            if (type == AREmojiConstants.CaptureMode.SNAP_SHOT
                    && engine.getRequestQueue().isWaiting(RequestId.TAKE_PREVIEW_SNAPSHOT)) {
                // copyPixelsFromBuffer needs at least width × height × 4 bytes for ARGB_8888; a
                // 1080×1920 surface needs 8,294,400 bytes.
                Bitmap bitmap = Bitmap.createBitmap(engine.getFixedSurfaceSize().getWidth(), engine.getFixedSurfaceSize().getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(frameBuffer);
                if (previewSnapShotListener != null) {
                    previewSnapShotListener.onPreviewSnapShotTaken(bitmap);
                }
                return;
            } else if (type == AREmojiConstants.CaptureMode.TAKE_PICTURE) {
                // The thumbnail size is chosen from the capability list against the fixed surface
                // size, and the thumbnail is rendered from the callback buffer before the full
                // copy below.
                Size thumbnailSize = CameraUtil.findThumbnailSize(engine.getCapability().getAvailableThumbnailSizes(), engine.getFixedSurfaceSize());
                engine.getThumbnailProcessor().processBuffer(frameBuffer, thumbnailSize, 256, engine.getOrientationForContent());

                // process gets its own heap copy rather than the callback buffer. The buffer
                // is sized from capacity, and rewind moves the position back to 0 so the whole
                // frame is copied whatever an earlier read left behind.
                ByteBuffer byteBuffer = ByteBuffer.allocate(frameBuffer.capacity());
                frameBuffer.rewind();
                byteBuffer.put(frameBuffer);
                engine.getPictureProcessor().process(byteBuffer, engine.getFixedSurfaceSize(), Util.getCurrentTimeInMillis());

                // Marks the preview picture request as complete and cancels any pending AE/AF once
                // the frame has been handed to the picture processor.
                engine.getRequestQueue().notifyRequest(RequestId.TAKE_PREVIEW_PICTURE);

                engine.cancelPendingAeAf();

            }
            // Reached for a taken picture or for a snapshot that no request is waiting on, and
            // either one releases stopProcessor's wait.
            previewPictureLatch.countDown();
        }
    };

    /**
     * Mutes or unmutes sticker sound when the view-state broadcast arrives; the none, create and
     * downloadable selections are skipped.
     */
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case EmojiLocalBroadcastManager.ACTION_BIXBY_VIEW_STATE:
                    if (cameraSettings.getStickerId() == CameraSettings.STICKER_NONE ||
                            cameraSettings.getStickerId() == CameraSettings.STICKER_CREATE ||
                            cameraSettings.isCharacterDownloadable(cameraSettings.getStickerId())) {
                        break;
                    }
                    // A missing extra yields -1, which, like any value other than 0 or 1, leaves
                    // the sound state unchanged; 0 unmutes and 1 mutes.
                    int bixbyViewState = intent.getIntExtra(EmojiLocalBroadcastManager.EXTRA_BIXBY_VIEW_STATE, -1);
                    switch (bixbyViewState) {
                        case 0:
                            setStickerSoundMute(false);
                            break;
                        case 1:
                            setStickerSoundMute(true);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * The latch starts at count zero, so stopProcessor waits only after takePreviewPicture has
     * replaced it.
     */
    EffectController(CommonEngine engine) {
        this.previewPictureLatch = new CountDownLatch(0);
        this.engine = engine;
        this.cameraSettings = engine.getCameraContext().getCameraSettings();
    }

    /**
     * Reports mode on to each non-null listener; it is only reached through
     * notifyMultiAvatarModeOn, which posts it to the UI thread.
     */
    private void dispatchMultiAvatarModeOn() {
        for (Engine.MultiAvatarStateListener listener : multiAvatarStateListeners) {
            if (listener != null) {
                listener.onMultiAvatarModeChanged(true);
            }
        }
    }

    private void dispatchMultiAvatarModeOff() {
        for (Engine.MultiAvatarStateListener listener : multiAvatarStateListeners) {
            if (listener != null) {
                listener.onMultiAvatarModeChanged(false);
            }
        }
    }

    /**
     * Builds an Entity for a sticker or returns null. Preloaded stickers load from the owning
     * package's assets and others from a sticker directory on disk; a missing directory also
     * resets the sticker setting to none.
     */
    private Entity createEntity(PlugInStickerStorage.StickerItem sticker) {
        Entity entity;
        if (sticker.isPreload) {
            AssetManager am = null;
            try {
                am = assetManagers.get(sticker.packageName);
                // On a cache miss the package's Resources are fetched; a NameNotFoundException is
                // logged and the method falls through to return null.
                if (am == null) {
                    Log.d(TAG, "get AssetManager for " + sticker.packageName);
                    Resources res = engine.getCameraContext().getContext().getPackageManager().getResourcesForApplication(sticker.packageName);
                    am = res.getAssets();
                }
                if (am != null) {
                    Log.d(TAG, "AssetManager for " + sticker.packageName + " is " + am);
                    assetManagers.put(sticker.packageName, am);
                    entity = new Entity.Builder().setPackageAssetPath(am, sticker.packageName, sticker.stickerName).build();
                    return entity;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Failed get AssetManager");
            }
        } else {
            String rootPath = StickerUtil.getStickerRootPath(sticker.packageName, sticker.type);
            File dir = new File(rootPath);
            if (dir.exists()) {
                // For type TypeD2 the name comes from the last dot-separated segment of the
                // package name, so package a.b.cat gives avatar_cat; other types use the sticker
                // name.
                entity = new Entity.Builder().setStickerCenterPath(rootPath, sticker.type.equals("TypeD2") ? "avatar_" + sticker.packageName.substring(sticker.packageName.lastIndexOf(".") + 1) : sticker.stickerName).build();
                return entity;
            } else {
                Log.e(TAG, sticker.packageName + " is invalid package");
                cameraSettings.setStickerId(CameraSettings.STICKER_NONE);
            }
        }
        return null;
    }

    /**
     * These eight keys match unregisterSettingListeners exactly; a new key needs a case in
     * onCameraSettingChanged and a matching removal.
     */
    private void registerSettingListeners() {
        cameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.STICKER, this);
        cameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.STICKER_SOUND_MUTE, this);
        cameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        cameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.FILTER_BACK, this);
        cameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.FILTER_FRONT, this);
        cameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.FILTER_BACK_INTENSITY, this);
        cameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.FILTER_FRONT_INTENSITY, this);
        cameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.BACKGROUND_OPTION, this);
    }

    /**
     * Safe to call repeatedly: the null check and reset make a second call a no-op.
     */
    private void releaseSurfaceTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * Called right after the shutter sound in takePreviewPicture; null entries are skipped.
     */
    private void dispatchShutter() {
        for (Engine.ShutterEventListener shutterEventListener : shutterEventListeners) {
            if (shutterEventListener != null) {
                shutterEventListener.onShutter();
            }
        }
    }

    void onPrepare() {

    }

    /**
     * Backgrounds apply only in mask and scene modes; other modes keep whatever background the
     * processor already has.
     */
    private void applyBackground() {
        if (cameraSettings.getArEmojiMode() != CameraSettings.MODE_MASK
                && cameraSettings.getArEmojiMode() != CameraSettings.MODE_SCENE) {
            return;
        }

        // Off shows the camera feed and image loads the cropped temp file. Color takes the
        // selected background id from the scene table in scene mode and from the general table
        // otherwise.
        switch (cameraSettings.getBackgroundType()) {
            case CameraSettings.BACKGROUND_OFF:
                arEmojiProcessor.setBackgroundCamera();
                break;
            case CameraSettings.BACKGROUND_IMG:
                String cropImagePath = Util.getCropImageTempFilePath(engine.getCameraContext().getContext(), "background_crop_image.jpg");
                arEmojiProcessor.setBackgroundImage(cropImagePath);
                break;
            case CameraSettings.BACKGROUND_COLOR:
                if (cameraSettings.getArEmojiMode() == CameraSettings.MODE_SCENE) {
                    setBackgroundColor(BackgroundContent.BACKGROUND_SCENE.get(cameraSettings.getSelectedBackgroundId()).getBGColor());
                } else {
                    setBackgroundColor(BackgroundContent.BACKGROUND.get(cameraSettings.getSelectedBackgroundId()).getBGColor());
                }
                break;
            default:
                break;
        }
    }

    /**
     * colorId is a color resource id, resolved through the context into an ARGB value before it
     * reaches the processor.
     */
    protected void setBackgroundColor(int colorId) {
        if (isProcessorActive()) {
            int color = engine.getCameraContext().getContext().getColor(colorId);
            arEmojiProcessor.setBackgroundColor(color);
        }
    }

    /**
     * Returns the processor to a plain camera view: effect NOEFFECT, every avatar removed and the
     * camera as background.
     */
    private void clearEffect() {
        if (isProcessorActive()) {
            Log.d(TAG, "setEffect type none");
            arEmojiProcessor.setEffect("NOEFFECT");
            arEmojiProcessor.clearAREmoji();
            arEmojiProcessor.setBackgroundCamera();
        }
    }

    /**
     * Linear search for the first filter item with a matching id; when none matches it returns
     * null and applyFilter leaves the current effect in place.
     */
    private String findFilterParameter(int filterId) {
        for (int i = 0; i < FilterNavigatorContent.ITEMS.size(); i++) {
            if (filterId == FilterNavigatorContent.ITEMS.get(i).getFilterNavigatorId()) {
                return FilterNavigatorContent.ITEMS.get(i).getFilterNavigatorFilterParameter();
            }
        }
        return null;
    }

    private void applyFilter(int filterId) {
        Log.v(TAG, "setFilter : filterId=" + filterId);
        if (!isProcessorActive()) {
            Log.w(TAG, "setFilter : Returned, because ArEmojiProcessor is not activated.");
            return;
        }
        String filterParameter = findFilterParameter(filterId);
        if (filterParameter != null) {
            arEmojiProcessor.setEffect(filterParameter);
        }
    }

    /**
     * The effect is chosen first and its intensity set afterwards, so the intensity lands on the
     * new effect.
     */
    private void applyFilterWithIntensity(int filterId, int filterIntensity) {
        applyFilter(filterId);
        applyFilterIntensity(filterIntensity);
    }

    private void applyFilterIntensity(int intensity) {
        Log.d(TAG, "setFilterIntensityLevel =" + intensity);
        if (isProcessorActive()) {
            arEmojiProcessor.setEffectIntensity(intensity);
        }
    }

    /**
     * The none, create and downloadable ids clear all effects. Any other id loads its avatars and
     * then reapplies filter, background and display rotation, because loading a sticker replaces
     * what the processor shows.
     */
    private void applySticker(int stickerId) {
        Log.v(TAG, "setSticker : stickerId=" + stickerId);
        if (stickerId == CameraSettings.STICKER_NONE || stickerId == CameraSettings.STICKER_CREATE || cameraSettings.isCharacterDownloadable(stickerId)) {
            if (isMultiAvatarMode()) {
                resetAvatarTags();
            }
            clearEffect();
        } else {
            if (!isProcessorActive()) {
                Log.w(TAG, "setSticker : Returned, because ArEmojiProcessor is not activated.");
                return;
            }
            // Existing entities are sorted by tag so MAIN, which sorts before SUB as a string,
            // comes first; each new entity replaces the existing one at the same index or is added
            // when the existing ones run out.
            if (isMultiAvatarMode()) {
                resetAvatarTags();

                List<Entity> entityList = arEmojiProcessor.getEntities();
                entityList.sort(Comparator.comparing(Entity::getTag));

                // The loop reads one id per avatar slot up to the feature maximum. A failed
                // createEntity skips its slot without advancing count, so the first entity that is
                // created always gets MAIN.
                List<Integer> randomStickerList = ContentsNavigatorContent.getRandomStickerIdList(stickerId, Feature.SUPPORT_MULTI_AVATAR_MAX_NUM);
                int count = 0;
                String tag;
                for (int i = 0; i < Feature.SUPPORT_MULTI_AVATAR_MAX_NUM; i++) {
                    PlugInStickerStorage.StickerItem sticker = PlugInStickerStorage.getStickerItem(randomStickerList.get(i));
                    Entity entity = createEntity(sticker);
                    if (entity != null) {
                        tag = count == 0 ? "MAIN" : "SUB";
                        entity.setTag(tag);
                        if (count < entityList.size()) {
                            arEmojiProcessor.replaceAREmoji(entityList.get(count), entity);
                        } else {
                            arEmojiProcessor.addAREmoji(entity);
                        }
                        count++;
                    }
                }
            } else {
                // Runtime failures while loading the single sticker are logged, so filter,
                // background and rotation below are still applied.
                try {
                    PlugInStickerStorage.StickerItem selectedSticker = PlugInStickerStorage.getStickerItem(stickerId);
                    Entity entity = createEntity(selectedSticker);
                    if (entity != null) {
                        arEmojiProcessor.addAREmoji(entity);
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "Exception : " + e);
                }
            }

            int filterId = cameraSettings.getFilterId();
            if (filterId != CameraSettings.FILTER_NONE) {
                applyFilterWithIntensity(filterId, cameraSettings.getFilterIntensity());
            }

            applyBackground();

            // The ARCore branch treats the display rotation as quarter turns and multiplies it by
            // 90.
            if (processorMode == Engine.PROCESSOR_MODE_ARCORE) {
                int displayRotation = ScreenUtil.getDisplayRotation(engine.getCameraContext().getActivity());
                arEmojiProcessor.setDisplayRotation(displayRotation * 90);
            } else {
                // The normal branch combines sensor and display orientation in degrees, adding
                // them for the front camera and subtracting for the back. With sensor 270 and
                // display 90, front gives 0 and back gives (270 − 90 + 360) % 360 = 180.
                int displayRotation = Util.getOrientationByDisplayRotation(engine.getCameraContext().getDisplayRotation());
                int rotate;
                if (engine.getCameraContext().getCameraSettings().getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT) {
                    rotate = (engine.getCapability().getSensorOrientation() + displayRotation) % 360;
                } else {
                    rotate = (engine.getCapability().getSensorOrientation() - displayRotation + 360) % 360;
                }
                arEmojiProcessor.setDisplayRotation(rotate);
            }
        }
    }

    /**
     * Reads zen_mode from global settings with a default of 0; a value of 2 forces mute whatever
     * isMuted says.
     */
    private void setStickerSoundMute(boolean isMuted) {
        if (isProcessorActive()) {
            int zenMode = Settings.Global.getInt(engine.getCameraContext().getActivity().getContentResolver(), "zen_mode", 0);
            Log.v(TAG, "setStickerSoundMute : " + isMuted + ", zenMode : " + zenMode);
            arEmojiProcessor.setSoundMute(isMuted || zenMode == 2);
        }
    }

    /**
     * Mirrors registerSettingListeners key for key, so no callback reaches this controller after
     * stopProcessor.
     */
    private void unregisterSettingListeners() {
        cameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.STICKER, this);
        cameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.STICKER_SOUND_MUTE, this);
        cameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        cameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.FILTER_BACK, this);
        cameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.FILTER_FRONT, this);
        cameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.FILTER_BACK_INTENSITY, this);
        cameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.FILTER_FRONT_INTENSITY, this);
        cameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.BACKGROUND_OPTION, this);
    }

    /**
     * Stickers that support path drawing get control mode 2 and all others get 0; the values go to
     * the processor unchanged.
     */
    private void updateAvatarControlMode() {
        if (PlugInStickerStorage.isPathDrawingSupported(cameraSettings.getStickerId())) {
            setAvatarControlMode(2);
        } else {
            setAvatarControlMode(0);
        }
    }

    /**
     * Replaces a tapped avatar with the next sticker in navigator order and keeps its MAIN or SUB
     * tag.
     */
    private void changeNextSticker(Entity entity) {
        if (entity == null) {
            return;
        }
        if (!isProcessorActive()) {
            Log.w(TAG, "changeNextSticker : Returned, because ArEmojiProcessor is not activated.");
            return;
        }

        // Takes the text after the last slash of the entity's package name; with no slash,
        // lastIndexOf returns -1 and the whole string is used.
        String packageId = entity.getPackageName().substring(entity.getPackageName().lastIndexOf("/") + 1);
        int nextStickerId = ContentsNavigatorContent.getNextStickerId(packageId, entity.getName());
        Log.d(TAG, "nextStickerId = " + nextStickerId);
        // -1 means there is no next sticker, so the avatar stays as it is.
        if (nextStickerId != -1) {
            PlugInStickerStorage.StickerItem nextSticker = PlugInStickerStorage.getStickerItem(nextStickerId);
            Entity nextEntity = createEntity(nextSticker);
            if (nextEntity != null) {
                nextEntity.setTag(entity.getTag());
                arEmojiProcessor.replaceAREmoji(entity, nextEntity);
            }
        }
    }

    /**
     * Cancels any pending delayed check. With more than one avatar it retags around anchorFaceId:
     * the avatar anchored to that face becomes MAIN and every other one becomes SUB and loses its
     * anchor. With no anchor face all anchors are cleared and the count drops to zero.
     */
    private void resetAvatarTags() {
        if (multiAvatarStateHandler.hasMessages(MSG_MULTI_AVATAR_CHECK)) {
            multiAvatarStateHandler.removeMessages(MSG_MULTI_AVATAR_CHECK);
        }
        if (!isProcessorActive() || !hasMultipleAvatars()) {
            return;
        }
        List<Entity> entityList = arEmojiProcessor.getEntities();
        String tag;
        if (anchorFaceId == -1) {
            arEmojiProcessor.clearAnchor();
            multiAvatarCount = 0;
        } else {
            for (Entity entity : entityList) {
                if (arEmojiProcessor.getAnchor(entity) == anchorFaceId) {
                    tag = "MAIN";
                    entity.setTag(tag);
                } else {
                    tag = "SUB";
                    entity.setTag(tag);
                    arEmojiProcessor.removeAnchor(entity);
                    // Each SUB whose anchor is removed lowers the count without taking it below
                    // zero, so hasMultipleAvatars can turn false.
                    if (multiAvatarCount > 0) {
                        multiAvatarCount--;
                    }
                }
            }
        }
        // Whenever retagging ran, mode off is reported on the UI thread.
        notifyMultiAvatarModeOff();
    }

    /**
     * Texture name 0 is passed as given, and the default buffer size matches the fixed surface
     * size that onPictureTaken uses to size bitmaps.
     */
    private void createSurfaceTexture() {
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.setDefaultBufferSize(this.engine.getFixedSurfaceSize().getWidth(), this.engine.getFixedSurfaceSize().getHeight());
    }

    /**
     * Maps the preview layout rect into the space used for the touch region; only landscape
     * tablets change it, by swapping width and height and re-deriving the offsets. Example: rect
     * (0,100,1000,700) with screen height 1600 gives offsets 900 and 0, size 600×1000, so
     * Rect(900,0,1500,1000).
     */
    private Rect adjustRectToScreen(Rect rect) {
        int offsetX = rect.left;
        int offsetY = rect.top;
        int width = rect.width();
        int height = rect.height();
        if (ScreenUtil.isDeviceLandscape(engine.getCameraContext().getContext()) && ScreenUtil.isTabletUXSupported(engine.getCameraContext().getContext())) {
            offsetX = ScreenUtil.getScreenHeightPixels(engine.getCameraContext().getContext()) - rect.bottom;
            offsetY = rect.left;
            width = rect.height();
            height = rect.width();
            if (ScreenUtil.isReversePortrait(engine.getCameraContext().getContext())) {
                offsetX = ScreenUtil.getScreenWidthPixels(engine.getCameraContext().getContext()) - rect.right;
                offsetY = ScreenUtil.getScreenHeightPixels(engine.getCameraContext().getContext()) - rect.bottom;
            }
            // Reverse landscape is checked last, so its offsets win if both reverse checks report
            // true.
            if (ScreenUtil.isReverseLandscape(engine.getCameraContext().getContext())) {
                offsetX = rect.top;
                offsetY = ScreenUtil.getScreenWidthPixels(engine.getCameraContext().getContext()) - rect.right;
            }
        }
        return new Rect(offsetX, offsetY, width + offsetX, height + offsetY);
    }

    /**
     * Works on a copy so the caller's event keeps its coordinates. The copy is shifted for flex
     * layouts, rotated or mirrored into the processor's frame, passed on and recycled, and the
     * method returns whether the processor consumed it.
     */
    protected boolean handleMotionEvent(MotionEvent ev, int displayRotation) {
        if (isProcessorActive()) {
            MotionEvent localEvent = MotionEvent.obtain(ev);
            int width = ScreenUtil.getScreenWidthPixels(engine.getCameraContext().getContext());
            int height = ScreenUtil.getScreenHeightPixels(engine.getCameraContext().getContext());
            boolean isDeviceLandscape = ScreenUtil.isDeviceLandscape(engine.getCameraContext().getContext());
            // In a flex state, portrait shifts X right by half the screen width, and landscape
            // shifts it by the left area width only in the capture-view state.
            if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW
                    && engine.getCameraContext().getFlexStateManager().getFlexState() != CameraFlexStateManager.NONE) {
                if (!isDeviceLandscape) {
                    localEvent.setLocation(localEvent.getX() + ScreenUtil.getScreenWidthPixels(engine.getCameraContext().getContext()) / 2.f,
                            localEvent.getY());
                } else {
                    if (engine.getCameraContext().getFlexStateManager().getFlexState() == CameraFlexStateManager.CAPTURE_VIEW) {
                        localEvent.setLocation(localEvent.getX() + engine.getCameraContext().getContext().getResources().getDimension(R.dimen.capture_and_view_mode_left_area_width),
                                localEvent.getY());
                    }
                }
            }

            // Phones in landscape skip the rotation by forcing it to 0.
            if (!ScreenUtil.isTabletUXSupported(engine.getCameraContext().getContext()) && ScreenUtil.isDeviceLandscape(engine.getCameraContext().getContext())) {
                displayRotation = 0;
            }

            float[] mMatrix = new float[9];
            Matrix matrix = new Matrix();
            matrix.getValues(mMatrix);
            // Rear selfie mirrors horizontally, x becoming width minus x, whatever the display
            // rotation.
            if (cameraSettings.getRearSelfie() == CameraSettings.REAR_SELFIE_ON) {
                mMatrix[Matrix.MSCALE_X] = -1f;
                mMatrix[Matrix.MSCALE_Y] = 1f;
                matrix.setValues(mMatrix);
                matrix.postTranslate(width, 0);
            } else {
                // Rotation 1 maps (x, y) to (height − y, x), 2 maps it to (width − x, height − y)
                // and 3 to (y, width − x); 0 or any other value keeps the identity. With width
                // 1080 and height 2400, rotation 1 turns (100, 200) into (2200, 100).
                switch (displayRotation) {
                    case 1:
                        mMatrix[Matrix.MSCALE_X] = 0f;
                        mMatrix[Matrix.MSKEW_X] = -1f;
                        mMatrix[Matrix.MSKEW_Y] = 1f;
                        mMatrix[Matrix.MSCALE_Y] = 0f;
                        matrix.setValues(mMatrix);
                        matrix.postTranslate(height, 0f);
                        break;
                    case 2:
                        mMatrix[Matrix.MSCALE_X] = -1f;
                        mMatrix[Matrix.MSCALE_Y] = -1f;
                        matrix.setValues(mMatrix);
                        matrix.postTranslate(width, height);
                        break;
                    case 3:
                        mMatrix[Matrix.MSCALE_X] = 0f;
                        mMatrix[Matrix.MSKEW_X] = 1f;
                        mMatrix[Matrix.MSKEW_Y] = -1f;
                        mMatrix[Matrix.MSCALE_Y] = 0f;
                        matrix.setValues(mMatrix);
                        matrix.postTranslate(0f, width);
                        break;
                }
            }

            localEvent.transform(matrix);
            boolean isConsumed = arEmojiProcessor.setMotionEvent(localEvent);
            localEvent.recycle();

            // The analytics event is sent only for a consumed touch-up in play mode.
            if (cameraSettings.getArEmojiMode() == CameraSettings.MODE_PLAY
                    && ev.getAction() == MotionEvent.ACTION_UP
                    && isConsumed) {
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_TAP_MOTION_PLAY);
            }
            return isConsumed;
        }
        return false;
    }

    /**
     * Only ARCore mode follows runtime rotation here; normal mode sets rotation when a sticker is
     * applied.
     */
    public void onDisplayRotationChanged(int degrees) {
        if (isProcessorActive() && processorMode == Engine.PROCESSOR_MODE_ARCORE) {
            arEmojiProcessor.setDisplayRotation(degrees);
        }
    }

    /**
     * A NullPointerException raised by the call is logged and swallowed.
     */
    protected void setAvatarControlMode(int mode) {
        try {
            if (isProcessorActive()) {
                Log.v(TAG, "setAvatarControlMode at AREmojiProcessor : " + mode);
                arEmojiProcessor.setAvatarControlMode(mode);
            }
        } catch (NullPointerException e) {
            Log.w(TAG, "mAREmojiProcessor is null");
        }
    }

    /**
     * Passes face data to the processor on every call. In multi-avatar mode it then schedules or
     * cancels the retag check, anchors free avatars to newly visible faces, and reports mode on
     * when the anchored count rises from at most one to more. A NullPointerException anywhere in
     * the body is logged and swallowed.
     */
    protected void updateHumanInfo(int[] facePoint, byte[] buffer, HumanInfo.FaceInfo faceInfo) {
        try {
            if (isProcessorActive()) {
                arEmojiProcessor.setHumanInfo(AREmojiConstants.ParameterType.HUMAN, buffer, facePoint);
                if (!isMultiAvatarMode()) {
                    return;
                }
                List<Entity> entityList = arEmojiProcessor.getEntities();
                entityList.sort(Comparator.comparing(Entity::getTag));

                if (hasMultipleAvatars()) {
                    // With fewer than two visible faces the anchor face is recorded and one retag
                    // check is scheduled 3 s later; two or more visible faces cancel that check,
                    // so a face that drops out only briefly causes no retag.
                    if (faceInfo.visibleFaceNum < 2) {
                        if (faceInfo.visibleFaceNum != 0) {
                            // only the first visible face is checked
                            for (HumanInfo.Face currentFace : faceInfo.faces) {
                                if (currentFace.getVisible()) {
                                    for (Entity entity : entityList) {
                                        if (arEmojiProcessor.getAnchor(entity) == currentFace.getRegisterID()) {
                                            anchorFaceId = currentFace.getRegisterID();
                                            break;
                                        }
                                    }
                                    break;
                                }

                            }
                        } else {
                            // With no visible face, the later resetAvatarTags clears every anchor.
                            anchorFaceId = -1;
                        }
                        if (!multiAvatarStateHandler.hasMessages(MSG_MULTI_AVATAR_CHECK)) {
                            multiAvatarStateHandler.sendEmptyMessageDelayed(MSG_MULTI_AVATAR_CHECK, MULTI_AVATAR_CHECK_DELAY_MILLISECONDS);
                        }
                    } else {
                        if (multiAvatarStateHandler.hasMessages(MSG_MULTI_AVATAR_CHECK)) {
                            multiAvatarStateHandler.removeMessages(MSG_MULTI_AVATAR_CHECK);
                        }
                    }
                }

                if (faceInfo.faces.isEmpty()) {
                    return;
                }
                //find registeredStickerId list
                int registeredStickerCount = 0;
                List<Integer> currentStickers = new ArrayList<>();
                for (Iterator<Entity> iterator = entityList.iterator(); iterator.hasNext(); ) {
                    Entity entity = iterator.next();
                    int registeredId = arEmojiProcessor.getAnchor(entity);
                    if (registeredId != -1) {
                        currentStickers.add(registeredId);
                        registeredStickerCount++;
                    }
                }

                //find newStickerId list
                ArrayList<Integer> newStickers = new ArrayList<>();
                for (HumanInfo.Face currentFace : faceInfo.faces) {
                    if (!currentFace.getVisible()) {
                        continue;
                    }
                    if (currentStickers.isEmpty()) {
                        if (currentFace.getRegisterID() != -1) {
                            newStickers.add(currentFace.getRegisterID());
                        }
                    } else {
                        boolean isExist = false;
                        for (int i : currentStickers) {
                            if (i == currentFace.getRegisterID()) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist && currentFace.getRegisterID() != -1) {
                            newStickers.add(currentFace.getRegisterID());
                        }
                    }
                }

                // Each new face id goes to the first avatar without an anchor, in MAIN-first
                // order; faces beyond the free avatars are ignored. Example: two free avatars and
                // visible faces 5 and 7 anchor MAIN to 5 and SUB to 7.
                for (int i : newStickers) {
                    for (Entity entity : entityList) {
                        if (arEmojiProcessor.getAnchor(entity) == -1) {
                            arEmojiProcessor.setAnchor(entity, i);
                            break;
                        }
                    }
                }

                // The count was taken before the new anchors were set, so it catches up on the
                // next call: in the example above the next pass counts 2, and because the old
                // count was 0, mode on is reported and the count becomes 2.
                if (registeredStickerCount != multiAvatarCount) {
                    if (multiAvatarCount <= 1 && registeredStickerCount > 1) {
                        notifyMultiAvatarModeOn();
                    }
                    multiAvatarCount = registeredStickerCount;
                }

            }
        } catch (NullPointerException e) {
            Log.w(TAG, "mAREmojiProcessor is null");
        }
    }

    /**
     * The surface is handed over only while a processor exists; otherwise the call is logged and
     * dropped.
     */
    protected void setRecordingSurface(Surface surface) {
        Log.v(TAG, "setRecordingSurface");
        if (isProcessorActive()) {
            arEmojiProcessor.setRecordingSurface(surface);
        } else {
            Log.w(TAG, "setRecordingSurface : Returned, because ArEmojiProcessor is not activated.");
        }
    }

    /**
     * Both the setting listeners and the broadcast receiver registered here are removed in
     * stopProcessor.
     */
    protected void startListening() {
        registerSettingListeners();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_BIXBY_VIEW_STATE);
        EmojiLocalBroadcastManager.register(engine.getCameraContext().getContext(), settingsReceiver, intentFilter);
    }

    /**
     * Needs a processor from createProcessor. It initializes with the config, sets the touch
     * region and starts processing, and only then applies sticker, sound, filter and control mode
     * to the running processor.
     */
    protected void startProcessor(Surface surface, Session arCoreSession) {
        Log.v(TAG, "startArEmojiProcessor : arCoreSession - " + arCoreSession);
        if (!isProcessorActive()) {
            Log.w(TAG, "startArEmojiProcessor : Returned, because ArEmojiProcessor is not activated.");
            return;
        }
        AREmojiConfig config;
        // Normal mode feeds camera frames through surfaceTexture; mirror uses BODY_TRACKING, mask
        // uses MASK and every other mode keeps BASIC.
        if (processorMode == Engine.PROCESSOR_MODE_NORMAL) {
            String ourMode = "avatar,BASIC";
            switch (cameraSettings.getArEmojiMode()) {
                case CameraSettings.MODE_MIRROR:
                    ourMode = "avatar,BODY_TRACKING";
                    break;
                case CameraSettings.MODE_MASK:
                    ourMode = "avatar,MASK";
                    break;
            }

            int cameras = 0;
            // Rear selfie takes priority over the facing setting.
            if (cameraSettings.getRearSelfie() == CameraSettings.REAR_SELFIE_ON) {
                cameras = AREmojiConstants.CameraFacing.BACK_SELFIE;
            } else if (cameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_BACK) {
                cameras = AREmojiConstants.CameraFacing.BACK;
            } else {
                cameras = AREmojiConstants.CameraFacing.FRONT;
            }

            config = new AREmojiConfig.CameraCoreBuilder()
                    .setProcessorListener(arEmojiListener)
                    .setInputSurface(surfaceTexture)
                    .setOutputSurface(surface)
                    .setCameraFacing(cameras)
                    .setAREmojiMode(ourMode)
                    .build();
        } else {
            // ARCore mode gets its frames from the session, so no input surface is set.
            config = new AREmojiConfig.ARCoreBuilder()
                    .setProcessorListener(arEmojiListener)
                    .setOutputSurface(surface)
                    .setARCoreSession(arCoreSession)
                    .build();
        }

        arEmojiProcessor.initialize(config);

        Rect softKeyRect = engine.getCameraContext().getPreviewManager().getPreviewLayoutRect();
        Rect adjustSoftKeyPadRect = adjustRectToScreen(softKeyRect);
        arEmojiProcessor.setTouchRegion(adjustSoftKeyPadRect);

        arEmojiProcessor.startProcessing();

        applySticker(cameraSettings.getStickerId());

        setStickerSoundMute(cameraSettings.getStickerSoundMute() == CameraSettings.STICKER_SOUND_MUTE_ON);

        int filterId = cameraSettings.getFilterId();
        if (filterId != CameraSettings.FILTER_NONE) {
            applyFilterWithIntensity(filterId, cameraSettings.getFilterIntensity());
        }

        updateAvatarControlMode();
    }

    /**
     * If a picture is still pending, waits up to 5 s for its callback before removing listeners,
     * and an interruption only ends the wait early. Sound is muted last.
     */
    protected void stopProcessor() {
        if (engine.isArEmojiProcessorActivated() && previewPictureLatch.getCount() != 0) {
            Log.d(TAG, "EffectController : preview picture callback latch - start");
            try {
                previewPictureLatch.await(PREVIEW_PICTURE_MAX_WAIT_MILLISECONDS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.w(TAG, "Interrupted while waiting preview picture callback latch.");
            }
            Log.d(TAG, "EffectController : preview picture callback latch - end");
        }

        unregisterSettingListeners();
        if (settingsReceiver != null) {
            EmojiLocalBroadcastManager.unregister(engine.getCameraContext().getContext(), settingsReceiver);
        }

        setStickerSoundMute(true);
    }

    protected void takePreviewPicture() {
        Log.v(TAG, "takePreviewPicture");
        if (!engine.getCameraContext().isRunning()) {
            Log.w(TAG, "takePreviewPicture : Camera is not running, return.");
            return;
        }
        // A new latch of one is armed before capture so stopProcessor can wait for onPictureTaken;
        // it is armed even when no processor exists.
        previewPictureLatch = new CountDownLatch(1);
        if (isProcessorActive()) {
            arEmojiProcessor.takePicture();
            engine.getCameraContext().getSoundManager().playSound(SoundManager.SoundId.SINGLE_SHUTTER, 0);
            dispatchShutter();
        } else {
            Log.w(TAG, "takePreviewPicture : Returned, because ArEmojiProcessor is not activated.");
        }
    }

    /**
     * The result arrives in onPictureTaken as a snapshot buffer and is delivered only if the
     * request queue is waiting for it.
     */
    protected void takePreviewSnapshot() {
        Log.v(TAG, "takePreviewSnapshot");
        if (isProcessorActive()) {
            arEmojiProcessor.snapShot();
        } else {
            Log.w(TAG, "takePreviewSnapshot : Returned, because ArEmojiProcessor is not activated.");
        }
    }

    /**
     * Ignored while no processor exists; startProcessor reads the settings again when it starts.
     */
    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        if (!isProcessorActive()) {
            return;
        }
        Log.d(TAG, "onCameraSettingChanged : key=" + key.name() + ", value=" + value);
        switch (key) {
            // The control mode follows the sticker only in play mode.
            case STICKER:
                applySticker(value);
                if (cameraSettings.getArEmojiMode() == CameraSettings.MODE_PLAY) {
                    updateAvatarControlMode();
                }
                break;
            case STICKER_SOUND_MUTE:
                setStickerSoundMute(cameraSettings.getStickerSoundMute() == CameraSettings.STICKER_SOUND_MUTE_ON);
                break;
            case AR_EMOJI_MODE:
                if (cameraSettings.getArEmojiMode() == CameraSettings.MODE_PLAY) {
                    updateAvatarControlMode();
                }
                break;
            // A filter change keeps the current intensity.
            case FILTER_BACK:
            case FILTER_FRONT:
                applyFilterWithIntensity(value, cameraSettings.getFilterIntensity());
                break;
            case FILTER_BACK_INTENSITY:
            case FILTER_FRONT_INTENSITY:
                applyFilterIntensity(value);
                break;
            // Changes the background only in mask or scene mode, since applyBackground returns
            // early for every other mode.
            case BACKGROUND_OPTION:
                applyBackground();
                break;
            default:
                break;
        }
    }


    /**
     * Recomputes the touch region with the same mapping startProcessor uses whenever the preview
     * layout moves.
     */
    @Override
    public void onPreviewLayoutChanged() {
        if (isProcessorActive()) {
            Rect softKeyRect = engine.getCameraContext().getPreviewManager().getPreviewLayoutRect();
            Rect adjustSoftKeyPadRect = adjustRectToScreen(softKeyRect);
            arEmojiProcessor.setTouchRegion(adjustSoftKeyPadRect);
        }
    }

    /**
     * Only one avatar state listener is kept: a new call replaces the old one, and null stops
     * those callbacks.
     */
    protected void setAvatarStateListener(Engine.AvatarStateListener listener) {
        this.avatarStateListener = listener;
    }

    protected void addPlaneDetectListener(Engine.PlaneDetectListener listener) {
        this.planeDetectListeners.add(listener);
    }

    protected void removePlaneDetectListener(Engine.PlaneDetectListener listener) {
        this.planeDetectListeners.remove(listener);
    }

    protected void addShutterEventListener(Engine.ShutterEventListener listener) {
        this.shutterEventListeners.add(listener);
    }

    protected void removeShutterEventListener(Engine.ShutterEventListener listener) {
        this.shutterEventListeners.remove(listener);
    }

    /**
     * A single snapshot listener; a later call replaces it.
     */
    void setPreviewSnapShotListener(Engine.PreviewSnapShotEventListener listener) {
        previewSnapShotListener = listener;
    }

    /**
     * Starts normal-mode processing with no ARCore session.
     */
    protected void startProcessorOnSurface(Surface surface) {
        startProcessor(surface, null);
    }

    /**
     * Does nothing if a processor already exists. The output flag is 4098, or 4099 when
     * multi-avatar is supported and exclusive is 2, and with multi-avatar support FR tracking is
     * enabled exactly for 4099. The wrapper runs on the given handler's looper, and the method
     * also registers for layout changes and creates the input texture.
     */
    protected void createProcessor(int mode, int type, int exclusive, Handler handler) {
        Log.v(TAG, "createArEmojiProcessor - type : " + type + " / mode : " + mode);
        if (arEmojiProcessor != null) {
            Log.w(TAG, "return because mAREmojiProcessor is not null.");
            return;
        }

        processorMode = mode;
        processorType = type;

        int LIBRARY_OUT_FLAG = 4098;
        if (Feature.SUPPORT_MULTI_AVATAR && exclusive == 2) {
            LIBRARY_OUT_FLAG = 4099;
        }

        arEmojiProcessor = new AREmojiProcessorWrapper(engine.getCameraContext().getContext(), handler.getLooper(), LIBRARY_OUT_FLAG);
        if (Feature.SUPPORT_MULTI_AVATAR) {
            engine.enableFRTracking(LIBRARY_OUT_FLAG == 4099);
        }
        engine.getCameraContext().getPreviewManager().registerPreviewLayoutChangedListener(this);
        createSurfaceTexture();
    }

    /**
     * Retags first because resetAvatarTags needs the processor; it then stops and releases it and
     * clears the texture, the mode, the type and the layout registration.
     */
    protected void destroyProcessor() {
        Log.v(TAG, "destroyArEmojiProcessor");
        if (Feature.SUPPORT_MULTI_AVATAR) {
            resetAvatarTags();
        }
        if (isProcessorActive()) {
            if (arEmojiProcessor != null) {
                arEmojiProcessor.stopProcessing();
                arEmojiProcessor.release();
                arEmojiProcessor = null;
            }
            releaseSurfaceTexture();
            processorMode = Engine.PROCESSOR_MODE_NONE;
            processorType = Engine.RENDER_TYPE_NONE;
            engine.getCameraContext().getPreviewManager().unregisterPreviewLayoutChangedListener(this);
        }
    }

    protected void addMultiAvatarStateListener(Engine.MultiAvatarStateListener listener) {
        multiAvatarStateListeners.add(listener);
    }
    protected void removeMultiAvatarStateListener(Engine.MultiAvatarStateListener listener) {
        multiAvatarStateListeners.remove(listener);
    }

    /**
     * Posts the dispatch to the UI thread whatever thread updateHumanInfo is called on.
     */
    private void notifyMultiAvatarModeOn() {
        engine.getCameraContext().getActivity().runOnUiThread(this::dispatchMultiAvatarModeOn);
    }

    private void notifyMultiAvatarModeOff() {
        engine.getCameraContext().getActivity().runOnUiThread(this::dispatchMultiAvatarModeOff);
    }

    /**
     * Stays false until updateHumanInfo has seen more than one anchored avatar.
     */
    private boolean hasMultipleAvatars() {
        return multiAvatarCount > 1;
    }

    /**
     * Multi-avatar behaviour exists only in mask mode with feature support.
     */
    private boolean isMultiAvatarMode() {
        return Feature.SUPPORT_MULTI_AVATAR && cameraSettings.getArEmojiMode() == CameraSettings.MODE_MASK;
    }

    protected int getProcessorMode() {
        return processorMode;
    }

    /**
     * Null before createProcessor and after destroyProcessor.
     */
    protected SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    protected boolean isProcessorActive() {
        return arEmojiProcessor != null;
    }

    /**
     * Tracks the type recorded by createProcessor instead of the wrapper reference that
     * isProcessorActive checks.
     */
    protected boolean isProcessorCreated() {
        return processorType != Engine.RENDER_TYPE_NONE;
    }

    /**
     * True only for an existing processor in ARCore mode, the same condition
     * onDisplayRotationChanged uses.
     */
    protected boolean isRotationEnabled() {
        return isProcessorActive() && processorMode == Engine.PROCESSOR_MODE_ARCORE;
    }
}
