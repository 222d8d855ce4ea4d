/*
 * Converts ResEntity to and from JSON, both as Gson trees (JsonElement) and as streams
 * (JsonReader/JsonWriter). The Converter overrides create a fresh ResEntity and delegate to the
 * static readFrom methods. Those loop over the object's members and pass each name to a readField
 * method, which fills the matching field and reports whether it knew the name. Writing wraps
 * writeFields in an object. Only channel, isDDD and bundleNameList are mapped; other keys are
 * ignored on read.
 */
package com.sankuai.meituan.ipredownload;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.annotations.JsonTool;
import com.meituan.android.turbo.converter.Converter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.util.Map;

@JsonTool("com.sankuai.meituan.ipredownload.ResEntity")
public final class ResEntity_TurboTool extends Converter {

    /**
     * Shared instance; the class has no other state, so one object serves every call.
     */
    public static final Converter converter = new ResEntity_TurboTool();

    public static <T extends ResEntity> T readFromElement(
            final java.lang.reflect.Type type,
            final T instance, final JsonElement element)
            throws IOException, JsonParseException {
        // A JSON null yields null instead of an object; a non-object element makes getAsJsonObject
        // throw IllegalStateException.
        if (element.isJsonNull()) {
            return null;
        }

        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject()
                .entrySet()) {
            // The known/unknown result is discarded, so unrecognised keys are simply dropped.
            readFieldFromElement(type, instance, entry.getKey(),
                    entry.getValue());
        }

        return instance;
    }

    public static <T extends ResEntity> T readFromReader(
            final java.lang.reflect.Type type,
            final T instance, final JsonReader in)
            throws IOException, JsonParseException {
        // Expects the reader to be positioned at an object; a null token must be consumed first,
        // as readValue does.
        in.beginObject();
        while (in.hasNext()) {
            // An unknown name leaves its value unread, so skipValue has to consume it; otherwise
            // the next nextName call would land on a value and throw.
            if (!readFieldFromReader(type, instance, in.nextName(), in)) {
                in.skipValue();
            }
        }
        in.endObject();
        return instance;
    }

    /**
     * Returns true when the name matched a field. Matching is exact and case-sensitive, so
     * "Channel" is not recognised.
     */
    public static <T extends ResEntity> boolean readFieldFromElement(
            final java.lang.reflect.Type type,
            final T instance, final String fieldName, final JsonElement element)
            throws IOException, JsonParseException {
        if ("channel".equals(fieldName)) {
            instance.channel = (java.lang.String) com.meituan.android.turbo.converter.StringConverter.INSTANCE
                    .fromElement(java.lang.String.class, element);
            return true;
        }
        if ("isDDD".equals(fieldName)) {
            // getAsBoolean also accepts a string primitive, so {"isDDD":"true"} sets true here,
            // while the stream path's nextBoolean rejects that same input.
            instance.isDDD = element.getAsBoolean();
            return true;
        }
        if ("bundleNameList".equals(fieldName)) {
            // The target type is rebuilt as List<String> so that CollectionConverter produces
            // string elements.
            instance.bundleNameList = (java.util.List<java.lang.String>) com.meituan.android.turbo.converter.CollectionConverter.INSTANCE
                    .fromElement(
                            com.meituan.android.turbo.TypeHelper
                                    .newParameterizedType(java.util.List.class,
                                            new java.lang.reflect.Type[] {
                                                    java.lang.String.class
                                            }),
                            element);
            return true;
        }
        return false;
    }

    public static <T extends ResEntity> boolean readFieldFromReader(
            final java.lang.reflect.Type type,
            final T instance, final String fieldName, final JsonReader in)
            throws IOException, JsonParseException {
        if ("channel".equals(fieldName)) {
            instance.channel = (java.lang.String) com.meituan.android.turbo.converter.StringConverter.INSTANCE
                    .readValue(java.lang.String.class, in);
            return true;
        }
        if ("isDDD".equals(fieldName)) {
            // Accepts only a JSON true or false; a null or a quoted value throws
            // IllegalStateException.
            instance.isDDD = in.nextBoolean();
            return true;
        }
        if ("bundleNameList".equals(fieldName)) {
            instance.bundleNameList = (java.util.List<java.lang.String>) com.meituan.android.turbo.converter.CollectionConverter.INSTANCE
                    .readValue(
                            com.meituan.android.turbo.TypeHelper
                                    .newParameterizedType(java.util.List.class,
                                            new java.lang.reflect.Type[] {
                                                    java.lang.String.class
                                            }),
                            in);
            return true;
        }
        return false;
    }

    /**
     * Writes members only, so the caller must already have begun an object, as writeValue does.
     * Fields are written in the fixed order channel, isDDD, bundleNameList.
     */
    public static <T extends ResEntity> void writeFields(
            final T instance, final JsonWriter out)
            throws IOException, JsonParseException {
        out.name("channel");
        out.value(instance.channel);
        out.name("isDDD");
        out.value(instance.isDDD);
        out.name("bundleNameList");
        com.meituan.android.turbo.converter.CollectionConverter.INSTANCE
                .writeValue(instance.bundleNameList, out);
    }

    @Override
    public <T> T fromElement(final java.lang.reflect.Type type,
            final JsonElement element) throws IOException, JsonParseException {
        if (element.isJsonNull()) {
            return null;
        }

        // Uses a new ResEntity on each call, so a key missing from the JSON leaves its field at
        // the Java default: false for isDDD, null for the others.
        return (T) readFromElement(
                type, new ResEntity(), element);
    }

    @Override
    public <T> T readValue(final java.lang.reflect.Type type,
            final JsonReader in) throws IOException, JsonParseException {
        // nextNull consumes the null token so the reader moves past it; returning without that
        // call would leave the stream still positioned on the null.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        return (T) readFromReader(
                type, new ResEntity(), in);
    }

    @Override
    public <T> void writeValue(final T instance, final JsonWriter out)
            throws IOException, JsonParseException {
        // Expects a non-null ResEntity; an instance of any other type fails at this cast with
        // ClassCastException.
        final ResEntity ins = (ResEntity) instance;
        out.beginObject();
        writeFields(ins, out);
        out.endObject();
    }
}
