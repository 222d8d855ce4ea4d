/*
 * Keeps one shared, lazily created manager for gray-release data. The data is stored in
 * WeaklyConfigService under two keys: a strategy list and a map from bundle name to exact version.
 * Login, logout, store-change and polling events go to a GrayFlowStrategy that
 * GrayFlowStrategyFactory supplies on first use, and those strategies call back into this manager
 * to refresh or clear the cache. Fetching and response parsing go through a lazily built
 * GrayReleaseFetcher. Route messages and RN requests are enriched from whatever is currently
 * stored.
 */
package com.sankuai.saas.foundation.boot.gray;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.mrn.bridge.bean.FetchParameter;
import com.sankuai.saas.foundation.mrn.util.HornUtils;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.route.model.RouteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class GrayStrategyManager {

    /**
     * Storage key for the strategy list. getGrayStrategyStr reads it as a raw string and
     * getGrayStrategy reads it as a GrayStrategy[].
     */
    private static final String KEY_GRAY_STRATEGY = "key_gray_strategy_v2";

    /**
     * Endpoint passed to FetchFlowGrayHelper when the fetch-flow rule is registered; it is
     * package-visible.
     */
    static final String DEFAULT_URL_FETCH_GRAYSTRATEGY = "https://api.example/qnh-gw2/common/grayrelease/queryLiteSetNameWithVersion";

    /**
     * A store change that arrives less than this many milliseconds after the last accepted one is
     * dropped.
     */
    private static final long STORE_SWITCH_DEBOUNCE_MS = 500;
    /**
     * Storage key for the JSON map from bundle name to exact version that getExactVersionMap
     * reads; clearCachedGrayReleaseInfo removes it together with the strategy list.
     */
    private static final String KEY_FORCE_UPDATE = "key_force_update_config";

    private final WeaklyConfigService mStorage;
    /**
     * Set before a refresh subscribes and cleared when that fetch completes or errors, so
     * overlapping refreshGrayReleaseInfo calls start at most one fetch.
     */
    private volatile boolean isRefreshing = false;
    private volatile long lastStoreSwitchTime = 0;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * manager.
     */
    private static volatile GrayStrategyManager instance;

    // Strategy pattern: delegates behavior to V1 or V2 implementation
    private GrayFlowStrategy strategy;
    // Fetcher instance for V2 data parsing
    private GrayReleaseFetcher fetcher;

    /**
     * The storage service is looked up once here and reused by every read and write.
     */
    private GrayStrategyManager() {
        mStorage = BundlePlatform.getService(WeaklyConfigService.class);
    }

    /**
     * The null check is done twice: once without the lock as a fast path, and again inside the
     * lock so two racing callers still create only one instance.
     */
    public static GrayStrategyManager getInstance() {
        if (instance == null) {
            synchronized (GrayStrategyManager.class) {
                if (instance == null) {
                    instance = new GrayStrategyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing while the master toggle is off. Otherwise it registers the fetch-flow rule,
     * which is itself gated on lite-set and login, and does an eager refresh only when lite-set
     * flow is disabled.
     */
    public void onAppInit() {
        if (!HornUtils.isEnableStrategy()) {
            GrayLogger.debug("init", "master_toggle_off_skip_init");
            return;
        }
        registerFetchFlowRule();

        // Skip the initial refresh when the lite-set flow is enabled
        if (!GrayFlowStrategyFactory.isLitesetGrayFlowEnabled()) {
            this.refreshGrayReleaseInfo();
        }
    }

    /**
     * 清除缓存的灰度发布信息
     */
    public synchronized void clearCachedGrayReleaseInfo() {
        mStorage.remove(KEY_GRAY_STRATEGY);
        mStorage.remove(KEY_FORCE_UPDATE);
    }

    /**
     * 检查 RouteMessage 并根据需要应用强制更新逻辑
     *
     * @param originRoute 原始路由消息
     * @return 处理后的路由消息（可能包含灰度版本信息）
     */
    public RouteMessage checkMrnForceUpdate(RouteMessage originRoute) {
        // Any exception while parsing or rebuilding the route is logged, and the route is returned
        // as it stood at that point.
        try {
            // 前置条件：仅在 lite-set v2 模式下生效
            if (!isLitesetGrayFlowEnabled()) {
                return originRoute;
            }

            Uri uri = Uri.parse(originRoute.getRawUri());
            String biz = uri.getQueryParameter("mrn_biz");
            String entry = uri.getQueryParameter("mrn_entry");

            if (TextUtils.isEmpty(biz) || TextUtils.isEmpty(entry)) {
                return originRoute;
            }

            // For example, mrn_biz=foo and mrn_entry=bar give the lookup key rn_foo_bar.
            String bundleName = String.format("rn_%s_%s", biz, entry);
            String version = getExactVersion(bundleName);
            if (!TextUtils.isEmpty(version)) {
                // 发送 normal 级别埋点：精确版本匹配命中
                Map<String, Object> normalData = new HashMap<>();
                normalData.put("bundle", bundleName);
                normalData.put("version", version);
                GrayLogger.normal("exact_version", "exact_version_applied", normalData);

                // 添加 mrn_exact_version 参数到 URI
                Uri.Builder builder = uri.buildUpon();
                // The version is written both into the raw URI and into the route params, so
                // readers of either see it.
                builder.appendQueryParameter("mrn_exact_version", version);
                originRoute = originRoute.toBuilder()
                        .putParam("mrn_exact_version", version)
                        .setRawUri(builder.build().toString())
                        .build();
            }
        } catch (Exception e) {
            GrayLogger.error("exact_version", "check_exact_version_fail", null, e);
        }
        return originRoute;
    }

    /**
     * 根据 bundleName 获取精确灰度版本
     *
     * @param bundleName 完整 bundle 名称（rn_{biz}_{entry}）
     * @return 灰度版本号，若无配置则返回 null
     */
    public String getExactVersion(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return null;
        }

        // The map is never null, so a missing bundle simply yields null.
        Map<String, String> versionLiteSetMap = getExactVersionMap();
        return versionLiteSetMap.get(bundleName);
    }

    /**
     * 获取版本Map
     *
     * @return 版本Map
     */
    public Map<String, String> getExactVersionMap() {
        // When nothing is stored, or the stored JSON fails to parse, a fresh empty map is returned
        // instead of null.
        String mMapStr = mStorage.getString(KEY_FORCE_UPDATE, "");
        if (TextUtils.isEmpty(mMapStr)) {
            return new HashMap<>();
        }
        try {
            Map<String, String> versionLiteSetMap = JSON.parseObject(mMapStr, Map.class);
            return versionLiteSetMap;
        } catch (Exception e) {
            GrayLogger.error("version_liteset_map", "get_fail", null, e);
        }
        return new HashMap<>();
    }

    /**
     * Registers the rule first, then starts polling, then lets the strategy do its initial fetch.
     */
    public void onLoginSuccess() {
        registerFetchFlowRule();
        startPoll();
        // Delegate to strategy for initial data fetch
        getStrategy().onLogin();
    }

    /**
     * Teardown runs in order: polling stops, the fetch-flow rule is removed, then the strategy
     * clears cached data.
     */
    public void onLogoutMessage() {
        // 1. 立即停止轮询
        stopPoll();
        // 2. 注销路由规则
        unregisterFetchFlowRule();
        // 3. Delegate cache cleanup to strategy
        getStrategy().onLogout();
        GrayLogger.debug("lifecycle", "logout_cleanup_complete");
    }

    /**
     * 处理门店切换事件
     * Delegates to strategy with debounce protection
     */
    public void onStoreChanged(StoreChangedEvent event) {
        long current = System.currentTimeMillis();

        // With the last accepted change at t=1000 ms, a change at 1300 ms is ignored (300 < 500)
        // and one at 1600 ms is handled.
        if (current - lastStoreSwitchTime < STORE_SWITCH_DEBOUNCE_MS) {
            return;
        }
        // Only accepted events move the timestamp. Changes at 0, 400 and 800 ms therefore handle 0
        // and 800 and drop only 400.
        lastStoreSwitchTime = current;
        // Delegate to strategy
        getStrategy().onStoreChanged(event);
    }

    public void startPoll() {
        getStrategy().startPoll();
    }

    public void stopPoll() {
        getStrategy().stopPoll();
    }

    /**
     * Synchronized together with clearCachedGrayReleaseInfo. It returns early when the master
     * toggle is off, the user is logged out, or a fetch is already running. Successful results are
     * ignored here and errors are only logged.
     */
    public synchronized void refreshGrayReleaseInfo() {
        // 检查总开关
        if (!HornUtils.isEnableStrategy()) {
            GrayLogger.debug("refresh", "master_toggle_off_skip");
            return;
        }

        // 检查登录状态
        AccountService accountService = BundlePlatform.getService(AccountService.class);
        if (!accountService.isLogin()) {
            GrayLogger.debug("refresh", "skip_not_logged_in");
            return;
        }
        if (isRefreshing) return;

        isRefreshing = true;
        fetchGrayStrategy()
                .doOnTerminate(() -> isRefreshing = false)
                .subscribe(
                        res -> {
                        },
                        t -> {
                            GrayLogger.error("refresh", "fail", null, t);
                        }
                );
    }

    /**
     * 注册 fetch 路由拦截规则。
     */
    public void registerFetchFlowRule() {
        // Gate：仅当精准灰度开关开启时才注册
        if (!GrayFlowStrategyFactory.isLitesetGrayFlowEnabled()) {
            return;
        }
        // 静默短路：未登录时不注册路由拦截
        AccountService accountService = BundlePlatform.getService(AccountService.class);
        if (!accountService.isLogin()) {
            GrayLogger.debug("fetchflow", "skip_register_not_logged_in");
            return;
        }
        // The fetcher supplies both the request parameters and the handler object for the
        // registered rule.
        FetchFlowGrayHelper.registerFetchFlowRule(DEFAULT_URL_FETCH_GRAYSTRATEGY, getFetcher().buildGrayReleaseParams(), getFetcher());
    }

    /**
     * Goes through the strategy, but both strategies shown call back into
     * fetchGrayStrategyInternal.
     */
    public Observable<String> fetchGrayStrategy() {
        return getStrategy().fetchGrayStrategy();
    }

    Observable<String> fetchGrayStrategyInternal() {
        return getFetcher().fetchGrayStrategyInternal();
    }

    /**
     * 获取存储的 GrayStrategy 字符串
     */
    public String getGrayStrategyStr() {
        return mStorage.getString(KEY_GRAY_STRATEGY, "");
    }

    /**
     * 获取存储的 GrayStrategy 数组
     */
    public GrayStrategy[] getGrayStrategy() {
        // Returns null instead of throwing when the stored value can't be read as an array, so
        // callers must check for null.
        try {
            return mStorage.getObject(KEY_GRAY_STRATEGY, GrayStrategy[].class);
        } catch (Exception e) {
            GrayLogger.error("strategy", "get_fail", null, e);
            return null;
        }
    }

    /**
     * 获取 MRN 灰度参数
     */
    public String getMRNGrayParams() {
        // A FRONT_BACKEND entry with liteSetName s1 and childAppName app becomes s1___app, and any
        // other entry s2 stays s2, giving "s1___app,s2". Null entries are skipped, and a null or
        // empty array yields "".
        GrayStrategy[] strategies = getGrayStrategy();
        if (strategies == null || strategies.length == 0) {
            return "";
        }

        List<String> grayParams = new ArrayList<>();
        for (GrayStrategy strategy : strategies) {
            if (strategy == null) continue;
            if (strategy.liteSetType == GrayStrategy.LiteSetType.FRONT_BACKEND
                    && !"ALL".equals(strategy.childAppName)) {
                grayParams.add(String.format("%s___%s", strategy.liteSetName, strategy.childAppName));
            } else {
                grayParams.add(strategy.liteSetName);
            }
        }

        return TextUtils.join(",", grayParams);
    }

    /**
     * 保存灰度策略数据
     */
    public void setGrayStrategy(String grayStrategy) {
        mStorage.putString(KEY_GRAY_STRATEGY, grayStrategy);
    }

    /**
     * 将灰度参数注入到 Observable（RN 请求）
     */
    public Observable<FetchParameter> makeGray(FetchParameter fetchParameter, ReactApplicationContext context) {
        // The strategies stored at the moment of the call are handed to GrayHeaderBuilder along
        // with this manager.
        return GrayHeaderBuilder.makeGray(fetchParameter, context, getGrayStrategy(), this);
    }

    /**
     * Parse V2 API response
     */
    void parseV2Response(JSONObject jsonResult) {
        getFetcher().parseV2Response(jsonResult);
    }

    /**
     * Check if lite-set gray flow is enabled
     */
    public boolean isLitesetGrayFlowEnabled() {
        return GrayFlowStrategyFactory.isLitesetGrayFlowEnabled();
    }

    void unregisterFetchFlowRule() {
        FetchFlowGrayHelper.unregisterFetchFlowRule();
    }

    /**
     * Lazy-initialized strategy instance
     */
    GrayFlowStrategy getStrategy() {
        // Created on first use without locking and never reset, so later changes to the lite-set
        // toggle don't swap the strategy.
        if (strategy == null) {
            strategy = GrayFlowStrategyFactory.getStrategy(this);
        }
        return strategy;
    }

    /**
     * Lazy-initialized fetcher instance
     */
    GrayReleaseFetcher getFetcher() {
        // Created on first use without locking; the fetcher shares this manager's storage service
        // and gets a back reference to the manager.
        if (fetcher == null) {
            fetcher = new GrayReleaseFetcher(mStorage, this);
        }
        return fetcher;
    }
}
