/*
 * Turbo converter for ABTestDevBean that maps its five public fields to and from JSON. Reading
 * works either on a parsed JsonElement tree or by streaming from a JsonReader. In both cases the
 * bean-level method walks the object's members and hands each name to the matching field reader,
 * which dispatches on the exact key and reports whether it knew it. Writing emits the fields
 * inside one object. The instance methods allocate a fresh bean and apply these static helpers.
 */
package com.sankuai.meituan.abtestv2.mode;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.annotations.JsonTool;
import com.meituan.android.turbo.converter.ArrayConverter;
import com.meituan.android.turbo.converter.Converter;
import com.meituan.android.turbo.converter.StringConverter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

@JsonTool("com.sankuai.meituan.abtestv2.mode.ABTestDevBean")
public final class ABTestDevBean_TurboTool extends Converter  {
        /**
         * Shared stateless instance; each call creates its own bean.
         */
        public static final Converter converter = new ABTestDevBean_TurboTool();

        public static <T extends ABTestDevBean> T readBeanFromElement(Type typeToken, T bean, JsonElement element) throws IOException, JsonParseException {
                // A JSON null yields null; any other non-object element makes getAsJsonObject
                // throw.
                if (element.isJsonNull()) return null;

                // Members are read in the tree's order, and unknown names are dropped because the
                // boolean result is not checked.
                for (Map.Entry<String, JsonElement> each : element.getAsJsonObject().entrySet()) {
                        readFieldFromElement(typeToken, bean, each.getKey(), each.getValue());
                }
                return bean;
        }

        public static <T extends ABTestDevBean> T readBeanFromReader(Type typeToken, T bean, JsonReader reader) throws IOException, JsonParseException {
                reader.beginObject();
                while (reader.hasNext()) {
                        String key = reader.nextName();
                        // An unrecognized name still has its value pending in the stream, so
                        // skipValue must consume it; otherwise the next nextName would fail on a
                        // value token.
                        if (!readFieldFromReader(typeToken, bean, key, reader)) {
                                reader.skipValue();
                        }
                }
                // Consumes the closing brace so the caller's reader stands just after this object.
                reader.endObject();

                return bean;
        }

        public static <T extends ABTestDevBean> boolean readFieldFromElement(Type typeToken, T bean, String key, JsonElement element) throws IOException, JsonParseException {
                boolean exists = true;
                // Keys match exactly and case-sensitively, so "Key" counts as unknown and yields
                // false.
                if ("key".equals(key)) bean.key =  StringConverter.INSTANCE.fromElement(String.class, element);
                else if ("title".equals(key)) bean.title =  StringConverter.INSTANCE.fromElement(String.class, element);
                else if ("values".equals(key)) bean.values = (String[]) ArrayConverter.INSTANCE.fromElement(String[].class, element);
                else if ("defaultValue".equals(key)) bean.defaultValue =  StringConverter.INSTANCE.fromElement(String.class, element);
                else if ("serverValue".equals(key)) bean.serverValue =  StringConverter.INSTANCE.fromElement(String.class, element);
                else exists = false;

                return exists;
        }

        public static <T extends ABTestDevBean> boolean readFieldFromReader(Type typeToken, T bean, String key, JsonReader reader) throws IOException, JsonParseException {
                boolean exists = true;
                // If a name repeats in the stream, the later value overwrites the earlier one.
                if ("key".equals(key)) bean.key =  StringConverter.INSTANCE.readValue(String.class, reader);
                else if ("title".equals(key)) bean.title =  StringConverter.INSTANCE.readValue(String.class, reader);
                else if ("values".equals(key)) bean.values = ArrayConverter.INSTANCE.readValue(String[].class, reader);
                else if ("defaultValue".equals(key)) bean.defaultValue =  StringConverter.INSTANCE.readValue(String.class, reader);
                else if ("serverValue".equals(key)) bean.serverValue =  StringConverter.INSTANCE.readValue(String.class, reader);
                else exists = false;

                return exists;
        }

        /**
         * Writes only the fields, with no enclosing braces, so the caller must wrap them in
         * beginObject and endObject as writeValue does.
         */
        public static <T extends ABTestDevBean> void writeBean(T bean, JsonWriter writer) throws IOException, JsonParseException {
                // The fields go out in declaration order, and the readers above accept them in any
                // order.
                writer.name("key");

                writer.value(bean.key);
                writer.name("title");

                writer.value(bean.title);
                writer.name("values");

                // The array goes through ArrayConverter because JsonWriter has no value overload
                // for a String[].
                ArrayConverter.INSTANCE.writeValue(bean.values, writer);
                writer.name("defaultValue");

                writer.value(bean.defaultValue);
                writer.name("serverValue");

                writer.value(bean.serverValue);
        }

            @Override
        public <Y> Y fromElement(Type typeToken, JsonElement element) throws JsonParseException, IOException {
            if (element.isJsonNull()) return null;

            ABTestDevBean bean = new ABTestDevBean();
            readBeanFromElement(typeToken, bean, element);
            return (Y) bean;
        }

        @Override
        public <Y> Y readValue(Type typeToken, JsonReader reader) throws IOException, JsonParseException {

            // The null token must be consumed with nextNull so the reader moves past it before
            // returning.
            if (reader.peek() == JsonToken.NULL) { reader.nextNull(); return null; }

            ABTestDevBean bean = new ABTestDevBean();
            readBeanFromReader(typeToken, bean, reader);
            return (Y) bean;
        }

        @Override
        public <Y> void writeValue(Y obj, JsonWriter writer) throws IOException, JsonParseException {
            // The cast throws ClassCastException if obj is not an ABTestDevBean.
            ABTestDevBean bean = (ABTestDevBean) obj;
            writer.beginObject();
            writeBean(bean, writer);
            writer.endObject();
        }
}
