package com.samsung.android.aremoji.home.interfaces;

public interface LaunchInterface {
    /**
     * Callbacks that each start another screen, such as the camera, video maker, sticker, editor,
     * dress maker, profile, tutorial or suggestion screen. Each one takes the directory, index,
     * package, category, contents name or sticker path that its screen needs.
     */
    void onLaunchAREmojiCamera(String dirPath, String stickerPackageName);

    void onLaunchVideoMaker(String dirPath, int index);

    void onLaunchMyEmojiSticker(String packageName, String type);

    void onLaunchMyEmojiEditor(String packageName, String categoryName, String contentsName, String stickerPath);

    void onLaunchDressMaker(String packageName, String categoryName, String contentsName, String stickerPath);

    void onLaunchMyProfile(String packageName);

    void onLaunchTutorialActivity(String dirPath);

    void onLaunchSuggestionActivity(boolean isLaunchMyEmoji, String packageName);
}
