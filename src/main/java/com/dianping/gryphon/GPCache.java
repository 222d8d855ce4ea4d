/*
 * Defines a byte cache addressed by string keys: store from bytes or a stream, read directly or
 * through a callback, remove, check and list keys, plus subclass hooks for enabling and key
 * transformation.
 */
package com.dianping.gryphon;

import java.io.InputStream;
import java.util.List;

public abstract class GPCache {
    public abstract boolean clear();

    public abstract boolean remove(String key);

    public abstract boolean putBytes(byte[] data, String key);

    public abstract boolean putStream(InputStream is, String key);

    public abstract byte[] getBytes(String key);

    public abstract String getString(String key);

    public abstract void getAsync(String key, GetCacheCallback callback);

    public abstract boolean contains(String key);

    public abstract List<String> getKeys();

    protected abstract boolean isEnabled();

    protected abstract String transformKey(String key);
}
