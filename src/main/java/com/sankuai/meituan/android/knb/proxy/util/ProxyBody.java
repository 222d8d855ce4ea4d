/*
 * Fixed, in-memory OkHttp request body built from a string; the bytes are written whole on each
 * writeTo.
 */
package com.sankuai.meituan.android.knb.proxy.util;

import android.text.TextUtils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.BufferedSink;

public final class ProxyBody extends RequestBody {
    private final String mContentType;
    private final byte[] mContent;

    public ProxyBody(String contentType, String content) {
        mContentType = contentType;
        // Null or empty content becomes a zero-length array, so contentLength is 0 and writeTo
        // writes nothing. getBytes uses the platform's default charset.
        mContent = TextUtils.isEmpty(content) ? new byte[0] : content.getBytes();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mContentType);
    }

    @Override
    public long contentLength() {
        // The length is known up front, so the body is sent with a fixed length.
        return mContent.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(mContent);
    }
}
