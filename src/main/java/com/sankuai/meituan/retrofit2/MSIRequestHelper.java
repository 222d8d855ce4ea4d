/*
 * Turns string data into a RequestBody, either by Base64-decoding it or by encoding its characters
 * with the charset of the content type, and falls back to UTF-8 when the type is null or names no
 * charset.
 */
package com.sankuai.meituan.retrofit2;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class MSIRequestHelper {
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    public static final String BASE64_ENCODING = "base64";

    public static RequestBody createRequestBody(@Nullable MediaType contentType, String data, String encoding) {
        Charset charset = DEFAULT_CHARSET;
        if (contentType != null) {
            Charset requestCharset = contentType.charset();
            if (requestCharset != null) {
                charset = requestCharset;
            }
        }

        byte[] bytes;
        // Only the exact lowercase "base64" selects decoding; in that case the charset is not
        // used.
        if (BASE64_ENCODING.equals(encoding)) {
            bytes = Base64.decode(data, Base64.DEFAULT);
        } else {
            bytes = data.getBytes(charset);
        }
        // A null content type is passed on as a null type string.
        return RequestBodyBuilder.build(bytes, contentType == null ? null : contentType.toString());
    }
}
