/*
 * Exposes Robust debugging and patch operations as routed actions, one static handler per uri,
 * each doing its work synchronously and then emitting one result code on the supplied subject.
 * Patch loading, hash override and environment switch always emit 1, while the two activity
 * launchers emit 1 or 2 depending on the launch result.
 */
package com.sankuai.saas.foundation.robust.component;

import com.meituan.robust.assistant.HostConfig;
import com.meituan.robust.dev.PatchListActivity;
import com.meituan.robust.dev.RobustDevConfigActivity;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.ui.ToastUtils;
import com.sankuai.saas.foundation.robust.util.HookUtils;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.RouteUtils;

import rx.subjects.Subject;

public class Actions {

    @Action(uri = "robust/loadPatch")
    public static void loadPatch(RouteMessage message, Subject<Integer, Integer> subject) {
        HookUtils.loadRobustPatch();
        subject.onNext(1);
    }

    @Action(uri = "robust/mockApkHash")
    public static void mockApkHash(RouteMessage message, Subject<Integer, Integer> subject) {
        // Outside debug mode the parameter is ignored, yet the action still answers 1, so the
        // result code does not show whether a hash was applied.
        if (SaContext.isDebugMode()) {
            String apkHash = message.getParams().get("debug_robust_apkHash");
            HookUtils.applyApkHash(apkHash);
        }
        subject.onNext(1);
    }

    @Action(uri = "robust/config")
    public static void openRobustConfigActivity(RouteMessage message, Subject<Integer, Integer> subject) {
        boolean les = RouteUtils.launchActivity(message.getContext(), RobustDevConfigActivity.class, message, false);
        // 1 when launchActivity returned true, otherwise 2; the patch list action below uses the
        // same mapping.
        subject.onNext(les ? 1 : 2);
    }

    @Action(uri = "robust/patchList")
    public static void openRobustPatchListActivity(RouteMessage message, Subject<Integer, Integer> subject) {
        boolean les = RouteUtils.launchActivity(message.getContext(), PatchListActivity.class, message, false);
        subject.onNext(les ? 1 : 2);
    }

    @Action(uri = "robust/switchEnv")
    public static void switchRobustEnvironment(RouteMessage message, Subject<Integer, Integer> subject) {
        String canSwitchValue = message.getParams().get("debug_switch_robust_env");
        // parseBoolean is true only for "true" in any letter case, so a missing or misspelled
        // parameter passes false to switchTestEnvironment.
        boolean canSwitch = Boolean.parseBoolean(canSwitchValue);
        HostConfig.switchTestEnvironment(SaContext.getContext(), canSwitch);
        // The success toast, asking for a process restart, is shown whichever value canSwitch has.
        ToastUtils.showShortToast("切换成功，请杀死进程重启App");
        subject.onNext(1);
    }
}
