/*
 * Defines the three conversion entry points every converter shares: building a value from a parsed
 * JSON tree, reading one from a stream, and writing one to a stream.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

/** json数据转换的基础类 */
public abstract class Converter {

    /**
     * Each default throws UnsupportedOperationException, so a subclass supports only the
     * directions it overrides.
     */
    public <T> T fromElement(Type type, JsonElement element) throws IOException, JsonParseException {
        throw new UnsupportedOperationException("This method does not support.");
    };

    /**
     * The subclasses shown consume exactly one JSON value from the reader, a null token included,
     * and map that null to a null result.
     */
    public <T> T readValue(Type type, JsonReader reader) throws IOException, JsonParseException {
        throw new UnsupportedOperationException("This method does not support.");
    }

    public <T> void writeValue(T value, JsonWriter writer) throws IOException, JsonParseException {
        throw new UnsupportedOperationException("This method does not support.");
    }
    
}
