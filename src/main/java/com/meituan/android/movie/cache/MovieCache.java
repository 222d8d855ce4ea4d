package com.meituan.android.movie.cache;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface of cache manager
 */
public interface MovieCache extends Closeable {
    /**
     * Return the length of cached item for the given <code>key</code>
     *
     * @param key the key of cache item
     *
     * @return the length of the cached item
     * @throws KeyNotFoundException throws if the cached item for the given <code>key</code> is not
     *                              found.
     * @throws IOException          throws if subproblems occurred.
     */
    long getLength(String key) throws IOException;

    /**
     * Open an entry for reading
     *
     * @param key the key to fetch
     *
     * @return The input stream.
     * @throws KeyNotFoundException throws if the cached item for the given <code>key</code> is not
     *                              found.
     * @throws IOException          throws if subproblems occurred.
     */
    @NonNull
    InputStream openRead(String key) throws IOException;

    /**
     * Open an entry for writing
     *
     * @param key the key to write
     *
     * @return The stream to write to.
     * @throws IOException throws if subproblems occurred.
     */
    @NonNull
    OutputStream openWrite(String key) throws IOException;
}
