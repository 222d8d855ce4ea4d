/*
 * Maps JSON numbers to and from Long, reading a JSON null as null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

public final class LongConverter extends Converter {

    public static final Converter INSTANCE = new LongConverter();

    @Override
    public <T> T fromElement(Type type, JsonElement element) throws IOException, JsonParseException {
        if(element.isJsonNull()) {
            return null;
        }
        // For a string primitive the text is parsed with Long.parseLong, so "12" gives 12.
        return (T) Long.valueOf(element.getAsLong());
    }

    @Override
    public <T> T readValue(Type type, JsonReader reader) throws IOException {
        if(reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // nextLong accepts quoted numbers and throws NumberFormatException for a value that is not
        // an exact long, such as 1.5.
        return (T) Long.valueOf(reader.nextLong());
    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws IOException {
        // A Long argument selects JsonWriter.value(Number), which writes a null reference as JSON
        // null.
        writer.value((Long)value);
    }

}
