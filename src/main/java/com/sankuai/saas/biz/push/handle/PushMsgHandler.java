/*
 * Incoming-push handler that checks whether a message matches the logged-in user, tenant and
 * store, runs its operation if it does, and records every outcome with ReportManager. Both receive
 * paths parse a CheckModel through ParserUtils and pass it through a login→tenant→store verifier
 * chain that yields a PushHandleState. They then dispatch to OperationManager on SUCCESS or report
 * the failure code. Redundant messages skip checking and are reported as REDUNDANT. Each pipeline
 * subscribes on PosSchedulers' single scheduler, and its empty error action keeps failures from
 * reaching the caller.
 */
package com.sankuai.saas.biz.push.handle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.push.enumeration.PushHandleState;
import com.sankuai.saas.biz.push.operation.OperationManager;
import com.sankuai.saas.biz.push.operation.PrintMsgHandler;
import com.sankuai.saas.biz.push.operation.PrintV2MsgHandler;
import com.sankuai.saas.biz.push.report.ReportManager;
import com.sankuai.saas.biz.push.util.ParserUtils;
import com.sankuai.saas.biz.push.verify.IVerifiable;
import com.sankuai.saas.biz.push.verify.LoginVerifier;
import com.sankuai.saas.biz.push.verify.StoreVerifier;
import com.sankuai.saas.biz.push.verify.TenantVerifier;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.audio.AudioService;
import com.sankuai.saas.foundation.audio.model.IAudioStreamVolume;
import com.sankuai.saas.foundation.push.handler.IPushMsgHandler;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.foundation.push.util.PushLogUtil;
import com.sankuai.saas.framework.BundlePlatform;

import rx.Emitter;
import rx.Observable;
import rx.functions.Actions;

public final class PushMsgHandler implements IPushMsgHandler {
    /**
     * 执行具体的业务操作
     */
    private void executeOperation(@NonNull final JSONObject jsonObject, @Nullable final PushMessage dpPushMsg, final MessageModel messageModel) {

        // Each emitted result code is logged and reported; an error reports UNKNOWN instead. The
        // empty subscriber actions stop any failure from propagating.
        OperationManager.getInstance().dispatch(jsonObject, dpPushMsg)
                .doOnNext(integer -> reportConsumeResult(jsonObject, dpPushMsg, messageModel, integer))
                .doOnError(throwable -> reportConsumeError(messageModel, throwable))
                .subscribeOn(PosSchedulers.getSingleScheduler())
                .subscribe(Actions.empty(), Actions.empty());
    }

    private static void reportConsumeResult(final JSONObject jsonObject, final PushMessage dpPushMsg, final MessageModel messageModel, final Integer integer) {
        // The Integer is unboxed for the comparison; e.g. 1 gives 成功 and any other code gives 失败.
        // msgId is appended only when the payload contains it.
        String msg = "执行推送命令结果: " + (integer == PushHandleState.SUCCESS ? "成功" : "失败");
        if (jsonObject.containsKey("msgId")) {
            msg = msg + " msgId : " + jsonObject.getString("msgId");
        }

        final AudioService audioService = BundlePlatform.getService(AudioService.class);
        // Volume is sampled for stream 2; when no volume info comes back, the rate is logged as
        // 0.0.
        final IAudioStreamVolume audioStreamVolume = audioService.getAudioStreamVolume(2);
        PushLogUtil.getSharkLocalReportBase("ConsumeResult", msg)
                .putValue("consumeResult", integer)
                .putValue("isSilentMode", audioService.isSilentMode())
                .putValue("volumeRate", audioStreamVolume != null ? audioStreamVolume.getVolumeRate() : 0.0)
                .putValue("operationJObj", jsonObject)
                .putValue("dpPushMsg", dpPushMsg)
                .report();
        // Runs after the local log, so each dispatched result is queued for the server report with
        // its raw code.
        ReportManager.getInstance().addReport(messageModel, integer);
    }

    private static void reportConsumeError(final MessageModel messageModel, Throwable throwable) {
        PushLogUtil.getSharkLocalReportBase("ConsumeResult", "执行推送命令异常").setThrowable(throwable).report();
        // An error carries no code, so it is reported as UNKNOWN (99).
        ReportManager.getInstance().addReport(messageModel, PushHandleState.UNKNOWN);
    }

    /**
     * dp消息
     */
    private void handleDpResult(@NonNull final PushMessage dpPushMsg, final Integer result) {
        final MessageModel messageModel = ParserUtils.parseMessageModelByDpPushMsg(dpPushMsg);
        // Only a passed check runs the operation, on the payload converted from the notify
        // message; any other code, e.g. 101 for not logged in, goes straight to the report.
        if (result == PushHandleState.SUCCESS) {
            executeOperation(ParserUtils.convertNotifyMsg(dpPushMsg), dpPushMsg, messageModel);
        } else {
            ReportManager.getInstance().addReport(messageModel, result);
        }
    }

    private void handleOperationResult(@NonNull final JSONObject jsonObject, final String type, @Nullable final PushMessage dpPushMsg, final Integer result) {
        // The model is built before the branch so the success and failure paths report against the
        // same message.
        final MessageModel messageModel = ParserUtils.parseMessageModelFromJson(jsonObject, type, dpPushMsg);
        if (result == PushHandleState.SUCCESS) {
            executeOperation(jsonObject, dpPushMsg, messageModel);
        } else {
            // 消息过滤未处理掉的消息
            String msg = "SharkPush消息无效: ";
            // Only the three precheck codes get a readable reason; anything else, including
            // UNKNOWN from a precheck exception, is logged as UNKNOWN.
            if (result == PushHandleState.NOT_LOGIN) {
                msg += "未登录";
            } else if (result == PushHandleState.TENANT_NOT_MATCH) {
                msg += "租户不匹配";
            } else if (result == PushHandleState.STORE_NOT_MATCH) {
                msg += "门店不匹配";
            } else {
                msg += "UNKNOWN";
            }
            PushLogUtil.getSharkLocalReportBase("MsgInvalid", msg).putValue("msgContent", jsonObject).report();
            ReportManager.getInstance().addReport(messageModel, result);

            // 打印消息另外处理
            PrintMsgHandler.printFromJson(jsonObject, result);
            // The operation itself is skipped, but the payload and failure code still go to both
            // print handlers.
            PrintV2MsgHandler.dispatch(jsonObject, result);
        }
    }

    @WorkerThread
    @Override
    public void onReceiveDpPushMsg(@NonNull final PushMessage dpPushMsg) {
        // fromCallable defers parsing until subscription on the single scheduler, so a parse
        // exception becomes onError and is dropped by the empty error action, with nothing
        // reported.
        Observable.fromCallable(() -> buildDpCheckModel(dpPushMsg))
                .flatMap(this::precheck)
                .doOnNext(result -> this.handleDpResult(dpPushMsg, result))
                .subscribeOn(PosSchedulers.getSingleScheduler())
                .subscribe(Actions.empty(), Actions.empty());
    }

    @WorkerThread
    @Override
    public void onReceiveOperationMsg(@NonNull final JSONObject msgObj, final String msgStr, @Nullable final PushMessage dpPushMsg) {
        // Same flow as the dp path, except that the raw JSON object is checked and msgStr is
        // passed on as the message type.
        Observable.fromCallable(() -> buildOperationCheckModel(msgObj))
                .flatMap(this::precheck)
                .doOnNext(result -> this.handleOperationResult(msgObj, msgStr, dpPushMsg, result))
                .subscribeOn(PosSchedulers.getSingleScheduler())
                .subscribe(Actions.empty(), Actions.empty());
    }

    @WorkerThread
    @Override
    public void onReceiveRedundantDpPushMsg(@NonNull final PushMessage dpPushMsg) {
        // Redundant messages skip verification and run no operation; they are only reported with
        // code 2.
        final MessageModel messageModel = ParserUtils.parseMessageModelByDpPushMsg(dpPushMsg);
        ReportManager.getInstance().addReport(messageModel, PushHandleState.REDUNDANT);
    }

    @WorkerThread
    @Override
    public void onReceiveRedundantOperationMsg(@NonNull final JSONObject msgObj, final String msgStr, @Nullable final PushMessage dpPushMsg) {
        final MessageModel messageModel = ParserUtils.parseMessageModelFromJson(msgObj, msgStr, dpPushMsg);
        ReportManager.getInstance().addReport(messageModel, PushHandleState.REDUNDANT);
    }

    private static CheckModel buildDpCheckModel(final PushMessage dpPushMsg) throws Exception {
        return ParserUtils.parseCheckModelByDpPushMsg(dpPushMsg);
    }

    private static CheckModel buildOperationCheckModel(final JSONObject msgObj) throws Exception {
        return ParserUtils.parseCheckModelFromJson(msgObj);
    }

    /**
     * 预处理操作（登录，租户，门店校验）
     *
     * @return Observable
     */
    private Observable<Integer> precheck(final CheckModel checkModel) {
        // BUFFER keeps every code the verifier chain emits until downstream consumes it.
        return Observable.create(emitter -> runPrecheck(checkModel, emitter), Emitter.BackpressureMode.BUFFER);

    }

    private static void runPrecheck(final CheckModel checkModel, final Emitter emitter) {
        try {
            final IVerifiable loginVerifier = new LoginVerifier(checkModel);
            final IVerifiable tenantVerifier = new TenantVerifier(checkModel);
            final IVerifiable storeVerifier = new StoreVerifier(checkModel);

            // The links set the order, login first, then tenant, then store; verification enters
            // only through the first link.
            loginVerifier.setNext(tenantVerifier);
            tenantVerifier.setNext(storeVerifier);

            loginVerifier.verify(emitter);
        } catch (final Exception e) {
            SaLogger.debugWithThrowable("PushMsgHandler", "precheck exception", e);
            // On any exception the chain still emits UNKNOWN and completes, so the caller reports
            // a result instead of ending in an error.
            emitter.onNext(PushHandleState.UNKNOWN);
            emitter.onCompleted();
        }
    }
}
