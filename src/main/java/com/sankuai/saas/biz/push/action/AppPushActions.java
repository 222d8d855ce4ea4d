/*
 * Route action for push/removeReportCache. It hands the clearing of stored reports to
 * HandlerSchedulers and then emits 1, without reporting whether the clear succeeded.
 */
package com.sankuai.saas.biz.push.action;

import com.sankuai.saas.biz.push.report.ReportStorageManager;
import com.sankuai.saas.common.util.scheduler.HandlerSchedulers;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;

import rx.subjects.Subject;

public class AppPushActions {
    @Action(uri = "push/removeReportCache")
    public static void removeReportCache(RouteMessage routeMessage, Subject<Integer, Integer> subject) {
        HandlerSchedulers.getInstance().post(2, AppPushActions::clearReportStorage);

        subject.onNext(1);
    }

    private static void clearReportStorage() {
        ReportStorageManager.getInstance().clearAll();
    }
}
