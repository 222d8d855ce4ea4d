/*
 * Converts Android SparseArray values to and from a JSON object with three members: "mSize", an
 * "mKeys" array of ints and an "mValues" array whose elements are handled by another converter.
 * Both read methods first gather keys and values into lists and then pair them by index, so the
 * order of members in the input does not matter. For reading, the element converter comes from
 * Turbo, looked up by the first type argument of the requested type. For writing, a converter is
 * picked for each element from its runtime class. The output of writeValue has the shape both read
 * methods expect.
 */
package com.meituan.android.turbo.converter;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.Turbo;
import com.meituan.android.turbo.TypeHelper;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SparseArrayConverter extends Converter {

    /**
     * Shared instance. The class declares no per-call state, so one object can serve every call.
     */
    public static final Converter INSTANCE = new SparseArrayConverter();

    @Override
    public <T> T fromElement(Type type, JsonElement json) throws IOException, JsonParseException {
        if (json.isJsonNull()) {
            return null;
        }
        // The first type argument is taken as the element type, for example Integer for
        // SparseArray<Integer>, and every value is converted with it.
        Type[] types = TypeHelper.getTypeArguments(type);
        Type elemType = types[0];
        Converter elemConverter = Turbo.getTypeConverter(elemType);

        JsonObject jsonObject = json.getAsJsonObject();
        int size = jsonObject.get("mSize").getAsInt();
        JsonArray keysArray = jsonObject.get("mKeys").getAsJsonArray();
        JsonArray valArray = jsonObject.get("mValues").getAsJsonArray();
        List<Integer> keys = new ArrayList<>();
        List<Object> values = new ArrayList<>();

        for (int i = 0; i < keysArray.size(); i++) {
            keys.add(keysArray.get(i).getAsInt());
        }

        for (int i = 0; i < valArray.size(); i++) {
            values.add(elemConverter.fromElement(elemType, valArray.get(i)));
        }

        // Only as many pairs as all three sources agree on are kept. For example, mSize 3 with 4
        // keys and 2 values gives count 2, and extra keys or values are dropped. Math.max turns a
        // negative mSize into 0, which gives an empty array.
        int count = Math.max(0, Math.min(size, Math.min(keys.size(), values.size())));
        SparseArray value = new SparseArray(count);
        for (int i = 0; i < count; i++) {
            // SparseArray.put keeps keys sorted, and a key repeated later in mKeys replaces the
            // value stored for it earlier.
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

        // Stays 0 when the object has no "mSize" member, so such input yields an empty array
        // whatever the lists hold.
        int size = 0;
        List<Integer> keys = new ArrayList<>();
        List<Object> values = new ArrayList<>();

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
                // The element converter is resolved only once "mValues" is reached, and each value
                // is read by it straight from the stream.
                Type[] types = TypeHelper.getTypeArguments(type);
                Type elemType = types[0];
                Converter elemConverter = Turbo.getTypeConverter(elemType);
                reader.beginArray();
                while (reader.hasNext()) {
                    values.add(elemConverter.readValue(elemType, reader));
                }
                reader.endArray();
            } else {
                // Unknown members are skipped so the reader is positioned at the next name.
                reader.skipValue();
            }
        }
        reader.endObject();

        int count = Math.max(0, Math.min(size, Math.min(keys.size(), values.size())));
        SparseArray value = new SparseArray(count);
        for (int i = 0; i < count; i++) {
            value.put(keys.get(i), values.get(i));
        }

        return (T) value;
    }

    @Override
    public <T> void writeValue(T value, JsonWriter writer) throws IOException, JsonParseException {
        SparseArray array = (SparseArray) value;
        if (array == null) {
            writer.nullValue();
        } else {
            // keyAt and valueAt share the same index i, so the mKeys and mValues arrays line up
            // pair by pair.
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
                Object obj = array.valueAt(i);
                // A null entry is written as JSON null, since there is no runtime class to look a
                // converter up from.
                if (obj == null) {
                    writer.nullValue();
                } else {
                    // The converter is chosen by each value's runtime class rather than the
                    // declared element type, so a subclass value is written by its own converter.
                    Turbo.getClassConverter(obj.getClass()).writeValue(obj, writer);
                }
            }
            writer.endArray();

            writer.endObject();
        }
    }
}
