/*
 * Backs both AccountService and TrantorAccountService by combining the EPassport SDK's token with
 * the local AccountManager. Being logged in means AccountManager holds a current user. Most
 * getters read straight from AccountManager, while token lookups fall back between the user's
 * token and the SDK token. The all-store flag lives as a string in WeaklyConfigService and is
 * gated by a Horn switch when read. Logout clears that flag and the cached SSO info at once, then
 * returns an Observable that performs the server or SDK logout when subscribed.
 */
package com.sankuai.saas.biz.account.trantor;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.ILogoutCallback;
import com.sankuai.saas.biz.account.trantor.manager.AccountManager;
import com.sankuai.saas.biz.account.trantor.manager.AccountRepository;
import com.sankuai.saas.biz.account.trantor.model.LoginAccount;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.storage.CacheConfigService;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Emitter;
import rx.Observable;

/**
 * One instance answers both the foundation AccountService and this bundle's TrantorAccountService.
 */
@Service(service = {AccountService.class, TrantorAccountService.class})
final class TrantorAccountServiceImpl extends ABundleService implements TrantorAccountService {

    // String values of the all-store flag: 0 means not all stores, 1 means all stores, and -1
    // means unknown or unset.
    private static final String NOT_ALL_STORE = "0";
    private static final String ALL_STORE = "1";
    private static final String ALL_STORE_UNDEFINED = "-1";
    // Namespace and key under which WeaklyConfigService keeps the flag.
    private static final String ALL_STORE_NAMESPACE = "async-storage-polly-fill";
    private static final String ALL_STORE_KEY = "IS_ALL_STORE";

    // Does nothing when a user is already logged in; otherwise it routes to the login page.
    @Override
    public void login() {
        if (!isLogin()) {
            // The Horn value for account_login_uri, defaulting to Constants.loginUri, is used
            // unless it is empty, in which case the route account/login is used.
            String accountLoginUri = BundlePlatform.getService(HornService.class).getString("account_login_uri", Constants.loginUri);
            String uri = StringUtils.getOrDefaultIfEmpty(accountLoginUri, "account/login");
            BundlePlatform.route(SaContext.getContext(), uri);
        }
    }

    @Override
    public boolean isLogin() {
        return getCurrentUser() != null;
    }

    @Override
    public Observable<Boolean> logout() {
        // These removals run as soon as logout is called, before anyone subscribes to the returned
        // Observable.
        clearAllStore();
        BundlePlatform.getService(CacheConfigService.class).remove("DX-SSO-INFO");
        // Without an EPassport token, the server-side logout runs only when a local user exists.
        // Otherwise logout emits true at once.
        if (TextUtils.isEmpty(EPassportSdkManager.getToken())) {
            // isLogin() is read here, when logout is called, not when the Observable is
            // subscribed.
            return Observable.just(isLogin())
                    .flatMap(isLogin -> {
                        if (isLogin) {
                            return AccountRepository.getInstance().logout();
                        }
                        return Observable.just(true);
                    });
        } else {
            // The SDK logout starts on each subscription and emits true on success; BUFFER keeps
            // an emission made before the subscriber requests it.
            return Observable.<Boolean>create(emitter -> {
                EPassportSdkManager.logout(SaContext.getContext(), new ILogoutCallback() {
                    @Override
                    public void onSuccess() {
                        emitter.onNext(true);
                        emitter.onCompleted();
                    }

                    @Override
                    public void onError(String msg) {
                        emitter.onError(new IllegalStateException(msg));
                    }
                });
            }, Emitter.BackpressureMode.BUFFER)
                    .onErrorResumeNext(error -> {
                        SaLogger.debugWithThrowable(Constants.loginTag, "ePassport logout fail", error);
                        return Observable.just(true);
                    })
                    .doOnNext(result -> AccountManager.getInstance().logout());
        }
    }

    @Nullable
    @Override
    public User getCurrentUser() {
        return AccountManager.getInstance().getCurrentUser();
    }

    @Override
    public void saveUserData(@NonNull User user) {
        Preconditions.requireNonNullWithMessage(user, "the user data shouldn't be null");
        // When an EPassport token exists, it replaces the token the caller put on the user, so the
        // saved user carries the SDK token.
        String ePToken = EPassportSdkManager.getToken();
        if (!TextUtils.isEmpty(ePToken)) {
            // 优先使用EPassport登录后的token
            user.token = ePToken;
        }
        AccountManager.getInstance().saveLoginUser(user);
    }

    @Override
    public boolean isSsoLogin() {
        User user = getCurrentUser();
        // True only when a user exists and its accountSource equals 1.
        return user != null && user.accountInfo.accountSource == 1;
    }

    @Override
    public void saveStoreInfo(@Nullable JSONObject storeInfo) {
        AccountManager.getInstance().switchStore(storeInfo);
    }

    @Override
    public void saveStoreCommonInfo(@Nullable JSONObject storeCommonInfo) {
        AccountManager.getInstance().setCityInfo(storeCommonInfo);
    }

    @Override
    public void saveHistoryAccounts(@Nullable List<LoginAccount> historyAccounts) {
        // A null list becomes empty, so AccountManager always receives a list.
        List<LoginAccount> accounts = CollectionUtils.nullToEmpty(historyAccounts);
        AccountManager.getInstance().saveHistoryAccounts(accounts);
    }

    @Override
    public List<LoginAccount> getHistoryAccounts() {
        return AccountManager.getInstance().getHistoryAccounts();
    }

    @Override
    public String isAllStore() {
        // With the Horn switch useServerAllStore off, the answer is always -1, whatever was
        // stored. With it on, the stored 0 or 1 is returned, or -1 if nothing is stored. For
        // example, after setIsAllStore(true) the result is 1 only while the switch is on.
        boolean useServerAllStore = BundlePlatform.getService(HornService.class).getBoolean("empower_native_config", "useServerAllStore", false);
        if (!useServerAllStore) {
            return ALL_STORE_UNDEFINED;
        }
        return BundlePlatform.getService(WeaklyConfigService.class).getString(ALL_STORE_NAMESPACE, ALL_STORE_KEY, ALL_STORE_UNDEFINED);
    }

    @Override
    public void setIsAllStore(boolean isAllStore) {
        BundlePlatform.getService(WeaklyConfigService.class).putString(ALL_STORE_NAMESPACE, ALL_STORE_KEY, isAllStore ? ALL_STORE : NOT_ALL_STORE);
    }

    @Override
    public void cleanUserData() {
        // Clears only the local account through AccountManager; unlike logout, it neither calls
        // the SDK or server nor clears the all-store flag or SSO cache.
        AccountManager.getInstance().logout();
    }

    @Override
    public long getUserId() {
        User currentUser = getCurrentUser();
        // Returns 0 when there is no user or the user has no accountInfo.
        return currentUser == null || currentUser.accountInfo == null ? 0 : currentUser.accountInfo.accountId;
    }

    @Override
    public String getToken() {
        User user = getCurrentUser();
        // With no local user, the SDK token is returned instead, which may be empty.
        return user == null ? EPassportSdkManager.getToken() : user.token;
    }

    @Nullable
    @Override
    public String getStoreId() {
        return AccountManager.getInstance().getPoiId();
    }

    @Nullable
    @Override
    public JSONObject getStoreInfo() {
        return AccountManager.getInstance().getStoreInfo();
    }

    @Override
    public String getStoreInfoStr() {
        return AccountManager.getInstance().getStoreInfoJson();
    }

    @Nullable
    @Override
    public String getEPassportToken() {
        // Prefers the SDK token. When that is empty and the user logged in by SSO, the user's
        // stored token is used. For a non-SSO user, the possibly empty SDK token is returned.
        String ePassportToken = EPassportSdkManager.getToken();
        if (TextUtils.isEmpty(ePassportToken) && isSsoLogin()) {
            ePassportToken = getToken();
        }
        return ePassportToken;
    }

    @Override
    public void clearAllStore() {
        // After this removal, isAllStore reads -1 even when the Horn switch is on.
        BundlePlatform.getService(WeaklyConfigService.class).remove(ALL_STORE_NAMESPACE, ALL_STORE_KEY);
    }

    @Nullable
    @Override
    public String getWmPoiId() {
        return AccountManager.getInstance().getWmPoiId();
    }

    @Nullable
    @Override
    public String getEntityId() {
        return AccountManager.getInstance().getEntityId();
    }

    @Nullable
    @Override
    public String getEntityType() {
        return AccountManager.getInstance().getEntityType();
    }

    @Nullable
    @Override
    public String getManageMode() {
        return AccountManager.getInstance().getManageMode();
    }

    @Nullable
    @Override
    public String getTenantId() {
        return AccountManager.getInstance().getTenantId();
    }

    @Nullable
    @Override
    public String getCityId() {
        return AccountManager.getInstance().getCityId();
    }

    @Override
    public String getUserName() {
        User currentUser = getCurrentUser();
        return currentUser == null ? null : currentUser.accountInfo.accountName;
    }

    @Override
    public Map<String, String> getCommonRequestParams() {
        // A new map is built on each call. authorization is the text Bearer joined directly to the
        // token, token repeats the token, and storeid may be null when no store is saved.
        Map<String, String> params = new HashMap<>();
        params.put("authorization", "Bearer" + getToken());
        params.put("token", getToken());
        params.put("storeid", getStoreId());
        return params;
    }
}
