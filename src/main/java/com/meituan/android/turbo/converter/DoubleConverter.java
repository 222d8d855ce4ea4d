/*
 * Maps JSON numbers to and from Double, reading a JSON null as null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

public final class DoubleConverter extends Converter {

    public static final Converter INSTANCE = new DoubleConverter();

    @Override
    public <T> T fromElement(Type type, JsonElement element) throws IOException, JsonParseException {
        if(element.isJsonNull()) {
            return null;
        }
        // getAsDouble parses the text of a string primitive, so the string "2.5" gives 2.5.
        return (T) Double.valueOf(element.getAsDouble());
    }

    @Override
    public <T> T readValue(Type type, JsonReader reader) throws IOException  {
        if(reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // nextDouble also accepts a quoted number, so "2.5" and 2.5 both read as 2.5.
        return (T) Double.valueOf(reader.nextDouble());
    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws IOException {
        // A Double argument selects JsonWriter.value(Number), which writes a null reference as
        // JSON null.
        writer.value((Double) value);
    }

}
