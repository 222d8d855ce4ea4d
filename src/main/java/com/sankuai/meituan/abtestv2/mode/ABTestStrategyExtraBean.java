/*
 * Holds one typed extra parameter of a strategy, whose paramValue may be any JSON value. The three
 * handleElement methods deal only with the paramValue key, covering writing, streaming reads and
 * tree reads. Each returns true when it handled that key, and false for any other key, leaving the
 * reader or writer untouched.
 */
package com.sankuai.meituan.abtestv2.mode;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.annotations.ConverterDelegate;
import com.meituan.android.turbo.annotations.JsonType;
import com.sankuai.meituan.abtestv2.ABTestGsonFactory;

import java.io.IOException;
import java.lang.reflect.Type;

@ConverterDelegate
@JsonType
public class ABTestStrategyExtraBean {
    public String paramKey;
    public int paramType;

    public Object paramValue;

    /**
     * Boxed String, Boolean, Double, Integer and Float values go out as native JSON values, so a
     * Boolean true is written as true, not "true".
     */
    public static <T extends ABTestStrategyExtraBean> boolean handleElement(String key, T bean, JsonWriter writer) throws IOException, JsonParseException {
        boolean ret = false;
        if("paramValue".equals(key))
        {
            ret = true;
            writer.name(key);
            if(bean.paramValue==null) {
                writer.nullValue();
            }else if(bean.paramValue.getClass().equals(String.class)) {
                writer.value(String.valueOf(bean.paramValue));
            }else if(bean.paramValue.getClass().equals(Boolean.class)) {
                writer.value(Boolean.valueOf(bean.paramValue.toString()));
            }else if(bean.paramValue.getClass().equals(Double.class)) {
                writer.value(Double.valueOf(bean.paramValue.toString()));
            }else if(bean.paramValue.getClass().equals(Integer.class)) {
                writer.value(Integer.valueOf(bean.paramValue.toString()));
            }else if(bean.paramValue.getClass().equals(Float.class)) {
                writer.value(Float.valueOf(bean.paramValue.toString()));
            }else
            {
                // Any other type, such as a Map, is turned into JSON text by the shared Gson and
                // written as one string, so a nested map comes back as a quoted string rather than
                // an object.
                writer.value(ABTestGsonFactory.getInstance().getGson().toJson(bean.paramValue));
            }
        }
        return ret;
    }

    /**
     * Streaming reads keep only scalars. Every number becomes a Double, so 3 is stored as 3.0, and
     * booleans stay Boolean. Other tokens go through nextString, which Gson rejects at the start
     * of an object or array.
     */
    public static <T extends ABTestStrategyExtraBean> boolean handleElement(Type typeToken, T bean, String key, JsonReader reader)throws IOException, JsonParseException{
        boolean ret = false;
        if("paramValue".equals(key))
        {
            ret = true;
            //此步自行处理
            if(reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                bean.paramValue = null;
            }else if(reader.peek() == JsonToken.NUMBER)
            bean.paramValue =  reader.nextDouble();
            else if(reader.peek() == JsonToken.BOOLEAN)
                bean.paramValue =  reader.nextBoolean();
            else
                bean.paramValue =  reader.nextString();
        }
        return ret;
    }

    /**
     * Tree reads instead let the shared Gson convert the element to Object, so nested objects and
     * arrays can be read here.
     */
    public static  <T extends ABTestStrategyExtraBean> boolean handleElement(Type typeToken, T bean, String key, JsonElement element) throws IOException, JsonParseException {
        boolean ret = false;
        if("paramValue".equals(key))
        {
            ret = true;
            if(element.isJsonNull())
                bean.paramValue = null;
            else
                bean.paramValue = ABTestGsonFactory.getInstance().getGson().fromJson(element, Object.class);
        }
        return ret;
    }


}
