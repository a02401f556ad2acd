/*
 * Retrofit interface for the video maker server, with the same shape as CharacterService but
 * querying v1/templates.
 */
package com.samsung.android.aremoji.network.downloader.service;

import com.samsung.android.aremoji.network.data.server.VideoMakerMetaData;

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

public interface VideoMakerService {
    /**
     * controllerVersion is sent as its decimal text.
     */
    @GET("v1/templates")
    Observable<List<VideoMakerMetaData>> loadMetaData(@Query("controllerVersion") int version,
                                               @Query("state") String state);

    @GET
    @Streaming
    Observable<Response<ResponseBody>> downloadResponseForContent(@HeaderMap Map<String, String> headers,
                                                           @Url String endPoint);
}
