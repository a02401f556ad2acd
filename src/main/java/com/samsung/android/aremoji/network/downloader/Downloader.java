/*
 * Base class for content downloaders. At construction it wires a Retrofit service and itself as
 * the progress listener, and it holds the callback delegations. It also supplies shared helpers
 * that build Range headers, stream a response body into a file and unzip a downloaded archive.
 * Subclasses keep their own per-content state behind getState and changeState, which unzip also
 * uses.
 */
package com.samsung.android.aremoji.network.downloader;

import android.content.Context;
import android.util.Log;

import com.samsung.android.aremoji.network.callback.DownloadCallback;
import com.samsung.android.aremoji.network.callback.MetaDataCallback;
import com.samsung.android.aremoji.network.data.BackendState;
import com.samsung.android.aremoji.network.data.BackendType;
import com.samsung.android.aremoji.network.downloader.delegation.DownloadCallbackDelegation;
import com.samsung.android.aremoji.network.downloader.delegation.MetaDataCallbackDelegation;
import com.samsung.android.aremoji.network.downloader.response.ProgressListener;
import com.samsung.android.aremoji.network.downloader.retrofit.RetrofitHelper;
import com.samsung.android.aremoji.network.downloader.util.Util;

import okio.BufferedSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Response;

import okhttp3.ResponseBody;

public abstract class Downloader implements ProgressListener {
    private static final String TAG = "Downloader";
    /**
     * 102400 bytes, the most that is read from the body for each write.
     */
    protected static final long CHUNK_SIZE = 1024 * 100L;
    protected static final String HEADER_KEY_ACCEPT_RANGES = "Accept-Ranges";
    protected static final String HEADER_VALUE_BYTES = "bytes";
    protected static final String HEADER_KEY_RANGE = "Range";
    /**
     * Filled with the file's current length, so an empty or missing file gives bytes=0- and a file
     * of 5000 bytes gives bytes=5000-.
     */
    protected static final String STRING_FORMAT_RANGE_VALUE = "bytes=%d-";

    protected Context context;
    protected final BackendType type;

    protected DownloadCallbackDelegation downloadCallbackDelegation = new DownloadCallbackDelegation();
    protected MetaDataCallbackDelegation metaDataCallbackDelegation = new MetaDataCallbackDelegation();

    protected abstract void linkRetrofitService(RetrofitHelper retrofitHelper, ProgressListener progressListener);

    protected Downloader(Context context, BackendType type) {
        this.context = context;
        this.type = type;
        // Calls the subclass hook before the subclass constructor body and field initializers have
        // run, passing this as the progress listener.
        linkRetrofitService(new RetrofitHelper(context), this);
    }

    public abstract void loadMetaData(MetaDataCallback metaDataCallback);

    public abstract boolean isDownloaded(String contentId);

    public abstract boolean isLatestVersion(String contentId);

    public abstract void startDownload(String currentContentId, int represent, DownloadCallback downloadCallback);

    public abstract void stopDownload(String currentContentId, int represent);

    public abstract void pauseDownload(String currentContentId);

    public abstract BackendState getState(String id);

    public abstract void changeState(String currentContentId, BackendState modeState);

    public void onDestroy() {
    }

    public abstract void deleteDownload(String currentContentId);

    protected final File downloadWithResponse(Response<ResponseBody> response, File file, String contentName) {
        // Opens in append mode when the file exists and the server answered HTTP_PARTIAL (206),
        // so a response served from the Range offset continues the bytes already written.
        try (ResponseBody body = response.body();
             FileOutputStream outputStream = new FileOutputStream(file, file.exists() && response.code() == HttpURLConnection.HTTP_PARTIAL)) {
            // This check comes after the output stream is opened, so a failed response has already
            // created or truncated the file.
            if (response.body() == null || !response.isSuccessful()) {
                throw new IllegalStateException("downloadWithResponse : response is not proper. Return");
            }

            BufferedSource source = response.body().source();
            Log.i(TAG, "[START] download and write : " + contentName);
            while (!source.exhausted()) {
                // Reads full 102400-byte chunks while that many are available, then the shorter
                // tail. A 256000-byte body is written as 102400, 102400 and 51200 bytes.
                if (source.request(CHUNK_SIZE)) {
                    outputStream.write(source.readByteArray(CHUNK_SIZE));
                } else {
                    outputStream.write(source.readByteArray());
                }
            }
            Log.i(TAG, "[END] download and write : " + contentName);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("downloadWithResponse : exception = " + e);
        }
    }

    /**
     * The file must not be null. A file that does not exist has length 0 and so asks for the whole
     * body.
     */
    protected final Map<String, String> getHttpHeaderMap(File file) {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put(HEADER_KEY_ACCEPT_RANGES, HEADER_VALUE_BYTES);
        headerMap.put(HEADER_KEY_RANGE, String.format(Locale.US, STRING_FORMAT_RANGE_VALUE, file.length()));
        return headerMap;
    }

    protected final File unzip(String packageName, File zipFile, String idFolderName) {
        Log.i(TAG, "unzip : " + packageName);
        // The state stays UNZIPPING on return; callers set the next state.
        changeState(packageName, BackendState.UNZIPPING);
        String baseDirPath = context.getFileStreamPath("").getAbsolutePath() + "/" + idFolderName;
        File baseDirFile = new File(baseDirPath);
        // An earlier unzipped folder is deleted first, so files from an older archive cannot mix
        // with the new ones.
        if (baseDirFile.exists()) {
            Log.i(TAG, "unzip : unzipped folder exist");
            Util.deleteDirectory(baseDirFile);
        }
        Util.unzip(zipFile, baseDirFile);
        // The archive is removed only after extraction returns.
        if(zipFile.delete()){
            Log.i(TAG, "Delete the downloaded zip file");
        }
        return baseDirFile;
    }
}
