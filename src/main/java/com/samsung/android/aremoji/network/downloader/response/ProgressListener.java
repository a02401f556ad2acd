/*
 * Callback for download progress: URL, whole percent, bytes read and total bytes.
 */
package com.samsung.android.aremoji.network.downloader.response;

@FunctionalInterface
public interface ProgressListener {
    void onProgress(String url, int percent, long readBytes, long totalBytes);
}
