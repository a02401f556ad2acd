/*
 * Tracks whether a notification icon is shown, as reported by a sub-screen content provider, and
 * offers two unread-notification clips. registerReceiver builds the provider's notification URI
 * and registers a content observer on it and its descendants. It then queries the current value
 * once to set contextOn. The observer updates the flag from each change URI, and cleanUp
 * unregisters it.
 */
package com.samsung.android.aremoji.home.wallpaper.motioncontext;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.samsung.android.sdk.sketchbook.data.SBAnimationSource;
import com.samsung.android.sdk.sketchbook.data.SBCameraSource;

import java.util.Arrays;

public class NotiContext extends MotionContext {
    /**
     * Kept so that cleanUp unregisters the same instance that was registered.
     */
    private ContentObserver observer;
    private boolean contextOn;

    /**
     * Reads NOTI_ICON_VISIBLE from every row and keeps the last value, so with several rows only
     * the final row decides. Only the value 1 counts as visible; a null cursor or an empty result
     * gives false.
     */
    private boolean isNotiVisible(Uri uri) {
        boolean isVisible = false;
        int notiVisible = 0;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor == null) {
            Log.i("SubScreenProvider", " cursor is null");
            return false;
        }
        while (cursor.moveToNext()) {
            notiVisible = cursor.getInt(cursor.getColumnIndex("NOTI_ICON_VISIBLE"));
            Log.i("SubScreenProvider", "getCurrentState NOTI_ICON_VISIBLE cursor is " + notiVisible);
        }
        cursor.close();

        if (notiVisible == 1) {
            isVisible = true;
        }
        return isVisible;
    }

    @Override
    public void cleanUp() {
        context.getContentResolver().unregisterContentObserver(observer);
        observer = null;
    }

    @Override
    protected void registerReceiver() {
        Uri uri = Uri.parse("content://" + "com.samsung.android.app.aodservice.provider.subscreen" + "/notification");
        // A Handler built without arguments binds to the Looper of the thread that constructs this
        // context, so onChange is delivered on that thread.
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                Log.d(TAG, "Notification onChange " + uri);
                // The change URI carries the state as a query parameter that is compared with the
                // text VISIBLE. The initial query instead reads the integer 1.
                contextOn = uri.getQueryParameter("NOTI_ICON_VISIBLE").equals("VISIBLE");
            }
        };
        // Registration comes before the initial query, so a change made between the two still
        // reaches onChange.
        context.getContentResolver().registerContentObserver(uri, true, observer);
        contextOn = isNotiVisible(uri);
    }

    @Override
    protected void setAnimationResource() {
        // B is listed first, so getAnimation returns Unread_noti_B until getNext is called, and
        // then the two alternate.
        clipList = new String[]{"Unread_noti_B", "Unread_noti_A"};
        JUNIOR_ANIMATION_CLIPS = Arrays.asList(
                new SBAnimationSource("Unread_noti_A_Junior", "wallpaper/Json/Unread_noti_A.json", "wallpaper/Bvh/Junior/Unread_noti_A_Junior.bvh"),
                new SBAnimationSource("Unread_noti_B_Junior", "wallpaper/Json/Unread_noti_B.json", "wallpaper/Bvh/Junior/Unread_noti_B_Junior.bvh"));
        ANIMATION_CLIPS = Arrays.asList(
                new SBAnimationSource("Unread_noti_A", "wallpaper/Json/Unread_noti_A.json", "wallpaper/Bvh/Unread_noti_A.bvh"),
                new SBAnimationSource("Unread_noti_B", "wallpaper/Json/Unread_noti_B.json", "wallpaper/Bvh/Unread_noti_B.bvh"));

        JUNIOR_CAMERA_CLIPS = Arrays.asList(
                new SBCameraSource("Unread_noti_A_Junior", "wallpaper/Prop/Junior/Unread_noti_A_Junior.prop"),
                new SBCameraSource("Unread_noti_B_Junior", "wallpaper/Prop/Junior/Unread_noti_B_Junior.prop"));
        CAMERA_CLIPS = Arrays.asList(
                new SBCameraSource("Unread_noti_A", "wallpaper/Prop/Unread_noti_A.prop"),
                new SBCameraSource("Unread_noti_B", "wallpaper/Prop/Unread_noti_B.prop"));
    }

    public NotiContext(Context context) {
        super(context);
    }

    @Override
    public MotionContextType getType() {
        return MotionContextType.NOTIFICATION;
    }

    @Override
    public boolean isContextOn() {
        return contextOn;
    }
}
