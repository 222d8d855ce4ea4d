package com.sankuai.saas.store.biz.daxiang.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraUITask;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.store.biz.daxiang.actions.LoginMsgReceiver;
import com.sankuai.saas.store.biz.daxiang.services.DaXiangServiceImpl;

/**
 * The IM bundle's init task: sets up the IM service the activator registered, keeps the IM login
 * in step with account events, and logs in for an account already signed in.
 */
public class DaXiangInitTask extends AuroraUITask {

    private final DaXiangServiceImpl service;

    public DaXiangInitTask(String id, DaXiangServiceImpl service) {
        super(id);
        this.service = service;
    }

    @Override
    public void execute(Application context) {
        // IM runs in the main process only.
        if (!Utils.isMainProcess() || service == null) {
            return;
        }
        service.init();
        LoginMsgReceiver.getInstance().register();
        service.login();
    }

    /**
     * Stops following account events; the IM connection itself is left to logout.
     */
    public void destroy() {
        if (Utils.isMainProcess()) {
            LoginMsgReceiver.getInstance().unregister();
        }
    }
}
