/*
 * Bundle lifecycle hook for data sync. On start it loads two sync task classes by name and
 * registers each one that loaded with the DataSyncManager singleton, then subscribes the manager
 * to events. On stop it unsubscribes the manager. It also publishes a DataSyncServiceImpl as the
 * DataSyncService, which reads the same task map the manager fills here.
 */
package com.sankuai.saas.foundation.sync;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.sync.task.IDataSyncTask;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;
import com.sankuai.saas.framework.utils.Preconditions;

@Keep
public final class DataSyncActivator extends BundleActivator {

    private final DataSyncManager dataSyncManager = DataSyncManager.getInstance();

    @Nullable
    private static Class<? extends IDataSyncTask> loadSyncTaskClz(String clzPath) {
        Preconditions.requireNonEmptyWithMessage(clzPath, "the sync task clz path shouldn't be empty");
        try {
            Class clz = Class.forName(clzPath);
            Class<IDataSyncTask> storageClz = IDataSyncTask.class;
            // A class that isn't an IDataSyncTask throws in beta builds and is skipped, returning
            // null, otherwise.
            if (!storageClz.isAssignableFrom(clz)) {
                if (SaContext.isBeta()) {
                    throw new IllegalStateException("the sync task must be IDataSyncTask subclass");
                }
                return null;
            }
            return clz;
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            SaLogger.warnWithThrowable("DataSyncActivator", "loadSyncTaskClz exception", e);
            return null;
        }
    }

    @Override
    protected void onStart() {
        //1.load sync task clz
        Class clz = loadSyncTaskClz("com.sankuai.saas.biz.push.report.ReportSyncTask");
        if (clz != null) {
            //noinspection unchecked
            dataSyncManager.registerDataSyncOpeClass(clz);
        }
        clz = loadSyncTaskClz("com.sankuai.saas.foundation.weaknet.NetDataSync");
        if (clz != null) {
            //noinspection unchecked
            dataSyncManager.registerDataSyncOpeClass(clz);
        }
        //2.init data sync manager
        dataSyncManager.init();
    }

    @Override
    protected void onStop() {
        //1.deinit data sync manager
        dataSyncManager.deinit();
    }

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(DataSyncService.class, new DataSyncServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(DataSyncService.class);
    }
}
