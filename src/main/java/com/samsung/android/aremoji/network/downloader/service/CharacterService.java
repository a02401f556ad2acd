package com.samsung.android.aremoji.network.downloader.service;

import com.samsung.android.aremoji.network.data.server.CharacterMetaData;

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

public interface CharacterService {
    /**
     * The relative path is resolved against the character base URL, and the query values are sent
     * as given.
     */
    @GET("v1/cacheable/assets")
    n_2<List<CharacterMetaData>> loadMetaData(@Query("renderVersion") String renderVersion,
                                              @Query("type") String type,
                                              @Query("locale") String locale,
                                              @Query("states") String states);

    @GET
    @Streaming
    n_2<Response<ResponseBody>> downloadResponseForContent(@HeaderMap Map<String, String> headers,
                                                           @Url String endPoint);
}
