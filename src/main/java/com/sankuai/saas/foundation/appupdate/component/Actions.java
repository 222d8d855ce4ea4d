/*
 * Binds a debug route under the appupdate URI that shows a short toast and emits 1 to the caller's
 * result subject. It changes no setting itself.
 */
package com.sankuai.saas.foundation.appupdate.component;

import com.sankuai.saas.common.util.ui.ToastUtils;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;

import rx.subjects.Subject;

public class Actions {

    @Action(uri = "appupdate/debug/switchEvaEnvironment")
    public static void switchEvaEnvironment(RouteMessage message, Subject<Integer, Integer> result) {
        ToastUtils.showShortToast("请杀死进程重启App");
        result.onNext(1);
    }
}
