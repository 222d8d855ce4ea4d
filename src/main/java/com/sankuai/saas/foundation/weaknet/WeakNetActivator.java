/*
 * Bundle lifecycle hook that registers the network-sync and heartbeat services, hooks MsgReceiver
 * to EventBus from start to stop, and adds the weak-net init task to Aurora.
 */
package com.sankuai.saas.foundation.weaknet;

import androidx.annotation.Keep;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.foundation.weaknet.component.MsgReceiver;
import com.sankuai.saas.foundation.weaknet.inittask.WeakNetInitTask;
import com.sankuai.saas.foundation.weaknet.service.HeartBeatServiceImpl;
import com.sankuai.saas.foundation.weaknet.service.NetSyncServiceImpl;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

@Keep
public class WeakNetActivator extends BundleActivator {
    private NetSyncServiceImpl syncService;

    @Override
    protected void onStop() {
        // The null check makes a repeated stop harmless, and clearing the field drops the stopped
        // instance.
        if (syncService != null) {
            syncService.stop();
            syncService = null;
        }
        MsgReceiver.getInstance().unregister();
    }

    @Override
    protected void registerBundleService() {
        syncService = new NetSyncServiceImpl();
        BundlePlatform.registerService(NetSyncService.class, syncService);
        BundlePlatform.registerService(HeartBeatService.class, new HeartBeatServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(NetSyncService.class);
        BundlePlatform.removeService(HeartBeatService.class);
    }

    @Override
    protected void onStart() {
        MsgReceiver.getInstance().register();
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        // Passes the syncService built in registerBundleService, so that method must run first or
        // the task gets null.
        aurora.addTask(new WeakNetInitTask(NetSyncService.WEAK_NET_INIT_TASK, syncService), -1);
    }
}
