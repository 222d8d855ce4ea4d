/*
 * Supplies route conditions that gate navigation by tenant, store and login state. The synchronous
 * checks return a boolean at once. checkAndLogin answers through a subject, either at once or
 * later. Subjects waiting on a login are parked in a shared list until notifyLoginResult empties
 * it. In the shown code, MsgReceiver calls notifyLoginResult with true when a LoginSuccessMsg
 * arrives.
 */
package com.sankuai.saas.biz.account.trantor.component;

import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Condition;
import com.sankuai.saas.framework.route.model.RouteMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.subjects.Subject;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class Conditions {

    // Subjects waiting for a login outcome; each is removed at the moment it receives its result.
    private static final List<Subject<Boolean, Boolean>> pendingSubjects = new CopyOnWriteArrayList<>();

    @MainThread
    static void notifyLoginResult(boolean loggedIn) {
        int size = pendingSubjects.size();
        // Walking from the end down to index 0 keeps the remaining indices valid as items are
        // removed. Subjects are answered newest first. A subject added after size was read sits
        // past the old end and stays pending.
        for (int i = size - 1; i >= 0; i--) {
            Subject<Boolean, Boolean> subject = pendingSubjects.remove(i);
            subject.onNext(loggedIn);
        }
    }

    @Condition(uri = "account/checkTenant")
    public static boolean checkTenant(RouteMessage routeMessage) {
        String tenantId = routeMessage.getParams().get("tenantId");
        // A route without tenantId passes. Otherwise the value must equal the service's tenant id
        // exactly: "12" against "12" passes, and "12" against "13" fails.
        return TextUtils.isEmpty(tenantId)
                || TextUtils.equals(tenantId, BundlePlatform.getService(TrantorAccountService.class).getTenantId());
    }

    private static void reportSkipIntent(boolean succeed, String url) {
        CodeLogger
                .obtainMessage()
                .setScene("app")
                .setModule("push")
                .setEvent("skipIntent")
                .setType(succeed ? 0 : 1)
                .setLevel(2)
                .putValue("url", url)
                .report();
    }

    @Condition(uri = "account/checkStore")
    public static boolean checkStore(RouteMessage routeMessage) {
        TrantorAccountService accountService = BundlePlatform.getService(TrantorAccountService.class);
        String storeIds = accountService.getStoreId();

        String isAllStore = accountService.isAllStore();
        boolean multiStore;
        // 是否是总部
        if (isAllStore.equalsIgnoreCase("-1")) {
            // 总部全部门店情况，判断是否有多个门店
            multiStore = !TextUtils.isEmpty(storeIds) && storeIds.indexOf(',') > -1;
        } else {
            multiStore = isAllStore.equalsIgnoreCase("1");
        }
        // A multi-store account reaches the page only if the route declares supportAllStore=1.
        // Each decision is reported with the raw URI, as type 0 when allowed and 1 when blocked.
        if (multiStore) {
            //判断目标页面是否支持总部账号
            boolean supportAllStore = TextUtils.equals(routeMessage.getParams().get("supportAllStore"), "1");
            reportSkipIntent(supportAllStore, routeMessage.getRawUri());
            return supportAllStore;
        }

        // 判断storeId
        String storeId = routeMessage.getParams().get("storeId");
        // Single-store case: a route storeId must match the account's store id string exactly, and
        // a route without storeId passes.
        if (!TextUtils.isEmpty(storeId) && !TextUtils.equals(storeId, storeIds)) {
            return false;
        }
        return true;
    }

    @Condition(uri = "account/checkAndLogin")
    public static void checkAndLogin(RouteMessage routeMessage, Subject<Boolean, Boolean> subject) {
        AccountService accountService = BundlePlatform.getService(AccountService.class);
        if (accountService.isLogin()) {
            subject.onNext(true);
        } else {
            // The subject is queued before login() is called, so a login that succeeds
            // synchronously still finds it when the success message is handled.
            pendingSubjects.add(subject);
            accountService.login();
        }
    }

    @Condition(uri = "account/checkLogin")
    public static boolean checkLogin(RouteMessage routeMessage) {
        AccountService accountService = BundlePlatform.getService(AccountService.class);

        return accountService.isLogin();
    }
}
