/*
 * Shared delivery layer for device scan services: vendor subclasses feed decoded barcodes or
 * failures into onScanSuccess and onScanFailed, which fan out to two callback sets. Sequential
 * callbacks are keyed by a token from putSeqCallbacks, stay registered across scans and leave only
 * through stopScanSequential or deinit. One-shot callbacks are queued by addCallbacks with a
 * deadline five seconds ahead. They are removed when they receive a result, a failure or, through
 * removeTimeOutCallback, a timeout. Both collections are concurrent types, so receivers and scan
 * requests may touch them from different threads.
 */
package com.sankuai.saas.foundation.pdascancode.pda;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.CallSuper;

import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.LogHornConfig;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.scancode.PDAScanCodeService;
import com.sankuai.saas.foundation.scancode.callback.PDAScanCallback;
import com.sankuai.saas.foundation.scancode.model.ScanResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BasePDAScanCodeServiceImpl implements PDAScanCodeService, OnScanBarcodeReceiver {
    /**
     * Static, so tokens are unique across every subclass instance; incrementAndGet from 0 makes
     * the first token 1.
     */
    static final AtomicInteger TOKEN_GENERATOR = new AtomicInteger(0);
    final Map<Integer, PDAScanCallback> seqCallbacks = new ConcurrentHashMap<>();
    /**
     * Each pair holds an absolute deadline in epoch milliseconds and the one-shot callback waiting
     * for a result by then.
     */
    final List<Pair<Long, PDAScanCallback>> callbacks = new CopyOnWriteArrayList<>();

    private IMessage obtainScannerLog() {
        long threadId = Thread.currentThread().getId();
        return CodeLogger.obtainMessage().setScene("app")
                .setModule("ScanCode")
                .setLevel(2)
                .setType(0)
                .putValue("threadId", threadId);
    }

    @CallSuper
    public void deinit() {
        // Drops both callback sets without notifying them, so pending one-shot callbacks receive
        // neither a result nor a failure.
        seqCallbacks.clear();
        callbacks.clear();
    }

    /**
     * <p>
     * Log Point: 扫码服务 - 扫码结果
     * event: onReceivePDAScanResult
     * "result": 扫码结果
     * "errorCode": 错误码
     * "msg": 信息
     * "preCallBackSize": 扫码回调size
     * "padScanImpl": 扫码实现子类名，用于区分不同厂商
     * </p>
     *
     * @param result        扫码结果
     * @param errorCode     错误码
     * @param msg           信息
     * @param preCallBackSize 扫码回调size
     */
    public void logPDAScanResult(String result, int errorCode, String msg, int preCallBackSize) {
        // Reports only when the detailed scanner log switch is on; padScanImpl records the
        // concrete subclass name so vendors can be told apart.
        if (LogHornConfig.isScannerDetailLogEnabled()) {
            obtainScannerLog()
                    .setEvent("onReceivePDAScanResult")
                    .putValue("result", result)
                    .putValue("errorCode", errorCode)
                    .putValue("msg", msg)
                    .putValue("preCallBackSize", preCallBackSize)
                    .putValue("padScanImpl", this.getClass().getName())
                    .setTitle("【PDA扫码】扫码结果 - 收到PDA扫码结果")
                    .report();
        }
    }

    /**
     * <p>
     * Log Point: 扫码服务 -  开启扫码
     * event: startScanSequential
     * "token": 开启扫码token
     * </p>
     *
     * @param token 开启扫码token
     */
    protected void logStartScan(int token) {
        if (LogHornConfig.isScannerDetailLogEnabled()) {
            obtainScannerLog()
                    .setEvent("startScanSequential")
                    .putValue("token", token)
                    .setTitle("【PDA扫码】扫码请求 - 开启扫码")
                    .report();
        }
    }

    @Override
    public void onScanFailed() {
        int errorCode = -1;
        String msg = "扫描出错";

        // Logs the count of one-shot callbacks before they are drained; sequential callbacks are
        // not told about failures.
        logPDAScanResult("", errorCode, msg, callbacks.size());

        // 异步返回的fail回调
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            Pair<Long, PDAScanCallback> pair = callbacks.remove(i);
            pair.second.onScanFail(errorCode, msg);
        }
    }

    @Override
    public void onScanSuccess(String content, int codeType, String codeTypeStr) {
        ScanResult.Builder builder = new ScanResult.Builder();
        builder.setCode(content);
        builder.setCodeType(codeType);
        if (!TextUtils.isEmpty(codeTypeStr)) {
            builder.setCodeTypeStr(codeTypeStr);
        }

        ScanResult scanResult = builder.build();
        // 同步返回的扫码结果
        for (PDAScanCallback scanCallback : seqCallbacks.values()) {
            // Sequential callbacks are notified but left in the map, so they keep receiving every
            // later scan.
            scanCallback.onScanResult(scanResult);
        }
        logPDAScanResult(content, 0, "扫描成功", callbacks.size());

        // 异步返回的正确回调
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            Pair<Long, PDAScanCallback> pair = callbacks.remove(i);
            pair.second.onScanResult(scanResult);
        }
    }

    /**
     * 同步扫码
     * @param scanCallback 扫码结果回调
     * @return token 非0 token，大于0
     */
    protected int putSeqCallbacks(PDAScanCallback scanCallback) {
        int token = TOKEN_GENERATOR.incrementAndGet();
        seqCallbacks.put(token, scanCallback);
        return token;
    }

    /**
     * 5s内扫码结果扫描超时返回
     */
    protected void removeTimeOutCallback() {
        long nowTime = System.currentTimeMillis();
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            Pair<Long, PDAScanCallback> pair = callbacks.get(i);
            // A deadline equal to now counts as expired. For example, a callback added at 1000 has
            // deadline 6000, fails with a timeout on any sweep at 6000 or later, and stays queued
            // on earlier sweeps.
            if (pair.first <= nowTime) {
                Pair<Long, PDAScanCallback> timeOutPair = callbacks.remove(i);
                timeOutPair.second.onScanFail(-1, "扫描超时");
            }
        }
    }

    /**
     * 异步添加5s超时结果
     * @param scanCallback 扫码结果回调
     */
    protected void addCallbacks(PDAScanCallback scanCallback) {
        // The deadline is fixed when the callback is queued, but expiry happens only when a
        // subclass later schedules removeTimeOutCallback.
        callbacks.add(Pair.create(System.currentTimeMillis() + 5 * 1000L, scanCallback));
    }

    /**
     * 在异步扫码 callback中增加5s超时，判断是否为空
     *
     * @return 当前是否有异步结果等待返回
     */
    protected boolean callbacksIsNotEmpty() {
        return CollectionUtils.isNotEmpty(callbacks);
    }

    @CallSuper
    @Override
    public void stopScanSequential(int token) {
        // Removing an unknown or already stopped token changes nothing.
        seqCallbacks.remove(token);
    }
}
