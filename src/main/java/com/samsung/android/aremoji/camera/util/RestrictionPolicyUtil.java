/*
 * Answers whether device policy blocks camera use, audio or video recording, the microphone, or SD
 * card writes, and looks up system string ids for the matching messages. Each public check passes
 * a provider URI and a policy column name to one private query helper. That helper reports
 * restricted only when the returned column reads "false". A missing context, a null cursor or a
 * runtime failure all yield not restricted, and no state is kept between calls.
 */
package com.samsung.android.aremoji.camera.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

@SuppressWarnings("WeakerAccess")
public class RestrictionPolicyUtil {

    private static final String AUDIO_RECORD_RES_NAME = "restriction_audio_record";

    private static final String MICROPHONE_RESTRICT_RES_NAME = "microphone_restrict";

    private static final String SD_CARD_WRITE_RES_NAME = "restriction_SDCard_Move";

    private static final String VIDEO_RECORD_RES_NAME = "restriction_video_record";

    /**
     * Resolves the framework string id by name at runtime; getIdentifier returns 0 when no such
     * system string exists, and the three getters below behave the same way.
     */
    public static int getAudioRecordRestrictedStringId() {
        return Resources.getSystem().getIdentifier(AUDIO_RECORD_RES_NAME, "string", "android");
    }

    public static int getMicrophoneRestrictedStringId() {
        return Resources.getSystem().getIdentifier(MICROPHONE_RESTRICT_RES_NAME, "string", "android");
    }

    public static int getSdCardWriteRestrictedStringId() {
        return Resources.getSystem().getIdentifier(SD_CARD_WRITE_RES_NAME, "string", "android");
    }

    public static int getVideoRecordingRestrictedStringId() {
        return Resources.getSystem().getIdentifier(VIDEO_RECORD_RES_NAME, "string", "android");
    }

    public static boolean isAudioRecordRestricted(Context context) {
        return isRestrictedByPolicy(context, "content://com.sec.knox.provider/RestrictionPolicy1", "isAudioRecordAllowed");
    }

    public static boolean isCameraRestricted(Context context) {
        return isRestrictedByPolicy(context, "content://com.sec.knox.provider/RestrictionPolicy1", "isCameraEnabled");
    }

    public static boolean isMicroPhoneRestricted(Context context) {
        return isRestrictedByPolicy(context, "content://com.sec.knox.provider/RestrictionPolicy2", "isMicrophoneEnabled");
    }

    public static boolean isSdCardWriteRestricted(Context context) {
        return isRestrictedByPolicy(context, "content://com.sec.knox.provider/RestrictionPolicy4", "isSDCardWriteAllowed");
    }

    public static boolean isVideoRecordRestricted(Context context) {
        return isRestrictedByPolicy(context, "content://com.sec.knox.provider/RestrictionPolicy4", "isVideoRecordAllowed");
    }

    /**
     * Lint's Range check is suppressed because getColumnIndex may return -1; policyName is sent as
     * the selection with "false" as its argument, and the same column is then read from the first
     * row.
     */
    @SuppressLint("Range")
    private static boolean isRestrictedByPolicy(Context context, String uriString, String policyName) {
        Uri uri = Uri.parse(uriString);

        if (context != null) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, policyName, new String[]{"false"}, null)) {
                if (cursor != null) {
                    cursor.moveToFirst();
                    String columnName = cursor.getString(cursor.getColumnIndex(policyName));
                    // Only the exact text "false" counts as restricted; "true" or any other value
                    // falls through to the final return.
                    if (columnName.equals("false")) {
                        return true;
                    }
                }
            } catch (RuntimeException e) {
                // Provider errors, such as a missing column or an empty result read at row 0, are
                // logged and treated as not restricted.
                Log.e("RestrictionPolicyUtil", "isRestrictedByPolicy cursor failed : " + e);
            }
        }

        // Reached for a null context, a null cursor, a value other than "false", or a caught
        // exception.
        return false;
    }

    private RestrictionPolicyUtil() {
        //no-op
    }
}
