/*
 * Fetches which gray release set the current tenant, store and user fall into, caches the single
 * returned key in weak config storage, and can poll that fetch every two minutes.
 * fetchGrayStrategy2 builds the request from TrantorAccountService, applies a Horn-configured
 * timeout, stores the result and reports success or failure through CodeLogService; startPolling
 * repeatedly drives the same method, and getGrayStrategy reads back whatever was last stored. The
 * instance is a lazily created singleton sharing one configService.
 */
package com.sankuai.saas.store.commonapp.bundle.gray;

import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class GrayStrategyManager {

    private static final String TAG = "GrayStrategyManager";

    private static final String SHARE_PREFERENCES_GRAY_STRATEGY = "gray_strategy";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile GrayStrategyManager instance = null;

    private static final String BASE_URL = "https://api.example";

    private enum ReportResult {
        SUCCESS("success"),
        FAIL("fail"),
        MULTIPLE_KEYS("multiple_keys"),
        TIME_OUT("time_out");

        private final String value;

        ReportResult(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Set after the first startPolling call so later calls return without starting a second
     * interval.
     */
    private boolean pollStarted = false;

    private final WeaklyConfigService configService;

    private GrayStrategyManager() {
        configService = BundlePlatform.getService(WeaklyConfigService.class);
    }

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

    public Observable<String> fetchGrayStrategy2() {
        TrantorAccountService accountService = BundlePlatform.getService(TrantorAccountService.class);

        final String tenantId = StringUtils.nullToEmpty(accountService.getTenantId());
        // The store id is sent only when isAllStore returns the string "0"; any other value,
        // including null, sends an empty poiId.
        final String poiId = "0".equals(accountService.isAllStore()) ? StringUtils.nullToEmpty(accountService.getStoreId()) : "";
        final String userId = String.valueOf(accountService.getUserId());

        SaLogger.info(TAG,
            "fetchGrayStrategy：fetch start poidId: " + poiId + " userId: " + userId + " tenantId: " + tenantId);
        // Timeout in milliseconds comes from Horn, defaulting to 2000 when the key is unset.
        int apiTimeOut = BundlePlatform.getService(HornService.class)
            .getInt("empower_native_config", "grayReleaseAPITimeout", 2000);
        return BundlePlatform.getService(ApiService.class).getApi(BASE_URL, GrayStrategyApi.class)
            .fetchGrayStrategy(poiId, userId, tenantId, 1)
            .timeout(apiTimeOut, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .map(strategy -> {
                SaLogger.info(TAG, "fetchGrayStrategy：fetch success");
                // Only a one-element array counts as a hit. A null result clears the cache and
                // throws, so it is reported as FAIL below; two or more keys, e.g. [x, y], clear
                // the cache, report MULTIPLE_KEYS and emit an empty string; an empty array just
                // clears and emits empty.
                if (strategy == null || strategy.length != 1) {
                    configService.putString(SHARE_PREFERENCES_GRAY_STRATEGY, "");
                    if (strategy == null) {
                        throw new RuntimeException("api result null");
                    } else if (strategy.length > 1) {
                        BundlePlatform.getService(CodeLogService.class)
                                .obtainMessage()
                                .setScene("liteset")
                                .setModule("api")
                                .setEvent(ReportResult.MULTIPLE_KEYS.getValue())
                                .setLevel(2)
                                .setType(1)
                                .report();
                    }
                    return "";
                }

                BundlePlatform.getService(CodeLogService.class)
                        .obtainMessage()
                        .setScene("liteset")
                        .setModule("api")
                        .setEvent(ReportResult.SUCCESS.getValue())
                        .setLevel(1)
                        .setType(0)
                        .report();

                String hitKey = strategy[0];
                configService.putString(SHARE_PREFERENCES_GRAY_STRATEGY, hitKey);
                return hitKey;
            })
            .onErrorResumeNext(error -> {
                if (error instanceof TimeoutException) {
                    BundlePlatform.getService(CodeLogService.class)
                            .obtainMessage()
                            .setScene("liteset")
                            .setModule("api")
                            .setEvent(ReportResult.TIME_OUT.getValue())
                            .setLevel(2)
                            .setType(1)
                            .setThrowable(error)
                            .report();
                } else {
                    BundlePlatform.getService(CodeLogService.class)
                            .obtainMessage()
                            .setScene("liteset")
                            .setModule("api")
                            .setEvent(ReportResult.FAIL.getValue())
                            .setLevel(2)
                            .setType(1)
                            .setThrowable(error)
                            .report();
                }
                SaLogger.errorWithThrowable(TAG, "fetchGrayStrategy api error", error);
                return Observable.just("");
            });
    }

    public void startPolling() {
        if (pollStarted) {
            return;
        }
        // First fetch fires two minutes after this call and then every two minutes; the
        // subscription is not kept, so nothing here stops it.
        Observable.interval(2, 2, TimeUnit.MINUTES)
            .flatMap(aLong -> pollGrayStrategy(aLong)).subscribe();
        pollStarted = true;
    }

    private Observable pollGrayStrategy(Long aLong) {
        SaLogger.info(TAG, "第" + aLong + "次poll");
        return fetchGrayStrategy2();
    }

    /**
     * Returns the last cached key, or an empty string when none has been stored.
     */
    public String getGrayStrategy() {
        return configService.getString(SHARE_PREFERENCES_GRAY_STRATEGY, "");
    }

    public void setGrayStrategy(String strategy) {
        configService.putString(SHARE_PREFERENCES_GRAY_STRATEGY, strategy);
    }

}
