/*
 * Handles the V1 gray flow by turning each lifecycle event into a refresh or cache clear on the
 * shared manager. startPoll subscribes an Rx interval that fetches through the manager every two
 * minutes, and stopPoll cancels it. The isPolling flag keeps repeated startPoll calls from
 * stacking timers. The header value and the stores parameter are both built from the stored
 * strategy list.
 */
package com.sankuai.saas.foundation.boot.gray;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

/**
 * Legacy gray flow strategy implementation.
 * <p>
 * Uses the V1 API path, polls every two minutes, and keeps exact version disabled.
 */
public class LegacyGrayFlowStrategy implements GrayFlowStrategy {

    /**
     * getApiUrl returns this URL.
     */
    private static final String V1_API_URL =
            "https://api.example/api/tenant/reco/grayrelease/querylitesetname";

    private final GrayStrategyManager manager;
    private Subscription pollingSubscription;
    /**
     * True from a successful startPoll until stopPoll; it makes a second startPoll a no-op.
     */
    private volatile boolean isPolling = false;

    public LegacyGrayFlowStrategy(GrayStrategyManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLogin() {
        manager.refreshGrayReleaseInfo();
    }

    @Override
    public void onLogout() {
        manager.clearCachedGrayReleaseInfo();
    }

    @Override
    public void onForeground() {
        manager.refreshGrayReleaseInfo();
    }

    @Override
    public void onStoreChanged(StoreChangedEvent event) {
        // The cached data is cleared before the refresh, so nothing from the previous store stays
        // stored while the new fetch runs.
        manager.clearCachedGrayReleaseInfo();
        manager.refreshGrayReleaseInfo();
    }

    @Override
    public void onPikeMessage() {
        // no-op for V1
    }

    @Override
    public void startPoll() {
        if (isPolling) {
            return;
        }

        // Cancel any ongoing subscription
        if (pollingSubscription != null && !pollingSubscription.isUnsubscribed()) {
            // Cancels any leftover subscription before a new one is made, so at most one interval
            // timer is held.
            pollingSubscription.unsubscribe();
        }

        // The first fetch comes two minutes after subscribing and one follows every two minutes
        // after that; the fetched values aren't consumed here.
        pollingSubscription = Observable
                .interval(2, 2, TimeUnit.MINUTES)
                .flatMap(tick -> manager.fetchGrayStrategyInternal())
                .subscribe();

        isPolling = true;
    }

    @Override
    public void stopPoll() {
        if (pollingSubscription != null && !pollingSubscription.isUnsubscribed()) {
            pollingSubscription.unsubscribe();
            pollingSubscription = null;
        }
        // Reset even when there was no subscription, so the next startPoll always creates a fresh
        // timer.
        isPolling = false;
    }

    @Override
    public String getGrayHeaderValue() {
        return buildGrayParamsFromStorage();
    }

    @Override
    public String getDivaStoresParam() {
        return buildGrayParamsFromStorage();
    }

    @Override
    public String getApiUrl() {
        return V1_API_URL;
    }

    @Override
    public Observable<String> fetchGrayStrategy() {
        return manager.fetchGrayStrategyInternal();
    }

    @Override
    public boolean isExactVersionEnabled() {
        // Legacy mode: exact version always disabled
        return false;
    }

    /**
     * Uses the same format as GrayStrategyManager.getMRNGrayParams: a FRONT_BACKEND entry whose
     * child app isn't ALL becomes liteSetName___childAppName. Entries are joined with commas, and
     * an empty or unreadable list gives "".
     */
    private String buildGrayParamsFromStorage() {
        GrayStrategy[] strategies = manager.getGrayStrategy();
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
}
