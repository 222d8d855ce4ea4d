/*
 * Applies the same caching as the file variant to content URIs. Full reads are keyed by the URI
 * string in AnimatedImageDataCache, so a repeated full read skips reopening the stream.
 */
package com.dianping.imagemanager.image.loader.decode.task;

import com.dianping.imagemanager.image.cache.memory.AnimatedImageDataCache;
import com.dianping.imagemanager.imagedecode.FileDescriptorDecodeTask;

public class LoaderFileDescriptorDecodeTask extends FileDescriptorDecodeTask {
    public LoaderFileDescriptorDecodeTask(String uri, String tag) {
        super(uri, tag);
    }
    @Override
    public byte[] readBytes(boolean fullBytes) {
        // Reuse cached bytes when available, otherwise read them and cache the result
        byte[] bytes = fullBytes
                ? AnimatedImageDataCache.getInstance().getData(path)
                : null;
        // When fullBytes is false, the data is always read from the resolver and is not stored in
        // the cache.
        if (bytes == null) {
            bytes = super.readBytes(fullBytes);
            if (bytes != null && fullBytes) {
                AnimatedImageDataCache.getInstance().putData(path, bytes);
            }
        }
        return bytes;
    }
}
