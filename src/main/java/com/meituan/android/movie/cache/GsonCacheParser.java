/*
 * Cache parser that stores values as UTF-8 JSON through Gson. It takes the request's return type
 * from CacheContext, so the same declared type drives both writing and reading.
 */
package com.meituan.android.movie.cache;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class GsonCacheParser implements MovieNetworkCacheParser {
    private final Gson gson;

    public GsonCacheParser(Gson gson) {
        this.gson = gson;
    }

    @Override
    public void write(OutputStream os, CacheContext context, Object data) throws Exception {
        Writer writer = new OutputStreamWriter(os, "UTF-8");
        // Passing the declared type, not the runtime class, lets Gson keep generic type parameters
        // when it writes the value.
        gson.toJson(data, context.getReturnType(), writer);
        // Closing the writer flushes the buffered JSON and also closes os.
        writer.close();
    }

    @Override
    public Object read(InputStream is, CacheContext context) throws Exception {
        InputStreamReader reader = new InputStreamReader(is, "UTF-8");
        Object obj = gson.fromJson(reader, context.getReturnType());
        // Closing the reader also closes is.
        reader.close();
        return obj;
    }

    public static GsonCacheParser createDefault() {
        return new GsonCacheParser(new Gson());
    }

    public static GsonCacheParser create(Gson gson) {
        return new GsonCacheParser(gson);
    }
}
