/*
 * Process-wide entry point that owns one TrafficManager and hands it to interceptors and to the
 * config subscription. The holder class creates the instance on the first getInstance call. The
 * constructor enables the manager, so interceptors from createInterceptor throw
 * TooFrequentException rather than returning a TooFrequentResponse.
 */
package com.sankuai.meituan.trafficcontroller;

import android.app.Application;

import androidx.annotation.NonNull;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.trafficcontroller.manager.TrafficManager;

public class TrafficController {

    private TrafficManager trafficManager;

    private TrafficController() {
        trafficManager = new TrafficManager();
        trafficManager.setEnabled(true);
    }

    public static TrafficController getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static TrafficController instance = new TrafficController();
    }

    public Interceptor createInterceptor() {
        // Each call builds a new interceptor, but they all share this manager, so strategies and
        // per-prefix timing are common to all of them.
        return new TrafficInterceptor(trafficManager);
    }

    public void init(Application application, @NonNull Params params) {
        // application is not used; only params are passed on to the Horn subscription.
        ConfigPresenter.subscribeConfig(params, trafficManager);
    }

    public void setInterceptListener(@NonNull TrafficManager.InterceptListener interceptListener) {
        trafficManager.setInterceptListener(interceptListener);
    }

    public interface Params {
        String getChannel();

        long getCityId();
    }
}
