/*
 * Retrofit endpoints for the Disney backend: a fixed path relative to the base URL returns the
 * metadata response, and the second call fetches raw content from any absolute URL with
 * caller-supplied headers, unbuffered because of @Streaming.
 */
package com.samsung.android.aremoji.network.downloader.service;

import com.samsung.android.aremoji.network.downloader.response.DisneyResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DisneyService {
    @GET("aremoji/characters/disney/current.js")
    Observable<DisneyResponse> downloadMetaData();

    @Streaming
    @GET
    Single<Response<ResponseBody>> downloadResponseForContentData(@HeaderMap Map<String, String> headers, @Url String url);
}
