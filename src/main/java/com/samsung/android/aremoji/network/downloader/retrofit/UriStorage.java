package com.samsung.android.aremoji.network.downloader.retrofit;

/**
 * These are the base URLs given to Retrofit. Each must end in "/", or Retrofit rejects it, and
 * relative paths resolve beneath it.
 */
public enum UriStorage {
    VIDEO_MAKER_COMMERCIAL_URI("https://video-api.example/"),
    VIDEO_MAKER_COMMERCIAL_CHINA_URI("https://video-api-cn.example/"),
    VIDEO_MAKER_STG_URI("https://video-api-staging.example/"),
    VIDEO_MAKER_STG_CHINA_URI("https://video-api-cn-staging.example/"),

    CHARACTER_COMMERCIAL_URI("https://character-api.example/"),
    CHARACTER_COMMERCIAL_CHINA_URI("https://character-api-cn.example/"),
    CHARACTER_STG_URI("https://character-api-staging.example/"),
    CHARACTER_STG_CHINA_URI("https://character-api-cn-staging.example/");

    private final String uri;

    UriStorage(String uri) {
        this.uri = uri;
    }

    /**
     * The "aremoji.content.server" system property, when set, names the one content server used
     * for every entry (the loopback stand-in on this machine).
     */
    public String getUri() {
        return System.getProperty("aremoji.content.server", uri);
    }
}
