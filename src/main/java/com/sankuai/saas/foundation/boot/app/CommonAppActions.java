/*
 * Route actions for outside entry URIs plus a local dev and an empty route. Each method is bound
 * by its @Action pattern or uri, reads the RouteMessage and reports an integer status through the
 * result subject, either directly or by handing the subject to a nested
 * BundlePlatform.routeObservable call. doOutside rebuilds a target URI from the message
 * parameters; for the /push path it also adds stack adjustment and a chain of route conditions
 * before routing.
 */
package com.sankuai.saas.foundation.boot.app;

import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.mrn.debug.MRNDebugUtils;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.UriBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import rx.subjects.Subject;

public final class CommonAppActions {
    private static final String TAG = "CommonAppActions";

    /**
     * Any outside/knb URI with a query also matches doOutside's pattern, and the explicit priority
     * is what sets the two apart; this one routes straight to the url parameter and emits 2 when
     * it is missing.
     */
    @Action(uriPattern = "^[a-z_-]+://outside/knb(/.+)*\\?[^?]+$", priority = 6)
    public static void doKNBOutside(final RouteMessage message, final Subject<Integer, Integer> result) {
        String url = message.getParams().get("url");
        if (TextUtils.isEmpty(url)) {
            result.onNext(2);
        } else {
            BundlePlatform.routeObservable(message.getContext(), url)
                    .subscribe(result);
        }
    }

    @Action(uriPattern = "^[a-z_-]+://outside(/.+)*\\?[^?]+$")
    public static void doOutside(final RouteMessage message, final Subject<Integer, Integer> result) {
        // Copied because entries are removed below, which leaves the message's own map unchanged.
        Map<String, String> params = new HashMap<>(message.getParams());

        String target = params.remove("target");
        if (TextUtils.isEmpty(target)) {
            result.onNext(6);
            return;
        }

        UriBuilder uriBuilder = UriBuilder.parse(target);

        Set<String> qps = CollectionUtils.emptyIfNull(Uri.parse(target).getQueryParameterNames());
        for (String key : qps) {
            params.remove(key);
        }

        String v;
        for (String k : params.keySet()) {
            v = params.get(k);
            // Entries with an empty key or an empty value are skipped.
            if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                uriBuilder.addQuery(k, v);
            }
        }

        // Only the /push path adds __adjustStack=true, which lets mrn targets match
        // MRNActions.routeByOutside, followed by the conditions from account/checkAndLogin through
        // app/checkHomeVc in this order.
        if (TextUtils.equals(message.getPath(), "/push")) {
            uriBuilder.addQuery("__adjustStack", Boolean.TRUE.toString())
                    .addCondition("account/checkAndLogin")
                    .addCondition("account/checkTenant")
                    .addCondition("account/checkStore")
                    .addCondition("appevent/checkVersionName")
                    .addCondition("app/checkHomeVc");
        }

        BundlePlatform.routeObservable(message.getContext(), uriBuilder.build())
                .subscribe(result);
    }

    @Action(uriPattern = "^[a-z_-]+://outside/mrn_local_dev$")
    public static void doMRNLocalDev(final RouteMessage message, final Subject<Integer, Integer> result) {
        // Outside beta builds this emits 5 and completes without opening anything.
        if (!SaContext.isBeta()) {
            result.onNext(5);
            result.onCompleted();
            return;
        }

        try {
            // Opens an MRN page from a fixed local address; any exception is logged and reported
            // as 2.
            MRNDebugUtils.jumpByUrl(message.getContext(), "127.0.0.1:8081", null);
            result.onNext(1);
        } catch (Exception e) {
            SaLogger.errorWithThrowable(TAG, "doMRNLocalDev failed", e);
            result.onNext(2);
        }
    }

    @Action(uri = "app/emptyAction")
    public static void emptyAction(RouteMessage msg, Subject<Integer, Integer> result) {
        result.onNext(1);
    }
}
