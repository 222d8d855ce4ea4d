package com.sankuai.saas.foundation.network.model;

import java.io.Closeable;
import java.io.InputStream;

/**
 * Library-neutral response body. It holds a resource, so it must be closed even when source() is
 * never read.
 */
public interface ResponseBody extends Closeable {

    /**
     * Close the response body.
     */
    @Override
    void close();

    /**
     * @return content length in bytes.
     */
    long contentLength();

    /**
     * @return the content type of the response.
     */
    String contentType();

    /**
     * @return an InputStream for the content, the callers are responsible for closing
     * the InputStream after reading.
     */
    InputStream source();

    /**
     * Note, that this should be limited to small response to avoid large memory usage.
     *
     * @return a String of the response data
     */
    String string();

}
