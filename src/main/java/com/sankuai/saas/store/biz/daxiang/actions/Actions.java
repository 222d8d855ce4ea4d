/*
 * Route actions for the chat feature. Each @Action method handles one URI, reads the RouteMessage
 * parameters and reports its outcome through the given Subject. Opening a chat runs as an Rx
 * chain: it fetches the chat service, waits briefly if the service is not connected, and checks
 * that the requested store matches the current account store. It then either routes to the
 * chat-list page or starts a session through the service. Jump decisions and failures are reported
 * to CodeLogService with scene daxiang and module jump.
 */
package com.sankuai.saas.store.biz.daxiang.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.Preconditions;
import com.sankuai.saas.store.biz.daxiang.Utils;
import com.sankuai.saas.store.biz.daxiang.manager.ConnectionManager;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.chatbridge.UIMessageHandler;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.Subject;

public class Actions {
    /**
     * Throws if the message or its params are null. Inside openSession's fromCallable this becomes
     * an onError rather than an uncaught exception.
     */
    private static DaXiangService requireDaXiangService(RouteMessage routeMessage) throws Exception {
        Preconditions.requireNonNull(routeMessage);
        Preconditions.requireNonNull(routeMessage.getParams());
        return BundlePlatform.getService(DaXiangService.class);
    }

    /**
     * Emits 1 whether or not the dev-tools activity could be started; a failure is only logged.
     */
    @Action(uri = "daxiang/debug/debug_broad")
    public static void debugBroad(RouteMessage routeMessage, Subject<Integer, Integer> subject) {
        try {
            Intent intent = new Intent("com.sankuai.xm.devtools.XmDevToolsActivity");
            intent.setPackage(SaContext.getContext().getPackageName());
            // A new task is needed because the activity is started from the application context,
            // not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SaContext.getContext().startActivity(intent);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("debugBroad", "jumpToXMDevActivity exception", e);
        }
        subject.onNext(1);
    }

    /**
     * When connected, the service passes through at once. Otherwise it is emitted a single time
     * after 200 ms on the main thread, with no second look at the connection state.
     */
    private static Observable<DaXiangService> waitForConnection(DaXiangService daXiangService) {
        if (daXiangService.isConnected()) {
            return Observable.just(daXiangService);
        } else {
            // await for connected
            return Observable.just(daXiangService).delay(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Emits 4 without opening anything when the _storeId parameter differs from the account's
     * store id, which includes one being null and the other not. In that case, if no activity is
     * current, it also calls popToIndex(0).
     */
    private static Observable jumpToSession(RouteMessage message, DaXiangService daXiangService) {
        ConnectionManager.getInstance().reconnectIfSaved();
        Map<String, String> params = message.getParams();
        String storeId = params.get("_storeId");
        if (!TextUtils.equals(storeId, BundlePlatform.getService(TrantorAccountService.class).getStoreId())) {
            // 请求的门店不是当前账户门店
            reportJump("ignore_jump", params, storeId);
            if (BundlePlatform.getCurrentActivity() == null) {
                BundlePlatform.getService(AppEventService.class).popToIndex(0);
            }
            return Observable.just(4);
        }
        // chatId, uid, appId and channel must be present and numeric. A missing or malformed value
        // throws NumberFormatException, which openSession reports as ignore_jump before passing it
        // to subject.onError.
        long chatId = Long.parseLong(params.get("chatId"));
        long uid = Long.parseLong(params.get("uid"));
        short appId = Short.parseShort(params.get("appId"));
        String categoryString = params.get("category");
        int category;
        String chatType = params.get("chatType");
        // A category parameter wins over chatType, which is converted only when category is
        // absent. If both are absent, parseInt(null) throws.
        if (categoryString == null && chatType != null) {
            category = UIMessageHandler.toCategory(chatType);
        } else {
            category = Integer.parseInt(categoryString);
        }
        short channel = Short.parseShort(params.get("channel"));
        reportJump("prepare_jump", params, storeId);
        // The new path routes to the chat-list page and returns that route's observable. The older
        // path starts the session directly and emits 1.
        if (Utils.isNewImEnabled()) {
            Context context = message.getContext();
            Objects.requireNonNull(context);
            String uri = Utils.buildChatlistUri(chatId, uid, appId, channel, params.get("title"), params.get("chatPageConfig"));
            return BundlePlatform.routeObservable(context, uri);
        } else {
            daXiangService.startSession(chatId, uid, category, appId, channel, params.get("title"), true);
            return Observable.just(1);
        }
    }

    /**
     * Reports at level 2 with type 0, while the error report in openSession uses type 1, so the
     * two kinds of entry can be told apart.
     */
    private static void reportJump(String event, Map<String, String> params, String storeId) {
        BundlePlatform.getService(CodeLogService.class).obtainMessage()
                .setLevel(2).setType(0).setScene("daxiang")
                .setModule("jump").setEvent(event)
                .putValue("query", params).putValue("store", storeId)
                .report();
    }

    @Action(uri = "chat")
    public static void openSession(RouteMessage message, Subject<Integer, Integer> subject) {
        // fromCallable defers the service lookup so that precondition failures arrive as onError.
        // The chain then waits for the connection, and only after that attempts the jump.
        Observable.fromCallable(() -> requireDaXiangService(message))
                .flatMap(daXiangService -> waitForConnection(daXiangService))
                .flatMap(daXiangService -> jumpToSession(message, daXiangService))
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        subject.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        BundlePlatform.getService(CodeLogService.class).obtainMessage()
                                .setLevel(2).setType(1).setScene("daxiang")
                                .setModule("jump").setEvent("ignore_jump")
                                .putValue("message", message.getParams())
                                .report();
                        subject.onError(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        // Every emitted value, whether 1, 4 or a route result, is passed upward as
                        // 100, so the subject does not reveal which branch ran.
                        subject.onNext(100);
                    }
                });
    }

    @Action(uri = "daxiang/debug/switch_env")
    public static void switchDaxiangEnvironment(RouteMessage routeMessage, Subject<Integer, Integer> subject) {
        // Only beta builds switch. The parameter parses as true, case-insensitively, to select
        // release; anything else, including a missing value, selects test. The change takes effect
        // after a process restart, and 1 is emitted even when nothing switched.
        if (SaContext.isBeta()) {
            String isProductString = routeMessage.getParams().get("daxiang_debug_xm_sdk_env");
            boolean isProduct = Boolean.parseBoolean(isProductString);
            IMKit.getInstance().setEnvType(isProduct ? EnvType.ENV_RELEASE : EnvType.ENV_TEST);
            Toast.makeText(SaContext.getContext(), "切换成功，请重启进程", Toast.LENGTH_SHORT).show();
        }
        subject.onNext(1);
    }

    @Action(uri = "daxiang/debug/debug_session")
    public static void debugSession(RouteMessage message, Subject<Integer, Integer> subject) {
        // Acknowledges the route with 1 and does nothing else.
        subject.onNext(1);
    }
}
