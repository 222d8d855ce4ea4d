/*
 * Debug route action that, in beta builds only, refreshes Horn and resets every biz type in
 * Constants.bizTypes, then always answers the callback with 1.
 */
package com.sankuai.saas.foundation.horn.component;

import android.widget.Toast;

import com.meituan.android.common.horn.HornHook;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.horn.Constants;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;

import rx.subjects.Subject;

public class Actions {
    @Action(uri = "horn/debug/switchHornEnvironment")
    public static void switchHornEnvironment(RouteMessage message, Subject<Integer, Integer> callback) {
        // Outside beta builds nothing is refreshed or reset, but the callback still receives 1, so
        // the route always gets a reply.
        if (SaContext.isBeta()) {
            HornHook.refresh(true, true);
            for (String bizType : Constants.bizTypes) {
                BundlePlatform.getService(HornService.class).reset(bizType);
            }
            // The toast tells the user to restart the process after switching.
            Toast.makeText(SaContext.getContext(), "切换成功，请重启进程", Toast.LENGTH_SHORT).show();
        }
        callback.onNext(1);
    }
}
