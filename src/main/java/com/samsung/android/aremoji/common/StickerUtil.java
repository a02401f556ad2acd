package com.samsung.android.aremoji.common;

import android.graphics.Bitmap;
import android.os.UserHandle;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.samsung.android.compat.SemCompat;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers that build sticker-center file paths for the current user and read sticker
 * metadata files.
 */
public class StickerUtil {

    private static String getAvatarDirPath(String stickerId) {
        // The avatar id is the text after the last '.'. For "a.b.c" it is "c"; with no '.',
        // lastIndexOf gives -1 and the whole id is used.
        final String avatarId = stickerId.substring(stickerId.lastIndexOf(".") + 1);
        return getStickerBasePath() + Constants.STICKER_TYPE_MY_EMOJI + "/" + stickerId + Constants.PATH_STICKER_ASSETS
                + "avatar_" + avatarId + Constants.PATH_STICKER_3D_AVATAR;
    }

    private static String getStickerBasePath() {
        // The owner user reads stickers from the shared overlay directory. Every other user reads
        // from its own data directory of the sticker center package.
        if (SemCompat.semGetMyUserId() == UserHandle.USER_OWNER) {
            return "/data/overlays/sticker/0/";
        }
        return Constants.PATH_STICKER_PRE_UID + SemCompat.semGetMyUserId() + Constants.PATH_STICKER_POST_UID;
    }

    /**
     * Get cropped bitmap instance from original thumbnail bitmap
     * @param bitmap thumbnail sized bitmap instance
     * @return square thumbnail bitmap cropped by the side margins
     */
    public static Bitmap getCroppedThumbnailBitmap(Bitmap bitmap) {
        // A fixed 105-pixel margin is cut from each side. For a width of 400 this gives a 190x190
        // square taken from the top edge.
        final int margin = 105;
        final int length = bitmap.getWidth() - margin * 2;
        // Widths of 210 or less would give a zero or negative side, so the bitmap is returned
        // uncropped.
        if (length > 0) {
            return Bitmap.createBitmap(bitmap, margin, 0, length, length);
        }
        return bitmap;
    }

    /**
     * Get my emoji body type code. If file is invalid, return as "none".
     * @param stickerId My Emoji sticker id
     * @return my emoji body type code, or null if it is not set.
     */
    public static String getMyEmojiBodyType(String stickerId) {
        final String filePath = getAvatarDirPath(stickerId) + Constants.STICKER_PREF_FILE_NAME;
        // "none" is returned only when the file cannot be read or parsed. null means the file
        // parsed but has no "bodyType" key.
        String bodyType = Constants.MY_EMOJI_BODY_TYPE_NONE;

        try (InputStreamReader reader = new InputStreamReader(
                new FileInputStream(filePath), StandardCharsets.UTF_8)) {
            JsonElement bodyTypeObject = JsonParser.parseReader(reader).getAsJsonObject().get("bodyType");
            if (bodyTypeObject != null) {
                bodyType = bodyTypeObject.getAsString();
            } else {
                bodyType = null;
            }
        } catch (IOException | JsonParseException e) {
            Log.w("StickerUtil", "exception while getting my emoji body type - : " + e);
        }

        return bodyType;
    }

    /**
     * Get avatar file path which is located inside of sticker package folder
     * @param stickerId My Emoji sticker id
     * @return gltf file path of my emoji
     */
    public static String getMyEmojiGltfFilePath(String stickerId) {
        return getAvatarDirPath(stickerId) + Constants.STICKER_GLTF_FILE_NAME;
    }

    /**
     * Get my emoji pack version from the version of the first component in sticker.json
     * @param stickerId sticker id
     * @return my emoji pack version of sticker
     */
    public static int getMyEmojiVersion(String stickerId) {
        final String filePath = getStickerJsonFilePath(stickerId, Constants.STICKER_TYPE_MY_EMOJI);
        try (InputStreamReader reader = new InputStreamReader(
                new FileInputStream(filePath), StandardCharsets.UTF_8)) {
            JsonArray componentList = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray(Constants.STICKER_JSON_COMPONENT_LIST_TAG);
            // This default is used when componentList or the first component's version is missing.
            String version = "20003";
            JsonElement firstComponent;
            if (componentList != null && !componentList.isJsonNull()
                    && (firstComponent = componentList.get(0).getAsJsonObject().get(Constants.STICKER_JSON_VERSION_TAG)) != null
                    && !firstComponent.isJsonNull()) {
                    version = firstComponent.getAsString();
            }
            // Only the last two characters become the version, so "20003" gives 3.
            return Integer.parseInt(version.substring(version.length() - 2));

        } catch (IOException e) {
            Log.w("StickerUtil", "getMyEmojiVersion - IOException : " + e);
            // -1 marks a file that could not be read, which keeps it apart from any parsed
            // version.
            return -1;
        }
    }

    /**
     * Get sticker.json's file path
     * @param stickerId stickerId
     * @param stickerType stickerType
     * @return sticker file path
     */
    public static String getStickerJsonFilePath(String stickerId, String stickerType) {
        // Stays null for any sticker type other than TypeD2 or TypeD.
        String path = null;
        if (Constants.STICKER_TYPE_MY_EMOJI.equals(stickerType)) {
            final String avatarId = stickerId.substring(stickerId.lastIndexOf(".") + 1);
            path = getStickerBasePath() + stickerType + "/" + stickerId + Constants.PATH_STICKER_ASSETS
                    + "avatar_" + avatarId + "/" + Constants.STICKER_JSON_FILE_NAME;
        } else if (Constants.STICKER_TYPE_CHARACTER.equals(stickerType)) {
            // TypeD uses a fixed "1" folder instead of a per-avatar folder.
            path = getStickerBasePath() + stickerType + "/" + stickerId + "/" + "assets"
                    + "/1/" + Constants.STICKER_JSON_FILE_NAME;
        }
        return path;
    }

    /**
     * Get sticker root path
     * @param stickerId stickerId
     * @param stickerType stickerType
     * @return sticker root path
     */
    public static String getStickerRootPath(String stickerId, String stickerType) {
        return getStickerBasePath() + stickerType + "/" + stickerId;
    }

    private StickerUtil() {

    }
}
