/*
 * Singleton that runs a periodic order-polling request for the signed-in store and sends
 * acknowledgements for order and print pushes. startOrderPolling builds an account key from the
 * store and tenant ids and skips repeat calls for the same key. It then either polls at once or
 * first asks the print-info API whether the store has printers, retrying that request with growing
 * delays on failure. The polling chain, the print-info request and currentAccountKey are shared
 * state. The public entry points, onPrintInfo and resetAccountKey are synchronized, and every path
 * that ends or refuses polling clears the key so the next start call runs again.
 */
package com.sankuai.saas.biz.order;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.biz.order.api.Api;
import com.sankuai.saas.biz.order.model.PollingBody;
import com.sankuai.saas.biz.order.model.PrintConfigInfo;
import com.sankuai.saas.biz.order.model.PrintInfoBody;
import com.sankuai.saas.biz.order.model.PrintPushAckBody;
import com.sankuai.saas.biz.order.model.PushAckBody;
import com.sankuai.saas.biz.order.utils.Utils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OrderManager {
    /**
     * Active interval chain; startPolling cancels it before creating a new one and is only called
     * from synchronized methods, so at most one polling loop runs.
     */
    private Subscription pollingSubscription;
    /**
     * In-flight print-info request, including its retry timers; stopOrderPolling cancels it.
     */
    private Subscription printInfoSubscription;

    // 当前轮询账号key: StoreId_TenantId, 用于避免重复轮询
    private String currentAccountKey = null;

    public static OrderManager getInstance() {
        return INSTANCE_HOLDER.INSTANCE;
    }

    /**
     * Catches errors raised by the interval chain itself, since per-request failures are already
     * absorbed upstream; the completion that follows runs resetAccountKey.
     */
    private static Observable<String> reportIntervalError(Throwable e) {
        // 轮询间隔错误
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(Constants.SCENE_BIZ_ORDER)
                .setModule(Constants.MODULE_ORDER_POLLING)
                .setEvent(Constants.EVENT_INTERVAL_ERROR)
                .setLevel(2)
                .setType(1)
                .setThrowable(e)
                .report();
        SaLogger.debugWithThrowable("OrderManager", "interval error", e);
        // 发生错误时返回空Observable，结束轮询链路
        return Observable.empty();
    }

    /**
     * The tick value is ignored; polling continues only while both the tenant id and the store id
     * are non-empty, and both are read fresh on every tick.
     */
    private static Boolean hasAccountInfo(TrantorAccountService tac, Long t) {
        // 条件：Trantor SDK 中已经存在账号信息
        return !TextUtils.isEmpty(tac.getTenantId()) &&
                !TextUtils.isEmpty(tac.getStoreId());
    }

    /**
     * Builds one polling request from the store and tenant ids current at call time, sending null
     * ids as empty strings. API errors are reported and turned into an empty stream, so one failed
     * request does not end the interval.
     */
    private Observable<String> createPollingObservable() {
        AccountService tac = BundlePlatform.getService(TrantorAccountService.class);
        String storeIdStr = StringUtils.nullToEmpty(tac.getStoreId());
        String tenantIdStr = StringUtils.nullToEmpty(tac.getTenantId());
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put(Constants.STORE_ID_KEY, storeIdStr);
        queryParams.put(Constants.TENANT_ID_KEY, tenantIdStr);
        return BundlePlatform.getService(ApiService.class)
                .getApi(Constants.PICK_SELECT_API_URL, Api.class)
                .orderPolling(queryParams, new PollingBody(storeIdStr, tenantIdStr))
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(OrderManager::reportPollingApiError);
    }

    private static Observable<String> reportPollingApiError(Throwable e) {
        // 轮询接口失败
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(Constants.SCENE_BIZ_ORDER)
                .setModule(Constants.MODULE_ORDER_POLLING)
                .setEvent(Constants.EVENT_API_FAIL)
                .setLevel(2)
                .setType(1)
                .setThrowable(e)
                .report();
        SaLogger.debugWithThrowable("OrderManager", "orderPolling api error", e);
        return Observable.empty();
    }

    /**
     * Error callback of the audio acknowledgement; it only reports the error, and the
     * acknowledgement is not retried.
     */
    private static void reportAudioAckError(Throwable e) {
        // 接口失败
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(Constants.SCENE_BIZ_ORDER)
                .setModule(Constants.MODULE_AUDIO_ACK)
                .setEvent(Constants.EVENT_AUDIO_ACK_API_FAIL)
                .setLevel(2)
                .setType(1)
                .setThrowable(e)
                .report();
    }

    private static void reportPrintAckError(Throwable e) {
        // 接口失败
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(Constants.SCENE_BIZ_ORDER)
                .setModule(Constants.MODULE_PRINT_ACK)
                .setEvent(Constants.EVENT_PRINT_ACK_API_FAIL)
                .setLevel(2)
                .setType(1)
                .setThrowable(e)
                .report();
    }

    /**
     * Acknowledges an order push only when the push is non-null, the audio acknowledgement switch
     * is on, notifyType and orderId are both present, and isAllStore returns "0". Otherwise it
     * returns silently, and the response is ignored.
     */
    public void handleOrderPush(JSONObject push) {
        if (push == null) {
            return;
        }
        // 检测开关
        if (!Utils.isOrderAudioPushAckEnabled()) {
            return;
        }
        String notifyType = push.getString("notifyType");
        String orderId = push.getString("orderId");
        if (TextUtils.isEmpty(notifyType) || TextUtils.isEmpty(orderId)) {
            return;
        }

        TrantorAccountService tac = BundlePlatform.getService(TrantorAccountService.class);
        String storeIdStr = StringUtils.nullToEmpty(tac.getStoreId());
        String tenantIdStr = StringUtils.nullToEmpty(tac.getTenantId());
        if (!"0".equals(tac.isAllStore())) {
            return;
        }
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put(Constants.STORE_ID_KEY, storeIdStr);
        queryParams.put(Constants.TENANT_ID_KEY, tenantIdStr);
        BundlePlatform.getService(ApiService.class)
                .getApi(Constants.BAICHUAN_API_URL, Api.class)
                .orderPushAck(queryParams, new PushAckBody(notifyType, orderId, tenantIdStr))
                .subscribeOn(Schedulers.io())
                .subscribe(OrderManager::onAudioAckResult, OrderManager::reportAudioAckError);
    }

    private static void onAudioAckResult(String s) {
    }

    /**
     * The push's requestId field serves as the print task id; a null push is ignored here, and all
     * other checks happen in sendPrintPushAck.
     */
    public void handlePrintPush(JSONObject push) {
        if (push == null) {
            return;
        }
        String printTask = push.getString("requestId");
        sendPrintPushAck(printTask);
    }

    /**
     * Sends the print acknowledgement with the device uuid to the same API host as polling. It is
     * skipped for an empty task id, a disabled switch, or an isAllStore value other than "0", and
     * failures are only reported.
     */
    public void sendPrintPushAck(String printTask) {
        if (TextUtils.isEmpty(printTask)) {
            return;
        }
        if (!Utils.isOrderPrintPushAckEnabled()) {
            return;
        }
        TrantorAccountService tac = BundlePlatform.getService(TrantorAccountService.class);
        String storeIdStr = StringUtils.nullToEmpty(tac.getStoreId());
        String tenantIdStr = StringUtils.nullToEmpty(tac.getTenantId());
        if (!"0".equals(tac.isAllStore())) {
            return;
        }
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put(Constants.STORE_ID_KEY, storeIdStr);
        queryParams.put(Constants.TENANT_ID_KEY, tenantIdStr);
        BundlePlatform.getService(ApiService.class)
                .getApi(Constants.PICK_SELECT_API_URL, Api.class)
                .printPushAck(queryParams, new PrintPushAckBody(printTask, SaContext.getUuidAndReportIfEmpty()))
                .subscribeOn(Schedulers.io())
                .subscribe(OrderManager::onPrintAckResult, OrderManager::reportPrintAckError);
    }

    private static void onPrintAckResult(String s) {
    }

    /**
     * Example: store "12" and tenant "3" give the key "12_3", and with both ids missing the key is
     * "_". The key is stored before the checks below, so a second call for the same account
     * returns at once, even while print-info is still pending or when the robust flag differs.
     */
    public synchronized void startOrderPolling(boolean allAccount, boolean robust) {
        AccountService tac = BundlePlatform.getService(TrantorAccountService.class);
        String accountKey = StringUtils.nullToEmpty(tac.getStoreId()) + "_" + StringUtils.nullToEmpty(tac.getTenantId());
        // 账号未变化时不重复启动轮询
        if (accountKey.equals(currentAccountKey)) {
            return;
        }
        currentAccountKey = accountKey;

        // Any old loop is cancelled as soon as the account changes, even if the new account ends
        // up not polling.
        if (pollingSubscription != null && !pollingSubscription.isUnsubscribed()) {
            pollingSubscription.unsubscribe();
        }

        // 未启用轮询或条件不满足时走 reset
        if (!BizOrderConfig.getInstance().isOrderPollingEnabled() || !allAccount || Utils.isPrinterPuidEmpty()) {
            resetAccountKey();
            return;
        }

        if (robust) {
            // robust 入口需要走 printInfo 小票信息判空
            checkPrintInfoThenPoll();
        } else {
            // 无需判空直接轮询
            startPolling();
        }
    }

    /**
     * Clearing the key first means the next startOrderPolling call for any account, including the
     * current one, starts afresh.
     */
    public synchronized void stopOrderPolling() {
        resetAccountKey();
        if (printInfoSubscription != null && !printInfoSubscription.isUnsubscribed()) {
            printInfoSubscription.unsubscribe();
        }
        // 停止循环
        if (pollingSubscription != null && !pollingSubscription.isUnsubscribed()) {
            pollingSubscription.unsubscribe();
        }
    }

    private void startPolling() {
        TrantorAccountService TAC = BundlePlatform.getService(TrantorAccountService.class);

        // 轮询逻辑：initialDelay 分钟后开始，每 period 分钟触发一次
        // debounce 防抖：500ms 内的重复tick只取最后一次
        if (pollingSubscription != null && !pollingSubscription.isUnsubscribed()) {
            pollingSubscription.unsubscribe();
        }
        // Example: initialDelay 1 and period 5 give ticks at minutes 1, 6 and 11; with a period of
        // a minute or more, every tick passes debounce 500 ms late. The completion callback clears
        // the key, and it runs when takeWhile stops on missing account info or after
        // reportIntervalError.
        pollingSubscription = Observable.interval(
                        BizOrderConfig.getInstance().getInitialDelay(),
                        BizOrderConfig.getInstance().getPeriod(),
                        TimeUnit.MINUTES
                )
                .debounce(500, TimeUnit.MILLISECONDS)
                // 仅在取到账号信息才持续轮询，否则终止，等待下次账号切换再重启轮询
                .takeWhile(t -> hasAccountInfo(TAC, t))
                // orderPolling 内部已捕获接口异常
                .flatMap(this::fetchPollingData)
                .onErrorResumeNext(OrderManager::reportIntervalError)
                .subscribe(OrderManager::onPollingResult, OrderManager::onPollingError, this::resetAccountKey);
    }

    /**
     * Ignores the tick number; a new request is built for every tick.
     */
    private Observable<String> fetchPollingData(Long t) {
        return createPollingObservable();
    }

    private static void onPollingResult(String s) {
    }

    private static void onPollingError(Throwable t) {
    }

    /**
     * Used only for robust starts. It applies the same isAllStore rule as the acknowledgements,
     * but here a refusal also clears the account key.
     */
    private void checkPrintInfoThenPoll() {
        TrantorAccountService tac = BundlePlatform.getService(TrantorAccountService.class);
        String storeIdStr = StringUtils.nullToEmpty(tac.getStoreId());
        String accountIdStr = StringUtils.nullToEmpty(tac.getTenantId());
        String entityIdStr = StringUtils.nullToEmpty(tac.getEntityId());
        String entityTypeStr = StringUtils.nullToEmpty(tac.getEntityType());
        String poiIdStr = StringUtils.nullToEmpty(tac.getWmPoiId());
        // isAllStore 不为 "0" 时不轮询
        if (!"0".equals(tac.isAllStore())) {
            resetAccountKey();
            return;
        }
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put(Constants.STORE_ID_KEY, storeIdStr);
        queryParams.put(Constants.TENANT_ID_KEY, accountIdStr);
        // Holds the last retry delay in seconds rather than a count, with -1 meaning no retry yet;
        // a fresh counter per call makes each new request start from the initial delay.
        AtomicLong attempts = new AtomicLong(-1L);
        if (printInfoSubscription != null && !printInfoSubscription.isUnsubscribed()) {
            printInfoSubscription.unsubscribe();
        }
        // retryWhen resubscribes to printInfo each time a timer from applyRetry fires, and an
        // error returned by computeRetryDelay ends the retries and reaches onPrintInfoError.
        // Assigning the field does not cancel the old request, which is why the unsubscribe above
        // is needed.
        printInfoSubscription = BundlePlatform.getService(ApiService.class)
                .getApi(Constants.PICK_SELECT_API_URL, Api.class)
                .printInfo(queryParams, new PrintInfoBody(storeIdStr, accountIdStr, storeIdStr, entityIdStr, entityTypeStr, poiIdStr))
                // 失败时按配置延迟重试
                .retryWhen(o -> applyRetry(attempts, o))
                .subscribeOn(Schedulers.io())
                .subscribe(this::onPrintInfo, this::onPrintInfoError);
    }

    /**
     * Runs on the io thread, so it is synchronized like the public entry points. A null result or
     * zero printers ends the attempt with the key cleared.
     */
    private synchronized void onPrintInfo(PrintConfigInfo printConfigInfo) {
        if (printConfigInfo != null && printConfigInfo.blueToothAndDirectPrintersNum > 0) {
            startPolling();
        } else {
            resetAccountKey();
        }
    }

    /**
     * With retry enabled, every failure becomes another delayed attempt, so this is reached once
     * retry is disabled and the original error is passed through.
     */
    private void onPrintInfoError(Throwable e) {
        // 接口失败
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(Constants.SCENE_BIZ_ORDER)
                .setModule(Constants.MODULE_ORDER_POLLING)
                .setEvent(Constants.EVENT_PRINT_INFO_FAIL)
                .setLevel(2)
                .setType(1)
                .setThrowable(e)
                .report();
        // 本次调用结束，不再轮询，等待下次账号切换
        resetAccountKey();
        SaLogger.debugWithThrowable("OrderManager", "printInfo api error", e);
    }

    private Observable applyRetry(AtomicLong attempts, Observable o) {
        return o.flatMap((Func1<Throwable, Observable>) t -> retryOnError(attempts, t));
    }

    private Observable retryOnError(AtomicLong attempts, Throwable t) {
        return computeRetryDelay(t, attempts);
    }

    /**
     * With defaults the delays are 10 s, 40 s, 160 s, then 600 s. The delay is capped at the
     * maximum, so every later retry waits 600 s. There is no retry count limit while
     * retry is enabled.
     */
    private Observable computeRetryDelay(Throwable t, AtomicLong attempts) {
        // Checked on every failure, so turning retry off in the config stops retrying at the next
        // failure.
        if (!BizOrderConfig.getInstance().isRetryEnabled()) {
            return Observable.error(t);
        }
        // 本次需要的延迟（秒） 指数增加
        long lastDelay = attempts.longValue();
        long nextDelay;
        // Example with retryInterval 5, maxRetries 3 and retryTimeout 100: from attempts -1 the
        // delays are 5, 15, 45, then 135 capped to 100, and 100 from then on. Non-positive
        // configured values fall back to 10, 4 and 600.
        if (lastDelay <= 0) {
            nextDelay = BizOrderConfig.getInstance().getRetryInitialDelay();
            if (nextDelay <= 0) {
                nextDelay = 10;
            }
        } else {
            long multiplier = BizOrderConfig.getInstance().getRetryMultiplier();
            nextDelay = lastDelay * (multiplier <= 0 ? 4 : multiplier);
        }
        long maxDelay = BizOrderConfig.getInstance().getRetryMaxDelay();
        nextDelay = Math.min(nextDelay, maxDelay <= 0 ? 600 : maxDelay);
        // Storing the capped delay makes the next multiplication start from the cap, so the delay
        // stays at the maximum.
        attempts.set(nextDelay);
        return Observable.timer(nextDelay, TimeUnit.SECONDS);
    }

    // 重置当前账号信息 供切换使用
    private synchronized void resetAccountKey() {
        currentAccountKey = null;
    }

    private static class INSTANCE_HOLDER {
        private static final OrderManager INSTANCE = new OrderManager();
    }
}
