/*
 * Converts between JSON strings and objects with one shared Gson that sends every
 * ButterflyContentInfo, subclasses included, through RichTextDeserializer.
 */
package com.dianping.richtext;

import com.dianping.richtext.model.ButterflyContentInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

/**
 * Json Format String utility
 */
public class RichTextModelUtils {
    private static Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(ButterflyContentInfo.class, new RichTextDeserializer())
            .create();

    /**
     * Primitives.wrap turns a primitive class such as int.class into its wrapper so the cast
     * succeeds; empty input or a JSON null yields null.
     */
    public static <T> T parse(String json, Class<T> classOfT) throws JsonSyntaxException {
        Object object = gson.fromJson(json, (Type) classOfT);
        return Primitives.wrap(classOfT).cast(object);
    }


    public static String toJson(Object src) {
        return gson.toJson(src);
    }
}
