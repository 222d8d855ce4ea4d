/*
 * Converts Android SparseLongArray values to and from a JSON object holding "mSize", an "mKeys"
 * int array and an "mValues" array of longs. Each read method gathers keys and values into lists
 * and then pairs them by index, so member order in the input does not matter. writeValue emits the
 * same three members, so its output reads back through either method. Every method is marked
 * @SuppressLint("NewApi") because SparseLongArray needs API level 18, and lint would otherwise
 * flag its use.
 */
package com.meituan.android.turbo.converter;

import android.annotation.SuppressLint;
import android.util.SparseLongArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SparseLongArrayConverter extends Converter {

    /**
     * Shared instance. The class declares no per-call state.
     */
    public static final Converter INSTANCE = new SparseLongArrayConverter();

    @SuppressLint("NewApi")
    @Override
    public <T> T fromElement(Type type, JsonElement json) throws IOException, JsonParseException {
        if (json.isJsonNull()) {
            return null;
        }

        JsonObject jsonObject = json.getAsJsonObject();
        int size = jsonObject.get("mSize").getAsInt();
        JsonArray keysArray = jsonObject.get("mKeys").getAsJsonArray();
        JsonArray valArray = jsonObject.get("mValues").getAsJsonArray();
        List<Integer> keys = new ArrayList<>();
        List<Long> values = new ArrayList<>();

        for (int i = 0; i < keysArray.size(); i++) {
            keys.add(keysArray.get(i).getAsInt());
        }

        for (int i = 0; i < valArray.size(); i++) {
            values.add(valArray.get(i).getAsLong());
        }

        // The count is the minimum of mSize, the key count and the value count, never below 0. For
        // example, mSize 4 with 4 keys and 3 values keeps 3 pairs, and the fourth key is dropped.
        int count = Math.max(0, Math.min(size, Math.min(keys.size(), values.size())));
        SparseLongArray value = new SparseLongArray(count);
        for (int i = 0; i < count; i++) {
            // put places each entry by key order, and a repeated key keeps the later value.
            value.put(keys.get(i), values.get(i));
        }

        return (T) value;
    }

    @SuppressLint("NewApi")
    @Override
    public <T> T readValue(Type type, JsonReader reader) throws IOException, JsonParseException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        // Stays 0 when "mSize" is missing, in which case no pairs are stored.
        int size = 0;
        List<Integer> keys = new ArrayList<>();
        List<Long> values = new ArrayList<>();

        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if ("mSize".equals(key)) {
                size = reader.nextInt();
            } else if ("mKeys".equals(key)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    keys.add(reader.nextInt());
                }
                reader.endArray();
            } else if ("mValues".equals(key)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // nextLong reads each value into a long, while keys are read with nextInt
                    // because SparseLongArray keys are ints.
                    values.add(reader.nextLong());
                }
                reader.endArray();
            } else {
                // Unknown members are skipped so the reader moves on to the next name.
                reader.skipValue();
            }
        }
        reader.endObject();

        int count = Math.max(0, Math.min(size, Math.min(keys.size(), values.size())));
        SparseLongArray value = new SparseLongArray(count);
        for (int i = 0; i < count; i++) {
            value.put(keys.get(i), values.get(i));
        }

        return (T) value;
    }

    @SuppressLint("NewApi")
    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws IOException, JsonParseException {
        SparseLongArray array = (SparseLongArray) value;
        if (array == null) {
            writer.nullValue();
        } else {
            // keyAt(i) and valueAt(i) are read with the same i, so the two arrays written below
            // stay aligned.
            int size = array.size();
            writer.beginObject();
            writer.name("mSize");
            writer.value(size);

            writer.name("mKeys");
            writer.beginArray();
            for (int i = 0; i < size; i++) {
                writer.value(array.keyAt(i));
            }
            writer.endArray();

            writer.name("mValues");
            writer.beginArray();
            for (int i = 0; i < size; i++) {
                writer.value(array.valueAt(i));
            }
            writer.endArray();

            writer.endObject();
        }
    }
}
