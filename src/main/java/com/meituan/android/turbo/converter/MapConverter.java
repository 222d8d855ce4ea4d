/*
 * Converts JSON objects to and from Java maps. Reading builds a map through createMap and uses the
 * first type argument's converter for keys and the second's for values. Each property name becomes
 * a key by being fed to the key converter as a string value. Writing emits each key with
 * String.valueOf and each non-null value through the converter for its runtime class. A JSON null
 * reads as null, and a null map writes as JSON null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.internal.JsonReaderInternalAccess;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.Turbo;
import com.meituan.android.turbo.TypeHelper;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class MapConverter extends Converter {

    public static final Converter INSTANCE = new MapConverter();

    /**
     * Map and HashMap give a HashMap, and LinkedHashMap keeps insertion order. Any other
     * interface, such as SortedMap, is rejected. A concrete class is built through its no-argument
     * constructor, and failures are wrapped in JsonParseException.
     */
    @SuppressWarnings("unchecked")
    private Map createMap(Class clazz) throws JsonParseException {
        if(clazz == Map.class || clazz == HashMap.class) {
            return new HashMap();
        } else if(clazz == LinkedHashMap.class) {
            return new LinkedHashMap();
        } else if (clazz.isInterface()) {
            throw new JsonParseException("Can't create instance for: " + clazz.getSimpleName());
        } else {
			try {
				return (Map) clazz.newInstance();
			} catch (Exception e) {
				throw new JsonParseException(e);
			}
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T fromElement(Type type, JsonElement element) throws IOException, JsonParseException {
        if(element.isJsonNull()) {
            return null;
        }

        Class clazz = TypeHelper.getRawType(type);
        Type[] types = TypeHelper.getTypeArguments(type);
        Converter kcv = Turbo.getTypeConverter(types[0]);
        Converter vcv = Turbo.getTypeConverter(types[1]);
        Map map = createMap(clazz);
        // An element that is not a JSON object, such as an array, is skipped and yields an empty
        // map rather than an error.
        if(element.isJsonObject()) {
            for(Map.Entry<String,JsonElement> entry : element.getAsJsonObject().entrySet()) {
                // The property name is wrapped as a JSON string primitive so the key converter can
                // parse it like a value; "42" becomes Integer 42 for an Integer key type.
                JsonElement ke = new Gson().toJsonTree(entry.getKey());
                // Names that convert to equal keys collide and the later one wins, so "1" and "01"
                // both become Integer 1.
                map.put(kcv.fromElement(types[0], ke), vcv.fromElement(types[1], entry.getValue()));
            }
        }
        return (T) map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T readValue(Type type, JsonReader reader) throws IOException, JsonParseException {
        if(reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        Map map;

        Class clazz = TypeHelper.getRawType(type);
        Type[] types = TypeHelper.getTypeArguments(type);
        Converter kcv = Turbo.getTypeConverter(types[0]);
        Converter vcv = Turbo.getTypeConverter(types[1]);
        map = createMap(clazz);

        reader.beginObject();
        while(reader.hasNext()) {
            // lets the key converter read the property name as a value
            JsonReaderInternalAccess.INSTANCE.promoteNameToValue(reader);
            // Java evaluates arguments left to right, so the key is read before the value,
            // matching the token order in the stream.
            map.put(kcv.readValue(types[0], reader), vcv.readValue(types[1], reader));
        }
        reader.endObject();
        return (T) map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void writeValue(T value, JsonWriter writer) throws IOException, JsonParseException {
        if(value == null) {
            writer.nullValue();
        } else {
            writer.beginObject();
            Set<? extends Map.Entry<?, ?>> set = ((Map<?, ?>) value).entrySet();
            for (Map.Entry<?, ?> element : set){
                // Keys are written with String.valueOf, so Integer 42 becomes "42" and a null key
                // becomes "null".
                writer.name(String.valueOf(element.getKey()));
                if(element.getValue() == null) {
                    writer.nullValue();
                } else {
                    // Looked up per value, so the values of a Map<String,Object> holding mixed
                    // types each get the converter for their own class.
                    Converter converter = Turbo.getClassConverter(element.getValue().getClass());
                    converter.writeValue(element.getValue(), writer);
                }
            }
            writer.endObject();
        }

    }

}
