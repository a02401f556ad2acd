/*
 * Static helpers for the downloader. They cover file work (saving objects as JSON with Gson,
 * creating and recursively deleting directories, listing files as RxJava Flowables, extracting zip
 * archives), reading JSON text from assets or the file system, and device queries for model, MCC,
 * MNC, connectivity, country and content URI sharing. The region checks read the platform country
 * code first, and isNetworkPermissionEnabled then consults SharedPreferencesHelper. Most failures
 * are logged and turned into a default value, while unzip and the two JSON readers turn I/O errors
 * into runtime exceptions.
 */
package com.samsung.android.aremoji.network.downloader.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import io.reactivex.Flowable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.gson.Gson;

import org.json.JSONObject;

public class Util {
    private static final String TAG = "Util";
    /**
     * Read buffer for unzip, 100 * 1024 = 102400 bytes, allocated once per call and reused for
     * every entry.
     */
    private static final int BUFFER_SIZE = 100 * 1024;

    /**
     * Serialization and write errors are both logged and swallowed, so callers get no failure
     * signal; the text is encoded with the platform default charset.
     */
    public static void saveToJsonFile(Object object, String jsonFilePath) {
        Gson mapper = new Gson();
        String jsonString = mapper.toJson(object);

        try (FileOutputStream output = new FileOutputStream(jsonFilePath)) {
            output.write(jsonString.getBytes(Charset.defaultCharset()));
        } catch (Exception e) {
            Log.w(TAG, "saveToJsonFile : fail to save json file = " + e);
        }
    }

    /**
     * Creates a single directory level with mkdir, so the parent must already exist; with
     * forceCreation an existing directory is deleted recursively and recreated empty, and
     * otherwise it is left as is.
     */
    public static void makeDirectory(String dirPath, boolean forceCreation) {
        File dir = new File(dirPath);

        if (dir.exists()) {
            if (forceCreation) {
                deleteDirectory(dirPath);
                if (!dir.mkdir()) {
                    Log.e(TAG, "makeDirectory: directory was not created");
                }
            }
        } else {
            if (!dir.mkdir()) {
                Log.e(TAG, "makeDirectory: directory was not created");
            }
        }
    }

    public static void deleteDirectory(String dirPath) {
        deleteDirectory(new File(dirPath));
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory; each failed delete
     * is logged and deletion continues with the remaining entries.
     */
    public static void deleteDirectory(File dirPath) {
        // Runs only for an existing directory; a null, missing or plain-file path is only logged,
        // so passing a file deletes nothing.
        if (null != dirPath && dirPath.exists() && dirPath.isDirectory()) {
            File[] child = dirPath.listFiles();
            if (child != null)
                for (File file : child) {
                    if (file.isDirectory())
                        deleteDirectory(file);
                    else {
                        if (!file.delete()) {
                            Log.e(TAG, "deleteDirectory: file was not deleted");
                        }
                    }
                }
            if (!dirPath.delete()) {
                Log.e(TAG, "deleteDirectory: directory was not deleted");
            }

        } else
            Log.w(TAG, "deleteDirectory : fail to delete directory = " + dirPath);
    }

    public static Flowable<File> searchJsonFiles(String searchPath) {
        // listFiles gives null for a missing path or a non-directory, and that case maps to
        // Flowable.empty() rather than a null result.
        File[] found = new File(searchPath).listFiles((dir, name) -> isJsonFile(dir, name));
        if (found == null) {
            return Flowable.empty();
        } else {
            return Flowable.fromArray(found);
        }
    }

    /**
     * Lists direct children only, with no filter or recursion; as with searchJsonFiles, a missing
     * or unreadable path gives an empty Flowable.
     */
    public static Flowable<File> searchFiles(String searchPath) {
        File[] found = new File(searchPath).listFiles();
        if (found == null) {
            return Flowable.empty();
        } else {
            return Flowable.fromArray(found);
        }
    }

    /**
     * Extracts every file entry of zipFile under targetDirectory and creates parent directories on
     * demand, since directory entries are skipped. A failed directory creation returns early and
     * leaves the entries already extracted in place. An IOException is logged and rethrown as a
     * RuntimeException with no message or cause.
     */
    public static void unzip(File zipFile, File targetDirectory) {
        Log.d(TAG, "======= [Start] unzip : zipFile = " + zipFile + ", destination = " + targetDirectory + " =======");
        long startTime = System.currentTimeMillis();

        if (!targetDirectory.exists()) {
            if (!targetDirectory.mkdirs()) {
                Log.e(TAG, "unzip: destination directory was not created");
                return;
            }
        }

        byte[] buffer = new byte[BUFFER_SIZE];

        try (FileInputStream fis = new FileInputStream(zipFile); ZipInputStream zis = new ZipInputStream(fis)) {
            ZipEntry zentry = zis.getNextEntry();

            while (zentry != null) {
                if (zentry.isDirectory()) {
                    zentry = zis.getNextEntry();
                    continue;
                }

                File newFile = new File(targetDirectory, zentry.getName());
                // Skip entries whose path would leave the target directory
                if (!newFile.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
                    Log.w(TAG, "unzip: skipping entry outside destination = " + zentry.getName());
                    zis.closeEntry();
                    zentry = zis.getNextEntry();
                    continue;
                }
                File newDir = new File(newFile.getParent());
                if (!newDir.exists()) {
                    if (!newDir.mkdirs()) {
                        Log.e(TAG, "unzip: directory was not created");
                        return;
                    }
                }

                // Copies the current entry in buffer-sized chunks; zis.read returns -1 at the end
                // of this entry, not of the archive, so the loop stops once per entry.
                try (FileOutputStream fos = new FileOutputStream(newFile)) {
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                }
                zis.closeEntry();
                zentry = zis.getNextEntry();
            }
        } catch (IOException e) {
            Log.e(TAG, "Unzip error - IOException occurred : " + e.getMessage());
            throw new RuntimeException();
        }

        long duration = System.currentTimeMillis() - startTime;
        Log.d(TAG, "======= [End] unzip - time : " + duration + "ms =======");        
    }

    private static boolean isJsonFile(File dir, String name) {
        // Matches any name ending in json, with or without a dot, so both data.json and a name
        // like xjson are accepted.
        return name.endsWith("json");
    }

    /**
     * AssetManager.list gives an empty array for a plain asset file, so only a directory with at
     * least one entry returns true.
     */
    public static boolean isAssetDirectory(Context context, String fileName) {
        return getAssetFiles(context, fileName).length > 0;
    }

    public static String[] getAssetFiles(Context context, String fileName) {
        try {
            // A null from list is replaced by an empty array, and an IOException also yields an
            // empty array after logging, so callers never receive null.
            return Optional.ofNullable(context.getResources().getAssets().list(fileName)).orElse(new String[0]);
        } catch (IOException e) {
            Log.w(TAG, "getAssetFiles : error to get files in asset = " + e);
        }

        return new String[0];
    }

    /**
     * Reads video_maker/controller_version.json from assets and returns its integer version field;
     * a missing asset, malformed JSON or a missing field all yield -1.
     */
    public static int getControllerVersion(Context context) {
        try {
            String controllerJsonData = getAssetJsonData(context, Constants.VIDEO_MAKER_FOLDER
                    + "/" + Constants.VIDEO_MAKER_CONTROLLER_VERSION_JSON);
            JSONObject jsonObject = new JSONObject(controllerJsonData);
            return jsonObject.getInt("version");
        } catch (Exception e) {
            Log.w(TAG, "getControllerVersion : failed to get controller json data. = " + e);
        }
        return -1;
    }

    public static String getAssetJsonData(Context context, String dataPath) {
        String json;
        try (InputStream is = context.getAssets().open(dataPath)) {
            // available() is taken as the full size and a single read fills the buffer; an empty
            // asset gives an empty string after the warning.
            int size = is.available();
            byte[] buffer = new byte[size];
            if (is.read(buffer) <= 0) {
                Log.w(TAG, "There are no bytes to read");
            }
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // The IOException is replaced by an IllegalStateException that carries only the path.
            throw new IllegalStateException("getAssetJsonData : failed to get asset json data. path = " + dataPath);
        }
        return json;
    }

    /**
     * Same read pattern as getAssetJsonData, but from a file system path instead of the assets.
     */
    public static String getJsonData(String dataPath) {
        String json;
        try (InputStream is = new FileInputStream(new File(dataPath))) {
            int size = is.available();
            byte[] buffer = new byte[size];
            if (is.read(buffer) <= 0) {
                Log.w(TAG, "There are no bytes to read");
            }
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("getJsonData : failed to json data. path = " + dataPath);
        }
        return json;
    }

    public static boolean isSupportedModel(List<String> modelList) {
        for (String modelName : modelList) {
            // Prefix match: an entry AB1 accepts a model named AB12X; an empty list returns false.
            if (Build.MODEL.startsWith(modelName)) {
                return true;
            }
        }
        Log.w(TAG, "Not supported model : " + Build.MODEL + " within : " + modelList);
        return false;
    }

    // Get MCC in device
    public static String getMcc(Context context) {
        String strMcc = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The network operator text is the MCC followed by the MNC as digits; the first three
        // characters are the MCC, so 310260 gives 310, and text shorter than three characters
        // gives null.
        String simOperator = manager.getNetworkOperator();

        Log.v(TAG, "getMcc");
        if ((null != simOperator) && (simOperator.length() >= 3)) {
            if (simOperator.length() == 3) {
                strMcc = simOperator;
            } else {
                strMcc = simOperator.substring(0, 3);
            }
        }
        return strMcc;
    }

    // Get MNC in device
    public static String getMnc(Context context) {
        String strMnc = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String simOperator = manager.getNetworkOperator();
        Log.v(TAG, "getMnc");
        if ((null != simOperator) && (simOperator.length() >= 3)) {
            try {
                // Everything after the three-digit MCC is the MNC, so 310260 gives 260; text of
                // exactly three characters gives an empty string.
                strMnc = simOperator.substring(3);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "getMnc - IndexOutOfBoundsException : " + e);
            }
        }
        return strMnc;
    }

    /**
     * Returns true when the active network is connected or still connecting; a missing
     * ConnectivityManager or no active network returns false.
     */
    public static boolean isNetworkConnectionAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != cm) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (null != info) {
                return info.isConnectedOrConnecting();
            }
        }
        return false;
    }

    private static String getCountryCode() {
        // Upper-cased with the default locale before callers compare it with CHINA.
        return SemSystemProperties.getCountryCode().toUpperCase(Locale.getDefault());
    }

    public static Uri getFileProviderUri(Context context, File file) {
        try {
            // The authority is the package name plus .fileprovider and must match a declared
            // FileProvider; a file outside that provider's configured paths throws
            // IllegalArgumentException, and the method then returns null.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // Grants read access to the sticker center package.
            context.grantUriPermission(Constants.PACKAGE_NAME_STICKER_CENTER, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "The selected file can't be shared: " + file, e);
            return null;
        }
    }

    /**
     *  Returns true if the device country code is China, or the SIM country
     *  (or, on non-CDMA phones without a SIM country, the network country) is China.
     * @param context
     * @return
     */
    public static boolean isChina(Context context) {
        boolean isChina = false;

        // The platform country code is checked first and outside the try, so the telephony lookups
        // run only when it is not CHINA.
        if (getCountryCode().equals("CHINA")) {
            return true;
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryISO = telephonyManager.getSimCountryIso();

            // Codes are compared upper-cased, so cn, CN and chn all count as China.
            if (countryISO != null && countryISO.length() >= 2) {
                isChina = TextUtils.equals(countryISO.toUpperCase(Locale.US), "CN")  ||
                        TextUtils.equals(countryISO.toUpperCase(Locale.US), "CHN");
            } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryISO = telephonyManager.getNetworkCountryIso();

                if (countryISO != null && countryISO.length() >= 2) {
                    isChina = TextUtils.equals(countryISO.toUpperCase(Locale.US), "CN")  ||
                            TextUtils.equals(countryISO.toUpperCase(Locale.US), "CHN");
                }
            }
        } catch (Exception e) {
            // Any exception from the telephony lookups leaves the result false after logging.
            Log.w(TAG, "Region Data request, Cannot request user country, msg: " + e.getMessage());
        }

        return isChina;
    }

    public static boolean isNetworkPermissionEnabled(Context context) {
        boolean result = true;

        // Outside China the permission counts as granted; inside, the stored flag is read from the
        // unprefixed key and is false until something saves it.
        if (getCountryCode().equals("CHINA")) {
            result = SharedPreferencesHelper.loadPreferences(context, SharedPreferencesHelper.PREF_KEY_NETWORK_PERMISSION_ENABLED, false);
        }

        Log.d(TAG, "isNetworkPermissionEnabled : " + result);

        return result;
    }
}
