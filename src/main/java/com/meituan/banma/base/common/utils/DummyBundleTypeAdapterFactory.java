/*
 * A Gson factory that stops Gson from serializing Bundle and its subclasses field by field. For
 * those types, writing always emits a JSON null and reading skips whatever value is present and
 * returns a new, empty Bundle. Every other type gets null, so Gson asks its other factories.
 */
package com.meituan.banma.base.common.utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

// Dummy TypeAdapterFactory for Bundle
public class DummyBundleTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        //noinspection unchecked
        return !Bundle.class.isAssignableFrom(type.getRawType()) ? null : (TypeAdapter<T>) new TypeAdapter<Bundle>() {
            @Override
            public Bundle read(JsonReader in) throws IOException {
                // skipValue consumes the whole value, including nested objects, so the reader is
                // left at the next token; a JSON null also yields an empty Bundle, not null.
                in.skipValue();
                return new Bundle();
            }

            @Override
            public void write(JsonWriter out, Bundle value) throws IOException {
                out.nullValue();
            }

        };
    }
}
