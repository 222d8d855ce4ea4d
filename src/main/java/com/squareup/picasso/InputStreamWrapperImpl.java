/*
 * Wraps image download streams so that each read reports a running byte total to a progress
 * listener and hands the read buffer to a progressive decode step. wrap turns the input into an
 * Okio source, passes it through wrapSource, and buffers it back into an InputStream.
 * wrapSegmented adds an ImageInputStream layer carrying the segment id only when the id is nonzero
 * and the remote config flag allows it.
 */
package com.squareup.picasso;

import android.text.TextUtils;

import com.bumptech.glide.load.resource.bitmap.ImageInputStream;
import com.squareup.picasso.model.RemoteConfig;
import com.squareup.picasso.progressive.OkioAdaptor;
import com.squareup.picasso.progressive.ProgressiveDecode;
import com.squareup.picasso.progressive.Segment;

import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class InputStreamWrapperImpl implements InputStreamWrapper {
    /**
     * Shared by the streams wrapped through every instance, since it is static.
     */
    private static OkioAdaptor adaptor = new OkioAdaptor();

    private Source wrapSource(Source source, final String url, final long length) {
        final ProgressiveDecode progressiveDecode = new ProgressiveDecode(url, length);
        // The listener first receives the url, 0 bytes, the length and false, before any data is
        // read.
        final Progress.ProgressListener progressListener = Progress.b();
        //start
        progressListener.a(url, 0, length, false);

        return new ForwardingSource(source) {
            long totalBytes = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {

                long bytesRead = super.read(sink, byteCount);
                boolean done = bytesRead == -1;
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytes += bytesRead != -1 ? bytesRead : 0;

                progressListener.a(
                        url,
                        totalBytes,
                        length,
                        done);

                ProgressiveDecode progressiveDecode0 = progressiveDecode;
                if (progressiveDecode0 != null && progressiveDecode0.o()) {
                    Segment segment;
                    try {
                        // If converting the sink runs out of memory, p is called on the decode and
                        // the conversion is retried once; a second OutOfMemoryError propagates out
                        // of read.
                        segment = adaptor.a(sink);
                    } catch (OutOfMemoryError error) {
                        progressiveDecode.p();
                        segment = adaptor.a(sink);
                    }
                    ProgressiveDecode progressiveDecode1 = progressiveDecode;
                    if (progressiveDecode1 != null && segment != null) {
                        progressiveDecode1.i(segment);
                    }
                }

                return bytesRead;
            }
        };
    }

    @Override
    public InputStream wrap(String url, long contentLength, InputStream inputStream) {
        // An empty or null url skips wrapping, and the caller gets its own stream back.
        if (TextUtils.isEmpty(url))
            return inputStream;

        try {
            Source source = Okio.source(inputStream);
            return Okio.buffer(wrapSource(source, url, contentLength)).inputStream();
        } catch (Throwable t) {
            /* fall back to the original stream */
        }
        // Also reached when building the wrapper throws, so wrap falls back to the stream it was
        // given.
        return inputStream;
    }

    @Override
    public InputStream wrapSegmented(String url, long contentLength, InputStream inputStream, int segmentId) {
        if (segmentId == 0)
            return wrap(url, contentLength, inputStream);
        RemoteConfig remoteConfig = Picasso.e0();
        if (remoteConfig == null || !remoteConfig.c) {
            return wrap(url, contentLength, inputStream);
        }
        return new ImageInputStream(wrap(url, contentLength, inputStream), segmentId);
    }
}
