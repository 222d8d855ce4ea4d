/*
 * Eagerly created singleton holding a StrategyConfig parsed from a Horn JSON string, reloaded
 * whenever a RefreshHornMsg arrives on the default EventBus. Callers ask whether sync is enabled,
 * the retry limit, and whether enough time has passed since recordInterval; until a config parses
 * these answer false, 0 and false. forceStop only clears the switch on the current config object,
 * so a later refresh replaces it.
 */
package com.sankuai.saas.foundation.weaknet.strategy;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.meituan.android.time.SntpClock;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.horn.message.RefreshHornMsg;
import com.sankuai.saas.foundation.weaknet.strategy.module.StrategyConfig;
import com.sankuai.saas.foundation.weaknet.utils.NetSyncUtils;
import com.sankuai.saas.framework.BundlePlatform;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 策略
 */
public class NetSyncStrategyImpl implements Strategy {

    /**
     * Zero means the interval check passes on its first call once a config exists.
     */
    private volatile long lastInterval = 0;
    /**
     * Methods copy it into a local so a concurrent refresh cannot swap it between the null check
     * and use.
     */
    private StrategyConfig config;

    private NetSyncStrategyImpl() {
        init();
    }

    /**
     * Built at class load; the constructor registers for EventBus and reads Horn immediately.
     */
    private static NetSyncStrategyImpl mInstance = new NetSyncStrategyImpl();

    private void init() {
        NetSyncUtils.localLog("strategy", "init");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshFromHorn();
    }

    /**
     * 从horn重置后解析
     */
    private void refreshFromHorn() {
        String str = BundlePlatform.getService(HornService.class)
                .getString("empower_native_config", "netSyncStrategy", "");
        // An empty value or a parse failure leaves the previous config in place.
        if (!TextUtils.isEmpty(str)) {
            try {
                config = JSON.parseObject(str, StrategyConfig.class);
                NetSyncUtils.localLog("strategy", "refreshFromHornSuccess", str, "horn配置解析完成");
            } catch (Exception e) {
                NetSyncUtils.localLog("strategy", "refreshFromHornException", str, "horn配置解析转化异常");
            }
        } else {
            NetSyncUtils.localLog("strategy", "refreshFromHor_noConfig", str, "horn配置为空");
        }
    }

    @Override
    public void forceStop() {
        StrategyConfig config = this.config;
        if (config != null) {
            // Changes the shared config object, so isEnable reports false until the next Horn
            // refresh.
            config.netSwitch = false;
        }
    }

    @Override
    public boolean isEnableInterval() {
        StrategyConfig config = this.config;
        if (config != null) {
            // interval is in seconds with a floor of 10: a value of 5 waits 10000 ms, a value of
            // 30 waits 30000 ms since recordInterval.
            long interval = Math.max(10L, config.interval);
            return SntpClock.currentTimeMillis() - lastInterval > interval * 1000L;
        }
        return false;
    }

    @Override
    public int maxRetry() {
        StrategyConfig config = this.config;
        if (config != null) {
            return config.repeatTimes;
        }
        return 0;
    }

    public static NetSyncStrategyImpl getInstance() {
        return mInstance;
    }

    @Override
    public boolean isEnable() {
        StrategyConfig config = this.config;
        return config != null && config.netSwitch;
    }

    @Subscribe
    public void onReceiveRefreshHornMsg(RefreshHornMsg msg) {
        // Reparses on every Horn refresh message, on the thread EventBus delivers it on.
        refreshFromHorn();
    }

    @Override
    public void recordInterval() {
        lastInterval = SntpClock.currentTimeMillis();
    }
}
