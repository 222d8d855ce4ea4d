/*
 * Route actions for the app bundle. Each one emits a status code on the callback subject or
 * forwards the results of a nested route. doKNBOutside opens the url parameter of an outside/knb
 * URI. doOutside rebuilds the target parameter of an outside URI, adds the remaining query
 * parameters, and for the /push path adds account and version checks before routing.
 */
package com.sankuai.saas.store.commonapp.bundle.app;

import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.saas.common.util.collection.CollectionUtils;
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


    @Action(uri = "app/emptyAction")
    public static void emptyAction(RouteMessage routeMessage, Subject<Integer, Integer> callback) {
        // Completes at once by emitting 1.
        callback.onNext(1);
    }


    @Action(priority = 6, uriPattern = "^[a-z_-]+://outside/knb(/.+)*\\?[^?]+$")
    public static void doKNBOutside(RouteMessage message, Subject<Integer, Integer> callback) {
        String targetUrl = (String) message.getParams().get("url");
        if (TextUtils.isEmpty(targetUrl)) {
            callback.onNext(2);
        } else {
            // Results of the nested route go straight to this action's callback.
            BundlePlatform.route(message.getContext(), targetUrl).subscribe(callback);
        }
    }

    @Action(uriPattern = "^[a-z_-]+://outside(/.+)*\\?[^?]+$")
    public static void doOutside(RouteMessage message, Subject<Integer, Integer> callback) {
        // Copied so the removals below do not change the message's own map.
        Map<String, String> params = new HashMap<>(message.getParams());

        //解析出target中的路由和参数
        String target = params.remove("target");
        if (TextUtils.isEmpty(target)) {
            callback.onNext(6);
            return;
        }
        final UriBuilder outsideUriBuilder = UriBuilder.from(target);
        Set<String> parameterNames = CollectionUtils.nullToEmpty(Uri.parse(target).getQueryParameterNames());
        for (String parameterName : parameterNames) {
            params.remove(parameterName);
        }

        //剩余的参数追加到target
        Set<String> paramKeys = params.keySet();
        for (String key : paramKeys) {
            String value = params.get(key);
            // Entries with an empty key or value are skipped, not appended.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            outsideUriBuilder.appendQueryParameter(key, value);
        }

        // Links on the /push path get __adjustStack=true and five pre-actions, added in this
        // order: login, tenant, store, version name and home check.
        if (TextUtils.equals(message.getPath(), "/push")) {
            outsideUriBuilder
                    .appendQueryParameter("__adjustStack", Boolean.TRUE.toString())
                    .addPreAction("account/checkAndLogin")
                    .addPreAction("account/checkTenant")
                    .addPreAction("account/checkStore")
                    .addPreAction("appevent/checkVersionName")
                    .addPreAction("app/checkHomeVc");
        }

        BundlePlatform.route(message.getContext(), outsideUriBuilder.build())
                .subscribe(callback);
    }

}
