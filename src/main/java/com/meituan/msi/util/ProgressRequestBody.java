/*
 * Wraps an OkHttp request body so that every chunk written during upload is counted and reported
 * to a RequestProgressListener together with the MsiContext. Content type and length come straight
 * from the wrapped body.
 */
package com.meituan.msi.util;

import com.meituan.msi.bean.MsiContext;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private final RequestProgressListener progressListener;
    private final RequestBody requestBody;

    private final MsiContext msiContext;

    public ProgressRequestBody(MsiContext msiContext, RequestBody requestBody, RequestProgressListener progressListener) {
        this.msiContext = msiContext;
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each writeTo wraps the sink it is given, with a byte counter of its own, so a repeated
        // write (a retry) sends the body to the new sink.
        BufferedSink bufferedSink = Okio.buffer(wrapSink(sink));
        requestBody.writeTo(bufferedSink);
        // The buffer keeps written bytes until it is flushed, so without this the last bytes would
        // neither reach the real sink nor be counted.
        bufferedSink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            // These counters belong to a single wrapped sink, which starts from zero.
            long bytesWritten = 0L;
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is read on the first write and then kept; a reported length of 0 is
                // read again on every write.
                if (contentLength == 0) {
                    contentLength = contentLength();
                }
                bytesWritten += byteCount;
                // Done is true only when the count equals the length: a 1000-byte body written as
                // 600 then 400 reports (600, 1000, false) and then (1000, 1000, true).
                progressListener.updateProgress(bytesWritten, contentLength, bytesWritten == contentLength, msiContext);
            }
        };
    }
}
