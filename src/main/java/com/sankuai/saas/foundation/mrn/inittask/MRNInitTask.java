/*
 * Configures and starts the MRN engine. It builds a launcher with this module's app provider,
 * update provider and package builder, and installs a mapi service in the strategy manager only
 * when none is set yet. It hands the launcher the network service's call factory when that has the
 * expected type, then launches on a background executor. As an Aurora UI task it simply delegates
 * to initMRN.
 */
package com.sankuai.saas.foundation.mrn.inittask;

import android.app.Application;

import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.meituan.android.aurora.AuroraUITask;
import com.meituan.android.mrn.config.MRNStrategyManager;
import com.meituan.android.mrn.engine.MRNLauncher;
import com.meituan.android.mrn.engine.MTReactLauncher;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.mrn.internal.MRNAppProvider;
import com.sankuai.saas.foundation.mrn.internal.MRNPackageBuilder;
import com.sankuai.saas.foundation.mrn.internal.MRNUpdateProvider;
import com.sankuai.saas.foundation.network.NetworkService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Collections;
import java.util.List;

/**
 * 初始化MRN
 */
public class MRNInitTask extends AuroraUITask {

    public MRNInitTask(String id) {
        super(id);
    }

    @Override
    public void execute(Application application) {
        initMRN();
    }

    @Override
    public List<String> beforeTaskNames() {
        // Declares CRASH_INIT_TASK in the task-ordering list the framework reads. The
        // single-element list is immutable.
        return Collections.singletonList("CRASH_INIT_TASK");
    }

    public static void initMRN() {
        // The context is cast to Application, so SaContext must already hold the application
        // context when this runs.
        final MRNLauncher mrnLauncher = MTReactLauncher.create((Application) SaContext.getContext())
                .setAppProvider(MRNAppProvider.getInstance())
                .setUpdateProvider(MRNUpdateProvider.getInstance())
                .setPackageBuilder(new MRNPackageBuilder());
        // MRN's pages reach the mapi service through MRNMApiServiceProvider, which asks
        // MRNStrategyManager first; one service is built for the process.
        if (MRNStrategyManager.getInstance().getMApiService() == null) {
            MRNStrategyManager.getInstance().setMApiService(new DefaultMApiService(SaContext.getContext()));
        }
        final Object callFactory = BundlePlatform.getService(NetworkService.class).getCallFactory();
        // Only a RawCall.Factory is passed on. A null or any other type is skipped, and no call
        // factory is set here.
        if (callFactory instanceof RawCall.Factory) {
            mrnLauncher.setCallFactory((RawCall.Factory) callFactory);
        }
        // Launch is queued on a Jarvis executor, so it leaves the calling thread and runs only
        // after every setter above has been applied.
        Jarvis.obtainExecutor().execute(() -> mrnLauncher
                .launch());
    }
}
