/*
 * Starts Robust once a device uuid exists: immediately if it is already set, otherwise after the
 * sticky uuid-ready event arrives.
 */
package com.sankuai.saas.foundation.robust.inittask;

import android.app.Application;
import android.text.TextUtils;

import com.meituan.android.aurora.AuroraAsyncTask;
import com.meituan.robust.assistant.report.Robust;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.network.message.UuidInitMsg;
import com.sankuai.saas.foundation.robust.internal.RobustParamsProviderImpl;
import com.sankuai.saas.foundation.robust.util.HookUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RobustInitTask extends AuroraAsyncTask {

    public RobustInitTask(String name) {
        super(name);
    }

    private void initRobust() {
        // The apk hash hook is installed before Robust.init runs.
        HookUtils.hookApkHash();
        Robust.init(SaContext.getContext(), RobustParamsProviderImpl.getInstance());
    }

    @Override
    public void execute(Application application) {
        if (!TextUtils.isEmpty(SaContext.getUuid())) {
            initRobust();
        } else if(!EventBus.getDefault().isRegistered(this)) {
            // uuid未就绪，等收到UuidInitMsg后再初始化
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Being sticky, an event posted before registration is still delivered on register.
     */
    @Subscribe(sticky = true)
    public void onReceiveUuidInitMsg(UuidInitMsg msg) {
        // Unregistering first makes this one-shot, so later events cannot start Robust again.
        EventBus.getDefault().unregister(this);
        initRobust();
    }
}
