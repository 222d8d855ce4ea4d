/*
 * Converts Android SparseIntArray values to and from a JSON object holding "mSize", an "mKeys" int
 * array and an "mValues" int array. fromElement reads a parsed tree and readValue reads a token
 * stream. Both buffer the keys and values in lists and pair them by index only at the end, so
 * member order does not matter. writeValue writes the same layout, so its output can be read back
 * by either method. The type argument is unused because both keys and values are plain ints.
 */
package com.meituan.android.turbo.converter;

import android.util.SparseIntArray;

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

public class SparseIntArrayConverter extends Converter {

    /**
     * Shared instance. The class declares no per-call state.
     */
    public static final Converter INSTANCE = new SparseIntArrayConverter();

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
        List<Integer> values = new ArrayList<>();

        for (int i = 0; i < keysArray.size(); i++) {
            keys.add(keysArray.get(i).getAsInt());
        }

        for (int i = 0; i < valArray.size(); i++) {
            values.add(valArray.get(i).getAsInt());
        }

        // Pairs kept are bounded by mSize and by both list lengths. For example, mSize 2 with 4
        // keys and 4 values keeps only the first 2 pairs, and Math.max maps a negative mSize to 0.
        int count = Math.max(0, Math.min(size, Math.min(keys.size(), values.size())));
        SparseIntArray value = new SparseIntArray(count);
        for (int i = 0; i < count; i++) {
            // put keeps entries sorted by key, and a duplicate key overwrites the value stored for
            // it earlier.
            value.put(keys.get(i), values.get(i));
        }

        return (T) value;
    }

    @Override
    public <T> T readValue(Type type, JsonReader reader) throws IOException, JsonParseException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        // Remains 0 if "mSize" is absent, which makes the result empty.
        int size = 0;
        List<Integer> keys = new ArrayList<>();
        List<Integer> values = new ArrayList<>();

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
                    // Values are collected in stream order, and that order is the index order used
                    // for pairing with mKeys below.
                    values.add(reader.nextInt());
                }
                reader.endArray();
            } else {
                // Unknown members are skipped so the loop stays on member names.
                reader.skipValue();
            }
        }
        reader.endObject();

        int count = Math.max(0, Math.min(size, Math.min(keys.size(), values.size())));
        SparseIntArray value = new SparseIntArray(count);
        for (int i = 0; i < count; i++) {
            value.put(keys.get(i), values.get(i));
        }

        return (T) value;
    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws IOException, JsonParseException {
        SparseIntArray array = (SparseIntArray) value;
        if (array == null) {
            writer.nullValue();
        } else {
            // Keys and values are written by the same index, so position i in mKeys matches
            // position i in mValues.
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
