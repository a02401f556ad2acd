/*
 * Retrofit interface for the character server: metadata queries resolve against the base URL that
 * RetrofitHelper selects, and content downloads go to any endpoint given.
 */
package com.samsung.android.aremoji.network.downloader.service;

import com.samsung.android.aremoji.network.data.server.CharacterMetaData;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

public interface CharacterService {
    /**
     * Sends all four values as query parameters on v1/cacheable/assets; Retrofit omits a parameter
     * whose value is null.
     */
    @GET("v1/cacheable/assets")
    Observable<List<CharacterMetaData>> loadMetaData(@Query("renderVersion") String renderVersion,
                                              @Query("type") String type,
                                              @Query("locale") String locale,
                                              @Query("states") String states);

    @GET
    @Streaming
    Observable<Response<ResponseBody>> downloadResponseForContent(@HeaderMap Map<String, String> headers,
                                                           @Url String endPoint);
}
