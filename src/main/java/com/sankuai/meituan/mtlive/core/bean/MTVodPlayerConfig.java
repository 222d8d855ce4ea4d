/*
 * Holds VOD player settings read from JSON, each field bound to its key through Gson's
 * SerializedName, so renaming a field is harmless but changing an annotation value changes which
 * key is read. It covers buffer and preload limits for MT and TX, per-business integer maps for
 * provider ratios, player control, flow-rate tests and forced providers, debug-board switches, and
 * a nested player manager block with a cache size and black and white lists. No accessor checks or
 * copies anything: maps and lists are handed out as the same objects that were stored.
 */
package com.sankuai.meituan.mtlive.core.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class MTVodPlayerConfig {
    /**
     * 是否开启ABTest白名单
     */
    @SerializedName("enableABTestWhitelist")
    private boolean enableAbTestWhitelist;

    /**
     * 白名单包含的业务
     */
    @SerializedName("ABTestWhitelistedBusiness")
    private List<String> abTestWhitelistedBusiness;

    /**
     * MT最大缓存大小
     */
    @SerializedName("maxBufferSizeForMT")
    private int maxBufferSizeForMT;

    /**
     * MT最大预加载大小
     */
    @SerializedName("maxPreloadSizeForMT")
    private int maxPreloadSizeForMT;

    /**
     * TX最大预加载大小
     */
    @SerializedName("maxPreloadSizeForTX")
    private int maxPreloadSizeForTX;

    /**
     * TX最大缓存大小
     */
    @SerializedName("maxBufferSizeForTX")
    private int maxBufferSizeForTX;

    /**
     * 各业务方命中各厂商内核的比例
     */
    @SerializedName("ab_group_mtlive_provider_config")
    private HashMap<String, Integer> abProviderConfig;

    /**
     * 是否开启播放器调试面板
     */
    @SerializedName("enablePlayerDebugBoard")
    private boolean enablePlayerDebugBoard;

    /**
     * 是否展示debugBoard
     */
    @SerializedName("allowShowDebugBoard")
    private boolean allowShowDebugBoard;

    /**
     * 各业务方使用的播放器抽象层配置
     */
    @SerializedName("player_group_control_config")
    private HashMap<String, Integer> playerControlConfig;

    /**
     * Initialised to true, as is enableForcedProviderOfBusiness below: when Gson builds the object
     * it runs the implicit no-argument constructor, so both stay true if the JSON omits their
     * keys, while other booleans default to false and ints to 0.
     */
    @SerializedName("enableTxGlobalCache")
    private boolean enableTxGlobalCache = true;

    /**
     * 是否开启强制节点
     */
    @SerializedName("enableForcedProviderOfBusiness")
    private boolean enableForcedProviderOfBusiness = true;

    /**
     * 流量测试配置
     */
    @SerializedName("enable_flow_rate_test_bid")
    private HashMap<String, Integer> flowRateTestConfig;

    /**
     * 强制命中节点ab实验
     */
    @SerializedName("forcedProviderOfBusiness")
    private HashMap<String, Integer> forcedProviderOfBusiness;

    /**
     * PlayerManager配置
     */
    @SerializedName("player_manager_config")
    private MTPlayerManagerConfig playerManagerConfig;

    /**
     * Prints the whitelist switch and list, the four size limits, the provider map, both
     * debug-board flags, and the control and flow-rate maps; enableTxGlobalCache, the
     * forced-provider switch and map, and playerManagerConfig are not printed, so log output alone
     * does not show them.
     */
    @Override
    public String toString() {
        return "MTVodPlayerConfig{" +
                "enableABTestWhitelist=" + enableAbTestWhitelist +
                ", abTestWhitelistedBusiness=" + (abTestWhitelistedBusiness != null ? abTestWhitelistedBusiness.toString() : null ) +
                ", maxBufferSizeForMT=" + maxBufferSizeForMT +
                ", maxPreloadSizeForMT=" + maxPreloadSizeForMT +
                ", maxPreloadSizeForTX=" + maxPreloadSizeForTX +
                ", maxBufferSizeForTX=" + maxBufferSizeForTX +
                ", abProviderConfig=" + (abProviderConfig != null ? abProviderConfig.toString() : null) +
                ", enablePlayerDebugBoard=" + enablePlayerDebugBoard +
                ", allowShowDebugBoard= " + allowShowDebugBoard +
                ", playerControlConfig=" + (playerControlConfig != null ? playerControlConfig.toString() : null) +
                ", flowRateTestConfig=" + (flowRateTestConfig != null ? flowRateTestConfig.toString() : null) +
                '}';
    }

    public void setMaxPreloadSizeForMT(int maxPreloadSizeForMT) {
        this.maxPreloadSizeForMT = maxPreloadSizeForMT;
    }

    public void setMaxPreloadSizeForTX(int maxPreloadSizeForTX) {
        this.maxPreloadSizeForTX = maxPreloadSizeForTX;
    }

    /**
     * May be set to null; getPlayerManagerConfig then returns null, the same as when the JSON has
     * no player_manager_config object.
     */
    public void setPlayerManagerConfig(MTPlayerManagerConfig playerManagerConfig) {
        this.playerManagerConfig = playerManagerConfig;
    }

    /**
     * Keeps the caller's map itself, so later changes the caller makes to it show through
     * getPlayerControlConfig.
     */
    public void setPlayerControlConfig(HashMap<String, Integer> playerControlConfig) {
        this.playerControlConfig = playerControlConfig;
    }

    /**
     * Null when ab_group_mtlive_provider_config is absent; values are Integers, so looking up a
     * missing business yields null, and unboxing that into an int throws.
     */
    public HashMap<String, Integer> getAbProviderConfig() {
        return abProviderConfig;
    }

    public List<String> getAbTestWhitelistedBusiness() {
        return abTestWhitelistedBusiness;
    }

    public boolean isAllowShowDebugBoard() {
        return allowShowDebugBoard;
    }

    public boolean isEnablePlayerDebugBoard() {
        return enablePlayerDebugBoard;
    }

    public HashMap<String, Integer> getFlowRateTestConfig() {
        return flowRateTestConfig;
    }

    /**
     * The forced-provider switch and this map are independent fields; this getter returns the map
     * without consulting enableForcedProviderOfBusiness.
     */
    public HashMap<String, Integer> getForcedProviderOfBusiness() {
        return forcedProviderOfBusiness;
    }

    /**
     * Returns 0 when maxBufferSizeForMT is missing from the JSON, since ints default to 0; the
     * other three size getters behave the same way.
     */
    public int getMaxBufferSizeForMT() {
        return maxBufferSizeForMT;
    }

    public int getMaxBufferSizeForTX() {
        return maxBufferSizeForTX;
    }

    public int getMaxPreloadSizeForMT() {
        return maxPreloadSizeForMT;
    }

    public int getMaxPreloadSizeForTX() {
        return maxPreloadSizeForTX;
    }

    public MTPlayerManagerConfig getPlayerManagerConfig() {
        return playerManagerConfig;
    }

    public HashMap<String, Integer> getPlayerControlConfig() {
        return playerControlConfig;
    }

    public boolean isEnableAbTestWhitelist() {
        return enableAbTestWhitelist;
    }

    public boolean isEnableForcedProviderOfBusiness() {
        return enableForcedProviderOfBusiness;
    }

    /**
     * Returns true unless the config explicitly sets enableTxGlobalCache to false, because of the
     * field initialiser.
     */
    public boolean isEnableTxGlobalCache() {
        return enableTxGlobalCache;
    }

    public void setAbProviderConfig(HashMap<String, Integer> abProviderConfig) {
        this.abProviderConfig = abProviderConfig;
    }

    public void setAbTestWhitelistedBusiness(List<String> abTestWhitelistedBusiness) {
        this.abTestWhitelistedBusiness = abTestWhitelistedBusiness;
    }

    public void setAllowShowDebugBoard(boolean allowShowDebugBoard) {
        this.allowShowDebugBoard = allowShowDebugBoard;
    }

    public void setEnableAbTestWhitelist(boolean enableAbTestWhitelist) {
        this.enableAbTestWhitelist = enableAbTestWhitelist;
    }

    public void setEnableForcedProviderOfBusiness(boolean enableForcedProviderOfBusiness) {
        this.enableForcedProviderOfBusiness = enableForcedProviderOfBusiness;
    }

    public void setEnablePlayerDebugBoard(boolean enablePlayerDebugBoard) {
        this.enablePlayerDebugBoard = enablePlayerDebugBoard;
    }

    public void setEnableTxGlobalCache(boolean enableTxGlobalCache) {
        this.enableTxGlobalCache = enableTxGlobalCache;
    }

    public void setFlowRateTestConfig(HashMap<String, Integer> flowRateTestConfig) {
        this.flowRateTestConfig = flowRateTestConfig;
    }

    public void setForcedProviderOfBusiness(HashMap<String, Integer> forcedProviderOfBusiness) {
        this.forcedProviderOfBusiness = forcedProviderOfBusiness;
    }

    public void setMaxBufferSizeForMT(int maxBufferSizeForMT) {
        this.maxBufferSizeForMT = maxBufferSizeForMT;
    }

    public void setMaxBufferSizeForTX(int maxBufferSizeForTX) {
        this.maxBufferSizeForTX = maxBufferSizeForTX;
    }

    /**
     * 播放器管理器配置
     */
    public static class MTPlayerManagerConfig {

        /**
         * 白名单开启
         */
        @SerializedName("whitelistEnable")
        private boolean whitelistEnable;

        /**
         * 缓存大小
         */
        @SerializedName("activeCacheSize")
        private int activeCacheSize;

        /**
         * 黑名单
         */
        @SerializedName("blacklist")
        private HashMap<String, Integer> blacklist;

        /**
         * 白名单
         */
        @SerializedName("whitelist")
        private HashMap<String, Integer> whitelist;

        /**
         * 0 when activeCacheSize is absent from the player_manager_config object.
         */
        public int getActiveCacheSize() {
            return activeCacheSize;
        }

        /**
         * The black and white lists are maps from string keys to Integers rather than sets;
         * lookups of absent keys return null.
         */
        public HashMap<String, Integer> getBlacklist() {
            return blacklist;
        }

        public HashMap<String, Integer> getWhitelist() {
            return whitelist;
        }

        public boolean isWhitelistEnable() {
            return whitelistEnable;
        }

        public void setActiveCacheSize(int activeCacheSize) {
            this.activeCacheSize = activeCacheSize;
        }

        public void setBlacklist(HashMap<String, Integer> blacklist) {
            this.blacklist = blacklist;
        }

        public void setWhitelist(HashMap<String, Integer> whitelist) {
            this.whitelist = whitelist;
        }

        public void setWhitelistEnable(boolean whitelistEnable) {
            this.whitelistEnable = whitelistEnable;
        }
    }
}
