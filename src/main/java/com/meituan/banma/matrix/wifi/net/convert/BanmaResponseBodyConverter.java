/*
 * Parses the whole response text into the target type with Gson. When parsing throws, it checks
 * whether the text is an error envelope, meaning a primitive code that is non-zero or comes with
 * missing, null or empty-string data, plus a msg. In that case it builds an empty instance of the
 * target class by reflection, fills its code, msg and action fields, and returns it. Otherwise it
 * logs and rethrows the original exception. The body is closed on every path.
 */
package com.meituan.banma.matrix.wifi.net.convert;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.matrix.wifi.utils.IotJson;
import com.meituan.banma.matrix.wifi.utils.ReflectUtils;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;

public class BanmaResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final String TAG = "Converter";
    private final Gson gson;
    private final Type type;

    BanmaResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        // The whole body is read into a string once, because the fallback must re-parse the same
        // text after Gson fails.
        String str = responseBody.string();
        try {
            return gson.fromJson(str, type);
        } catch (Exception e) {
            // 解析失败时，尝试从返回中提取code/msg/action并填充到目标类型
            JsonObject jsonObject = IotJson.parseObject(str);
            // Example: {"code":0,"data":"","msg":"x"} qualifies because its data is an empty
            // string, while {"code":0,"data":{}} does not and falls through to the rethrow.
            if (jsonObject != null && jsonObject.has("code") && jsonObject.get("code").isJsonPrimitive() &&
                    (jsonObject.get("code").getAsInt() != 0 || !(jsonObject.has("data") && !jsonObject.get("data").isJsonNull()
                            && !(jsonObject.get("data").isJsonPrimitive() && TextUtils.isEmpty(jsonObject.get("data").getAsString()))))) {
                if (jsonObject.has("msg")) {
                    int code = jsonObject.get("code").getAsInt();
                    String msg = jsonObject.get("msg").getAsString();
                    // toString() gives the JSON text of the element, so a string action keeps its
                    // surrounding quotes.
                    String action = jsonObject.has("action") ? jsonObject.get("action").toString() : "";
                    // Uses the raw class of the target type, so generic arguments such as a data
                    // field's element type play no part in the fallback object.
                    Object pojo = ReflectUtils.newInstance(TypeToken.get(type).getRawType());
                    ReflectUtils.setFieldValueOf(pojo, "code", code);
                    ReflectUtils.setFieldValueOf(pojo, "msg", msg);
                    ReflectUtils.setFieldValueOf(pojo, "action", action);
                    LogUtils.logError(TAG, "response body convert exception and extract code/msg/action");
                    return (T) pojo;
                }
            }
            LogUtils.logError(TAG, "response body convert exception " + e.getMessage());
            // The original parsing exception is rethrown unchanged; the error envelope is only
            // used when msg is present as well.
            throw e;
        } finally {
            // Runs after both the return and the rethrow, so the response body is always released.
            responseBody.close();
        }
    }
}
