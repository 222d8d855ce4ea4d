/*
 * Batches push message acknowledgements and posts them to the ack endpoint. addReport turns a
 * MessageModel into a ReportModel and feeds it into a PublishSubject. startReporting subscribes
 * once, groups items into a list whenever five seconds pass without a new one, and sends each list
 * as one POST through ApiService. Errors are logged through CodeLogService rather than rethrown.
 * Reports added while no subscription is active are dropped.
 */
package com.sankuai.saas.biz.push.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.push.handle.MessageModel;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.network.model.Request;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class ReportManager {

    /**
     * Holder-class singleton: the JVM creates INSTANCE once, on first call, without explicit
     * locking.
     */
    public static ReportManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    private ReportManager() {
        //noop
    }

    private final PublishSubject<ReportModel> reportSubject = PublishSubject.create();
    private boolean subscribed = false;
    private static final String ACK_URL = "https://push.example/common/message/accountMessage/batchPushAck";
    private Subscription subscription;

    /**
     * Only the source, message id and serial number of each model go into the body, as pushType,
     * eventId and subTaskId; resultCode is always 0.
     */
    private Map<String, Object> buildBatchParams(List<ReportModel> models) {
        Map<String, Object> params = new HashMap<>();
        JSONArray msgList = new JSONArray();
        for (ReportModel model : models) {
            JSONObject item = new JSONObject();
            item.put("pushType", model.getSource());
            item.put("eventId", model.getMsgId());
            item.put("subTaskId", model.getSerialNum());
            msgList.add(item);
        }
        params.put("messages", msgList);
        params.put("resultCode", 0);
        return params;
    }

    private Request buildRequest(List<ReportModel> reportModelList) throws Exception {
        return new Request.Builder()
                .setMethod("POST")
                .setUrl(ACK_URL)
                .setParams(buildBatchParams(reportModelList))
                .build();
    }

    private Observable<String> sendReports(List<ReportModel> reportModelList) {
        // fromCallable turns a buildRequest failure into a stream error. onErrorResumeNext then
        // ends that batch empty instead of terminating the outer subscription, so later batches
        // are still sent.
        return Observable.fromCallable(() -> buildRequest(reportModelList))
                .flatMap(ReportManager::sendRequest2)
                .onErrorResumeNext(this::handleRequestError);
    }

    private static Observable<String> sendRequest2(Request request) {
        return BundlePlatform.getService(ApiService.class).sendRequest(request);
    }

    private Observable<String> handleRequestError(Throwable throwable) {
        reportFailure(throwable);
        return Observable.empty();
    }

    private Observable<String> handleSubscribeError(Throwable throwable) {
        reportFailure(throwable);
        return Observable.empty();
    }

    private void handleReportResponse(String resp) {
        // Any response that isSuccessResponse does not rate 1 is logged as a failure with no
        // throwable.
        if (ReportUtils.isSuccessResponse(JsonParser.parseJsonObject(resp), null) != 1) {
            reportFailure(null);
        }
    }

    private void reportFailure(Throwable throwable) {
        BundlePlatform.getService(CodeLogService.class).obtainMessage()
                .setScene("push")
                .setModule("report")
                .setEvent("received_report_fail")
                .setThrowable(throwable)
                .setLevel(2)
                .setType(1)
                .report();
    }

    public void addReport(MessageModel model, int state) {
        // A message without an id is never acknowledged.
        if (!model.hasMsgId()) {
            return;
        }
        ReportModel reportModel = new ReportModel(model);
        reportModel.setHandleState(state);
        reportModel.fillChannelId();
        // For example, source "p", id 12 and type 3 give the id "p_12_3".
        reportModel.setReportId(model.getSource() + "_"
                + model.getMsgId() + "_"
                + model.getType());
        reportSubject.onNext(reportModel);
    }

    public void startReporting() {
        if (subscribed) {
            return;
        }
        //消息上报等待防抖动时间
        Observable<List<ReportModel>> addReportFlow = reportSubject
                .buffer(reportSubject.debounce(5, TimeUnit.SECONDS));
        // Reports arriving at 0 s, 2 s and 4 s form one list, emitted at about 9 s. After
        // handleSubscribeError turns an upstream error into completion, subscribed stays true, so
        // only stopReporting followed by startReporting resumes sending.
        subscription = addReportFlow.flatMap(this::sendReports)
                .onErrorResumeNext(this::handleSubscribeError)
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleReportResponse, this::reportFailure);
        subscribed = true;
    }

    public void stopReporting() {
        // Clearing the flag lets a later startReporting subscribe again.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscribed = false;
    }

    /**
     * Does nothing; ReportSyncTask calls it during data sync.
     */
    public void sync() {
        //noop
    }

    private static class InnerHolder {
        private static final ReportManager INSTANCE = new ReportManager();
    }
}
