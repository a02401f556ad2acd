/*
 * Connects to the sticker service through the IStickerCenter binder to install and delete sticker
 * content. It reads preview images and metadata from that service's content provider, and repacks
 * installed TypeD2 and TypeF stickers into zip files. Callers bind first with bindSCConnection;
 * install and delete calls then use the binder stored by the connection callback and report
 * results asynchronously through IInstallResultCallback. The two packaging methods walk an
 * installed sticker folder under the per-user overlay path. They write directory entries, a
 * timestamp, previews, asset files and generated sticker.json text into one ZipOutputStream, and
 * collect each packed asset path in a StringBuilder that becomes the JSON "original" list.
 */
package com.samsung.android.aremoji.aremojipack;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.aremoji.R;
import com.samsung.android.compat.SemCompat;
import com.samsung.android.stickercenter.IStickerCenter;
import com.samsung.android.stickercenter.IStickerCenterCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AREmojiPackFunctions {
    /**
     * Size of the copy buffer that callers allocate, and the largest chunk zipEntry reads per
     * pass: 1024*1024 = 1,048,576 bytes. Any buffer handed to zipEntry must be at least this long,
     * because each read requests up to ZIP_BUFFER bytes into it.
     */
    public static final int ZIP_BUFFER = 1024*1024;
    private static final String LOG_TAG = AREmojiPackFunctions.class.getSimpleName();
    /**
     * Template for the top-level TypeF sticker.json with ten %s slots, filled in order by
     * buildTypeFStickerJson: sticker version, title, package name, version code, version name,
     * category, representative static image, tray-on image, preview image, and the raw text of the
     * original list. The last slot is inserted without quotes, so it must already hold quoted,
     * comma-separated JSON strings.
     */
    private static String stickerJsonTypeFTemplate =
                "{\n" +
                "  \"sticker_version\": \"%s\",\n" +
                "  \"tool_version\": \"1.0.0\",\n" +
                "  \"header\": {\n" +
                "    \"title\": \"%s\",\n" +
                "    \"package_name\": \"%s\",\n" +
                "    \"version_code\": \"%s\",\n" +
                "    \"version_name\": \"%s\",\n" +
                "    \"type\": \"Sticker\",\n" +
                "    \"attribute\": \"TypeF\",\n" +
                "    \"file\": \"static\",\n" +
                "    \"ratio\": \"1:1\",\n" +
                "    \"original_file_count\": \"1\",\n" +
                "    \"category\": \"%s\",\n" +
                "    \"sub_category\": \"Galaxy\",\n" +
                "    \"ar_emoji\": {\n" +
                "      \"style\": \"Galaxy\"\n" +
                "    }\n" +
                "  },\n" +
                "  \"size\": {\n" +
                "    \"SM\": \"240x240\",\n" +
                "    \"MD\": \"360x360\",\n" +
                "    \"LG\": \"\",\n" +
                "    \"EL\": \"\"\n" +
                "  },\n" +
                "  \"sticker_files\": {\n" +
                "    \"representative\": {\n" +
                "      \"static\": \"%s\",\n" +
                "      \"dynamic\": \"\"\n" +
                "    },\n" +
                "    \"tray_on\": \"%s\",\n" +
                "    \"tray_off\": \"\",\n" +
                "    \"preview\": [\n" +
                "      \"%s\"\n" +
                "    ],\n" +
                "    \"original\": [\n" +
                "      %s \n" +
                "    ]\n" +
                "  }\n" +
                "}";

    /**
     * Package and fully qualified service class used to build the explicit bind intent in
     * bindSCConnection.
     */
    private static String stickerCenterPackage = "com.samsung.android.stickercenter";
    private static String stickerCenterService = stickerCenterPackage+".StickerCenterService";
    /**
     * Attribute strings sent to the service and used as path segments in content URIs and install
     * paths; they must match the "attribute" values written by the JSON templates.
     */
    private static String typeD2Attribute = "TypeD2";
    private static String typeFAttribute = "TypeF";
    /**
     * Content type passed as the first argument of installContentVer2.
     */
    private static String freeType = "free";
    private static String overlayBasePath = File.separator+"data"+File.separator+"overlays"+File.separator+"sticker"+File.separator;
    /**
     * Resolved once at class load from the current user id: for user id 0, with "/" as separator,
     * the TypeD2 root becomes /data/overlays/sticker/0/TypeD2. Both packaging methods append the
     * package name to these roots to find installed files.
     */
    private static String typeDInstallPath = overlayBasePath+SemCompat.semGetMyUserId()+File.separator+typeD2Attribute;
    private static String typeFInstallPath = overlayBasePath+SemCompat.semGetMyUserId()+File.separator+typeFAttribute;
    /**
     * Model folder names matched case-insensitively against installed file paths in
     * packageStickerSync; the optimized name has the plain one as a prefix, which is why the
     * optimized check runs first there.
     */
    public static final String Model3DOptimizedFolder = "3D_avatar_0_optimized";
    public static final String Model3DFolder = "3D_avatar_0";
    /**
     * Zip entry name of the export timestamp; in the original list it appears as exported.txt once
     * appendOriginalEntry strips "assets/".
     */
    public static final String ExportTimestampFileName = "assets/exported.txt";
    /**
     * File names that zipSaveScreenshotsTypeD2 appends to the folder path it is given.
     */
    public static final String AvatarBigScreenshotName = "screenshot_big.png";
    public static final String AvatarSmallScreenshotName = "screenshot_small.png";
    public static final String AvatarSaveTmpFolder = "AvatarSaveTest_HQ";
    /**
     * Cursor column names: the non-tray provider query projects FILE_NAME and PREVIEW_IMAGE, the
     * tray query projects TRAY_ON_IMAGE.
     */
    public static final String FILE_NAME = "FILE_NAME";
    public static final String PREVIEW_IMAGE = "PREVIEW_IMAGE";
    /**
     * Preview entry name patterns filled with the full package name; for package a.b.c the tray-on
     * name is a.b.c_10001_type_d2_tray_icon_on.png. zipTypeDPreviews and zipSaveScreenshotsTypeD2
     * write entries under these names, and sticker_json_typeD2 references the tray-on, tray-off
     * and small ones, so all of them must share one pattern.
     */
    public static final String preview_typeD2_tray_icon_on = "%s_10001_type_d2_tray_icon_on.png";
    public static final String preview_typeD2_tray_icon_off = "%s_10001_type_d2_tray_icon_off.png";
    public static final String preview_typeD2_sm_png_1 = "%s_10001_type_d2_sm_png_1.png";
    public static final String preview_typeD2_title_icon = "%s_10001_type_d2_title_icon_png.png";
    public static final String TRAY_ON_IMAGE = "TRAY_ON_IMAGE";
    /**
     * Top-level TypeD2 sticker.json with six %s slots: title, package name, the tray-on, tray-off
     * and preview file names (this template prefixes each with preview/), and then the raw
     * original list. The list is inserted as-is between the brackets and must end without a
     * trailing comma.
     */
    public static final String sticker_json_typeD2 =
            "{\n" +
            "  \"sticker_version\":\"1.0.0\",\n" +
            "  \"tool_version\":\"5.0.32.2992375\",\n" +
            "  \"header\":{\n" +
            "      \"title\":\"%s\",\n" +
            "      \"package_name\":\"%s\",\n" +
            "      \"version_code\":\"20001\",\n" +
            "      \"version_name\":\"2.0.00\",\n" +
            "      \"type\":\"Sticker\",\n" +
            "      \"attribute\":\"TypeD2\",\n" +
            "      \"file\":\"static\",\n" +
            "      \"ratio\":\"\",\n" +
            "      \"original_file_count\":\"1\"\n" +
            "  },\n" +
            "  \"size\":{ \"SM\":\"240x240\", \"MD\":\"360x360\", \"LG\":\"\", \"EL\":\"\" },\n" +
            "  \"sticker_files\":{\n" +
            "      \"representative\":{\n" +
            "          \"static\":\"\",\n" +
            "          \"dynamic\":\"\"\n" +
            "      },\n" +
            "      \"tray_on\":\"preview/%s\",\n" +
            "      \"tray_off\":\"preview/%s\",\n" +
            "      \"preview\":[ \"preview/%s\" ],\n" +
            "      \"original\":[ \n" +
            "%s" +
            "      ]\n" +
            "  },\n" +
            "  \"scene_type\":[ \"3D\" ]\n" +
            "}";

    /**
     * Per-avatar sticker.json placed inside the avatar folder. Slot one takes the avatar folder
     * name; slot two takes the text from readLightJson, inserted unquoted, so it must be a
     * complete JSON value on its own.
     */
    public static final String typeD2_assets_sticker_json =
        "{\n" +
        "  \"version\": 1,\n" +
        "  \"name\": \"%s\",\n" +
        "  \"camera\": {\n" +
        "    \"type\": \"adaptive_face\",\n" +
        "    \"tonemap\": true\n" +
        "  },\n" +
        "  \"componentList\": [\n" +
        "    {\n" +
        "      \"category\": \"3D_avatar\",\n" +
        "      \"index\": 0,\n" +
        "      \"version\": 21011,\n" +
        "      \"light\": %s\n" +
        "    }\n" +
        "  ],\n" +
        "  \"sequenceList\": [\n" +
        "    {\n" +
        "      \"order\": 0,\n" +
        "      \"scene\": [\n" +
        "        {\n" +
        "          \"type\": \"default\",\n" +
        "          \"component\": [\n" +
        "            {\n" +
        "              \"category\": \"3D_avatar\",\n" +
        "              \"index\": 0,\n" +
        "              \"z-order\": 0\n" +
        "            }\n" +
        "          ]\n" +
        "        }\n" +
        "      ]\n" +
        "    }\n" +
        "  ]\n" +
        "}\n";

    /**
     * Level 0 on a ZipOutputStream tells the deflater to store data without compression, giving up
     * archive size for speed.
     */
    private static final int ZIP_LEVEL_FASTEST = 0;

    /**
     * Binder proxy set in onServiceConnected and cleared in onServiceDisconnected.
     * installStickerPackage and deleteContent call through it, so they need a completed connection
     * first.
     */
    private IStickerCenter stickerCenter;
    /**
     * Non-null from the first bindSCConnection until unbindSCConnection, and it serves as the
     * guard that refuses a second bind.
     */
    private ServiceConnection serviceConnection;

    /**
     * Binds to the service with BIND_AUTO_CREATE. The connection object is stored before
     * bindService runs, so a repeated call returns early even while the first connection is still
     * pending. Connection events arrive later on the callbacks below, which forward them to
     * connectionResult when one is given.
     */
    public void bindSCConnection(Context context, IBindConnectionResult connectionResult) {
        if (serviceConnection != null) {
            Log.w(LOG_TAG, "are lib. Another SC bind attempt.");
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(stickerCenterPackage, stickerCenterService));

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(LOG_TAG, "are lib. SC service has connected");
                // Wraps the raw binder in the AIDL proxy that the install and delete methods use.
                stickerCenter = IStickerCenter.Stub.asInterface(service);
                if (connectionResult != null) {
                    connectionResult.onConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.e(LOG_TAG, "are lib. SC service has unexpectedly disconnected.");
                // With the proxy cleared, install and delete calls end in their exception handlers
                // and return false until the service connects again. serviceConnection stays set,
                // so another bind attempt is refused until unbindSCConnection runs.
                stickerCenter = null;
                if (connectionResult != null) {
                    connectionResult.onDisconnected();
                }
            }
        };

        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinding is skipped when nothing is bound; clearing the field afterwards lets
     * bindSCConnection bind again.
     */
    public void unbindSCConnection(Context context) {
        Log.i(LOG_TAG, "are lib. unbind SC.");
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Receives the service connect and disconnect events that bindSCConnection forwards.
     */
    public interface IBindConnectionResult {
        void onConnected();
        void onDisconnected();
    }

    /**
     * Receives the service's result code for an install or delete; getStickerInstallErrorText
     * turns the code into a readable label.
     */
    public interface IInstallResultCallback {
        void onComplete(int resultCode);
    }

    /**
     * Starts an asynchronous install. A true return only means the request reached the service;
     * the real outcome comes later through callback. TYPE_F maps to TypeF, and any other value,
     * null included, maps to TypeD2. The method is synchronized on this instance together with
     * deleteContent, so requests are issued one at a time. A null Uri, or any exception from the
     * call including an absent binder, returns false without calling callback.
     */
    public synchronized boolean installStickerPackage(InstallType stickerType, String avatarName, String displayName,
                                                      String cpName, Uri intentUri, IInstallResultCallback callback) {

        if (intentUri == null) {
            Log.e(LOG_TAG, "are lib. cannot install from NULL Uri.");
            return false;
        }

        String typeId = typeD2Attribute;

        if(stickerType == InstallType.TYPE_F) {
            typeId = typeFAttribute;
        }

        try {
            stickerCenter.installContentVer2(
                freeType, typeId, displayName,
                avatarName, cpName, intentUri,
                new IStickerCenterCallback.Stub() {
                    @Override
                    public void procedureResult(String contentName, int callbackID, int installResult) {
                        // Every result, success included, is logged at error level with its label
                        // before it is passed on.
                        Log.e(LOG_TAG, "are lib. install result: "+installResult+"; "+getStickerInstallErrorText(installResult));
                        if (callback != null) {
                            callback.onComplete(installResult);
                        }
                    }
            });
            Log.d(LOG_TAG, "are lib. Content intent started.");
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "are lib. Content Error : " + e);
            return false;
        }
    }

    /**
     * Asks the service to delete avatarId under the TypeF or TypeD2 attribute, chosen as in
     * installStickerPackage. True means the request was sent; deleteResult reaches callback later.
     * Any exception from the call is logged and yields false.
     */
    public synchronized boolean deleteContent(InstallType stickerType, String avatarId, IInstallResultCallback callback) {
        try {
            stickerCenter.deleteContent(
                (stickerType==InstallType.TYPE_F) ? typeFAttribute : typeD2Attribute,
                avatarId, new IStickerCenterCallback.Stub() {
                    @Override
                    public void procedureResult(String contentName, int callbackID, int deleteResult) {
                        if (callback != null) {
                            callback.onComplete(deleteResult);
                        }
                    }
            });
            return true;
        } catch (Exception ex) {
            Log.e(LOG_TAG, "are lib. Exception during delete content operation: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Builds "(code) NAME" from the IStickerCenterCallback constants, so the numeric code always
     * stays visible; a code that matches no constant becomes "(code) UNKNOWN".
     */
    public static String getStickerInstallErrorText(int errorCode) {
        String errorMessage;
        errorMessage = "("+errorCode+") ";
        switch (errorCode) {
            case IStickerCenterCallback.SUCCESS:
                errorMessage += "SUCCESS";
                break;
            case IStickerCenterCallback.ERROR_CONTENT_EXISTS:
                errorMessage += "ERROR_CONTENT_EXISTS";
                break;
            case IStickerCenterCallback.ERROR_ALREADY_EXISTS:
                errorMessage += "ERROR_ALREADY_EXISTS";
                break;
            case IStickerCenterCallback.ERROR_CREATE_DIR:
                errorMessage += "ERROR_CREATE_DIR";
                break;
            case IStickerCenterCallback.ERROR_SET_PERMISSION:
                errorMessage += "ERROR_SET_PERMISSION";
                break;
            case IStickerCenterCallback.ERROR_NOT_EXISTS:
                errorMessage += "ERROR_NOT_EXISTS";
                break;
            case IStickerCenterCallback.ERROR_DELETE_DIR:
                errorMessage += "ERROR_DELETE_DIR";
                break;

            case IStickerCenterCallback.ERROR_APK_NOT_EXISTS:
                errorMessage += "ERROR_APK_NOT_EXISTS";
                break;
            case IStickerCenterCallback.ERROR_APK_OPEN_FAIL:
                errorMessage += "ERROR_APK_OPEN_FAIL";
                break;
            case IStickerCenterCallback.ERROR_JSON_NOT_EXISTS:
                errorMessage += "ERROR_JSON_NOT_EXISTS";
                break;
            case IStickerCenterCallback.ERROR_JSON_PARSE_FAIL:
                errorMessage += "ERROR_JSON_PARSE_FAIL";
                break;
            case IStickerCenterCallback.ERROR_JSON_FORMAT_ERROR:
                errorMessage += "ERROR_JSON_FORMAT_ERROR";
                break;
            case IStickerCenterCallback.ERROR_JSON_SECURITY_ERROR:
                errorMessage += "ERROR_JSON_SECURITY_ERROR";
                break;
            case IStickerCenterCallback.ERROR_JSON_NPE:
                errorMessage += "ERROR_JSON_NPE";
                break;
            case IStickerCenterCallback.ERROR_JSON_JSONEXCEPTION:
                errorMessage += "ERROR_JSON_JSONEXCEPTION";
                break;
            case IStickerCenterCallback.ERROR_FILE_LIST_MISMATCH:
                errorMessage += "ERROR_FILE_LIST_MISMATCH";
                break;
            case IStickerCenterCallback.ERROR_FILE_MOVE:
                errorMessage += "ERROR_FILE_MOVE";
                break;
            case IStickerCenterCallback.ERROR_PATH_EMPTY:
                errorMessage += "ERROR_PATH_EMPTY";
                break;
            case IStickerCenterCallback.ERROR_INSTALL_APK_CREATE_ERROR:
                errorMessage += "ERROR_INSTALL_APK_CREATE_ERROR";
                break;
            case IStickerCenterCallback.ERROR_INSTALL_APK_CREATE_IOEXCEPTION:
                errorMessage += "ERROR_INSTALL_APK_CREATE_IOEXCEPTION";
                break;
            case IStickerCenterCallback.ERROR_INSTALL_APK_CREATE_FILE_NOT_FOUND:
                errorMessage += "ERROR_INSTALL_APK_CREATE_FILE_NOT_FOUND";
                break;
            case IStickerCenterCallback.ERROR_CALLBACK_REMOTE_EXCEPTION:
                errorMessage += "ERROR_CALLBACK_REMOTE_EXCEPTION";
                break;
            case IStickerCenterCallback.ERROR_SECURITY_EXCEPTION:
                errorMessage += "ERROR_SECURITY_EXCEPTION";
                break;
            default:
                errorMessage += "UNKNOWN";
                break;
        }
        return errorMessage;
    }

    /**
     * Chooses which attribute, TypeF or TypeD2, the install and delete requests use.
     */
    public enum InstallType
    {
        TYPE_F,
        TYPE_D2
    }

    /**
     * Header fields that queryTypeFStickerJson reads from the provider and buildTypeFStickerJson
     * writes back into the TypeF template; category comes from the EXTRA_1 column.
     */
    public static class TypeFHeaderJSON
    {
        public String title;
        public String version_name;
        public String version_code;
        public String category;
    }

    /**
     * Holder returned by queryTypeFStickerJson; header is always set on a non-null result.
     */
    public static class TypeFStickerJSON
    {
        public TypeFHeaderJSON header;
    }

    /**
     * Returns the first matching image blob from the sticker provider. It returns null when the
     * cursor is null or empty, when the image column is missing, or when the query throws.
     * isTypeD2 only chooses the attribute segment of the URI; isTray chooses between the tray and
     * the preview query.
     */
    public static byte[] getThumbnailFile(Context context, String packageName, boolean isTypeD2, boolean isTray) {
        // Read contents from Sticker Center
        String uri = isTray ?
                (isTypeD2 ?
                        "content://com.samsung.android.stickercenter.provider/sticker/" + typeD2Attribute + "/*"
                            :
                        "content://com.samsung.android.stickercenter.provider/sticker/" + typeFAttribute + "/*"
                )
                    :
                (isTypeD2 ?
                        "content://com.samsung.android.stickercenter.provider/sticker/" + typeD2Attribute +"/" + packageName + "/*" :
                        "content://com.samsung.android.stickercenter.provider/sticker/" + typeFAttribute + "/" + packageName + "/*");

        // The column read here must be among the projected names; otherwise getColumnIndex returns
        // -1 and the blob is not read.
        String column = isTray ? TRAY_ON_IMAGE : PREVIEW_IMAGE;
        Uri uriService = Uri.parse(uri);

        String[] projection = isTray ?
                new String[]{"_ID", "PKG_NAME", TRAY_ON_IMAGE} :
                    new String[]{"_ID", FILE_NAME, PREVIEW_IMAGE};
        // The tray URI covers a whole attribute, so it is filtered by PKG_NAME. The preview URI
        // already names the package, so that query passes no selection.
        String selection =  isTray ? "PKG_NAME=?" : null;
        String[] selectionArgs =  isTray ? new String[]{packageName} : null;
        try {
            byte[] previewContent = null;
            try (Cursor cursor = context.getContentResolver().query(uriService, projection, selection, selectionArgs, null)) {
                if (cursor != null) {
                    if(cursor.getCount() == 0) {
                        Log.e(LOG_TAG, "are lib. Not found " + (isTray?"small":"big") + " preview record for requested id: "+packageName);
                    } else {
                        // Only the first row is used; any further rows are ignored.
                        cursor.moveToFirst();
                        int colIdx = cursor.getColumnIndex(column);
                        if (colIdx >= 0) {
                            previewContent = cursor.getBlob(colIdx);
                        } else {
                            Log.e(LOG_TAG, "are lib. Not found " + (isTray?"small":"big") + " preview Blob index for requested id: "+packageName);
                        }
                    }
                }
            }
            return previewContent;
        } catch (Exception e) {
            // Failures are logged and turned into null, so callers only need a null check.
            Log.e(LOG_TAG, "are lib. Error during request " + (!isTray?"big":"small") + " preview from StickerCenter, Exception " + e.getMessage());
        }
        return null;
    }

    /**
     * Write the given data as a new entry of the zip stream.
     * @param bytes the data to be written
     * @param zipOutputStream where to write the entry
     * @param destPath the entry name, e.g. "folder/foo.txt"
     * @param buffer unused
     */
    private static boolean zipBytesEntry(
            byte[] bytes, ZipOutputStream zipOutputStream,
            String destPath, byte[] buffer) {
        // The declared size equals bytes.length by construction. The entry stays open after the
        // write and is closed by the next putNextEntry or by closeEntry. Returns true on success,
        // and false after printing the stack trace when opening the entry or writing throws.
        ZipEntry zipEntry = new ZipEntry(destPath);
        zipEntry.setSize(bytes.length);
        try {
            zipOutputStream.putNextEntry(zipEntry);
            zipOutputStream.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // ZIP ONLY
    private static void zipRawResourceEntry(
            Context context, ZipOutputStream zos, int sourceId, String destPath, byte[] buffer) {
        // Streams a raw resource into the zip under destPath through zipEntry, and
        // try-with-resources closes the resource stream. Any failure, including an unknown
        // resource id, is only logged, so packing continues without this entry.
        try (InputStream sourceStream = context.getResources().openRawResource(sourceId)){
            zipEntry(sourceStream, zos, destPath, buffer);
        } catch (Exception e) {
            Log.e(LOG_TAG, "are lib. Exception in zipFileResourceStream, message is:" + e.getMessage());
        }
    }

    private static String buildTypeFStickerJson(
            String avatarId, TypeFHeaderJSON headerJSON, StringBuilder stringBuilder) {
        // For avatar id a.b.c and version code 7 this gives a.b.c_7_type_f_md_png_1.png. It
        // becomes the last element of the original list, with no preview/ prefix.
        String previewFileName = String.format("%s_%s_type_f_md_png_1.png", avatarId, headerJSON.version_code);

        // These three preview paths match the entry names that zipTypeFPreviews writes under
        // assets/preview/, because packageStickerSyncTypeF passes the same package name and
        // version code to both.
        String alongSideSImagePath = "preview/"+String.format("%s_%s_type_f_sm_png_1.png", avatarId, headerJSON.version_code);
        String trayIconTypeFImagePathName = "preview/"+String.format("%s_%s_type_f_title_icon_png.png", avatarId, headerJSON.version_code);
        String trayOnImagePath = "preview/"+String.format("%s_%s_type_f_tray_icon_on.png", avatarId, headerJSON.version_code);

        // Appended without a trailing comma because each earlier appendOriginalEntry call ends its
        // entry with ",\n"; this element closes the list, so the JSON array is well formed.
        stringBuilder.append("\t\t  \"" + previewFileName + "\"");

        // Text fields from the provider pass through escapeJson. Both sticker_version and
        // version_name take headerJSON.version_name.
        return String.format(stickerJsonTypeFTemplate,
                escapeJson(headerJSON.version_name), escapeJson(headerJSON.title), avatarId,
                escapeJson(headerJSON.version_code), escapeJson(headerJSON.version_name),
                escapeJson(headerJSON.category),
                trayIconTypeFImagePathName, trayOnImagePath, alongSideSImagePath,
                stringBuilder.toString()
        );
    }

    /**
     * Backslashes are doubled before quotes are escaped; in the other order, the backslash added
     * for each quote would be doubled as well. Example: a"b\ becomes a\"b\\. Null passes through
     * unchanged, and String.format then prints it as null.
     */
    private static String escapeJson(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Writes four TypeD2 preview images under dirPath: the provider's big preview twice, as the
     * small-size and title-icon names, and the tray blob twice, as tray-on and tray-off. A missing
     * blob or a failed entry returns false at once and leaves later entries unwritten; the caller
     * then abandons the package. avatarName is the full package name, and getThumbnailFile uses it
     * both in the URI and as the PKG_NAME filter.
     */
    private static boolean zipTypeDPreviews(
        Context context, ZipOutputStream zipOutputStream, String dirPath, byte[] buffer,
        String avatarName) {
        String trayOnImagePathName = String.format(preview_typeD2_tray_icon_on, avatarName);
        String trayOffImagePathName = String.format(preview_typeD2_tray_icon_off, avatarName);
        String alongSideSImagePathName = String.format(preview_typeD2_sm_png_1, avatarName);
        String trayIconTypeDImagePathName = String.format(preview_typeD2_title_icon, avatarName);
        byte[] pngContent;
        // isTypeD2 = true and isTray = false, so this reads PREVIEW_IMAGE from the
        // package-specific TypeD2 URI.
        pngContent = getThumbnailFile(context, avatarName, true, false);
        if (pngContent != null) {
            if (!zipBytesEntry(pngContent, zipOutputStream, dirPath + alongSideSImagePathName, buffer)) {
                Log.e(LOG_TAG, "are lib. failed to pack "+dirPath + alongSideSImagePathName);
                return false;
            }
            if (!zipBytesEntry(pngContent, zipOutputStream, dirPath + trayIconTypeDImagePathName, buffer)) {
                Log.e(LOG_TAG, "are lib. failed to pack "+dirPath +trayIconTypeDImagePathName);
                return false;
            }
        } else {
            Log.e(LOG_TAG, "are lib. failed to access big BLOB");
            return false;
        }
        // isTray = true reads TRAY_ON_IMAGE from the TypeD2 attribute URI, filtered by package
        // name.
        pngContent = getThumbnailFile(context, avatarName, true, true);
        if (pngContent != null) {
            if (!zipBytesEntry(pngContent, zipOutputStream, dirPath + trayOnImagePathName, buffer)) {
                Log.e(LOG_TAG, "are lib. failed to pack "+dirPath + trayOnImagePathName);
                return false;
            }
            if (!zipBytesEntry(pngContent, zipOutputStream, dirPath + trayOffImagePathName, buffer)) {
                Log.e(LOG_TAG, "are lib. failed to pack "+dirPath + trayOffImagePathName);
                return false;
            }
        } else {
            Log.e(LOG_TAG, "are lib. failed to access small BLOB");
            return false;
        }
        return true;
    }
    /**
     * Unlike the TypeD2 version, a missing tray or preview blob is skipped without failing, so a
     * TypeF package may lack those entries. Only a failed zip write or an exception returns false.
     * version must be the version code that buildTypeFStickerJson uses, so the JSON paths name
     * these entries.
     */
    private static boolean zipTypeFPreviews(
        Context context, ZipOutputStream zipOutputStream, String dirPath, String version, byte[] buffer,
        String avatarName) {
        String xplusImagePathName = String.format("%s_%s_type_f_sm_png_1.png", avatarName, version);
        String typeFImagePathName = String.format("%s_%s_type_f_title_icon_png.png", avatarName, version);
        String trayIconTypeFImagePathName = String.format("%s_%s_type_f_tray_icon_on.png", avatarName, version);
        byte[] pngContent;
        try {
            // isTypeD2 = false and isTray = true: the tray-on image, stored under the tray-icon
            // name.
            pngContent = getThumbnailFile(context, avatarName, false, true);
            if (pngContent != null) {
                if (!zipBytesEntry(pngContent, zipOutputStream, dirPath + trayIconTypeFImagePathName, buffer)) {
                    Log.e(LOG_TAG, "are lib. failed to pack "+dirPath + trayIconTypeFImagePathName);
                    return false;
                }
            }
            // The big preview is stored twice, under the small-size name and the title-icon name.
            pngContent = getThumbnailFile(context, avatarName, false, false);
            if (pngContent != null) {
                if (!zipBytesEntry(pngContent, zipOutputStream, dirPath + xplusImagePathName, buffer)) {
                    Log.e(LOG_TAG, "are lib. failed to pack "+dirPath + xplusImagePathName);
                    return false;
                }
                if (!zipBytesEntry(pngContent, zipOutputStream, dirPath + typeFImagePathName, buffer)) {
                    Log.e(LOG_TAG, "are lib. failed to pack "+dirPath +typeFImagePathName);
                    return false;
                }
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "are lib. Exception during saving preview to stickerF, msg: " + ex.getMessage());
            return false;
        }
        return true;
    }

    // ZIP ONLY
    private static void zipTypeD2AvatarFiles(
        Context context, ZipOutputStream zipOutputStream, String avatarName,
        StringBuilder originalBuilder, byte[] buffer) {
        // Packs the avatar folder's frame and its sticker.json, then the top-level
        // assets/sticker.json. The original list must already hold the timestamp and model
        // entries, each ending in a comma, because the two entries appended here close the list.
        // The list is then fixed inside the top-level JSON, so this must run after every other
        // asset has been packed.
        String trayOnImagePathName = String.format(preview_typeD2_tray_icon_on, avatarName);
        String trayOffImagePathName = String.format(preview_typeD2_tray_icon_off, avatarName);
        String alongSideSImagePathName = String.format(preview_typeD2_sm_png_1, avatarName);

        // Keeps only the text after the last dot: a.b.c gives avatar_c, and a name without a dot
        // stays whole because lastIndexOf returns -1. The result matches the folder
        // packageStickerSync already uses, so the frame lands beside the model folders.
        String avatarNameOnly = "avatar_"+avatarName.substring(avatarName.lastIndexOf(".")+1);
        String basePath = "assets/" + avatarNameOnly + "/";

        // The frame entry ends with a comma and the sticker.json entry does not, which makes
        // sticker.json the last array element.
        originalBuilder.append("\t\t  \"" + avatarNameOnly + "/overlay_frame_0/frame_0.png" + "\",\n" );
        originalBuilder.append("\t\t  \"" + avatarNameOnly + "/sticker.json\"\n");

        // Directory entry for the frame folder; zipEntry opens the frame file's own entry
        // afterwards.
        zipMakeEmptyEntry(zipOutputStream, basePath+"overlay_frame_0/");

        zipFrameZeroResource(context,
                zipOutputStream, basePath+"overlay_frame_0/frame_0.png",
                buffer);
        // When the light resource cannot be read, readLightJson returns an empty string and the
        // light field is left without a value.
        String typeD2StickerJson = String.format(
                typeD2_assets_sticker_json, avatarNameOnly, readLightJson(context));

        zipFileFromStringStream(
                zipOutputStream,
                typeD2StickerJson, basePath + "sticker.json", buffer);

        // Title and package_name both take the full package name; originalBuilder is formatted
        // through its toString.
        String stickerJSON = String.format(sticker_json_typeD2,
            avatarName, avatarName, trayOnImagePathName,
                trayOffImagePathName, alongSideSImagePathName, originalBuilder
        );
        zipFileFromStringStream(
            zipOutputStream,
            stickerJSON, "assets/sticker.json", buffer
        );
    }

    /**
     * Reads the raw light resource with one read call into a buffer of available() bytes and
     * decodes it as UTF-8. An IOException is logged and yields an empty string, which
     * zipTypeD2AvatarFiles inserts unquoted.
     */
    @SuppressLint("NewApi")
    private static String readLightJson(Context context) {
        String jsonLightData;
        int byteCount;
        try {
            InputStream is = context.getResources().openRawResource(R.raw.type_d2_light_lib);
            byte[] buffer = new byte[is.available()];
            byteCount = is.read(buffer);
            if (byteCount < 0) {
                Log.e(LOG_TAG, "are lib. Error at getLightJson, read less than 0 bytes");
            }
            is.close();
            jsonLightData = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(LOG_TAG, "are lib. Exception in getLightJson, message is:" + e.getMessage());
            jsonLightData = "";
        }
        return jsonLightData;
    }

    /**
     * Depth-first walk that appends the absolute path of every non-directory beneath folder;
     * directories themselves are not listed. A folder whose listing returns null, such as an
     * unreadable one, adds nothing. fileList is appended to, never cleared.
     */
    public static void enumFolderToStringList(File folder, List<String> fileList) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File resource : files) {
                if (resource.isDirectory()) {
                    enumFolderToStringList(resource, fileList);
                } else {
                    fileList.add(resource.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Repacks an installed TypeD2 sticker into a zip written to the given Uri.
     * The reference frame is packed into its own folder next to the model folders:
     * overlay_frame_0/frame_0.png
     * <p>
     * A sticker.json is packed for the avatar folder and another one into the assets folder.
     *
     * @param packageName sticker package name
     * @return success of repack
     */
    public boolean packageStickerSync(Context context, String packageName, Uri outFileUri) {
        // Absolute paths of every file under the installed avatar folder; only those inside a
        // model folder end up packed.
        List<String> fileSet = new ArrayList<>();

        // For package a.b.c this gives c, so the installed folder is <TypeD2
        // root>/a.b.c/assets/avatar_c.
        String avatarName = packageName.substring(packageName.lastIndexOf(".") + 1);

        String avatarPath = typeDInstallPath + File.separator +
                packageName + File.separator + "assets" + File.separator + "avatar_"+avatarName;

        File folder = new File(avatarPath);
        // A missing or non-directory avatar folder returns false before the output file is
        // created.
        if (folder.isDirectory()) {
            enumFolderToStringList(folder, fileSet);
            String packBasePath = "assets/avatar_"+avatarName+"/";
            String srcPathOptimized = packBasePath + Model3DOptimizedFolder + "/";
            String srcPathNotOptimized = packBasePath + Model3DFolder + "/";
            StringBuilder originalBuilder = new StringBuilder();
            // Only the Uri's path is used, so the output is opened as a local file;
            // try-with-resources closes it even when packing returns early.
            try (
                    FileOutputStream fos = new FileOutputStream(outFileUri.getPath())
            ) {
                // One buffer is shared by every zip helper below. Entries are written in this
                // order: three directory entries, the timestamp, the previews, the model files,
                // and finally the avatar frame and JSON files.
                byte[] buffer = new byte[ZIP_BUFFER];

                ZipOutputStream zipOutputStream = new ZipOutputStream(
                        new BufferedOutputStream(fos)
                );
                zipOutputStream.setLevel(ZIP_LEVEL_FASTEST);

                // ZIP ONLY
                zipMakeEmptyEntry(zipOutputStream, srcPathNotOptimized);
                zipMakeEmptyEntry(zipOutputStream, srcPathOptimized);
                zipMakeEmptyEntry(zipOutputStream, packBasePath);

                // ZIP ONLY
                zipExportTimestamp(zipOutputStream, buffer);
                // The timestamp becomes the first element of the original list, as exported.txt.
                appendOriginalEntry(originalBuilder, ExportTimestampFileName);

                // Lowercase copies of the folder names let the match below ignore case in
                // installed paths.
                String selectedPreviewFolder = "assets/preview/";
                String folderPathLower = Model3DOptimizedFolder.toLowerCase();
                String folderPathLower3DAvatar01 = Model3DFolder.toLowerCase();

                // The full package name, not the short avatar name, is passed, so the provider
                // lookup and the preview file names both use it. On failure the zip stream is
                // closed and false returned.
                boolean zipWritingResult = zipTypeDPreviews(context, zipOutputStream, selectedPreviewFolder, buffer, packageName);
                if (!zipWritingResult) {
                    Log.e(LOG_TAG, "are lib. Failed to zip screenshots.");
                    zipOutputStream.close();
                    return false;
                }

                // ZIP ONLY
                for (String item : fileSet) {
                    File file = new File(item);
                    String addedRecord = "";
                    String itemLowerCase = item.toLowerCase();
                    // The optimized name is tested first because 3d_avatar_0 is a prefix of
                    // 3d_avatar_0_optimized, so every optimized path would also pass the second
                    // test. zipFileStream keeps only the file name, so nested files are flattened
                    // into the model folder. Files in neither folder are not packed, and
                    // appendOriginalEntry skips their empty record.
                    if (-1 != itemLowerCase.indexOf(folderPathLower)) {
                        addedRecord = zipFileStream(
                                zipOutputStream,
                                file, srcPathOptimized, buffer);
                    } else if (-1 != itemLowerCase.indexOf(folderPathLower3DAvatar01)) {
                        addedRecord = zipFileStream(
                                zipOutputStream,
                                file, srcPathNotOptimized, buffer);
                    }
                    appendOriginalEntry(originalBuilder,addedRecord);
                }

                // ZIP ONLY
                zipTypeD2AvatarFiles(context, zipOutputStream, packageName, originalBuilder, buffer);

                // closeEntry ends the last open entry and close writes the zip's central
                // directory; an IOException here returns false. Earlier exceptions, including the
                // RuntimeException from zipFileFromStringStream, reach the outer catch instead.
                try {
                    Log.d(LOG_TAG, "are lib. close streams.");
                    zipOutputStream.closeEntry();
                    zipOutputStream.flush();
                    zipOutputStream.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "are lib. Exception in zip flush routine, message is:" + e.getMessage());
                    return false;
                }
                return true;
            } catch (Exception ex) {
                Log.e(LOG_TAG, "are lib. Error during repack routine: "+ex.getMessage());
            }
        } else {
            Log.e(LOG_TAG, "are lib. Requested folder for repack is not a directory! '"+folder+"'");
        }
        return false;
    }

    /**
     * Repacks an installed TypeF sticker into a zip written to the given Uri.
     *
     * @param packageName sticker package name
     * @return success of repack
     */
    @SuppressLint("NewApi")
    public boolean packageStickerSyncTypeF(Context context, String packageName, Uri outFileUri) {
        // Installed TypeF layout used here: assets/1 holds the files packed as originals, and the
        // assets folder itself holds a representative PNG. For package a.b.c, originalPath is
        // <TypeF root>/a.b.c/assets/1.
        String assetsPath = typeFInstallPath + File.separator +
                packageName + File.separator + "assets" + File.separator;
        String originalPath = assetsPath + "1";

        File folder = new File(originalPath);
        List<String> fileSet = new ArrayList<>();
        if (folder.isDirectory()) {
            enumFolderToStringList(folder, fileSet);
            File assetsFolder = new File(assetsPath);
            if (assetsFolder.isDirectory()) {
                File[] files = assetsFolder.listFiles();
                // requireNonNull throws NullPointerException if the listing fails; this happens
                // before the try block, so the exception goes to the caller.
                Objects.requireNonNull(files);
                // first PNG directly inside the assets folder
                String pngPath = "";
                // Takes the first .png in listing order, which File.listFiles does not guarantee
                // to be sorted; the suffix match is case-sensitive.
                for (File resource : files) {
                    if (resource.getName().endsWith(".png")) {
                        pngPath = resource.getAbsolutePath();
                        break;
                    }
                }
                // Stops with false unless a PNG was found and its path names an existing file.
                if (!new File(pngPath).exists()) {
                    Log.e(LOG_TAG, "are lib. Cannot find PNG res. Path: '" + pngPath + "'");
                    return false;
                }
                // Metadata comes from the provider. null means no row or a missing column, and
                // then nothing is written.
                TypeFStickerJSON stickerJson = queryTypeFStickerJson(context, assetsPath + "sticker.json", packageName);
                if (stickerJson == null) {
                    Log.e(LOG_TAG, "are lib. Cannot read sticker JSON data.");
                    return false;
                }
                // Only the Uri's path is used, so the output is opened as a local file.
                String outputPath = outFileUri.getPath();
                StringBuilder originalBuilder = new StringBuilder();
                try (
                        FileOutputStream fos = new FileOutputStream(outputPath)
                ) {
                    byte[] buffer = new byte[ZIP_BUFFER];

                    ZipOutputStream zipOutputStream = new ZipOutputStream(
                            new BufferedOutputStream(fos)
                    );
                    zipOutputStream.setLevel(ZIP_LEVEL_FASTEST);

                    // ZIP ONLY
                    zipMakeEmptyEntry(zipOutputStream, "assets/");
                    zipMakeEmptyEntry(zipOutputStream, "assets/1/");
                    zipMakeEmptyEntry(zipOutputStream, "assets/preview/");

                    // Previews are written before the timestamp here, the reverse of the TypeD2
                    // order. version_code ties their names to the paths that buildTypeFStickerJson
                    // writes.
                    if (!zipTypeFPreviews(context, zipOutputStream, "assets/preview/",
                            stickerJson.header.version_code, buffer, packageName)) {
                        Log.e(LOG_TAG, "are lib. Failed to zip screenshots.");
                        zipOutputStream.close();
                        return false;
                    }

                    // ZIP ONLY
                    zipExportTimestamp(zipOutputStream, buffer);
                    appendOriginalEntry(originalBuilder, ExportTimestampFileName);

                    // Every file from assets/1 is flattened into assets/1/ and listed in the
                    // original list as 1/<name>.
                    for (String item : fileSet) {
                        appendOriginalEntry(originalBuilder,
                                zipFileStream(zipOutputStream, new File(item), "assets/1/", buffer));
                    }

                    // The representative PNG goes to the assets root under its own name and is not
                    // added to the original list.
                    zipFileStream(zipOutputStream, new File(pngPath), "assets/", buffer);
                    zipFileFromStringStream(zipOutputStream,
                            buildTypeFStickerJson(packageName, stickerJson.header, originalBuilder),
                            "assets/sticker.json", buffer);
                    appendOriginalEntry(originalBuilder, "assets/sticker.json");

                    // Same close sequence as the TypeD2 path: closeEntry, flush and close, with an
                    // IOException returning false.
                    try {
                        Log.d(LOG_TAG, "are lib. close streams.");
                        zipOutputStream.closeEntry();
                        zipOutputStream.flush();
                        zipOutputStream.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "are lib. Exception in zip flush routine, message is:" + e.getMessage());
                        return false;
                    }
                    return true;
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "are lib. Error during repack routine: "+ex.getMessage());
                }
            } else {
                Log.e(LOG_TAG, "are lib. Cannot PNG path not a Folder. Path: '" + assetsPath + "'");
            }
        } else {
            Log.e(LOG_TAG, "are lib. Requested folder for repack is not a directory! '"+folder+"'");
        }
        return false;
    }

    // Adds a zipped entry, relative to the assets folder, to the "original" file list.
    private static void appendOriginalEntry(StringBuilder originalBuilder, String zippedEntry) {
        // An empty name means zipFileStream could not open the source, or the file matched no
        // model folder, so nothing is listed. Otherwise every "assets/" occurrence is removed and
        // a trailing comma is added: assets/avatar_c/3D_avatar_0/x.bin becomes
        // "avatar_c/3D_avatar_0/x.bin",.
        if (!zippedEntry.isEmpty()) {
            String entry = zippedEntry.replace("assets/", "");
            originalBuilder.append("\t\t  \"" + entry + "\",\n" );
        }
    }

    /**
     * Reads one provider row from the TypeF URI, filtered by PKG_NAME, and copies CONTENT_NAME to
     * title, EXTRA_1 to category, and VERSION_CODE and VERSION_NAME to the version fields. A null
     * cursor, no rows, any of those four columns missing, or an exception returns null. A non-null
     * result has therefore read every header field, though a column value itself may be null.
     */
    @SuppressLint("NewApi")
    private static TypeFStickerJSON queryTypeFStickerJson(
            Context context,
            String stickerJsonFileNameUri, String packageName) {
        String[] projection = new String[]{
            "_ID",
            "PKG_NAME",
            "CP_NAME",
            "CONTENT_NAME",
            "VERSION_CODE",
            "VERSION_NAME",
            "EXTRA_1",
            "EXTRA_2",
            "EXTRA_3",
        };
        String[] selectionArgs = {packageName};
        TypeFStickerJSON result = new TypeFStickerJSON();

        result.header = new TypeFHeaderJSON();

        try {
            Uri uri = Uri.parse("content://com.samsung.android.stickercenter.provider/sticker/TypeF/*");
            try(Cursor cursor = context.getContentResolver().query(
                    uri, projection,
                    "PKG_NAME=?", selectionArgs, null))
            {
                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        Log.e(LOG_TAG, "are lib. Not found Sticker JSON data for requested package: " + packageName);
                        return null;
                    } else {
                        int colId;

                        // With several matching rows, only the first is used.
                        cursor.moveToFirst();
                        colId = cursor.getColumnIndex("CONTENT_NAME");
                        if (colId >= 0) {
                            result.header.title = cursor.getString(colId);
                        } else {
                            Log.e(LOG_TAG, "are lib. Not found index for requested CONTENT_NAME");
                            return null;
                        }
                        colId = cursor.getColumnIndex("EXTRA_1");
                        if (colId >= 0) {
                            result.header.category = cursor.getString(colId);
                        } else {
                            Log.e(LOG_TAG, "are lib. Not found index for requested FIELD_EXTRA_CATEGORY_CODE");
                            return null;
                        }
                        colId = cursor.getColumnIndex("VERSION_CODE");
                        if (colId >= 0) {
                            result.header.version_code = cursor.getString(colId);
                        } else {
                            Log.e(LOG_TAG, "are lib. Not found index for requested FIELD_VERSION_CODE");
                            return null;
                        }
                        colId = cursor.getColumnIndex("VERSION_NAME");
                        if (colId >= 0) {
                            result.header.version_name = cursor.getString(colId);
                        } else {
                            Log.e(LOG_TAG, "are lib. Not found index for requested FIELD_VERSION_NAME");
                            return null;
                        }
                    }
                } else {
                    Log.e(LOG_TAG, "are lib. No cursor for Sticker JSON data of package: " + packageName);
                    return null;
                }
            }

        } catch (Exception ex) {
            Log.e(LOG_TAG, "are lib. Error during request Sticker JSON data from StickerCenter, Exception " + ex.getMessage());
            return null;
        }

        return result;
    }

    // ZIP ONLY
    @SuppressLint("NewApi")
    private static void zipExportTimestamp(ZipOutputStream zipOutputStream, byte[] buffer) {
        // Formats as yyyy-MM-dd'T'HH:mm:ss.SSSZ in UTC, so the offset always prints as +0000;
        // Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strTimeStamp = sdf.format(new Date());
        // Written as assets/exported.txt. zipFileFromStringStream throws RuntimeException on
        // failure, which the packaging methods' outer catch turns into false.
        zipFileFromStringStream(zipOutputStream, strTimeStamp,
                ExportTimestampFileName, buffer);
    }

    /**
     * Packs screenshots saved on disk instead of provider blobs. path + screenshot_big.png becomes
     * the small-size and title-icon previews, and path + screenshot_small.png becomes tray-on and
     * tray-off, all under dirPath with the same TypeD2 names as zipTypeDPreviews. path must end
     * with a separator, as the result of getStickerZipThumbnailFolderPath does. Missing files are
     * skipped silently.
     */
    public static void zipSaveScreenshotsTypeD2(
            ZipOutputStream zipOutputStream, String path, String dirPath, byte[] buffer,
            String avatarName) {
        String trayOnImagePathName = String.format(preview_typeD2_tray_icon_on, avatarName);
        String trayOffImagePathName = String.format(preview_typeD2_tray_icon_off, avatarName);
        String alongSideSImagePathName = String.format(preview_typeD2_sm_png_1, avatarName);
        String trayIconTypeDImagePathName = String.format(preview_typeD2_title_icon, avatarName);
        String filePathAndName = path + AvatarBigScreenshotName;
        File fileImage = new File(filePathAndName);
        if (fileImage.exists()) {
            zipFileStream(zipOutputStream, fileImage, dirPath, buffer, alongSideSImagePathName);
            zipFileStream(zipOutputStream, fileImage, dirPath, buffer, trayIconTypeDImagePathName);
        }
        filePathAndName = path + AvatarSmallScreenshotName;
        fileImage = new File(filePathAndName);
        if (fileImage.exists()) {
            zipFileStream(zipOutputStream, fileImage, dirPath, buffer, trayOnImagePathName);
            zipFileStream(zipOutputStream, fileImage, dirPath, buffer, trayOffImagePathName);
        }
    }

    /**
     * zipFileStream
     *
     * @param destinationDirAndFileName (destination folder inside the zip)
     */
    public static String zipFileStream(
        ZipOutputStream zos, File sourceFileObject, String destinationDirAndFileName,
        byte[] buffer) {
        // Delegates with an empty fileName, so the entry keeps the source file's own name.
        return zipFileStream(zos, sourceFileObject, destinationDirAndFileName, buffer, "");
    }

    /**
     * zipFileStream
     *
     * @param destinationDirAndFileName (destination folder inside the zip)
     */
    public static String zipFileStream(
            ZipOutputStream zos, File sourceFileObject, String destinationDirAndFileName, byte[] buffer,
            String fileName) {
        // Returns the chosen entry name, or an empty string when the source cannot be opened,
        // since the name is set only after the stream opens; a later failure inside zipEntry still
        // returns the name. The destination is a folder prefix and must end with "/". A source
        // ending in sceneConfig.txt is always stored as sceneConfig.json, overriding fileName.
        // Example: /x/3D_avatar_0/mesh.bin with prefix assets/avatar_c/3D_avatar_0/ gives
        // assets/avatar_c/3D_avatar_0/mesh.bin.
        String zipEntryName = "";
        try (FileInputStream fis = new FileInputStream(sourceFileObject)) {
            String sourceFileName = sourceFileObject.getAbsolutePath();

            if(sourceFileName.endsWith("sceneConfig.txt")) {
                zipEntryName = destinationDirAndFileName + "sceneConfig.json";
            } else if (TextUtils.isEmpty(fileName)) {
                zipEntryName = destinationDirAndFileName +
                        sourceFileName.substring(sourceFileName.lastIndexOf("/") + 1);
            } else {
                zipEntryName = destinationDirAndFileName + fileName;
            }

            zipEntry(fis, zos, zipEntryName, buffer);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in zipFileStream, message is:" + e.getMessage());
        }
        return zipEntryName;
    }

    /**
     * zipEntry
     *
     * @param destProtectedAssetsDirAndFileName (path with protected asset name dir + file name)
     */
    public static void zipEntry(
            InputStream sourceStream, ZipOutputStream zos, String destProtectedAssetsDirAndFileName,
            byte[] buffer) throws IOException {
        // Opening the entry through zipMakeEmptyEntry implicitly closes whatever entry was open
        // before, so callers never need closeEntry between entries. The loop copies at most
        // ZIP_BUFFER bytes per pass through buffer, and closing the buffered wrapper also closes
        // sourceStream.
        zipMakeEmptyEntry(zos, destProtectedAssetsDirAndFileName);
        BufferedInputStream in = new BufferedInputStream(sourceStream, ZIP_BUFFER);
        int len;
        while ((len = in.read(buffer, 0, ZIP_BUFFER)) != -1) {
            zos.write(buffer, 0, len);
        }
        in.close();
    }

    /**
     * zipFileFromStringStream
     *
     * @param destProtectedAssetsDirAndFileName (path with protected asset name dir + file name)
     */
    @SuppressLint("NewApi")
    public static void zipFileFromStringStream(
            ZipOutputStream zipOutputStream, String inputContent, String destProtectedAssetsDirAndFileName,
            byte[] buffer) {
        // Content is encoded as UTF-8 before streaming. Unlike the other helpers, a failure here
        // is rethrown as RuntimeException, so a packaging method stops instead of producing a
        // package without this file.
        try (InputStream is = new ByteArrayInputStream(inputContent.getBytes(StandardCharsets.UTF_8))
        ) {
            zipEntry(is, zipOutputStream, destProtectedAssetsDirAndFileName, buffer);
        } catch (Exception e) {
            Log.e(LOG_TAG, "are lib. Exception in zipFileFromStringStream, message is:" + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public static void zipMakeEmptyEntry(ZipOutputStream zipOutputStream, String entryName) {
        // A name ending in "/" is stored as a directory entry. Any exception from putNextEntry,
        // such as a duplicate entry name, is logged and not rethrown.
        ZipEntry zipEntry = new ZipEntry(entryName);
        try {
            zipOutputStream.putNextEntry(zipEntry);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Exception in zipMakeEmptyEntry, message is:" + ex.getMessage());
        }
    }

    /**
     * Folder of saved avatar screenshots under the app's private files directory. It ends in a
     * separator so zipSaveScreenshotsTypeD2 can append file names directly; for files directory /f
     * the result is /f/AvatarSaveTest_HQ/Screenshot/.
     */
    public static String getStickerZipThumbnailFolderPath(Context context) {
        return context.getFilesDir() + File.separator +
                AvatarSaveTmpFolder + "/" + "Screenshot/";
    }

    /**
     * Packs the bundled frame_0_lib raw resource at frameResourcePath. zipRawResourceEntry only
     * logs failures, so packing continues without the frame.
     */
    public static void zipFrameZeroResource(
        Context context, ZipOutputStream zipOutputStream, String frameResourcePath,
        byte[] buffer) {
        zipRawResourceEntry(context, zipOutputStream,
            R.raw.frame_0_lib, frameResourcePath,
            buffer);
    }
}
