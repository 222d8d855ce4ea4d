/*
 * Helpers for the web container: a case-insensitive substring check, a remotely configured keyword
 * list, and a route check built on both. A further helper turns an annotated handler class into a
 * module record; it throws on a bad annotation in beta builds and returns null otherwise.
 */
package com.sankuai.saas.foundation.knb.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.knb.annotation.JsHandler;
import com.sankuai.saas.foundation.knb.module.JsHandlerModule;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.route.model.RouteMessage;

import java.util.Map;

public class Utils {

    /**
     * 判断给定的字符串是否包含指定集合中的任一元素（忽略大小写）
     *
     * @param searchString 给定的字符串
     * @param values       给定的集合的values
     * @return true 包含; false 不包含
     */
    public static boolean containsAnyElement(String searchString, String[] values) {
        if (TextUtils.isEmpty(searchString) || values == null) {
            return false;
        }

        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            if (searchString.toUpperCase().contains(value.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a comma-separated list from the config service, defaulting to "video-center". An empty
     * result becomes a single empty entry, which containsAnyElement skips, so nothing matches. The
     * split keeps surrounding spaces, so "a, b" yields "a" and " b".
     */
    public static String[] getNonRecreatingUrlKeywords() {
        HornService hornService = BundlePlatform.getService(HornService.class);
        String keywordsString = hornService.getString(
                "empower_native_config",
                "KNB_WEB_VIEW_NON_RECREATE_URL_KEYWORDS",
                "video-center");
        if (TextUtils.isEmpty(keywordsString)) {
            return new String[]{""};
        }
        return keywordsString.split(",");
    }

    /**
     * Returns true if any param has key "url" (in any case) whose value contains a configured
     * keyword. It also returns true for key "targetVersion" whose value compares as a string to
     * "1" or above: "1", "2" and "10" pass, while "0" fails.
     */
    public static boolean isUseRotationAdaptiveKNBActivity(RouteMessage message) {
        if (message == null || CollectionUtils.isEmpty(message.getParams())) {
            return false;
        }
        for (Map.Entry<String, String> entry : message.getParams().entrySet()) {
            String key = entry.getKey().toUpperCase();
            String value = entry.getValue().toUpperCase();
            if (key.equals("url".toUpperCase()) && containsAnyElement(value, getNonRecreatingUrlKeywords())) {
                return true;
            } else if (key.equals("targetVersion".toUpperCase()) && value.compareTo("1".toUpperCase()) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a null class, or for a class whose JsHandler annotation is missing or has
     * an empty name or signature; in beta builds the annotation cases throw instead.
     */
    @Nullable
    public static JsHandlerModule resolveJsHandlerModule(@Nullable Class<? extends BaseJsHandler> jsHandlerClz) {
        if (jsHandlerClz == null) {
            return null;
        }

        JsHandler jsHandler = jsHandlerClz.getAnnotation(JsHandler.class);
        if (jsHandler == null) {
            if (SaContext.isBeta()) {
                throw new IllegalStateException("the js handler clz must annotated by JsHandler");
            }
            return null;
        }

        String name = jsHandler.name();
        String signature = jsHandler.signature();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(signature)) {
            if (SaContext.isBeta()) {
                throw new IllegalStateException("the JsHandler annotation shouldn't be empty");
            }
            return null;
        }

        JsHandlerModule jsHandlerModule = new JsHandlerModule();
        jsHandlerModule.jsHandlerClazz = jsHandlerClz;
        jsHandlerModule.name = name;
        jsHandlerModule.signature = signature;

        return jsHandlerModule;
    }
}
