/*
 * Lazily created singleton for IM feature switches. getConfig(false) returns the in-memory Config,
 * loading it on first use from the JSON last saved in WeaklyConfigService. getConfig(true) fetches
 * im_biz_config from horn's empower_native_config, saves it for later cold reads and replaces the
 * in-memory copy. Each is...Enabled or is...Hidden helper reads one field of that Config.
 */
package com.sankuai.saas.store.biz.daxiang;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

public class IMBizConfig {

    /**
     * Storage key for the saved config JSON.
     */
    public static String currentBizConfigKey = "im.current.biz_config";
    /**
     * These names match Config's field names, which are the JSON keys fastjson maps onto those
     * fields.
     */
    public static final String enableNewOrderDetailEntryKey = "enableNewOrderDetailEntry";
    public static final String enableImUserOptimizationKey = "enableImUserOptimization";
    public static final String enableNewImAccountKey = "enableNewImAccount";     //IM体系改造开关
    public static final String hideVideoPluginKey = "hideVideoPlugin";           //是否隐藏多媒体入口

    private static final String bizConfigName = "im_biz_config";

    private Config config;

    public static IMBizConfig getInstance() {
        return INSTANCE_HOLDER.instance;
    }

    private static class INSTANCE_HOLDER {
        private static final IMBizConfig instance = new IMBizConfig();
    }

    @Keep
    public static class Config {
        public Boolean enableNewOrderDetailEntry = false;
        public Boolean enableImUserOptimization = false;
        public Boolean enableNewImAccount = false;
        public Boolean hideVideoPlugin = false;
    }

    public boolean isNewOrderDetailEntryEnabled(boolean refresh) {
        return getConfig(refresh).enableNewOrderDetailEntry;
    }

    public boolean isImUserOptimizationEnabled(boolean refresh) {
        return getConfig(refresh).enableImUserOptimization;
    }

    public boolean isNewImAccountEnabled(boolean refresh) {
        return getConfig(refresh).enableNewImAccount;
    }

    public boolean isVideoPluginHidden(boolean refresh) {
        return getConfig(refresh).hideVideoPlugin;
    }

    public Config getConfig(boolean refresh) {
        // After the first load, the cached object is reused until a refresh, so later changes in
        // storage are not seen.
        if (refresh || config == null) {
            config = loadConfig(refresh);
        }
        return config;
    }

    // Reads the cached config, or fetches it from horn and caches it when refreshing
    private Config loadConfig(boolean refresh) {
        WeaklyConfigService weaklyConfigService = BundlePlatform.getService(WeaklyConfigService.class);
        String configJson;
        if (!refresh) {
            // With nothing saved, "{}" parses to a Config with every switch false.
            configJson = weaklyConfigService.getString(currentBizConfigKey, "{}");
        } else {
            HornService hornService = BundlePlatform.getService(HornService.class);
            configJson = hornService.getString("empower_native_config", bizConfigName, "{}");
            weaklyConfigService.putString(currentBizConfigKey, configJson);
        }
        try {
            return JSON.parseObject(configJson, Config.class);
        } catch (Exception e) {
            CodeLogger.obtainMessage()
                    .setScene("qnh")
                    .setModule("im")
                    .setEvent("native_init_biz_config")
                    .setTitle("大象IM 初始化IMBizConfig")
                    .setLevel(2)
                    .setType(1)
                    .setReportValue(1f)
                    .putValue("extra", e)
                    .report();
            Config config = new Config();
            weaklyConfigService.putString(currentBizConfigKey, JSON.toJSONString(config));
            return config;
        }
    }

}
