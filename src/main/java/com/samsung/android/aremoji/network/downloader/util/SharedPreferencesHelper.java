/*
 * Wraps the app's default SharedPreferences and stores every scalar value as a String under a key
 * made by prefixing the caller's key with backendType's string form, so each backend keeps its own
 * copy of a setting. The typed save overloads convert with String.valueOf, and the typed load
 * overloads read that string back and parse it, so a value saved as one type can be read as
 * another, for example a boolean read as an int. validatePreferences rewrites entries stored with
 * native int, boolean, float or long types into this string form. contains and the two-argument
 * boolean loader use the key without a prefix.
 */
package com.samsung.android.aremoji.network.downloader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.samsung.android.aremoji.network.data.BackendType;

import java.util.Map;
import java.util.Set;

public class SharedPreferencesHelper {
    public static final String KEY_DOWNLOADED_VERSION = "pref_key_downloaded_version";
    public static final String KEY_IS_DOWNLOADED = "pref_key_is_downloaded";
    public static final String KEY_NEXT_POLLING_TIME = "pref_key_next_polling_time";
    public static final String KEY_IS_LATEST_VERSION = "pref_key_is_latest_version";

    public static final boolean DEFAULT_IS_LATEST_VERSION = false;
    public static final boolean DEFAULT_IS_DOWNLOADED = false;
    public static final String DEFAULT_DOWNLOADED_VERSION = "0";
    public static final String DEFAULT_NEXT_POLLING_TIME = "";
    /**
     * Unlike the other keys, this one is read without a backend prefix, through the two-argument
     * loadPreferences used by Util.isNetworkPermissionEnabled.
     */
    public static final String PREF_KEY_NETWORK_PERMISSION_ENABLED = "pref_network_permission_enabled";

    private SharedPreferencesHelper() {
    }

    public static void savePreferences(@NonNull Context context,
                                       @NonNull BackendType backendType,
                                       @NonNull String key, float value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Example: a float 1.5 is stored as the text 1.5, and the float loader parses it back to
        // 1.5f.
        editor.putString(backendType + key, String.valueOf(value));
        // apply updates the in-memory map at once and writes to disk in the background, so a later
        // load in this process already sees the value.
        editor.apply();
    }

    public static void savePreferences(@NonNull Context context,
                                       @NonNull BackendType backendType,
                                       @NonNull String key, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(backendType + key, String.valueOf(value));
        editor.apply();
    }

    public static void savePreferences(@NonNull Context context,
                                       @NonNull BackendType backendType,
                                       @NonNull String key, long value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(backendType + key, String.valueOf(value));
        editor.apply();
    }

    public static void savePreferences(@NonNull Context context,
                                       @NonNull BackendType backendType,
                                       @NonNull String key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // true is stored as the text true; the int loader later maps this text to 1.
        editor.putString(backendType + key, String.valueOf(value));
        editor.apply();
    }

    /**
     * Rewrites each Integer, Boolean, Float or Long entry in place as its String form under the
     * same, already prefixed key, so later getString reads do not throw ClassCastException; String
     * and string-set entries match none of the branches and are left as they are.
     */
    public static void validatePreferences(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // Edits are queued on one editor while iterating the getAll snapshot, then committed
        // together by the single apply at the end.
        for ( Map.Entry<String, ?> entry :  preferences.getAll().entrySet()) {
            if (entry.getValue().getClass().equals(Integer.class)) {
                Log.d("SharedPreferencesHelper", "validatePreferences: Integer");
                int value = preferences.getInt(entry.getKey(), 0);
                editor.putString(entry.getKey(), String.valueOf(value));
            } else if (entry.getValue().getClass().equals(Boolean.class)) {
                Log.d("SharedPreferencesHelper", "validatePreferences: Boolean");
                boolean value = preferences.getBoolean(entry.getKey(), false);
                editor.putString(entry.getKey(), String.valueOf(value));
            } else if (entry.getValue().getClass().equals(Float.class)) {
                Log.d("SharedPreferencesHelper", "validatePreferences: Float");
                float value = preferences.getFloat(entry.getKey(), 0);
                editor.putString(entry.getKey(), String.valueOf(value));
            } else if (entry.getValue().getClass().equals(Long.class)) {
                Log.d("SharedPreferencesHelper", "validatePreferences: Long");
                long value = preferences.getLong(entry.getKey(), 0);
                editor.putString(entry.getKey(), String.valueOf(value));
            }
        }
        editor.apply();
    }

    /**
     * Clears the whole default preferences file, including every backend's keys and the unprefixed
     * ones.
     */
    public static void clearPreferences(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public static void removePreferences(@NonNull Context context,
                                         @NonNull BackendType backendType,
                                         @NonNull String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The prefix must match the one used when saving, so a removal with a different
        // backendType leaves the entry in place.
        editor.remove(backendType + key);
        editor.apply();
    }

    public static String loadPreferences(@NonNull Context context,
                                               @NonNull BackendType backendType,
                                               @NonNull String key, String defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // getString throws ClassCastException if the prefixed key holds a value stored with a
        // non-string type; validatePreferences converts such entries to strings.
        return preferences.getString(backendType + key, defaultValue);
    }

    public static boolean loadPreferences(@NonNull Context context,
                                          @NonNull BackendType backendType,
                                          @NonNull String key, boolean defaultValue) {
        // The default passes through the String loader as text; parseBoolean gives true only for
        // true in any letter case, so other stored text such as 1 reads as false.
        return Boolean.parseBoolean(loadPreferences(context, backendType, key, String.valueOf(defaultValue)));
    }

    public static int loadPreferences(@NonNull Context context,
                                       @NonNull BackendType backendType,
                                       @NonNull String key, int defaultValue) {
        String data = loadPreferences(context, backendType, key, String.valueOf(defaultValue));
        // Example: stored true returns 1, false returns 0 and 42 returns 42; the switch is
        // case-sensitive, so True or 1.5 reaches parseInt and throws NumberFormatException.
        switch(data) {
            case "true":
                return 1;
            case "false":
                return 0;
            default:
                return Integer.parseInt(data);
        }
    }

    public static long loadPreferences(@NonNull Context context,
                                       @NonNull BackendType backendType,
                                       @NonNull String key, long defaultValue) {
        // There is no boolean mapping here: stored true or 1.5 makes parseLong throw
        // NumberFormatException.
        return Long.parseLong(loadPreferences(context, backendType, key, String.valueOf(defaultValue)));
    }

    public static float loadPreferences(@NonNull Context context,
                                        @NonNull BackendType backendType,
                                        @NonNull String key, float defaultValue) {
        // Parses text written by any numeric save, for example 5 becomes 5.0f; non-numeric text
        // throws NumberFormatException.
        return Float.parseFloat(loadPreferences(context, backendType, key, String.valueOf(defaultValue)));
    }

    public static Set<String> loadPreferences(@NonNull Context context,
                                              @NonNull BackendType backendType,
                                              @NonNull String key, Set<String> defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // String sets are stored natively with putStringSet rather than as text, so they are read
        // back with getStringSet under the same prefixed key.
        return preferences.getStringSet(backendType + key, defaultValue);
    }

    public static void savePreferences(@NonNull Context context,
                                       @NonNull BackendType backendType,
                                       @NonNull String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(backendType + key, value);
        editor.apply();
    }

    public static void savePreferences(@NonNull Context context,
                                       @NonNull BackendType backendType,
                                       @NonNull String key, Set<String> value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The set is stored as a set rather than as text, and validatePreferences leaves it
        // untouched.
        editor.putStringSet(backendType + key, value);
        editor.apply();
    }

    public static boolean contains(@NonNull Context context,
                                   @NonNull String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Checks the raw key with no backend prefix, so the full stored key must be passed to test
        // a prefixed entry.
        return preferences.contains(key);
    }

    public static boolean loadPreferences(@NonNull Context context,
                                          @NonNull String key, boolean defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the key without a backend prefix; when the key is absent, the text form of
        // defaultValue is parsed instead.
        return Boolean.parseBoolean(preferences.getString(key, String.valueOf(defaultValue)));
    }
}
