/*
 * Defers writing gray release config until the user is on a home page. storeGrayConfig writes
 * strategies and exact bundle versions at once if the top activity is a home page; otherwise it
 * keeps them in memory as pending. The EventBus subscriber applies the pending set when a home
 * activity reports state 3. If nothing is pending and the liteset flow is off, it asks the manager
 * to refresh instead. Applying compares the manager's current exact-version map with the new one
 * and clears cached bundles that were dropped or changed.
 */
package com.sankuai.saas.foundation.boot.gray;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.message.ActivityLifeMsg;
import com.sankuai.saas.foundation.appevent.model.IActivityProp;
import com.sankuai.saas.foundation.boot.app.CommonAppConstants;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GrayConfigStorageHelper {

    private static final String KEY_GRAY_STRATEGY = "key_gray_strategy_v2";

    private static final String KEY_FORCE_UPDATE = "key_force_update_config";

    private WeaklyConfigService mStorage;
    private GrayStrategyManager mManager;

    /**
     * Guarded by this object's monitor. A later store while off the home page overwrites earlier
     * pending values. mHasPending tells a pending null strategy array apart from nothing pending.
     */
    private GrayStrategy[] mPendingStrategies;
    private Map<String, String> mPendingExactVersions;
    private boolean mHasPending = false;

    private static GrayConfigStorageHelper sInstance;

    /**
     * The singleton receives activity messages from the moment the first getInstance call creates
     * it.
     */
    private GrayConfigStorageHelper() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Synchronized lazy creation, so concurrent callers share one instance and one EventBus
     * registration.
     */
    public static synchronized GrayConfigStorageHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GrayConfigStorageHelper();
        }
        return sInstance;
    }

    /**
     * Each field is set only while still null, so the first non-null storage and manager stay for
     * the life of the helper.
     */
    private void init(WeaklyConfigService storage, GrayStrategyManager manager) {
        if (mStorage == null) {
            mStorage = storage;
        }
        if (mManager == null) {
            mManager = manager;
        }
    }

    private static boolean isHomeVcPicassoPage(Activity activity) {
        Set<String> homeActId = CommonAppConstants.getHomePageIds();
        // True only for IActivityProp activities whose id is in the home page id set.
        return (activity instanceof IActivityProp) && homeActId.contains(((IActivityProp) activity).activityId());
    }

    /**
     * Any lookup failure counts as not on a home page, so the config is kept pending rather than
     * written.
     */
    private boolean isOnHomePage() {
        try {
            AppEventService appEventService = BundlePlatform.getService(AppEventService.class);
            if (appEventService == null) {
                GrayLogger.error("home_check", "app_event_service_null", null, null);
                return false;
            }

            Activity topActivity = appEventService.getStackTopActivity();
            return topActivity != null && isHomeVcPicassoPage(topActivity);

        } catch (Exception e) {
            GrayLogger.error("home_check", "check_failed", null, e);
            return false;
        }
    }

    public static void storeGrayConfig(WeaklyConfigService storage, GrayStrategy[] strategies,
                                        Map<String, String> exactVersionMap,
                                        GrayStrategyManager manager) {
        GrayConfigStorageHelper helper = getInstance();
        helper.init(storage, manager);

        // applyPendingGrayConfig takes the same monitor, so a store and a pending apply cannot
        // interleave. The home check also runs inside the lock.
        synchronized (helper) {
            if (helper.isOnHomePage()) {
                helper.applyToStorage(strategies, exactVersionMap);
                GrayLogger.debug("gray_config", "applied_immediately_on_home");
            } else {
                helper.mPendingStrategies = strategies;
                helper.mPendingExactVersions = exactVersionMap;
                helper.mHasPending = true;
                GrayLogger.debug("gray_config", "saved_to_mem_not_on_home");
            }
        }
    }

    /**
     * Delivered on the main thread. Only state 3 from a home activity triggers the apply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityStateChanged(ActivityLifeMsg msg) {
        if (msg.activityState == 3 && isHomeVcPicassoPage(msg.activity)) {
            applyPendingGrayConfig();
        }
    }

    private void applyPendingGrayConfig() {
        // Before the first storeGrayConfig call, storage and manager are null, so home-page
        // entries do nothing.
        if (mStorage == null || mManager == null) {
            return;
        }

        synchronized (this) {
            if (mHasPending) {
                applyToStorage(mPendingStrategies, mPendingExactVersions);
                // Clearing after the write means each pending set is applied exactly once.
                mPendingStrategies = null;
                mPendingExactVersions = null;
                mHasPending = false;
                GrayLogger.debug("gray_config", "applied_on_home_entry");
            } else {
                if (!GrayFlowStrategyFactory.isLitesetGrayFlowEnabled()) {
                    mManager.refreshGrayReleaseInfo();
                }
            }
        }
    }

    private void applyToStorage(GrayStrategy[] strategies, Map<String, String> exactVersionMap) {
        // The old map is read before any new value is written, so it serves as the baseline for
        // choosing which bundles to clear.
        Map<String, String> oldExactVersionMap = mManager.getExactVersionMap();

        if (strategies != null && strategies.length > 0) {
            mStorage.putObject(KEY_GRAY_STRATEGY, strategies);
        } else {
            // Null and empty strategies are both stored as an empty array; only the log event
            // differs.
            mStorage.putObject(KEY_GRAY_STRATEGY, new GrayStrategy[0]);
            if (strategies != null) {
                GrayLogger.normal("strategy", "v2_empty_litesets_clear_cache", null);
            } else {
                GrayLogger.normal("strategy", "v2_null_litesets_clear_cache", null);
            }
        }

        if (exactVersionMap != null && !exactVersionMap.isEmpty()) {
            mStorage.putString(KEY_FORCE_UPDATE, JSON.toJSONString(exactVersionMap));
            GrayBundleCacheManager.clearRemovedBundles(oldExactVersionMap, exactVersionMap);
        } else {
            // A null or empty new map removes the key and clears every bundle in the old map.
            // Example: old {a:1} with an empty new map clears a@1.
            mStorage.remove(KEY_FORCE_UPDATE);
            GrayBundleCacheManager.clearMRNBundleCache(oldExactVersionMap);
        }
    }
}
