/*
 * Runs login and logout against the account API and passes the results to AccountManager. Login
 * hashes the credentials, posts them, and on a returned user saves it and records it in the
 * history. Every login failure becomes a (false, error) pair instead of an error event. Logout
 * reads the token, clears the local session, then posts the token to the server. Both streams are
 * cold, so nothing runs until they are subscribed.
 */
package com.sankuai.saas.biz.account.trantor.manager;

import android.util.Pair;

import com.sankuai.common.utils.NumberUtils;
import com.sankuai.saas.biz.account.trantor.api.Api;
import com.sankuai.saas.biz.account.trantor.model.LoginAccount;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.security.DigestUtils;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.framework.BundlePlatform;

import rx.Observable;

public final class AccountRepository {

    private static final String OPEN_API_HOST = "https://openapi.example";
    private static final String PARTNER_API_HOST = "https://partner-api.example";
    private static final String STORE_API_HOST = "https://store-api.example";

    private AccountRepository() {
    }

    private static class InnerHolder {
        private static final AccountRepository instance = new AccountRepository();
    }

    public static AccountRepository getInstance() {
        return InnerHolder.instance;
    }

    private static Api.LoginInfo buildLoginInfo(LoginAccount account) throws Exception {
        Api.LoginInfo loginInfo = new Api.LoginInfo();
        loginInfo.accountName = account.accountName;
        // The password sent is a digest of the account name followed by the password, so "alice"
        // and "pw" are hashed as "alicepw".
        loginInfo.password = DigestUtils.getStringMd5(account.accountName + account.password);
        // A missing or non-numeric authId parameter gives -1.
        loginInfo.appId = NumberUtils.parseInt(SaContext.getParam("authId"), -1);
        return loginInfo;
    }

    private static Observable<User> requestLogin(Api.LoginInfo loginInfo) {
        return BundlePlatform
                .getService(ApiService.class)
                .getApi(OPEN_API_HOST, Api.class)
                .login(loginInfo);
    }
    private static Pair<Boolean, ? extends Throwable> handleLoginResult(LoginAccount account, User user) {
        // The user is saved before the history entry is added. saveLoginUser posts
        // LoginSuccessMsg, so pending login conditions are released by that step. A null user
        // gives a failure pair with a server-error message.
        if (user != null) {
            AccountManager accountManager = AccountManager.getInstance();
            accountManager.saveLoginUser(user);
            accountManager.addHistoryAccount(account);
            return Pair.create(true, null);
        }

        return Pair.create(false, new IllegalStateException("服务器异常，请重试"));
    }

    private static Pair<Boolean, ? extends Throwable> toErrorPair(Throwable throwable) {
        // fillInStackTrace returns the same throwable, with its stack trace now recorded at this
        // point.
        return Pair.create(false, throwable.fillInStackTrace());
    }

    public Observable<Pair<Boolean, ? extends Throwable>> login(LoginAccount account) {
        return Observable
                .fromCallable(() -> buildLoginInfo(account))
                .flatMap(loginInfo -> requestLogin(loginInfo))
                .<Pair<Boolean, ? extends Throwable>>map(user -> handleLoginResult(account, user))
                .onErrorReturn(throwable -> toErrorPair(throwable));
    }

    private static String getCurrentToken() throws Exception {
        return BundlePlatform.getService(AccountService.class).getToken();
    }

    private static Boolean toTrue(Boolean aBoolean) {
        return true;
    }

    private static Observable<Boolean> requestLogout(Api.LogoutInfo logoutInfo) {
        return BundlePlatform.getService(ApiService.class)
                .getApi(OPEN_API_HOST, Api.class)
                .logout(logoutInfo);
    }

    private void clearLocalAfterToken(String token) {
        clearLocalSession();
    }

    public void clearLocalSession() {
        AccountManager.getInstance().logout();
    }


    /**
     * The token is read first, so the request still carries it after the local session has been
     * cleared. Local data is cleared even if the server call later fails. Request errors reach the
     * subscriber, and a server response is always reported as true.
     */
    public Observable<Boolean> logout() {
        return Observable
                .fromCallable(() -> getCurrentToken())
                .doOnNext(token -> clearLocalAfterToken(token))
                .map(token -> new Api.LogoutInfo(token))
                .flatMap(logoutInfo -> requestLogout(logoutInfo))
                .map(ok -> toTrue(ok));
    }
}
