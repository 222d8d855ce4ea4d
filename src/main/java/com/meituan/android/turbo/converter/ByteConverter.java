/*
 * Maps JSON numbers to and from Byte, reading a JSON null as null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

public final class ByteConverter extends Converter {

    public static final Converter INSTANCE = new ByteConverter();

    @Override
    public <T> T fromElement(Type type, JsonElement element) throws java.io.IOException, JsonParseException {
        if(element.isJsonNull()) {
            return null;
        }
        // getAsByte parses the text of a string primitive, so the string "7" also gives 7.
        return (T) Byte.valueOf(element.getAsByte());
    }

    @Override
    public <T> T readValue(Type type, JsonReader reader) throws java.io.IOException {
        if(reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // The number is read as an int and narrowed without a range check, so 300 keeps its low
        // eight bits and becomes 44 (300 - 256).
        return (T) Byte.valueOf((byte) reader.nextInt());
    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws java.io.IOException {
        // A Byte argument selects JsonWriter.value(Number), which writes a null reference as JSON
        // null.
        writer.value((Byte) value);
    }

}
