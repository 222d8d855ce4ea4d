/*
 * Holds per-bundle container settings (status bar style per component and time-windowed gray mode)
 * that arrive as JSON through Horn remote config. The constructor builds a Horn key from the
 * prefix, bundle name, "android" and app name. It registers a callback that holds the provider
 * only weakly, then applies the cached value right away, so lookups work before any push arrives.
 * Each later callback replaces the parsed config, and a failed fetch or an empty payload clears
 * it. Lookups try the component's own entry and fall back to the "ALL" entry.
 */
package com.meituan.android.mrn.container;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.VisibleForTesting;

import com.facebook.common.logging.FLog;
import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.mrn.config.AppProvider;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class MRNContainerConfigProvider {

    private static final String configKeyPrefix = "mrn_standard_container_config_";

    private static final String allKey = "ALL";

    /**
     * The pattern carries no zone. The constructor pins it to Asia/Shanghai, so configured times
     * are read in that zone whatever the device zone is.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private MRNContainerConfig config = null;
    private String bundleName;
    private Gson gson = new Gson();

    public MRNContainerConfigProvider(String bundleName) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        this.bundleName = bundleName;
        // For bundle "rn_x" in app "y" the key is "mrn_standard_container_config_rn_x_android_y",
        // so each bundle and app pair has its own remote entry.
        final String key = String.format("%s%s_%s_%s", configKeyPrefix, bundleName, "android", AppProvider.getInstance().getAppName());
        Horn.register(key, new MRNConfigHornCallback(this));
        // Registering happens before the cache read. An empty cache leaves config null, and every
        // lookup then returns its default: null or false.
        updateConfig(Horn.accessCache(key));
    }

    /**
     * Returns the component's entry if one exists, else the "ALL" entry, else null. An empty
     * component name goes straight to "ALL".
     */
    public MRNStatusBarConfig getStatusBarConfig(String componentName) {
        if (config == null || config.statusBarConfig == null) {
            return null;
        }
        MRNStatusBarConfig statusBarConfig = null;
        Map<String, MRNStatusBarConfig> cfg = config.statusBarConfig;
        if (!TextUtils.isEmpty(componentName)) {
            statusBarConfig = cfg.get(componentName);
        }
        if (statusBarConfig == null) {
            statusBarConfig = cfg.get(allKey);
        }
        return statusBarConfig;
    }

    public boolean isPageGray(String componentName) {
        if (config == null || config.pageGrayConfig == null) {
            return false;
        }
        // Unlike the status bar lookups, a component entry whose window does not cover now still
        // falls through to the "ALL" window. Gray mode is on if either window matches.
        if (!TextUtils.isEmpty(componentName) && isInGrayTime(config.pageGrayConfig.get(componentName))) {
            return true;
        }
        return isInGrayTime(config.pageGrayConfig.get(allKey));
    }

    public boolean isStatusBarTranslucent(String componentName) {
        if (config == null || config.statusBarConfig == null) {
            return false;
        }
        MRNStatusBarConfig statusBarConfig = null;
        Map<String, MRNStatusBarConfig> cfg = config.statusBarConfig;
        if (!TextUtils.isEmpty(componentName)) {
            statusBarConfig = cfg.get(componentName);
        }
        if (statusBarConfig == null) {
            statusBarConfig = cfg.get(allKey);
        }
        if (statusBarConfig != null) {
            return statusBarConfig.isTranslucent;
        }
        return false;
    }

    @VisibleForTesting
    boolean isInGrayTime(MRNPageGrayConfig pageGrayConfig) {
        if (pageGrayConfig == null) {
            return false;
        }
        try {
            // An unparseable or null time string throws, and the catch below turns that into
            // false.
            Date startDate = dateFormat.parse(pageGrayConfig.startTime);
            if (startDate == null) {
                return false;
            }

            Date endDate = dateFormat.parse(pageGrayConfig.endTime);
            if (endDate == null) {
                return false;
            }
            // A window whose start is after its end never matches.
            if (startDate.getTime() > endDate.getTime()) {
                return false;
            }
            //如果大于等于开始时间并且小于等于结束时间，则认为命中了灰度配置
            long now = System.currentTimeMillis();
            // Both ends are inclusive, so a time exactly equal to endTime still counts as gray.
            if (now >= startDate.getTime() && now <= endDate.getTime()) {
                return true;
            }
        } catch (Exception e) {
            FLog.e(MRNContainerConfigProvider.class, "matchTime Error , bundleName=" + bundleName + ", exception=" + e.getMessage());
        }

        return false;
    }

    @VisibleForTesting
    void updateConfig(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                config = null;
                return;
            }
            // config is assigned only after parsing succeeds. Malformed JSON is logged and the
            // previous config stays in effect. Only empty data clears it.
            MRNContainerConfig tmp = gson.fromJson(data, MRNContainerConfig.class);
            config = tmp;
        } catch (Throwable t) {
            FLog.e(MRNContainerConfigProvider.class, "process horn data error , bundleName=" + bundleName + ", exception=" + t.getMessage());
        }
    }

    public void release() {
    }

    @Keep
    static class MRNContainerConfig {
        /**
         * Both maps are keyed by component name, with "ALL" as the fallback key.
         */
        public Map<String, MRNStatusBarConfig> statusBarConfig;//status bar config
        public Map<String, MRNPageGrayConfig> pageGrayConfig;
    }

    @Keep
    static class MRNStatusBarConfig {
        public String color;
        public boolean isTranslucent;
        public int alpha;
    }

    @Keep
    static class MRNPageGrayConfig {
        public String startTime;
        public String endTime;
    }

    private static class MRNConfigHornCallback implements HornCallback {

        /**
         * The weak reference keeps the Horn registration from holding the provider alive. Once the
         * provider is collected, later pushes are silently dropped.
         */
        private WeakReference<MRNContainerConfigProvider> providerRef;

        public MRNConfigHornCallback(MRNContainerConfigProvider provider) {
            this.providerRef = new WeakReference<>(provider);
        }

        private void applyConfig(String data) {
            if (providerRef != null) {
                MRNContainerConfigProvider provider = providerRef.get();
                if (provider != null) {
                    provider.updateConfig(data);
                }
            }
        }

        @Override
        public void onChanged(boolean success, String data) {
            // A failed fetch clears the config, because updateConfig(null) sets config to null,
            // rather than keeping stale values.
            if (!success) {
                applyConfig(null);
                return;
            }
            applyConfig(data);
        }
    }
}
