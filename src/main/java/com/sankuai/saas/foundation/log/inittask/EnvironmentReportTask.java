/*
 * Starts the environment report service once a uuid exists. If SaContext already returns a
 * non-empty uuid, execute starts the service at once. Otherwise the task subscribes to EventBus,
 * waits for a UuidInitMsg, then unregisters and starts the service.
 */
package com.sankuai.saas.foundation.log.inittask;

import android.app.Application;
import android.text.TextUtils;

import com.meituan.android.aurora.AuroraAsyncTask;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.EnvironmentServiceImpl;
import com.sankuai.saas.foundation.network.message.UuidInitMsg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EnvironmentReportTask extends AuroraAsyncTask {

    private EnvironmentServiceImpl envReportService;

    public EnvironmentReportTask(String name, EnvironmentServiceImpl envReportService) {
        super(name);
        this.envReportService = envReportService;
    }

    @Override
    public void execute(final Application app) {
        if (!TextUtils.isEmpty(SaContext.getUuidAndReportIfEmpty())) {
            envReportService.start();
        } else {
            // EventBus rejects a second registration of the same subscriber, so this check keeps a
            // repeated execute from throwing.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    /**
     * Because delivery is sticky, a UuidInitMsg posted as sticky before register was called still
     * reaches this handler as soon as registration happens.
     */
    @Subscribe(sticky = true)
    public void onReceiveUuidInitMsg(UuidInitMsg msg) {
        // Unregistering first means a later UuidInitMsg cannot start the service a second time.
        EventBus.getDefault().unregister(this);
        if (envReportService != null) {
            envReportService.start();
        }
    }
}
