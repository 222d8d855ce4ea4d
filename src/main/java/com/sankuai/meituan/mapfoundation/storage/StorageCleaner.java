package com.sankuai.meituan.mapfoundation.storage;

import com.meituan.android.cipstorage.CIPSBusinessCleaner;
import com.meituan.android.cipstorage.ICIPSStrategyController;

@Deprecated
public class StorageCleaner extends CIPSBusinessCleaner {

    public static void registerListener(final String bizName, final IStorageEventListener listener) {
        // 已废弃，不做任何处理
    }


    @Override
    public void b(String bizName, ICIPSStrategyController.BusinessConfiguration configuration, long sizeCleaned) {
    }

    @Override
    public void d(String bizName, ICIPSStrategyController.BusinessConfiguration configuration, long sizeCleaned) {
    }

    @Override
    public void f(String bizName, ICIPSStrategyController.BusinessConfiguration configuration) {
    }

    @Override
    public void h(String bizName, ICIPSStrategyController.BusinessConfiguration configuration) {
    }

    @Override
    public void j(String bizName, ICIPSStrategyController.BusinessConfiguration configuration) {
    }

    @Override
    public void l(String bizName, ICIPSStrategyController.BusinessConfiguration configuration) {
    }

    @Override
    public void n(String bizName, ICIPSStrategyController.BusinessConfiguration configuration, long sizeBeforeClean, long sizeCleaned) {
    }

    @Override
    public void p(String bizName, ICIPSStrategyController.BusinessConfiguration configuration, long sizeCleaned) {
    }

    public StorageConfiguration getConfiguration(ICIPSStrategyController.BusinessConfiguration businessConfiguration) {
        return null;
    }
}
