/*
 * Debug-only route actions that set a simulated network delay and error rate, show or hide the
 * network debug float view, and force an immediate sync. Each action writes a result code into the
 * caller's subject and then completes it. The code is 2 when the build is not a beta build and 1
 * on success. When the work throws, the subject gets only the completion.
 */
package com.sankuai.saas.foundation.weaknet.debug;

import android.app.Activity;

import androidx.annotation.Keep;

import com.dianping.nvnetwork.NVGlobal;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.weaknet.NetSyncService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;

import java.lang.reflect.Method;

import rx.Observable;
import rx.subjects.Subject;

@Keep
public class Actions {

    @Action(uri = "sync/debug/simulate")
    public static void simulate(final RouteMessage message, final Subject<Integer, Integer> out) {

        if (!SaContext.isBeta()) {
            // 除了debug版本外禁止调用该调试模块
            out.onNext(2);
            out.onCompleted();
            return;
        }
        // Both params are parsed inside fromCallable, so a missing or non-numeric value throws
        // there. That error becomes a bare completion instead of reaching the caller.
        Observable.fromCallable(() -> {
            int simulateDelay = Integer.parseInt(message.getParams().get("debug_simulate_delay"));
            int simulateError = Integer.parseInt(message.getParams().get("debug_simulate_error"));
            NVGlobal.debugErrorPercent(simulateError);
            NVGlobal.debugDelay(simulateDelay);
            return true;
        }).map(isOk -> 1)
                .onErrorResumeNext(Observable.empty())
                .subscribe(out);
    }

    @Action(uri = "sync/debug/status")
    public static void status(final RouteMessage message, final Subject<Integer, Integer> out) {


        if (!SaContext.isBeta()) {
            // 除了debug版本外禁止调用该调试模块
            out.onNext(2);
            out.onCompleted();
            return;
        }
        Observable.fromCallable(() -> {
            boolean status = Boolean.parseBoolean(message.getParams().get("code_debug_status_open"));
            // The float view class is looked up by reflection, so a build without it throws
            // ClassNotFoundException, which also ends in a bare completion.
            Class cls = Class.forName("com.dianping.nvnetwork.debug.NVNetworkDebugFloatView");
            if (status) {
                Method showMethod = cls.getDeclaredMethod("show", Activity.class);
                showMethod.invoke(null, BundlePlatform.getCurrentActivity());
            } else {
                Method dismissMethod = cls.getDeclaredMethod("dismiss");
                dismissMethod.invoke(null);
            }
            return true;
        }).map(isOk -> 1)
                .onErrorResumeNext(Observable.empty())
                .subscribe(out);
    }

    @Action(uri = "sync/debug/forceSync")
    public static void sync(final RouteMessage message, final Subject<Integer, Integer> out) {

        if (!SaContext.isBeta()) {
            // 除了debug版本外禁止调用该调试模块
            out.onNext(2);
            out.onCompleted();
            return;
        }

        // The sync runs fire-and-forget with its errors swallowed and its result not awaited, so 1
        // is reported as soon as the request has been started.
        BundlePlatform.getService(NetSyncService.class).doSync(true)
                .onErrorResumeNext(Observable.empty())
                .subscribe();
        out.onNext(1);
        out.onCompleted();
    }
}
