/*
 * Startup task whose execute step calls start on the sync service given to its constructor, which
 * sets up that service's cache, strategy and event subscriptions before any sync call can do work.
 */
package com.sankuai.saas.foundation.weaknet.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraAsyncTask;
import com.sankuai.saas.foundation.weaknet.service.NetSyncServiceImpl;

public class WeakNetInitTask extends AuroraAsyncTask {

    private NetSyncServiceImpl syncService;

    public WeakNetInitTask(String id, NetSyncServiceImpl syncServiceImpl) {
        super(id);
        syncService = syncServiceImpl;
    }

    @Override
    public void execute(Application application) {
        syncService.start();
    }
}
