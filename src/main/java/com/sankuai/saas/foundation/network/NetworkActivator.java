/*
 * Lifecycle hooks for the network bundle. On start it appends lane and retrofit interceptors to
 * the shared Rx list and lane and guard interceptors to the OkHttp list. It then installs
 * NetworkHookHandler as the header hook and registers the network-status and message receivers,
 * which onStop unregisters. It also registers ApiServiceImpl and NetworkServiceImpl as bundle
 * services, removes them in reverse order, and queues the network init task.
 */
package com.sankuai.saas.foundation.network;

import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.foundation.network.component.MsgReceiver;
import com.sankuai.saas.foundation.network.inittask.NetworkInitTask;
import com.sankuai.saas.foundation.network.interceptor.GuardInterceptor;
import com.sankuai.saas.foundation.network.interceptor.LaneInterceptor;
import com.sankuai.saas.foundation.network.interceptor.LaneRxInterceptor;
import com.sankuai.saas.foundation.network.interceptor.RetrofitInterceptor;
import com.sankuai.saas.foundation.network.receiver.NetworkStatusReceiver;
import com.sankuai.saas.foundation.network.utils.Constants;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;
import com.squareup.okhttp.Interceptor;

import java.util.List;

public final class NetworkActivator extends BundleActivator {

  @Override
  protected void onStart() {
    List<RxInterceptor> rxInterceptors = Constants.rxInterceptors;
    rxInterceptors.add(new LaneRxInterceptor());
    // The shared lists are appended to, not replaced, and onStop does not remove these entries, so
    // each onStart adds another copy.
    rxInterceptors.add(new RetrofitInterceptor());

    List<Interceptor> interceptors = Constants.interceptors;
    interceptors.add(new LaneInterceptor());
    interceptors.add(new GuardInterceptor());

    Constants.hookHandler = new NetworkHookHandler();

    NetworkStatusReceiver.register();

    MsgReceiver.getInstance().register();
  }

  @Override
  protected void onStop() {
    NetworkStatusReceiver.unregister();

    MsgReceiver.getInstance().unregister();
  }

  @Override
  protected void registerBundleService() {
    BundlePlatform.registerService(ApiService.class, new ApiServiceImpl());
    BundlePlatform.registerService(NetworkService.class, new NetworkServiceImpl());
  }

  @Override
  protected void unRegisterBundleService() {
    BundlePlatform.removeService(NetworkService.class);
    BundlePlatform.removeService(ApiService.class);
  }

  @Override
  public int priority() {
    return 30;
  }

  @Override
  protected void registerInitTask(Aurora aurora) {
    aurora.addTask(new NetworkInitTask("NETWORK_INIT_TASK"), -1);
  }
}
