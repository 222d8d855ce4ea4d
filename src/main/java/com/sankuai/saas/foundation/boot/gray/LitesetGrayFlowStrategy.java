package com.sankuai.saas.foundation.boot.gray;

import rx.Observable;

/**
 * Lite-set gray flow strategy implementation.
 * <p>
 * Uses the V2 API path, enables exact version and does not poll.
 */
public class LitesetGrayFlowStrategy implements GrayFlowStrategy {

    /**
     * Same endpoint as the manager's DEFAULT_URL_FETCH_GRAYSTRATEGY, which is used to register the
     * fetch rule.
     */
    private static final String V2_API_URL =
            "https://api.example/qnh-gw2/common/grayrelease/queryLiteSetNameWithVersion";

    private final GrayStrategyManager manager;

    public LitesetGrayFlowStrategy(GrayStrategyManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLogin() {
        // The refresh itself is skipped when the master toggle is off or no user is logged in.
        manager.refreshGrayReleaseInfo();
    }

    @Override
    public void onLogout() {
        manager.clearCachedGrayReleaseInfo();
    }

    @Override
    public void onForeground() {
        // no-op: refresh happens on login
    }

    @Override
    public void onPikeMessage() {
        // no-op
    }

    @Override
    public void startPoll() {
        // Polling is not used in lite-set mode
    }

    @Override
    public void stopPoll() {
        // Nothing to unsubscribe since startPoll is a no-op.
    }

    @Override
    public void onStoreChanged(StoreChangedEvent event) {
        // Clearing comes first, so data from the previous store is never served after a switch.
        manager.clearCachedGrayReleaseInfo();
        manager.refreshGrayReleaseInfo();
    }

    @Override
    public String getGrayHeaderValue() {
        // Lite-set mode sends no gray header. Routing relies on the store param and exact
        // versions.
        return "";
    }

    @Override
    public String getDivaStoresParam() {
        return manager.getMRNGrayParams();
    }

    @Override
    public String getApiUrl() {
        return V2_API_URL;
    }

    @Override
    public Observable<String> fetchGrayStrategy() {
        return manager.fetchGrayStrategyInternal();
    }

    @Override
    public boolean isExactVersionEnabled() {
        // Enabled for V2 lite-set exact version routing
        return true;
    }
}
