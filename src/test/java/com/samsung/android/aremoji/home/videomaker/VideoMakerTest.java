package com.samsung.android.aremoji.home.videomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.backend.BackendServiceManager;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.home.HomeMain;
import com.samsung.android.aremoji.home.MyEmojiListTest;
import com.samsung.android.aremoji.home.videomaker.adapter.VideoMakerAssetAdapter;
import com.samsung.android.aremoji.home.videomaker.widget.VideoSaveProgressDialog;
import com.samsung.android.aremoji.network.BackendServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class VideoMakerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String EMOJI = "com.example.avatarsticker.d2.videomaker";
    private static final String ASSETS = "src/main/assets/";
    /** An AAC song in an MP4 file: 16 silent frames of 4 bytes, which close the file. */
    private static final String SONG = "src/test/resources/song.m4a";

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private ActivityController<HomeMain> home;
    private ActivityController<VideoMakerActivity> controller;
    private File stickerDir;
    private File savedVideo;

    /** The template's content archive: its clips, its background and its song, as the content server has it. */
    private static byte[] templateArchive() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[][] entries = {{"dance_face.json", ASSETS + "animation/face/Motion_Face_Studio_Idle_06.json"},
                    {"dance_body.bvh", ASSETS + "animation/body/Motion_Body_Studio_Idle_06.bvh"},
                    {"background.png", ASSETS + "video_maker/preload_wave/content/background.png"}, {"song.m4a", SONG}};
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(Files.readAllBytes(new File(entry[1]).toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        server = new ContentServer(folder.getRoot(), 0);
        server.start();
        String base = server.getBaseUrl();
        System.setProperty("aremoji.content.server", base);
        File templates = new File(folder.getRoot(), "v1/templates");
        templates.getParentFile().mkdirs();
        Files.write(templates.toPath(), ("[{\"contentId\":\"vm1\",\"contentVersion\":\"1\",\"title\":\"Dance\","
                + "\"minSupportedControllerVersion\":1,\"updateDate\":\"2026-01-01T00:00:00\",\"thumbnailUrl\":\"" + base + "vm/vm1.png\","
                + "\"contentUrl\":\"" + base + "vm/vm1.zip\",\"types\":[\"dance\",\"music\"],\"tags\":[\"Dance\"]},"
                + "{\"contentId\":\"vm2\",\"contentVersion\":\"1\",\"title\":\"Party\","
                + "\"minSupportedControllerVersion\":1,\"updateDate\":\"2026-01-01T00:00:00\",\"thumbnailUrl\":\"" + base + "vm/vm2.png\","
                + "\"contentUrl\":\"" + base + "vm/vm2.zip\",\"types\":[\"dance\",\"music\"],\"tags\":[\"Fun\"]}]")
                .getBytes(StandardCharsets.UTF_8));
        new File(folder.getRoot(), "vm").mkdirs();
        Files.write(new File(folder.getRoot(), "vm/vm1.zip").toPath(), templateArchive());
        Files.copy(new File(ASSETS + "video_maker/preload_wave/thumbnail/thumbnail.png").toPath(),
                new File(folder.getRoot(), "vm/vm1.png").toPath());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.RECORD_AUDIO);
        SharedPreferencesHelper.savePreferences(app, "pref_network_permission_enabled", true);
        BackendServiceTest.registerBackendService(app);
        // the manager is a process-wide singleton: start from a fresh one, not from the service
        // an earlier test of this process bound before the content server was set
        Field instance = BackendServiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BackendServiceManager.getInstance().bind(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws IOException {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (home != null) {
            home.pause().stop().destroy();
        }
        if (savedVideo != null) {
            savedVideo.delete();
        }
        MyEmojiListTest.removeFolder(stickerDir);
        Thread.setDefaultUncaughtExceptionHandler(null);
        BackendServiceManager.getInstance().unbind(app);
        System.clearProperty("aremoji.content.server");
        server.stop();
    }

    /** A my-emoji with a model whose rig and face mesh the shipped clips drive. */
    private void installMyEmojiWithModel() throws Exception {
        stickerDir = MyEmojiListTest.installMyEmoji(app, EMOJI);
        File model = new File(StickerUtil.getMyEmojiGltfFilePath(EMOJI));
        model.getParentFile().mkdirs();
        Files.write(model.toPath(), ("{\"asset\":{\"version\":\"2.0\"},\"scene\":0,\"scenes\":[{\"nodes\":[0]}],"
                + "\"nodes\":[{\"name\":\"avatar\",\"children\":[1,5]},{\"name\":\"rig_GRP\",\"children\":[2]},"
                + "{\"name\":\"hips_JNT\",\"translation\":[0,100,0],\"children\":[3]},"
                + "{\"name\":\"spine_JNT\",\"translation\":[0,10,0],\"children\":[4]},"
                + "{\"name\":\"head_JNT\",\"translation\":[0,50,0]},{\"name\":\"head_GRP\",\"mesh\":0}],"
                + "\"meshes\":[{\"name\":\"head\",\"primitives\":[{\"attributes\":{},\"targets\":[{},{}]}],"
                + "\"extras\":{\"targetNames\":[\"jawOpen\",\"smile\"]}}]}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(model.getParentFile(), "avatarPref.json").toPath(),
                "{\"bodyType\":\"FEMALE\"}".getBytes(StandardCharsets.UTF_8));
    }

    /** Home screen with the my-emoji, then its "Video" card, as a user opens the video maker. */
    private VideoMakerActivity openFromTheHomeVideoCard() throws Exception {
        return openFromTheHomeVideoCard(null);
    }

    /** As above; a link type given replaces the card's, as another app's link names one. */
    private VideoMakerActivity openFromTheHomeVideoCard(Integer linkType) throws Exception {
        installMyEmojiWithModel();
        home = Robolectric.buildActivity(HomeMain.class).setup();
        ShadowLooper.idleMainLooper();
        RecyclerView cards = home.get().findViewById(R.id.recyclerview_category_dance_card);
        layOut(cards);
        cards.getChildAt(0).performClick();
        Intent card = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(VideoMakerActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(EMOJI, card.getStringExtra("selected_my_emoji"));
        if (linkType != null) {
            card.putExtra(Constants.INTENT_KEY_VIDEO_MAKER_LINK_TYPE, linkType);
        }
        controller = Robolectric.buildActivity(VideoMakerActivity.class, card).setup();
        VideoMakerActivity activity = controller.get();
        // the system reports the default network, which makes the screen load the template list
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        RecyclerView selector = activity.findViewById(R.id.video_maker_asset_selector);
        waitFor(() -> selector.getAdapter() != null && selector.getAdapter().getItemCount() == 3);
        return activity;
    }

    private static void layOut(View view) {
        MyEmojiListTest.layOut(view, 400);
    }

    /** Runs the main looper (and its clock) until the condition holds; about 20 s at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The served template "Dance" downloaded and applied, as the user taps it in its tag. */
    private VideoMakerFragment applyDownloadedTemplate(VideoMakerActivity activity) throws Exception {
        VideoMakerAssetAdapter adapter = (VideoMakerAssetAdapter)
                ((RecyclerView) activity.findViewById(R.id.video_maker_asset_selector)).getAdapter();
        TabLayout tags = activity.findViewById(R.id.video_maker_tag_layout);
        tags.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals("vm1", adapter.getCurrentList().get(0).getMetaData().contentId);
        RecyclerView selector = activity.findViewById(R.id.video_maker_asset_selector);
        layOut(selector);
        selector.getChildAt(0).performClick();
        VideoMakerFragment fragment = (VideoMakerFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.video_maker_fragment);
        waitFor(() -> fragment.isTemplateLoaded() && "vm1".equals(fragment.getCurrentAssetData().getMetaData().contentId));
        assertTrue(new File(app.getFilesDir(), "video_maker/vm1/content/dance_body.bvh").exists());
        return fragment;
    }

    @Test
    public void fromTheHomeCardAMusicTemplateIsDownloadedGivenABackgroundAndSavedWithItsSongAsAVideoToShare() throws Exception {
        // what no code catches, on the main thread (through RxJava's error handler) or another one
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        VideoMakerActivity activity = openFromTheHomeVideoCard();

        // The list holds the served templates and the preloaded "Wave"; a tag narrows it.
        VideoMakerAssetAdapter adapter = (VideoMakerAssetAdapter)
                ((RecyclerView) activity.findViewById(R.id.video_maker_asset_selector)).getAdapter();
        assertEquals(Arrays.asList("vm1", "vm2", "preload_wave"), adapter.getCurrentList().stream()
                .map(item -> item.getMetaData().contentId).collect(Collectors.toList()));
        TabLayout tags = activity.findViewById(R.id.video_maker_tag_layout);
        assertEquals(3, tags.getTabCount());
        tags.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("vm2", "preload_wave"), adapter.getCurrentList().stream()
                .map(item -> item.getMetaData().contentId).collect(Collectors.toList()));

        VideoMakerFragment fragment = applyDownloadedTemplate(activity);

        // The background button opens the selector; a colour there becomes the background.
        activity.findViewById(R.id.video_maker_background_button).performClick();
        RecyclerView backgrounds = activity.findViewById(R.id.video_maker_background_selector);
        assertEquals(View.VISIBLE, backgrounds.getVisibility());
        layOut(backgrounds);
        backgrounds.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(fragment.isBitmapBG());

        // the host's media player plays the saved video for the preview
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(activity).clickMenuItem(R.id.menu_video_maker_save);
        waitFor(() -> activity.findViewById(R.id.share_via_layout).getVisibility() == View.VISIBLE);

        try (Cursor video = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
            assertEquals(1, video.getCount());
            video.moveToFirst();
            savedVideo = new File(video.getString(0));
            assertEquals(0, video.getInt(1));
        }
        assertTrue(savedVideo.length() > 0);
        assertTrue(activity.findViewById(R.id.share_via_sharesheet_button_layout).isShown());
        // the song's samples follow the video's last frame (a JPEG, ending FF D9): from the first on, as
        // many as the video's length holds
        byte[] song = Files.readAllBytes(new File(SONG).toPath());
        byte[] video = Files.readAllBytes(savedVideo.toPath());
        int audio = video.length;
        while (video[audio - 2] != (byte) 0xFF || video[audio - 1] != (byte) 0xD9) {
            audio--;
        }
        assertTrue(audio < video.length);
        assertArrayEquals(Arrays.copyOfRange(song, song.length - 16 * 4, song.length - 16 * 4 + video.length - audio),
                Arrays.copyOfRange(video, audio, video.length));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Collections.emptyList(), uncaught);
    }

    @Test
    public void cancellingTheSaveLeavesNoVideoAndASaveRightAfterTheCancelCompletes() throws Exception {
        VideoMakerActivity activity = openFromTheHomeVideoCard();
        applyDownloadedTemplate(activity);

        // The save is cancelled and the cancelled save's pending row stays: the save right after
        // the cancel completes.
        shadowOf(activity).clickMenuItem(R.id.menu_video_maker_save);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        VideoSaveProgressDialog dialog = (VideoSaveProgressDialog)
                activity.getSupportFragmentManager().findFragmentByTag("VideoSaveDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.share_via_layout).getVisibility());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(activity).clickMenuItem(R.id.menu_video_maker_save);
        waitFor(() -> activity.findViewById(R.id.share_via_layout).getVisibility() == View.VISIBLE);
        try (Cursor video = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.IS_PENDING + " DESC")) {
            assertEquals(2, video.getCount());
            video.moveToFirst();
            video.moveToNext();
            savedVideo = new File(video.getString(0));
        }
        assertTrue(savedVideo.length() > 0);
        // the saved video is the only file: the cancelled one left none
        File folder = new File(Environment.getExternalStorageDirectory(), Constants.DIRECTORY_AR_EMOJI);
        assertEquals(Arrays.asList(savedVideo.getName()), Arrays.asList(folder.list()));
    }

    @Test
    public void withNoCallScreenToTakeTheSavedVideoASecondSaveOfTheSameEmojiCompletes() throws Exception {
        VideoMakerActivity activity = openFromTheHomeVideoCard(Constants.DANCE_CALL);
        applyDownloadedTemplate(activity);
        // the device has no app that sets a video as the call background
        shadowOf(app).checkActivities(true);

        for (int save = 1; save <= 2; save++) {
            shadowOf(activity).clickMenuItem(R.id.menu_video_maker_save);
            int saves = save;
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("VideoSaveDialog") == null
                    && savedVideoCount() == saves);
        }
        assertFalse(activity.isFinishing());
    }

    private int savedVideoCount() {
        try (Cursor video = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.IS_PENDING + " = 0", null, null)) {
            return video.getCount();
        }
    }
}
