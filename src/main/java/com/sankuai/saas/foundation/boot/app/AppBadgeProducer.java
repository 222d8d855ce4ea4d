/*
 * Supplies device, user and build identifiers to the badge library through the BadgeProducer
 * callbacks. Values come from SaContext and from services looked up in BundlePlatform on each
 * call. Identifiers the app has no value for return null, and oneId, unionId and uuId all return
 * the same SaContext value.
 */
package com.sankuai.saas.foundation.boot.app;

import com.meituan.android.common.badge.BadgeProducer;
import com.meituan.android.common.badge.CustomizedProvider;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.push.PushService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.functions.Actions;

public class AppBadgeProducer implements BadgeProducer {
    @Override
    public String oneId() {
        // Returns the same value as unionId and uuId.
        return SaContext.getUuidAndReportIfEmpty();
    }

    @Override
    public String unionId() {
        return SaContext.getUuidAndReportIfEmpty();
    }

    @Override
    public String channel() {
        // The build type is used as the channel.
        return SaContext.getBuildType();
    }

    @Override
    public String dpId() {
        return null;
    }

    @Override
    public String dxId() {
        return null;
    }

    @Override
    public String cityId() {
        return null;
    }

    @Override
    public String uuId() {
        return SaContext.getUuidAndReportIfEmpty();
    }

    @Override
    public String posSN() {
        return null;
    }

    @Override
    public String appHash() {
        // Beta builds send an empty string instead of the APK hash from AppEventService.
        return SaContext.isBeta() ? "" : BundlePlatform.getService(AppEventService.class).getApkHash();
    }

    @Override
    public List<CustomizedProvider> customizedInfo() {
        return null;
    }

    @Override
    public String accountPhone() {
        final AtomicReference<String> phoneRef = new AtomicReference<>("");
        // No scheduler is set, so the chain runs synchronously inside subscribe and phoneRef is
        // filled before the return. A null user or null account info is filtered out and leaves
        // the empty default. Any error goes to the empty error action and also leaves the default.
        Observable.fromCallable(() -> BundlePlatform.getService(AccountService.class).getCurrentUser())
                .filter(Utils::isNotNull).map(user -> user.accountInfo)
                .filter(Utils::isNotNull).map(accountInfo -> accountInfo.mobile)
                .doOnNext(phoneRef::set)
                .subscribe(Actions.empty(), Actions.empty());
        return phoneRef.get();
    }

    @Override
    public String userId() {
        // Concatenating with an empty string turns the numeric user id into its decimal text, for
        // example 0 becomes "0".
        return BundlePlatform.getService(AccountService.class).getUserId() + "";
    }

    @Override
    public String pushToken() {
        return BundlePlatform.getService(PushService.class).getPushToken();
    }
}
