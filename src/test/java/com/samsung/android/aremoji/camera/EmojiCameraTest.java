package com.samsung.android.aremoji.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.plugin.ContentsNavigatorContent;
import com.samsung.android.aremoji.camera.setting.CameraSettingActivity;
import com.samsung.android.aremoji.camera.setting.PermissionsActivity;
import com.samsung.android.aremoji.camera.setting.aboutpage.AboutCameraActivity;
import com.samsung.android.aremoji.camera.ui.view.ContentsNavigator;
import com.samsung.android.aremoji.camera.util.ExifUtil;
import com.samsung.android.aremoji.common.PermissionUtils;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.home.MyEmojiListTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EmojiCameraTest {
    private static final String CAMERA = "com.samsung.android.aremoji.camera.Camera";
    private static final String MY_EMOJI = "com.example.avatarsticker.d2.camerashot";

    private File stickerDir;

    @After
    public void removeStickerFiles() throws Exception {
        if (stickerDir != null && stickerDir.exists()) {
            Files.walk(stickerDir.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void aboutPageShowsTheInstalledVersion() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "4.2.07";

        AboutCameraActivity activity = Robolectric.buildActivity(AboutCameraActivity.class).setup().get();

        TextView version = activity.findViewById(R.id.about_page_version);
        assertEquals("Version 4.2.07", version.getText().toString());
    }

    @Test
    public void permissionsScreenListsTheGroupsAndHidesTheChinaOnlyRows() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();

        for (int id : new int[] {R.id.camera, R.id.location, R.id.microphone, R.id.storage}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.appear_on_top_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.optional_permissions_description).getVisibility());
    }

    /** The camera's permission check hands its intent to the trampoline, which then starts. */
    private static RequestPermissionActivity trampolineFromCamera() {
        Application app = RuntimeEnvironment.getApplication();
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        camera.setIntent(new Intent().setComponent(new ComponentName(app, CAMERA)));

        assertFalse(PermissionUtils.checkRuntimePermission(camera, false));
        Intent request = shadowOf(camera).getNextStartedActivity();
        return Robolectric.buildActivity(RequestPermissionActivity.class, request).setup().get();
    }

    @Test
    public void permissionTrampolineAsksAndRelaunchesTheCameraOnceAllAreGranted() {
        RequestPermissionActivity activity = trampolineFromCamera();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CAMERA, started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionTrampolineStopsWhenAPermissionIsDenied() {
        RequestPermissionActivity activity = trampolineFromCamera();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();

        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);

        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void legacyEmojiDeleteAsksTheProviderToDeleteOldStickersAndForgetsThem() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper.savePreferences(app, "pref_old_version_my_emoji", new HashSet<>(Arrays.asList("my.emoji.old")));
        SharedPreferencesHelper.savePreferences(app, "pref_old_version_character", new HashSet<>(Arrays.asList("character.old")));

        LegacyEmojiDeleteActivity activity = Robolectric.buildActivity(LegacyEmojiDeleteActivity.class).setup().get();

        Intent first = shadowOf(app).getNextStartedService();
        Intent second = shadowOf(app).getNextStartedService();
        assertEquals("com.samsung.android.aremoji.provider.action.DELETE_DOWNLOAD_STICKER", first.getAction());
        assertEquals("TypeD2Only", first.getStringExtra("key_sticker_type"));
        assertEquals("my.emoji.old", first.getStringExtra("key_sticker_package_name"));
        assertEquals("TypeD", second.getStringExtra("key_sticker_type"));
        assertEquals("character.old", second.getStringExtra("key_sticker_package_name"));
        assertTrue(SharedPreferencesHelper.loadPreferences(app, "pref_old_version_my_emoji", new HashSet<String>()).isEmpty());
        assertTrue(SharedPreferencesHelper.loadPreferences(app, "pref_old_version_character", new HashSet<String>()).isEmpty());

        activity.findViewById(R.id.button_get_started).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void suggestionScreenOffersOneAvatarPerSuggestionAsset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long zips = Arrays.stream(app.getAssets().list("studio_suggest")).filter(name -> name.endsWith(".zip")).count();

        SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 2340);
        window.getViewTreeObserver().dispatchOnPreDraw();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView navigator = activity.findViewById(R.id.suggestion_navigator);
        assertTrue(zips > 0);
        assertEquals(zips, navigator.getAdapter().getItemCount());
    }

    @Test
    public void exifRulesOfTheSavedPicture() {
        for (int degrees : new int[] {0, 90, 180, 270}) {
            assertEquals(degrees, ExifUtil.convertExifOrientationToMediaOrientation(ExifUtil.convertToExifOrientation(degrees)));
        }
        assertEquals(6, ExifUtil.convertToExifOrientation(-270));
        assertEquals(0, ExifUtil.convertExifOrientationToMediaOrientation(2));
        assertEquals("37/1,33/1,59400/1000", ExifUtil.convertToExifLocation(-37.5665));
        assertTrue(ExifUtil.convertToExifDateFormat(0L).matches("\\d{4}:\\d{2}:\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    /** The launcher shortcut starts the camera screen, with every permission it asks for granted. */
    private static Camera cameraFromShortcut() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        ShortcutActivity shortcut = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        Intent camera = shadowOf(shortcut).getNextStartedActivity();
        assertTrue(shortcut.isFinishing());
        assertEquals(CAMERA, camera.getComponent().getClassName());

        Camera activity = Robolectric.buildActivity(Camera.class, camera).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShortcutStartsTheCameraScreen() {
        Camera activity = cameraFromShortcut();

        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quick_settings_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_quick_settings_bar_setting).getVisibility());
    }

    /** Lets the camera's threads and the main looper run until the condition holds (at most 10 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Camera previewingCamera() throws InterruptedException {
        Camera camera = cameraFromShortcut();
        waitFor(() -> camera.getEngine().isCurrentState(Engine.State.PREVIEWING));
        return camera;
    }

    @Test
    public void cameraSettingsStoreASwitchTheUserTurnsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera camera = previewingCamera();
        camera.findViewById(R.id.button_quick_settings_bar_setting).performClick();
        Intent started = shadowOf(camera).getNextStartedActivity();
        assertEquals(CameraSettingActivity.class.getName(), started.getComponent().getClassName());

        CameraSettingActivity settings = Robolectric.buildActivity(CameraSettingActivity.class, started).setup().get();
        View window = settings.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 2340);
        View row = window.findViewWithTag("volume_key_as");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        assertTrue(((CompoundButton) row.findViewById(R.id.switchwidget)).isChecked());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(settings.isFinishing());
        assertEquals(0, SharedPreferencesHelper.loadPreferences(app, "volume_key_as", 1));
    }

    /** The saved photo's rows that the gallery reads (Samsung's media table), pending ones left out. */
    private static String savedPhoto() {
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://secmedia/media"), new String[] {"_data"}, "mime_type = ?", new String[] {"image/jpeg"}, null)) {
            return rows.moveToFirst() ? rows.getString(0) : null;
        }
    }

    private static int centerPixel(ImageView view) {
        Bitmap bitmap = ((RoundedBitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertSameColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) < 16);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shutterSavesAnArPhotoOfTheSelectedMyEmojiThatTheGalleryThumbnailShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        stickerDir = MyEmojiListTest.installMyEmoji(app, MY_EMOJI);
        Camera camera = previewingCamera();

        ContentsNavigator navigator = camera.findViewById(R.id.contents_navigator);
        View myEmoji = null;
        for (int i = 0; i < navigator.getChildCount(); i++) {
            int position = navigator.getChildAdapterPosition(navigator.getChildAt(i));
            if (MY_EMOJI.equals(ContentsNavigatorContent.ITEMS.get(position).getContentsNavigatorPackageName())) {
                myEmoji = navigator.getChildAt(i);
            }
        }
        int position = navigator.getChildAdapterPosition(myEmoji);
        myEmoji.performClick();
        waitFor(() -> navigator.getSnapPosition() == position);
        assertEquals(ContentsNavigatorContent.ITEMS.get(position).getContentsNavigatorId(), camera.getCameraSettings().getStickerId());

        myEmoji.performClick();
        ImageView gallery = camera.findViewById(R.id.emoji_bottom_panel_layout).findViewById(R.id.button_settings_bar_gallery);
        waitFor(() -> savedPhoto() != null && gallery.getDrawable() != null);
        Bitmap photo = BitmapFactory.decodeFile(savedPhoto());
        assertEquals(camera.getEngine().getFixedSurfaceSize().getWidth(), photo.getWidth());
        int photoCenter = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertSameColor(photoCenter, centerPixel(gallery));

        // Once the media scanner is done, the thumbnail is read back from the saved row.
        Drawable quickThumbnail = gallery.getDrawable();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        waitFor(() -> gallery.getDrawable() != quickThumbnail);
        assertSameColor(photoCenter, centerPixel(gallery));
    }

    @Test
    public void shutterKeyWithNoEmojiSelectedAsksForOne() throws Exception {
        Camera camera = previewingCamera();
        camera.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        camera.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(camera.getString(R.string.select_sticker_to_capture_msg), ShadowToast.getTextOfLatestToast());
        assertNull(savedPhoto());
    }
}
