/*
 * Chooses the RouteConfig for a launch and keeps the online list that is searched first. Configs
 * arrive from Horn: obtainConfig2, after loadConfigFromCache when called off the main thread,
 * registers a callback whose JSON Gson parses into onlineConfigs, while a disabled or empty result
 * clears the list to null. resolveConfig searches onlineConfigs first, marking a hit isFromOnline,
 * and then the list from a RouteConfigProvider, both through matchConfig. onlineConfigs is read
 * and written only under the Config.class lock; resolveActivityName and resolveComponentName find
 * the target activity through the package manager.
 */
package com.sankuai.meituan.router;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.arbiter.hook.DebugLogUtil;
import com.sankuai.meituan.router.config.RouteConfig;
import com.sankuai.meituan.router.config.RouteConfigProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Config {

    /**
     * The same Horn key is used both to register the callback and to read the cached JSON.
     */
    private static final String HORN_CONFIG_KEY = "aid";
    /**
     * Null means no usable online list; the list is swapped as a whole through setOnlineConfigs
     * and not edited in place here.
     */
    private static List<RouteConfig> onlineConfigs;
    static Map<String, String> configCache;

    /**
     * Supplies the environment sent with the Horn registration; obtainConfig2 reads only the city
     * id and the channel.
     */
    public interface ConfigsParms {
        /**
         * 城市ID
         *
         * @return cityId
         */
        long getCityId();

        /**
         * 应用渠道
         *
         * @return channel
         */
        String getChannel();

        @Deprecated
        String getSecondaryChannel();

        @Deprecated
        String getLegacyChannel();
    }


    @Nullable
    public static RouteConfig resolveConfig(
            Context context,
            @NonNull String componentClassName,
            @NonNull Intent intent,
            @Nullable RouteConfigProvider configProvider
    ) {
        // An online match always takes precedence, so the provider's list is consulted only when
        // the online list is null, empty or has no match.
        RouteConfig onlineConfig = findOnlineConfig(context, componentClassName, intent);
        if (onlineConfig != null) {
            return onlineConfig;
        }
        return resolveProviderConfig(context, componentClassName, intent, configProvider);
    }

    // 按源类名匹配；未给出类名时按源 URI 匹配
    @Nullable
    private static RouteConfig matchConfig(Context context, List<RouteConfig> onlineConfigs, String componentClassName, Intent intent) {
        // Returns the first config that matches in list order; null or empty lists and entries
        // with no activity give no match.
        if (null != onlineConfigs && !onlineConfigs.isEmpty()) {
            int onlineConfigsSize = onlineConfigs.size();

            for (int i = 0; i < onlineConfigsSize; ++i) {
                RouteConfig config = onlineConfigs.get(i);
                if (config == null || config.activity == null) {
                    continue;
                }
                // When both the config's src and the class name are set, only the class name is
                // compared and srcUri is not tried; e.g. src "a.B" with class name "a.C" skips
                // this config. If the class name is empty, a config with srcUri set is tried by
                // URI instead.
                if (!TextUtils.isEmpty(config.activity.src) && !TextUtils.isEmpty(componentClassName)) {
                    if (config.activity.src.equals(componentClassName)) {
                        return config;
                    }
                } else if (!TextUtils.isEmpty(config.activity.srcUri)) {
                    // A URI rule cannot match an intent without data, so such a config is skipped.
                    Uri uri = intent.getData();
                    if (uri == null) {
                        continue;
                    }
                    Bundle extras = intent.getExtras();
                    Map<String, String> map = new HashMap<>();
                    if (extras != null) {
                        // Every extra is flattened to a string with String.valueOf, so a null
                        // extra becomes the text "null".
                        for (String key : extras.keySet()) {
                            map.put(key, String.valueOf(extras.get(key)));
                        }
                    }
                    // Any non-null result from transformURIIfNeed counts as a match; the
                    // transformed URI itself is thrown away here.
                    if (config.transformURIIfNeed(uri, map, false) != null) {
                        return config;
                    }
                }
            }
        }
        return null;
    }

    private static RouteConfig findOnlineConfig(Context context, String componentClassName, Intent intent) {
        List<RouteConfig> configs;
        synchronized (Config.class) {
            // Takes a snapshot under the lock and matches without it, so a list replaced meanwhile
            // does not disturb this pass.
            configs = onlineConfigs;
        }
        DebugLogUtil.d("onlineConfigs is null? " + (configs == null));
        RouteConfig config = matchConfig(context, configs, componentClassName, intent);
        if (config != null) {
            // The flag is set on the shared config object itself, so it stays true for later
            // lookups; provider matches are never marked.
            config.isFromOnline = true;
        }
        return config;
    }

    private static RouteConfig resolveProviderConfig(
            Context context,
            @NonNull String componentClassName,
            @NonNull Intent intent,
            @Nullable RouteConfigProvider configProvider
    ) {
        if (configProvider == null) {
            // Without a provider there is no fallback, and resolveConfig returns null.
            return null;
        } else {
            List<RouteConfig> configs = configProvider.getConfigs();
            return matchConfig(context, configs, componentClassName, intent);
        }
    }

    @Nullable
    static String getCachedConfig(@NonNull String key) {
        // Returns null when the cache is null or empty, and otherwise whatever the map holds for
        // the key, which may also be null.
        return !(configCache == null || configCache.isEmpty()) ? configCache.get(key) : null;
    }

    public static void obtainConfig2(Context context, @NonNull ConfigsParms configsParms) {
        DebugLogUtil.d("obtainConfig()");
        // The cached JSON is read only off the main thread, and loadConfigFromCache also skips it
        // when a list is already loaded.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            loadConfigFromCache();
        }
        Map<String, Object> envMap = new HashMap<>();
        // The city id is sent as a decimal string; e.g. 10 becomes "10".
        envMap.put("ci", String.valueOf(configsParms.getCityId()));
        envMap.put("channel", configsParms.getChannel());
        Horn.register(HORN_CONFIG_KEY, new HornCallback() {
            @Override
            public void onChanged(boolean configResult, String jsonString) {
                DebugLogUtil.d("obtainConfig(), configResult enable : " + configResult + ", result : " + jsonString);
                // A disabled or empty result clears the online list to null, so later lookups fall
                // back to the provider's configs.
                if (!configResult || TextUtils.isEmpty(jsonString)) {
                    setOnlineConfigs(null);
                } else {
                    applyConfigJson(jsonString);
                }
            }
        }, envMap);
    }

    /**
     * Applies a JSON string with the same parsing and error handling as the Horn callback.
     */
    static void applyConfigJson(@NonNull String jsonString) {
        parseOnlineConfig(jsonString);
    }

    private static void parseOnlineConfig(String netJsonString) {
        List<RouteConfig> configList = null;
        try {
            // Any Throwable while parsing, such as malformed JSON, is caught below, so a bad
            // payload never leaves a half-built list in place.
            configList = new Gson().fromJson(netJsonString, new TypeToken<List<RouteConfig>>() {
            }.getType());
            setOnlineConfigs(configList);
        } catch (Throwable e) {
            DebugLogUtil.e("ArbiterHook configResult erro", e);
            // The report carries the raw JSON string together with the original exception.
            RuntimeException self = new RuntimeException("ArbiterHook obtainConfig error, net json string : " + netJsonString, e);
            ArbiterHook.reportError(self);
            setOnlineConfigs(null);
        }
    }

    public static synchronized void loadConfigFromCache() {
        //只在还没有加载到配置时从缓存加载
        if (onlineConfigs == null || onlineConfigs.size() == 0) {

            long start = System.currentTimeMillis();
            // Reached only while the list is null or empty, so a result already applied from Horn
            // is not overwritten by older cached data.
            String netJsonString = Horn.accessCache(HORN_CONFIG_KEY);
            if (!TextUtils.isEmpty(netJsonString)) {
                parseOnlineConfig(netJsonString);
            }

            // Time spent reading and parsing the cache, in milliseconds, for the debug log.
            long cost = System.currentTimeMillis() - start;
            DebugLogUtil.d("readOnlineConfigFormCache end thread:" + Thread.currentThread().getName() + " cost:" + cost);
        }
    }

    /**
     * 解析 intent 对应的 activity 类名，先按 MATCH_DEFAULT_ONLY 解析，失败再按 0 解析
     *
     * @param context
     * @param intent
     * @return activity 类名，解析不到时为 null
     */
    public static String resolveActivityName(Context context, Intent intent) {
        // first time
        ResolveInfo info = null;
        try {
            // MATCH_DEFAULT_ONLY admits only activities that declare CATEGORY_DEFAULT; a
            // RuntimeException from the package manager is swallowed and treated as no result.
            info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (RuntimeException ignore) {
        }
        String activityName = null;
        if (info != null && info.activityInfo != null) {
            activityName = info.activityInfo.name;
        } else {
            // second time
            info = null;
            try {
                // The second pass with flags 0 also admits activities without CATEGORY_DEFAULT.
                info = context.getPackageManager().resolveActivity(intent, 0);
            } catch (RuntimeException ignore) {
            }
            if (info != null && info.activityInfo != null) {
                activityName = info.activityInfo.name;
            }
        }
        // Null when neither pass resolves an activity.
        return activityName;
    }

    static ComponentName resolveComponentName(Context context, Intent intent) {
        //先按 MATCH_DEFAULT_ONLY 解析，失败再按 0 解析，由 activityInfo 组装 ComponentName
        String packageName = null;
        String name = null;
        ResolveInfo resolveInfo = null;
        try {
            // Resolves in the same two passes as resolveActivityName but also keeps the package
            // name.
            resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (RuntimeException ignore) {
            //ignore
        }
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            packageName = resolveInfo.activityInfo.packageName;
            name = resolveInfo.activityInfo.name;
        } else {
            resolveInfo = null;
            try {
                resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            } catch (RuntimeException ignore) {
                //ignore
            }
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                packageName = resolveInfo.activityInfo.packageName;
                name = resolveInfo.activityInfo.name;
            }
        }
        final ComponentName componentName;
        // A ComponentName is built only when both package and class name were found; otherwise the
        // result is null.
        if (packageName != null && name != null) {
            componentName = new ComponentName(packageName, name);
        } else {
            componentName = null;
        }
        return componentName;
    }

    public static void setOnlineConfigs(List<RouteConfig> configs) {
        synchronized (Config.class) {
            // Replaces the whole list under the lock that findOnlineConfig and loadConfigFromCache
            // also hold.
            onlineConfigs = configs;
        }
    }
}
