package com.samsung.android.aremoji.home.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.EmojiCameraTest;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.home.MyEmojiListTest;
import com.samsung.android.aremoji.home.profile.camera.CameraEngine;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.aremoji.home.profile.item.ProfilePoseItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String EMOJI = "com.example.avatarsticker.d2.profile";

    private final Context context = RuntimeEnvironment.getApplication();
    private File stickerDir;
    private ActivityController<ProfileActivity> controller;

    @After
    public void removeStickerFiles() throws Exception {
        // The face-tracking camera starts threads: pause, stop and destroy the screen.
        if (controller != null) {
            controller.close();
        }
        MyEmojiListTest.removeFolder(stickerDir);
    }

    /** The profile screen, with a my-emoji installed and the permissions it asks for granted. */
    private ProfileActivity profileWithMyEmoji(Intent intent) throws Exception {
        stickerDir = MyEmojiListTest.installMyEmoji(context, EMOJI);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void anEmojiWhoseModelCannotBeLoadedLeavesTheEmojiTabsUsable() throws Exception {
        stickerDir = MyEmojiListTest.installMyEmoji(context, EMOJI);
        assertTrue(new File(StickerUtil.getMyEmojiGltfFilePath(EMOJI)).delete());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("selected_my_emoji", EMOJI)).setup();
        ShadowLooper.idleMainLooper();

        // The pose pictures cannot be made, and the tabs disabled while they load are enabled again.
        ViewGroup tabs = (ViewGroup) ((ProfileEmojiSelector) controller.get().findViewById(R.id.emoji_selector)).getChildAt(0);
        assertTrue(tabs.getChildCount() >= 1);
        assertTrue(tabs.getChildAt(0).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captureThroughTheFaceTrackingCameraShowsTheCapturedPicture() throws Exception {
        ProfileActivity activity = profileWithMyEmoji(new Intent().putExtra("selected_my_emoji", EMOJI));
        RecyclerView poses = activity.findViewById(R.id.pose_selector);
        MyEmojiListTest.layOut(poses, 1200);

        // The camera item switches to the face-tracking camera.
        for (int i = 0; i < poses.getChildCount(); i++) {
            View child = poses.getChildAt(i);
            if (poses.getAdapter().getItemViewType(poses.getChildAdapterPosition(child))
                    == ProfilePoseItem.VIEW_TYPE_FACE_TRACKING) {
                child.performClick();
                break;
            }
        }
        View capture = activity.findViewById(R.id.profile_capture_button);
        ImageView captured = activity.findViewById(R.id.profile_captured_image);
        // Capture is taken once the camera previews; until then the queue drops it.
        CameraEngine engine = ReflectionHelpers.getField(activity.findViewById(R.id.profile_preview_layout), "cameraEngine");
        EmojiCameraTest.waitFor(() -> engine.isCurrentState(Engine.State.PREVIEWING));
        capture.performClick();
        EmojiCameraTest.waitFor(() -> captured.getVisibility() == View.VISIBLE);

        assertTrue(captured.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_retry_button).getVisibility());
        assertEquals(View.GONE, capture.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileScreenShowsTheMyEmojisAndPosesAndReturnsThePosedPicture() throws Exception {
        // Another app calls it by component, without from=internal, and takes the picture back.
        Intent call = new Intent().setClassName(context.getPackageName(), ProfileActivity.class.getName())
                .putExtra("selected_my_emoji", EMOJI);
        assertTrue(context.getPackageManager().resolveActivity(call, 0).activityInfo.exported);
        ProfileActivity activity = profileWithMyEmoji(call);

        ProfileEmojiSelector emojis = activity.findViewById(R.id.emoji_selector);
        assertTrue(emojis.getTabCount() >= 1);
        RecyclerView poses = activity.findViewById(R.id.pose_selector);
        MyEmojiListTest.layOut(poses, 1200);
        assertTrue(poses.getAdapter().getItemCount() > 1);

        // A still pose, then Done: the posed picture is saved and handed back to the caller.
        for (int i = 0; i < poses.getChildCount(); i++) {
            View child = poses.getChildAt(i);
            if (poses.getAdapter().getItemViewType(poses.getChildAdapterPosition(child)) == 1) {
                child.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(activity).clickMenuItem(R.id.action_done);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri picture = shadowOf(activity).getResultIntent().getData();
        assertEquals("com.samsung.android.aremoji.fileprovider", picture.getAuthority());
        // The picture shows the posed emoji's placeholder at its centre.
        Bitmap saved = BitmapFactory.decodeFile(new File(context.getCacheDir(), "profile/profile.png").getPath());
        assertEquals(0xFF2F6FD6, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertTrue(activity.isFinishing());
    }
}
