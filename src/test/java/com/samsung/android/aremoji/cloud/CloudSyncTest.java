/*
 * Drives the app's cloud-sync surface end to end under Robolectric. Each test either installs
 * packages through the sticker-center service or writes avatar rows straight into the DAO. It then
 * calls the storage content provider with the methods the cloud app uses (prepare, getHeader,
 * getData, setData, finish) and checks the records, the package files and the database state. Each
 * test depends on forgetSingletons resetting the database and preference singletons first, and on
 * idling the main looper after broadcasts, installs and prepare so that queued work runs before
 * the assertions. Package folders registered through willInstall are deleted after each test.
 */
package com.samsung.android.aremoji.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.room.RoomDatabase;

import com.samsung.android.aremoji.aremojipack.AREmojiPackFunctions;
import com.samsung.android.aremoji.cloud.room.AppDatabase;
import com.samsung.android.aremoji.cloud.room.Avatar;
import com.samsung.android.aremoji.cloud.room.AvatarDao;
import com.samsung.android.aremoji.cloud.room.TypeF;
import com.samsung.android.aremoji.cloud.room.TypeFSyncDB;
import com.samsung.android.aremoji.cloud.sync.completed.SyncCompleted;
import com.samsung.android.aremoji.cloud.sync.completed.SyncCompletedUtil;
import com.samsung.android.aremoji.cloud.util.PreferenceUtil;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.provider.AREmojiProviderServiceTest;
import com.samsung.android.aremoji.home.MyEmojiListTest;
import com.samsung.android.scloud.lib.storage.data.Header;
import com.samsung.android.stickercenter.IStickerCenter;
import com.samsung.android.stickercenter.StickerCenterProvider;
import com.samsung.android.stickercenter.StickerCenterService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * The databases and the preference wrapper are process-wide, and the sticker-center broadcasts
     * of other tests reach the receiver too; each test starts from none.
     */
    @Before
    public void forgetSingletons() throws Exception {
        // Reflection reaches each holder's static "instance" field and nulls it, so the next
        // getInstance builds a fresh object instead of reusing one left by an earlier test.
        for (Class<?> holder : new Class<?>[] {AppDatabase.class, TypeFSyncDB.class, PreferenceUtil.class}) {
            Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            Object open = instance.get(null);
            // Only the Room databases are closed before being dropped; the PreferenceUtil instance
            // is simply forgotten.
            if (open instanceof RoomDatabase) {
                ((RoomDatabase) open).close();
            }
            instance.set(null, null);
        }
    }

    /**
     * Builds a dirty-on-insert TypeD2 avatar row whose title comes from the package name, so
     * "pkg.new" gives the title "pkg.new title".
     */
    private static Avatar avatar(String packageName) {
        return new Avatar("free", "TypeD2", "dressmaker", packageName + " title", packageName, 100L, "1");
    }

    /**
     * A TypeF row inserted into the sticker-center provider, followed by a process-complete
     * broadcast for its package, should be copied into TypeFSyncDB with its title and type and
     * flagged dirty 1, deleted 0, ready for backup.
     */
    @Test
    public void processCompleteBroadcastRecordsInstalledTypeFPackage() {
        // The provider must be registered under its authority before the insert, or the resolver
        // cannot route the URI.
        Robolectric.setupContentProvider(StickerCenterProvider.class, StickerCenterProvider.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("PKG_NAME", "com.example.outfit");
        row.put("CONTENT_NAME", "Outfit");
        row.put("CP_NAME", "dressmaker");
        row.put("COST", "free");
        context.getContentResolver().insert(Uri.parse("content://" + StickerCenterProvider.AUTHORITY + "/sticker/TypeF"), row);

        context.sendBroadcast(new Intent("samsung.stickercenter.intent.PROCESS_COMPLETE")
                .putExtra("extra_process_no", 1)
                .putExtra("extra_type", "TypeF")
                .putExtra("extra_package_name", "com.example.outfit"));
        // The broadcast is delivered on the main looper, so idling it runs the receiver before the
        // DAO is read.
        shadowOf(Looper.getMainLooper()).idle();

        TypeF recorded = TypeFSyncDB.getInstance(context).getTypeFDao().getTypeFByPackageName("com.example.outfit");
        assertEquals("Outfit", recorded.getTitle());
        assertEquals("TypeF", recorded.getType());
        assertEquals(1, recorded.getDirty());
        assertEquals(0, recorded.getDeleted());
    }

    /** Tells the storage library in the app what the cloud app asks of the clients of one record type. */
    private Bundle cloud(String method, String recordType, Bundle extras) {
        // The record type travels as the call's string argument, and the extras carry the method's
        // parameters.
        return context.getContentResolver().call(Uri.parse("content://com.samsung.android.aremoji.scloud.storage"),
                method, recordType, extras);
    }

    /**
     * Default extras describe a successful sync at time 777, which the backup test later expects
     * to find stored as the last sync time.
     */
    private Bundle cloud(String method, String recordType) {
        Bundle extras = new Bundle();
        extras.putString("meta_version", "1.0");
        extras.putBoolean("is_success", true);
        extras.putLong("last_sync_time", 777L);
        return cloud(method, recordType, extras);
    }

    /**
     * Bundle.getParcelableArrayList returns null when the reply has no "records" key.
     */
    private static ArrayList<Bundle> records(Bundle result) {
        return result.getParcelableArrayList("records", Bundle.class);
    }

    /**
     * Folders registered by willInstall during one test and deleted by removeStickerFolders
     * afterwards.
     */
    private final List<File> stickerFolders = new ArrayList<>();

    /** The folder the Sticker Center stand-in creates for a package; removed after the test. */
    private void willInstall(String type, String packageName) {
        // Only records the path; the folder itself is created by the install.
        stickerFolders.add(new File(StickerUtil.getStickerRootPath(packageName, type)));
    }

    /** Removes the package folders, then their parents while empty (other tests may fill them in parallel). */
    @After
    public void removeStickerFolders() throws IOException {
        for (File folder : stickerFolders) {
            MyEmojiListTest.removeFolder(folder);
            // The loop body is empty because the condition does the work: File.delete fails on a
            // non-empty directory, so the climb stops at the first parent that still holds
            // something, or when getParentFile returns null.
            for (File parent = folder.getParentFile(); parent != null && parent.delete(); parent = parent.getParentFile()) {
            }
        }
    }

    /**
     * Writes each map entry as one zip entry into the cache directory, replacing any file with
     * that name. The try-with-resources block closes the stream so the zip's central directory is
     * written before anyone reads the file. Map.of gives no entry order.
     */
    private File zip(String name, Map<String, byte[]> entries) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
            }
        }
        return file;
    }

    /**
     * A my-emoji package as the app exports one: its sticker.json names the model in the avatar
     * folder, preview/ holds its tray and preview art.
     */
    private File myEmojiApk(String name, String packageName, String model, byte[] data) throws IOException {
        // The format arguments fill the template in order: the name, the package, the preview file
        // three times, then the quoted model path with a newline. For example, name "one" with
        // model "model.gltf" yields avatar_one/3D_avatar_0/model.gltf, which matches the zip entry
        // under assets/.
        String preview = name + "_sm_png_1.png";
        return zip(name + ".apk", Map.of("assets/avatar_" + name + "/3D_avatar_0/" + model, data,
                "assets/preview/" + preview, new byte[] {1, 2, 3}, "assets/sticker.json", String.format(
                AREmojiPackFunctions.sticker_json_typeD2, name, packageName, preview, preview, preview,
                "\"avatar_" + name + "/3D_avatar_0/" + model + "\"\n").getBytes(StandardCharsets.UTF_8)));
    }

    /** Another app (the editor, the dress maker) installs a package through the Sticker Center. */
    private void installThroughStickerCenter(String type, String packageName, String cpName, File apk) throws Exception {
        // The folder is registered before the install so it is still cleaned up if the install
        // fails.
        willInstall(type, packageName);
        // The service is created directly and its binder is wrapped by asInterface, so the AIDL
        // call runs in-process.
        IStickerCenter.Stub.asInterface(Robolectric.setupService(StickerCenterService.class).onBind(null))
                .installContentVer2("free", type, packageName + " title", packageName, cpName, Uri.fromFile(apk), null);
        // Idling lets the work the install queued on the main looper finish before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * AutoCloseInputStream closes the descriptor together with the stream.
     */
    private static byte[] read(ParcelFileDescriptor file) throws IOException {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(file)) {
            return in.readAllBytes();
        }
    }

    /**
     * Produces lower-case hex, the form the tests compare against the "apk_file" field of
     * item_data.
     */
    private static String sha256(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    /**
     * Unzips into a name-to-bytes map; if two entries share a name, the later one wins.
     */
    private static Map<String, byte[]> entries(byte[] zip) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

    /**
     * Walks a TypeD2 backup as the cloud app would: two packages installed through the service
     * become dirty rows, each data record must carry its package as a file whose SHA-256 equals
     * apk_file, and after uploadComplete and finish, no row is left for sync and the time 777 is
     * stored.
     */
    @Test
    public void backupOfTwoInstalledAvatarsSendsHeadersAndApksThenClearsDirty() throws Exception {
        AREmojiProviderServiceTest.installStickerCenter(context);
        // Robolectric makes bindService fail for this action, so the app's watch-dog binding takes
        // its unbound path.
        shadowOf(context).declareActionUnbindable("com.samsung.android.aremoji.editor.action.BIND_WATCH_DOG_SERVICE");
        byte[] model = "{\"asset\":{\"version\":\"2.0\"}}".getBytes(StandardCharsets.UTF_8);
        for (String name : new String[] {"one", "two"}) {
            String packageName = "com.example.cloudbackup." + name;
            installThroughStickerCenter("TypeD2", packageName, "", myEmojiApk(name, packageName, "model.gltf", model));
        }

        // No sync has finished yet in this test, so prepare reports 0 rather than the 777 it was
        // passed.
        assertEquals(0L, cloud("prepare", "TypeD2").getLong("last_sync_time"));
        shadowOf(Looper.getMainLooper()).idle();
        // Empty extras mean no cold start, so only dirty or deleted rows are listed; both fresh
        // installs are dirty.
        ArrayList<Bundle> headers = records(cloud("getHeader", "TypeD2", new Bundle()));
        assertEquals(2, headers.size());
        ArrayList<String> localIds = new ArrayList<>();
        headers.forEach(header -> localIds.add(header.getString("local_id")));
        Bundle ids = new Bundle();
        ids.putStringArrayList("local_ids", localIds);
        ArrayList<Bundle> data = records(cloud("getData", "TypeD2", ids));
        assertEquals(2, data.size());
        for (Bundle record : data) {
            JSONObject item = new JSONObject(record.getString("item_data"));
            // Strips the common prefix to get "one" or "two", which locates that package's model
            // entry.
            String name = item.getString("package_name").substring("com.example.cloudbackup.".length());
            byte[] apk = read(record.getParcelableArrayList("files", ParcelFileDescriptor.class).get(0));
            assertEquals(sha256(apk), item.getString("apk_file"));
            // The model bytes must come out of the exported package unchanged.
            assertArrayEquals(model, entries(apk).get("assets/avatar_" + name + "/3D_avatar_0/model.gltf"));
        }

        ArrayList<Bundle> uploaded = new ArrayList<>();
        for (Bundle header : headers) {
            // The uploadComplete status is what setData acts on to clear each row's dirty flag.
            header.putString("status", "uploadComplete");
            uploaded.add(header);
        }
        Bundle done = new Bundle();
        done.putParcelableArrayList("records", uploaded);
        assertTrue(cloud("setData", "TypeD2", done).getBoolean("result"));
        cloud("finish", "TypeD2");
        assertEquals(List.of(), AppDatabase.getInstance(context).avatarDao().getAllForSync());
        // finish stores the last_sync_time of 777 from the default extras.
        assertEquals(777L, PreferenceUtil.getInstance(context).getLastSyncTime());
    }

    /**
     * Restores two server records into an app with no avatars. setData must write both rows and
     * install each package through the sticker-center service exactly once, extract the model,
     * leave nothing dirty, and make each my-emoji visible in the app's provider.
     */
    @Test
    public void restoreIntoAnEmptyAppWritesRowsAndInstallsOneMyEmojiEachThroughStickerCenter() throws Exception {
        AREmojiProviderServiceTest.installStickerCenter(context);
        shadowOf(context).declareActionUnbindable("com.samsung.android.aremoji.editor.action.BIND_WATCH_DOG_SERVICE");
        cloud("prepare", "TypeD2");
        shadowOf(Looper.getMainLooper()).idle();
        // An app with nothing to send gets an empty list from getHeader, not null.
        assertEquals(List.of(), records(cloud("getHeader", "TypeD2", new Bundle())));

        // an avatar package is over 1 MB: its model data does not compress
        byte[] model = new byte[1_200_000];
        // The fixed seed makes the random, incompressible bytes identical on every run.
        new Random(13).nextBytes(model);
        ArrayList<Bundle> server = new ArrayList<>();
        for (String name : new String[] {"one", "two"}) {
            String packageName = "com.example.cloudrestore." + name;
            willInstall("TypeD2", packageName);
            File apk = myEmojiApk(name, packageName, "model.bin", model);
            String hash = sha256(Files.readAllBytes(apk.toPath()));
            Bundle record = new Bundle();
            // The record id is derived from the package name the same way the app does it, which
            // is checked again at the end.
            record.putString("record_id", Header.makeRecordId(packageName));
            record.putLong("timestamp", 500L);
            record.putString("status", "normal");
            // item_data has the JSON shape the app itself sends on backup, with apk_file set to
            // the package hash.
            record.putString("item_data", new JSONObject().put("cost", "free").put("type", "TypeD2")
                    .put("cp_name", "dressmaker").put("title", name).put("package_name", packageName)
                    .put("version", "1").put("timestamp", 500L).put("apk_file", hash).toString());
            Bundle files = new Bundle();
            // The same hash is both the apk_file value and the key in the files bundle, which
            // pairs each record with its package.
            files.putParcelable(hash, ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY));
            record.putBundle("files", files);
            server.add(record);
        }
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("records", server);
        assertTrue(cloud("setData", "TypeD2", extras).getBoolean("result"));
        // Idling lets the installs queued by setData finish before finish and the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        cloud("finish", "TypeD2");

        AvatarDao dao = AppDatabase.getInstance(context).avatarDao();
        assertEquals(2, dao.getAll().size());
        // Restored rows are not dirty, so a later backup does not send them back.
        assertEquals(List.of(), dao.getAllForSync());
        for (String name : new String[] {"one", "two"}) {
            String packageName = "com.example.cloudrestore." + name;
            assertEquals(Header.makeRecordId(packageName), dao.getAvatarByPackageName(packageName).getRecordId());
            try (Cursor row = context.getContentResolver().query(Uri.withAppendedPath(StickerCenterProvider.CONTENT_URI,
                    "sticker/TypeD2/*"), null, "PKG_NAME=?", new String[] {packageName}, null)) {
                // Exactly one sticker-center row per package shows the restore installed each
                // package only once.
                assertEquals(1, row.getCount());
            }
            assertTrue(new File(StickerUtil.getStickerRootPath(packageName, "TypeD2"),
                    "assets/avatar_" + name + "/3D_avatar_0/model.bin").isFile());
            // the app's provider lists the restored my-emoji once
            try (Cursor myEmoji = context.getContentResolver().query(Uri.parse("content://com.samsung.android.aremoji.provider/"
                    + "path_query_installed_my_emoji"), null, "package_name=?", new String[] {packageName}, null)) {
                assertEquals(1, myEmoji.getCount());
            }
        }
    }

    /**
     * A TypeF package installed through the service must leave on backup as the same file. Its
     * hash must match apk_file, and its model and sticker.json entries must survive intact.
     */
    @Test
    public void typeFBackupCarriesTheInstalledPackageFile() throws Exception {
        AREmojiProviderServiceTest.installStickerCenter(context);
        shadowOf(context).declareActionUnbindable("com.samsung.android.aremoji.editor.action.BIND_WATCH_DOG_SERVICE");
        String packageName = "com.example.cloudbackup.outfit";
        byte[] model = "{\"asset\":{\"version\":\"2.0\"}}".getBytes(StandardCharsets.UTF_8);
        installThroughStickerCenter("TypeF", packageName, "dressmaker", zip("outfit.apk", Map.of(
                "assets/outfit.png", new byte[] {4, 5, 6}, "assets/1/outfit.gltf", model, "assets/sticker.json",
                "{\"header\":{\"category\":\"dress\"}}".getBytes(StandardCharsets.UTF_8))));

        cloud("prepare", "TypeF");
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<Bundle> headers = records(cloud("getHeader", "TypeF", new Bundle()));
        assertEquals(1, headers.size());
        Bundle ids = new Bundle();
        // A mutable copy is used because putStringArrayList takes an ArrayList, not the immutable
        // List.of result.
        ids.putStringArrayList("local_ids", new ArrayList<>(List.of(headers.get(0).getString("local_id"))));
        Bundle record = records(cloud("getData", "TypeF", ids)).get(0);
        byte[] apk = read(record.getParcelableArrayList("files", ParcelFileDescriptor.class).get(0));
        assertEquals(sha256(apk), new JSONObject(record.getString("item_data")).getString("apk_file"));
        assertArrayEquals(model, entries(apk).get("assets/1/outfit.gltf"));
        assertEquals("dress", new JSONObject(new String(entries(apk).get("assets/sticker.json"), StandardCharsets.UTF_8))
                .getJSONObject("header").getString("category"));
        cloud("finish", "TypeF");
    }

    /**
     * getData is asked for an id the app does not have, followed by the real one. It must skip the
     * unknown id and still return the one record it can build, rather than failing.
     */
    @Test
    public void typeFBackupGoesOnPastAPackageRemovedSinceTheHeaders() throws Exception {
        AREmojiProviderServiceTest.installStickerCenter(context);
        shadowOf(context).declareActionUnbindable("com.samsung.android.aremoji.editor.action.BIND_WATCH_DOG_SERVICE");
        String packageName = "com.example.cloudbackup.coat";
        installThroughStickerCenter("TypeF", packageName, "dressmaker", zip("coat.apk", Map.of(
                "assets/coat.png", new byte[] {7, 8, 9}, "assets/sticker.json",
                "{\"header\":{\"category\":\"dress\"}}".getBytes(StandardCharsets.UTF_8))));

        cloud("prepare", "TypeF");
        shadowOf(Looper.getMainLooper()).idle();
        String localId = records(cloud("getHeader", "TypeF", new Bundle())).get(0).getString("local_id");
        Bundle ids = new Bundle();
        ids.putStringArrayList("local_ids", new ArrayList<>(List.of("com.example.cloudbackup.removed", localId)));
        assertEquals(1, records(cloud("getData", "TypeF", ids)).size());
        cloud("finish", "TypeF");
    }

    /**
     * Builds a sticker.json with 2000 file names. appendSyncCompletedToApk must append
     * "sync_completed" as the 2001st name (index 2000) without losing any of the existing names.
     */
    @Test
    public void syncMarkerIsListedInALongStickerJson() throws Exception {
        // a package of many stickers: its sticker.json is longer than 30,720 characters
        JSONArray original = new JSONArray();
        for (int i = 0; i < 2000; i++) {
            original.put("sticker_" + i + ".png");
        }
        String stickerJson = new JSONObject().put("sticker_files", new JSONObject().put("original", original)).toString();
        // Guards the premise: if the JSON were ever 30,720 characters or shorter, the test would
        // no longer cover the long case.
        assertTrue(stickerJson.length() > 30720);
        // "assets/" with no bytes is written as a directory entry, as in a real package.
        File apk = zip("long.apk", Map.of("assets/", new byte[0],
                "assets/sticker.json", stickerJson.getBytes(StandardCharsets.UTF_8)));

        SyncCompletedUtil.appendSyncCompletedToApk(apk, new SyncCompleted(500L));

        JSONArray listed = new JSONObject(new String(entries(Files.readAllBytes(apk.toPath())).get("assets/sticker.json"),
                StandardCharsets.UTF_8)).getJSONObject("sticker_files").getJSONArray("original");
        assertEquals(2001, listed.length());
        assertEquals("sync_completed", listed.getString(2000));
    }

    /**
     * Three rows: pkg.new is dirty; pkg.synced is cleaned and then deleted at 400; pkg.clean is
     * only cleaned. A normal getHeader sends pkg.new as "normal" and pkg.synced as "delete" with
     * timestamp 400, skipping pkg.clean. A cold start sends all three.
     */
    @Test
    public void avatarHeadersTellDeletedRowsAndColdStartSendsAll() {
        AvatarDao dao = AppDatabase.getInstance(context).avatarDao();
        dao.insert(avatar("pkg.new"));
        dao.insert(avatar("pkg.synced"));
        dao.clearDirty("pkg.synced");
        dao.setDeleted("pkg.synced", 400L);
        dao.insert(avatar("pkg.clean"));
        dao.clearDirty("pkg.clean");

        List<Bundle> headers = records(cloud("getHeader", "TypeD2", new Bundle()));
        assertEquals(2, headers.size());
        Bundle added = headers.get(0);
        assertEquals(Header.makeRecordId("pkg.new"), added.getString("record_id"));
        // local_id is the row's database id as a string.
        assertEquals(String.valueOf(dao.getAvatarByPackageName("pkg.new").getId()), added.getString("local_id"));
        assertEquals("normal", added.getString("status"));
        assertEquals("delete", headers.get(1).getString("status"));
        assertEquals(400L, headers.get(1).getLong("timestamp"));

        Bundle coldStart = new Bundle();
        coldStart.putBoolean("need_cold_start", true);
        assertEquals(3, records(cloud("getHeader", "TypeD2", coldStart)).size());
    }
}
