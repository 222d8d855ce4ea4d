/*
 * Maps enum constants to and from their declared names as JSON strings. The enum class is taken
 * from the raw type of the requested Type, and a JSON null maps to null on both read paths.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.TypeHelper;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

public final class EnumConverter extends Converter {

    /**
     * Holds no state, so one shared instance is enough.
     */
    public static final Converter INSTANCE = new EnumConverter();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T fromElement(Type type, JsonElement element) throws IOException, JsonParseException {
        if(element.isJsonNull()) {
            return null;
        }
        // Enum.valueOf matches the exact, case-sensitive constant name and throws
        // IllegalArgumentException for an unknown one, so "red" does not match RED.
        return (T) Enum.valueOf(TypeHelper.getRawType(type), element.getAsString());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T readValue(Type type, JsonReader reader) throws IOException {
        if(reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return (T) Enum.valueOf(TypeHelper.getRawType(type), reader.nextString());
    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws IOException {
        if(value == null) {
            writer.nullValue();
        } else {
            // name() is written rather than toString(), so the output can always be read back by
            // Enum.valueOf even when toString is overridden.
            writer.value(((Enum)value).name());
        }
    }

}
