/*
 * Serializes and deserializes objects with the package's own writer and parser, and falls back to
 * Gson when they throw. Gson is reached only by reflection on its class name. The fallbacks
 * therefore return null when that library is absent, and they swallow any failure inside them.
 */
package com.sankuai.meituan.location.collector.utils.Json;

import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;
import com.sankuai.meituan.location.collector.utils.Reflect;

import java.lang.reflect.Method;

public class SimpleJson {
    private final static String GSON_CLASS_NAME = "com.google.gson.Gson";

    public String serialize(Object object) {
        if (object == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            WriteOperator writeOperator = new WriteOperator();
            writeOperator.appendValue(sb, object);

            String result = sb.toString();

            // Runs inside the try, so anything it throws makes serialize return the Gson result
            // instead.
            verifyAgainstGson(result, object);
            return result;
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
        }
        return toJsonWithGson(object);
    }

    public <T> T deserialize(String json, Class classOfT) {
        // Empty or null input and a null target class give null without trying either parser.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        if (classOfT == null) {
            return null;
        }
        try {
            JsonTokenReader reader = new JsonTokenReader(json);
            ReadOperator<T> readOperator = new ReadOperator<T>(reader);
            // Parsing starts with no field and no pre-read token, so readValue reads the first
            // token itself.
            return (T) readOperator.readValue(classOfT, null, null);
        } catch (Throwable e) {
            LogUtils.log(getClass(), e);
        }
        return (T) fromJsonWithGson(json, classOfT);
    }

    public String toJsonWithGson(Object object) {
        try {
            // An empty argument array means no parameter types, so Gson's public no-argument
            // constructor is used.
            Object gson = Reflect.newInstance2(GSON_CLASS_NAME, new Object[0]);

            // Picks the toJson(Object) overload by exact parameter type and casts the result to
            // String.
            Method method = gson.getClass().getDeclaredMethod("toJson", Object.class);
            String jsonGt = (String) method.invoke(gson, object);

            return jsonGt;
        } catch (Throwable e) {
        }
        return null;
    }

    public <T> T fromJsonWithGson(String json, Class<T> classOfT) {
        try {
            Object gson = Reflect.newInstance2(GSON_CLASS_NAME, new Object[0]);
            Method method = gson.getClass().getDeclaredMethod("fromJson", String.class, Class.class);
            T obj = (T) method.invoke(gson, json, classOfT);

            return obj;
        } catch (Throwable e) {
        }
        return null;
    }

    // Debug-only check that the hand-written serializer matches Gson's output.
    private void verifyAgainstGson(String result, Object object) {
        if (!LogUtils.isLogEnabled()) {
            return;
        }
        if (LogUtils.isLogEnabled()) {
            // The comparison is exact string equality, so any difference in field order or number
            // formatting counts as a mismatch. It also serializes the object a second time.
            String gsonStr = toJsonWithGson(object);
            if (TextUtils.isEmpty(gsonStr)) {
                LogUtils.d("cannot found gson library,no test equal");
                return;
            }
            boolean isEq = TextUtils.equals(gsonStr, result);
            LogUtils.d("simplejson and gson str is equal:" + isEq);
            if (!isEq) {
                LogUtils.d("Exception:simplejson and gson not equals");
                LogUtils.d("simplejson str is " + result);
                LogUtils.d("gson str is " + gsonStr);
            }

        }
    }

}
