/*
 * Wraps an OkHttp response body so that reading it reports download progress. The constructor
 * takes the total size and start offset from the Content-Range header. source() wraps the
 * delegate's stream once and caches it, so every read through it updates one running byte count.
 * Progress is counted from the range start, so a resumed download reports its overall percent
 * rather than the percent of the remaining part. Without a usable total, reads pass through
 * unreported.
 */
package com.samsung.android.aremoji.network.downloader.response;

import android.text.TextUtils;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

public class ProgressResponseBody extends ResponseBody {
    private final String url;
    private final ResponseBody delegate;
    private final ProgressListener listener;
    private BufferedSource cachedSource;

    private long totalLength = 0;
    private long rangeStart = 0;

    public ProgressResponseBody(String url,
                                Headers headers,
                                ResponseBody responseBody,
                                ProgressListener progressListener) {
        this.url = url;
        this.delegate = responseBody;
        this.listener = progressListener;

        parseContentRange(headers);
    }

    /**
     * For "bytes 500-999/2000", the text after "/" gives totalLength 2000, and the text before
     * "-", split on the space, gives rangeStart 500.
     */
    private void parseContentRange(Headers headers) {
        String contentRange = headers.get("Content-Range");
        if (!TextUtils.isEmpty(contentRange)) {
            // "Content-Range" format - bytes start-end/total
            try {
                totalLength = Long.parseLong(contentRange.split("/")[1]);
                rangeStart = Long.parseLong(contentRange.split("-")[0].split(" ")[1]);
            } catch (NumberFormatException e) {
                // An unknown total ("*") leaves progress reporting off.
                totalLength = 0;
                rangeStart = 0;
            }
        }
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Cached so repeated calls return the same stream; a fresh wrap would restart totalRead at
        // zero.
        if (cachedSource == null) {
            cachedSource = Okio.buffer(wrapSource(delegate.source()));
        }
        return cachedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalRead = 0;
            int lastPercent;
            int percent;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                if (totalLength <= 0) {
                    return bytesRead;
                }
                // End of stream (-1) adds nothing to the count.
                totalRead += bytesRead != -1 ? bytesRead : 0;
                if (listener != null && delegate.contentType() != null) {
                    percent = (int) (100f * (((float) (totalRead + rangeStart)) / totalLength));
                    // Only a rise in whole percent fires the callback, so many small reads within
                    // one percent produce one call, and since lastPercent starts at 0, 0% is never
                    // reported. With rangeStart 500, total 2000 and 500 bytes read, percent is
                    // (500+500)/2000 = 50.
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(url, percent, totalRead + rangeStart, totalLength);
                    }
                }
                return bytesRead;
            }
        };
    }
}
