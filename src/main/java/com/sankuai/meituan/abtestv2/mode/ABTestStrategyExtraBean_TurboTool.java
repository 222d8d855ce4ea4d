/*
 * Converts ABTestStrategyExtraBean to and from JSON for the turbo converter framework, either
 * through a Gson JsonElement tree or through streaming JsonReader and JsonWriter. Each incoming
 * key is first offered to ABTestStrategyExtraBean.handleElement, and only if that declines do the
 * readers here set paramKey or paramType. Writing emits paramKey and paramType unless
 * handleElement writes them itself, and it relies on handleElement to write paramValue.
 */
package com.sankuai.meituan.abtestv2.mode;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.annotations.JsonTool;
import com.meituan.android.turbo.converter.Converter;
import com.meituan.android.turbo.converter.StringConverter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

@JsonTool(value = "com.sankuai.meituan.abtestv2.mode.ABTestStrategyExtraBean")
public final class ABTestStrategyExtraBean_TurboTool extends Converter {

  /**
   * Shared converter instance; fromElement and readValue each build a fresh bean, so this one
   * instance serves every call.
   */
  public final static Converter INSTANCE = new ABTestStrategyExtraBean_TurboTool();

  public final static <T extends ABTestStrategyExtraBean> T populateFromElement(final Type beanType, T param, JsonElement element)
      throws IOException, JsonParseException
  {
    // A JSON null yields null and leaves param untouched; any other non-object element makes
    // getAsJsonObject throw.
    if (element.isJsonNull()) {
      return null;
    }
    JsonObject obj = element.getAsJsonObject();
    for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
      // handleElement gets first refusal on every key; true means the entry is consumed and the
      // generated readers are skipped.
      if (ABTestStrategyExtraBean.handleElement(beanType, param, entry.getKey(), entry.getValue())) {
        continue;
      }
      // The boolean result is ignored, so keys other than paramKey and paramType are dropped
      // without error.
      readFieldFromElement(beanType, param, entry.getKey(), entry.getValue());
    }
    return param;
  }

  public final static <T extends ABTestStrategyExtraBean> T populateFromReader(final Type beanType, T param, JsonReader in)
      throws IOException, JsonParseException
  {
    // There is no null check here; readValue consumes a JSON null before calling this.
    in.beginObject();
    while (in.hasNext()) {
      String name = in.nextName();
      if (ABTestStrategyExtraBean.handleElement(beanType, param, name, in)) {
        continue;
      }
      // Unmatched names must be passed over with skipValue, or the reader would still sit on the
      // unread value and the next nextName would fail.
      if (readFieldFromReader(beanType, param, name, in)) {
      } else {
        in.skipValue();
      }
    }
    in.endObject();
    return param;
  }

  public final static <T extends ABTestStrategyExtraBean> boolean readFieldFromElement(Type type, T param, String name, JsonElement element)
      throws IOException, JsonParseException
  {
    boolean handled;
    if ("paramKey".equals(name)) {
      param.paramKey = StringConverter.INSTANCE.fromElement(String.class, element);
    } else {
      if ("paramType".equals(name)) {
        // getAsInt also accepts a numeric string, e.g. "3" gives 3; non-numeric values throw.
        param.paramType = element.getAsInt();
      } else {
        handled = false;
        return handled;
      }
    }
    handled = true;
    return handled;
  }

  public final static <T extends ABTestStrategyExtraBean> boolean readFieldFromReader(Type type, T param, String name, JsonReader in)
      throws IOException, JsonParseException
  {
    boolean handled;
    if ("paramKey".equals(name)) {
      param.paramKey = StringConverter.INSTANCE.readValue(String.class, in);
    } else {
      if ("paramType".equals(name)) {
        // nextInt throws if the value is not an int, e.g. 2.5 fails.
        param.paramType = in.nextInt();
      } else {
        handled = false;
        return handled;
      }
    }
    handled = true;
    return handled;
  }

  public final static <T extends ABTestStrategyExtraBean> void writeFields(T param, JsonWriter writer)
      throws IOException, JsonParseException
  {
    if (!ABTestStrategyExtraBean.handleElement("paramKey", param, writer)) {
      writer.name("paramKey");
      writer.value(param.paramKey);
    }
    if (!ABTestStrategyExtraBean.handleElement("paramType", param, writer)) {
      writer.name("paramType");
      writer.value(param.paramType);
    }
    // paramValue has no generated writer: handleElement must write it, otherwise serialization
    // aborts with a RuntimeException after paramKey and paramType are already written.
    if (!ABTestStrategyExtraBean.handleElement("paramValue", param, writer)) {
      throw new RuntimeException("The \"object\" type is not supported, please use the @ConverterDelegate annotation to implement serialization of this type by yourself.");
    }
  }

  @Override
  @SuppressWarnings("all")
  public final <T> T fromElement(Type type, JsonElement element)
      throws IOException, JsonParseException
  {
    if (element.isJsonNull()) {
      return null;
    }
    ABTestStrategyExtraBean bean = new ABTestStrategyExtraBean();
    populateFromElement(type, bean, element);
    return ((T) bean);
  }

  @Override
  @SuppressWarnings("all")
  public final <T> T readValue(Type type, JsonReader in)
      throws IOException, JsonParseException
  {
    // The null token must be consumed with nextNull so the stream stays positioned for the next
    // token.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    ABTestStrategyExtraBean bean = new ABTestStrategyExtraBean();
    populateFromReader(type, bean, in);
    return ((T) bean);
  }

  @Override
  public final <T> void writeValue(T object, JsonWriter writer)
      throws IOException, JsonParseException
  {
    ABTestStrategyExtraBean param = ((ABTestStrategyExtraBean) object);
    // writeFields writes only names and values, so the object brackets are opened and closed here.
    writer.beginObject();
    writeFields(param, writer);
    writer.endObject();
  }

}
