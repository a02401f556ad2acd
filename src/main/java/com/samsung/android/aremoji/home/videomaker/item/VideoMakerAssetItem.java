/*
 * Builds the asset set for one video template from its metadata: the constructor scans the
 * template folder (app assets for preloaded content, the file system otherwise) and sorts each
 * file by extension into face and body animation lists, a background, camera-prop and sound path.
 * If the folder holds a multi-avatar metadata file, animation paths and per-avatar positions come
 * from that JSON instead of from the loose files. Content that is not downloaded and not marked
 * test is only flagged downloadable and left empty, while downloaded content that is not the
 * latest is loaded and also flagged. All state is set during construction and the getters only
 * read it.
 */
package com.samsung.android.aremoji.home.videomaker.item;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.multiavatar.MultiAvatarMetaData;
import com.samsung.android.aremoji.home.videomaker.util.VideoMakerUtil;
import com.samsung.android.aremoji.network.data.server.VideoMakerMetaData;
import com.samsung.android.aremoji.network.downloader.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class VideoMakerAssetItem {
    public static final String EXT_IMAGE = "png";
    public static final String EXT_MOVIE = "mp4";
    public static final String EXT_SOUND = "m4a";
    public static final String EXT_CAMERAWORK = "prop";
    private static final String TAG = "VideoMakerAssetItem";
    private static final String MULTI_AVATAR_META_DATA_NAME = "multi_avatar_meta_data";
    private static final String FACE_AND_BODY = "default";
    private static final String BODY_ONLY = "junior";
    private static final String JUNIOR_BODY = "junior";
    private static final String POSITION = "position";
    private static final String ANIMATION_TAG = "animation";
    private static final String FACE = "face";
    private static final String BODY = "body";
    private static final String EXT_ANIMATION = "json";
    private static final String EXT_BODY = "bvh";
    private static final String CONTENT_MUSIC = "music";
    /**
     * Supplies the content id, folder path, type list and the preload, downloaded, latest and test
     * flags that steer loadAssets.
     */
    private final VideoMakerMetaData metaData;
    /**
     * Set only when a multi_avatar_meta_data file is parsed; otherwise it stays null.
     */
    private MultiAvatarMetaData multiAvatarMetaData;
    /**
     * Filled from .json files in a plain folder or from the metadata's default face entries, in
     * the order met; read by index through getFaceAnimPath.
     */
    private List<String> faceAnimPathList = new ArrayList<>();
    private List<String> bodyAnimPathList = new ArrayList<>();
    /**
     * Receives body files whose lowercased path contains "junior" instead of bodyAnimPathList.
     */
    private List<String> juniorBodyAnimPathList = new ArrayList<>();
    /**
     * One three-float position per avatar entry that has both a default and a junior object;
     * missing coordinates stay 0.
     */
    private List<float[]> multiAvatarPositionList = new ArrayList<>();
    private List<float[]> multiAvatarJuniorPositionList = new ArrayList<>();
    /**
     * True when the content is not on the device, or is downloaded but not marked latest.
     */
    private boolean downloadable = false;
    /**
     * Set as soon as any file is routed through addMultiAvatarFile.
     */
    private boolean supportMultiAvatar = false;

    /**
     * Holds the last .m4a seen; a non-null value makes loadAssets finish by reading musicInfo.
     */
    private String bgmPath;
    /**
     * Holds the last .mp4 or .png seen, so with several candidates the listing order decides which
     * one wins.
     */
    private String backgroundResPath;
    private String cameraPropPath;
    private String juniorCameraPropPath;
    /**
     * Result of VideoMakerUtil.getAudioInfo for bgmPath; null when no sound file was found.
     */
    private Pair<String, String> musicInfo;
    private final Context context;

    /**
     * All loading runs synchronously here, so folder listing and JSON parsing happen on the
     * caller's thread.
     */
    public VideoMakerAssetItem(Context context, VideoMakerMetaData metaData) {
        this.context = context;
        this.metaData = metaData;
        loadAssets();
    }

    /**
     * Called for every file of a multi-avatar folder but acts only on the metadata file itself.
     * Each avatar entry needs both a "default" and a "junior" object; an entry missing either adds
     * neither positions nor animations, so position index i refers to the i-th complete entry.
     */
    private void parseMultiAvatarMetaData(String filePath) {
        if (MULTI_AVATAR_META_DATA_NAME.equals(getFileNameWithoutExtension(filePath))) {
            multiAvatarMetaData = new Gson().fromJson(
                    Util.getJsonData(filePath), MultiAvatarMetaData.class);
            for (JsonObject jsonObject : multiAvatarMetaData.avatars) {
                JsonObject faceAndBody = jsonObject.getAsJsonObject(FACE_AND_BODY);
                JsonObject bodyOnly = jsonObject.getAsJsonObject(BODY_ONLY);
                if (faceAndBody != null && bodyOnly != null) {
                    addMultiAvatarPositions(faceAndBody, bodyOnly);
                    loadAnimations(filePath, faceAndBody, bodyOnly);
                }
            }
        }
    }

    /**
     * Reads up to three floats from each object's "position" array; an absent or short array
     * leaves zeros, e.g. [1.5, 2] becomes {1.5, 2, 0}. Each call adds exactly one entry to both
     * lists, keeping them aligned.
     */
    private void addMultiAvatarPositions(final JsonObject defaultAvatar,
                                         final JsonObject juniorAvatar) {
        float[] defaultAvatarPos = new float[3];
        JsonArray defaultJsonArray = defaultAvatar.getAsJsonArray(POSITION);
        for (int i = 0; i < 3; i++) {
            if (defaultJsonArray != null && i < defaultJsonArray.size()
                    && defaultJsonArray.get(i) != null) {
                defaultAvatarPos[i] = defaultJsonArray.get(i).getAsFloat();
            }
        }
        multiAvatarPositionList.add(defaultAvatarPos);

        float[] juniorAvatarPos = new float[3];
        JsonArray juniorJsonArray = juniorAvatar.getAsJsonArray(POSITION);
        for (int i = 0; i < 3; i++) {
            if (juniorJsonArray != null && i < juniorJsonArray.size()
                    && juniorJsonArray.get(i) != null) {
                juniorAvatarPos[i] = juniorJsonArray.get(i).getAsFloat();
            }
        }
        multiAvatarJuniorPositionList.add(juniorAvatarPos);
    }

    public String getBackgroundResPath() {
        return backgroundResPath;
    }

    public String getBgmPath() {
        return bgmPath;
    }

    /**
     * Throws IndexOutOfBoundsException past the end of the list, so callers must stay within the
     * number of animations actually loaded; the other index getters behave the same way.
     */
    public String getBodyAnimPath(int index) {
        return bodyAnimPathList.get(index);
    }

    public String getCameraPropPath() {
        return cameraPropPath;
    }

    public String getFaceAnimPath(int index) {
        return faceAnimPathList.get(index);
    }

    public String getJuniorBodyAnimPath(int index) {
        return juniorBodyAnimPathList.get(index);
    }

    public String getJuniorCameraPropPath() {
        return juniorCameraPropPath;
    }

    public VideoMakerMetaData getMetaData() {
        return metaData;
    }

    /**
     * Same index as getMultiAvatarPosition, since both lists gain one entry per complete avatar
     * entry.
     */
    public float[] getMultiAvatarJuniorPosition(int index) {
        return multiAvatarJuniorPositionList.get(index);
    }

    public float[] getMultiAvatarPosition(int index) {
        return multiAvatarPositionList.get(index);
    }

    public Pair<String, String> getMusicInfo() {
        return musicInfo;
    }

    /**
     * Uses only contentId; equals also requires equal contentIds, so equal items always share a
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(metaData.contentId);
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    /**
     * Needs both the "music" type in the metadata and a sound file actually found in the folder.
     */
    public boolean isMusicSupported() {
        return metaData.types.contains(CONTENT_MUSIC) && bgmPath != null;
    }

    public boolean isSupportMultiAvatar() {
        return supportMultiAvatar;
    }

    /**
     * Matches by prefix on the extension; body files are split on a case-insensitive "junior"
     * anywhere in the path, folders included, e.g. ".../Junior_dance.bvh" goes to the junior list.
     */
    private void addAssetPathByType(String filePath, String fileExtension) {
        if (fileExtension.startsWith(EXT_ANIMATION)) {
            faceAnimPathList.add(filePath);
        } else if (fileExtension.startsWith(EXT_BODY)) {
            if (filePath.toLowerCase().contains(JUNIOR_BODY)) {
                juniorBodyAnimPathList.add(filePath);
            } else {
                bodyAnimPathList.add(filePath);
            }
        }
    }

    /**
     * Used only when the folder has no multi-avatar metadata: one file can feed both an animation
     * list and a single-valued path, and later files overwrite earlier single-valued paths.
     */
    private void addFilePath(String filePath) {
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        addAssetPathByType(filePath, fileExtension);
        assignAssetByExtension(filePath, fileExtension);
    }

    /**
     * Expects at least one slash; e.g. "dir/sub/meta.json" gives "dir/sub".
     */
    private String getParentPath(String filePath) {
        return filePath.substring(0, filePath.lastIndexOf("/"));
    }

    /**
     * E.g. "dir/multi_avatar_meta_data.json" gives "multi_avatar_meta_data", and "a.b/file", with
     * its dot only in a folder name, gives "file". With a slash but no dot, lastIndex is -1 and
     * the whole name after the slash is returned.
     */
    private String getFileNameWithoutExtension(String filePath) {
        String ret;
        int firstIndex = filePath.lastIndexOf("/");
        int lastIndex = filePath.lastIndexOf(".");
        if (firstIndex > lastIndex) {
            Log.i(TAG, "No file extension exception, first index : "
                    + firstIndex + ", last index : " + lastIndex + ", file path : "+ filePath);
            ret = filePath.substring(firstIndex + 1);
        } else {
            ret = filePath.substring(firstIndex + 1, lastIndex);
        }
        return ret;
    }

    /**
     * Preloaded content lists app assets, whose names are bare and so are prefixed with the folder
     * path. Content not downloaded and not marked test is only flagged. Otherwise the folder is
     * read from disk, where listFiles may return null for a missing folder, which the Optional
     * turns into a no-op. Audio info is read last because bgmPath is known only after every file
     * has been sorted.
     */
    private void loadAssets() {
        if (metaData.isPreload) {
            try {
                Optional.ofNullable(
                        Arrays.stream(context.getResources().getAssets().list(
                                metaData.contentFolderPath)).map(this::toFullPath).toArray(
                                String[]::new)).ifPresent(this::addAssetFiles);
            } catch (IOException e) {
                // A failed asset listing leaves the item without paths but still constructed.
                Log.w(TAG, "getAssetFiles : error to get files in asset = " + e);
            }
        } else if (!metaData.isDownloaded && !metaData.isTest) {
            downloadable = true;
        } else {
            Optional.ofNullable(new File(metaData.contentFolderPath).listFiles()).map(
                    files -> Arrays.stream(files).map(File::getPath).toArray(
                            String[]::new)).ifPresent(this::addAssetFiles);
            // Downloaded but not latest: assets are usable now and a newer download is offered.
            if (metaData.isDownloaded && !metaData.isLatest) {
                downloadable = true;
            }
        }
        Optional.ofNullable(bgmPath).ifPresent(this::loadAudioInfo);
    }

    /**
     * A single metadata file switches the whole folder to multi-avatar handling, so loose .json
     * and .bvh files there are not added as animations.
     */
    private void addAssetFiles(String[] filePathArray) {
        if (hasMultiAvatarFile(filePathArray)) {
            Arrays.stream(filePathArray).forEach(this::addMultiAvatarFile);
        } else {
            Arrays.stream(filePathArray).forEach(this::addFilePath);
        }
    }

    /**
     * Prefix checks tried in order; a "prop" file with "junior" anywhere in its lowercased path
     * becomes the junior camera prop, any other "prop" file the default one.
     */
    private void assignAssetByExtension(String filePath, String fileExtension) {
        if (fileExtension.startsWith(EXT_SOUND)) {
            bgmPath = filePath;
        } else if (fileExtension.startsWith(EXT_MOVIE) || fileExtension.startsWith(EXT_IMAGE)) {
            backgroundResPath = filePath;
        } else if (fileExtension.startsWith(EXT_CAMERAWORK)) {
            if (filePath.toLowerCase().contains(JUNIOR_BODY)) {
                juniorCameraPropPath = filePath;
            } else {
                cameraPropPath = filePath;
            }
        }
    }

    /**
     * Animation names in the metadata are relative to the metadata file's folder. Default objects
     * may give face and body, junior objects only body, so the junior list can be shorter than the
     * face list.
     */
    private void loadAnimations(final String filePath,
                                final JsonObject defaultAvatar,
                                final JsonObject juniorAvatar) {
        String parentFilePath = getParentPath(filePath);
        JsonObject jsonDefaultAnimation = defaultAvatar.getAsJsonObject(ANIMATION_TAG);
        if (jsonDefaultAnimation != null) {
            Optional.ofNullable(jsonDefaultAnimation.get(FACE)).ifPresent(
                    (it) -> addFaceAnimation(parentFilePath, it));
            Optional.ofNullable(jsonDefaultAnimation.get(BODY)).ifPresent(
                    (it) -> addBodyAnimation(parentFilePath, it));
        }
        JsonObject jsonJuniorAnimation = juniorAvatar.getAsJsonObject(ANIMATION_TAG);
        if (jsonJuniorAnimation != null) {
            Optional.ofNullable(jsonJuniorAnimation.get(BODY)).ifPresent(
                    (it) -> addJuniorBodyAnimation(parentFilePath, it));
        }
    }

    /**
     * Files other than the metadata still supply sound, background and camera-prop paths here;
     * animations come only from the parsed JSON.
     */
    private void addMultiAvatarFile(String filePath) {
        supportMultiAvatar = true;
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        parseMultiAvatarMetaData(filePath);
        assignAssetByExtension(filePath, fileExtension);
    }

    /**
     * Compares contentId, the three animation lists, the single paths, musicInfo and downloadable;
     * supportMultiAvatar and the position lists are not compared.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null || getClass() != object.getClass()) {
            return false;
        } else {
            VideoMakerAssetItem assetItem = (VideoMakerAssetItem) object;
            return !(!Objects.equals(metaData.contentId, assetItem.metaData.contentId)
                    || !Objects.equals(faceAnimPathList, assetItem.faceAnimPathList)
                    || !Objects.equals(bodyAnimPathList, assetItem.bodyAnimPathList)
                    || !Objects.equals(juniorBodyAnimPathList, assetItem.juniorBodyAnimPathList)
                    || !Objects.equals(bgmPath, assetItem.bgmPath)
                    || !Objects.equals(backgroundResPath, assetItem.backgroundResPath)
                    || !Objects.equals(cameraPropPath, assetItem.cameraPropPath)
                    || !Objects.equals(juniorCameraPropPath, assetItem.juniorCameraPropPath)
                    || !Objects.equals(musicInfo, assetItem.musicInfo)
                    || downloadable != assetItem.downloadable);
        }
    }

    private void loadAudioInfo(String filePath) {
        musicInfo = VideoMakerUtil.getAudioInfo(context, filePath);
    }

    private boolean hasMultiAvatarFile(String[] filePathArray) {
        return Arrays.stream(filePathArray).anyMatch(this::isMultiAvatarMetaDataPath);
    }

    /**
     * Compares the base name exactly, so any extension qualifies, e.g.
     * "multi_avatar_meta_data.json".
     */
    private boolean isMultiAvatarMetaDataPath(String filePath) {
        return MULTI_AVATAR_META_DATA_NAME.equals(getFileNameWithoutExtension(filePath));
    }

    /**
     * Asset listings return bare names, e.g. folder "tpl" and "face.json" become "tpl/face.json".
     */
    private String toFullPath(String name) {
        return metaData.contentFolderPath + "/" + name;
    }

    private void addFaceAnimation(String parentFilePath, JsonElement jsonElement) {
        faceAnimPathList.add(parentFilePath + "/" + jsonElement.getAsString());
    }

    private void addBodyAnimation(String parentFilePath, JsonElement jsonElement) {
        bodyAnimPathList.add(parentFilePath + "/" + jsonElement.getAsString());
    }

    private void addJuniorBodyAnimation(String parentFilePath, JsonElement jsonElement) {
        juniorBodyAnimPathList.add(parentFilePath + "/" + jsonElement.getAsString());
    }

    @Override
    public String toString() {
        return "VideoMakerAssetItem{"
                + "isDownloadable='" + downloadable
                + "', faceAnimPathList='" + faceAnimPathList
                + "', bodyAnimPath='" + bodyAnimPathList
                + "', juniorBodyAnimPath='" + juniorBodyAnimPathList
                + "', bgmPath='" + bgmPath
                + "', backgroundResPath='" + backgroundResPath
                + "', cameraPropPath='" + cameraPropPath
                + "', juniorCameraPropPath='" + juniorCameraPropPath
                + "', musicInfo='" + musicInfo
                + "'}";
    }
}
