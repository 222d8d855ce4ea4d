/*
 * Reports two device identifiers, the push token and the uuid, through a hook handler held in
 * Constants, and does so at most once per distinct value unless forced. Each public report method
 * reads the value and returns when it is empty. It then checks a per-value flag in
 * WeaklyConfigService and hands off to an internal method, which runs an Rx chain that calls the
 * hook. A completion method writes the flag and logs the outcome. The class is a lazily created
 * singleton with no fields of its own.
 */
package com.sankuai.saas.foundation.push.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.base.push.pushservice.Push;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.push.Constants;
import com.sankuai.saas.foundation.push.compat.IPushHookHandler;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import rx.Observable;
import rx.functions.Actions;

public class PushManager {

    /**
     * Holder idiom: INSTANCE is built during class initialization the first time getInstance
     * touches InnerHolder, which the JVM makes thread-safe without any explicit locking.
     */
    private static class InnerHolder {
        private static final PushManager INSTANCE = new PushManager();
    }

    private PushManager() {
    }

    public static PushManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    public void reportPushToken(boolean force) {
        final String pushToken = Push.getPushToken(SaContext.getContext());
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }
        // The flag key embeds the token itself, so a new value (pushToken_abc after pushToken_xyz
        // was stored) reads false and is reported again. Passing force=true skips the lookup
        // entirely.
        final String weaklyKey = String.format("pushToken_%s", pushToken);
        final boolean reported = !force && BundlePlatform.getService(WeaklyConfigService.class)
                .getBoolean("push_reportPushToken", weaklyKey, false);
        if (reported) {
            return;
        }
        reportPushTokenInternal(pushToken, weaklyKey);
    }


    public void reportSharkPushUuid(boolean force) {
        // If the uuid comes back empty the method returns without reporting, storing or logging
        // anything.
        final String uuid = SaContext.getUuidAndReportIfEmpty();
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        final String weaklyKey = String.format("uuid_%s", uuid);
        final boolean reported = !force && BundlePlatform.getService(WeaklyConfigService.class)
                .getBoolean("push_reportSharkUnionId", weaklyKey, false);
        if (reported) {
            return;
        }
        reportSharkPushUuidInternal(uuid, weaklyKey);
    }

    private void reportPushTokenInternal(@NonNull String pushToken, @NonNull String weaklyKey) {
        // A missing hook becomes an error so it flows into doOnError and is logged as a failure
        // with the IllegalStateException attached. A null or false emission also counts as
        // failure. The empty onError action keeps RxJava from raising
        // OnErrorNotImplementedException after doOnError has logged. If the hook completes without
        // emitting, neither callback runs and nothing is stored or logged.
        Observable.just(pushToken).flatMap(it -> {
            final IPushHookHandler hookHandler = Constants.hookHandler;
            if (hookHandler == null) {
                return Observable.error(new IllegalStateException("plz register push hook handler"));
            }
            return hookHandler.reportPushToken(it);
        })
                .doOnError(it -> onReportCompleted(pushToken, false, it, weaklyKey))
                .doOnNext(it -> onReportCompleted(pushToken, it != null && it, null, weaklyKey))
                .subscribe(Actions.empty(), Actions.empty());
    }

    private void reportSharkPushUuidInternal(@NonNull String uuid, @NonNull String weaklyKey) {
        Observable.just(uuid).flatMap(it -> {
            final IPushHookHandler hookHandler = Constants.hookHandler;
            if (hookHandler == null) {
                return Observable.error(new IllegalStateException("plz register push hook handler"));
            }
            return hookHandler.reportSharkPushUuid(uuid);
        })
                .doOnError(it -> onReportSharkUuidCompleted(uuid, false, it, weaklyKey))
                .doOnNext(it -> onReportSharkUuidCompleted(uuid, it != null && it, null, weaklyKey))
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * Only a success writes the flag, so a failed token report leaves it unset and the next
     * non-forced call retries.
     */
    private void onReportCompleted(final @NonNull String pushToken,
                                   boolean isSuccess,
                                   final @Nullable Throwable throwable,
                                   final @NonNull String weaklyKey) {
        if (isSuccess) {
            BundlePlatform.getService(WeaklyConfigService.class)
                    .putBoolean("push_reportPushToken", weaklyKey, true);
        }
        CodeLogger.obtainMessage()
                .setScene("app")
                .setModule("push")
                .setEvent("report")
                .setLevel(1)
                .setType(isSuccess ? 0 : 1)
                .setTitle("上报pushToken" + (isSuccess ? "成功" : "失败") + " token:" + pushToken)
                .putValue("result", isSuccess ? "report success" : "report fail")
                .putValue("token", pushToken)
                .setThrowable(throwable)
                .report();
    }

    /**
     * Unlike the token path, the flag is written on every outcome. A failure stores false, which
     * the check reads as not reported, so the next non-forced call still retries. It logs under
     * module shark at level 0 instead of push at level 1.
     */
    private void onReportSharkUuidCompleted(final @NonNull String uuid,
                                            boolean isSuccess,
                                            final @Nullable Throwable throwable,
                                            final @NonNull String weaklyKey) {
        BundlePlatform.getService(WeaklyConfigService.class)
                .putBoolean("push_reportSharkUnionId", weaklyKey, isSuccess);
        CodeLogger.obtainMessage()
                .setScene("app")
                .setModule("shark")
                .setEvent("report")
                .setLevel(0)
                .setType(isSuccess ? 0 : 1)
                .setTitle("上报SharkUUid" + (isSuccess ? "成功" : "失败") + " uuid:" + uuid)
                .putValue("result", isSuccess ? "report success" : "report fail")
                .putValue("token", uuid)
                .setThrowable(throwable)
                .report();
    }
}
