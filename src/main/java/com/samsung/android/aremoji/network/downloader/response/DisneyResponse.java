/*
 * Gson-mapped server response: the JSON "baseAssets" array fills metaDataList, and nextPoll is
 * read under its field name.
 */
package com.samsung.android.aremoji.network.downloader.response;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.aremoji.network.data.server.DisneyMetaData;
import com.samsung.android.aremoji.network.data.server.NextPoll;

import java.util.List;

public class DisneyResponse {
    @SerializedName("baseAssets")
    public List<DisneyMetaData> metaDataList;

    public NextPoll nextPoll;
}
