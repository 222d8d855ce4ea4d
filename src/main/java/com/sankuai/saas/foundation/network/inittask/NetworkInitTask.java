/*
 * Startup task that configures both HTTP stacks. It first sets up the UUID manager and NVGlobal,
 * then registers a provider that builds the NV network service with its interceptors, and finally
 * appends interceptors to the shared OkHttp client. The NV service's interceptor list is assembled
 * in the provider's createInstance, while the OkHttp interceptors are added directly during
 * execute.
 */
package com.sankuai.saas.foundation.network.inittask;

import android.app.Application;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVNetworkService;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.aurora.AuroraUITask;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.OkCandyInterceptor;
import com.meituan.android.risk.mapi.MTRisk;
import com.meituan.android.singleton.LazySingletonProvider;
import com.meituan.metrics.traffic.reflection.SharkWrapper;
import com.sankuai.reco.android.network.NVNetworkServiceSingleton;
import com.sankuai.reco.android.network.OkHttpClientSingletonService;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.network.component.UuidManager;
import com.sankuai.saas.foundation.network.interceptor.NVCandyInterceptor;
import com.sankuai.saas.foundation.network.utils.Constants;
import com.sankuai.saas.foundation.network.utils.HookUtils;

public class NetworkInitTask extends AuroraUITask {

    public NetworkInitTask(String id) {
        super(id);
    }

    @Override
    public void execute(final Application application) {
        // Runs before NVGlobal.init, which receives a method reference for fetching the UUID
        // instead of a fixed value.
        UuidManager.getInstance().init();
        NVGlobal.init(SaContext.getContext(), SaContext.getVersionCode(),
                SaContext::getUuidAndReportIfEmpty);
        // The beta flag drives both NV debug mode here and mock mode in the builder below.
        NVGlobal.setDebug(SaContext.isBeta());
        HookUtils.hookAppVersionName();
        NVNetworkServiceSingleton.init(new LazySingletonProvider<NVNetworkService>() {
            @Override
            protected NVNetworkService createInstance() {
                // Constants.rxInterceptors and the risk check are read when the provider creates
                // the instance, not necessarily while execute runs.
                NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(SaContext.getContext());
                SharkWrapper.wrap(builder);
                builder = builder.enableMock(SaContext.isBeta());
                // Interceptor order: NVCandyInterceptor first, then each shared rx interceptor,
                // then the risk interceptor.
                builder.addInterceptor(new NVCandyInterceptor());
                for (RxInterceptor rxInterceptor : Constants.rxInterceptors) {
                    builder.addRxInterceptor(rxInterceptor);
                }
                // The risk interceptor is added only when MTRisk.checkRisk returns true for this
                // application.
                if (MTRisk.checkRisk(application, MTRisk.NETWORK.MT)) {
                    builder.addRxInterceptor(new com.meituan.android.risk.mtretrofit.interceptors.NVCandyInterceptor(application));
                }
                return builder.build();
            }
        });
        // OkCandyInterceptor goes ahead of Constants.interceptors. add appends, so running execute
        // twice would register these interceptors twice.
        OkHttpClientSingletonService.getClient().interceptors().add(new OkCandyInterceptor());
        OkHttpClientSingletonService.getClient().interceptors().addAll(Constants.interceptors);
        NVGlobal.setBackgroundMode(false);
    }
}
