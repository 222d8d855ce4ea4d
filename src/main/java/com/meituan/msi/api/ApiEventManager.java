package com.meituan.msi.api;

import android.content.Context;

import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.dispather.IMsiDispatcher;
import com.meituan.msi.lifecycle.IContainerLifeCycle;
import com.meituan.msi.module.ApiModule;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The event modules of one container (the ServiceLoader table's ApiModule entries, e.g. screen
 * capture and window changes): started with the container's context, they send their events to its
 * dispatcher, hear its lifecycle (e.g. the window-change module checks the window at each resume),
 * and are released when it goes.
 */
public class ApiEventManager implements IContainerLifeCycle {
    private final IMsiDispatcher dispatcher;
    private final MsiContext msiContext;
    private final List<ApiModule> modules = new ArrayList<>();

    public ApiEventManager(IMsiDispatcher dispatcher, MsiContext msiContext) {
        this.dispatcher = dispatcher;
        this.msiContext = msiContext;
    }

    @Override
    public void onCreate() {
        Context context = ApiPortalGlobalEnv.getContext();
        for (ApiModule module : ServiceLoader.loadServices(ApiModule.class, null)) {
            module.setMsiContext(msiContext);
            module.initialize(context, dispatcher);
            modules.add(module);
            if (module instanceof IContainerLifeCycle) {
                ((IContainerLifeCycle) module).onCreate();
            }
        }
    }

    @Override
    public void onPause() {
        for (ApiModule module : modules) {
            if (module instanceof IContainerLifeCycle) {
                ((IContainerLifeCycle) module).onPause();
            }
        }
    }

    @Override
    public void onResume() {
        for (ApiModule module : modules) {
            if (module instanceof IContainerLifeCycle) {
                ((IContainerLifeCycle) module).onResume();
            }
        }
    }

    @Override
    public void onDestroy() {
        Context context = ApiPortalGlobalEnv.getContext();
        for (ApiModule module : modules) {
            if (module instanceof IContainerLifeCycle) {
                ((IContainerLifeCycle) module).onDestroy();
            }
            module.release(context);
        }
        modules.clear();
    }
}
