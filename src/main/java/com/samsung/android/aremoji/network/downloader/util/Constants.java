/*
 * Holds shared string constants for the downloader: the package and service class of a companion
 * app, folder and file names for video maker content and its test variants, and fixed values such
 * as a server state, a cost label and a type label.
 */
package com.samsung.android.aremoji.network.downloader.util;

public interface Constants {
    String PACKAGE_NAME_STICKER_CENTER = "com.samsung.android.stickercenter";
    /**
     * The class name is built by appending a suffix to the package constant, so the two stay in
     * step if the package name changes.
     */
    String ACTIVITY_CLASS_NAME_STICKER_CENTER = PACKAGE_NAME_STICKER_CENTER + ".StickerCenterService";

    String VIDEO_MAKER_STG_TEST_FOLDER = "aremoji_video_maker_stg_test";
    String VIDEO_MAKER_TEST_FOLDER = "test_video_maker";
    String CHARACTER_STG_TEST_FOLDER = "aremoji_character_stg_test";

    String VIDEO_MAKER_TEST_META_JSON = "test_meta.json";
    String VIDEO_MAKER_PRELOAD_META_JSON = "preload_meta.json";
    String VIDEO_MAKER_OBJECT_JSON_FOR_DOWNLOADED_DATA = "object.json";
    String VIDEO_MAKER_CONTENT_FOLDER_NAME = "content";
    /**
     * Derived from the folder name, giving the archive name that matches the content folder.
     */
    String VIDEO_MAKER_CONTENT_ZIP_NAME = VIDEO_MAKER_CONTENT_FOLDER_NAME + ".zip";
    String VIDEO_MAKER_THUMBNAIL_FOLDER_NAME = "thumbnail";
    String VIDEO_MAKER_CONTROLLER_VERSION_JSON = "controller_version.json";
    String VIDEO_MAKER_FOLDER = "video_maker";

    String SAMSUNG_CP_NAME = "Samsung Electronics Co., Ltd.";
    String SERVER_QUERY_STATE_ACTIVE = "ACTIVE";
    String SUPPORTED_D_TYPE_CHARACTER = "21012";

    String STICKER_CENTER_COST_FREE = "free";
    String STICKER_CENTER_TYPE_D = "TypeD";
}
