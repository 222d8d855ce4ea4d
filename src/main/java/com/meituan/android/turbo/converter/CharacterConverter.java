/*
 * Maps JSON strings to and from Character, reading a JSON null as null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

public final class CharacterConverter extends Converter {

    public static final Converter INSTANCE = new CharacterConverter();

    @Override
    public <T> T fromElement(Type type, JsonElement element) throws IOException, JsonParseException {
        if(element.isJsonNull()) {
            return null;
        }
        // getAsCharacter takes the first character of the element's string form.
        return (T) Character.valueOf(element.getAsCharacter());
    }

    @Override
    public <T> T readValue(Type type, JsonReader reader) throws IOException {
        if(reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // Only the first character is kept, so "abc" reads as 'a'.
        return (T) Character.valueOf(reader.nextString().charAt(0));
    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws IOException {
        // String.valueOf turns a null reference into the string "null", so a null Character is
        // written as that text rather than as JSON null.
        writer.value(String.valueOf(value));
    }

}
