// Stands in for the Sticker Center app's service (com.samsung.android.stickercenter/
// .StickerCenterService), which is another app. installContent copies the sticker package (an
// apk, i.e. a zip) from the given Uri into the folder the app reads installed stickers from
// (StickerUtil.getStickerRootPath: <type>/<packageName> under the sticker base path), unpacks the
// package's assets beside it, writes a package row (versions, and the category as EXTRA_1, from
// its assets/sticker.json header) and one sticker row per folder its sticker_files.original list
// names (its scene_type list as EXTRA_1) into StickerCenterProvider, answers the callback and sends
// the PROCESS_COMPLETE broadcast; deleteContent removes rows and files the same way (type
// "TypeD2Only" as TypeD2).
package com.samsung.android.stickercenter;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.network.downloader.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StickerCenterService extends Service {
    private static final String TAG = "StickerCenterStandIn";
    public static final String ACTION_PROCESS_COMPLETE = "samsung.stickercenter.intent.PROCESS_COMPLETE";

    private final IStickerCenter.Stub binder = new IStickerCenter.Stub() {
        @Override
        public void installContent(String cost, String type, String title, String packageName, Uri uri,
                                   IStickerCenterCallback callback) throws RemoteException {
            install(cost, type, title, packageName, null, uri, callback);
        }

        @Override
        public void installContentVer2(String cost, String type, String title, String packageName, String cpName,
                                       Uri uri, IStickerCenterCallback callback) throws RemoteException {
            install(cost, type, title, packageName, cpName, uri, callback);
        }

        @Override
        public void deleteContent(String type, String packageName, IStickerCenterCallback callback) throws RemoteException {
            delete(type, packageName, callback);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The folder the app reads an installed package from (the shared sticker overlay for the owner).
     */
    private File packageDir(String type, String packageName) {
        return new File(StickerUtil.getStickerRootPath(packageName, type));
    }

    private void install(String cost, String type, String title, String packageName, String cpName, Uri uri,
                         IStickerCenterCallback callback) throws RemoteException {
        Log.d(TAG, "install " + type + " " + packageName + " from " + uri);
        if (uri == null) {
            answer(callback, packageName, IStickerCenterCallback.CONTENT_INSTALL, IStickerCenterCallback.ERROR_APK_NOT_EXISTS);
            return;
        }
        File dir = packageDir(type, packageName);
        File apk = new File(dir, packageName + ".apk");
        boolean update = dir.exists();
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            Util.deleteDirectory(dir);
            if (input == null || !dir.mkdirs()) {
                answer(callback, packageName, IStickerCenterCallback.CONTENT_INSTALL, IStickerCenterCallback.ERROR_CREATE_DIR);
                return;
            }
            Files.copy(input, apk.toPath());
            unpackAssets(apk, dir);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "install failed : " + e);
            Util.deleteDirectory(dir);
            answer(callback, packageName, IStickerCenterCallback.CONTENT_INSTALL, IStickerCenterCallback.ERROR_APK_OPEN_FAIL);
            return;
        }

        getContentResolver().delete(Uri.withAppendedPath(StickerCenterProvider.CONTENT_URI,
                "sticker/" + type + "/" + packageName), null, null);
        ContentValues row = new ContentValues();
        row.put("PKG_NAME", packageName);
        row.put("CONTENT_NAME", title);
        // The package carries no description of its own here, so its title describes it.
        row.put("CONTENT_DESCRIPTION", title);
        row.put("CP_NAME", cpName);
        row.put("COST", cost);
        row.put("FILE_NAME", apk.getPath());
        JsonObject description = readDescription(new File(dir, "assets/sticker.json"));
        JsonObject header = description.has("header") ? description.getAsJsonObject("header") : new JsonObject();
        row.put("VERSION_NAME", header.has("version_name") ? header.get("version_name").getAsString() : null);
        row.put("VERSION_CODE", header.has("version_code") ? header.get("version_code").getAsString() : null);
        row.put("EXTRA_1", header.has("category") ? header.get("category").getAsString() : null);
        List<String> sceneTypes = new ArrayList<>();
        if (description.has("scene_type")) {
            description.getAsJsonArray("scene_type").forEach(sceneType -> sceneTypes.add(sceneType.getAsString()));
        }
        // The stickers are the folders holding what sticker_files.original names (its entry
        // "avatar_foo/3D_avatar_0/model.bin" is in avatar_foo); the i-th preview entry is the i-th
        // sticker's preview. Other folders (preview/ with the tray and preview art) are no stickers.
        JsonObject files = description.has("sticker_files") ? description.getAsJsonObject("sticker_files") : new JsonObject();
        JsonArray previews = files.has("preview") ? files.getAsJsonArray("preview") : new JsonArray();
        Set<String> folders = new TreeSet<>();
        if (files.has("original")) {
            files.getAsJsonArray("original").forEach(original -> {
                String path = original.getAsString();
                if (path.indexOf('/') > 0) {
                    folders.add(path.substring(0, path.indexOf('/')));
                }
            });
        }
        byte[] preview = previewImage(dir, previews, 0);
        row.put("TRAY_ON_IMAGE", preview);
        row.put("TRAY_OFF_IMAGE", preview);
        row.put("PREVIEW_IMAGE", preview);
        getContentResolver().insert(Uri.withAppendedPath(StickerCenterProvider.CONTENT_URI, "sticker/" + type), row);
        int index = 0;
        for (String folder : folders) {
            ContentValues item = new ContentValues();
            item.put("CONTENT_NAME", folder);
            item.put("PREVIEW_IMAGE", previewImage(dir, previews, index++));
            item.put("FILE_NAME", new File(dir, "assets/" + folder).getPath());
            item.put("EXTRA_1", String.join(",", sceneTypes));
            getContentResolver().insert(Uri.withAppendedPath(StickerCenterProvider.CONTENT_URI,
                    "sticker/" + type + "/" + packageName), item);
        }
        int process = update ? IStickerCenterCallback.CONTENT_UPDATE : IStickerCenterCallback.CONTENT_INSTALL;
        answer(callback, packageName, IStickerCenterCallback.CONTENT_INSTALL, IStickerCenterCallback.SUCCESS);
        complete(process, type, packageName, row.getAsString("VERSION_CODE"), row.getAsString("VERSION_NAME"));
    }

    private void delete(String type, String packageName, IStickerCenterCallback callback) throws RemoteException {
        Log.d(TAG, "delete " + type + " " + packageName);
        // "TypeD2Only" names the TypeD2 package alone; its deletion is reported as TypeD2.
        if ("TypeD2Only".equals(type)) {
            type = "TypeD2";
        }
        int deleted = getContentResolver().delete(Uri.withAppendedPath(StickerCenterProvider.CONTENT_URI,
                "sticker/" + type + "/" + packageName), null, null);
        Util.deleteDirectory(packageDir(type, packageName));
        if (deleted == 0) {
            answer(callback, packageName, IStickerCenterCallback.CONTENT_UNINSTALL, IStickerCenterCallback.ERROR_NOT_EXISTS);
            return;
        }
        answer(callback, packageName, IStickerCenterCallback.CONTENT_UNINSTALL, IStickerCenterCallback.SUCCESS);
        complete(IStickerCenterCallback.CONTENT_UNINSTALL, type, packageName, null, null);
    }

    private static void answer(IStickerCenterCallback callback, String packageName, int process, int result)
            throws RemoteException {
        if (callback != null) {
            callback.procedureResult(packageName, process, result);
        }
    }

    /**
     * Tells observers of the provider and receivers of PROCESS_COMPLETE what changed.
     */
    private void complete(int process, String type, String packageName, String versionCode, String versionName) {
        getContentResolver().notifyChange(StickerCenterProvider.CONTENT_URI, null);
        Intent intent = new Intent(ACTION_PROCESS_COMPLETE);
        intent.putExtra("extra_process_no", process);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_package_name", packageName);
        intent.putExtra("extra_version_code", versionCode);
        intent.putExtra("extra_version_name", versionName);
        sendBroadcast(intent);
    }

    /**
     * Unpacks the entries under assets/ of the package into dir/assets.
     */
    private static void unpackAssets(File apk, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(apk.toPath()))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory() || !entry.getName().startsWith("assets/")) {
                    continue;
                }
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                file.getParentFile().mkdirs();
                try (FileOutputStream output = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = zip.read(buffer)) > 0) {
                        output.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    /**
     * The package's own description (assets/sticker.json: header with version_name and
     * version_code, sticker_files, scene_type list); empty when the package has none.
     */
    private static JsonObject readDescription(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return new JsonObject();
        }
    }

    /**
     * The i-th image sticker_files.preview names (a path under assets/); null when there is none.
     */
    private static byte[] previewImage(File dir, JsonArray previews, int index) {
        if (index >= previews.size()) {
            return null;
        }
        try {
            return Files.readAllBytes(new File(dir, "assets/" + previews.get(index).getAsString()).toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
