package com.meituan.android.cipstorage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Supplies cleanup, limit and monitoring policy. Default is the built-in fallback with fixed
 * values.
 */
public interface ICIPSStrategyController {

    List<String> getBlackPathList();

    List<String> getWhiteList();

    boolean isCleanEnabledByDefault();

    long getDefaultTimeStrategyDurationSeconds();

    BusinessLRUConfig getDefaultLRUConfig();

    <T> T getOverrideConfig(String path, T orig);

    JSONObject getRemoteJson();

    JSONObject getConfigJson();

    long getMinFreeSpace();

    Map<String, PreDownloadConfig> getPreDownloadConfigs();

    Map<String, Double> getCustomLimitMap();

    boolean isCustomLimitEnabled();

    double getSamplingRate();

    JSONObject getOriginJson();

    double getDefaultLimitSize();

    Map<String, BusinessConfiguration> getBusinessConfigs();

    Map<String, BusinessLRUConfig> getBusinessLRUConfigs();

    Map<String, BusinessLRUConfig> getOverrideLRUConfig();

    Map<String, BusinessLRUConfig> getOverrideCustomLimitConfig();

    Map<String, Double> getLowerLimitConfig();

    Map<String, Integer> getPriorityMap();

    boolean isEnabled();

    boolean isLRUCleanEnabled();

    boolean isBusinessCleanEnabled();

    boolean isMonitorEnabled();

    boolean isReportEnabled();

    boolean isTimingEnabled();

    boolean isIdleClean();

    CIPSStrategy.LflsTransConfig getLflsConfig();

    boolean isZombieClean();

    /**
     * The six final fields come from the constructor.
     */
    class BusinessConfiguration {
        public final long limiterSize;
        public final boolean enable;
        public final String[] blackList;
        public final String[] lIsCache;
        public final String[] whiteList;
        public final boolean cacheEnable;

        public BusinessConfiguration(long limiterSize, String[] blackList, String[] whiteList, boolean enable, String[] lIsCache, boolean cacheEnable) {
            this.limiterSize = limiterSize;
            this.blackList = blackList;
            this.whiteList = whiteList;
            this.enable = enable;
            this.lIsCache = lIsCache;
            this.cacheEnable = cacheEnable;
        }

        /**
         * The constructor does not set these three maps, so they stay null until assigned
         * elsewhere.
         */
        Map<String, Set<String>> blackPathMap;
        Map<String, Set<String>> whitePathMap;
        Map<String, Set<String>> cachePathMap;
    }

    //预下载配置
    class PreDownloadConfig {
        private boolean enabled;
        /**
         * Stays -1 until setPriority is called.
         */
        private int priority = -1;

        public int getPriority() {
            return priority;
        }

        /**
         * Returns the internal set itself, not a copy, so caller changes show up here.
         */
        public HashSet<String> getUrls() {
            return urls;
        }

        private final HashSet<String> urls = new HashSet<>();

        public boolean isEnabled() {
            return enabled;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setEnabled(boolean enable) {
            this.enabled = enable;
        }

        /**
         * Duplicate URLs collapse in the HashSet. A null array throws from Arrays.asList.
         */
        public void addUrls(String[] urls) {
            this.urls.addAll(Arrays.asList(urls));
        }
    }

    /**
     * Fields are mutable and package-visible. specialBlklist may be null; Default passes null.
     */
    class BusinessLRUConfig {
        boolean enabled;

        CIPSStrategy.LRUConfig firstRatio;
        CIPSStrategy.LRUConfig secondRatio;
        CIPSStrategy.LRUConfig thirdRatio;
        CIPSStrategy.LRUConfig fourthRatio;
        public List<String> specialBlklist;

        @SuppressWarnings("WeakerAccess")
        public BusinessLRUConfig(boolean enable, CIPSStrategy.LRUConfig one, CIPSStrategy.LRUConfig two, CIPSStrategy.LRUConfig three, CIPSStrategy.LRUConfig four, List<String> specialBlklist) {
            this.enabled = enable;
            this.firstRatio = one;
            this.secondRatio = two;
            this.thirdRatio = three;
            this.fourthRatio = four;
            this.specialBlklist = specialBlklist;
        }
    }

    class Default implements ICIPSStrategyController {
        /**
         * 604800 s = 7 × 24 × 3600, which is seven days.
         */
        private static final long DEFAULT_DURATION_SECONDS = 604800L;
        private static final List<String> EMPTY_WHITE_LIST = Collections.emptyList();

        @Override
        public BusinessLRUConfig getDefaultLRUConfig() {
            // One LRUConfig instance is shared by all four ratio slots, so changing it changes all
            // four.
            CIPSStrategy.LRUConfig durationLRUConfig = new CIPSStrategy.LRUConfig(0, 1, null, "duration_lru");
            return new BusinessLRUConfig(true, durationLRUConfig, durationLRUConfig, durationLRUConfig, durationLRUConfig, null);
        }

        @Override
        public Map<String, Integer> getPriorityMap() {
            // The map is built fresh on each call and only when metrics are enabled. Keys use the
            // "/internal" prefix that FileUtil.resolveStoragePath maps under the app data dir.
            if (CIPSMetricsContext.enabled) {
                Map<String, Integer> map = new HashMap<>();
                map.put("/internal/files/cips/common/mrn_default/assets/mrn_dio", 1);
                map.put("/internal/files/cips/common/mrn_default/assets/mrn_attachment", 1);
                map.put("/internal/files/cips/common/mrn_cache/code_cache", 1);

                map.put("/internal/files/cips/common/mtplatform_mmp/assets/hera/app", 1);
                map.put("/internal/files/cips/common/mtplatform_mmp/assets/hera/framework/pkgsource", 1);

                map.put("/internal/files/cips/common/mtplatform_msc/assets/PackageAttachment", 1);

                map.put("/internal/files/cips/common/ddload/assets/msc", 1);
                map.put("/internal/files/cips/common/ddload/assets/mscsdk", 1);
                map.put("/internal/files/cips/common/ddload/assets/titansx", 1);
                map.put("/internal/files/cips/common/ddload/assets/game", 1);

                map.put("/internal/files/cips/common/mtplatform_mgc/assets/MtGame/gameCache", 1);
                map.put("/internal/files/cips/common/mtplatform_mgc/assets/MtGame/images/capture", 1);
                map.put("/internal/files/cips/common/wm_mach/assets/mach/template/prod", 2);
                map.put("/internal/files/cips/common/wm_mach/assets/machpro/template/prod", 2);
                return map;
            }
            // Immutable, so callers must not put into the returned map.
            return Collections.emptyMap();
        }

        @Override
        public double getDefaultLimitSize() {
            return -1;
        }

        @Override
        public List<String> getBlackPathList() {
            return Collections.emptyList();
        }

        @Override
        public List<String> getWhiteList() {
            return EMPTY_WHITE_LIST;
        }

        @Override
        public boolean isCleanEnabledByDefault() {
            return true;
        }

        @Override
        public long getDefaultTimeStrategyDurationSeconds() {
            return DEFAULT_DURATION_SECONDS;
        }

        @Override
        public <T> T getOverrideConfig(String path, T orig) {
            // Always returns null and ignores orig, so callers get null rather than their original
            // value back.
            return null;
        }

        @Override
        public JSONObject getRemoteJson() {
            return null;
        }

        @Override
        public JSONObject getConfigJson() {
            return null;
        }

        @Override
        public long getMinFreeSpace() {
            // 50 × 1024 = 51,200.
            return 50 * 1024;
        }

        @Override
        public Map<String, PreDownloadConfig> getPreDownloadConfigs() {
            return Collections.emptyMap();
        }

        @Override
        public Map<String, Double> getCustomLimitMap() {
            return Collections.emptyMap();
        }

        @Override
        public boolean isCustomLimitEnabled() {
            return CIPSMetricsContext.enabled;
        }

        @Override
        public double getSamplingRate() {
            // 1 when metrics are enabled, 0 otherwise. Like the monitor, report, timing and
            // custom-limit flags, this is read from CIPSMetricsContext.enabled on every call.
            return CIPSMetricsContext.enabled ? 1d : 0;
        }

        @Override
        public JSONObject getOriginJson() {
            return null;
        }

        @Override
        public Map<String, BusinessConfiguration> getBusinessConfigs() {
            return Collections.emptyMap();
        }

        @Override
        public Map<String, BusinessLRUConfig> getBusinessLRUConfigs() {
            return Collections.emptyMap();
        }

        @Override
        public Map<String, BusinessLRUConfig> getOverrideLRUConfig() {
            // Returns null, not an empty map like the other map getters, so callers must
            // null-check. The same holds for getOverrideCustomLimitConfig.
            return null;
        }

        @Override
        public Map<String, BusinessLRUConfig> getOverrideCustomLimitConfig() {
            return null;
        }

        @Override
        public Map<String, Double> getLowerLimitConfig() {
            return Collections.emptyMap();
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isLRUCleanEnabled() {
            return true;
        }

        @Override
        public boolean isBusinessCleanEnabled() {
            return true;
        }

        @Override
        public boolean isMonitorEnabled() {
            return CIPSMetricsContext.enabled;
        }

        @Override
        public boolean isReportEnabled() {
            return CIPSMetricsContext.enabled;
        }

        @Override
        public boolean isTimingEnabled() {
            return CIPSMetricsContext.enabled;
        }

        @Override
        public boolean isIdleClean() {
            return true;
        }

        @Override
        public CIPSStrategy.LflsTransConfig getLflsConfig() {
            // Returns null, so callers must handle a missing LFLS config.
            return null;
        }

        @Override
        public boolean isZombieClean() {
            return false;
        }
    }
}
