/*
 * Holds the offline module's feature switches and cache-cleanup interval, loaded from Horn remote
 * config under one config key. The single instance is created when the class is first loaded; its
 * constructor registers it on the default EventBus and reads the values, and each RefreshHornMsg
 * reads them again, so the getters return the most recently refreshed values.
 */
package com.sankuai.saas.foundation.offline;

import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.horn.message.RefreshHornMsg;
import com.sankuai.saas.foundation.offline.framework.util.Constants;
import com.sankuai.saas.foundation.offline.framework.util.OfflineLogger;
import com.sankuai.saas.foundation.offline.workmanager.Logger;
import com.sankuai.saas.framework.BundlePlatform;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OfflineConfig {

    private static OfflineConfig mInstance = new OfflineConfig();

    private boolean mIsPostFlowEnable = false;

    private boolean mIsEnableFetchFlow = false;

    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000, which still fits in an
     * int before widening to long; the same default is used when Horn has no value.
     */
    private long mCleanInterval = 3 * 24 * 60 * 60 * 1000;

    private Logger mLogger;

    private static final String TAG = "OfflineConfig";

    private OfflineConfig() {
        init();
    }

    private void init() {
        // The logger is created before refreshFromHorn runs because that method logs through it.
        mLogger = new OfflineLogger();
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshFromHorn();

    }


    private void refreshFromHorn() {
        mIsPostFlowEnable = BundlePlatform.getService(HornService.class).getBoolean(Constants.OFFLINE_HORN_CONFIG, "enableOfflineWork", false);
        mCleanInterval = BundlePlatform.getService(HornService.class).getLong(Constants.OFFLINE_HORN_CONFIG, "cacheCleanupInterval", 3 * 24 * 60 * 60 * 1000);
        mIsEnableFetchFlow = BundlePlatform.getService(HornService.class).getBoolean(Constants.OFFLINE_HORN_CONFIG, "enableFetchFlowWork", false);
        mLogger.debug(TAG, "refreshFromHornSuccess: " + mIsPostFlowEnable + " " + mCleanInterval + " " + mIsEnableFetchFlow);
    }


    public static OfflineConfig getInstance() {
        return mInstance;
    }

    public long getCleanInterval() {
        return mCleanInterval;
    }

    public boolean isFetchFlowEnable(){
        return mIsEnableFetchFlow;
    }

    public boolean isPostFlowEnable() {
        return mIsPostFlowEnable;
    }

    @Subscribe
    public void onReceiveRefreshHornMsg(RefreshHornMsg msg) {
        refreshFromHorn();
    }
}
