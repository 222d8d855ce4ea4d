/*
 * Wraps an image download stream, given its url and content length, optionally with a segment id.
 */
package com.squareup.picasso;

import java.io.InputStream;

public interface InputStreamWrapper {
    InputStream wrap(String url, long contentLength, InputStream inputStream);
    InputStream wrapSegmented(String url, long contentLength, InputStream inputStream, int segmentId);
}
