// Stand-in for the platform's fast JSON library: the same to/from JSON calls, done with Gson; its converter table hands out the app's converters, and Gson for plain objects.
package com.meituan.android.turbo;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.converter.ArrayConverter;
import com.meituan.android.turbo.converter.BooleanConverter;
import com.meituan.android.turbo.converter.ByteConverter;
import com.meituan.android.turbo.converter.CharacterConverter;
import com.meituan.android.turbo.converter.CollectionConverter;
import com.meituan.android.turbo.converter.Converter;
import com.meituan.android.turbo.converter.DoubleConverter;
import com.meituan.android.turbo.converter.EnumConverter;
import com.meituan.android.turbo.converter.FloatConverter;
import com.meituan.android.turbo.converter.IntegerConverter;
import com.meituan.android.turbo.converter.JsonElementConverter;
import com.meituan.android.turbo.converter.LongConverter;
import com.meituan.android.turbo.converter.MapConverter;
import com.meituan.android.turbo.converter.ShortConverter;
import com.meituan.android.turbo.converter.SparseArrayConverter;
import com.meituan.android.turbo.converter.SparseBooleanArrayConverter;
import com.meituan.android.turbo.converter.SparseIntArrayConverter;
import com.meituan.android.turbo.converter.SparseLongArrayConverter;
import com.meituan.android.turbo.converter.StringConverter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

public final class Turbo {
    private static final Gson GSON = new Gson();

    /** Plain objects: read and written by Gson. */
    private static final Converter OBJECT_CONVERTER = new Converter() {
        @Override
        public <T> T fromElement(Type type, JsonElement element) {
            return GSON.fromJson(element, type);
        }

        @Override
        public <T> T readValue(Type type, JsonReader reader) {
            return GSON.fromJson(reader, type);
        }

        @Override
        public <T> void writeValue(T value, JsonWriter writer) {
            if (value == null) {
                GSON.toJson(com.google.gson.JsonNull.INSTANCE, writer);
            } else {
                GSON.toJson(value, value.getClass(), writer);
            }
        }
    };

    private Turbo() {
    }

    public static String toJson(Object object) throws JsonParseException {
        try {
            return GSON.toJson(object);
        } catch (RuntimeException e) {
            throw new JsonParseException(e);
        }
    }

    public static <T> T fromJson(Class<T> cls, String json) throws JsonParseException {
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            throw new JsonParseException(e);
        }
    }

    public static Object fromJson(Type type, String json) throws JsonParseException {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            throw new JsonParseException(e);
        }
    }

    /** The converter for values of the given (possibly generic) type. */
    public static Converter getTypeConverter(Type type) {
        Class<?> c = TypeHelper.getRawType(type);
        if (c == String.class) return StringConverter.INSTANCE;
        if (c == Integer.class || c == int.class) return IntegerConverter.INSTANCE;
        if (c == Long.class || c == long.class) return LongConverter.INSTANCE;
        if (c == Boolean.class || c == boolean.class) return BooleanConverter.INSTANCE;
        if (c == Double.class || c == double.class) return DoubleConverter.INSTANCE;
        if (c == Float.class || c == float.class) return FloatConverter.INSTANCE;
        if (c == Short.class || c == short.class) return ShortConverter.INSTANCE;
        if (c == Byte.class || c == byte.class) return ByteConverter.INSTANCE;
        if (c == Character.class || c == char.class) return CharacterConverter.INSTANCE;
        if (c.isEnum()) return EnumConverter.INSTANCE;
        if (c.isArray()) return ArrayConverter.INSTANCE;
        if (JsonElement.class.isAssignableFrom(c)) return JsonElementConverter.INSTANCE;
        if (Collection.class.isAssignableFrom(c)) return CollectionConverter.INSTANCE;
        if (Map.class.isAssignableFrom(c)) return MapConverter.INSTANCE;
        if (c == SparseArray.class) return SparseArrayConverter.INSTANCE;
        if (c == SparseIntArray.class) return SparseIntArrayConverter.INSTANCE;
        if (c == SparseBooleanArray.class) return SparseBooleanArrayConverter.INSTANCE;
        if (c == SparseLongArray.class) return SparseLongArrayConverter.INSTANCE;
        return OBJECT_CONVERTER;
    }

    /** The converter for values of the given runtime class. */
    public static Converter getClassConverter(Class<?> clazz) {
        return getTypeConverter(clazz);
    }
}
