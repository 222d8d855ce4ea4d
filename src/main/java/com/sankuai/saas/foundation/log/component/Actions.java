/*
 * Registers route actions for debugging and page routing; each static method handles one route and
 * answers through the given Subject. The real-time metrics action follows a boolean in weak config
 * storage, the upload action triggers a CodeLogService upload, and matching web URLs are rerouted
 * into the knb container with the raw URI passed as its url query. The handlers that finish at
 * once emit 1 without calling onCompleted.
 */
package com.sankuai.saas.foundation.log.component;

import com.meituan.metrics.Metrics;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.UriBuilder;

import rx.subjects.Subject;

public class Actions {

    @Action(uri = "debug/realTimeMetrics")
    public static void openRealTimeMetrics(RouteMessage message, Subject<Integer, Integer> result) {
        // The flag is read on each call with false as the default, so an unset flag closes the
        // monitor.
        boolean status = BundlePlatform.getService(WeaklyConfigService.class).getBoolean("debug_open_real_time_metrics", false);
        if (status) {
            Metrics.getInstance().openRealTimeMonitor();
        } else {
            Metrics.getInstance().closeRealTimeMonitor();
        }
        result.onNext(1);
    }

    @Action(uri = "log/debug/upload")
    public static void upload(RouteMessage message, Subject<Integer, Integer> result) {
        BundlePlatform.getService(CodeLogService.class).upload();
        result.onNext(1);
    }

    @Action(uriPattern = "^https://ocean\\.example/config//?mobile/index\\.html\\?oceanId=.+$")
    public static void verifyLxReport(RouteMessage routeMessage, Subject<Integer, Integer> result) {
        // 在 knb 容器中打开该页面
        UriBuilder uriBuilder = UriBuilder.create()
                .setHost("knb")
                .addQuery("url", routeMessage.getRawUri());
        // Subscribing result to the nested route forwards that route's values, completion and
        // errors as this action's result.
        BundlePlatform.routeObservable(routeMessage.getContext(), uriBuilder.build()).subscribe(result);
    }

    @Action(uri = "code/debug/switchEnableUpload")
    public static void switchEnableUpload(RouteMessage message, Subject<Integer, Integer> result) {
        result.onNext(1);
    }
}
