package com.dianping.imagemanager.image.cache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file cache by key.
 */
public interface DiskCache {

    /**
     * Writes a value's bytes; the value is kept only when it returns true.
     */
    interface Writer {
        boolean write(OutputStream os) throws IOException;
    }

    void put(String key, Writer writer);

    File get(String key);

    void delete(String key);

    void clear();

    long size();
}
