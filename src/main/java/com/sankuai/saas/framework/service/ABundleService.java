/*
 * Base for bundle services with an optional startup task, built once in the constructor by
 * genInitTask. initIfNeedAndWait checks that the calling thread suits the task, starts it by
 * reflection if it is IDLE, then polls every 5 ms until it is FINISHED, holding the instance lock
 * throughout. If genInitTask returns null or throws, there is nothing to run.
 */
package com.sankuai.saas.framework.service;

import com.meituan.android.aurora.AuroraTask;
import com.sankuai.saas.framework.utils.BundleLog;
import com.sankuai.saas.framework.utils.CommonUtils;

import java.lang.reflect.Method;

/**
 * 组件服务基类
 */
public abstract class ABundleService implements IBundleService {
    private AuroraTask mInitTask;

    public ABundleService() {
        try {
            // genInitTask runs from this base constructor, before any subclass field initializers,
            // so overrides must not depend on subclass fields.
            mInitTask = genInitTask();
        } catch (Exception e) {
            BundleLog.logException("BundleService", "genInitTask", e);
        }
    }

    private void doInitialize() throws Exception {
        if (mInitTask != null) {
            //反射调用AuroraTask的私有方法start
            Method startMethod = AuroraTask.class.getDeclaredMethod("start");
            startMethod.setAccessible(true);
            startMethod.invoke(mInitTask);
        }
    }

    private boolean isSupportInitInTime() {
        // Example: a non-async task with anchors passes only on the main thread, and one without
        // anchors passes only off it.
        return mInitTask != null && (
                mInitTask.isAsyncTask()
                        || (mInitTask.isAnchors() && CommonUtils.isMainThread())
                        || (!mInitTask.isAnchors() && !CommonUtils.isMainThread())
        );
    }

    @Override
    public synchronized void initIfNeedAndWait() {
        if (mInitTask != null) {
            if (!isSupportInitInTime()) {
                throw new IllegalAccessError(String.format("InitTask：%s不支持按需加载", mInitTask.getId()));
            }
            try {
                if (mInitTask.getState() == InitializeState.IDLE) {
                    doInitialize();
                }
                // Interrupts are swallowed and polling continues, so the loop ends only when the
                // task reports FINISHED.
                while (mInitTask.getState() != InitializeState.FINISHED) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ignored) {
                    }
                }
            } catch (Exception e) {
                BundleLog.logException("BundleService", "doInitialize failed", e);
                throw new IllegalStateException("doInitialize failed", e);
            }
        }
    }

    protected AuroraTask genInitTask() {
        return null;
    }

    public AuroraTask getInitTask() {
        return mInitTask;
    }
}
