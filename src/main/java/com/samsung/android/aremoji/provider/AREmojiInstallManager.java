/*
 * Keeps the app's own sticker tables in step with two sources: preloaded sticker apps, found
 * through an intent filter and read from their manifest meta-data and XML resources, and
 * downloaded TypeD (character) and TypeD2 (My Emoji) packages read from the remote sticker content
 * provider. refreshAllSticker wipes and rebuilds everything, and brackets the rebuild with a
 * databases_initialized flag. The handleDownloadSticker* methods apply one package's install,
 * uninstall or update, then send a change notification on an "install-", "uninstall-" or "update-"
 * URI. Every write goes to AREmojiProvider, either through a provider instance the caller passes
 * in or through the ContentResolver. Package deletions go through a bound IStickerCenter service;
 * the static connection sets and clears that binder, and requests made while it is unbound wait in
 * a list that is replayed on connect.
 */
package com.samsung.android.aremoji.provider;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.stickercenter.IStickerCenter;
import com.samsung.android.stickercenter.IStickerCenterCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Manager class to handle install, uninstall and download sticker item
 */
public class AREmojiInstallManager {

    private static final String TAG = "AREmojiInstallManager";

    private static final String URI_STICKER_CENTER_TYPE_D =
            "content://com.samsung.android.stickercenter.provider/sticker/TypeD/";

    private static final String URI_STICKER_CENTER_TYPE_D2 =
            "content://com.samsung.android.stickercenter.provider/sticker/TypeD2/";

    /**
     * Fallback text written as main_description when neither the remote row nor the app's string
     * resources give a description. It also backs item descriptions in the TypeD paths, but not in
     * insertTypeD2Package.
     */
    private static final String DEFAULT_DESCRIPTION = "Default description";

    /**
     * Holds a deleteContent request made while no IStickerCenter binder was set. These requests
     * sit in deleteContentItems until onServiceConnected sends them.
     */
    private static class DeleteContentItem {
        final String type;
        final String packageName;

        private DeleteContentItem(String type, String packageName) {
            this.type = type;
            this.packageName = packageName;
        }
    }

    /**
     * Projection used only by the TypeD2 query in refreshAllSticker. Every other remote query
     * passes a null projection, which returns all columns. cursorToValues then yields keys named
     * exactly like these columns.
     */
    private static final String[] stickerColumns = new String[] {
            "PKG_NAME",
            "CONTENT_NAME",
            "CONTENT_DESCRIPTION",
            "CP_NAME",
            "TRAY_ON_IMAGE",
            "TRAY_OFF_IMAGE",
            "PREVIEW_IMAGE",
            "EXTRA_1",
            "VERSION_NAME"
    };

    /**
     * Fills one row for the installed character table. Downloaded stickers pass image bytes and
     * resource id -1. Preloaded stickers pass null bytes and a real resource id, so exactly one of
     * the two image sources is meaningful. The caller owns the ContentValues and must clear it or
     * pass a fresh one, because stale keys from an earlier row would otherwise stay.
     */
    private static void putCharacterValues(String packageName, String contentName,
                                           byte[] thumbnailResource, int thumbnailResId,
                                           ContentValues values, String sceneType,
                                           String description, int subOrder,
                                           String versionName) {
        values.put("package_name", packageName);
        values.put("sticker_name", contentName);
        values.put("thumbnail_resource", thumbnailResource);
        values.put("thumbnail_resource_id", thumbnailResId);
        values.put("scene_type", sceneType);
        values.put("description", description);
        values.put("sub_order", subOrder);
        values.put("version_name", versionName);
    }

    /**
     * My Emoji variant of putCharacterValues. The resource id is always -1, the scene type is
     * fixed to "avatar,sound" and sub_order always starts at 1. No version_name key is written.
     * handleDownloadStickerUninstalled later renumbers sub_order across the remaining My Emoji
     * rows.
     */
    private static void putMyEmojiValues(ContentValues values, String packageName,
                                         String contentName, byte[] thumbnailResource,
                                         String description) {
        values.put("package_name", packageName);
        values.put("sticker_name", contentName);
        values.put("thumbnail_resource", thumbnailResource);
        values.put("thumbnail_resource_id", -1);
        values.put("scene_type", "avatar,sound");
        values.put("description", description);
        values.put("sub_order", 1);
    }

    /**
     * Binder proxy that onServiceConnected sets and onServiceDisconnected clears. While it is
     * null, deleteContent queues its request instead of calling out.
     */
    private static IStickerCenter stickerCenter;

    /**
     * Deletion requests waiting for the binder. A copy-on-write list lets deleteContent add
     * entries while onServiceConnected builds its snapshot from another thread, with no
     * ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<DeleteContentItem> deleteContentItems = new CopyOnWriteArrayList<>();

    /**
     * This method uses IStickerCenter#deleteContent().
     * If Sticker Center is not connected yet, the item is kept and deleted after connection.
     */
    public static void deleteContent(String stickerType, String packageName) {
        Log.v(TAG, "deleteContent, type : " + stickerType + ", packageName : " + packageName);
        try {
            // The static field is read once into a local variable. The null check and the remote
            // call then use the same reference, even if a disconnect clears the field in between.
            final IStickerCenter stickerCenter = AREmojiInstallManager.stickerCenter;
            if (stickerCenter != null) {
                // The outcome arrives later through stickerCenterCallback. If this remote call
                // throws RemoteException, the request is only logged and is not added to the
                // queue.
                stickerCenter.deleteContent(stickerType, packageName, stickerCenterCallback);
            } else {
                Log.d(TAG, "AREmojiProviderService is null. Add item to delete");
                deleteContentItems.add(new DeleteContentItem(stickerType, packageName));
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote Exception during delete content");
        }
    }

    /**
     * Single callback instance passed with every deleteContent call. It only logs. A negative
     * returnCode is treated as an error, and any procedureMode other than install or uninstall
     * gets just the generic log line.
     */
    private static final IStickerCenterCallback.Stub stickerCenterCallback = new IStickerCenterCallback.Stub() {
        @Override
        public void procedureResult(String packageName, int procedureMode, int returnCode) {
            Log.v(TAG, "procedureResult : " + packageName + ", " + procedureMode + ", " + returnCode);
            if (returnCode < 0) {
                Log.e(TAG, "Error message from sticker center. error code : " + returnCode);
            }
            // Other modes are only logged above.
            if (procedureMode == IStickerCenterCallback.CONTENT_INSTALL) {
                Log.d(TAG, "Callback install process");
            } else if (procedureMode == IStickerCenterCallback.CONTENT_UNINSTALL) {
                Log.d(TAG, "Callback delete process");
            }
        }
    };

    /**
     * Copies the row the cursor currently points at into a ContentValues. Each column is read with
     * the getter that matches its runtime type. FIELD_TYPE_NULL columns fall through the switch,
     * so their key is absent, and getAsString then returns null for it. Callers rely on that null
     * to apply their description fallbacks. A null cursor gives an empty set. The cursor must
     * already be positioned on a row.
     */
    private static ContentValues cursorToValues(final Cursor c) {
        final ContentValues values = new ContentValues();
        if (c == null) {
            return values;
        }
        for (int i = 0; i < c.getColumnCount(); i++) {
            switch (c.getType(i)) {
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(c.getColumnName(i), c.getBlob(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(c.getColumnName(i), c.getFloat(i));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(c.getColumnName(i), c.getInt(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values.put(c.getColumnName(i), c.getString(i));
                    break;
            }
        }
        return values;
    }

    /**
     * Reads one column of a package's first package-level row on the remote provider. The type
     * picks the TypeD or TypeD2 "*" URI and the PKG_NAME selection narrows it to the package. An
     * unsupported type throws IllegalArgumentException before the try block, so that exception
     * reaches the caller. Query failures, a null cursor or no matching row all return null. Each
     * call runs its own query, so reading two columns costs two queries.
     */
    private static String getStickerCenterPackageValue(Context context,
                                                       String type,
                                                       String packageName,
                                                       String columnName) {
        String uriString;
        switch (type) {
            case Constants.STICKER_TYPE_CHARACTER:
                uriString = URI_STICKER_CENTER_TYPE_D + "*";
                break;
            case Constants.STICKER_TYPE_MY_EMOJI:
                uriString = URI_STICKER_CENTER_TYPE_D2 + "*";
                break;
            default:
                throw new IllegalArgumentException("Not supported type to get value : " + type);
        }
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(uriString),
                null, "PKG_NAME=?", new String[] {packageName}, null)) {
            // Only the first matching row is used. For example, if two package rows matched, the
            // second would be ignored.
            if (cursor != null && cursor.moveToFirst()) {
                return cursorToValues(cursor).getAsString(columnName);
            }
        }  catch (Exception e) {
            Log.e(TAG, "getStickerCenterPackageValue - query exception : " + e);
        }
        return null;
    }

    /**
     * Gets a string from given application by using PackageManager#getResourcesForApplication(packageName)
     * @param context context of container
     * @param packageName The package name to get resource
     * @param resId resId of given packageName.
     * @return String if succeed, null if packageName or resource not found.
     */
    private static String getStringForApplication(Context context, String packageName,
                                                  int resId) {
        // Looks the string up in the other app's resources. A resId of 0, which is what
        // Bundle.getInt and getAttributeResourceValue return when the key or attribute is absent,
        // ends in Resources.NotFoundException. That yields null, which every caller replaces with
        // a fallback description.
        try {
            return context.getPackageManager().getResourcesForApplication(packageName).getString(resId);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getStringForApplication - packageName : " + packageName + ", NameNotFoundException : " + e);
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, "getStringForApplication - packageName : " + packageName + ", NotFoundException : " + e);
        }

        return null;
    }

    /**
     * Get sticker version from sticker package json file.
     * The last two digits of the "version" value of the first component are used.
     *
     * @param stickerType TypeD or TypeD2
     * @param packageName sticker package name.
     * @return sticker version if succeed. -1 if type is not supported or json file can not be read.
     */
    private static int getStickerVersion(String stickerType, String packageName) {
        // Only the two known types have a JSON path. Any other type returns -1 without touching
        // the file system.
        final String jsonFilePath;
        switch (stickerType) {
            case Constants.STICKER_TYPE_MY_EMOJI:
                jsonFilePath = StickerUtil.getStickerJsonFilePath(packageName, Constants.STICKER_TYPE_MY_EMOJI);
                break;
            case Constants.STICKER_TYPE_CHARACTER:
                jsonFilePath = StickerUtil.getStickerJsonFilePath(packageName, Constants.STICKER_TYPE_CHARACTER);
                break;
            default:
                return -1;
        }

        try (InputStreamReader reader = new InputStreamReader(
                new FileInputStream(jsonFilePath), StandardCharsets.UTF_8)) {
            // The root must be a JSON object. A missing "componentList" gives null here, which the
            // check below treats like an empty list.
            final JsonArray componentList = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("componentList");

            JsonElement version = null;
            if (componentList != null && !componentList.isEmpty()) {
                version = componentList.get(0).getAsJsonObject().get("version");
            }

            final String versionString;
            // Both a missing "version" key and an explicit JSON null take this branch, as does an
            // empty or missing componentList.
            if (version == null || version.isJsonNull()) {
                // Default version when the json has no version value
                versionString = "20003";
            } else {
                versionString = version.getAsString();
            }

            // Keeps only the last two characters. For example, "20112" becomes "12", parsed as 12,
            // and the default "20003" becomes "03", parsed as 3.
            final String lastTwoLetters = versionString.substring(versionString.length() - 2);

            return Integer.parseInt(lastTwoLetters);
        } catch (IOException e) {
            Log.w(TAG, "getVersion - IOException : " + e);
        }

        // Reached only when opening or reading the file throws IOException, for example when the
        // JSON file does not exist. The -1 is then stored as the package's version.
        return -1;
    }

    /**
     * Insert multiple item into character table.
     * This method will call AREmojiProvider data insert method.
     * @param context context of container
     * @param packageName target package name
     */
    @SuppressLint("WrongConstant")
    public static void handleDownloadStickerInstalled(Context context, String packageName, String stickerType) {
        // Preloaded packages are left alone here because refreshAllSticker builds their rows from
        // manifest meta-data.
        if (PreloadPackageStorage.isPreloadSticker(packageName)) {
            return;
        }

        Log.v(TAG, "handleDownloadStickerInstalled - installedPackageName : " + packageName);
        final ContentResolver contentResolver = context.getContentResolver();

        switch (stickerType) {
            case Constants.STICKER_TYPE_MY_EMOJI:
                Uri uri = Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                        AREmojiProvider.MATCH_PATH_QUERY_INSTALLED_MY_EMOJI);

                // First checks the local My Emoji table so that a package already present is not
                // inserted twice. If this local query throws, the error is logged and the install
                // goes ahead anyway.
                try (Cursor cursor = contentResolver.query(
                        uri, null, "package_name=?",
                        new String[] {packageName}, null)) {
                    if (cursor != null && cursor.getCount() > 0) {
                        Log.d(TAG, packageName + " is already installed.");
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "handleDownloadStickerInstalled - AREmojiProvider typeD2 query exception : " + e);
                }

                uri = Uri.parse(URI_STICKER_CENTER_TYPE_D2 + "*");

                // Asks the remote TypeD2 provider for this package's package-level rows. A null
                // cursor means nothing is inserted and no notification is sent.
                try (Cursor cursor = contentResolver.query(uri,
                        null, "PKG_NAME=?", new String[] {packageName}, null)) {
                    if (cursor != null) {
                        // Stores the number of rows that matched this one package under the key
                        // that refreshAllSticker later compares against the provider-wide count.
                        SharedPreferencesHelper.savePreferences(context,
                                "pref_key_downloaded_type_d2_count", cursor.getCount());

                        // At least one row is required. The name and description are then fetched
                        // again by separate queries rather than read from this cursor, and the
                        // insert runs with a null provider, so it goes through the
                        // ContentResolver.
                        if (cursor.moveToFirst()) {
                            final String contentDescription = getStickerCenterPackageValue(context,
                                    Constants.STICKER_TYPE_MY_EMOJI, packageName, "CONTENT_DESCRIPTION");
                            final String contentName = getStickerCenterPackageValue(context,
                                    Constants.STICKER_TYPE_MY_EMOJI, packageName, "CONTENT_NAME");
                            insertTypeD2Package(context, null, packageName, contentDescription, contentName);

                            // Listeners observe "install-<package>" under the provider authority.
                            // The notification is sent only after the insert returns without
                            // throwing.
                            uri = Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                    "install-" + packageName);
                            context.getContentResolver().notifyChange(uri, null, 32768);
                        }
                    }
                }  catch (Exception e) {
                    Log.e(TAG, "handleDownloadStickerInstalled - StickerCenter typeD2 query exception : " + e);
                }
                break;

            case Constants.STICKER_TYPE_CHARACTER:
                uri = Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                        AREmojiProvider.MATCH_PATH_QUERY_INSTALLED_STICKER_PACKAGE);

                // Same duplicate guard as the My Emoji branch, against the installed
                // sticker-package table. A failed local query also lets the install continue.
                try (Cursor cursor = contentResolver.query(
                        uri, null, "package_name=?",
                        new String[] {packageName}, null)) {
                    if (cursor != null && cursor.getCount() > 0) {
                        Log.d(TAG, packageName + " is already installed.");
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "handleDownloadStickerInstalled - AREmojiProvider typeD query exception : " + e);
                }

                uri = Uri.parse(URI_STICKER_CENTER_TYPE_D + "*");

                try (Cursor cursor = contentResolver.query(uri,
                        null, "PKG_NAME=?", new String[] {packageName}, null)) {
                    if (cursor != null) {
                        SharedPreferencesHelper.savePreferences(context,
                                "pref_key_downloaded_type_d_count", cursor.getCount());

                        if (cursor.moveToFirst()) {
                            // The first remote row supplies tray images, names and the
                            // description. insertTypeDPackage can still reject the package if its
                            // JSON lacks the 3D_avatar category, yet the install notification
                            // below is sent either way.
                            insertTypeDPackage(context, null, packageName, cursorToValues(cursor));

                            uri = Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                    "install-" + packageName);
                            context.getContentResolver().notifyChange(uri, null, 32768);
                        }
                    }
                }  catch (Exception e) {
                    Log.e(TAG, "handleDownloadStickerInstalled - StickerCenter typeD query exception : " + e);
                }
                break;
        }
    }

    /**
     * Delete multiple item into character table.
     * This method will call AREmojiProvider data delete method.
     * @param context context of container
     * @param packageName target package name
     */
    @SuppressLint("WrongConstant")
    public static void handleDownloadStickerUninstalled(Context context, String packageName, String stickerType) {
        // Preloaded packages are never removed here; their rows are only rebuilt by
        // refreshAllSticker.
        if (PreloadPackageStorage.isPreloadSticker(packageName)) {
            return;
        }

        Log.v(TAG, "handleDownloadStickerUninstalled - uninstalledPackageName : " + packageName +
                ", stickerType : " + stickerType);
        final ContentResolver contentResolver = context.getContentResolver();

        // One delete call covers both sticker types, using the package name as the last path
        // segment. The returned row count decides the rest: 0 means the package was not known
        // locally, so nothing is renumbered and no notification is sent.
        int deletedPackageCount = contentResolver.delete(
                Uri.withAppendedPath(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                AREmojiProvider.MATCH_PATH_DELETE_INSTALLED_STICKER), packageName),
                null, null);

        if (deletedPackageCount > 0) {
            // After a My Emoji package is removed, the remaining My Emoji rows get sub_order
            // values 1, 2, 3 and so on in cursor order. For example, three remaining rows are
            // numbered 1, 2 and 3, whatever their old values were. Each updated row carries all of
            // its own columns plus the new sub_order.
            if (stickerType.equals(Constants.STICKER_TYPE_MY_EMOJI)) {
                Uri uri = Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                        AREmojiProvider.MATCH_PATH_QUERY_INSTALLED_MY_EMOJI);

                try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int orderNumber = 1;
                        do {
                            ContentValues values = cursorToValues(cursor);
                            values.put("sub_order", orderNumber++);
                            contentResolver.update(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                    AREmojiProvider.MATCH_PATH_UPDATE_SUB_ORDER_MY_EMOJI), values, packageName, null);
                        } while (cursor.moveToNext());
                    }
                }  catch (Exception e) {
                    Log.e(TAG, "handleDownloadStickerUninstalled - typeD2 query exception : " + e);
                }
            }

            // Sent for both types once at least one row was deleted, even if the renumbering query
            // above failed.
            Uri uri = Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                    "uninstall-" + packageName);
            context.getContentResolver().notifyChange(uri, null, 32768);
        } else {
            Log.d(TAG, "handleDownloadStickerUninstalled - deletedPackageCount : " + deletedPackageCount);
        }
    }

    /**
     * Update multiple item into character table.
     * This method will call AREmojiProvider data update method.
     * @param context context of container
     * @param packageName target package name
     */
    @SuppressLint("WrongConstant")
    public static void handleDownloadStickerUpdated(Context context, String packageName, String stickerType) {
        // Unlike install and uninstall, this path does not skip preloaded package names.
        Log.v(TAG, "handleDownloadStickerUpdated - updatedPackageName : " + packageName);

        switch (stickerType) {
            case Constants.STICKER_TYPE_MY_EMOJI:
                // The My Emoji update rewrites images in place rather than deleting and
                // re-inserting. The update notification is sent whether or not any remote rows
                // existed.
                final String contentName = getStickerCenterPackageValue(context,
                        Constants.STICKER_TYPE_MY_EMOJI, packageName, "CONTENT_NAME");
                updateMyEmoji(context, packageName, contentName);
                final Uri uri = Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                        "update-" + packageName);
                context.getContentResolver().notifyChange(uri, null, 32768);
                break;

            case Constants.STICKER_TYPE_CHARACTER:
                final ContentResolver contentResolver = context.getContentResolver();
                // Removes the package's existing character items. The returned count is used only
                // as a check that the package was installed before: packages with no item rows are
                // not re-inserted here. The package row itself, including its version and tray
                // images, is not rewritten by this branch.
                int updatedCount = contentResolver.delete(
                        Uri.withAppendedPath(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                AREmojiProvider.MATCH_PATH_DELETE_INSTALLED_STICKER_ITEM), packageName),
                        null, null);

                if (updatedCount > 0) {
                    // The item rows are rebuilt from the remote items. Items without their own
                    // description take this package-level one, which may itself be null.
                    final String mainDescription = getStickerCenterPackageValue(context,
                            Constants.STICKER_TYPE_CHARACTER, packageName, "CONTENT_DESCRIPTION");
                    insertTypeDCharacters(context, null, packageName, mainDescription);
                    Uri updateUri = Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                            "update-" + packageName);
                    context.getContentResolver().notifyChange(updateUri, null, 32768);
                }
                break;
        }
    }

    private static void insertTypeDCharacters(Context context, AREmojiProvider provider,
                                              String packageName, String mainDescription) {
        final ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(Uri.parse(
                URI_STICKER_CENTER_TYPE_D + packageName + "/*"), null, null, null, null)) {
            ContentValues values = new ContentValues();
            byte[] previewImage = null;
            String sceneType = null;
            String versionName = null;

            int order = 1;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContentValues contentValue = cursorToValues(cursor);
                    previewImage = contentValue.getAsByteArray("PREVIEW_IMAGE");
                    sceneType = contentValue.getAsString("EXTRA_1");
                    String contentDescription = contentValue.getAsString("CONTENT_DESCRIPTION");
                    // VERSION_NAME is read from the package-level row, so every item gets the same
                    // value. The lookup is still repeated as a separate query for each item.
                    versionName = getStickerCenterPackageValue(context, Constants.STICKER_TYPE_CHARACTER,
                            packageName, "VERSION_NAME");

                    if (contentDescription == null) {
                        contentDescription = mainDescription;
                    }

                    // One ContentValues is reused for every item, so it is cleared first to keep
                    // the previous item's keys out of this insert.
                    values.clear();

                    String stickerName = String.valueOf(order);

                    putCharacterValues(packageName,
                            stickerName,
                            previewImage,
                            -1, /* Sticker resource ID */
                            values,
                            sceneType,
                            contentDescription,
                            order,
                            versionName);

                    // A non-null provider is called directly in-process. Otherwise the same insert
                    // URI is reached through the ContentResolver, which lets the provider's own
                    // notification and permission path run.
                    if (provider != null) {
                        provider.insert(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                AREmojiProvider.MATCH_PATH_INSERT_INSTALLED_CHARACTER), values);
                    } else {
                        contentResolver.insert(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                AREmojiProvider.MATCH_PATH_INSERT_INSTALLED_CHARACTER), values);
                    }
                    order++;
                }
            }
        }
    }

    /**
     * Writes a downloaded character package: first the package row, then its item rows through
     * insertTypeDCharacters. Packages whose JSON has no 3D_avatar category are skipped entirely,
     * with no rows of either kind. contentValues is one package-level remote row as produced by
     * cursorToValues.
     */
    private static void insertTypeDPackage(Context context, AREmojiProvider provider,
                                           String packageName, ContentValues contentValues) {
        // Check if this application can be supported. If there is no 3D Avatar category, exit now
        if (!isEmojiSupported(packageName)) {
            Log.d(TAG, "Can not support this package : " + packageName + ", There is no category 3D_avatar");
            return;
        }

        final ContentResolver contentResolver = context.getContentResolver();
        // Insert sticker package information
        byte[] trayOnImage = contentValues.getAsByteArray("TRAY_ON_IMAGE");
        byte[] trayOffImage = contentValues.getAsByteArray("TRAY_OFF_IMAGE");
        String contentName = contentValues.getAsString("CONTENT_NAME");
        String cpName = contentValues.getAsString("CP_NAME");
        String mainDescription = contentValues.getAsString("CONTENT_DESCRIPTION");
        if (mainDescription == null) {
            mainDescription = DEFAULT_DESCRIPTION;
        }

        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("tray_on_resource", trayOnImage);
        values.put("tray_off_resource", trayOffImage);
        values.put("tray_on_resource_id", -1);
        values.put("tray_off_resource_id", -1);
        values.put("content_name", contentName);
        values.put("content_type", Constants.STICKER_TYPE_CHARACTER);
        values.put("cp_name", cpName);
        values.put("main_description", mainDescription);
        // The flag is stored as the string "false", not as a boolean or integer column value.
        values.put("is_preloaded", String.valueOf(false));
        // Read from the package's JSON file. It is -1 when the file cannot be read.
        values.put("version", getStickerVersion(Constants.STICKER_TYPE_CHARACTER, packageName));

        if (provider != null) {
            provider.insert(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                    AREmojiProvider.MATCH_PATH_INSERT_INSTALLED_DOWNLOAD_STICKER_PACKAGE), values);
        } else {
            contentResolver.insert(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                    AREmojiProvider.MATCH_PATH_INSERT_INSTALLED_DOWNLOAD_STICKER_PACKAGE), values);
        }

        // The package description passed on is the one already defaulted above, so items fall back
        // to DEFAULT_DESCRIPTION rather than to null.
        insertTypeDCharacters(context, provider, packageName, mainDescription);
    }

    private static void insertTypeD2Package(Context context, AREmojiProvider provider, String packageName,
                                            String mainDescription, String contentName) {
        final ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(Uri.parse(
                URI_STICKER_CENTER_TYPE_D2 + packageName + "/*"), null, null, null, null)) {
            if (cursor != null) {
                Log.d(TAG, "download My Emoji package name : " + packageName);
                while (cursor.moveToNext()) {
                    // Insert sticker package information
                    ContentValues contentValues = cursorToValues(cursor);
                    byte[] trayIconImage = contentValues.getAsByteArray("PREVIEW_IMAGE");

                    ContentValues values = new ContentValues();
                    values.put("package_name", packageName);
                    values.put("tray_on_resource", trayIconImage);
                    values.put("tray_off_resource", trayIconImage);
                    values.put("tray_on_resource_id", -1);
                    values.put("tray_off_resource_id", -1);
                    values.put("content_name", contentName);
                    values.put("content_type", Constants.STICKER_TYPE_MY_EMOJI);
                    values.put("cp_name", "Not_Applicable");
                    values.put("main_description", mainDescription);
                    values.put("is_preloaded", String.valueOf(false));
                    // The version is read from the JSON file again for every item, so all items of
                    // a package get the same value.
                    final int version = getStickerVersion(Constants.STICKER_TYPE_MY_EMOJI, packageName);
                    values.put("version", version);

                    if (provider != null) {
                        provider.insert(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                AREmojiProvider.MATCH_PATH_INSERT_INSTALLED_DOWNLOAD_STICKER_PACKAGE), values);
                    } else {
                        contentResolver.insert(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                AREmojiProvider.MATCH_PATH_INSERT_INSTALLED_DOWNLOAD_STICKER_PACKAGE), values);
                    }

                    // Insert one sticker into character table.
                    ContentValues character = new ContentValues();
                    // Item descriptions fall back to the package description given by the caller.
                    // That value comes from getStickerCenterPackageValue and can be null, and no
                    // default text is applied on this path.
                    String contentDescription = contentValues.getAsString("CONTENT_DESCRIPTION");

                    if (contentDescription == null) {
                        contentDescription = mainDescription;
                    }

                    putMyEmojiValues(character, packageName, contentName,
                            trayIconImage, contentDescription);

                    if (provider != null) {
                        provider.insert(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                AREmojiProvider.MATCH_PATH_INSERT_INSTALLED_MY_EMOJI), character);
                    } else {
                        contentResolver.insert(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                AREmojiProvider.MATCH_PATH_INSERT_INSTALLED_MY_EMOJI), character);
                    }

                    // Set selected my emoji
                    final String selectedStickerInfo = packageName + ":" + contentName;
                    // These preferences are overwritten for every inserted item, so the last item
                    // processed becomes the selection. In refreshAllSticker the rows are sorted by
                    // PKG_NAME ascending, so the alphabetically last package ends up selected.
                    SharedPreferencesHelper.savePreferences(context,
                            "selected_sticker_info", selectedStickerInfo);
                    SharedPreferencesHelper.savePreferences(context,
                            "pref_selected_my_emoji", packageName);
                }
            }
        }
    }

    /**
     * Builds the rows for one preloaded sticker app from its activity meta-data:
     * "representative_pressed_resource" and "representative_normal_resource" for the tray icons,
     * "main_description" for the text and "sticker_list" for an XML resource that lists the
     * stickers. Missing meta-data keys read as 0. PackageManager, XML parsing and I/O failures are
     * caught at the bottom and only logged.
     */
    private static void insertPreloadPackage(Context context, AREmojiProvider provider,
                                             String currentPackageName, Bundle metaData) {
        if (metaData == null) {
            Log.w(TAG, "insertPreloadPackage - No meta data : " + currentPackageName);
            return;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        XmlResourceParser parser = null;
        try {
            String contentDescription;

            // Insert tray_on_resource, tray_off_resource, main description, application information
            int pressedResId = metaData.getInt("representative_pressed_resource");
            int normalResId = metaData.getInt("representative_normal_resource");

            // Uses the app's own string resource. A missing key gives resource id 0, so the lookup
            // returns null and the default text is used.
            contentDescription = getStringForApplication(context, currentPackageName,
                    metaData.getInt("main_description"));

            if (contentDescription == null) {
                contentDescription = DEFAULT_DESCRIPTION;
            }

            AssetManager assetManager;
            String stickerJson = null;
            // Throws NameNotFoundException if the package is gone, which jumps to the catch at the
            // bottom before anything is inserted.
            Resources applicationResources = context.getPackageManager().getResourcesForApplication(
                    currentPackageName);
            parser = applicationResources.getXml(
                    metaData.getInt("sticker_list"));

            // Both tray resource ids must be present. The parser is already open at this point,
            // and the finally block closes it on this early return.
            if (pressedResId == 0 || normalResId == 0) {
                Log.w(TAG, "Wrong meta data. return.");
                return;
            }

            // Package row for a preloaded app: image blobs are null, the tray icons are identified
            // by resource ids, and content and CP names are fixed to "Not_Applicable". It is
            // inserted only after all stickers and the version have been processed.
            ContentValues contentValues = new ContentValues();
            contentValues.put("package_name",
                    currentPackageName);
            contentValues.put("tray_on_resource",
                    (byte[]) null);
            contentValues.put("tray_off_resource",
                    (byte[]) null);
            contentValues.put("tray_on_resource_id",
                    pressedResId);
            contentValues.put("tray_off_resource_id",
                    normalResId);
            contentValues.put("content_name",
                    "Not_Applicable");
            contentValues.put("content_type",
                    Constants.STICKER_TYPE_CHARACTER);
            contentValues.put("cp_name",
                    "Not_Applicable");
            contentValues.put("main_description",
                    contentDescription);
            contentValues.put("is_preloaded", String.valueOf(true));

            PackageManager packageManager = context.getPackageManager();
            // Packages that fail this check get no rows at all, neither stickers nor the package
            // row, although they passed the preload-sticker check in refreshAllSticker.
            if (AREmojiProviderService.isPackageApplicableAsPreloadCharacter(packageManager, currentPackageName)) {
                String description = null;
                int order = 1;
                String stickerName = null;
                String sceneType = null;
                String versionName = null;

                // Get resource id for each sticker in the "sticker_list" meta data
                while (!(parser.getEventType() == XmlResourceParser.END_DOCUMENT)) {
                    if (parser.getEventType() == XmlResourceParser.START_TAG && parser.getName().equals("Sticker")) {
                        stickerName = parser.getAttributeValue(null, "name");
                        // A missing thumbnail attribute yields 0, which is stored as the thumbnail
                        // resource id.
                        int resId = parser.getAttributeResourceValue(null, "thumbnail_resource", 0);
                        description = getStringForApplication(context, currentPackageName,
                                parser.getAttributeResourceValue(null, "description", 0));

                        if (description == null) {
                            description = contentDescription;
                        }

                        ContentValues values = new ContentValues();

                        sceneType = parser.getAttributeValue(null, "scene_type");
                        // The version name comes from the app's PackageInfo, so every sticker of
                        // the package stores the same string. NameNotFoundException here ends the
                        // method through the outer catch, after the earlier stickers were already
                        // inserted.
                        versionName = packageManager.getPackageInfo(currentPackageName,
                                PackageManager.PackageInfoFlags.of(0)).versionName;

                        putCharacterValues(currentPackageName,
                                stickerName,
                                null,
                                resId,
                                values,
                                sceneType,
                                description,
                                order,
                                versionName);

                        if (provider != null) {
                            provider.insert(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                    AREmojiProvider.MATCH_PATH_INSERT_INSTALLED_CHARACTER), values);
                        } else {
                            contentResolver.insert(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                    AREmojiProvider.MATCH_PATH_INSERT_INSTALLED_CHARACTER), values);
                        }
                        order++;
                    }
                    parser.next();
                }

                // Closed as soon as parsing ends. The finally block closes it a second time.
                parser.close();
                int version = -1;
                try {
                    // The version comes from "<name>/sticker.json" in the app's assets, where the
                    // name is that of the last Sticker tag the loop saw. Unlike getStickerVersion
                    // it keeps three digits: a JSON version of 20112 gives 20112 % 1000 = 112.
                    assetManager = context.getPackageManager()
                            .getResourcesForApplication(currentPackageName).getAssets();
                    // The version is read from the json of the last sticker in the list
                    try (InputStream inputStream = assetManager.open(
                            stickerName + "/sticker.json")) {
                        // The buffer is sized from available() and filled by a single read. A zero
                        // or negative read count is only logged, and the buffer is decoded as is.
                        byte[] buffer = new byte[inputStream.available()];
                        if (inputStream.read(buffer) <= 0) {
                            Log.w(TAG, "There are no bytes to read");
                        }
                        stickerJson = new String(buffer, StandardCharsets.UTF_8);

                        JSONObject jsonObject = new JSONObject(stickerJson);
                        JSONArray array = jsonObject.getJSONArray("componentList");
                        // The "version" value must be an integer JSON number, because it is cast
                        // straight to Integer.
                        version = ((Integer) array.getJSONObject(0).get("version")) % 1000;
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "insertPreloadCharacterEmojiToDb - JSONException : " + e);
                }

                contentValues.put("version", version);

                if (provider != null) {
                    provider.insert(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                            AREmojiProvider.MATCH_PATH_INSERT_INSTALLED_PRELOAD_STICKER_PACKAGE), contentValues);
                } else {
                    contentResolver.insert(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                            AREmojiProvider.MATCH_PATH_INSERT_INSTALLED_PRELOAD_STICKER_PACKAGE), contentValues);
                }
            } else {
                Log.w(TAG, "Not applicable packageName : " + currentPackageName);
            }
        } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            Log.w(TAG, "Failed to insert DB ", e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Returns true only when the first component's "category" string contains "3D_avatar". A
     * missing file, a missing or empty componentList, or a missing or null category gives false.
     * The path is always resolved as a character (TypeD) package.
     */
    private static boolean isEmojiSupported(String packageName) {
        String jsonFilePath = StickerUtil.getStickerJsonFilePath(packageName, Constants.STICKER_TYPE_CHARACTER);

        try (InputStreamReader reader = new InputStreamReader(
                new FileInputStream(jsonFilePath), StandardCharsets.UTF_8)) {
            JsonArray componentList = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("componentList");

            if (componentList == null || componentList.isEmpty()) {
                return false;
            } else {
                JsonElement category = componentList.get(0).getAsJsonObject().get("category");

                if (category == null || category.isJsonNull()) {
                    return false;
                } else {
                    return category.getAsString().contains("3D_avatar");
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "isEmojiSupported - IOException : " + e);
        }

        return false;
    }

    /**
     * Updates the tray and thumbnail images of the given My Emoji package and selects it.
     * @param context context of container
     * @param packageName target package name
     * @param contentName content name of the My Emoji
     */
    private static void updateMyEmoji(Context context, String packageName, String contentName) {
        // For each remote item of the package, sends two updates: the package-level tray images,
        // and the My Emoji thumbnail. The ContentValues carry package_name, and sticker_name for
        // the thumbnail, next to the new image bytes, and the selection arguments are null. The
        // selection preferences are then set just as insertTypeD2Package sets them. A null cursor
        // changes nothing.
        final ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(Uri.parse(
                URI_STICKER_CENTER_TYPE_D2 + packageName + "/*"), null, null, null, null)) {
            if (cursor != null) {
                Log.d(TAG, "update My Emoji package name : " + packageName);
                // Update sticker package information
                while (cursor.moveToNext()) {
                    ContentValues contentValues = cursorToValues(cursor);
                    // PREVIEW_IMAGE supplies both tray states and the thumbnail, just as it does
                    // on insert.
                    byte[] trayIconImage = contentValues.getAsByteArray("PREVIEW_IMAGE");

                    ContentValues values = new ContentValues();
                    values.put("tray_on_resource", trayIconImage);
                    values.put("tray_off_resource", trayIconImage);
                    values.put("package_name", packageName);

                    contentResolver.update(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                            AREmojiProvider.MATCH_PATH_UPDATE_THUMBNAIL_STICKER_PACKAGE), values, null, null);

                    // Update one sticker into character table.
                    ContentValues thumbnail = new ContentValues();
                    thumbnail.put("thumbnail_resource", trayIconImage);
                    thumbnail.put("package_name", packageName);
                    thumbnail.put("sticker_name", contentName);

                    contentResolver.update(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                            AREmojiProvider.MATCH_PATH_UPDATE_THUMBNAIL_MY_EMOJI), thumbnail, null, null);

                    // Set last added my emoji
                    final String selectedStickerInfo = packageName + ":" + contentName;
                    SharedPreferencesHelper.savePreferences(context,
                            "selected_sticker_info", selectedStickerInfo);
                    SharedPreferencesHelper.savePreferences(context,
                            "pref_selected_my_emoji", packageName);
                }
            }
        }
    }

    /**
     * Rebuilds all installed sticker data from preloaded sticker packages and Sticker Center.
     * This method will call AREmojiProvider data insert or delete method.
     * @param context context of container
     * @param provider The instance of AREmoji content provider.
     *                 If it is not null, it is called directly and no change notification is sent.
     */
    @SuppressLint("WrongConstant")
    public static void refreshAllSticker(Context context, AREmojiProvider provider) {
        // Full rebuild in a fixed order: clear the installed tables, mark the databases not
        // initialized, insert preloaded apps in main-tray order, then, only if the remote provider
        // is available, TypeD packages and then TypeD2 packages. It ends by marking the databases
        // initialized. If either remote query throws a RuntimeException, the method returns early,
        // leaving the flag false and sending no notification.
        Log.v(TAG, "refreshAllSticker - Start");

        final ContentResolver contentResolver = context.getContentResolver();

        // Initialize installed sticker databases
        if (provider != null) {
            // Clears every installed-sticker table before anything is inserted, so each package
            // row and item row below is new.
            provider.delete(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                    AREmojiProvider.MATCH_PATH_RESET_INSTALLED_STICKER), null, null);
        } else {
            contentResolver.delete(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                    AREmojiProvider.MATCH_PATH_RESET_INSTALLED_STICKER), null, null);
        }

        // Mark databases as not initialized yet
        ContentValues contentValues = new ContentValues();
        // Stays "false" until one of the two completion updates further down runs.
        contentValues.put("databases_initialized",
                String.valueOf(false));
        if (provider != null) {
            provider.insert(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                    AREmojiProvider.MATCH_PATH_INSERT_DATABASES_INFO), contentValues);
        } else {
            contentResolver.insert(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                    AREmojiProvider.MATCH_PATH_INSERT_DATABASES_INFO), contentValues);
        }

        // For installed preloaded sticker package, data is from manifest meta data
        PackageManager packageManager = context.getPackageManager();
        // Every activity that handles this action is a candidate preloaded sticker app.
        // GET_META_DATA is required so that insertPreloadPackage can read activityInfo.metaData.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(
                new Intent("com.samsung.android.provider.stickerprovider.StickerService.FILTER_STICKER"),
                PackageManager.ResolveInfoFlags.of(PackageManager.GET_META_DATA)
        );
        Log.d(TAG, "preload sticker packages count : " + resolveInfos.size());

        // Reorders the matches to follow PreloadPackageStorage's main order lists. Each listed
        // name takes the first matching entry and removes it from resolveInfos. For example, with
        // order lists [[a, b], [c]] and installed apps c and a, the result is [a, c], and b is
        // skipped because it is not installed. Apps not named in any list stay behind in
        // resolveInfos and are never inserted.
        ArrayList<ResolveInfo> mainTrayOrderedList = new ArrayList<>();
        for (ArrayList<String> order : PreloadPackageStorage.getMainOrderList()) {
            for (String packageName : order) {
                Iterator<ResolveInfo> iterator = resolveInfos.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo resolveInfo = iterator.next();
                    if (resolveInfo.activityInfo.applicationInfo.packageName.equals(packageName)) {
                        mainTrayOrderedList.add(resolveInfo);
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        if (resolveInfos.size() > 0) {
            Log.w(TAG, "Not included preload sticker package count : " + resolveInfos.size()
                    + ". It should be included in preload sticker storage to use.");
        }

        for (ResolveInfo resolveInfo : mainTrayOrderedList) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            String currentPackageName = activityInfo.applicationInfo.packageName;

            // Each candidate must also pass the preload-sticker check. insertPreloadPackage
            // applies a second, preload-character check before it writes rows.
            if (!AREmojiProviderService.isPackageApplicableAsPreloadSticker(packageManager, currentPackageName)) {
                Log.w(TAG, "Missed package : " + currentPackageName + ". Not applicable as preload sticker.");
                continue;
            }

            insertPreloadPackage(context, provider, currentPackageName, activityInfo.metaData);
        }

        // Without the remote provider, only preloaded apps are available, so the databases are
        // marked initialized right away. The TypeD and TypeD2 queries are skipped.
        if (!AREmojiProviderService.isStickerCenterAvailable(context.getPackageManager())) {
            contentValues = new ContentValues();
            contentValues.put("databases_initialized",
                    String.valueOf(true));
            if (provider != null) {
                provider.update(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                        AREmojiProvider.MATCH_PATH_UPDATE_DATABASES_INITIALIZED),
                        contentValues, null, null);
            } else {
                contentResolver.update(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                        AREmojiProvider.MATCH_PATH_UPDATE_DATABASES_INITIALIZED),
                        contentValues, null, null);
            }

            // A caller that passed a provider instance gets no change notification on either
            // completion path.
            if (provider == null) {
                Uri uri = Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                        "refreshAll");
                Log.d(TAG, "refreshAllSticker - notify DB changed.");
                context.getContentResolver().notifyChange(
                        uri,
                        null,
                        32768);
            }

            Log.v(TAG, "refreshAllSticker - End");
            return;
        }

        // Downloaded TypeD sticker packages from Sticker Center
        try (Cursor typeDCursor = contentResolver.query(
                Uri.parse(URI_STICKER_CENTER_TYPE_D + "*"),
                null, null, null, null)) {
            if (typeDCursor != null) {
                Log.d(TAG, "download sticker packages typeD count : " + typeDCursor.getCount());

                final int typeDCount = typeDCursor.getCount();
                final int lastTypeDCount = SharedPreferencesHelper.loadPreferences(context,
                        "pref_key_downloaded_type_d_count", 0);
                // The stored count only ever grows. For example, if 5 is stored and the provider
                // now reports 3, the preference stays 5.
                if (typeDCount > lastTypeDCount) {
                    SharedPreferencesHelper.savePreferences(context,
                            "pref_key_downloaded_type_d_count", typeDCursor.getCount());
                }

                while (typeDCursor.moveToNext()) {
                    ContentValues packageValues = cursorToValues(typeDCursor);
                    String currentPackageName = packageValues.getAsString("PKG_NAME");
                    // Each package goes through the same 3D_avatar check as a single install, so
                    // packages without that category get no rows.
                    insertTypeDPackage(context, provider, currentPackageName, packageValues);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "type D : " + e);
            return;
        }

        // Downloaded TypeD2 sticker packages from Sticker Center
        try (Cursor typeD2Cursor = contentResolver.query(Uri.parse(
                URI_STICKER_CENTER_TYPE_D2 + "*"),
                stickerColumns, null, null, "PKG_NAME ASC")) {
            if (typeD2Cursor != null) {
                Log.d(TAG, "download sticker packages typeD2 count : " + typeD2Cursor.getCount());

                final int typeD2Count = typeD2Cursor.getCount();
                final int lastTypeD2Count = SharedPreferencesHelper.loadPreferences(context,
                        "pref_key_downloaded_type_d2_count", 0);
                if (typeD2Count > lastTypeD2Count) {
                    SharedPreferencesHelper.savePreferences(context,
                            "pref_key_downloaded_type_d2_count",
                            typeD2Count);
                }

                while (typeD2Cursor.moveToNext()) {
                    ContentValues packageValues = cursorToValues(typeD2Cursor);
                    final String currentPackageName = packageValues.getAsString("PKG_NAME");
                    // The description and name are looked up with two more remote queries per
                    // package, each reading that package's first package-level row.
                    final String contentDescription = getStickerCenterPackageValue(context,
                            Constants.STICKER_TYPE_MY_EMOJI, currentPackageName, "CONTENT_DESCRIPTION");
                    final String contentName = getStickerCenterPackageValue(context,
                            Constants.STICKER_TYPE_MY_EMOJI, currentPackageName, "CONTENT_NAME");
                    insertTypeD2Package(context, provider, currentPackageName, contentDescription, contentName);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "type D2 : " + e);
            return;
        }

        // Mark databases as initialized
        contentValues = new ContentValues();
        contentValues.put("databases_initialized", String.valueOf(true));

        if (provider != null) {
            provider.update(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                    AREmojiProvider.MATCH_PATH_UPDATE_DATABASES_INITIALIZED), contentValues, null, null);
        } else {
            contentResolver.update(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                    AREmojiProvider.MATCH_PATH_UPDATE_DATABASES_INITIALIZED), contentValues, null, null);
        }

        if (provider == null) {
            Uri uri = Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                    "refreshAll");
            Log.d(TAG, "refreshAllSticker - notify DB changed.");
            context.getContentResolver().notifyChange(
                    uri,
                    null,
                    32768);
        }
        Log.v(TAG, "refreshAllSticker - End");
    }

    /**
     * Binds explicitly by component name with BIND_AUTO_CREATE. The binder only becomes usable
     * when the static connection's onServiceConnected runs, and until then deleteContent keeps
     * queuing requests. The return value of bindService is not checked.
     */
    public static void startStickerCenterService(Context context) {
        Log.d(TAG, "startStickerCenterService");
        Intent serverIntent = new Intent();
        serverIntent.setComponent(new ComponentName("com.samsung.android.stickercenter",
                "com.samsung.android.stickercenter.StickerCenterService"));
        context.bindService(serverIntent, stickerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * One static connection shared by every bindService call. It is the only place that writes
     * stickerCenter.
     */
    private static final ServiceConnection stickerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.v(TAG, "onServiceConnected");
            // The binder is published before the queue is drained, so the deleteContent calls in
            // the loop below go straight to the service.
            stickerCenter = IStickerCenter.Stub.asInterface(service);

            try {
                if (deleteContentItems.size() > 0) {
                    Log.d(TAG, "Delete sticker, count : " + deleteContentItems.size());
                    // This iterates a snapshot of the copy-on-write list. Because stickerCenter is
                    // already set, deleteContent now calls through instead of queuing again. The
                    // sent items are removed only after all of them were sent, so a
                    // RuntimeException leaves them queued.
                    final List<DeleteContentItem> sentItems = new ArrayList<>(deleteContentItems);
                    for (DeleteContentItem item : sentItems) {
                        deleteContent(item.type, item.packageName);
                    }
                    deleteContentItems.removeAll(sentItems);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "onServiceConnected - " + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.v(TAG, "onServiceDisconnected");
            // With the field cleared, any later deleteContent call queues its request until a new
            // connection arrives.
            stickerCenter = null;
        }
    };

    /**
     * Updates the descriptions of installed sticker packages and stickers
     * from Sticker Center and from preloaded sticker packages.
     * @param context of container.
     */
    public static void updateAllDescriptions(Context context) {
        // Rewrites only description columns, for TypeD, TypeD2 and preloaded packages in that
        // order. No rows are inserted or deleted, so only rows that already exist are affected. A
        // RuntimeException in either remote block returns right away, which also skips the
        // preloaded apps.
        Log.v(TAG, "updateAllDescriptions start");

        final ContentResolver contentResolver = context.getContentResolver();

        // The remote blocks run only when the provider is available. The preloaded apps further
        // down are processed either way.
        if (AREmojiProviderService.isStickerCenterAvailable(context.getPackageManager())) {
            try (Cursor cursor = contentResolver.query(
                    Uri.parse(URI_STICKER_CENTER_TYPE_D + "*"),
                    null, null, null, null)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ContentValues contentValues = cursorToValues(cursor);
                        String currentPackageName = contentValues.getAsString("PKG_NAME");
                        String contentDescription = contentValues.getAsString("CONTENT_DESCRIPTION");

                        // Same fallback as insertTypeDPackage, so the package row receives the
                        // same text it would get on a fresh insert.
                        if (contentDescription == null) {
                            contentDescription = DEFAULT_DESCRIPTION;
                        }

                        // Update sticker package information
                        contentValues.clear();
                        contentValues.put("package_name", currentPackageName);
                        contentValues.put("main_description", contentDescription);

                        // The package is identified by package_name inside the values, and the
                        // selection arguments are null.
                        context.getContentResolver().update(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                AREmojiProvider.MATCH_PATH_UPDATE_MAIN_DESCRIPTION), contentValues, null, null);

                        // Item names are rebuilt exactly as insertTypeDCharacters assigned them:
                        // 1, 2, 3 and so on in cursor order. The nth remote item therefore carries
                        // the sticker name "n" of the row it targets. Items without their own
                        // description take the package description, which is already defaulted
                        // above.
                        try (Cursor stickerCursor = contentResolver.query(
                                Uri.parse(URI_STICKER_CENTER_TYPE_D + currentPackageName + "/*"),
                                null, null, null, null)) {
                            if (stickerCursor != null) {
                                // Update one sticker into character table.
                                int order = 1;
                                String stickerName;
                                String stickerDescription;
                                while (stickerCursor.moveToNext()) {
                                    contentValues = cursorToValues(stickerCursor);
                                    stickerName = String.valueOf(order++);
                                    // Falls back to the package description.
                                    stickerDescription = contentValues.getAsString("CONTENT_DESCRIPTION");
                                    if (stickerDescription == null) {
                                        stickerDescription = contentDescription;
                                    }

                                    contentValues.clear();
                                    // The sticker type key tells the description update which
                                    // table the sticker_name refers to.
                                    contentValues.put(AREmojiProviderService.KEY_STICKER_TYPE, AREmojiProviderService.TYPE_CHARACTER);
                                    contentValues.put("sticker_name", stickerName);
                                    contentValues.put("description", stickerDescription);

                                    context.getContentResolver().update(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                            AREmojiProvider.MATCH_PATH_UPDATE_DESCRIPTION), contentValues, null, null);
                                }
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "updateAllDescriptions - type D : " + e);
                return;
            }

            try (Cursor cursor = contentResolver.query(
                    Uri.parse(URI_STICKER_CENTER_TYPE_D2 + "*"),
                    null, null, null, null)) {
                if (cursor != null) {
                    String pkgName;
                    while (cursor.moveToNext()) {
                        ContentValues contentValues = cursorToValues(cursor);
                        pkgName = contentValues.getAsString("PKG_NAME");
                        String description = contentValues.getAsString("CONTENT_DESCRIPTION");
                        if (description == null) {
                            description = DEFAULT_DESCRIPTION;
                        }
                        // The package's CONTENT_NAME is used as the sticker_name, matching the
                        // name under which insertTypeD2Package stored the My Emoji row.
                        String character = contentValues.getAsString("CONTENT_NAME");

                        // Update sticker package information
                        contentValues.clear();
                        contentValues.put("package_name", pkgName);
                        contentValues.put("main_description", description);

                        context.getContentResolver().update(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                AREmojiProvider.MATCH_PATH_UPDATE_MAIN_DESCRIPTION), contentValues, null, null);

                        try (Cursor stickerCursor = contentResolver.query(
                                Uri.parse(URI_STICKER_CENTER_TYPE_D2 + pkgName + "/*"),
                                null, null, null, null)) {
                            if (stickerCursor != null) {
                                // Update one sticker into character table.
                                while (stickerCursor.moveToNext()) {
                                    contentValues = cursorToValues(stickerCursor);
                                    final String contentDescription = contentValues.getAsString("CONTENT_DESCRIPTION");
                                    contentValues.clear();

                                    // An item without its own description takes the package
                                    // description, which here is already defaulted to
                                    // DEFAULT_DESCRIPTION.
                                    if (contentDescription == null) {
                                        contentValues.put("description", description);
                                    } else {
                                        contentValues.put("description", contentDescription);
                                    }

                                    contentValues.put(AREmojiProviderService.KEY_STICKER_TYPE, AREmojiProviderService.TYPE_MY_EMOJI);
                                    contentValues.put("sticker_name", character);
                                    context.getContentResolver().update(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                            AREmojiProvider.MATCH_PATH_UPDATE_DESCRIPTION), contentValues, null, null);
                                }
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "updateAllDescriptions - type D2 : " + e);
                return;
            }
        }

        // For installed preloaded sticker package, data is from manifest meta data
        PackageManager packageManager = context.getPackageManager();
        // Unlike refreshAllSticker, every matching app is visited, not only those listed in the
        // main order lists. Rows exist only for listed apps, so updates for the other apps find no
        // existing rows to change.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(
                new Intent("com.samsung.android.provider.stickerprovider.StickerService.FILTER_STICKER"),
                PackageManager.ResolveInfoFlags.of(PackageManager.GET_META_DATA)
        );
        for (ResolveInfo resolveInfo : resolveInfos) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            String currentPackageName = activityInfo.applicationInfo.packageName;
            Bundle metaData = activityInfo.metaData;
            if (metaData == null) {
                Log.w(TAG, "updateAllDescriptions - No meta data : " + currentPackageName);
                continue;
            }
            // A missing "main_description" key reads as resource id 0 and falls back to the
            // default text.
            String contentDescription = getStringForApplication(context, currentPackageName,
                    metaData.getInt("main_description"));

            if (contentDescription == null) {
                contentDescription = DEFAULT_DESCRIPTION;
            }

            // Update sticker package information
            ContentValues contentValues = new ContentValues();
            contentValues.put("package_name", currentPackageName);
            contentValues.put("main_description", contentDescription);

            context.getContentResolver().update(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                    AREmojiProvider.MATCH_PATH_UPDATE_MAIN_DESCRIPTION), contentValues, null, null);

            // Update character by getting resource id for each sticker in the "sticker_list" meta data
            XmlResourceParser parser = null;
            try {
                String description;
                String stickerName;
                Resources applicationResources = context.getPackageManager().getResourcesForApplication(
                        currentPackageName);
                parser = applicationResources.getXml(
                        metaData.getInt("sticker_list"));
                // Same event walk as insertPreloadPackage, so stickers are matched by the "name"
                // attribute rather than by position.
                while (!(parser.getEventType() == XmlResourceParser.END_DOCUMENT)) {
                    if (parser.getEventType() == XmlResourceParser.START_TAG && parser.getName().equals("Sticker")) {
                        stickerName = parser.getAttributeValue(null, "name");

                        description = getStringForApplication(context, currentPackageName,
                                parser.getAttributeResourceValue(null, "description", 0));
                        if (description == null) {
                            description = contentDescription;
                        }

                        contentValues.clear();

                        // The check is repeated for each Sticker tag, although its answer depends
                        // only on the package. parser.next() has to run before continue; otherwise
                        // the loop would see the same START_TAG again and never end.
                        if (!AREmojiProviderService.isPackageApplicableAsPreloadCharacter(packageManager,
                                currentPackageName)) {
                            Log.w(TAG, "updateAllDescriptions - Not applicable preload sticker type : " + currentPackageName);
                            parser.next();
                            continue;
                        }

                        // If current package is applicable as preloaded character, save information.
                        contentValues.put(AREmojiProviderService.KEY_STICKER_TYPE, AREmojiProviderService.TYPE_CHARACTER);
                        contentValues.put("sticker_name", stickerName);
                        contentValues.put("description", description);

                        context.getContentResolver().update(Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY,
                                AREmojiProvider.MATCH_PATH_UPDATE_DESCRIPTION), contentValues, null, null);
                    }
                    parser.next();
                }
                parser.close();
            } catch (Exception e) {
                Log.w(TAG, "updateAllDescriptions - Failed to insert DB : ", e);
            } finally {
                if (parser != null) {
                    parser.close();
                }
            }
        }
        Log.v(TAG, "updateAllDescriptions end");
    }
}
