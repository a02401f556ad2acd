/*
 * Robolectric tests that drive the camera app's screens through their real activities and check
 * what those screens start, store or show: the about and permission screens, the permission
 * trampoline, the legacy-emoji cleanup, the my-emoji suggestion and maker flow, the camera
 * settings and sticker order screens, and capture and recording in the camera itself. Before each
 * test the external storage is pointed at one per-process folder, and after it any camera the test
 * opened is closed and the sticker and storage folders are removed. The camera helpers build on
 * each other: cameraFromShortcut stores the camera's controller in a field, previewingCamera waits
 * on it, and cameraSettings and backToCamera move that same controller through the lifecycle.
 * waitFor lets the engine's own threads and the main looper advance together, and every wait on
 * the camera goes through it.
 */
package com.samsung.android.aremoji.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.plugin.ContentsNavigatorContent;
import com.samsung.android.aremoji.camera.plugin.FilterNavigatorContent;
import com.samsung.android.aremoji.camera.plugin.PlugInStickerLoader;
import com.samsung.android.aremoji.camera.plugin.PlugInStickerStorage;
import com.samsung.android.aremoji.camera.setting.CameraSettingActivity;
import com.samsung.android.aremoji.camera.setting.PermissionsActivity;
import com.samsung.android.aremoji.camera.setting.StickerSettingActivity;
import com.samsung.android.aremoji.camera.setting.aboutpage.AboutCameraActivity;
import com.samsung.android.aremoji.camera.ui.view.CaptureView;
import com.samsung.android.aremoji.camera.ui.view.ContentsNavigator;
import com.samsung.android.aremoji.camera.ui.view.Notifier;
import com.samsung.android.aremoji.camera.util.ExifUtil;
import com.samsung.android.aremoji.common.PermissionUtils;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.home.MyEmojiListTest;
import com.samsung.android.aremoji.provider.AREmojiProviderService;
import com.samsung.android.aremoji.provider.AREmojiProviderServiceTest;
import com.samsung.android.stickercenter.StickerCenterProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EmojiCameraTest {
    /**
     * Fully qualified camera class name, compared with the component class of started intents and
     * set on the fake launcher intent so the permission check treats it as a camera launch.
     */
    private static final String CAMERA = "com.samsung.android.aremoji.camera.Camera";
    /**
     * Package name of the my-emoji that tests install through MyEmojiListTest and then find in the
     * camera's emoji list by this name.
     */
    private static final String MY_EMOJI = "com.example.avatarsticker.d2.camerashot";

    /**
     * The camera's gallery query reads the storage folder once per process (a device's never changes); the host gives
     * each test a folder of its own, so the tests here share one.
     */
    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "emoji-camera-storage-" + ProcessHandle.current().pid());

    /**
     * Set only by tests that open the camera; tearDown closes it, and cameraSettings and
     * backToCamera move it through pause, stop, restart and resume.
     */
    private ActivityController<Camera> cameraController;
    /**
     * Set by cameraSettings; backToCamera reads it, so backToCamera must follow a cameraSettings
     * call.
     */
    private ActivityController<CameraSettingActivity> settingsController;
    /**
     * Folder of a my-emoji installed by the test, removed in tearDown together with the shared
     * storage.
     */
    private File stickerDir;

    @Before
    public void shareStorage() {
        // tearDown removes the folder after every test, so it is created again before each one.
        STORAGE.mkdirs();
        // Environment.getExternalStorageDirectory now returns this folder, which the media-scanner
        // broadcast in the photo test also names.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
    }

    @After
    public void tearDown() throws Exception {
        // The camera may be stopped under its settings: close pauses, stops and destroys it from where it is.
        if (cameraController != null) {
            cameraController.close();
        }
        // Runs after the camera is closed, so the installed my-emoji's files go away after nothing
        // of the camera still runs.
        MyEmojiListTest.removeFolder(stickerDir);
        MyEmojiListTest.removeFolder(STORAGE);
    }

    @Test
    public void aboutPageShowsTheInstalledVersion() {
        // The version the manifest gives.
        AboutCameraActivity activity = Robolectric.buildActivity(AboutCameraActivity.class).setup().get();

        // The version string comes from the manifest, so this check follows it whenever the
        // manifest's version changes.
        TextView version = activity.findViewById(R.id.about_page_version);
        assertEquals("Version 3.1.00", version.getText().toString());
    }

    @Test
    public void permissionsScreenListsTheGroupsAndHidesTheChinaOnlyRows() {
        // The platform names the camera group; the other groups are unknown here and keep the layout's text.
        PermissionGroupInfo camera = new PermissionGroupInfo();
        camera.name = "android.permission-group.CAMERA";
        camera.labelRes = R.string.permission_camera_description;
        // Registering the group lets the package manager resolve its label resource, which the
        // screen shows in the camera row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionGroupInfo(camera);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();

        assertEquals(activity.getString(R.string.permission_camera_description),
                ((TextView) activity.findViewById(R.id.camera)).getText().toString());

        // All four permission rows stay visible, including those whose group the package manager
        // cannot resolve here.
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
        // The intent names the camera class; the trampoline is expected to relaunch exactly this
        // component once permissions are granted.
        camera.setIntent(new Intent().setComponent(new ComponentName(app, CAMERA)));

        // A fresh Robolectric application holds no runtime permissions, so the check fails and
        // starts the trampoline instead of letting the camera go on.
        assertFalse(PermissionUtils.checkRuntimePermission(camera, false));
        Intent request = shadowOf(camera).getNextStartedActivity();
        return Robolectric.buildActivity(RequestPermissionActivity.class, request).setup().get();
    }

    @Test
    public void permissionTrampolineAsksAndRelaunchesTheCameraOnceAllAreGranted() {
        RequestPermissionActivity activity = trampolineFromCamera();
        // Robolectric records the last requestPermissions call, giving both the request code and
        // the permission list to answer with.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));

        // Granting in the shadow application as well keeps later checkSelfPermission calls
        // consistent with the result array passed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every entry reads as
        // granted.
        int[] granted = new int[asked.requestedPermissions.length];
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        // The trampoline starts the camera component it was handed and then finishes itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CAMERA, started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionTrampolineStopsWhenAPermissionIsDenied() {
        RequestPermissionActivity activity = trampolineFromCamera();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();

        int[] denied = new int[asked.requestedPermissions.length];
        // PERMISSION_DENIED is -1; every requested permission is reported as refused.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);

        // Drains every intent the trampoline started; each must lack an explicit component, so the
        // camera in particular is never relaunched.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void legacyEmojiDeleteAsksTheProviderToDeleteOldStickersAndForgetsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An old my-emoji installed through the Sticker Center.
        String oldMyEmoji = "com.example.avatarsticker.d2.legacyold";
        // Registers the Sticker Center provider so the insert below has somewhere to go.
        AREmojiProviderServiceTest.installStickerCenter(app);
        stickerDir = MyEmojiListTest.installMyEmoji(app, oldMyEmoji);
        ContentValues centerRow = new ContentValues();
        centerRow.put("PKG_NAME", oldMyEmoji);
        // The row is inserted under the sticker/TypeD2 path, which is where the provider service
        // later looks to delete it.
        app.getContentResolver().insert(Uri.withAppendedPath(StickerCenterProvider.CONTENT_URI, "sticker/TypeD2"), centerRow);
        // The old-version preferences list what the delete screen must remove: my-emojis in this
        // key, characters in the next.
        SharedPreferencesHelper.savePreferences(app, "pref_old_version_my_emoji", new HashSet<>(Arrays.asList(oldMyEmoji)));
        // Drops any service started during setup, so the next two started services read below come
        // from the delete activity alone.
        shadowOf(app).clearStartedServices();
        SharedPreferencesHelper.savePreferences(app, "pref_old_version_character", new HashSet<>(Arrays.asList("character.old")));

        LegacyEmojiDeleteActivity activity = Robolectric.buildActivity(LegacyEmojiDeleteActivity.class).setup().get();

        // The my-emoji request comes first with type TypeD2Only, then the character request with
        // type TypeD.
        Intent first = shadowOf(app).getNextStartedService();
        Intent second = shadowOf(app).getNextStartedService();
        assertEquals("com.samsung.android.aremoji.provider.action.DELETE_DOWNLOAD_STICKER", first.getAction());
        assertEquals("TypeD2Only", first.getStringExtra("key_sticker_type"));
        assertEquals(oldMyEmoji, first.getStringExtra("key_sticker_package_name"));
        assertEquals("TypeD", second.getStringExtra("key_sticker_type"));
        assertEquals("character.old", second.getStringExtra("key_sticker_package_name"));
        // Both preference sets are emptied once the requests go out, so opening the screen again
        // sends nothing.
        assertTrue(SharedPreferencesHelper.loadPreferences(app, "pref_old_version_my_emoji", new HashSet<String>()).isEmpty());
        assertTrue(SharedPreferencesHelper.loadPreferences(app, "pref_old_version_character", new HashSet<String>()).isEmpty());

        // Get started only closes the screen; the deletion itself is left to the provider service.
        activity.findViewById(R.id.button_get_started).performClick();
        assertTrue(activity.isFinishing());

        // The provider service has the Sticker Center delete it, and the my-emoji is gone.
        Robolectric.buildService(AREmojiProviderService.class, first).create().startCommand(0, 1);
        // Background loopers the service posts to are idled first, then the main looper for
        // anything posted back to it.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The provider's installed my-emoji query must now return no rows for the deleted package.
        try (Cursor left = app.getContentResolver().query(Uri.parse(
                "content://com.samsung.android.aremoji.provider/path_query_installed_my_emoji"), null, null, null, null)) {
            assertEquals(0, left.getCount());
        }
    }

    @Test
    public void suggestionScreenOffersOneAvatarPerSuggestionAsset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Counts the .zip files in the studio_suggest assets; the list is expected to hold exactly
        // one item per zip.
        long zips = Arrays.stream(app.getAssets().list("studio_suggest")).filter(name -> name.endsWith(".zip")).count();

        SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        // Laying out the window and dispatching pre-draw as a frame would lets the RecyclerView
        // bind its items before the count is read.
        layOut(window);
        window.getViewTreeObserver().dispatchOnPreDraw();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView navigator = activity.findViewById(R.id.suggestion_navigator);
        // Requiring at least one zip keeps the equality below from passing as 0 equals 0.
        assertTrue(zips > 0);
        assertEquals(zips, navigator.getAdapter().getItemCount());
    }

    @Test
    public void exifRulesOfTheSavedPicture() {
        // Each right angle must come back unchanged after converting to the EXIF orientation value
        // and back.
        for (int degrees : new int[] {0, 90, 180, 270}) {
            assertEquals(degrees, ExifUtil.convertExifOrientationToMediaOrientation(ExifUtil.convertToExifOrientation(degrees)));
        }
        // -270 degrees is the same turn as 90, which the EXIF standard encodes as orientation 6.
        assertEquals(6, ExifUtil.convertToExifOrientation(-270));
        // EXIF orientation 2 is a mirrored value in the standard; the conversion yields 0 degrees
        // for it.
        assertEquals(0, ExifUtil.convertExifOrientationToMediaOrientation(2));
        // 37.5665 degrees gives 37 whole degrees; 0.5665 × 60 = 33.99 minutes, so 33; 0.99 × 60 =
        // 59.4 seconds, written 59400/1000; the sign does not appear in the string.
        assertEquals("37/1,33/1,59400/1000", ExifUtil.convertToExifLocation(-37.5665));
        // Only the EXIF date shape yyyy:MM:dd HH:mm:ss is checked, since the hour for time 0
        // depends on the time zone.
        assertTrue(ExifUtil.convertToExifDateFormat(0L).matches("\\d{4}:\\d{2}:\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    /** The launcher shortcut starts the camera screen, with every permission it asks for granted. */
    private Camera cameraFromShortcut() {
        Application app = RuntimeEnvironment.getApplication();
        // Location and media permissions are granted too, so the camera does not stop at the
        // permission trampoline.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        ShortcutActivity shortcut = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        Intent camera = shadowOf(shortcut).getNextStartedActivity();
        // The shortcut only forwards to the camera and finishes at once.
        assertTrue(shortcut.isFinishing());
        assertEquals(CAMERA, camera.getComponent().getClassName());

        cameraController = Robolectric.buildActivity(Camera.class, camera).setup();
        // Runs the main-thread work the camera posts while starting up.
        shadowOf(Looper.getMainLooper()).idle();
        return cameraController.get();
    }

    /** Lets the camera's threads and the main looper run until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns only after the engine reports the previewing state.
     */
    private Camera previewingCamera() throws InterruptedException {
        Camera camera = cameraFromShortcut();
        waitFor(() -> camera.getEngine().isCurrentState(Engine.State.PREVIEWING));
        return camera;
    }

    /** Once the engine previews, the quick-settings button opens the camera settings over the camera. */
    private CameraSettingActivity cameraSettings(Camera camera) throws InterruptedException {
        // Waiting here again means the helper also works with a camera that has not reached
        // preview yet.
        waitFor(() -> camera.getEngine().isCurrentState(Engine.State.PREVIEWING));
        camera.findViewById(R.id.button_quick_settings_bar_setting).performClick();
        Intent started = shadowOf(camera).getNextStartedActivity();
        assertEquals(CameraSettingActivity.class.getName(), started.getComponent().getClassName());

        // The camera is paused, the settings activity created through resume, and only then the
        // camera stopped, the order the platform uses when one activity opens over another.
        cameraController.pause();
        settingsController = Robolectric.buildActivity(CameraSettingActivity.class, started).setup();
        cameraController.stop();
        CameraSettingActivity settings = settingsController.get();
        // Settings rows are found by tag, which needs the preference list laid out and bound
        // first.
        layOut(settings.getWindow().getDecorView());
        return settings;
    }

    /** Back on the settings screen closes it, and the camera comes to the front again. */
    private void backToCamera() {
        CameraSettingActivity settings = settingsController.get();
        // Back is sent as a key-up, the event the settings screen reacts to by finishing.
        settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        // Pausing the finishing settings, restarting and resuming the camera, then stopping and
        // destroying settings follows the platform's order for returning to the activity
        // underneath.
        settingsController.pause();
        cameraController.restart().resume();
        settingsController.stop().destroy();
    }

    /**
     * findViewWithTag finds a view tagged with the preference key somewhere inside a row; climbing
     * parents up to the RecyclerView's direct child yields the whole row, whose click acts on the
     * preference.
     */
    private static View settingRow(CameraSettingActivity settings, String key) {
        View row = settings.getWindow().getDecorView().findViewWithTag(key);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void cameraSettingsStoreASwitchTheUserTurnsOffAndTheCameraPreviewsOnEachReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera camera = previewingCamera();
        CameraSettingActivity settings = cameraSettings(camera);
        View row = settingRow(settings, "volume_key_as");
        assertTrue(((CompoundButton) row.findViewById(R.id.switchwidget)).isChecked());

        // A click on the row toggles its switch from on to off.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(settings.isFinishing());
        // The default 1 would only come back if the key were missing, so 0 shows the change was
        // written.
        assertEquals(0, SharedPreferencesHelper.loadPreferences(app, "volume_key_as", 1));

        // Back to the camera, to its settings again, and back once more: the camera previews again.
        backToCamera();
        // A second trip to settings and back checks the camera still previews after more than one
        // return.
        cameraSettings(camera);
        backToCamera();
        waitFor(() -> camera.getEngine().isCurrentState(Engine.State.PREVIEWING));
    }

    @Test
    public void turnOnInTheLocationGuideAsksPlayServicesWhichThisDeviceLacks() throws Exception {
        CameraSettingActivity settings = cameraSettings(previewingCamera());
        // The location_tag row opens the location guide dialog instead of turning the switch on
        // directly.
        View row = settingRow(settings, "location_tag");
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Play services check the location settings on their own thread; without them, their dialog says so.
        waitFor(() -> ShadowDialog.getLatestDialog() != guide);
        // This dialog is the framework's AlertDialog, not the appcompat class used for the guide.
        android.app.AlertDialog playServices = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The expected message is the Play services unsupported text formatted with this app's
        // name.
        assertEquals(settings.getString(com.google.android.gms.base.R.string.common_google_play_services_unsupported_text,
                settings.getString(R.string.app_name)), shadowOf(playServices).getMessage().toString());
        playServices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(settings.isFinishing());
        // The location switch stays off because turning it on could not complete.
        assertFalse(((CompoundButton) row.findViewById(R.id.switchwidget)).isChecked());
    }

    /** The editor app, installed; the maker hands off to it. */
    private static void installEditor() throws ReflectiveOperationException {
        // FileProvider keeps its paths statically, per process; each test here has its own data folder.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        PackageInfo editor = new PackageInfo();
        editor.packageName = "com.samsung.android.aremojieditor";
        // A registered package is enough for the maker to find the editor and hand its intent
        // over.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(editor);
    }

    /** The maker screen: choose a gender, then Next; returns the intent handed to the editor. */
    private static Intent chooseGenderAndGoOn(Intent maker) {
        EmojiMakerActivity activity = Robolectric.buildActivity(EmojiMakerActivity.class, maker).setup().get();
        TextView next = activity.findViewById(R.id.emoji_maker_next_textview);
        assertEquals("Next", next.getText().toString());
        // Next stays disabled until a gender is chosen.
        assertFalse(next.isEnabled());

        activity.findViewById(R.id.emoji_maker_female_button).performClick();
        assertTrue(activity.findViewById(R.id.emoji_maker_female_button).isSelected());
        assertTrue(next.isEnabled());
        // The wall clock is set 2000 ms past uptime before the tap; the camera capture taps below
        // do the same.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2000);
        next.performClick();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.samsung.android.aremojieditor", editor.getComponent().getPackageName());
        assertEquals("CREATE", editor.getStringExtra("EDITOR_REQUEST_MODE"));
        // The editor receives a URI for face_attribute.dat, and the maker has already written that
        // file, non-empty, under files/emoji.
        assertTrue(editor.getData().getPath().endsWith("/face_attribute.dat"));
        assertTrue(new File(activity.getFilesDir(), "emoji/face_attribute.dat").length() > 0);
        return editor;
    }

    @Test
    public void myEmojiFromAGalleryPictureGoesToTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installEditor();
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        // The gallery choice opens a confirmation dialog before the picker starts.
        suggestion.findViewById(R.id.suggestion_gallery).findViewById(R.id.image_text_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The gallery app crops the picked picture into the output it was given.
        Intent picker = shadowOf(suggestion).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A uniformly coloured 480×480 JPEG is written into that output where the gallery app
        // would put its crop.
        Bitmap picture = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(224, 172, 140));
        try (OutputStream out = app.getContentResolver().openOutputStream(picker.getParcelableExtra("output", Uri.class))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering RESULT_OK makes the suggestion screen start the maker with the picture.
        shadowOf(suggestion).receiveResult(picker, Activity.RESULT_OK, new Intent());

        Intent editor = chooseGenderAndGoOn(shadowOf(suggestion).getNextStartedActivity());
        // The editor is told the emoji was made from a picture; the selfie path leaves this extra
        // unset.
        assertEquals("pic", editor.getStringExtra("EDITOR_REQUEST_CREATE_BY"));
    }

    @Test
    public void myEmojiFromASelfieGoesToTheEditor() throws Exception {
        installEditor();
        // No location permissions are granted here, unlike the shortcut path; the selfie camera
        // still reaches preview.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        suggestion.findViewById(R.id.suggestion_camera).findViewById(R.id.image_text_button).performClick();
        Intent selfieCamera = shadowOf(suggestion).getNextStartedActivity();
        assertEquals(CAMERA, selfieCamera.getComponent().getClassName());

        cameraController = Robolectric.buildActivity(Camera.class, selfieCamera).setup();
        Camera camera = cameraController.get();
        waitFor(() -> camera.getEngine().isCurrentState(Engine.State.PREVIEWING));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2000);
        camera.findViewById(R.id.emoji_maker_capture_button).performClick();

        // The capture finishes off the main thread, so the test waits for the camera to start the
        // maker.
        waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent maker = shadowOf(camera).getNextStartedActivity();
        // The maker is told the emoji was made successfully from the selfie.
        assertTrue(maker.getBooleanExtra("key_message_emoji_success", false));
        Intent editor = chooseGenderAndGoOn(maker);
        assertNull(editor.getStringExtra("EDITOR_REQUEST_CREATE_BY"));
    }

    @Test
    public void aSelfieThatCannotBeWrittenDoesNotSendTheLastSelfieToTheMaker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The last selfie is still in the cache; writing this one over it finds the storage full.
        File lastSelfie = new File(app.getCacheDir(), "selfie.jpg");
        try (OutputStream out = new FileOutputStream(lastSelfie)) {
            Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Any stream the resolver opens for the selfie file fails on its first byte, as if the
        // storage were full.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.fromFile(lastSelfie), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        // A one-element array lets the anonymous receiver record that the saved broadcast arrived.
        boolean[] saved = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saved[0] = true;
            }
        }, new IntentFilter("camera.action.ACTION_PICTURE_SAVED"));
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        suggestion.findViewById(R.id.suggestion_camera).findViewById(R.id.image_text_button).performClick();

        cameraController = Robolectric.buildActivity(Camera.class, shadowOf(suggestion).getNextStartedActivity()).setup();
        Camera camera = cameraController.get();
        waitFor(() -> camera.getEngine().isCurrentState(Engine.State.PREVIEWING));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2000);
        camera.findViewById(R.id.emoji_maker_capture_button).performClick();

        // The picture-saved broadcast is sent even though the selfie could not be written.
        waitFor(() -> saved[0]);
        // A further 100 rounds of 20 ms (about 2 s) give a late start of the maker time to show up
        // before checking.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The camera starts nothing, so the old selfie in the cache never reaches the maker.
        assertNull(shadowOf(camera).peekNextStartedActivity());
    }

    /** A touch on the list, then a layout pass as the next frame would make. */
    private static void touch(View window, RecyclerView list, int action, float x, float y) {
        // Down time 0 and meta state 0; the event goes to the list like a real touch and is
        // returned to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        // A layout pass after each event lets the drag move rows as the next frame would.
        layOut(window);
    }

    private static void layOut(View window) {
        // All layouts in this class go through here with the same height argument.
        MyEmojiListTest.layOut(window, 2340);
    }

    @Test
    public void savingAnOrderThatNamesAStickerNoLongerStoredKeepsTheStoredOnes() {
        Application app = RuntimeEnvironment.getApplication();
        String kept = "avatarsticker.d2.orderkept";
        LinkedHashMap<String, PlugInStickerStorage.StickerPackage> stickers = new LinkedHashMap<>();
        // The single stored sticker is registered in the static storage the loader works on.
        stickers.put(kept, new PlugInStickerStorage.StickerPackage("TypeD2", kept, false, new byte[0], -1,
                kept, "cp", "main", 1, 3));
        PlugInStickerStorage.refreshAllStickers(stickers);

        // The order list still holds a sticker deleted meanwhile.
        assertTrue(PlugInStickerLoader.updateStickerOrder(app, Arrays.asList("avatarsticker.d2.orderdeleted", kept)));

        // Only the stored sticker remains, in the order kept.
        assertEquals(Arrays.asList(kept), new ArrayList<>(PlugInStickerStorage.getAllStickers().keySet()));
        // Looking up the kept package by its own name finds no item.
        assertNull(PlugInStickerStorage.getStickerItem(kept, kept));
        // Storage is static, so it is cleared to keep this sticker out of later tests.
        PlugInStickerStorage.clear();
    }

    @Test
    public void stickerSettingsReorderByTheHandleAndDeleteFromTheBottomMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraSettingActivity settings = cameraSettings(previewingCamera());
        // Two downloaded stickers, as the camera's sticker loader would list them.
        String first = "avatarsticker.d2.camsetfirst";
        String second = "avatarsticker.d2.camsetsecond";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG serves as the icon bytes for both stickers.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        LinkedHashMap<String, PlugInStickerStorage.StickerPackage> stickers = new LinkedHashMap<>();
        for (String name : new String[] {first, second}) {
            stickers.put(name, new PlugInStickerStorage.StickerPackage("TypeD2", name, false, png.toByteArray(), -1,
                    name, "cp", "main", stickers.size() + 1, 3));
        }
        PlugInStickerStorage.refreshAllStickers(stickers);

        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.listContainer))
                .findPreference("contents_settings").performClick();
        StickerSettingActivity order = Robolectric.buildActivity(StickerSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        View window = order.getWindow().getDecorView();
        layOut(window);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = order.findViewById(R.id.dragList);

        // The first row is dragged by its handle below the second.
        View handle = list.getChildAt(0).findViewById(R.id.drag_handler);
        // A handle with zero size would mean the rows were never laid out, and the drag would
        // miss.
        assertTrue(handle.getWidth() > 0 && handle.getHeight() > 0);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        // The row's top plus the handle's top within the row plus half its height gives the handle
        // centre in list coordinates.
        float y = list.getChildAt(0).getTop() + handle.getTop() + handle.getHeight() / 2f;
        // One pixel past the second row's bottom, so the dragged row passes the second one.
        float below = list.getChildAt(1).getBottom() + 1;
        touch(window, list, MotionEvent.ACTION_DOWN, x, y);
        // A 1-pixel move comes first, then the long move, before the finger lifts at the target.
        touch(window, list, MotionEvent.ACTION_MOVE, x, y + 1);
        touch(window, list, MotionEvent.ACTION_MOVE, x, below);
        touch(window, list, MotionEvent.ACTION_UP, x, below);
        // One second of clock time lets the drop and its animations finish before the order is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The storage order now has the second sticker first.
        assertEquals(Arrays.asList(second, first), new ArrayList<>(PlugInStickerStorage.getAllStickers().keySet()));

        // Checking the moved sticker and Delete in the bottom menu ask the provider to delete it.
        list.getChildAt(1).performClick();
        order.findViewById(R.id.menu_sticker_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent delete = shadowOf(app).getNextStartedService();
        assertEquals("com.samsung.android.aremoji.provider.action.DELETE_DOWNLOAD_STICKER", delete.getAction());
        assertEquals(first, delete.getStringExtra("key_sticker_package_name"));
    }

    /** The saved photos' files, oldest first, from the rows that the gallery reads (Samsung's media table), pending ones left out. */
    private static List<String> savedPhotos() {
        List<String> photos = new ArrayList<>();
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://secmedia/media"), new String[] {"_data"}, "mime_type = ?", new String[] {"image/jpeg"}, "_id")) {
            while (rows.moveToNext()) {
                photos.add(rows.getString(0));
            }
        }
        return photos;
    }

    private static int centerPixel(ImageView view) {
        // The gallery thumbnail is expected to be a RoundedBitmapDrawable; its bitmap's centre is
        // sampled.
        Bitmap bitmap = ((RoundedBitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Compares blue, green and red bytes (shifts 0, 8, 16), ignoring alpha, allowing a difference
     * below 16 each; 0xFF8040 against 0xFF8A40 passes since green differs by 10.
     */
    private static void assertSameColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) < 16);
        }
    }

    /** Taps the installed my-emoji in the camera's emoji list and waits until it is the selected one. */
    private static View selectMyEmoji(Camera camera) throws InterruptedException {
        // Only the list's current children are scanned, so the my-emoji must be among the visible
        // items.
        ContentsNavigator navigator = camera.findViewById(R.id.contents_navigator);
        View myEmoji = null;
        for (int i = 0; i < navigator.getChildCount(); i++) {
            // Adapter positions index ContentsNavigatorContent.ITEMS, which gives each item's
            // package name and id.
            int position = navigator.getChildAdapterPosition(navigator.getChildAt(i));
            if (MY_EMOJI.equals(ContentsNavigatorContent.ITEMS.get(position).getContentsNavigatorPackageName())) {
                myEmoji = navigator.getChildAt(i);
            }
        }
        int position = navigator.getChildAdapterPosition(myEmoji);
        int stickerId = ContentsNavigatorContent.ITEMS.get(position).getContentsNavigatorId();
        myEmoji.performClick();
        // Selection counts only once the list snaps to the item and the camera settings hold its
        // sticker id.
        waitFor(() -> navigator.getSnapPosition() == position && camera.getCameraSettings().getStickerId() == stickerId);
        return myEmoji;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shutterTwiceSavesTwoArPhotosOfTheSelectedMyEmojiAndTheGalleryThumbnailShowsTheLast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        stickerDir = MyEmojiListTest.installMyEmoji(app, MY_EMOJI);
        Camera camera = previewingCamera();
        View myEmoji = selectMyEmoji(camera);

        // Two photos in a row: each is saved into the gallery, and the thumbnail follows the last.
        myEmoji.performClick();
        ImageView gallery = camera.findViewById(R.id.emoji_bottom_panel_layout).findViewById(R.id.button_settings_bar_gallery);
        waitFor(() -> savedPhotos().size() == 1 && gallery.getDrawable() != null);
        Drawable firstThumbnail = gallery.getDrawable();
        myEmoji.performClick();
        // A new thumbnail is recognised by a different drawable object, not by its contents.
        waitFor(() -> savedPhotos().size() == 2 && gallery.getDrawable() != null && gallery.getDrawable() != firstThumbnail);
        Bitmap photo = BitmapFactory.decodeFile(savedPhotos().get(1));
        // The saved photo is as wide as the engine's fixed surface.
        assertEquals(camera.getEngine().getFixedSurfaceSize().getWidth(), photo.getWidth());
        int photoCenter = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertSameColor(photoCenter, centerPixel(gallery));

        // Once the media scanner is done, the thumbnail is read back from the saved row.
        Drawable quickThumbnail = gallery.getDrawable();
        // The scanner-finished broadcast names the storage root, which makes the camera read the
        // thumbnail back from the saved row.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        waitFor(() -> gallery.getDrawable() != quickThumbnail);
        assertSameColor(photoCenter, centerPixel(gallery));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withLocationTagsOnAPhotoTakenBeforeAnyFixCarriesNoPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location tags are on and the network provider is enabled, but no fix has come in yet.
        SharedPreferencesHelper.savePreferences(app, "location_tag", 1);
        // Enabling the network provider without sending any location leaves the camera with no
        // fix.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        stickerDir = MyEmojiListTest.installMyEmoji(app, MY_EMOJI);
        Camera camera = previewingCamera();
        selectMyEmoji(camera).performClick();

        waitFor(() -> savedPhotos().size() == 1);
        // The saved JPEG has no GPS latitude tag.
        assertNull(new ExifInterface(savedPhotos().get(0)).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
    }

    /** The recorded video's published gallery row (Samsung's media table): its file, or null. */
    private static String savedVideo() {
        // LIKE with video/% matches any video MIME type; the first row is taken, or null when
        // there is none.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://secmedia/media"), new String[] {"_data"}, "mime_type LIKE ?", new String[] {"video/%"}, null)) {
            return rows.moveToFirst() ? rows.getString(0) : null;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressOnTheSelectedMyEmojiRecordsAVideoIntoTheGallery() throws Exception {
        stickerDir = MyEmojiListTest.installMyEmoji(RuntimeEnvironment.getApplication(), MY_EMOJI);
        Camera camera = previewingCamera();
        View myEmoji = selectMyEmoji(camera);

        // A long press on the selected my-emoji starts recording.
        myEmoji.performLongClick();
        View stop = camera.findViewById(R.id.button_recording_stop);
        // The stop button appearing shows recording has begun.
        waitFor(() -> stop.getVisibility() == View.VISIBLE);
        // 300 ms of real time lets the recorder write some frames before stopping.
        Thread.sleep(300);
        stop.performClick();

        // The video counts as saved once its row exists and its file is non-empty.
        waitFor(() -> savedVideo() != null && new File(savedVideo()).length() > 0);

        // The gallery thumbnail shows the recorded video's first frame.
        ImageView gallery = camera.findViewById(R.id.emoji_bottom_panel_layout).findViewById(R.id.button_settings_bar_gallery);
        waitFor(() -> gallery.getDrawable() != null);
        try (MediaMetadataRetriever video = new MediaMetadataRetriever()) {
            video.setDataSource(savedVideo());
            // The frame at time 0 µs is compared with the thumbnail's centre pixel.
            Bitmap frame = video.getFrameAtTime(0);
            assertSameColor(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2), centerPixel(gallery));
        }
    }

    @Test
    public void shutterKeyWithNoEmojiSelectedAsksForOne() throws Exception {
        Camera camera = previewingCamera();
        // A full down and up of the camera key makes one shutter press.
        camera.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        camera.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        shadowOf(Looper.getMainLooper()).idle();

        // With no emoji selected the camera shows a toast and saves no photo.
        assertEquals(camera.getString(R.string.select_sticker_to_capture_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(savedPhotos().isEmpty());
    }

    /** The camera with the installed my-emoji selected, laid out on a phone-sized window. */
    private Camera cameraWithMyEmoji() throws Exception {
        stickerDir = MyEmojiListTest.installMyEmoji(RuntimeEnvironment.getApplication(), MY_EMOJI);
        Camera camera = previewingCamera();
        selectMyEmoji(camera);
        // Laying out after selection gives the mode, filter and background lists their children.
        layOut(camera.getWindow().getDecorView());
        return camera;
    }

    @Test
    public void tappingSceneInTheModeSelectorSwitchesToSceneMode() throws Exception {
        Camera camera = cameraWithMyEmoji();
        // The camera starts in mode 2 with the my-emoji selected, and the first mode row is Scene.
        assertEquals(2, camera.getCameraSettings().getArEmojiMode());
        RecyclerView modes = camera.findViewById(R.id.mode_selector_list);
        View scene = modes.getChildAt(0);
        assertEquals("Scene", ((TextView) scene.findViewById(R.id.aremoji_mode_name)).getText().toString());

        scene.performClick();
        // The switch is done once the mode is 1, the engine previews again and its request queue
        // is empty.
        waitFor(() -> camera.getCameraSettings().getArEmojiMode() == 1
                && camera.getEngine().isCurrentState(Engine.State.PREVIEWING) && camera.getEngine().isRequestQueueEmpty());
        // The switch's preview animation showed the renderer's preview snapshot.
        assertNotNull(((ImageView) camera.findViewById(R.id.blur_image)).getDrawable());
    }

    @Test
    public void aFilterChosenInTheFilterPanelBecomesTheCamerasFilter() throws Exception {
        Camera camera = cameraWithMyEmoji();
        camera.findViewById(R.id.button_quick_settings_bar_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layOut(camera.getWindow().getDecorView());
        RecyclerView filters = camera.findViewById(R.id.filter_navigator);
        assertTrue(filters.isShown());

        View second = filters.getChildAt(1);
        int position = filters.getChildAdapterPosition(second);
        second.performClick();
        // The camera's filter id must match the filter item at the clicked position.
        waitFor(() -> camera.getCameraSettings().getFilterId() == FilterNavigatorContent.ITEMS.get(position).getFilterNavigatorId());
        // The second filter has a non-zero id.
        assertTrue(camera.getCameraSettings().getFilterId() != 0);
    }

    @Test
    public void scrollForwardFromAScreenReaderMovesTheFilterListToTheNextFilter() throws Exception {
        Camera camera = cameraWithMyEmoji();
        camera.findViewById(R.id.button_quick_settings_bar_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layOut(camera.getWindow().getDecorView());
        RecyclerView filters = camera.findViewById(R.id.filter_navigator);
        // Before scrolling, the first filter is the camera's filter.
        assertEquals(FilterNavigatorContent.ITEMS.get(0).getFilterNavigatorId(), camera.getCameraSettings().getFilterId());

        // A scroll-forward accessibility action moves the list one filter on, as a screen reader
        // would.
        filters.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
        waitFor(() -> camera.getCameraSettings().getFilterId() == FilterNavigatorContent.ITEMS.get(1).getFilterNavigatorId());
    }

    @Test
    public void aPresetPickedInTheBackgroundSelectorBecomesTheBackground() throws Exception {
        Camera camera = cameraWithMyEmoji();
        camera.findViewById(R.id.emoji_option_panel_background_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layOut(camera.getWindow().getDecorView());
        RecyclerView backgrounds = camera.findViewById(R.id.background_selector);
        assertTrue(backgrounds.isShown());

        // Positions 0 and 1 are "none" and the gallery; 2 is the first preset.
        View preset = backgrounds.getChildAt(2);
        assertEquals(2, backgrounds.getChildAdapterPosition(preset));
        preset.performClick();
        // Choosing the first preset sets background type 2 and selects background id 2.
        waitFor(() -> camera.getCameraSettings().getBackgroundType() == 2);
        assertEquals(2, camera.getCameraSettings().getSelectedBackgroundId());
    }

    @Test
    public void theNotifierLabelsATrackedFaceWithItsIds() throws Exception {
        Camera camera = cameraFromShortcut();
        Notifier notifier = camera.findViewById(R.id.notifier_layout);

        // Region id 3 and tracking id 7 are written into one label at point 100,100 for face index
        // 0.
        notifier.setFaceIdText(0, 3, 7, new Point(100, 100));
        notifier.setFaceIdTextVisibility(0, View.VISIBLE);

        ArrayList<View> labels = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string, ignoring case; exactly
        // one label must carry both ids.
        notifier.findViewsWithText(labels, "regID : 3\ntrackID : 7", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, labels.size());
        assertEquals(View.VISIBLE, labels.get(0).getVisibility());
    }

    @Test
    public void aCaptureRightAfterTheLastItemIsDeletedKeepsTheEmptyLayoutHidden() {
        Camera camera = cameraFromShortcut();
        CaptureView captureView = camera.findViewById(R.id.capture_view);

        // The item count drops to 0 and rises to 1 at once, before any delayed work runs.
        captureView.updateItemCount(0, 0);
        captureView.updateItemCount(1, 0);
        // 300 ms of clock time lets work posted by the first update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // The empty-list layout stays hidden because an item exists again.
        assertEquals(View.GONE, captureView.findViewById(R.id.no_item_layout).getVisibility());
    }
}
