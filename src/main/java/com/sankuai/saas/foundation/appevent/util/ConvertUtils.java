/*
 * Turns route parameters into Android structures: pairs into parallel key and value arrays,
 * parallel arrays into a map, and a RouteMessage's string parameters into an Intent.
 * parseIntentModel either returns the target app's launch intent or assembles an Intent from
 * package, class, action, categories, data, type, flags and JSON extras, applying each step only
 * when its key is present or non-empty.
 */
package com.sankuai.saas.foundation.appevent.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.android.IntentUtils;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.NumberUtils;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ConvertUtils
 * 工具类，用于将路由信息转换至实际的结构体
 *
 */
public final class ConvertUtils {
    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private ConvertUtils() {
        throw new IllegalStateException("shouldn't init instance");
    }

    @NonNull
    public static Pair<String[], String[]> convertArray(@NonNull List<Pair<String, String>> params) {
        // Keys and values share indexes, so [("a","1"),("b","2")] gives keys {"a","b"} and values
        // {"1","2"}.
        String[] keys = new String[params.size()], values = new String[params.size()];
        int index = 0;
        for (Pair<String, String> pair : params) {
            keys[index] = pair.first;
            values[index++] = pair.second;
        }
        return Pair.create(keys, values);
    }

    /**
     * 将路由信息中的指定内容转换为指定结构对象
     *
     * @param keys         key array
     * @param values are values array which value's map index is important
     * @return 封装key与key对应的值
     */
    @NonNull
    public static Map<String, Integer> convertMap(String[] keys, int[] values) {
        Map<String, Integer> result = new HashMap<>();
        if (keys != null && values != null) {
            // Unequal lengths fail the precondition; a null array on either side yields an empty
            // map, and a repeated key keeps its last value.
            Preconditions.checkArgument(keys.length == values.length);
            int len = keys.length;
            for (int i = 0; i < len; i++) {
                result.put(keys[i], values[i]);
            }
        }
        return result;
    }

    /**
     * 将路由信息转化为Intent Model 对象
     *
     * @param message 路由信息model
     * @return 解析后的Intent Model
     */
    @NonNull
    public static Intent parseIntentModel(@NonNull RouteMessage message) {
        Intent intent = new Intent();
        Map<String, String> params = message.getParams();
        // 获取packageName对应的启动intent
        String packageName = params.get(Constants.PACKAGE_NAME);
        // A missing key or any text other than "true" leaves this false.
        boolean useLaunchIntent = (params.containsKey(Constants.USE_LAUNCH_INTENT) && Boolean.parseBoolean(params.get(Constants.USE_LAUNCH_INTENT)));
        if (!TextUtils.isEmpty(packageName) && useLaunchIntent) {
            Intent launchIntent = message.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            // With no launchable activity for the package, the code falls through and builds an
            // Intent from the other parameters.
            if (launchIntent != null) {
                return launchIntent;
            }
        }
        // 判断packageName
        if ((!params.containsKey(Constants.LIMITED_PACKAGE) || Boolean.parseBoolean(params.get(Constants.LIMITED_PACKAGE)))) {
            intent.setPackage(StringUtils.getOrDefaultIfEmpty(packageName, message.getContext().getPackageName()));
        }
        String className = params.get(Constants.CLASS_NAME);
        if (!TextUtils.isEmpty(className)) {
            // The class uses the same package fallback, so a className given without packageName
            // targets the caller's own app.
            intent.setClassName(StringUtils.getOrDefaultIfEmpty(packageName, message.getContext().getPackageName()), className);
        }
        if (params.containsKey(Constants.ACTION)) {
            intent.setAction(params.get(Constants.ACTION));
        }
        // CATEGORY takes precedence over CATEGORIES, and an unparsable array adds no categories.
        if (params.containsKey(Constants.CATEGORY)) {
            intent.addCategory(params.get(Constants.CATEGORY));
        } else if (params.containsKey(Constants.CATEGORIES)) {
            JSONArray categories = JsonParser.parseJsonArray(params.get(Constants.CATEGORIES));
            int len = categories == null ? 0 : categories.size();
            for (int i = 0; i < len; i++) {
                intent.addCategory(categories.getString(i));
            }
        }
        String uriString = params.get(Constants.URI);
        String type = params.get(Constants.TYPE);
        // Both are set in one call because setData and setType each clear the other.
        if (!TextUtils.isEmpty(uriString) && !TextUtils.isEmpty(type)) {
            intent.setDataAndType(Uri.parse(uriString), type);
        } else if (!TextUtils.isEmpty(uriString)) {
            intent.setData(Uri.parse(uriString));
        } else if (!TextUtils.isEmpty(type)) {
            intent.setType(type);
        }
        // A missing or non-numeric value becomes 0 and adds no flags.
        int flags = NumberUtils.parseIntOr(params.get(Constants.FLAGS), 0);
        if (flags != 0) {
            intent.addFlags(flags);
        }
        // 放入extras的部分
        IntentUtils.putJsonExtras(intent, JsonParser.parseJsonObject(params.get(Constants.EXTRA_PARAMS)));
        return intent;
    }
}
