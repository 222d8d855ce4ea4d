/*
 * Maps JSON booleans to and from Boolean, turning a JSON null into a null result on both the tree
 * and the streaming read paths.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

public final class BooleanConverter extends Converter{

    /**
     * Holds no state, so one shared instance is enough.
     */
    public static final Converter INSTANCE = new BooleanConverter();

    @Override
    public <T> T fromElement(Type type, JsonElement element) throws java.io.IOException, JsonParseException {
        if(element.isJsonNull()) {
            return null;
        }
        return (T) Boolean.valueOf(element.getAsBoolean());
    }

    @Override
    public <T> T readValue(Type type, JsonReader reader) throws IOException {
        // Null is checked first because nextBoolean only accepts a boolean token and throws
        // IllegalStateException on anything else, a null token included.
        if(reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return (T) Boolean.valueOf(reader.nextBoolean());
    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws IOException {
        // The cast throws ClassCastException if the value passed is not a Boolean.
        writer.value((Boolean)value);
    }

}
