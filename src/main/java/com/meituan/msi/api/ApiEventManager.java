package com.meituan.msi.api;

import android.content.Context;

import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.dispather.IMsiDispatcher;
import com.meituan.msi.lifecycle.IContainerLifeCycle;
import com.meituan.msi.module.ApiModule;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The event modules of one container (the ServiceLoader table's ApiModule entries, e.g. screen
 * capture and window changes): started with the container, they send their events to its
 * dispatcher, and are released when it goes.
 */
public class ApiEventManager implements IContainerLifeCycle {
    private final IMsiDispatcher dispatcher;
    private final List<ApiModule> modules = new ArrayList<>();

    public ApiEventManager(IMsiDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onCreate() {
        Context context = ApiPortalGlobalEnv.getContext();
        for (ApiModule module : ServiceLoader.loadServices(ApiModule.class, null)) {
            module.initialize(context, dispatcher);
            modules.add(module);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        Context context = ApiPortalGlobalEnv.getContext();
        for (ApiModule module : modules) {
            module.release(context);
        }
        modules.clear();
    }
}
