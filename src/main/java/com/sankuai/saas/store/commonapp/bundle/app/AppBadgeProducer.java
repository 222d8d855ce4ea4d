/*
 * Supplies values for the badge library's BadgeProducer accessors from app context and platform
 * services: app key, app channel, user id, push token, APK hash and the current user's mobile
 * number. No value is cached, so each call reads its source again.
 */
package com.sankuai.saas.store.commonapp.bundle.app;

import com.meituan.android.common.badge.BadgeProducer;
import com.meituan.android.common.badge.CustomizedProvider;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.push.PushService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.functions.Actions;

public class AppBadgeProducer implements BadgeProducer {
    @Override
    public String a() {
        return SaContext.getAppKey();
    }

    @Override
    public String e() {
        // String concatenation turns the numeric user id into text, e.g. 42 becomes "42".
        return BundlePlatform.getService(AccountService.class).getUserId() + "";
    }

    @Override
    public String g() {
        // Starts as empty text. That value is returned when there is no user or account info, or
        // when the lookup throws.
        AtomicReference<String> phoneRef = new AtomicReference<>("");

        // No scheduler is applied, so the chain runs synchronously and phoneRef is filled before
        // the return below. Errors reach the empty error action and are dropped.
        Observable
                .fromCallable(AppBadgeProducer::fetchCurrentUser)
                .filter(Utils::isNotNull)
                .map(AppBadgeProducer::getAccountInfo)
                .filter(Utils::isNotNull)
                .map(AppBadgeProducer::getMobile)
                .doOnNext(value -> phoneRef.set((String) value))
                .subscribe(Actions.empty(), Actions.empty());

        // A null mobile is not filtered, so the result is the number, null, or the empty default.
        return phoneRef.get();
    }

    private static User fetchCurrentUser() throws Exception {
        return BundlePlatform.getService(TrantorAccountService.class).getCurrentUser();
    }

    private static User.AccountInfo getAccountInfo(User user) {
        return user.accountInfo;
    }

    private static String getMobile(User.AccountInfo accountInfo) {
        return accountInfo.mobile;
    }

    @Override
    public String i() {
        return SaContext.getAppChannel();
    }

    @Override
    public String b() {
        return SaContext.getAppKey();
    }

    @Override
    public String d() {
        return SaContext.getAppKey();
    }

    @Override
    public String h() {
        return BundlePlatform.getService(PushService.class).getPushToken();
    }

    @Override
    public String j() {
        // Debug builds report an empty hash. All other builds ask AppEventService.
        if (SaContext.isDebugMode()) {
            return "";
        } else {
            return BundlePlatform.getService(AppEventService.class).getApkHash();
        }
    }

    @Override
    public String c() {
        return null;
    }

    @Override
    public String f() {
        return null;
    }

    @Override
    public String k() {
        return null;
    }

    @Override
    public String l() {
        return null;
    }

    @Override
    public List<CustomizedProvider> m() {
        return null;
    }
}
