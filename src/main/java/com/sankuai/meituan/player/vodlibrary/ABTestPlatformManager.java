/*
 * Reads experiment strategies through ABTestV2Factory and caches the results in static fields for
 * the player. init reads the provider group key and the player-manager and first-flush settings at
 * once. The three buffer values are read lazily on the first buffer getter call, using the context
 * held by MTLiveEngineEx. Each reader walks strategy, extraParams map, key and entry, logging and
 * stopping at the first missing piece, and only overwrites a field when the entry has the expected
 * paramType and value class; fields not yet set hold 0 or null.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.sankuai.meituan.abtestv2.ABTestInterface;
import com.sankuai.meituan.abtestv2.ABTestV2Factory;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategy;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategyExtraBean;
import com.sankuai.meituan.mtlive.core.LiveConstants;
import com.sankuai.meituan.mtlive.core.MTLiveEngineEx;

import java.util.HashMap;

public class ABTestPlatformManager {

    private static final String TAG = "ABTestPlatformManager";
    private static final String BUFFER_BSP_STRATEGY_KEY = "ab_arena_bsp_buffer_Android_0718";
    private static final String PLAYER_MANAGER_STRATEGY_KEY = "ab_arena_vod_player_manager_config_22";
    private static final String FIRST_FLUSH_STRATEGY_KEY = "ab_arena_android_mtplayer_first_flush_test";

    public static final String PROVIDER_CONFIG_GROUP_KEY = "ab_group_mtlive_provider_config";
    public static String provider = "mtlive_provider_mt";
    public static int PROVIDER_TYPE_KS = 3;
    public static int PROVIDER_TYPE_TX = 2;
    public static int PROVIDER_TYPE_MT = 1;
    /**
     * These fields are volatile, so a value written by one thread's lazy load is seen by readers
     * on other threads. Each stays 0 until a matching entry is applied.
     */
    private static volatile int minBufferBspMs;
    private static volatile int   maxBufferCostMs;
    private static volatile int maxBufferBspMs;
    private static volatile String playerManagerConfig;
    private static volatile long firstFlushSizeBytes;
    private static volatile boolean bufferConfigLoaded = false;

    /**
     * Maps the provider string to a LiveConstants id; any other string, including one set by init
     * that matches none of the three, returns defaultValue. For example, provider
     * "mtlive_provider_tx" gives LiveConstants.PROVIDER_TX.
     */
    public static int resolveProviderId(int defaultValue){
        if ("mtlive_provider_mt".equals(provider)) {
            return LiveConstants.PROVIDER_MT;
        } else if ("mtlive_provider_tx".equals(provider)) {
            return LiveConstants.PROVIDER_TX;
        } else if ("mtlive_provider_ks".equals(provider)) {
            return LiveConstants.PROVIDER_KS;
        }
        return defaultValue;
    }
    public static int getMaxBufferBspMs() {
        // Exceptions from the lazy load are swallowed, so the caller gets whatever value is
        // stored, which is 0 until a load has set it.
        try {
            ensureBufferStrategyLoaded();
        } catch (Exception e) {
        }
        return maxBufferBspMs;
    }

    public static int getMaxBufferCostMs() {
        try {
            ensureBufferStrategyLoaded();
        } catch (Exception e) {
        }
        return maxBufferCostMs;
    }

    public static int getMinBufferBspMs() {
        try {
            ensureBufferStrategyLoaded();
        } catch (Exception e) {
        }
        return minBufferBspMs;
    }

    private static void initFirstFlushConfig(Context context) {
        ABTestInterface providerInstance = ABTestV2Factory.getInstance(context);
        ABTestStrategy abStrategy = providerInstance.getStrategy(FIRST_FLUSH_STRATEGY_KEY);
        if (abStrategy == null) {
            Log.i(TAG, "initABTestPlayerFirstFlushSizeBytes: abStrategy == null");
            return;
        }
        HashMap<String, ABTestStrategyExtraBean> map = abStrategy.extraParams;
        if (map == null) {
            Log.i(TAG, "initABTestPlayerFirstFlushSizeBytes: map == null");
            return;
        }
        if (!map.containsKey("first_flush_size_bytes")) {
            Log.i(TAG, "initABTestPlayerFirstFlushSizeBytes: first_flush_size_bytes 不存在");
            return;
        }
        ABTestStrategyExtraBean abTestStrategyExtraBean = map.get("first_flush_size_bytes");
        if (abTestStrategyExtraBean == null) {
            return;
        }
        // Only a paramType 1 String value is parsed. For example, "524288" becomes 524288L, while
        // "abc" is logged and leaves the previous value in place.
        if (abTestStrategyExtraBean.paramType == 1 && abTestStrategyExtraBean.paramValue instanceof String) {
                try {
                    firstFlushSizeBytes = Long.parseLong(abTestStrategyExtraBean.paramValue.toString());
                    Log.i(TAG, "initABTestPlayerFirstFlushSizeBytes: 获取first_flush_size_bytes成功" + firstFlushSizeBytes );
                } catch (Throwable e) {
                    Log.i(TAG, "initABTestPlayerFirstFlushSizeBytes: exception " + e.toString() );
                }
        }
    }

    /**
     * Nothing here resets playerManagerConfig, so a missing strategy keeps any value from an
     * earlier init call.
     */
    private static void initPlayerManagerConfig(Context context) {
        ABTestInterface providerInstance = ABTestV2Factory.getInstance(context);
        ABTestStrategy abStrategy = providerInstance.getStrategy(PLAYER_MANAGER_STRATEGY_KEY);
        if (abStrategy == null) {
            Log.i(TAG, "initABTestPlayerManagerPools: abStrategy == null");
            return;
        }
        HashMap<String, ABTestStrategyExtraBean> flowRateMap = abStrategy.extraParams;
        if(flowRateMap == null){
            Log.i(TAG, "initABTestPlayerManagerPools: flowRateMap == null");
            return;
        }
        if (!flowRateMap.containsKey("player_manager_config")) {
            Log.i(TAG, "initABTestPlayerManagerPools: player_manager_config 不存在");
            return;
        }

        ABTestStrategyExtraBean abTestStrategyExtraBean = flowRateMap.get("player_manager_config");
        if (abTestStrategyExtraBean == null) {
            return;
        }
        // Only a paramType 5 String value is accepted, and it is stored unparsed for callers of
        // getPlayerManagerConfig.
        if(abTestStrategyExtraBean.paramType == 5
                        && abTestStrategyExtraBean.paramValue instanceof String){
            playerManagerConfig = (String)abTestStrategyExtraBean.paramValue;
            Log.i(TAG, "initABTestPlayerManagerPools: 获取PlayerManager成功" + playerManagerConfig );
        }
    }

    /**
     * Each of the three keys is read on its own, so a missing or malformed key leaves only its own
     * field unchanged.
     */
    private static void initBufferStrategy(Context context) {
        ABTestInterface providerInstance = ABTestV2Factory.getInstance(context);
        ABTestStrategy flowRateStrategy = providerInstance.getStrategy(BUFFER_BSP_STRATEGY_KEY);
        if (flowRateStrategy == null) {
            Log.i(TAG, "initbufferBspStrategy: flowRateStrategy == null");
            return;
        }
        HashMap<String, ABTestStrategyExtraBean> flowRateMap = flowRateStrategy.extraParams;
        if (flowRateMap == null) {
            Log.i(TAG, "initbufferBspStrategy: ");
            return;
        }
        // For the min and max-cost keys, a paramType 2 Integer is taken as is with no range check.
        // A paramType 4 Double is kept only if it is strictly between 10 and 1000000, and it is
        // truncated, so 2500.7 becomes 2500 and 10.0 is ignored.
        if (flowRateMap.containsKey("min-buffer-bsp-ms")) {
            ABTestStrategyExtraBean abTestStrategyExtraBean = flowRateMap.get("min-buffer-bsp-ms");
            if (abTestStrategyExtraBean != null) {
                if (abTestStrategyExtraBean.paramType == 2 && abTestStrategyExtraBean.paramValue instanceof Integer) {
                    minBufferBspMs = (Integer) abTestStrategyExtraBean.paramValue;
                } else if (abTestStrategyExtraBean.paramType == 4 && abTestStrategyExtraBean.paramValue instanceof Double) {
                    double value = (double) abTestStrategyExtraBean.paramValue;
                    if (value > 10 && value < 1000000) {
                        minBufferBspMs = (int) value;
                    }
                }
            }
        }

        if (flowRateMap.containsKey("max-buffer-cost-ms")) {
            ABTestStrategyExtraBean abTestStrategyExtraBean = flowRateMap.get("max-buffer-cost-ms");
            if (abTestStrategyExtraBean != null) {
                if (abTestStrategyExtraBean.paramType == 2 && abTestStrategyExtraBean.paramValue instanceof Integer) {
                    maxBufferCostMs = (Integer) abTestStrategyExtraBean.paramValue;
                } else if (abTestStrategyExtraBean.paramType == 4 && abTestStrategyExtraBean.paramValue instanceof Double) {
                    double value = (double) abTestStrategyExtraBean.paramValue;
                    if (value > 10 && value < 1000000) {
                        maxBufferCostMs = (int) value;
                    }
                }
            }
        }

        // The same rules apply to max-buffer-bsp-ms. The return after an Integer match only skips
        // the Double check below, since this is the last key read.
        if (flowRateMap.containsKey("max-buffer-bsp-ms")) {
            ABTestStrategyExtraBean abTestStrategyExtraBean = flowRateMap.get("max-buffer-bsp-ms");
            if (abTestStrategyExtraBean != null) {
                if (abTestStrategyExtraBean.paramType == 2 && abTestStrategyExtraBean.paramValue instanceof Integer) {
                    maxBufferBspMs = (Integer) abTestStrategyExtraBean.paramValue;
                    return;
                }
            }

            // This is reached when the entry is null or not a paramType 2 Integer; a null entry
            // fails this check too.
            if (abTestStrategyExtraBean != null) {
                if (abTestStrategyExtraBean.paramType == 4 && abTestStrategyExtraBean.paramValue instanceof Double) {
                    double value = (double) abTestStrategyExtraBean.paramValue;
                    if (value > 10 && value < 1000000) {
                        maxBufferBspMs = (int) value;
                    }
                }
            }
        }
    }

    // 延迟加载：首次获取配置时才读取
    private static void ensureBufferStrategyLoaded() {
        MTLiveEngineEx mtLiveEngineEx = MTLiveEngineEx.getInstance();
        Context context = mtLiveEngineEx.getContext();
        // The flag is set before loading, so a failed or empty load is not retried. With no
        // context yet, the flag stays false and a later getter tries again.
        if (context != null && !bufferConfigLoaded) {
            bufferConfigLoaded = true;
            initBufferStrategy(context);
        }
    }

    /**
     * Returns true unconditionally; no strategy is consulted.
     */
    public static boolean isFeatureEnabled() {
        return true;
    }

    public static void init(Context context) {
        if(context != null){
            ABTestInterface providerInstance = ABTestV2Factory.getInstance(context);
            // An empty or null group value leaves the previous provider, initially
            // mtlive_provider_mt, in place.
            String providerValue = providerInstance.getStrategyKey(PROVIDER_CONFIG_GROUP_KEY);
            if(!TextUtils.isEmpty(providerValue)){
                provider = providerValue;
            }

            // Buffer values are not read here; they load lazily through
            // ensureBufferStrategyLoaded.
            initPlayerManagerConfig(context);
            initFirstFlushConfig(context);
        }
    }


    /**
     * Returns 0 until initFirstFlushConfig parses a value.
     */
    public static long getFirstFlushSizeBytes() {
        return firstFlushSizeBytes;
    }

    public static String getPlayerManagerConfig(){
        return playerManagerConfig;
    }

    @NonNull
    public static Pair<String, String> getProviderConfigPair() {
        // The literal equals PROVIDER_CONFIG_GROUP_KEY and is paired with the current provider
        // string.
        return new Pair<String, String>("ab_group_mtlive_provider_config", provider);
    }

    public static String getProviderName() {
        return provider;
    }

}
