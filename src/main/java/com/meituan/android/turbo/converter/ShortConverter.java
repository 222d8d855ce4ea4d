/*
 * Maps JSON numbers to and from Short, reading a JSON null as null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

public final class ShortConverter extends Converter {

    public static final Converter INSTANCE = new ShortConverter();

    @Override
    public <T> T fromElement(Type type, JsonElement element) throws java.io.IOException, JsonParseException {
        if(element.isJsonNull()) {
            return null;
        }
        // getAsShort parses the text of a string primitive, so the string "9" gives 9.
        return (T) Short.valueOf(element.getAsShort());
    }

    @Override
    public <T> T readValue(Type type, JsonReader reader) throws java.io.IOException {
        if(reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // The number is read as an int and narrowed without a range check, so 40000 becomes -25536
        // (40000 - 65536).
        return (T) Short.valueOf((short) reader.nextInt());
    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws java.io.IOException {
        // A Short argument selects JsonWriter.value(Number), which writes a null reference as JSON
        // null.
        writer.value((Short) value);
    }
    
}
