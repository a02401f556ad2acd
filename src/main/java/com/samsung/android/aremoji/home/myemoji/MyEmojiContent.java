/*
 * Builds and holds one shared, ordered list of emoji rows: a title row, one row for each installed
 * emoji whose version is 11 or higher, then a create row. loadMyEmojiItemList queries a content
 * provider sorted by package name in descending order. It stores counts per body type, the total
 * count and the set of older-version packages in shared preferences, then swaps the static ITEMS
 * list. ITEMS is cleared and refilled only under its own lock, and getTotalItemCount reads it
 * under that same lock.
 */
package com.samsung.android.aremoji.home.myemoji;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.StickerUtil;

import com.samsung.android.aremoji.provider.AREmojiProvider;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public class MyEmojiContent {
    private static final String TAG = "MyEmojiContent";

    /**
     * Row kinds stored in MyEmojiItem.viewType; getTotalItemCount counts only VIEW_TYPE_ITEM rows.
     */
    public static final int VIEW_TYPE_TITLE_MSG = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_CREATE = 2;

    /**
     * The title row always sits at index 0, so index 1 is the first emoji row, or the create row
     * when no emoji qualifies.
     */
    public static final int DEFAULT_ITEM_POSITION = 1;

    /**
     * Other classes read this list; it is rewritten only inside synchronized (ITEMS), so iterate
     * it under that lock too.
     */
    public static final List<MyEmojiItem> ITEMS = new ArrayList<>();

    /**
     * Immutable row. Title and create rows use their map key as packageName, an empty stickerName
     * and a null thumbnail.
     */
    public static class MyEmojiItem {
        private final String packageName;
        private final String stickerName;
        private final byte[] thumbnail;
        private final int viewType;

        public MyEmojiItem(String packageName, String stickerName, byte[] thumbnail, int viewType) {
            this.packageName = packageName;
            this.stickerName = stickerName;
            this.thumbnail = thumbnail;
            this.viewType = viewType;
        }

        public String getPackageName() {
            return packageName;
        }

        public byte[] getThumbnail() {
            return thumbnail;
        }

        /**
         * For emoji rows this holds the cursor's category column (index 2).
         */
        public String getStickerName() {
            return stickerName;
        }

        public int getViewType() {
            return viewType;
        }
    }

    /**
     * Values are copied in map insertion order, so ITEMS becomes title, emoji rows, create.
     * Clearing and adding under one lock keeps lock-holding readers from seeing an empty or
     * half-filled list.
     */
    private static void replaceItems(LinkedHashMap<String, MyEmojiItem> items) {
        synchronized (ITEMS) {
            ITEMS.clear();
            ITEMS.addAll(new ArrayList<>(items.values()));
        }
    }

    /**
     * Counts only emoji rows, leaving out the title and create rows. It reads under the ITEMS
     * lock.
     */
    public static int getTotalItemCount() {
        int count = 0;
        synchronized (ITEMS) {
            for (MyEmojiItem item : ITEMS) {
                if (item.viewType == VIEW_TYPE_ITEM) {
                    count ++;
                }
            }
        }
        return count;
    }

    /**
     * The class-level lock serializes concurrent loads; it is a different monitor from ITEMS, so
     * readers wait only while replaceItems runs.
     */
    public static synchronized void loadMyEmojiItemList(Context context) {
        long startTime = System.currentTimeMillis();

        final LinkedHashMap<String, MyEmojiItem> map = new LinkedHashMap<>();

        // The map is keyed by package name, so a repeated package keeps its first position but
        // takes the later row's data.
        map.put("title", new MyEmojiItem("title", "", null, VIEW_TYPE_TITLE_MSG));

        // try-with-resources closes the cursor even when reading throws. Columns 1 to 3 are read
        // as package name, category and thumbnail blob.
        try (Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(Constants.URI_AUTHORITY, AREmojiProvider.MATCH_PATH_QUERY_INSTALLED_MY_EMOJI),
                null, null, null, "package_name DESC")) {

            int myEmojiCountMan = 0;
            int myEmojiCountWoman = 0;
            int myEmojiCountBoy = 0;
            int myEmojiCountGirl = 0;
            int count = 0;

            List<String> oldVersionPackages = new ArrayList<>();

            // A null cursor leaves every preference unsaved, yet the title and create rows are
            // still published.
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(1);
                    String categoryName = cursor.getString(2);
                    byte[] buffer = cursor.getBlob(3);

                    int version = StickerUtil.getMyEmojiVersion(packageName);
                    Log.i(TAG, "loadMyEmojiItemList : " + "packageName = " + packageName);

                    // Example: versions 11 and 12 become visible rows counted by body type, while
                    // version 10 is kept in oldVersionPackages.
                    if(version >= 11) {
                        map.put(packageName,
                                new MyEmojiItem(packageName, categoryName, buffer, VIEW_TYPE_ITEM));
                        count ++;

                        // A body type outside the four constants still raises count but no
                        // per-type counter, so the four counts can sum to less than count.
                        String bodyType = StickerUtil.getMyEmojiBodyType(packageName);
                        if(Constants.MY_EMOJI_BODY_TYPE_MAN.equals(bodyType)) {
                            myEmojiCountMan ++;
                        } else if(Constants.MY_EMOJI_BODY_TYPE_WOMAN.equals(bodyType)) {
                            myEmojiCountWoman ++;
                        } else if(Constants.MY_EMOJI_BODY_TYPE_BOY.equals(bodyType)) {
                            myEmojiCountBoy ++;
                        } else if(Constants.MY_EMOJI_BODY_TYPE_GIRL.equals(bodyType)) {
                            myEmojiCountGirl ++;
                        }

                    } else if(version != -1) {
                        // -1 means no version information; other older versions are remembered
                        oldVersionPackages.add(packageName);
                    }

                }

                // Saved as a set, so duplicate package names collapse; an empty set is saved when
                // no older versions are found.
                SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_OLD_VERSION_MY_EMOJI, new HashSet<>(oldVersionPackages));

                Log.d(TAG, "key = pref_my_emoji_count_man, count = " + myEmojiCountMan);
                SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_MY_EMOJI_COUNT_MAN, myEmojiCountMan);

                Log.d(TAG, "key = pref_my_emoji_count_woman, count = " + myEmojiCountWoman);
                SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_MY_EMOJI_COUNT_WOMAN, myEmojiCountWoman);

                Log.d(TAG, "key = pref_my_emoji_count_boy, count = " + myEmojiCountBoy);
                SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_MY_EMOJI_COUNT_BOY, myEmojiCountBoy);

                Log.d(TAG, "key = pref_my_emoji_count_girl, count = " + myEmojiCountGirl);
                SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_MY_EMOJI_COUNT_GIRL, myEmojiCountGirl);

                Log.i(TAG, "key = pref_my_emoji_count, total_count = " + count);
                SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_MY_EMOJI_COUNT, count);
            }

        } catch (RuntimeException e) {
            // A failure in the middle of the read stops the loop, and any preferences not yet
            // saved are skipped. Rows already added stay in the map and are still published.
            Log.w(TAG, "loading my emoji is cancelled : " + e.toString());
        }

        // This row is added after the query, so the create row comes last even after a failure or
        // when no emoji exists.
        map.put("create", new MyEmojiItem("create", "", null, VIEW_TYPE_CREATE));
        replaceItems(map);

        Log.d(TAG, "ar emoji loading time = " + (System.currentTimeMillis() - startTime));
    }
}
