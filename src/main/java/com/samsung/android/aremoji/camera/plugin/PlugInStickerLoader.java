/*
 * Builds the in-memory sticker catalogue from the sticker content provider and keeps it current.
 * loadStickers first checks the provider's database info row. If the database is not initialized,
 * or the preload info changed, it asks the provider service to refresh and returns without
 * loading. Otherwise it reads packages ordered by main_order, attaches character and my-emoji
 * items to those packages, swaps the result into PlugInStickerStorage and broadcasts a refresh
 * intent. A content observer, registered and unregistered by the caller, reruns the load on
 * install, update, uninstall or refresh-all changes, and a static flag records that a load has
 * completed.
 */
package com.samsung.android.aremoji.camera.plugin;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.util.ImageUtils;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.aremoji.provider.AREmojiProviderService;
import com.samsung.android.aremoji.provider.PreloadPackageManager;
import com.samsung.android.feature.SemFloatingFeature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs as an AsyncTask whose background step performs one full load; each cursor loop polls
 * isCancelled so that a cancelled task stops partway through a read.
 */
public class PlugInStickerLoader extends AsyncTask<Void, Void, Void> {
    private CameraContext cameraContext;
    private static final String TAG = "PlugInStickerLoader";
    /**
     * Its callbacks arrive on the camera context's background handler, so reloads it triggers run
     * on that handler's thread.
     */
    private ContentObserver dbObserver;

    /**
     * Static, so it spans every loader instance; it is set to true only when a load reaches the
     * end of loadStickers, and nothing here sets it back to false.
     */
    private static AtomicBoolean stickerLoaded = new AtomicBoolean(false);

    public PlugInStickerLoader(CameraContext context) {
        cameraContext = context;
        dbObserver = new DBObserver(cameraContext.getBackgroundHandler());
    }

    /**
     * Each name becomes one update on the provider, with main_order set from its list position
     * starting at 1, e.g. [a, b] gives a=1 and b=2. All updates go in one applyBatch, and the
     * in-memory map is reordered only after that succeeds, so a failed batch returns false and
     * leaves the memory order unchanged. Null or empty input returns false without any provider
     * call.
     */
    public static boolean updateStickerOrder(Context context, List<String> orderList) {
        if (orderList == null || orderList.isEmpty()) {
            return false;
        }

        Log.d(TAG, "updateStickerOrder");
        Uri updateUri = Uri.withAppendedPath(Constants.URI_AUTHORITY,
                "path_update_order_sticker_package");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        int order = 1;
        for (String packageName : orderList) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                    Uri.withAppendedPath(updateUri, packageName));
            builder.withValue("main_order", order++);
            operations.add(builder.build());
        }

        if (!operations.isEmpty()) {
            try {
                context.getContentResolver().applyBatch("com.samsung.android.aremoji.provider", operations);
                PlugInStickerStorage.reorderStickers(orderList);
            } catch (RemoteException | OperationApplicationException e) {
                Log.e(TAG, "Failed to save order", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the same lock as the one-argument overload, so the nested acquisition is reentrant;
     * null means the broadcast names no package.
     */
    public synchronized void loadStickers() {
        loadStickers(null);
    }

    /**
     * notifyForDescendants is true, so a change to any URI under the authority reaches
     * DBObserver.onChange.
     */
    public synchronized void registerObserver() {
        cameraContext.getContext().getContentResolver().registerContentObserver(Constants.URI_AUTHORITY, true, dbObserver);
    }

    @Override
    protected Void doInBackground(Void... params) {
        loadStickers();
        return null;
    }

    /**
     * Holds this instance's lock for the whole read, so a load triggered by the observer and one
     * run by the task never interleave on one loader. newPackageName only travels into the
     * broadcast extra.
     */
    public void loadStickers(String newPackageName) {
        synchronized(this) {
            Log.d(TAG, "loadStickers - START");
            LinkedHashMap<String, PlugInStickerStorage.StickerPackage> stickers = new LinkedHashMap<>();

            try {
                try (Cursor cursor = cameraContext.getContext().getContentResolver().query(
                        Uri.withAppendedPath(Constants.URI_AUTHORITY, "path_query_databases_info"),
                        null, null, null, null)) {
                    // A null cursor skips the readiness check and falls through to loading.
                    if (cursor != null) {
                        // Column 1 of the first row holds a text flag, and the database counts as
                        // ready only if a row exists and that text contains "true"; an empty
                        // cursor counts as not ready.
                        boolean initialized = cursor.moveToFirst()
                                && cursor.getString(1).contains(String.valueOf(true));
                        // Restart the provider service if its DB is not ready or the preload info changed
                        if (!initialized || PreloadPackageManager.updatePreloadPackageInfo(cameraContext.getContext())) {
                            Log.d(TAG, "loadStickers() - Return and Start AREmojiProvider service. Because AREmojiProvider DB is not initialized.");
                            Intent serviceIntent = new Intent(cameraContext.getContext(), AREmojiProviderService.class);
                            serviceIntent.setAction("com.samsung.android.aremoji.provider.action.REFRESH_STICKERS");
                            cameraContext.getContext().startService(serviceIntent);
                            // Returning here skips building the map, the broadcast and setting
                            // stickerLoaded, so the storage keeps its previous contents.
                            return;
                        }
                    }
                }
            } catch (RuntimeException e) {
                // A provider failure during the check is only logged, and loading continues as if
                // the database were ready.
                Log.e(TAG, "AREmojiProvider databases info query exception : " + e);
            }

            // The new map is fully built before refreshAllStickers swaps it in, so readers see the
            // old catalogue until the swap rather than a partly filled one.
            loadStickerPackages(stickers);

            PlugInStickerStorage.refreshAllStickers(stickers);

            Intent refreshIntent = new Intent(EmojiLocalBroadcastManager.ACTION_REFRESH_STICKERS);
            refreshIntent.putExtra("key_refresh_new_package_installed", newPackageName);
            EmojiLocalBroadcastManager.send(cameraContext.getContext(), refreshIntent);
            Log.d(TAG, "loadStickers - END");
        }
        // Set outside the lock, and reached only when the early return was not taken.
        stickerLoaded.set(true);
    }

    /**
     * Fills the map in main_order order, which the LinkedHashMap keeps as insertion order.
     * Packages below the minimum version for their type stay out of the map, and their names are
     * saved to preferences instead. Items are loaded afterwards and only attach to packages that
     * made it into the map.
     */
    private void loadStickerPackages(LinkedHashMap<String, PlugInStickerStorage.StickerPackage> stickers) {
        Log.i(TAG, "addStickers");

        String where = null;
        // When this feature flag is on, packages whose names match the LIKE pattern are excluded
        // in the query itself.
        if (SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_CAMERA_SUPPORT_AVATAR")) {
            where = " package_name NOT LIKE 'avatarsticker.e%'";
        }

        try (Cursor c = cameraContext.getContext().getContentResolver().query(
                Uri.withAppendedPath(Constants.URI_AUTHORITY, "path_query_installed_sticker_package"),
                null, where, null, "main_order")) {
            if (c == null) {
                Log.w(TAG, "return. cursor of package sticker info is null");
                return;
            }

            // Rebuilt on every load and saved as sets, so each load replaces the previously saved
            // lists, and a repeated name collapses to one entry.
            List<String> oldVersionMyEmojis = new ArrayList<>();
            List<String> oldVersionCharacters = new ArrayList<>();

            Log.i(TAG, "count of sticker package : " + c.getCount());
            while (c.moveToNext()) {
                // Cancelling throws, and the RuntimeException handler below catches it, so
                // packages read so far are kept, the preference saves are skipped, and item
                // loading still runs.
                if (isCancelled()) {
                    throw new IllegalStateException();
                }

                String packageName = c.getString(0);
                boolean isPreload = c.getString(1)
                        .equals(String.valueOf(true));
                byte[] pressedImgBitmap = c.getBlob(2);
                int pressedImgRes = c.getInt(4);

                String contentName = c.getString(6);
                String type = c.getString(7);
                String cpName = c.getString(8);
                String mainDescription = c.getString(9);
                int order = c.getInt(10);
                int version = c.getInt(11);

                PlugInStickerStorage.StickerPackage sticker = new PlugInStickerStorage.StickerPackage(
                        type, packageName, isPreload, pressedImgBitmap, pressedImgRes,
                        contentName, cpName, mainDescription, order, version);

                // Characters need version 12 or higher and my-emoji packages version 11 or higher,
                // so a character at version 11 goes only to the old-version list. Any other type
                // throws, which ends the loop through the handler below and keeps the packages
                // read before it.
                switch (type) {
                    case Constants.STICKER_TYPE_CHARACTER:
                        if (version < 12) {
                            oldVersionCharacters.add(packageName);
                        } else {
                            stickers.put(packageName, sticker);
                        }
                        break;
                    case Constants.STICKER_TYPE_MY_EMOJI:
                        if (version < 11) {
                            oldVersionMyEmojis.add(packageName);
                        } else {
                            stickers.put(packageName, sticker);
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("Not supported type : " + type);
                }
            }
            SharedPreferencesHelper.savePreferences(cameraContext.getContext(),
                    Constants.PREF_KEY_OLD_VERSION_MY_EMOJI, new HashSet<>(oldVersionMyEmojis));
            SharedPreferencesHelper.savePreferences(cameraContext.getContext(),
                    Constants.PREF_KEY_OLD_VERSION_CHARACTER, new HashSet<>(oldVersionCharacters));
        } catch (NullPointerException e) {
            // Caught before RuntimeException because it is the narrower type; both handlers keep
            // whatever was already added and go on to item loading.
            Log.w(TAG, "NullPointerException while loading sticker packages");
        } catch (RuntimeException e) {
            Log.w(TAG, "loading sticker packages is cancelled : " + e);
        }

        loadCharacters(stickers);
        loadMyEmojis(stickers);
    }

    /**
     * Attaches character items to packages already in the map. Rows whose type lacks the avatar
     * marker, or whose package was filtered out or is older than the minimum version, are skipped.
     */
    private void loadCharacters(LinkedHashMap<String, PlugInStickerStorage.StickerPackage> stickers) {
        try (Cursor c = cameraContext.getContext().getContentResolver().query(
                Uri.withAppendedPath(Constants.URI_AUTHORITY, "path_query_installed_character"),
                null, null, null, null)) {
            if (c == null) {
                return;
            }
            Log.i(TAG, "Character items counts : " + c.getCount());
            // Ids come from two counters: preloaded items get 101, 102, … and non-preloaded items
            // get 1001, 1002, …; skipped rows use no id, and getStickerItem(int) looks items up by
            // these ids.
            int thumbnailCount = 1;
            int eachNonPreloadCharacterCount = 1;

            while (c.moveToNext()) {
                if (isCancelled()) {
                    throw new IllegalStateException();
                }

                String packageName = c.getString(1);
                String stickerName = c.getString(2);
                byte[] bitmap = c.getBlob(3);
                int thumbnailRes = c.getInt(4);
                String type = c.getString(5);
                String description = c.getString(6);
                int order = c.getInt(7);
                String versionName = c.getString(8);

                if (!type.contains(PlugInStickerStorage.STICKER_SCENE_TYPE_AVATAR)) {
                    continue;
                }

                PlugInStickerStorage.StickerPackage sticker = stickers.get(packageName);
                if (sticker == null) {
                    continue;
                }

                PlugInStickerStorage.StickerItem characterItem = null;
                // Preloaded thumbnails are read from the owning package's resources by resource
                // id, and the thumbnail stays null if those resources can't be obtained; other
                // items decode the blob from column 3.
                if (sticker.isPreloaded) {
                    Bitmap thumbnailBitmap = null;
                    Resources res = ImageUtils.getResources(cameraContext.getContext(), packageName);
                    if (res != null) {
                        thumbnailBitmap = ImageUtils.getBitmap(res, thumbnailRes);
                    }
                    characterItem = new PlugInStickerStorage.StickerItem(Constants.STICKER_TYPE_CHARACTER,
                            packageName, stickerName, thumbnailBitmap, thumbnailCount++ + 100,
                            type, description, true, order, versionName);
                } else {
                    Bitmap decodedThumbnail = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
                    characterItem = new PlugInStickerStorage.StickerItem(Constants.STICKER_TYPE_CHARACTER,
                            packageName, stickerName, decodedThumbnail, eachNonPreloadCharacterCount++ + 1000,
                            type, description, false, order, versionName);
                }
                // Keyed by sticker name, so a later row with the same name in the same package
                // replaces the earlier one.
                sticker.addSticker(stickerName, characterItem);
            }
        } catch (RuntimeException e) {
            // Cancelling or any runtime failure stops only the character items; my-emoji loading
            // still runs afterwards.
            Log.w(TAG, "loading character is cancelled : " + e);
        }
    }

    /**
     * Rows arrive sorted by sub_order, highest first. Each item's scene type is the row's type
     * with the basic, mask, body-tracking and motion-figure markers appended, so these items
     * declare those modes but not face.
     */
    private void loadMyEmojis(LinkedHashMap<String, PlugInStickerStorage.StickerPackage> stickers) {
        String sort = "sub_order DESC";
        try (Cursor c = cameraContext.getContext().getContentResolver().query(
                Uri.withAppendedPath(Constants.URI_AUTHORITY, "path_query_installed_my_emoji"),
                null, null, null, sort)) {
            if (c == null) {
                return;
            }
            Log.i(TAG, "My Emoji items counts : " + c.getCount());
            int eachMyEmojiCount = 0;

            while (c.moveToNext()) {
                if (isCancelled()) {
                    throw new IllegalStateException();
                }

                String packageName = c.getString(1);
                String stickerName = c.getString(2);
                byte[] bitmap = c.getBlob(3);
                String type = c.getString(5);
                String description = c.getString(6);
                int order = c.getInt(7);

                type = type + PlugInStickerStorage.STICKER_SCENE_TYPE_MODE_SCENE + ","
                        + PlugInStickerStorage.STICKER_SCENE_TYPE_MODE_MASK + ","
                        + PlugInStickerStorage.STICKER_SCENE_TYPE_MODE_MIRROR + ","
                        + PlugInStickerStorage.STICKER_SCENE_TYPE_MODE_PLAY;

                // Decoded before the package lookup, so rows whose package isn't in the map are
                // still decoded and then thrown away.
                Bitmap decodedThumbnail = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);

                PlugInStickerStorage.StickerPackage sticker = stickers.get(packageName);
                if (sticker == null) {
                    continue;
                }

                // Ids start at 801 and rise by one for each attached item; rows that are skipped
                // use no id.
                PlugInStickerStorage.StickerItem myEmojiItem = new PlugInStickerStorage.StickerItem(
                        Constants.STICKER_TYPE_MY_EMOJI, packageName, stickerName, decodedThumbnail, ++eachMyEmojiCount + 800,
                         type, description, false, order, null);

                // Keyed by package name, not sticker name, so each package keeps one my-emoji
                // item. Because rows come highest sub_order first, the row with the lowest
                // sub_order is written last and is the one kept.
                sticker.addSticker(packageName, myEmojiItem);
            }
            // Saves the cursor's full row count, including rows skipped for a missing package;
            // this is not reached if the loop was cancelled.
            SharedPreferencesHelper.savePreferences(cameraContext.getContext(), Constants.PREF_KEY_MY_EMOJI_COUNT, c.getCount());
        } catch (RuntimeException e) {
            Log.w(TAG, "loading my emoji is cancelled : " + e);
        }
    }

    /**
     * Hands the deletion to the provider service by intent and returns as soon as startService is
     * called; no reload happens here.
     */
    public static void deleteDownloadStickerWithServer(Context context, String keyStickerType, String packageName) {
        Log.d(TAG, "deleteDownloadStickerWithServer, packageName : " + packageName);
        Intent serviceIntent = new Intent(context, AREmojiProviderService.class);
        serviceIntent.setAction("com.samsung.android.aremoji.provider.action.DELETE_DOWNLOAD_STICKER");
        serviceIntent.putExtra("key_sticker_type", keyStickerType);
        serviceIntent.putExtra("key_sticker_package_name", packageName);
        context.startService(serviceIntent);
    }

    public static boolean isStickerLoaded() {
        return stickerLoaded.get();
    }

    /**
     * Undoes registerObserver; the loader itself calls neither method.
     */
    public void unregisterObserver() {
        cameraContext.getContext().getContentResolver().unregisterContentObserver(dbObserver);
    }

    /**
     * Treats the last path segment of the changed URI as action-package split on "-", and only the
     * text between the first and second "-" is used as the package name. For example,
     * "install-foo" reloads and names foo in the broadcast, uninstall and refreshAll reload
     * without a name, and other actions are ignored. Reloads run synchronously on the handler's
     * thread.
     */
    private class DBObserver extends ContentObserver {

        private DBObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.v(TAG, "onChange: " + selfChange + ", uri : " + uri);
            if (uri == null) {
                return;
            }

            String lastPath = uri.getLastPathSegment();
            if (lastPath == null) {
                return;
            }

            String[] segments = lastPath.split("-");
            switch (segments[0]) {
                case "update":
                    String packageName = segments[1];
                    Log.v(TAG, "Updated Sticker package : " + packageName);
                    loadStickers(packageName);
                    break;
                case "install":
                    packageName = segments[1];
                    Log.v(TAG, "Installed Sticker package : " + packageName);
                    loadStickers(packageName);
                    break;
                case "uninstall":
                    Log.v(TAG, "Uninstalled Sticker package : " + segments[1]);
                    loadStickers();
                    break;
                case "refreshAll":
                    Log.v(TAG, "Refresh All Stickers");
                    loadStickers();
                    break;
            }
        }
    }

    /**
     * Left empty: results reach the app through the storage and the broadcast, not through
     * AsyncTask's UI-thread callbacks.
     */
    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(Void values) {
    }
}
