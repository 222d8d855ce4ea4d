/*
 * Passes Gson JsonElement trees through unchanged, narrowing them to JsonObject, JsonArray or
 * JsonPrimitive when exactly that class is requested. Streaming reads first build the tree with
 * Gson's JsonElement adapter and then take the same path, and writes hand the tree back to that
 * adapter.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

public class JsonElementConverter extends Converter {

    public static final Converter INSTANCE = new JsonElementConverter();

    @Override
    public <T> T fromElement(Type type, JsonElement element) throws IOException, JsonParseException {
        if(element.isJsonNull()) {
            return null;
        }

        // The comparison is by exact class, so any other Type, JsonElement itself included,
        // receives the element as it is. When the requested kind does not match, such as
        // JsonObject for an array, the getAs call throws IllegalStateException.
        if(JsonObject.class == type) {
            return (T) element.getAsJsonObject();
        } else if(JsonArray.class == type) {
            return (T) element.getAsJsonArray();
        } else if(JsonPrimitive.class == type) {
            return (T) element.getAsJsonPrimitive();
        } else {
            return (T) element;
        }
    }

    @Override
    public <T> T readValue(Type type, JsonReader reader) throws IOException, JsonParseException {
        // A JSON null in the stream is read as a JsonNull element, which fromElement then maps to
        // null.
        return fromElement(type, TypeAdapters.JSON_ELEMENT.read(reader));
    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws IOException, JsonParseException {
        // The adapter writes both a null reference and JsonNull as JSON null.
        TypeAdapters.JSON_ELEMENT.write(writer, (JsonElement)value);
    }
}
