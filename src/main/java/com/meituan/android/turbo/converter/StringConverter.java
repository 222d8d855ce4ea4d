/*
 * Maps Java strings to and from JSON, turning a JSON null into a null reference on both read
 * paths. Both read methods return the token's text, so a number token comes back as its string
 * form.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class StringConverter extends Converter {

    /**
     * Shared instance. The class keeps no state.
     */
    public static final Converter INSTANCE = new StringConverter();

    @Override
    public <T> T fromElement(Type type, JsonElement json) throws IOException {
        if (json.isJsonNull()) {
            return null;
        }
        return (T) json.getAsString();
    }

    @Override
    public <T> T readValue(Type type, JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return (T) reader.nextString();
    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws IOException {
        // A null value reaches JsonWriter.value(String), which writes JSON null, so no separate
        // null check is needed.
        writer.value((String) value);
    }
}
