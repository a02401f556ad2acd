/*
 * Describes one video-maker content item. The fields up to talkBack describe the content and where
 * to fetch it, and the fields after them carry per-item state with defaults, such as local paths,
 * flags and progress. toString prints every field for logging.
 */
package com.samsung.android.aremoji.network.data.server;

import java.util.List;

public class VideoMakerMetaData extends MetaData {
    public String contentId;
    public String contentVersion;
    public String latestContentVersion;
    public String title;
    public String description;
    /**
     * minSupportedControllerVersion and frames are primitive ints, so they read 0 when never
     * assigned, unlike the String and List fields, which stay null.
     */
    public int minSupportedControllerVersion;
    public String updateDate;
    public String thumbnailUrl;
    public String contentUrl;
    public int frames;
    public List<String> types;
    public List<String> tags;
    public String talkBack;

    public String thumbnailPath;
    public String contentFolderPath;
    public boolean isDownloaded = false;
    public boolean isPreload = false;
    public boolean isLatest = false;
    public boolean isTest = false;
    /**
     * progress starts at -1 instead of 0, so an item that has never reported progress can be told
     * apart from one at zero.
     */
    public int progress = -1;

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("VideoMakerMetaData{");
        sb.append("contentId='").append(contentId).append('\'');
        sb.append(", contentVersion='").append(contentVersion).append('\'');
        sb.append(", latestContentVersion='").append(latestContentVersion).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", minSupportedControllerVersion=").append(minSupportedControllerVersion);
        sb.append(", updateDate='").append(updateDate).append('\'');
        sb.append(", thumbnailUrl='").append(thumbnailUrl).append('\'');
        sb.append(", contentUrl='").append(contentUrl).append('\'');
        sb.append(", frames=").append(frames);
        // types and tags go through List.toString without quotes, so a null list prints as null.
        sb.append(", types=").append(types);
        sb.append(", tags=").append(tags);
        sb.append(", talkBack='").append(talkBack).append('\'');
        sb.append(", thumbnailPath='").append(thumbnailPath).append('\'');
        sb.append(", contentFolderPath='").append(contentFolderPath).append('\'');
        sb.append(", isDownloaded=").append(isDownloaded);
        sb.append(", isPreload=").append(isPreload);
        sb.append(", isLatest=").append(isLatest);
        sb.append(", isTest=").append(isTest);
        sb.append(", progress=").append(progress);
        sb.append('}');
        return sb.toString();
    }
}
