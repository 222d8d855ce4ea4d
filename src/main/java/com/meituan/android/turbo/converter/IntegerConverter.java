/*
 * Maps JSON numbers to and from Integer, reading a JSON null as null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class IntegerConverter extends Converter {

    public static final Converter INSTANCE = new IntegerConverter();

    @Override
    public <T> T fromElement(Type type, JsonElement element) throws IOException {
        if (element.isJsonNull()) {
            return null;
        }
        // For a string primitive the text is parsed with Integer.parseInt, so "12" gives 12.
        return (T) Integer.valueOf(element.getAsInt());
    }

    @Override
    public <T> T readValue(Type type, JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // nextInt throws NumberFormatException when the number is not an exact int, such as 1.5 or
        // 3000000000.
        return (T) Integer.valueOf(reader.nextInt());
    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws IOException {
        // An Integer argument selects JsonWriter.value(Number), which writes a null reference as
        // JSON null.
        writer.value((Integer)value);
    }

}
