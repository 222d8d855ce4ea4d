/*
 * Maps JSON numbers to and from Float, reading a JSON null as null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

public final class FloatConverter extends Converter {

    public static final Converter INSTANCE = new FloatConverter();

    @Override
    public <T> T fromElement(Type type, JsonElement element) throws java.io.IOException, JsonParseException {
        if(element.isJsonNull()) {
            return null;
        }
        // getAsFloat parses the text of a string primitive, so the string "1.5" gives 1.5.
        return (T) Float.valueOf(element.getAsFloat());
    }

    @Override
    public <T> T readValue(Type type, JsonReader reader) throws java.io.IOException {
        if(reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // The number is read as a double and narrowed to the nearest float, so 0.1 becomes a float
        // that differs slightly from the double 0.1.
        return (T) Float.valueOf((float) reader.nextDouble());
    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws java.io.IOException {
        // A Float argument selects JsonWriter.value(Number), which writes a null reference as JSON
        // null.
        writer.value((Float) value);
    }

}
