/*
 * Routes push-related action URIs to the push services. Each static method looks up PushService or
 * SharkPushService through BundlePlatform on every call, does its work only if its guards pass,
 * and then emits 1 on outputSubject no matter which branches ran. Work on the ordinary push token
 * needs Constants.DP_PUSH_ENABLE. The debug actions also need a beta build.
 */
package com.sankuai.saas.foundation.push.component;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.ui.ToastUtils;
import com.sankuai.saas.foundation.push.Constants;
import com.sankuai.saas.foundation.push.PushService;
import com.sankuai.saas.foundation.push.SharkPushService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;

import rx.subjects.Subject;

public class Actions {

    @Action(uri = "push/report")
    public static void reportPush(RouteMessage routeMessage, Subject<Integer, Integer> outputSubject) {
        // Only the token report depends on the push flag. The Shark UUID report on the next line
        // runs even when DP push is disabled.
        if (Constants.DP_PUSH_ENABLE) {
            BundlePlatform.getService(PushService.class).reportPushToken(true);
        }
        BundlePlatform.getService(SharkPushService.class).reportSharkPushUuid(true);
        // The single emitted 1 is the caller's only completion signal. It says nothing about
        // whether either report was started.
        outputSubject.onNext(1);
    }

    @Action(uri = "push/debug/copyPushToken")
    public static void copyPushToken(RouteMessage routeMessage, Subject<Integer, Integer> outputSubject) {
        // Both a beta build and the DP push flag are required. Otherwise nothing is copied, but
        // the action still completes with 1.
        if (SaContext.isBeta() && Constants.DP_PUSH_ENABLE) {
            String pushToken = BundlePlatform.getService(PushService.class).getPushToken();
            SaLogger.debug("app", "PushToken-->" + pushToken);
            ClipboardManager clipboard = (ClipboardManager) SaContext.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // getSystemService can return null. In that case no clip is set and no toast is shown,
            // but the action still emits 1 below.
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("text", pushToken);
                clipboard.setPrimaryClip(clip);
                ToastUtils.showShortToast("PushToken已复制到粘贴板中");
            }
        }
        outputSubject.onNext(1);
    }

    @Action(uri = "push/debug/switchPushEnvironment")
    public static void switchPushEnvironment(RouteMessage routeMessage, Subject<Integer, Integer> outputSubject) {
        if (SaContext.isBeta() && Constants.DP_PUSH_ENABLE) {
            BundlePlatform.getService(PushService.class).restartNotificationPush();
        }
        outputSubject.onNext(1);
    }

    @Action(uri = "push/debug/switchSharkEnvironment")
    public static void switchSharkEnvironment(RouteMessage routeMessage, Subject<Integer, Integer> outputSubject) {
        // Only a beta build is required, not the DP push flag, because Shark push is handled apart
        // from that flag, as in reportPush.
        if (SaContext.isBeta()) {
            BundlePlatform.getService(SharkPushService.class).restartSharkPush();
        }
        outputSubject.onNext(1);
    }

}
