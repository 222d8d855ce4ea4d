/*
 * Converts Android SparseBooleanArray values to and from a JSON object holding "mSize", an "mKeys"
 * int array and an "mValues" boolean array. fromElement works on a parsed tree and readValue on a
 * token stream. Both collect keys and values into lists before pairing them by index, so member
 * order in the input does not matter. writeValue emits the same three members with keys in the
 * array's index order, so its output reads back through either method. The type argument is
 * ignored because values are always booleans.
 */
package com.meituan.android.turbo.converter;

import android.util.SparseBooleanArray;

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

public class SparseBooleanArrayConverter extends Converter {

    /**
     * Shared instance. The class declares no per-call state.
     */
    public static final Converter INSTANCE = new SparseBooleanArrayConverter();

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
        List<Boolean> values = new ArrayList<>();

        for (int i = 0; i < keysArray.size(); i++) {
            keys.add(keysArray.get(i).getAsInt());
        }

        for (int i = 0; i < valArray.size(); i++) {
            values.add(valArray.get(i).getAsBoolean());
        }

        // The number of pairs is the smallest of mSize, the key count and the value count. For
        // example, mSize 5 with 3 keys and 3 values keeps 3 pairs, and a negative mSize becomes 0.
        int count = Math.max(0, Math.min(size, Math.min(keys.size(), values.size())));
        SparseBooleanArray value = new SparseBooleanArray(count);
        for (int i = 0; i < count; i++) {
            // put orders entries by key, and a key that appears twice keeps the later value.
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

        // Without an "mSize" member this stays 0 and the result is empty, even if keys and values
        // were read.
        int size = 0;
        List<Integer> keys = new ArrayList<>();
        List<Boolean> values = new ArrayList<>();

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
                // The value array may come before or after "mKeys"; the two are matched only after
                // the whole object is read.
                reader.beginArray();
                while (reader.hasNext()) {
                    values.add(reader.nextBoolean());
                }
                reader.endArray();
            } else {
                // Unknown members are skipped so parsing continues at the next name.
                reader.skipValue();
            }
        }
        reader.endObject();

        int count = Math.max(0, Math.min(size, Math.min(keys.size(), values.size())));
        SparseBooleanArray value = new SparseBooleanArray(count);
        for (int i = 0; i < count; i++) {
            value.put(keys.get(i), values.get(i));
        }

        return (T) value;

    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws IOException, JsonParseException {
        SparseBooleanArray array = (SparseBooleanArray) value;
        if (array == null) {
            writer.nullValue();
        } else {
            // keyAt(i) and valueAt(i) share the same index, so the two arrays stay aligned pair by
            // pair.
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
