/*
 * Declares the cleaning, reporting and metrics settings, plus the holder classes some of them
 * return. Default is a built-in implementation with no remote config. Most of its switches are
 * fixed, while the metrics-related ones follow CIPSMetricsContext.enabled on every call. Default
 * returns null rather than an empty value for six getters: remote, file-structure and raw config,
 * the override and fallback LRU maps, and LflsTransConfig. Code reading any implementation must
 * therefore accept null from them.
 */
package com.meituan.android.cipstorage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public interface ICIPSStrategyController {

    List<String> getBlackList();

    List<String> getWhiteList();

    boolean isCleanEnabledByDefault();

    long getMaxIdleSeconds();

    /**
     * Default builds a new value on every call, so callers may hold the result without it changing
     * under them.
     */
    BusinessLRUConfig getDefaultLruConfig();

    <T> T getConfigValue(String path, T orig);

    JSONObject getRemoteConfig();

    JSONObject getFileStructureConfig();

    long getMinFreeBytes();

    Map<String, PreDownloadConfig> getPreDownloadConfigs();

    Map<String, Double> getCustomLimits();

    boolean isCustomLimitEnabled();

    double getMetricsSampleRate();

    JSONObject getRawConfig();

    double getDefaultThreshold();

    Map<String, BusinessConfiguration> getBusinessConfigs();

    Map<String, BusinessLRUConfig> getBusinessLruConfigs();

    Map<String, BusinessLRUConfig> getOverrideLruConfigs();

    Map<String, BusinessLRUConfig> getFallbackLruConfigs();

    Map<String, Double> getRatioConfigs();

    Map<String, Integer> getPriorityPaths();

    boolean isStrategyEnabled();

    boolean isLRUCleanEnabled();

    boolean isBusinessCleanEnabled();

    boolean isMetricsEnabled();

    boolean isReportEnabled();

    boolean isTimingEnabled();

    boolean isAutoCleanEnabled();

    boolean isIdleCleanEnabled();

    CIPSStrategy.LflsTransConfig getLflsTransConfig();

    boolean isZombieCleanEnabled();

    boolean isBigFileReportEnabled();

    long getBigFileReportInterval();

    Set<BigFileReportConfig> getBigFileReportConfigs();

    boolean isUnusedReportEnabled();

    long getUnusedReportInterval();

    long getUnusedThresholdSeconds();

    int getInsideAdjustedLimit();

    int getInsideNoAdjustedLimit();

    int getOutsideLimit();

    double getExternalRate();

    /**
     * One directory that the big-file report measures: the files above {@code sizeThreshold}
     * bytes, at most {@code topCount} of them, found {@code depth} levels down (0: the whole tree;
     * -1: the directory's own total), leaving out the {@code excludes} paths under it.
     */
    class BigFileReportConfig {
        public final String path;
        public final long sizeThreshold;
        public final int topCount;
        public final int depth;
        /**
         * The caller's array is stored as given, so later changes to it show through here.
         */
        public final String[] excludes;

        public BigFileReportConfig(String path, long sizeThreshold, int topCount, int depth, String[] excludes) {
            this.path = path;
            this.sizeThreshold = sizeThreshold;
            this.topCount = topCount;
            this.depth = depth;
            this.excludes = excludes;
        }
    }

    /**
     * The constructor takes its arguments in a different order from the fields: limiterSize,
     * blackList, whiteList, enable, lIsCache, cacheEnable. The three arrays share a type, as do
     * the two booleans, so a swapped argument still compiles.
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
         * The constructor does not set these, so they stay null until code in the package assigns
         * them.
         */
        Map<String, Set<String>> blackPathMap;
        Map<String, Set<String>> whitePathMap;
        Map<String, Set<String>> cachePathMap;
    }

    //预下载配置
    class PreDownloadConfig {
        /**
         * A new instance is disabled with priority -1 until the setters run.
         */
        private boolean enabled;
        private int priority = -1;

        public int getPriority() {
            return priority;
        }

        /**
         * Returns the live set, not a copy, so a caller's changes alter this config.
         */
        public HashSet<String> getUrls() {
            return urls;
        }

        /**
         * Being a set, it keeps a URL added several times by addUrls only once.
         */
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
         * Adds to the URLs already held rather than replacing them. A null array throws
         * NullPointerException from Arrays.asList.
         */
        public void addUrls(String[] urls) {
            this.urls.addAll(Arrays.asList(urls));
        }
    }

    /**
     * Fields are mutable and package-visible. whitelist may be null; Default passes null.
     */
    class BusinessLRUConfig {
        boolean enabled;

        CIPSStrategy.LRUConfig storageSensitiveConfig;
        CIPSStrategy.LRUConfig lowFreqConfig;
        CIPSStrategy.LRUConfig gameConfig;
        CIPSStrategy.LRUConfig normalConfig;
        public List<String> whitelist;

        /**
         * Positional mapping: one goes to storageSensitiveConfig, two to lowFreqConfig, three to
         * gameConfig and four to normalConfig.
         */
        @SuppressWarnings("WeakerAccess")
        public BusinessLRUConfig(boolean enable, CIPSStrategy.LRUConfig one, CIPSStrategy.LRUConfig two, CIPSStrategy.LRUConfig three, CIPSStrategy.LRUConfig four, List<String> whitelist) {
            this.enabled = enable;
            this.storageSensitiveConfig = one;
            this.lowFreqConfig = two;
            this.gameConfig = three;
            this.normalConfig = four;
            this.whitelist = whitelist;
        }
    }

    class Default implements ICIPSStrategyController {
        /**
         * 604800 seconds is seven days (7 × 24 × 3600).
         */
        private static final long DEFAULT_DURATION_SECONDS = 604800L;
        /**
         * An immutable list shared by every getWhiteList call; adding to it throws.
         */
        private static final List<String> EMPTY_WHITE_LIST = Collections.emptyList();

        @Override
        public BusinessLRUConfig getDefaultLruConfig() {
            // One LRUConfig instance fills all four slots, so a change made through one field
            // shows in the other three.
            CIPSStrategy.LRUConfig durationLRUConfig = new CIPSStrategy.LRUConfig(0, 1, null, "duration_lru");
            return new BusinessLRUConfig(true, durationLRUConfig, durationLRUConfig, durationLRUConfig, durationLRUConfig, null);
        }

        @Override
        public Map<String, Integer> getPriorityPaths() {
            // When the flag is on, each call builds a new mutable map of 14 /internal paths: 12
            // map to 1, and the two template/prod paths map to 2. When it is off, the immutable
            // empty map is returned. The /internal prefix is the form resolveStoragePath in
            // FileUtil turns into a real directory.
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
            return Collections.emptyMap();
        }

        @Override
        public double getDefaultThreshold() {
            return -1;
        }

        @Override
        public List<String> getBlackList() {
            // The empty collections that Default returns from here on are immutable, so callers
            // must copy them before adding.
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
        public long getMaxIdleSeconds() {
            return DEFAULT_DURATION_SECONDS;
        }

        @Override
        public <T> T getConfigValue(String path, T orig) {
            // No remote config here, so callers get their original value back.
            return orig;
        }

        @Override
        public JSONObject getRemoteConfig() {
            return null;
        }

        @Override
        public JSONObject getFileStructureConfig() {
            return null;
        }

        @Override
        public long getMinFreeBytes() {
            // 50 × 1024 = 51,200 bytes.
            return 50 * 1024;
        }

        @Override
        public Map<String, PreDownloadConfig> getPreDownloadConfigs() {
            return Collections.emptyMap();
        }

        @Override
        public Map<String, Double> getCustomLimits() {
            return Collections.emptyMap();
        }

        @Override
        public boolean isCustomLimitEnabled() {
            return CIPSMetricsContext.enabled;
        }

        @Override
        public double getMetricsSampleRate() {
            // Returns only 1 or 0, never a fraction in between.
            return CIPSMetricsContext.enabled ? 1d : 0;
        }

        @Override
        public JSONObject getRawConfig() {
            return null;
        }

        @Override
        public Map<String, BusinessConfiguration> getBusinessConfigs() {
            return Collections.emptyMap();
        }

        @Override
        public Map<String, BusinessLRUConfig> getBusinessLruConfigs() {
            return Collections.emptyMap();
        }

        @Override
        public Map<String, BusinessLRUConfig> getOverrideLruConfigs() {
            // Null here, unlike the empty business and ratio maps; getFallbackLruConfigs below
            // behaves the same.
            return null;
        }

        @Override
        public Map<String, BusinessLRUConfig> getFallbackLruConfigs() {
            return null;
        }

        @Override
        public Map<String, Double> getRatioConfigs() {
            return Collections.emptyMap();
        }

        @Override
        public boolean isStrategyEnabled() {
            // Fixed on in Default, as are the LRU, business, auto and idle clean switches and
            // isCleanEnabledByDefault.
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
        public boolean isMetricsEnabled() {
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
        public boolean isAutoCleanEnabled() {
            return true;
        }

        @Override
        public boolean isIdleCleanEnabled() {
            return true;
        }

        @Override
        public CIPSStrategy.LflsTransConfig getLflsTransConfig() {
            return null;
        }

        /**
         * Zombie cleaning and the big-file and unused reports are off, and their intervals,
         * thresholds and config set are 0 or empty.
         */
        @Override
        public boolean isZombieCleanEnabled() {
            return false;
        }

        @Override
        public boolean isBigFileReportEnabled() {
            return false;
        }

        @Override
        public long getBigFileReportInterval() {
            return 0;
        }

        @Override
        public Set<BigFileReportConfig> getBigFileReportConfigs() {
            return Collections.emptySet();
        }

        @Override
        public boolean isUnusedReportEnabled() {
            return false;
        }

        @Override
        public long getUnusedReportInterval() {
            return 0;
        }

        @Override
        public long getUnusedThresholdSeconds() {
            return 0;
        }

        // Zero or less: the unused-file report takes its own defaults (20, 15, 20 files; rate 2).
        @Override
        public int getInsideAdjustedLimit() {
            return 0;
        }

        @Override
        public int getInsideNoAdjustedLimit() {
            return 0;
        }

        @Override
        public int getOutsideLimit() {
            return 0;
        }

        @Override
        public double getExternalRate() {
            return 0;
        }
    }
}
