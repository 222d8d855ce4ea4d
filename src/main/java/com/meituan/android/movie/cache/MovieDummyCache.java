/*
 * Cache that holds nothing: every length or read lookup reports a missing key and every write
 * fails. Callers therefore always see a miss.
 */
package com.meituan.android.movie.cache;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Dummy cache instance that no cache will be applied
 */
public class MovieDummyCache implements MovieCache {
    @Override
    public long getLength(String key) throws IOException {
        throw new KeyNotFoundException();
    }

    @Override
    @NonNull
    public InputStream openRead(String key) throws IOException {
        throw new KeyNotFoundException();
    }

    /**
     * Nothing is held, so closing has no effect.
     */
    @Override
    public void close() throws IOException {

    }

    @Override
    @NonNull
    public OutputStream openWrite(String key) throws IOException {
        // This is a plain IOException, not KeyNotFoundException, because the failure is not a
        // missing key.
        throw new IOException("Can't write to a dummy cache.");
    }
}
