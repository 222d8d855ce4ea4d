/*
 * Keeps a feature rollout configuration that arrives as a JSON string through Horn callbacks, and
 * answers whether a feature key is on, optionally for one bundle ID. register installs one
 * callback that runs applyConfig, which parses the string with GrayscaleConfigBean.parse and swaps
 * the result into the volatile config field as a whole. isEnabledForBundle reads that snapshot
 * once and checks three things in order: the roll-back list scoped by roll_back_bundle_ids, then
 * the key's boolean switch, then the grayscale_bundle_ids scope. Until a parsed config has been
 * stored, every query returns false.
 */
package com.meituan.msi.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.log.ApiLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * msi 灰度发布控制类
 * 支持：
 * 1. 回滚列表（可按 bundleId 限定，命中时关闭功能）
 * 2. 开关控制
 * 3. 灰度桶ID控制
 * <p>
 * 配置格式：
 * {
 * "key1": true/false,              // 开关配置
 * "roll_back_list": ["key1"],     // 回滚列表
 * "roll_back_bundle_ids": {       // 回滚桶配置
 * "key1": ["bundleId1"]
 * },
 * "grayscale_bundle_ids": {       // 灰度桶配置
 * "key1": ["bundleId1", "bundleId2"]
 * }
 * }
 */
public final class MsiGrayscaleConfig {
    /**
     * Horn 配置 key
     */
    private static final String hornKey = "msi_grayscale_release_config_android";

    /**
     * 灰度配置缓存
     */
    private static volatile GrayscaleConfigBean config;

    /**
     * True unless the rule actually narrows the decision: a null map, an empty bundle ID, or a
     * missing or empty set for the key all match. The hornKey parameter is the caller's feature
     * key. Example: rule {"key1":["b1"]} matches b1 and null but not b2.
     */
    private static boolean matchesBundle(Map<String, Set<String>> rule, String hornKey,
                                         String bundleId) {
        if (rule == null) {
            return true;
        }

        if (TextUtils.isEmpty(bundleId)) {
            return true;
        }

        Set<String> allowedBundles = rule.get(hornKey);
        if (allowedBundles == null || allowedBundles.isEmpty()) {
            return true;
        }

        return allowedBundles.contains(bundleId);
    }

    /**
     * 应用配置
     *
     * @param shouldUpdate 是否应该更新
     * @param str          配置字符串
     */
    private static void applyConfig(boolean shouldUpdate, String str) {
        // Runs only when shouldUpdate is true. An empty payload (parse returns null) or one that
        // throws leaves the stored config unchanged.
        if (shouldUpdate) {
            try {
                GrayscaleConfigBean bean = GrayscaleConfigBean.parse(str);
                if (bean != null) {
                    config = bean;
                }
            } catch (Exception e) {
                ApiLog.log("parse grayscale error: " + e.getMessage());
            }
        }
    }

    /**
     * 注册 Horn 监听器
     */
    public static void register() {
        HornCallback callback = (shouldUpdate, str) -> applyConfig(shouldUpdate, str);

        Horn.accessCache(hornKey, callback);
        Horn.register(hornKey, callback);
    }

    /**
     * 判断功能是否在当前灰度桶中开启
     *
     * @param hornKey  配置key
     * @param bundleId 桶ID，可为空
     * @return true 功能开启 false 功能关闭
     */
    public static boolean isEnabledForBundle(@NonNull String hornKey,
                                             @Nullable String bundleId) {
        // An empty key fails fast in debug builds but reports the feature as off in release
        // builds.
        if (TextUtils.isEmpty(hornKey)) {
            if (ApiPortalGlobalEnv.isDebug()) {
                throw new IllegalArgumentException("hornKey is empty");
            }
            return false;
        }

        // Reads the volatile field once, so every check below uses the same snapshot even if a
        // callback replaces config meanwhile.
        GrayscaleConfigBean localConfig = config;
        if (localConfig == null) {
            return false;
        }

        Set<String> rollBackList = localConfig.rollBackList;
        // Roll-back wins over everything else. Example: with roll_back_list ["key1"] and
        // roll_back_bundle_ids {"key1":["b1"]}, bundle b1 is off. Bundle b2 fails matchesBundle
        // and falls through to the switch checks. A null bundle ID matches, so isEnabled("key1")
        // is off.
        if (rollBackList != null && rollBackList.contains(hornKey)
                && matchesBundle(localConfig.rollBackBundleIds, hornKey, bundleId)) {
            return false;
        }

        Map<String, Boolean> switches = localConfig.switches;
        if (switches == null) {
            return true;
        }

        Boolean enabled = switches.get(hornKey);
        // A key with no switch entry counts as enabled. Only keys written as false, or as values
        // that parse turns into false, are switched off here.
        if (enabled == null) {
            return true;
        }
        if (!enabled) {
            return false;
        }

        return matchesBundle(localConfig.grayscaleBundleIds, hornKey, bundleId);
    }

    /**
     * Passes no bundle ID, so matchesBundle never excludes it. A rolled-back key is off
     * everywhere, and grayscale bundle lists do not restrict it.
     */
    public static boolean isEnabled(@NonNull String hornKey) {
        return isEnabledForBundle(hornKey, null);
    }

    @VisibleForTesting
    protected static class GrayscaleConfigBean {
        // 回滚列表 key
        private static final String rollBackListKey = "roll_back_list";
        private static final String rollBackBundleIdsKey = "roll_back_bundle_ids";
        // 灰度桶配置 key
        private static final String grayscaleBundleIdsKey = "grayscale_bundle_ids";

        protected Map<String, Boolean> switches;

        protected Set<String> rollBackList;

        protected Map<String, Set<String>> rollBackBundleIds;

        protected Map<String, Set<String>> grayscaleBundleIds;

        /**
         * Returns null for an empty string. Text that is not a JSON object throws from
         * getAsJsonObject, and applyConfig catches it.
         */
        protected static GrayscaleConfigBean parse(String str) {
            // init
            GrayscaleConfigBean configBean = new GrayscaleConfigBean();
            // parse
            if (TextUtils.isEmpty(str)) {
                ApiLog.log("get empty grayscale config");
                return null;
            }

            JsonObject configJson = (new JsonParser()).parse(str).getAsJsonObject();
            Type tMapType = (new TypeToken<Map<String, Set<String>>>() {
            }).getType();
            Type tSetType = (new TypeToken<Set<String>>() {
            }).getType();
            Gson gson = new Gson();

            configBean.switches = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : configJson.entrySet()) {
                String key = entry.getKey();
                JsonElement value = entry.getValue();
                switch (key) {
                    case rollBackListKey:
                        configBean.rollBackList = gson.fromJson(value, tSetType);
                        break;
                    case rollBackBundleIdsKey:
                        configBean.rollBackBundleIds = gson.fromJson(value, tMapType);
                        break;
                    case grayscaleBundleIdsKey:
                        configBean.grayscaleBundleIds = gson.fromJson(value, tMapType);
                        break;
                    default:
                        if (value.isJsonPrimitive()) {
                            JsonPrimitive tempValue = value.getAsJsonPrimitive();
                            // Only a JSON boolean true enables a switch. "key":"true", 1, false,
                            // null, arrays and objects all store false.
                            configBean.switches.put(key, tempValue.isBoolean() && tempValue.getAsBoolean());
                        } else {
                            configBean.switches.put(key, false);
                        }
                        break;
                }
            }
            return configBean;
        }
    }
}
