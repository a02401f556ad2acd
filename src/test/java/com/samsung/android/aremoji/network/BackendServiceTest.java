/*
 * Tests the backend download path end to end under Robolectric. A local ContentServer serves JSON
 * listings and zip archives that setUp writes into a temporary folder, and a system property
 * points the app at that server. A freshly reset BackendServiceManager binds to a real
 * BackendServiceImpl. Each test loads metadata through the manager's blocking observable, or
 * starts a download and reads the callback events and the files left on disk. setUp starts the
 * server before writing the listings because every URL in them embeds its base address. tearDown
 * unbinds, clears the property, stops the server and deletes the sticker folder tree created for
 * the character.
 */
package com.samsung.android.aremoji.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.samsung.android.aremoji.backend.BackendServiceManager;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.network.callback.DownloadCallback;
import com.samsung.android.aremoji.network.data.BackendState;
import com.samsung.android.aremoji.network.data.BackendType;
import com.samsung.android.aremoji.network.data.server.CharacterMetaData;
import com.samsung.android.aremoji.network.data.server.MetaData;
import com.samsung.android.aremoji.network.data.server.VideoMakerMetaData;
import com.samsung.android.aremoji.provider.AREmojiProvider;
import com.samsung.android.aremoji.provider.AREmojiProviderServiceTest;
import com.samsung.android.aremoji.home.MyEmojiListTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BackendServiceTest {
    /**
     * Serves as the listing's packageName, as the download id and as the key for the sticker root
     * path, so all three stay in step.
     */
    private static final String CHARACTER = "com.example.sticker.stickerd.hero";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Runs when JUnit constructs the test instance, before setUp, so each test binds a manager no
     * earlier test has touched.
     */
    private final BackendServiceManager manager = freshManager();
    private ContentServer server;
    private String base;
    /** The outermost folder the Sticker Center stand-in creates for the downloaded character. */
    private File stickerFolder = new File(StickerUtil.getStickerRootPath(CHARACTER, "TypeD"));

    /**
     * Records the download events in order and opens when the download ends.
     */
    private static class Events extends DownloadCallback.Stub {
        /**
         * Thread-safe lists, because download callbacks are written from other threads while the
         * test thread reads them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<Integer> percents = new CopyOnWriteArrayList<>();
        /**
         * Released once, by either completion or failure; paused and stopped leave it closed, so
         * await then runs its whole budget.
         */
        final CountDownLatch done = new CountDownLatch(1);
        MetaData completed;

        @Override public void onCompleted(MetaData metaData) { completed = metaData; events.add("completed"); done.countDown(); }
        @Override public void onFailure(int position) { events.add("failure"); done.countDown(); }
        @Override public void onPaused() { events.add("paused"); }
        @Override public void onProgress(int position, int percent, long read, long total) { percents.add(percent); }
        @Override public void onStarted() { events.add("started"); }
        @Override public void onStopped() { events.add("stopped"); }

        /**
         * Polls up to 400 rounds of idling the main looper and waiting 50 ms, about 20 seconds in
         * all, and returns without failing on timeout so the event assertions report what
         * happened.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 400 && done.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                done.await(50, TimeUnit.MILLISECONDS);
            }
            // Flushes main-looper work posted after the latch opened.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Paths are relative to the folder root that the ContentServer is built on, so every written
     * file is one the server can serve.
     */
    private File write(String path, byte[] bytes) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Arguments alternate entry name and text; an odd count throws ArrayIndexOutOfBoundsException
     * on the missing text.
     */
    private static byte[] zip(String... namesAndTexts) throws IOException {
        File temp = File.createTempFile("content", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(temp))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
            // an incompressible entry makes the file big enough for several progress steps
            out.putNextEntry(new ZipEntry("noise.bin"));
            // The noise is 409600 bytes from a fixed seed, so the archive has the same size and
            // bytes on every run.
            byte[] noise = new byte[400 * 1024];
            new Random(1).nextBytes(noise);
            out.write(noise);
        }
        byte[] bytes = Files.readAllBytes(temp.toPath());
        temp.delete();
        return bytes;
    }

    @Before
    public void setUp() throws Exception {
        // Climbs from the root path until the parent exists, leaving the outermost folder the test
        // will create. For example, if only a exists on a/b/c, this ends at a/b, and tearDown then
        // removes everything below a.
        while (!stickerFolder.getParentFile().exists()) {
            stickerFolder = stickerFolder.getParentFile();
        }
        server = new ContentServer(folder.getRoot(), 0);
        server.start();
        base = server.getBaseUrl();
        // Set before any bind or load, so the app's requests go to this server.
        System.setProperty("aremoji.content.server", base);

        // the app's video_maker/controller_version.json asset names controller version 1
        write("v1/templates", ("[{\"contentId\":\"vm1\",\"contentVersion\":\"2\",\"title\":\"Dance\","
                + "\"minSupportedControllerVersion\":1,\"thumbnailUrl\":\"" + base + "vm/vm1.png\","
                + "\"contentUrl\":\"" + base + "vm/vm1.zip\",\"types\":[\"dance\"],\"tags\":[\"new\"]},"
                + "{\"contentId\":\"vm2\",\"contentVersion\":\"1\",\"minSupportedControllerVersion\":5,"
                + "\"thumbnailUrl\":\"" + base + "vm/vm2.png\",\"contentUrl\":\"" + base + "vm/vm2.zip\"}]")
                .getBytes(StandardCharsets.UTF_8));
        write("vm/vm1.png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        write("vm/vm1.zip", zip("scene.json", "{\"frames\":10}"));
        // One character entry of type TypeD, the type used for stickerFolder, pointing at the
        // archive written next.
        write("v1/cacheable/assets", ("[{\"version\":\"20003\",\"thumbnailUrl\":\"" + base + "c/hero.png\","
                + "\"url\":\"" + base + "c/hero.apk\",\"type\":\"TypeD\",\"renderVersion\":\"21012\","
                + "\"title\":\"Hero\",\"packageName\":\"" + CHARACTER + "\",\"sceneTypes\":[\"avatar\"]}]")
                .getBytes(StandardCharsets.UTF_8));
        // The character archive holds the sticker.json files that the app's provider later reads
        // after the sticker center has unpacked the package.
        write("c/hero.apk", zip("assets/1/sticker.json",
                "{\"componentList\":[{\"version\":\"20003\",\"category\":\"3D_avatar\"}]}",
                "assets/1/preview.png", "png", "assets/sticker.json",
                "{\"header\":{\"version_name\":\"2.0.03\"},\"sticker_files\":{\"preview\":[\"1/preview.png\"],"
                + "\"original\":[\"1/sticker.json\"]},\"scene_type\":[\"avatar\"]}"));

        // the Sticker Center app the character downloader hands its apk to
        AREmojiProviderServiceTest.installStickerCenter(app);
        // The sticker center and the backend service must be registered before bind, or the bind
        // finds no service.
        registerBackendService(app);
        manager.bind(app);
        // Delivers onServiceConnected, which is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws IOException {
        // Unbinds first so no service work runs against a stopped server or a cleared property.
        manager.unbind(app);
        System.clearProperty("aremoji.content.server");
        server.stop();
        MyEmojiListTest.removeFolder(stickerFolder);
    }

    /** The app binds the backend service by name; here the bind reaches the real service. */
    public static void registerBackendService(Application app) {
        // Binding to this component hands back the binder of a newly created BackendServiceImpl
        // instead of starting a service.
        ComponentName backend = new ComponentName(app.getPackageName(), BackendServiceImpl.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(backend), backend,
                Robolectric.buildService(BackendServiceImpl.class).create().get().onBind(new Intent()));
    }

    /** The manager is a process-wide singleton: start from a fresh one, not one an earlier test bound. */
    private static BackendServiceManager freshManager() {
        try {
            // Reflection clears the static singleton so the next getInstance builds a new manager;
            // a renamed field surfaces as an AssertionError.
            Field instance = BackendServiceManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return BackendServiceManager.getInstance();
    }

    private List<MetaData> load(BackendType type) {
        // Takes the first emitted list. The 20-second timeout turns a load that never answers into
        // an error, and an error emitted by the load propagates to the caller, which the failure
        // tests catch.
        return manager.loadMetaData(type).timeout(20, TimeUnit.SECONDS).blockingFirst();
    }

    @Test
    public void videoMakerItemIsListedAndDownloadedWithProgress() throws Exception {
        List<MetaData> list = load(BackendType.VIDEO_MAKER);
        // vm2 needs a newer controller and is left out
        List<String> ids = new ArrayList<>();
        list.forEach(data -> ids.add(((VideoMakerMetaData) data).contentId));
        // Only ids starting with vm are compared, so other entries in the list do not affect the
        // check.
        assertEquals(List.of("vm1"), ids.stream().filter(id -> id.startsWith("vm")).collect(Collectors.toList()));
        VideoMakerMetaData listed = (VideoMakerMetaData) list.get(ids.indexOf("vm1"));
        assertEquals("2", listed.latestContentVersion);
        assertEquals(BackendState.IDLE, manager.getState(BackendType.VIDEO_MAKER, "vm1"));

        Events events = new Events();
        manager.registerDownloadCallback(events);
        manager.startDownload(BackendType.VIDEO_MAKER, "vm1", 3);
        events.await();

        assertEquals(List.of("started", "completed"), events.events);
        // More than one progress value is expected; the 400 KiB noise entry gives the download
        // several steps.
        assertTrue(events.percents.size() > 1);
        assertEquals(100, (int) events.percents.get(events.percents.size() - 1));
        VideoMakerMetaData done = (VideoMakerMetaData) events.completed;
        assertTrue(new File(done.contentFolderPath, "scene.json").isFile());
        assertTrue(manager.isDownloaded(BackendType.VIDEO_MAKER, "vm1"));
        assertTrue(manager.isLatestVersion(BackendType.VIDEO_MAKER, "vm1"));
    }

    @Test
    public void interruptedVideoMakerDownloadResumesFromThePartialFile() throws Exception {
        load(BackendType.VIDEO_MAKER);
        // the first half of the archive is already on disk from an earlier, interrupted download
        byte[] archive = Files.readAllBytes(new File(folder.getRoot(), "vm/vm1.zip").toPath());
        // The downloader resumes from this path, so half of the served archive is placed there
        // before the download starts.
        File partial = new File(app.getFilesDir(), "video_maker/vm1/content.zip");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), Arrays.copyOf(archive, archive.length / 2));

        Events events = new Events();
        manager.registerDownloadCallback(events);
        manager.startDownload(BackendType.VIDEO_MAKER, "vm1", 0);
        events.await();

        assertEquals(List.of("started", "completed"), events.events);
        // A first reported percent of at least 50 shows the transfer continued from the partial
        // file's length instead of restarting at zero.
        assertTrue(events.percents.get(0) >= 50);
        assertTrue(new File(((VideoMakerMetaData) events.completed).contentFolderPath, "scene.json").isFile());
    }

    @Test
    public void characterIsListedDownloadedAndHandedToStickerCenter() throws Exception {
        List<MetaData> list = load(BackendType.CHARACTER);
        assertEquals(CHARACTER, ((CharacterMetaData) list.get(0)).packageName);

        Events events = new Events();
        manager.registerDownloadCallback(events);
        manager.startDownload(BackendType.CHARACTER, CHARACTER, 0);
        events.await();

        assertEquals(List.of("started", "completed"), events.events);
        assertEquals(100, (int) events.percents.get(events.percents.size() - 1));
        // A further idle runs main-looper work posted after completion, before the sticker center
        // is queried.
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.samsung.android.stickercenter.provider/sticker/TypeD/*"),
                null, "PKG_NAME=?", new String[] {CHARACTER}, null)) {
            assertEquals(1, cursor.getCount());
        }
        // its PROCESS_COMPLETE broadcast, sent from the download thread, made the app's provider
        // read the unpacked sticker.json
        int installed = 0;
        // Polls up to 100 times with 20 ms sleeps, about 2 seconds, idling each round so a
        // broadcast sent from the download thread reaches the provider.
        for (int i = 0; i < 100 && installed == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                    "path_query_installed_character"), null, "package_name=?", new String[] {CHARACTER}, null)) {
                installed = cursor.getCount();
            }
            if (installed == 0) {
                Thread.sleep(20);
            }
        }
        assertEquals(1, installed);
    }

    @Test
    public void videoMakerListStillLoadsAfterTheBackendServiceReconnects() throws Exception {
        // Reflection reaches the manager's private connection so the test can drive a disconnect
        // followed by a reconnect with a new service instance's binder.
        Field field = BackendServiceManager.class.getDeclaredField("serviceConnection");
        field.setAccessible(true);
        ServiceConnection connection = (ServiceConnection) field.get(manager);
        ComponentName backend = new ComponentName(app.getPackageName(), BackendServiceImpl.class.getName());
        // the backend process dies and the system brings the service back
        connection.onServiceDisconnected(backend);
        connection.onServiceConnected(backend,
                Robolectric.buildService(BackendServiceImpl.class).create().get().onBind(new Intent()));

        List<MetaData> list = load(BackendType.VIDEO_MAKER);
        assertTrue(list.stream().anyMatch(data -> "vm1".equals(((VideoMakerMetaData) data).contentId)));
    }

    @Test
    public void characterListReloadedDuringItsDownloadLeavesItDownloading() throws Exception {
        load(BackendType.CHARACTER);
        Events events = new Events();
        manager.registerDownloadCallback(events);
        manager.startDownload(BackendType.CHARACTER, CHARACTER, 0);
        // the list arrives again before the download has ended
        load(BackendType.CHARACTER);
        assertEquals(BackendState.DOWNLOADING, manager.getState(BackendType.CHARACTER, CHARACTER));

        events.await();
        assertEquals(List.of("started", "completed"), events.events);
    }

    @Test
    public void videoMakerListEndsWhenADownloadedItemCannotBeMerged() throws Exception {
        // the server lists vm1 without a version, and an earlier download of vm1 is on disk
        write("v1/templates", ("[{\"contentId\":\"vm1\",\"minSupportedControllerVersion\":1,"
                + "\"thumbnailUrl\":\"" + base + "vm/vm1.png\",\"contentUrl\":\"" + base + "vm/vm1.zip\"}]")
                .getBytes(StandardCharsets.UTF_8));
        // object.json marks vm1 as downloaded at version 1, while the listing above gives no
        // version to merge with.
        File saved = new File(app.getFilesDir(), "video_maker/vm1/object.json");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "{\"contentId\":\"vm1\",\"contentVersion\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        try {
            load(BackendType.VIDEO_MAKER);
            // Reached only if the load returns a list; a timeout would surface as a different
            // exception and not match the catch below.
            fail("the load must end with a failure instead of never answering");
        } catch (IllegalStateException expected) {
            assertEquals("onFailure", expected.getMessage());
        }
    }

    @Test
    public void characterListFailsWhenTheServerHasNone() {
        // With the listing file gone, the load must end in an error and not hang.
        new File(folder.getRoot(), "v1/cacheable/assets").delete();
        try {
            load(BackendType.CHARACTER);
            fail("the empty list must be reported as a failure");
        } catch (IllegalStateException expected) {
            assertEquals("onFailure", expected.getMessage());
        }
        // A DISNEY lookup with an unknown id reports NONE.
        assertEquals(BackendState.NONE, manager.getState(BackendType.DISNEY, "any"));
    }
}
