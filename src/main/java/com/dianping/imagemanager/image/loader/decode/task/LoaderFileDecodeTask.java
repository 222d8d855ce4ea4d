/*
 * Puts a memory cache in front of file reads. A full read of a path is served from
 * AnimatedImageDataCache when the data is there. Otherwise the file is read from disk and the
 * bytes are stored in the cache.
 */
package com.dianping.imagemanager.image.loader.decode.task;

import com.dianping.imagemanager.image.cache.memory.AnimatedImageDataCache;
import com.dianping.imagemanager.imagedecode.FileDecodeTask;

public class LoaderFileDecodeTask extends FileDecodeTask {
    public LoaderFileDecodeTask(String path, String extension) {
        super(path, extension);
    }
    @Override
    public byte[] readBytes(boolean fullBytes) {
        // Reuse cached bytes when available, otherwise read them and cache the result
        byte[] bytes = fullBytes
                ? AnimatedImageDataCache.getInstance().getData(path)
                : null;
        // Partial reads and cache misses fall through to the disk read, and a null read result is
        // never stored.
        if (bytes == null) {
            bytes = super.readBytes(fullBytes);
            if (bytes != null && fullBytes) {
                AnimatedImageDataCache.getInstance().putData(path, bytes);
            }
        }
        return bytes;
    }
}
