/*
 * Wraps the default shared preferences so that booleans, floats, ints and longs are stored as
 * strings with String.valueOf and parsed back on load. JSON arrays are stored as their text, while
 * strings and string sets are stored as-is. validatePreferences rewrites entries still held as
 * native Integer, Boolean, Float or Long into that string form. It has to run before the
 * string-based loaders meet such entries, because getString on a non-string value throws
 * ClassCastException.
 */
package com.samsung.android.aremoji.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPreferencesHelper {
    public static final String KEY_DOWNLOADED_TYPE_D_COUNT = "pref_key_downloaded_type_d_count";
    public static final int DEFAULT_DOWNLOADED_TYPE_D_COUNT = 0;
    public static final String KEY_DOWNLOADED_TYPE_D2_COUNT = "pref_key_downloaded_type_d2_count";
    public static final int DEFAULT_DOWNLOADED_TYPE_D2_COUNT = 0;
    public static final String KEY_TODAY_DATE = "pref_key_today_date";
    public static final String DEFAULT_STANDARD_DATE = "2000-01-01T11:11:11";
    public static final String DEFAULT_TODAY_DATE = "00.00.00";
    public static final String KEY_PROFILE_RECENTLY_SELECTED_EMOJI_PACKAGE_NAME = "pref_key_profile_recently_selected_emoji_package_name";
    public static final String KEY_PROFILE_RECENTLY_USED_COLORS = "pref_key_profile_recently_used_colors";
    public static final String KEY_PROFILE_RECENTLY_SELECTED_POSE_POSITION = "pref_key_profile_recently_selected_pose_position";

    /**
     * Private constructor; all members are static.
     */
    private SharedPreferencesHelper() {
    }

    public static void clearPreferences(Context context) {
        // Removes every key; apply writes to disk asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }

    public static boolean contains(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    public static boolean loadPreferences(Context context, String key, boolean defaultValue) {
        // Only "true" (any case) parses to true, so a missing key with default true reads back
        // true.
        return Boolean.parseBoolean(PreferenceManager.getDefaultSharedPreferences(context).getString(key, String.valueOf(defaultValue)));
    }

    public static float loadPreferences(Context context, String key, float defaultValue) {
        // Stored text that is not a number makes parseFloat throw NumberFormatException.
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString(key, String.valueOf(defaultValue)));
    }

    public static int loadPreferences(Context context, String key, int defaultValue) {
        String val = PreferenceManager.getDefaultSharedPreferences(context).getString(key, String.valueOf(defaultValue));
        // Boolean strings map to 0 and 1, so a key saved as a boolean can be read as an int.
        // Example: "true" returns 1 and "42" returns 42.
        switch (val) {
            case "false":
                return 0;
            case "true":
                return 1;
            default:
                return Integer.parseInt(val);
        }
    }

    public static String loadPreferences(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static Set<String> loadPreferences(Context context, String key, Set<String> defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, defaultValue);
    }

    public static JSONArray loadPreferences(Context context, String key, JSONArray defaultValue) {
        // defaultValue must be non-null because its text is the fallback; a missing key yields a
        // newly parsed copy, not the same object.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue.toString());
        JSONArray result = null;
        try {
            result = new JSONArray(json);
        } catch (JSONException e) {
            Log.e("SharedPreferencesHelper", "loadPreferences - fail to load json array : " + e);
        }
        return result;
    }

    public static long loadPreferences(Context context, String key, long defaultValue) {
        return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString(key, String.valueOf(defaultValue)));
    }

    public static void removePreferences(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void savePreferences(Context context, String key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Every scalar is saved as text, which matches what the loaders parse.
        editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    public static void savePreferences(Context context, String key, float value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    public static void savePreferences(Context context, String key, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    public static void savePreferences(Context context, String key, JSONArray value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value.toString());
        editor.apply();
    }


    public static void savePreferences(Context context, String key, long value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    public static void savePreferences(Context context, String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Android treats a null value as removing the key.
        editor.putString(key, value);
        editor.apply();
    }

    public static void savePreferences(Context context, String key, Set<String> value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // String sets are the only values stored in their native type.
        editor.putStringSet(key, value);
        editor.apply();
    }

    /**
     * Validate current preferences values and convert them to string.
     * Conversion:
     *   Integer -> String value of the int
     *   Boolean -> String value of the boolean
     *   Float -> String value of the float
     *   Long -> String value of the long
     */
    public static void validatePreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // getAll gives a snapshot, and all rewrites go into one editor applied at the end.
        Map<String, ?> map = preferences.getAll();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            // The class must match exactly; strings and string sets fall through unchanged.
            if(entry.getValue().getClass().equals(Integer.class)) {
                Log.d("SharedPreferencesHelper", "validatePreferences: Integer");
                int value = preferences.getInt(entry.getKey(), DEFAULT_DOWNLOADED_TYPE_D_COUNT);
                // Example: a stored Integer 5 becomes "5", which the int loader reads back as 5.
                editor.putString(entry.getKey(), String.valueOf(value));
            } else if(entry.getValue().getClass().equals(Boolean.class)) {
                Log.d("SharedPreferencesHelper", "validatePreferences: Boolean");
                boolean value = preferences.getBoolean(entry.getKey(), false);
                // A stored Boolean true becomes "true".
                editor.putString(entry.getKey(), String.valueOf(value));
            } else if(entry.getValue().getClass().equals(Float.class)) {
                Log.d("SharedPreferencesHelper", "validatePreferences: Float");
                float value = preferences.getFloat(entry.getKey(), 0f);
                editor.putString(entry.getKey(), String.valueOf(value));
            } else if(entry.getValue().getClass().equals(Long.class)) {
                Log.d("SharedPreferencesHelper", "validatePreferences: Long");
                long value = preferences.getLong(entry.getKey(), 0L);
                // A stored Long 10 becomes "10".
                editor.putString(entry.getKey(), String.valueOf(value));
            }
        }
        // A single apply commits all conversions together.
        editor.apply();
    }
}
