/*
 * Sends business logs to a remote report API in three ways: report() queues a log for batching,
 * reportImmediately() posts one log at once, and reportAppUserInfo() posts user info. Each path
 * first checks the enable switch from BusinessLogConfig and writes the JSON to the local log. On a
 * request failure it files a code-log message instead of retrying. The single instance reads the
 * batch window and size only once, when it is built.
 */
package com.sankuai.saas.foundation.log.businesslog;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dianping.networklog.Logan;
import com.sankuai.saas.common.util.DateUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.TraceType;
import com.sankuai.saas.foundation.log.businesslog.api.BusinessLogApi;
import com.sankuai.saas.foundation.log.businesslog.model.BusinessLog;
import com.sankuai.saas.foundation.log.businesslog.model.BusinessLogGroup;
import com.sankuai.saas.foundation.log.businesslog.utils.BusinessUtils;
import com.sankuai.saas.foundation.log.model.BusinessAppUserInfo;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class BusinessLogManager {

    private static final String LOG_PREFIX = "【业务日志】";
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Entry point of the batching pipeline: every report() call pushes here, and the subscription
     * built in the constructor drains it.
     */
    PublishSubject<BusinessLog> logSubject;

    public BusinessLogManager() {
        logSubject = PublishSubject.create();
        // Emits a list when the window elapses or the count is reached, whichever comes first;
        // with a count of 100 and a 5-minute window, 100 quick logs flush at once while 3 logs
        // wait for the window to end. Timer ticks with no logs yield empty lists, which the filter
        // drops so no empty batch is posted. Both values are read once here, so
        // BusinessLogConfig.init() must run before the first getInstance() call to take effect.
        logSubject.buffer(BusinessLogConfig.getInstance().getReportTimesPanMinutes(), TimeUnit.MINUTES, BusinessLogConfig.getInstance().getMaxReportCount())
                  .filter(list -> !list.isEmpty())
                  .doOnNext(this::reportGroupLogs)
                  .subscribeOn(Schedulers.io())
                  .subscribe(list -> {
                        },
                        e -> {
                            // Only errors of the batching chain land here. An error ends this
                            // subscription, so logs pushed afterwards are no longer sent in
                            // batches. Failures of each batch request are handled in
                            // reportGroupLogs.
                            BundlePlatform.getService(CodeLogService.class).obtainMessage()
                                          .setScene(Constants.LOG_SCENE)
                                          .setModule(Constants.LOG_MODULE_GROUP_POLLING)
                                          .setEvent(Constants.LOG_MODULE_GROUP_POLLING_FAIL)
                                          .setLevel(2)
                                          .setType(TraceType.REPORT_TYPE_PAGE)
                                          .setThrowable(e)
                                          .report();

                            SaLogger.errorWithThrowable("BusinessLogManager", "buffer error", e);
                        });
    }


    private static class INSTANCE_HOLDER {
        /**
         * Built on the first getInstance() call; construction also starts the batching
         * subscription.
         */
        private static final BusinessLogManager instance = new BusinessLogManager();
    }

    public static BusinessLogManager getInstance() {
        return INSTANCE_HOLDER.instance;
    }

    private void appendCommonExtra(BusinessLog businessLog) {
        // Adds the app name, version and a formatted current time to each log before it is written
        // or sent.
        businessLog.addExtra("application", "android_order");
        businessLog.addExtra("version", SaContext.getEffectiveVersionName());
        businessLog.addExtra("report_time", DateUtils.formatMillis(DATE_FORMAT_PATTERN, new Date().getTime()));
    }

    /**
     * 延迟上报
     */
    public void report(BusinessLog businessLog) {
        if (businessLog == null) {
            return;
        }

        if (!BusinessLogConfig.getInstance().enableReport()) {
            return;
        }

        appendCommonExtra(businessLog);
        // Cleared before the log is queued, so the batched copy goes out without it;
        // reportImmediately does not clear it.
        businessLog.service = null; // 延迟上报清空 service 字段

        // The local copy is written before queuing, so it exists even if the batch request later
        // fails.
        Logan.w(LOG_PREFIX + JSON.toJSONString(businessLog), 3);
        logSubject.onNext(businessLog);
    }

    /**
     * 上报用户信息
     */
    public void reportAppUserInfo(BusinessAppUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        if (!BusinessLogConfig.getInstance().enableReport()) {
            return;
        }

        // All four ids are required; if any is null or empty, nothing is logged or sent.
        if (TextUtils.isEmpty(userInfo.storeId)
            || TextUtils.isEmpty(userInfo.tenantId)
            || TextUtils.isEmpty(userInfo.printerPuid)
            || TextUtils.isEmpty(userInfo.clientGuid)) {
            return;
        }

        Logan.w(LOG_PREFIX + JSON.toJSONString(userInfo), 3);

        // The request runs on an io thread, and a failure is only recorded as a code-log message,
        // with no retry.
        BundlePlatform.getService(ApiService.class).getApi(BusinessUtils.getReportDomain(), BusinessLogApi.class)
                      .updateAppInfo(userInfo)
                      .subscribeOn(Schedulers.io())
                      .subscribe(response -> {
                      }, throwable -> {
                          BundlePlatform.getService(CodeLogService.class).obtainMessage()
                                        .setScene(Constants.LOG_SCENE)
                                        .setModule(Constants.LOG_MODULE_APP_USER_INFO)
                                        .setEvent(Constants.LOG_MODULE_APP_USER_INFO_FAIL)
                                        .setLevel(2)
                                        .setType(TraceType.REPORT_TYPE_PAGE)
                                        .setThrowable(throwable)
                                        .report();
                      });
    }

    /**
     * 立即上报
     */
    public void reportImmediately(BusinessLog businessLog) {
        if (businessLog == null) {
            return;
        }

        if (!BusinessLogConfig.getInstance().enableReport()) {
            return;
        }

        // Unlike report(), the service field is kept, and the log goes out as a query map in its
        // own request.
        appendCommonExtra(businessLog);

        Logan.w(LOG_PREFIX + JSON.toJSONString(businessLog), 3);

        BundlePlatform.getService(ApiService.class).getApi(BusinessUtils.getReportDomain(), BusinessLogApi.class)
                      .report(businessLog.toQueryMap())
                      .subscribeOn(Schedulers.io())
                      .subscribe(response -> {
                      }, throwable -> {
                          BundlePlatform.getService(CodeLogService.class).obtainMessage()
                                        .setScene(Constants.LOG_SCENE)
                                        .setModule(Constants.LOG_MODULE_REPORT)
                                        .setEvent(Constants.LOG_EVENT_REPORT_API_FAIL)
                                        .setLevel(2)
                                        .setType(TraceType.REPORT_TYPE_PAGE)
                                        .setThrowable(throwable)
                                        .report();
                      });
    }

    /**
     * Called for each non-empty batch and posts the whole list as one group. A failure is recorded
     * both as a code-log message and as an error log, and the batch is not retried.
     */
    private void reportGroupLogs(List<BusinessLog> logs) {
        BundlePlatform.getService(ApiService.class).getApi(BusinessUtils.getReportDomain(), BusinessLogApi.class)
                      .report(new BusinessLogGroup(logs))
                      .subscribeOn(Schedulers.io())
                      .subscribe(response -> {
                      }, throwable -> {
                          BundlePlatform.getService(CodeLogService.class).obtainMessage()
                                        .setScene(Constants.LOG_SCENE)
                                        .setModule(Constants.LOG_MODULE_REPORT_GROUP)
                                        .setEvent(Constants.LOG_EVENT_REPORT_GROUP_FAIL)
                                        .setLevel(2)
                                        .setType(TraceType.REPORT_TYPE_PAGE)
                                        .setThrowable(throwable)
                                        .report();

                          SaLogger.errorWithThrowable("BusinessLogManager", "reportLogGroup api error", throwable);
                      });
    }
}
