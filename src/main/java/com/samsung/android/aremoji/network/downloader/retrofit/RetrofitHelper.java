/*
 * Builds Retrofit service clients for the character and video maker content servers. Each service
 * getter picks a base URL from UriStorage by whether UriFeature finds the staging test folder and
 * whether Util.isChina holds. It then builds a new OkHttpClient and Retrofit with Gson conversion
 * and RxJava2 call adapters. The client retries failed responses and appends the device log to the
 * User-Agent on every network request. It also wraps each response body in ProgressResponseBody,
 * so downloads report to the given listener.
 */
package com.samsung.android.aremoji.network.downloader.retrofit;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.aremoji.network.downloader.response.ProgressListener;
import com.samsung.android.aremoji.network.downloader.response.ProgressResponseBody;
import com.samsung.android.aremoji.network.downloader.service.CharacterService;
import com.samsung.android.aremoji.network.downloader.service.VideoMakerService;
import com.samsung.android.aremoji.network.downloader.util.DeviceLog;
import com.samsung.android.aremoji.network.downloader.util.Util;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitHelper {
    private final Context context;

    public RetrofitHelper(Context context) {
        this.context = context;
    }

    private OkHttpClient createClient(ProgressListener progressListener) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // This application interceptor runs once per call, around all retries, so the progress
        // wrapper is applied to the final response only.
        builder.addInterceptor(chain -> { // same as Application Interceptor
            Log.i("RetrofitHelper", "createOkHttpClient - addInterceptor callback");
            Request request = chain.request();
            Response response = chain.proceed(request);

            int tryCount = 0;
            // Retries up to three times with a one-second pause, so a call makes at most four
            // requests; if all fail, the last unsuccessful response is still returned, wrapped,
            // for the caller to inspect. An interrupted sleep is only logged, and the retry goes
            // ahead.
            while (!response.isSuccessful() && tryCount < 3) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.w("RetrofitHelper", "fail to sleep thread :" + e);
                }
                tryCount++;

                // Release the failed response before retrying
                response.close();
                response = chain.proceed(request);

                Log.w("RetrofitHelper", "Request is not successful - " + tryCount);
            }

            // The URL of the final request after any redirects goes to the listener, and the
            // headers supply Content-Range for partial responses.
            return response.newBuilder()
                    .body(new ProgressResponseBody(
                            response.request().url().toString(),
                            response.headers(),
                            response.body(),
                            progressListener))
                    .build();
        });
        // This network interceptor runs for each request that actually goes to the network,
        // including every retry and redirect.
        builder.addNetworkInterceptor(chain -> { // same as Network Interceptor
            Log.i("RetrofitHelper", "createOkHttpClient - addNetworkInterceptor callback");
            Request request = chain.request();
            // A missing User-Agent becomes empty, so the device log alone is sent rather than the
            // text "null" followed by it.
            String userAgent = (request.header("User-Agent") == null)
                    ? "" : request.header("User-Agent");
            Request userAgentRequest = request.newBuilder()
                    .header("User-Agent", userAgent + DeviceLog.getInstance(context).getDeviceLog())
                    .build();
            return chain.proceed(userAgentRequest);
        });
        // Connecting, reading and writing each time out after 10 seconds; the read timeout applies
        // to each wait for data, not to the whole download.
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        return builder.build();
    }

    private Retrofit createRetrofit(UriStorage uriStorage, ProgressListener progressListener) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(uriStorage.getUri())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(createClient(progressListener));

        return builder.build();
    }

    public CharacterService getCharacterService(ProgressListener progressListener) {
        boolean commercial = UriFeature.isCharacterUsedCommercial(context);
        // Commercial unless the staging test folder exists; both branches choose the China entry
        // when Util.isChina is true. The staging branch also shows a toast and logs each time the
        // service is requested.
        if (commercial) {
            UriStorage storage = Util.isChina(context)
                    ? UriStorage.CHARACTER_COMMERCIAL_CHINA_URI
                    : UriStorage.CHARACTER_COMMERCIAL_URI;
            return createRetrofit(storage, progressListener)
                    .create(CharacterService.class);
        } else {
            Toast.makeText(context, "Character STG test", Toast.LENGTH_SHORT).show();
            Log.d("RetrofitHelper", "Character STG test");

            return createRetrofit(Util.isChina(context)
                            ? UriStorage.CHARACTER_STG_CHINA_URI
                            : UriStorage.CHARACTER_STG_URI
                            ,
                            progressListener)
                    .create(CharacterService.class);
        }
    }

    /**
     * Same selection as getCharacterService, using the video maker test folder and URIs.
     */
    public VideoMakerService getVideoMakerService(ProgressListener progressListener) {
        boolean commercial = UriFeature.isVideoMakerUsedCommercial(context);
        if (commercial) {
            UriStorage storage = Util.isChina(context)
                    ? UriStorage.VIDEO_MAKER_COMMERCIAL_CHINA_URI
                    : UriStorage.VIDEO_MAKER_COMMERCIAL_URI;
            return createRetrofit(storage, progressListener)
                    .create(VideoMakerService.class);
        } else {
            Toast.makeText(context, "Video maker STG test", Toast.LENGTH_SHORT).show();
            Log.d("RetrofitHelper", "Video maker STG test");

            return createRetrofit(Util.isChina(context)
                            ? UriStorage.VIDEO_MAKER_STG_CHINA_URI
                            : UriStorage.VIDEO_MAKER_STG_URI
                            ,
                            progressListener)
                    .create(VideoMakerService.class);
        }
    }
}
