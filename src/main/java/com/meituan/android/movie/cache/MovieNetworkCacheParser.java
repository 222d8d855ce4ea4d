package com.meituan.android.movie.cache;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converts values to and from cache streams. Gson and Java serialization produce different
 * formats, so an entry must be read with the parser that wrote it.
 */
public interface MovieNetworkCacheParser {
    /**
     * Serialize the object to cache.
     *
     * @param os      output stream
     * @param method  cache context of this method
     * @param content the root object of this method
     *
     * @throws Exception serialization failed
     */
    void write(OutputStream os, CacheContext method, Object content) throws Exception;

    /**
     * Deserialize object from cache
     *
     * @param is      input stream
     * @param context cache context
     *
     * @return the root object of this method
     * @throws Exception deserialization failed
     */
    Object read(InputStream is, CacheContext context) throws Exception;
}
