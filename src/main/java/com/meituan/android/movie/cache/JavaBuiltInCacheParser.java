/*
 * Cache parser that uses Java object serialization. It ignores the context, so stored values must
 * be Serializable.
 */
package com.meituan.android.movie.cache;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class JavaBuiltInCacheParser implements MovieNetworkCacheParser {
    @Override
    public void write(OutputStream os, CacheContext context, Object data) throws Exception {
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(data);
        // Closing flushes the serialized bytes and also closes os.
        oos.close();
    }

    @Override
    public Object read(InputStream is, CacheContext context) throws Exception {
        ObjectInputStream ois = new ObjectInputStream(is);
        Object data = ois.readObject();
        ois.close();
        return data;
    }
}
