/*
 * Tracks whether music is playing, as reported by a sub-screen content provider's media URI, and
 * offers two sound clips. registerReceiver registers a content observer on that URI and its
 * descendants, then queries it once to set contextOn. Each change notification recomputes the flag
 * from the change URI, and cleanUp unregisters the observer.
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

public class OnMusicContext extends MotionContext {
    /**
     * The same instance must reach unregisterContentObserver in cleanUp, so it is stored rather
     * than left local.
     */
    private ContentObserver observer;
    private boolean contextOn;

    /**
     * Scans every row and keeps the last MUSIC_PLAYING value, so only the final row matters. Only
     * the value 1 means playing; a null cursor or no rows leaves the result false.
     */
    private boolean isMusicPlaying(Uri uri) {
        boolean isPlaying = false;
        int playing = 0;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor == null) {
            Log.i("SubScreenProvider", " cursor is null");
            return false;
        }
        while (cursor.moveToNext()) {
            playing = cursor.getInt(cursor.getColumnIndex("MUSIC_PLAYING"));
            Log.i("SubScreenProvider", "getCurrentState MUSIC_PLAYING cursor is " + playing);
        }
        cursor.close();

        if (playing == 1) {
            isPlaying = true;
        }
        return isPlaying;
    }

    @Override
    public void cleanUp() {
        context.getContentResolver().unregisterContentObserver(observer);
        observer = null;
    }

    @Override
    protected void registerReceiver() {
        Uri uri = Uri.parse("content://" + "com.samsung.android.app.aodservice.provider.subscreen" + "/media");
        // Built with the constructing thread's Looper, so that thread must have one and receives
        // every onChange.
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                Log.d(TAG, "Media onChange " + uri + " , " + uri.getQueryParameter("MUSIC_PLAYING"));
                // Here the state arrives as a query parameter on the change URI, and only the
                // exact text VISIBLE turns the context on. This differs from the integer 1 that
                // the initial query checks.
                contextOn = uri.getQueryParameter("MUSIC_PLAYING").equals("VISIBLE");
            }
        };
        // Registration comes before the initial query, so a change made between the two still
        // reaches onChange.
        context.getContentResolver().registerContentObserver(uri, true, observer);
        contextOn = isMusicPlaying(uri);
    }

    @Override
    protected void setAnimationResource() {
        // Starts at Media_sound_A; getNext then alternates A, B, A because the list has two
        // entries.
        clipList = new String[]{ "Media_sound_A", "Media_sound_B" };
        JUNIOR_ANIMATION_CLIPS = Arrays.asList(
                new SBAnimationSource("Media_sound_A_Junior", "wallpaper/Json/Media_sound_A.json", "wallpaper/Bvh/Junior/Media_sound_A_Junior.bvh"),
                new SBAnimationSource("Media_sound_B_Junior", "wallpaper/Json/Media_sound_B.json", "wallpaper/Bvh/Junior/Media_sound_B_Junior.bvh"));
        ANIMATION_CLIPS = Arrays.asList(
                new SBAnimationSource("Media_sound_A", "wallpaper/Json/Media_sound_A.json", "wallpaper/Bvh/Media_sound_A.bvh"),
                new SBAnimationSource("Media_sound_B", "wallpaper/Json/Media_sound_B.json", "wallpaper/Bvh/Media_sound_B.bvh"));

        JUNIOR_CAMERA_CLIPS = Arrays.asList(
                new SBCameraSource("Media_sound_A_Junior", "wallpaper/Prop/Junior/Media_sound_A_Junior.prop"),
                new SBCameraSource("Media_sound_B_Junior", "wallpaper/Prop/Junior/Media_sound_B_Junior.prop"));
        // The regular camera sources mirror the Junior ones, and getCameraClips returns both lists
        // joined.
        CAMERA_CLIPS = Arrays.asList(
                new SBCameraSource("Media_sound_A", "wallpaper/Prop/Media_sound_A.prop"),
                new SBCameraSource("Media_sound_B", "wallpaper/Prop/Media_sound_B.prop"));
    }

    public OnMusicContext(Context context) {
        super(context);
    }

    @Override
    public MotionContextType getType() {
        return MotionContextType.ON_MUSIC;
    }

    @Override
    public boolean isContextOn() {
        return contextOn;
    }
}
