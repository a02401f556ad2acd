/*
 * Lets the user pick a profile color from a picker dialog and keeps a list of recently used colors
 * in shared preferences as a JSON array. showColorPicker stores the caller's listener and opens
 * the dialog with the current color and the saved recent colors. The dialog reports back through
 * colorSetCallback to onColorSet, which records the color, moves it to the front of the saved
 * list, and then forwards it to the stored listener. Every read of the list goes back to
 * preferences, so no copy is kept in memory.
 */
package com.samsung.android.aremoji.home.profile.util;

import android.content.Context;
import android.util.Log;

import com.samsung.android.aremoji.common.SharedPreferencesHelper;

import androidx.picker3.app.SeslColorPickerDialog;

import org.json.JSONArray;

public class ProfileColorPicker {
    private final Context context;
    /**
     * Starts at -1 and changes only when the dialog reports a color, so getCurrentColor returns -1
     * until the first pick.
     */
    private Integer currentColor;
    private SeslColorPickerDialog.OnColorSetListener colorListener;

    /**
     * Bound to this instance, so every dialog result first goes through onColorSet, which updates
     * the state and saves it before the caller is told.
     */
    private final SeslColorPickerDialog.OnColorSetListener colorSetCallback = (color) -> {
        this.onColorSet(color);
    };

    public ProfileColorPicker(Context context) {

        this.context = context;
        this.currentColor = -1;
    }

    private int indexOf(int[] intArray, int value) {
        for (int j = 0; j < intArray.length; j++) {
            if (intArray[j] == value) {
                return j;
            }
        }
        return -1;
    }

    private int[] loadRecentlyUsedColors() {
        JSONArray jsonArray = SharedPreferencesHelper.loadPreferences(this.context,
                SharedPreferencesHelper.KEY_PROFILE_RECENTLY_USED_COLORS, new JSONArray());
        // A null result from the helper yields an empty list, so the callers never need a null
        // check.
        if (jsonArray == null) {
            return new int[0];
        } else {
            // Only the first 6 entries are read; optInt gives 0 for an entry that is not a number.
            int min = Math.min(jsonArray.length(), 6);
            int[] intArray = new int[min];
            for (int i = 0; i < min; i++) {
                intArray[i] = jsonArray.optInt(i);
            }
            return intArray;
        }
    }

    private void onColorSet(int color) {
        Log.i("ProfileColorPicker", "onColorSet : " + color);
        this.currentColor = color;
        saveRecentlyUsedColor(color);
        SeslColorPickerDialog.OnColorSetListener listener = this.colorListener;
        if (listener != null) {
            listener.onColorSet(color);
        }
    }

    /**
     * Moves pickedColor to the front. Picking C from [A,B,C] gives [C,A,B], and picking D gives [D,A,B,C].
     * The saved list is not trimmed here, so the limit of 6 applies only when loading.
     */
    private void saveRecentlyUsedColor(int pickedColor) {
        int[] recentColors = loadRecentlyUsedColors();
        if (recentColors.length > 0) {
            // Nothing is saved when the color is already first, because the order would not
            // change.
            if (recentColors[0] == pickedColor) {
                return;
            }
        }
        int colorIndex = indexOf(recentColors, pickedColor);
        if (colorIndex == -1) {
            int[] newColors = new int[recentColors.length + 1];
            newColors[0] = pickedColor;
            // Shifts each old entry one place right to open slot 0: for [A,B] and a new D, slot 2
            // gets B, slot 1 gets A, and slot 0 holds D.
            for (int length = recentColors.length; length > 0; length--) {
                newColors[length] = recentColors[length - 1];
            }
            recentColors = newColors;
        } else {
            int selectedColor = recentColors[colorIndex];
            int length = recentColors.length;
            int[] reorderedColors = new int[length];
            reorderedColors[0] = selectedColor;
            // Fill from the end, skipping the selected color which moves to the front
            int target = length - 1;
            // Picking B from [A,B,C]: C goes to slot 2, B is skipped, and A goes to slot 1, giving
            // [B,A,C].
            for (int j = length - 1; j >= 0; j--) {
                int color = recentColors[j];
                if (color != selectedColor) {
                    reorderedColors[target] = color;
                    target--;
                }
            }
            recentColors = reorderedColors;
        }
        JSONArray jsonArray = new JSONArray();
        for (int color : recentColors) {
            jsonArray.put(color);
        }
        SharedPreferencesHelper.savePreferences(this.context, SharedPreferencesHelper.KEY_PROFILE_RECENTLY_USED_COLORS, jsonArray);
    }

    public void showColorPicker(SeslColorPickerDialog.OnColorSetListener listener) {
        Log.i("ProfileColorPicker", "showColorPicker");
        // Each call replaces the stored listener, so only the latest caller receives the picked
        // color.
        this.colorListener = listener;
        new SeslColorPickerDialog(
                this.context, this.colorSetCallback, this.currentColor,
                loadRecentlyUsedColors(), false).show();
    }

    public int getCurrentColor() {
        return currentColor;
    }
}
