/*
 * Exchanges the stored access and refresh tokens for new ones and persists the returned access
 * token. refresh claims a static flag, and a call made while a request is running returns at once
 * without firing any hook. Otherwise the plugin token-refresh hook is told of the start, then of
 * success, of failure (null answer or no token) or of an error.
 */
package com.meituan.epassport.base.network;

import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.plugins.EPassportSdkPlugins;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.schedulers.Schedulers;

/**
 * 用 refreshToken 换新的 accessToken 并保存；同一时刻只发一个刷新请求
 */
public class TokenFetcher {

    /**
     * True from the moment a refresh claims it until that request's answer or error arrives.
     */
    private static final AtomicBoolean refreshing = new AtomicBoolean(false);

    public static void refresh() {
        if (!refreshing.compareAndSet(false, true)) {
            return;
        }
        EPassportSdkPlugins.getTokenRefreshHook().onTokenRefreshStart();
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", EPassportPersistUtil.getAccessToken());
        params.put("refreshToken", EPassportPersistUtil.getRefreshToken());
        EpassportBaseApiService.getInstance()
                .refreshToken(params)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    // The flag is cleared before any hook runs, so a hook may start a new refresh
                    // itself.
                    refreshing.set(false);
                    // A null answer is handled like an answer without data and ends in the failure
                    // hook.
                    RefreshToken refreshToken = response == null ? null : response.getData();
                    if (refreshToken != null && refreshToken.getAccessToken() != null) {
                        EPassportPersistUtil.saveAccessToken(refreshToken.getAccessToken());
                        EPassportSdkPlugins.getTokenRefreshHook().onTokenRefreshSuccess(refreshToken);
                    } else {
                        EPassportSdkPlugins.getTokenRefreshHook().onTokenRefreshFailure(new IllegalStateException("empty refresh token"));
                    }
                }, throwable -> {
                    refreshing.set(false);
                    EPassportSdkPlugins.getTokenRefreshHook().onTokenRefreshError(throwable);
                });
    }
}
