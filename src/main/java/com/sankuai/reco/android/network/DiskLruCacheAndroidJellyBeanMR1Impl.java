/*
 * Adapts a DiskLruCache to the MovieCache interface, keeping one value per entry at index 0. Reads
 * go through snapshots and writes through an editor whose stream commits the entry and flushes the
 * journal when closed. A key absent on read is reported as KeyNotFoundException rather than null.
 */
package com.sankuai.reco.android.network;

import androidx.annotation.NonNull;

import com.jakewharton.disklrucache.DiskLruCache;
import com.meituan.android.movie.cache.KeyNotFoundException;
import com.meituan.android.movie.cache.MovieCache;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The network cache on disk: one file per key in a size-bounded LRU directory. A new app version
 * starts from an empty cache.
 */
public class DiskLruCacheAndroidJellyBeanMR1Impl implements MovieCache {

    private final DiskLruCache cache;

    public DiskLruCacheAndroidJellyBeanMR1Impl(File directory, int appVersion, long maxSize) throws IOException {
        // Value count 1 means every entry has exactly one file, which is why each access uses
        // index 0.
        cache = DiskLruCache.open(directory, appVersion, 1, maxSize);
    }

    @Override
    public long getLength(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        if (snapshot == null) {
            throw new KeyNotFoundException();
        }
        try {
            return snapshot.getLength(0);
        } finally {
            // Closing the snapshot releases the stream it opened; only the length is needed here.
            snapshot.close();
        }
    }

    @NonNull
    @Override
    public InputStream openRead(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        if (snapshot == null) {
            throw new KeyNotFoundException();
        }
        // The snapshot is not closed here; the caller closing the returned stream releases the
        // file.
        return snapshot.getInputStream(0);
    }

    /**
     * The entry is committed when the stream is closed.
     */
    @NonNull
    @Override
    public OutputStream openWrite(String key) throws IOException {
        final DiskLruCache.Editor editor = cache.edit(key);
        // edit returns null while another editor is open on the same key, so a second concurrent
        // writer of one key fails here.
        if (editor == null) {
            throw new IOException("The entry is being written: " + key);
        }
        return new FilterOutputStream(editor.newOutputStream(0)) {
            // Keeps a second close call from committing the entry twice.
            private boolean closed;

            @Override
            public void write(@NonNull byte[] b, int off, int len) throws IOException {
                // Forwards the whole range in one call instead of FilterOutputStream's default
                // byte-by-byte write.
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                if (closed) {
                    return;
                }
                closed = true;
                super.close();
                // Committing only after the stream is closed means the entry becomes readable once
                // all its bytes are written; a stream that is never closed leaves the entry
                // uncommitted.
                editor.commit();
                cache.flush();
            }
        };
    }

    @Override
    public void close() throws IOException {
        cache.close();
    }
}
