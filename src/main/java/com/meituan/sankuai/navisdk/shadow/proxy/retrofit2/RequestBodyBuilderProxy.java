/*
 * Creates Retrofit RequestBody objects from a file, a byte array or an Okio Buffer, each with a
 * given media type string.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.retrofit2;

import androidx.annotation.Keep;

import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;

import java.io.File;

import okio.Buffer;

/**
 * @see RequestBodyBuilder
 */
@Keep
public final class RequestBodyBuilderProxy {
    public static RequestBody build(File file, String mediaType) {
        return RequestBodyBuilder.build(file, mediaType);
    }

    public static RequestBody build(Buffer buffer, String mediaType) {
        // readByteString consumes the buffer, so the buffer is empty afterwards and its bytes now
        // live in the array.
        byte[] buf = buffer.readByteString().toByteArray();
        return build(buf, mediaType);
    }

    public static RequestBody build(byte[] buf, String mediaType) {
        return RequestBodyBuilder.build(buf, mediaType);
    }
}
