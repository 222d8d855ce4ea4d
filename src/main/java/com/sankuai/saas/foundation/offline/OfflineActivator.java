/*
 * Bundle entry point for the offline module: when the bundle platform asks for init tasks, it adds
 * one OfflineInitTask, named by the fetch-flow init task constant, to the Aurora startup
 * scheduler.
 */
package com.sankuai.saas.foundation.offline;

import androidx.annotation.Keep;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.foundation.offline.fetchflow.framework.util.Constants;
import com.sankuai.saas.framework.bundle.BundleActivator;

@Keep
public final class OfflineActivator extends BundleActivator {

    @Override
    protected void registerInitTask(Aurora aurora) {
        aurora.addTask(new OfflineInitTask(Constants.FETCH_FLOW_INIT_TASK_NAME), -1);
    }
}
