/*
 * Drives the profile screen's preview, switching between a posed avatar in the renderer fragment
 * and a live face-tracking camera. Emoji and pose clicks arrive through the selector listeners
 * registered on attach. Plain poses go to the renderer fragment, while the face tracking pose
 * starts the camera engine; its picture callback freezes the shot and offers retry. The flags
 * faceTrackingMode and captured, with capturedBitmap, decide whether the camera restarts on resume
 * and which picture Done saves. An emoji click also renders each pose off screen in turn and
 * reports the bitmaps by index as thumbnails.
 */
package com.samsung.android.aremoji.home.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.home.profile.camera.CameraEngine;
import com.samsung.android.aremoji.home.profile.camera.ProfileSoundManager;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.aremoji.home.profile.interfaces.ProfileEmojiItemClickListener;
import com.samsung.android.aremoji.home.profile.interfaces.ProfilePoseClickListener;
import com.samsung.android.aremoji.home.profile.interfaces.ProfileResultListener;
import com.samsung.android.aremoji.home.profile.item.ProfileEmojiItem;
import com.samsung.android.aremoji.home.profile.item.ProfilePoseItem;
import com.samsung.android.aremoji.home.profile.renderer.ProfileSBFragment;
import com.samsung.android.aremoji.home.profile.resource.ProfilePoseResource;
import com.samsung.android.aremoji.home.profile.util.ProfileColorPicker;
import com.samsung.android.sdk.sketchbook.rendering.SBOffScreenScene;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The profile screen's preview (R.id.profile_preview_layout). A chosen pose shows the selected
 * emoji posed in the renderer; the face tracking pose shows the camera with the emoji following the
 * face, and its capture button takes the picture. Done saves the shown picture and hands its Uri to
 * the listener. The pose list's thumbnails are rendered off screen for each emoji.
 */
public class ProfilePreviewArea extends ConstraintLayout
        implements ProfileEmojiItemClickListener, ProfilePoseClickListener, Engine.AREmojiProcessorListener {
    private static final String TAG = "ProfilePreviewArea";
    private static final String FILE_PROVIDER_AUTHORITY = Constants.FILEPROVIDER_AUTHORITIES;

    private final SurfaceView cameraPreview;
    private final ImageView capturedImage;
    private final ProfileFaceTrackingGuide faceTrackingGuide;
    private final View captureButton;
    private final View retryButton;
    /**
     * The one renderer fragment for this view: it shows the posed avatar on screen and holds the
     * off-screen scene the pose thumbnails are drawn from.
     */
    private final ProfileSBFragment sbFragment = new ProfileSBFragment();

    private ProfileResultListener resultListener;
    private Context applicationContext;
    private ProfileColorPicker colorPicker;
    private ProfileSoundManager soundManager;
    /**
     * Created on the first startCamera and kept after that, so it is null until the face tracking
     * pose has been chosen once; each user checks for null.
     */
    private CameraEngine cameraEngine;

    /**
     * Package of the last clicked emoji; null before any click, and passed as it stands to
     * setSticker when the camera starts.
     */
    private String currentPackageName;
    /**
     * True while the face tracking pose is chosen; it makes onDoneButtonClick save the captured
     * bitmap instead of drawing the renderer, and lets onResume restart the camera.
     */
    private boolean faceTrackingMode = false;
    /**
     * Set by the picture callback and cleared by retry or a new face tracking pose; while set,
     * takePicture ignores presses and onResume leaves the camera off.
     */
    private boolean captured = false;
    private Bitmap capturedBitmap;

    public ProfilePreviewArea(Context context) {
        this(context, null);
    }

    public ProfilePreviewArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.profile_preview_area, this);
        cameraPreview = findViewById(R.id.profile_camera_preview);
        capturedImage = findViewById(R.id.profile_captured_image);
        faceTrackingGuide = findViewById(R.id.profile_face_tracking_guide);
        captureButton = findViewById(R.id.profile_capture_button);
        retryButton = findViewById(R.id.profile_retry_button);

        findViewById(R.id.profile_color_button).setOnClickListener(v -> showColorPicker());
        captureButton.setOnClickListener(v -> takePicture());
        retryButton.setOnClickListener(v -> retry());
    }

    public void setProfileResultListener(ProfileResultListener listener) {
        resultListener = listener;
    }

    /**
     * Must run before the camera, capture button or colour button is used: startCamera reads the
     * colour picker and takePicture plays through the sound manager. Each call builds new ones.
     */
    public void setApplicationContext(Context context) {
        applicationContext = context;
        colorPicker = new ProfileColorPicker(getContext());
        soundManager = new ProfileSoundManager(context);
        soundManager.initialize();
    }

    @Override
    protected void onAttachedToWindow() {
        // commitNow adds the renderer synchronously, so it is in its container before the
        // selectors can call back and before the listener hears that attaching is done.
        super.onAttachedToWindow();
        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.profile_renderer_container, sbFragment)
                .commitNow();
        ProfileEmojiSelector.registerEmojiItemClickListener(this);
        ProfilePoseSelector.registerPoseClickListener(this);
        if (resultListener != null) {
            resultListener.onProfilePreviewAttachedToWindowDone();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ProfileEmojiSelector.unregisterEmojiItemClickListener(this);
        ProfilePoseSelector.unregisterPoseClickListener(this);
        super.onDetachedFromWindow();
    }

    public void onResume() {
        // A held picture stays on screen: the camera comes back only for face tracking with
        // nothing captured.
        if (faceTrackingMode && !captured) {
            startCamera();
        }
    }

    public void onPause() {
        stopCamera();
    }

    /**
     * Tears down camera first, then the guide, the sound manager and the avatar; the sound manager
     * is null if setApplicationContext never ran.
     */
    public void clear() {
        stopCamera();
        faceTrackingGuide.clear();
        if (soundManager != null) {
            soundManager.release();
        }
        sbFragment.clearAvatar();
    }

    public void refreshLayout() {
        requestLayout();
    }

    public boolean isCaptured() {
        return captured;
    }

    // --- selections ---

    @Override
    public void onProfileEmojiItemClicked(ProfileEmojiItem emojiItem) {
        currentPackageName = emojiItem.getPackageName();
        sbFragment.loadAvatar(currentPackageName);
        // The camera gets the sticker only if it was ever created; otherwise startCamera sets it
        // from currentPackageName later.
        if (cameraEngine != null) {
            cameraEngine.setSticker(currentPackageName);
        }
        // A held picture shows the old emoji, so it is dropped and the camera restarts with the
        // new one.
        if (faceTrackingMode && captured) {
            retry();
        }
        createPoseThumbnails(currentPackageName);
    }

    @Override
    public void onProfilePoseItemClicked(ProfilePoseItem poseItem) {
        // The face tracking item switches to the camera and starts a fresh capture; any other item
        // stops the camera first and poses the avatar in the renderer by the pose resource name.
        if (poseItem.getViewType() == ProfilePoseItem.VIEW_TYPE_FACE_TRACKING) {
            faceTrackingMode = true;
            captured = false;
            showCameraViews(true);
            startCamera();
            faceTrackingGuide.startFaceTrackingGuide();
        } else {
            faceTrackingMode = false;
            stopCamera();
            faceTrackingGuide.stopFaceTrackingGuide();
            showCameraViews(false);
            sbFragment.pose(poseItem.getResource().name);
        }
    }

    /**
     * Renders every pose of the emoji off screen and reports each picture by its pose index.
     */
    private void createPoseThumbnails(String packageName) {
        if (resultListener != null) {
            resultListener.onThumbnailLoadStarted();
        }
        // The load may finish off the UI thread, so post runs the posing on this view's thread.
        // Poses run in MAP order and each rendered bitmap is reported right after its pose: with
        // three poses, indexes 0, 1 and 2 are reported, then onThumbnailLoadFinished.
        sbFragment.loadOffScreenAvatar(packageName).thenRun(() -> post(() -> {
            SBOffScreenScene offScreenScene = (SBOffScreenScene) sbFragment.getOffScreenScene();
            for (int index = 0; index < ProfilePoseResource.MAP.size(); index++) {
                sbFragment.poseOffScreen(ProfilePoseResource.MAP.get(index).name);
                if (resultListener != null) {
                    resultListener.onDynamicThumbnailChanged(offScreenScene.getRenderedBitmap(), index);
                }
            }
            if (resultListener != null) {
                resultListener.onThumbnailLoadFinished();
            }
        })).exceptionally(e -> {
            // A failed load ends the thumbnail load too, so the emoji tabs are enabled again.
            post(() -> {
                if (resultListener != null) {
                    resultListener.onThumbnailLoadFinished();
                }
            });
            return null;
        });
    }

    // --- face tracking camera ---

    private void startCamera() {
        // shutdownEngine keeps the maker, so an engine that was started before only reconnects it.
        boolean makerInitialized = cameraEngine != null;
        if (cameraEngine == null) {
            cameraEngine = new CameraEngine(getContext(), applicationContext, cameraPreview,
                    faceTrackingGuide::activateFaceTrackingGuide);
            cameraEngine.setAREmojiProcessorListener(this);
        }
        // Only a stopped engine is started, so a second call, such as onResume after the pose
        // click, leaves a running camera alone. Sticker and the picker's current colour are handed
        // over before startEngine.
        if (!cameraEngine.isRunning()) {
            cameraPreview.setVisibility(View.VISIBLE);
            cameraEngine.setSticker(currentPackageName);
            cameraEngine.setSurfaceViewBackgroundColor(colorPicker.getCurrentColor());
            cameraEngine.startEngine();
            if (makerInitialized) {
                cameraEngine.reconnectMaker();
            } else {
                cameraEngine.connectMaker();
            }
            faceTrackingGuide.resumeFaceTrackingGuide();
        }
    }

    /**
     * Does nothing without a running engine, so onPause, clear and the picture callback may all
     * call it.
     */
    private void stopCamera() {
        if (cameraEngine != null && cameraEngine.isRunning()) {
            // as the main camera stops: the queue is drained before the camera is closed
            cameraEngine.prepareToStopEngine();
            cameraEngine.stopEngine();
            cameraEngine.shutdownEngine();
        }
    }

    /**
     * With camera true the renderer hides and the preview and capture button show; with false the
     * reverse, the capture button leaving the layout. Both cases hide the captured image and retry
     * button.
     */
    private void showCameraViews(boolean camera) {
        findViewById(R.id.profile_renderer_container).setVisibility(camera ? View.INVISIBLE : View.VISIBLE);
        cameraPreview.setVisibility(camera ? View.VISIBLE : View.INVISIBLE);
        captureButton.setVisibility(camera ? View.VISIBLE : View.GONE);
        capturedImage.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.GONE);
    }

    /**
     * Presses are ignored without a running engine or once a picture is held; the shutter sound
     * plays before the request.
     */
    private void takePicture() {
        if (cameraEngine != null && cameraEngine.isRunning() && !captured) {
            soundManager.playSound();
            cameraEngine.takePicture();
        }
    }

    /**
     * The picture is kept for onDoneButtonClick and the camera stops, leaving the frozen shot with
     * the retry button in place of the capture button.
     */
    @Override
    public void onAREmojiProcessorPictureTaken(Bitmap bitmap) {
        captured = true;
        capturedBitmap = bitmap;
        stopCamera();
        faceTrackingGuide.stopFaceTrackingGuide();
        capturedImage.setImageBitmap(bitmap);
        capturedImage.setVisibility(View.VISIBLE);
        captureButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        if (resultListener != null) {
            resultListener.onRetryButtonShown();
        }
    }

    /**
     * Snapshots are handled exactly as pictures.
     */
    @Override
    public void onAREmojiProcessorSnapshotTaken(Bitmap bitmap) {
        onAREmojiProcessorPictureTaken(bitmap);
    }

    /**
     * Drops the held picture and brings back the live camera and guide, the reverse of the picture
     * callback.
     */
    private void retry() {
        captured = false;
        capturedBitmap = null;
        showCameraViews(true);
        startCamera();
        faceTrackingGuide.startFaceTrackingGuide();
        if (resultListener != null) {
            resultListener.onRetryButtonClicked();
        }
    }

    // --- background colour ---

    private void showColorPicker() {
        // The chosen colour goes to the renderer and, when one exists, the camera surface; a
        // camera created later picks it up through getCurrentColor in startCamera.
        colorPicker.showColorPicker(color -> {
            sbFragment.setBackground(color);
            if (cameraEngine != null) {
                cameraEngine.setSurfaceViewBackgroundColor(color);
            }
        });
    }

    // --- result ---

    public void onDoneButtonClick() {
        // Face tracking saves the captured bitmap, which is null until a capture, so Done then
        // only logs; other poses draw the renderer view.
        Bitmap picture = faceTrackingMode ? capturedBitmap : drawRenderer();
        if (picture == null) {
            Log.w(TAG, "onDoneButtonClick : no picture to save");
            return;
        }
        // The same cache path, profile/profile.png, is overwritten on each Done; mkdirs creates
        // the folder on first use.
        File file = new File(new File(getContext().getCacheDir(), "profile"), "profile.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "onDoneButtonClick : unable to save the picture", e);
            return;
        }
        // The file is shared as a content Uri under the app's FileProvider authority; on a write
        // failure the method has already returned and the listener hears nothing.
        Uri uri = FileProvider.getUriForFile(getContext(), FILE_PROVIDER_AUTHORITY, file);
        if (resultListener != null) {
            resultListener.onProfileResultDone(uri);
        }
    }

    /**
     * Returns null when there is no sketch view or it has no size yet, since createBitmap rejects
     * a zero width or height; a 1080 by 1080 view gives a 1080 by 1080 ARGB_8888 bitmap drawn from
     * it.
     */
    private Bitmap drawRenderer() {
        View renderer = sbFragment.getSketchView();
        if (renderer == null || renderer.getWidth() == 0 || renderer.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(renderer.getWidth(), renderer.getHeight(), Bitmap.Config.ARGB_8888);
        renderer.draw(new Canvas(bitmap));
        return bitmap;
    }
}
