/*
 * Chooses which VOD playback engine type a business type should use, and exposes remotely
 * configured feature switches and numeric tuning values. Nearly every getter fetches
 * MTVodPlayerConfig from the EngineHornSelector singleton on each call instead of keeping it in a
 * field, so results follow the config as it stands at call time. initTypes registers txEngineType,
 * onePlayerEngineType and LiveConstants.TYPE_KS together with their player, engine and preload
 * class names. resolveEngineType picks one of those types by applying, in order, a bizType suffix
 * override, a forced per-business provider map and an A/B-test whitelist, then falls back to
 * getDefaultEngineType. The single instance is created lazily through a holder class.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.text.TextUtils;

import com.sankuai.meituan.mtlive.core.EngineHornSelector;
import com.sankuai.meituan.mtlive.core.EngineTypeSelector;
import com.sankuai.meituan.mtlive.core.LiveConstants;
import com.sankuai.meituan.mtlive.core.MTLiveEngineEx;
import com.sankuai.meituan.mtlive.core.bean.MTVodPlayerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTVodPlayerEngineSelector extends EngineTypeSelector {

    /**
     * Engine type ids in registration order (tx, onePlayer, KS). They are filled by initTypes and
     * handed to the base class through getEngineTypes.
     */
    private List<Integer> engineTypes;
    /**
     * Class names keyed by engine type. All three maps are null until initTypes builds them, and
     * looking up a type that is not registered yields null.
     */
    private Map<Integer, String> playerClasses;
    private Map<Integer, String> engineClasses;
    private Map<Integer, String> preloadClasses;

    /**
     * Built-in business-to-provider fallback map, seeded in the constructor. resolveEngineType
     * uses it when no config is loaded, or when the remote forced-provider map is null or empty.
     */
    private final HashMap<String, Integer> bizTypes = new HashMap<>();

    /**
     * Default-on switch. It is true when the config, the control map or the key is missing, and
     * also when the stored value is null. Only a non-null value other than 1 turns it off: 0 or 2
     * gives false, 1 gives true. getDefaultEngineType depends on it.
     */
    private boolean isDefaultKsEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return true;
        }
        boolean switchOn = true;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("player_default_ks")) {
            Integer v = map.get("player_default_ks");
            if (v != null && v != 1) {
                switchOn = false;
            }
        }
        return switchOn;
    }

    /**
     * Unlike the default-on switches that ignore a null entry, here a key that is present with a
     * null value turns the switch off. A missing key still leaves it on.
     */
    public boolean isSyncDebugInfoReportEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return true;
        }
        boolean switchOn = true;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("player_use_sync_debug_info_report")) {
            Integer v = map.get("player_use_sync_debug_info_report");
            if (v == null || v != 1) {
                switchOn = false;
            }
        }
        return switchOn;
    }


    /**
     * Returns the configured value as is, with no range check. It returns 200 whenever the config,
     * map, key or value is missing.
     */
    public int getVideoFrameBlockThreshold() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return 200;
        }
        int result = 200;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("video_frame_block_threshold")) {
            Integer v = map.get("video_frame_block_threshold");
            if (v != null) {
                result = v;
            }
        }
        return result;
    }


    /**
     * Calls super.initTypes() first, then reads the inherited txEngineType and
     * onePlayerEngineType. It rebuilds the list and all three maps from scratch, so a repeated
     * call discards earlier entries. Every registered type gets an entry in each of the three
     * maps.
     */
    @Override
    protected void initTypes() {
        super.initTypes();
        engineTypes = new ArrayList<>();
        engineTypes.add(txEngineType);
        engineTypes.add(onePlayerEngineType);
        engineTypes.add(LiveConstants.TYPE_KS);

        engineClasses = new HashMap<>();
        preloadClasses = new HashMap<>();
        playerClasses = new HashMap<>();

        // These are plain strings that are later passed by name to createEngineInstance. Nothing
        // here checks that the classes exist.
        playerClasses.put(txEngineType, "com.sankuai.meituan.mtplayer.tx.MTTxVodPlayer");
        engineClasses.put(txEngineType, "com.sankuai.meituan.mtplayer.tx.engine.TxVodEngine");
        preloadClasses.put(txEngineType, "com.sankuai.meituan.mtplayer.tx.MTTxVodPreload");

        engineClasses.put(onePlayerEngineType, "com.sankuai.meituan.mtplayer.oneplayer.engine.OnePlayerVodEngine");
        playerClasses.put(onePlayerEngineType, "com.sankuai.meituan.mtplayer.oneplayer.OnePlayerVodPlayer");
        preloadClasses.put(onePlayerEngineType, "com.sankuai.meituan.mtplayer.oneplayer.OnePlayerPreload");

        engineClasses.put(LiveConstants.TYPE_KS, "com.sankuai.meituan.mtplayer.streamlake.engine.StreamLakeVodEngine");
        playerClasses.put(LiveConstants.TYPE_KS, "com.sankuai.meituan.mtplayer.streamlake.StreamLakeVodPlayer");
        preloadClasses.put(LiveConstants.TYPE_KS, "com.sankuai.meituan.mtplayer.streamlake.StreamLakePreload");
    }

    /**
     * False when no config is loaded; otherwise it mirrors isEnablePlayerDebugBoard.
     * isSecondarySwitchOn reads the matching second flag the same way.
     */
    public boolean isGlobalSwitchOn() {
        boolean globalSwitcfh = false;
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();

        if (config != null) {
            globalSwitcfh = config.isEnablePlayerDebugBoard();
        }

        return globalSwitcfh;
    }

    /**
     * Any configured value passes through unvalidated, including 0 or a negative number. The
     * default is 10000 when anything along the lookup is missing.
     */
    public int getBatteryCpuMemReportDuration() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();

        if (config == null) {
            return 10000;
        }

        int dur = 10000;

        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("battery_cpu_and_mem_report_duration")) {
            Integer v = map.get("battery_cpu_and_mem_report_duration");
            if (v != null) {
                dur = v;
            }
        }

        return dur;
    }

    /**
     * Same lookup pattern as getBatteryCpuMemReportDuration, using key
     * battery_power_report_duration with a default of 60000.
     */
    public int getBatteryPowerReportDuration() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();

        if (config == null) {
            return 60000;
        }

        int dur = 60000;

        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("battery_power_report_duration")) {
            Integer v = map.get("battery_power_report_duration");
            if (v != null) {
                dur = v;
            }
        }


        return dur;
    }

    /**
     * Uses a per-business key: bizType "feed" reads "feed_rendering", and a null bizType reads
     * "null_rendering" through string concatenation. Integer.valueOf(1).equals makes a null value
     * give false instead of failing on unboxing, so only an explicit 1 enables it.
     */
    public boolean isRenderingEnabled(String bizType) {
        String key = bizType + "_rendering";
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config != null) {
            HashMap<String, Integer> map = config.getPlayerControlConfig();
            if (map != null && map.containsKey(key) && Integer.valueOf(1).equals(map.get(key))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Default 1000. Otherwise it returns the stored value unchanged.
     */
    public int getBatteryCurrentReportDuration() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();

        if (config == null) {
            return 1000;
        }

        int dur = 1000;

        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("battery_current_report_duration")) {
            Integer v = map.get("battery_current_report_duration");
            if (v != null) {
                dur = v;
            }
        }


        return dur;
    }

    /**
     * Default-off: true only for an explicit value of 1 under the hyphenated key
     * enable-buffer-control.
     */
    public boolean isBufferControlEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config != null) {
            HashMap<String, Integer> map = config.getPlayerControlConfig();
            if (map != null && map.containsKey("enable-buffer-control") && Integer.valueOf(1).equals(map.get("enable-buffer-control"))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Default-on, with the same null handling as isDefaultKsEnabled: only a non-null value other
     * than 1 disables it.
     */
    public boolean isCallbackDecodeAsRenderingEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return true;
        }
        boolean switchOn = true;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("player_enable_callback_decode_as_rendering")) {
            Integer v = map.get("player_enable_callback_decode_as_rendering");
            if (v != null && v != 1) {
                switchOn = false;
            }
        }
        return switchOn;
    }

    /**
     * Default-on. A null stored value keeps it on, and only a non-null value other than 1 turns it
     * off.
     */
    public boolean isCallbackWithTimeEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return true;
        }
        boolean switchOn = true;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("player_enable_callback_with_time")) {
            Integer v = map.get("player_enable_callback_with_time");
            if (v != null && v != 1) {
                switchOn = false;
            }
        }
        return switchOn;
    }

    /**
     * Reads the flow-rate test map, not the player control map, and uses the bizType itself as the
     * key. A null or empty bizType or a missing config gives false, and only a stored value of 1
     * gives true.
     */
    public boolean isFeatureEnabled(String bizType) {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();

        if (config == null || TextUtils.isEmpty(bizType)) {
            return false;
        }

        HashMap<String, Integer> map = config.getFlowRateTestConfig();

        if (map != null && map.containsKey(bizType)) {
            Integer i = map.get(bizType);
            if (i != null && i == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * False without config; otherwise it mirrors isAllowShowDebugBoard.
     */
    public boolean isSecondarySwitchOn() {
        boolean secondarySwitcfh = false;
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();

        if (config != null) {
            secondarySwitcfh = config.isAllowShowDebugBoard();
        }

        return secondarySwitcfh;
    }

    /**
     * Default-on switch; a null entry is ignored, and a non-null value other than 1 turns it off.
     */
    public boolean isPrepareAsCallPlayStartEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return true;
        }
        boolean switchOn = true;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("player_enable_prepare_as_call_play_start")) {
            Integer v = map.get("player_enable_prepare_as_call_play_start");
            if (v != null && v != 1) {
                switchOn = false;
            }
        }
        return switchOn;
    }

    /**
     * Default-on switch with the same null handling as isDefaultKsEnabled.
     */
    public boolean isReadCacheSyncEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return true;
        }
        boolean switchOn = true;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("player_enable_read_cache_sync")) {
            Integer v = map.get("player_enable_read_cache_sync");
            if (v != null && v != 1) {
                switchOn = false;
            }
        }
        return switchOn;
    }

    /**
     * Default-off: a missing config or key, or a null value, all give false. Only 1 enables it.
     */
    public boolean isNetworkQualityReportEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return false;
        }
        boolean switchOn = false;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("player_enable_report_network_quality")) {
            Integer v = map.get("player_enable_report_network_quality");
            if (v != null && v == 1) {
                switchOn = true;
            }
        }
        return switchOn;
    }

    /**
     * Default-on switch; for example, a stored 0 gives false, while a null value or 1 gives true.
     */
    public boolean isReportStepEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return true;
        }
        boolean switchOn = true;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("player_enable_report_step")) {
            Integer v = map.get("player_enable_report_step");
            if (v != null && v != 1) {
                switchOn = false;
            }
        }
        return switchOn;
    }

    /**
     * Same rule as isReportStepEnabled, but under its own key player_enable_report_step_v.
     */
    public boolean isReportStepVEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return true;
        }
        boolean switchOn = true;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("player_enable_report_step_v")) {
            Integer v = map.get("player_enable_report_step_v");
            if (v != null && v != 1) {
                switchOn = false;
            }
        }
        return switchOn;
    }

    /**
     * Default-on switch; only a non-null value other than 1 disables it.
     */
    public boolean isFirstCardFrameReportEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return true;
        }
        boolean switchOn = true;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("video_first_card_frame_report")) {
            Integer v = map.get("video_first_card_frame_report");
            if (v != null && v != 1) {
                switchOn = false;
            }
        }
        return switchOn;
    }

    /**
     * Default-on switch. When it is on, MTVodPlayerFactory.createPlayer may reuse a shared player.
     */
    public boolean isGlobalPlayerCacheEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return true;
        }
        boolean switchOn = true;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("global_player_cache")) {
            Integer v = map.get("global_player_cache");
            if (v != null && v != 1) {
                switchOn = false;
            }
        }
        return switchOn;
    }

    /**
     * Zero unless a non-null count is configured; the value is not range-checked.
     */
    public int getDownloadInfoReportCount() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return 0;
        }
        int result = 0;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("downloadInfoReportCount")) {
            Integer v = map.get("downloadInfoReportCount");
            if (v != null) {
                result = v;
            }
        }
        return result;
    }


    /**
     * Default-on switch; a null entry keeps it on.
     */
    public boolean isPlaceholderSurfaceEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return true;
        }
        boolean switchOn = true;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("player_placeholder_surface_enable")) {
            Integer v = map.get("player_placeholder_surface_enable");
            if (v != null && v != 1) {
                switchOn = false;
            }
        }
        return switchOn;
    }

    /**
     * Default-on switch with the same null handling as isDefaultKsEnabled.
     */
    public boolean isMtPlayerManagerEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return true;
        }
        boolean switchOn = true;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("player_mt_player_manager_enable")) {
            Integer v = map.get("player_mt_player_manager_enable");
            if (v != null && v != 1) {
                switchOn = false;
            }
        }
        return switchOn;
    }

    /**
     * Default-off: only a stored 1 enables it.
     */
    public boolean isReconnectLoadingEndEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return false;
        }
        boolean switchOn = false;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("use_player_reconnect_loading_end")) {
            Integer v = map.get("use_player_reconnect_loading_end");
            if (v != null && v == 1) {
                switchOn = true;
            }
        }
        return switchOn;
    }

    /**
     * Default-off: only a stored 1 enables it; a missing config, key or value gives false.
     */
    public boolean isReconnectSuccessCallbackEnabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return false;
        }
        boolean switchOn = false;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("use_player_reconnect_success_callback")) {
            Integer v = map.get("use_player_reconnect_success_callback");
            if (v != null && v == 1) {
                switchOn = true;
            }
        }
        return switchOn;
    }

    /**
     * Default priority 2000; a configured value is used unchanged.
     */
    public int getPrefetchTaskPriority() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return 2000;
        }
        int result = 2000;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("prefetch_task_priority")) {
            Integer v = map.get("prefetch_task_priority");
            if (v != null) {
                result = v;
            }
        }
        return result;
    }

    /**
     * Returns null when the player-class map has not been built by initTypes, or when the resolved
     * type is -1. The bizType is resolved against the current default type, and a type with no
     * registered preload class also yields null. Example: "clip_tencent" resolves to txEngineType
     * and returns the tx preload class name.
     */
    protected String getPreloadEngineClass(String bizType) {

        if (getPlayerClasses() == null) {
            return null;
        }
        int type = resolveEngineType(bizType, getDefaultEngineType());

        if (type == -1) {
            return null;
        }

        return preloadClasses.get(type);
    }



    /**
     * Checks the per-business key first, then the global all_reportEventCost key, so either one
     * set to 1 enables reporting. For example, bizType "feed" with only all_reportEventCost=1
     * still returns true.
     */
    public boolean isEventCostReportEnabled(String bizType) {
        String key = bizType + "_reportEventCost";
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config != null) {
            HashMap<String, Integer> map = config.getPlayerControlConfig();
            if (map != null && map.containsKey(key) && Integer.valueOf(1).equals(map.get(key))) {
                return true;
            }
            if (map != null && map.containsKey("all_reportEventCost") && Integer.valueOf(1).equals(map.get("all_reportEventCost"))) {
                return true;
            }
        }
        return false;
    }


    /**
     * Default-on, but like isSyncDebugInfoReportEnabled, a present key with a null value turns it
     * off.
     */
    public boolean isAudioFocusEnabled(){
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config == null) {
            return true;
        }
        boolean switchOn = true;
        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("use_audio_focus")) {
            Integer v = map.get("use_audio_focus");
            if (v == null || v != 1) {
                switchOn = false;
            }
        }
        return switchOn;

    }

    /**
     * Default-off: true only when use_mediacodec_dummy_surface holds exactly 1.
     */
    public boolean isMediaCodecDummySurfaceEnabled(){
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config != null) {
            HashMap<String, Integer> map = config.getPlayerControlConfig();
            if (map != null && map.containsKey("use_mediacodec_dummy_surface") && Integer.valueOf(1).equals(map.get("use_mediacodec_dummy_surface"))) {
                return true;
            }
        }

        return false;

    }


    /**
     * Default-off: true only when use-player-async holds exactly 1.
     */
    public boolean isPlayerAsyncEnabled(){
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (config != null) {
            HashMap<String, Integer> map = config.getPlayerControlConfig();
            if (map != null && map.containsKey("use-player-async") && Integer.valueOf(1).equals(map.get("use-player-async"))) {
                return true;
            }
        }

        return false;

    }


    /**
     * The first matching stage wins. A null bizType returns the default type; otherwise the stages
     * are a case-insensitive name suffix, then the forced provider map, then the A/B whitelist,
     * and finally the default. currentType is consulted only by
     * ABTestPlatformManager.resolveProviderId; the final fallback uses getDefaultEngineType
     * instead.
     */
    @Override
    protected int resolveEngineType(String bizType, int currentType) {
        if (null == bizType) {
            return getInstance().getDefaultEngineType();
        }

        // bizType 的后缀直接指定播放引擎
        if (bizType.toLowerCase().endsWith("_riverrun")) {
            // The whole name is lowercased before matching, so "Feed_KS" and "feed_ks" both select
            // TYPE_KS. Both _riverrun and _system map to onePlayerEngineType.
            return onePlayerEngineType;
        }
        if (bizType.toLowerCase().endsWith("_system")) {
            return onePlayerEngineType;
        }
        if (bizType.toLowerCase().endsWith("_tencent")) {
            return txEngineType;
        }
        if (bizType.toLowerCase().endsWith("_ks")) {
            return LiveConstants.TYPE_KS;
        }

        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();

        // 按业务线配置选择引擎，无远端配置时使用本地默认业务线
        if (config == null || config.isEnableForcedProviderOfBusiness()) {
            // With no config, the local map applies unconditionally. With a config, this stage
            // runs only when forced-provider mode is on, and the remote map replaces the local one
            // unless it is null or empty.
            HashMap<String, Integer> bizTypes = this.bizTypes;
            if (config != null) {
                bizTypes = config.getForcedProviderOfBusiness();
                if (bizTypes == null || bizTypes.isEmpty()) {
                    bizTypes = this.bizTypes;
                }
            }
            // The key lookup is exact and case-sensitive. A business whose provider value matches
            // none of the three constants falls through to the whitelist stage instead of
            // returning.
            if (bizTypes.containsKey(bizType)) {
                Integer type = bizTypes.get(bizType);
                if (type == ABTestPlatformManager.PROVIDER_TYPE_TX) {
                    return txEngineType;
                } else if (type == ABTestPlatformManager.PROVIDER_TYPE_KS) {
                    return LiveConstants.TYPE_KS;
                } else if (type == ABTestPlatformManager.PROVIDER_TYPE_MT) {
                    return onePlayerEngineType;
                }
            }
        }

        // Only whitelisted businesses enter A/B resolution. The provider name from
        // ABTestPlatformManager is then looked up in getAbProviderConfig.
        if (config != null && config.isEnableAbTestWhitelist()) {
            List<String> list = config.getAbTestWhitelistedBusiness();
            boolean isExist = false;
            if (list != null && list.contains(bizType)) {
                isExist = true;
            }

            if (isExist) {
                String provider = ABTestPlatformManager.getProviderName();
                HashMap<String, Integer> ids = config.getAbProviderConfig();
                if (ids != null && ids.containsKey(provider)) {
                    // Any mapped id other than the tx and KS constants selects
                    // onePlayerEngineType. The forced-provider stage instead falls through in that
                    // case.
                    Integer type = ids.get(provider);
                    if (type == ABTestPlatformManager.PROVIDER_TYPE_TX) {
                        return txEngineType;
                    } else if (type == ABTestPlatformManager.PROVIDER_TYPE_KS) {
                        return LiveConstants.TYPE_KS;
                    } else {
                        return onePlayerEngineType;
                    }
                } else if (ABTestPlatformManager.isFeatureEnabled()) {
                    // Reached when the provider is not in the config map: it delegates to the A/B
                    // platform with currentType when its feature flag is on. Otherwise it drops to
                    // the default below.
                    return ABTestPlatformManager.resolveProviderId(currentType);
                }
            }
        }
        // Reached when no stage matched, so the result depends on the player_default_ks switch at
        // call time.
        return getInstance().getDefaultEngineType();
    }

    /**
     * Default-on, but a present key with a null value disables it, the same as
     * isSyncDebugInfoReportEnabled.
     */
    public boolean isReporterSdkV2Enabled() {
        MTVodPlayerConfig config = EngineHornSelector.getInstance().getVodPlayerConfig();

        if (config == null) {
            return true;
        }

        boolean switchOn = true;

        HashMap<String, Integer> map = config.getPlayerControlConfig();
        if (map != null && map.containsKey("player_use_reporterSDKV2")) {
            Integer v = map.get("player_use_reporterSDKV2");
            if (v == null || v != 1) {
                switchOn = false;
            }
        }

        return switchOn;
    }


    /**
     * Runs once, on the first getInstance call. It seeds the local fallback map so these
     * short-video businesses use the KS provider even without remote config. It then initializes
     * the A/B platform with MTLiveEngineEx's context as it is at that moment.
     */
    private MTVodPlayerEngineSelector() {
        // 添加业务线
        bizTypes.put("group_mov_preload_biz", ABTestPlatformManager.PROVIDER_TYPE_KS);
        bizTypes.put("native_group_mov_preload_biz", ABTestPlatformManager.PROVIDER_TYPE_KS);
        bizTypes.put("MTNativeShortVideo", ABTestPlatformManager.PROVIDER_TYPE_KS);
        bizTypes.put("JUMP_MTNativeShortVideo", ABTestPlatformManager.PROVIDER_TYPE_KS);
        bizTypes.put("MTNativeShortVideo-feed", ABTestPlatformManager.PROVIDER_TYPE_KS);
        bizTypes.put("MTNativeShortVideo-search", ABTestPlatformManager.PROVIDER_TYPE_KS);
        ABTestPlatformManager.init(MTLiveEngineEx.getInstance().getContext());
    }

    public static MTVodPlayerEngineSelector getInstance() {
        return SingletonClassInstance.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initializes this class, and so builds INSTANCE, only on first access,
     * and class initialization is thread-safe.
     */
    private static class SingletonClassInstance {
        private static final MTVodPlayerEngineSelector INSTANCE = new MTVodPlayerEngineSelector();
    }

    @Override
    protected List<Integer> getEngineTypes() {
        return engineTypes;
    }

    @Override
    protected String getModuleName() {
        return "vod";
    }

    /**
     * Returns TYPE_KS unless player_default_ks is set to a non-null value other than 1, in which
     * case it returns LiveConstants.TYPE_TX. The switch is re-read on every call.
     */
    public int getDefaultEngineType() {
        return isDefaultKsEnabled() ? LiveConstants.TYPE_KS : LiveConstants.TYPE_TX;
    }

    /**
     * Returns null for a type that has no registered player class.
     */
    public String getPlayerClassName(int type) {
        return playerClasses.get(type);
    }

    public String getPreloadClassName(int type) {
        return preloadClasses.get(type);
    }

    @Override
    protected Map<Integer, String> getEngineClasses() {
        return engineClasses;
    }

    @Override
    protected Map<Integer, String> getPlayerClasses() {
        return playerClasses;
    }
}
