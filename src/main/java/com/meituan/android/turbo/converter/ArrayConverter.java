/*
 * Converts JSON arrays to and from Java arrays whose component type comes from the requested Type.
 * Reading resolves the component type with TypeHelper, asks Turbo for that type's converter, and
 * lets it build each element. Writing picks one converter from the array's runtime component class
 * and lets it write every non-null element. A JSON null on input gives null, and a null array on
 * output is written as JSON null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.Turbo;
import com.meituan.android.turbo.TypeHelper;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ArrayConverter extends Converter {

    /**
     * Holds no state, so this single instance serves every call.
     */
    public static final Converter INSTANCE = new ArrayConverter();

    @Override
    public <T> T fromElement(Type type, JsonElement element) throws IOException, JsonParseException {
        if(element.isJsonNull()) {
            return null;
        }

        // For int[] the component is int, so Array.newInstance below builds a primitive int[]. For
        // a primitive component, a null element makes Array.set throw IllegalArgumentException.
        Type componentType = TypeHelper.getComponentType(type);
        Converter converter = Turbo.getTypeConverter(componentType);
        JsonArray jsonArray = element.getAsJsonArray();
        Object arr = Array.newInstance(TypeHelper.getRawType(componentType), jsonArray.size());
        for(int i = 0; i < jsonArray.size(); i++) {
            Array.set(arr, i, converter.fromElement(componentType, jsonArray.get(i)));
        }
        return (T) arr;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T readValue(Type type, JsonReader reader) throws IOException, JsonParseException {
        if(reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        Type componentType = TypeHelper.getComponentType(type);
        Converter converter = Turbo.getTypeConverter(componentType);
        // The element count is only known at endArray, so elements are buffered here and then
        // copied into an array of exact size. For example, [1,2,3] fills a list of 3 and then a
        // length-3 array.
        List<Object> tempList = new ArrayList<Object>();
        reader.beginArray();
        while(reader.hasNext()) {
            tempList.add(converter.readValue(componentType, reader));
        }
        reader.endArray();
        int size = tempList.size();
        Object arr = Array.newInstance(TypeHelper.getRawType(componentType), size);
        for(int i = 0; i < size; i++) {
            Array.set(arr, i, tempList.get(i));
        }
        return (T) arr;
    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws IOException, JsonParseException {
        if(value == null) {
            writer.nullValue();
        } else {
            // The converter is chosen once from the array's component class rather than per
            // element, so every element is written with the component class's converter, not its
            // own runtime class's.
            Converter converter = Turbo.getClassConverter(value.getClass().getComponentType());
            writer.beginArray();
            int length = Array.getLength(value);
            for(int i = 0; i < length; i++) {
                // Array.get boxes primitives, turning an int into an Integer, before the converter
                // sees the value.
                Object element = Array.get(value, i);
                // Null elements are written directly here, so the component converter never
                // receives null.
                if(element == null) {
                    writer.nullValue();
                } else {
                    converter.writeValue(element, writer);
                }
            }
            writer.endArray();
        }
    }

}
