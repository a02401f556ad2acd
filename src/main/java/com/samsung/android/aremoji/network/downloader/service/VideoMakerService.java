package com.samsung.android.aremoji.network.downloader.service;

import com.samsung.android.aremoji.network.data.server.VideoMakerMetaData;

import f6.n_2;

import java.util.List;
import java.util.Map;

import n8.Response;

import q8.GET;
import q8.HeaderMap;
import q8.Query;
import q8.Streaming;
import q8.Url;

import z7.ResponseBody;

public interface VideoMakerService {
    /**
     * The relative path is resolved against the video maker base URL.
     */
    @GET("v1/templates")
    n_2<List<VideoMakerMetaData>> loadMetaData(@Query("controllerVersion") int version,
                                               @Query("state") String state);

    @GET
    @Streaming
    n_2<Response<ResponseBody>> downloadResponseForContent(@HeaderMap Map<String, String> headers,
                                                           @Url String endPoint);
}
