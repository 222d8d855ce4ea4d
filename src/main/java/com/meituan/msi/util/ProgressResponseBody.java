/*
 * Wraps an OkHttp response body so that every read of the download is counted and reported to a
 * DownloadProgressListener together with the MsiContext. Content type and length come from the
 * wrapped body, and the counting source is built once and then reused.
 */
package com.meituan.msi.util;

import com.meituan.msi.bean.MsiContext;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final DownloadProgressListener progressListener;
    private BufferedSource bufferedSource;

    private final MsiContext msiContext;

    public ProgressResponseBody(MsiContext msiContext, ResponseBody responseBody, DownloadProgressListener progressListener) {
        this.msiContext = msiContext;
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Caching the wrapped source means that every caller reads the same buffer and one running
        // total, rather than restarting the count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks end of stream and adds nothing: reads of 8192 and 1808 bytes
                // followed by -1 report 8192, 10000, and then 10000 with done true.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                progressListener.updateProgress(totalBytesRead, responseBody.contentLength(), (bytesRead == -1), msiContext);
                return bytesRead;
            }
        };
    }
}
