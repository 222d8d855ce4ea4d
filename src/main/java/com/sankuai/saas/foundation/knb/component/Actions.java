/*
 * Route actions that open KNB web pages, or adjust KNB in debug mode. Each action reports through
 * the given Subject: 1 when it succeeds, 2 when an activity launch fails, and 5 from routeToDebug
 * outside debug mode. routeToKNB handles custom-scheme knb URIs, and routeToKNBFallback opens
 * plain http or https links in KNBActivity.
 */
package com.sankuai.saas.foundation.knb.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.knb.ui.KNBActivity;
import com.sankuai.saas.foundation.knb.ui.RotationAdaptiveKNBActivity;
import com.sankuai.saas.foundation.knb.util.Utils;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.RouteUtils;

import java.util.List;

import rx.Observable;
import rx.subjects.Subject;

public final class Actions {

    @Action(uri = "knb/debug/addWhiteList")
    public static void addKnbWhiteList(RouteMessage routeMessage, Subject<Integer, Integer> subject) {
        // The host is added only when SaContext.isDebugMode() is true, the host is non-empty and it is not
        // already listed. It goes into the list object returned by getStringListConfig.
        if (SaContext.isDebugMode()) {
            List<String> stringListConfig = KNBConfig.getStringListConfig("access_white", KNBConfig.DEFAULT_WHITE_LIST);
            String str = routeMessage.getParams().get("debug_knb_host");
            if (stringListConfig != null && !TextUtils.isEmpty(str) && !stringListConfig.contains(str)) {
                stringListConfig.add(str);
            }
        }
        // Reports 1 whether or not a host was added.
        subject.onNext(1);
    }

    @Action(uri = "debug/knb_connect")
    public static void routeToDebug(RouteMessage routeMessage, Subject<Integer, Integer> subject) {
        // When SaContext.isDebugMode() is false, reports 5 and completes without opening a page.
        if (!SaContext.isDebugMode()) {
            subject.onNext(5);
            subject.onCompleted();
            return;
        }
        // The launch runs inside fromCallable, so an exception it throws reaches the subject as an
        // error; true from the launch maps to 1 and false to 2.
        Observable.fromCallable(() -> {
            String host = routeMessage.getParams().get("debug_knb_host");
            String port = routeMessage.getParams().get("debug_knb_port");
            // Example: host devbox and port 9000 give the url devbox:9000, which is put on the
            // message built from routeMessage.toBuilder().
            RouteMessage.Builder builder = routeMessage.toBuilder();
            return Boolean.valueOf(RouteUtils.launchActivityWithMessage(KNBActivity.class, builder.putParam("url", host + ":" + port).build()));
        }).map(b -> b ? 1 : 2).subscribe(subject);
    }

    @Action(uriPattern = "^[a-z]+://knb\\?[^?]+$")
    public static void routeToKNB(RouteMessage routeMessage, Subject<Integer, Integer> subject) {
        // Utils decides from the message whether the rotation-adaptive activity is used; otherwise
        // KNBActivity opens the page.
        Class cls = Utils.isUseRotationAdaptiveKNBActivity(routeMessage) ? RotationAdaptiveKNBActivity.class : KNBActivity.class;
        Observable.fromCallable(() -> RouteUtils.launchActivityWithMessage(cls, routeMessage)).map(b -> b ? 1 : 2).subscribe(subject);
    }

    /**
     * Takes http and https links. The last character must come from the narrower class, so a link
     * ending in '.', '?' or ',' does not match. At least two characters must follow ://.
     */
    @Action(priority = 1, uriPattern = "^https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]$")
    public static void routeToKNBFallback(RouteMessage routeMessage, Subject<Integer, Integer> subject) {
        Intent intent = new Intent(routeMessage.getContext(), KNBActivity.class);
        if (!(routeMessage.getContext() instanceof Activity)) {
            // Android requires a new task when the starting context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        // The full raw URI, not a parsed part of it, is passed as the url extra.
        bundle.putString("url", routeMessage.getRawUri());
        intent.putExtras(bundle);
        try {
            // startActivityForResult is used only when the request code is 0 or more and the
            // context is an Activity. For example, request code -1, or an Application context,
            // falls back to startActivity.
            if (routeMessage.getRequestCode() <= -1 || !(routeMessage.getContext() instanceof Activity)) {
                routeMessage.getContext().startActivity(intent);
            } else {
                ((Activity) routeMessage.getContext()).startActivityForResult(intent, routeMessage.getRequestCode());
            }
            subject.onNext(1);
        } catch (Exception e) {
            SaLogger.errorWithThrowable("Actions", "routeToKNBFallback exception", e);
            subject.onNext(2);
        }
    }
}
