/*
 * Holds the server-side description of one downloadable character as public fields on top of
 * MetaData, with a toString for logging. CharacterDownloader keys its download state by
 * packageName, fetches the apk from url and passes title to the sticker center when it installs
 * the apk.
 */
package com.samsung.android.aremoji.network.data.server;

import java.util.List;

public class CharacterMetaData extends MetaData {
    public String version;
    public String thumbnailUrl;
    public String url;
    public String type;
    public String renderVersion;
    public String title;
    public String description;
    public String packageName;
    public List<String> sceneTypes;
    public String talkBack;

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("CharacterMetaData{");
        sb.append("version='").append(version).append('\'');
        sb.append(", thumbnailUrl='").append(thumbnailUrl).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", renderVersion='").append(renderVersion).append('\'');
        sb.append(", title=").append(title);
        sb.append(", description='").append(description).append('\'');
        sb.append(", packageName='").append(packageName).append('\'');
        // sceneTypes is printed through List.toString, so a null list shows as null and an empty
        // one as [].
        sb.append(", sceneTypes='").append(sceneTypes).append('\'');
        sb.append(", talkBack='").append(talkBack).append('\'');
        sb.append('}');
        return sb.toString();
    }    
}
