package com.samsung.android.aremoji.home.item;

/**
 * One page of a studio tutorial: image, title and description, with an optional image tag or
 * string substituted into the description and an optional launch-app text. 0 stands for "no
 * string resource" in the replace-string and launch-text slots.
 */
public class TutorialContentData {
    private final int imageResId;
    private final int titleResId;
    private final int descriptionResId;
    private final String replaceImageTag;
    private final int replaceStringResId;
    private final int launchAppTextResId;

    public TutorialContentData(int imageResId, int titleResId, int descriptionResId,
            String replaceImageTag, int replaceStringResId, int launchAppTextResId) {
        this.imageResId = imageResId;
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
        this.replaceImageTag = replaceImageTag;
        this.replaceStringResId = replaceStringResId;
        this.launchAppTextResId = launchAppTextResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }

    public String getReplaceImageTag() {
        return replaceImageTag;
    }

    public int getReplaceStringResId() {
        return replaceStringResId;
    }

    public int getLaunchAppTextRedId() {
        return launchAppTextResId;
    }
}
