/*
 * Startup task that wires up the keep-alive module. In the main process only, it registers the
 * idle broadcast receiver and the message subscriber. In every process, it hands the survival-time
 * check to the executor from Jarvis. destroy undoes the two registrations in reverse order.
 */
package com.sankuai.saas.foundation.keepalive.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraUITask;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.keepalive.component.MsgReceiver;
import com.sankuai.saas.foundation.keepalive.manager.IdleManager;
import com.sankuai.saas.foundation.keepalive.manager.ProgressManager;
import com.sankuai.saas.framework.BundlePlatform;

public class KeepAliveInitTask extends AuroraUITask {

    public KeepAliveInitTask(String s) {
        super(s);
    }

    @Override
    public void execute(Application context) {
        if (Utils.isMainProcess()) {
            IdleManager.getInstance().register();
            MsgReceiver.getInstance().register();
        }
        // The flag read and the ProgressManager start run on that executor in every process, so
        // each process keeps its own survival key.
        Jarvis.obtainExecutor().execute(this::enableReport);
    }

    private void enableReport() {
        boolean enable = BundlePlatform.getService(HornService.class).getBoolean("keepalive_report_lx_enable", false);
        if (enable) {
            ProgressManager.getInstance().start();
        }
    }

    public void destroy() {
        if (Utils.isMainProcess()) {
            MsgReceiver.getInstance().unregister();
            IdleManager.getInstance().unregister();
        }
    }
}
