/*
 * Lazily builds one data-module entry object that plugs a data message processor and the
 * connection client into an inherited init lifecycle. `getInstance` uses double-checked locking,
 * then calls `ensureInitialized` on every call. `initEnv` fills the shared `EnvContext` singleton
 * before passing it to `init`. When ready, the processor is told of a connection only if the
 * client already reports one.
 */
package com.sankuai.xm;

import android.content.Context;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.base.init.BaseInit;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.coredata.processor.DataMessageProcessor;
import com.sankuai.xm.data.DataMsgHandler;
import com.sankuai.xm.login.AndroidBaseInit;
import com.sankuai.xm.login.ConnectionClient;
import com.sankuai.xm.network.setting.EnvType;

import java.util.List;

/**
 * 数据核心模块入口类
 */
public class IMData extends BaseCoreData {
    /**
     * Volatile so the double-checked lock in `getInstance` publishes a fully constructed object to
     * other threads.
     */
    private static volatile IMData instance;

    public static IMData getInstance() {
        if (instance == null) {
            synchronized (IMData.class) {
                if (instance == null) {
                    instance = new IMData();
                }
            }
        }
        // Runs on every call, not only when the instance is first created.
        instance.ensureInitialized();
        return instance;
    }

    @Override
    protected void initProcessors(EnvContext envContext) {
        DataMessageProcessor.getInstance().init(); 
        DataMessageProcessor.getInstance().setDataMsgHandler(new DataMsgHandler());
    }

    @Override
    protected void onPreInit(EnvContext envContext) {

    }

    @Override
    protected void onPostInit(EnvContext envContext) {

    }

    public void initEnv(Context context, short appId, EnvType envType, long dy) {
        // The context must be filled before `init` reads it.
        EnvContext.getInstance().setContext(context).setAppId(appId).setEnvType(envType).setDy(dy); 
        init(EnvContext.getInstance());
    }

    // 使用默认值初始化
    public void initEnvWithDefaults(Context context, short appId, EnvType envType) {
        // `dy` defaults to 0L.
        initEnv(context, appId, envType, 0L);
    }

    @Override
    protected void onReady(EnvContext envContext) {
        // If the client is not yet connected, `onConnected` is not called here.
        if (ConnectionClient.getInstance().isConnected()) {
            DataMessageProcessor.getInstance().onConnected();
        }
    }

    private IMData() {
        super(AndroidBaseInit.getInstance());
    }

    /**
     * Delegates to the `IMCore` singleton.
     */
    public void setUser( String dy) {
        IMCore.getInstance().setUser(dy);
    }

    public void setUserCredentials(String sdkAppId, String dySession) {
        IMCore.getInstance().setUserCredentials(sdkAppId,dySession);
    }

    @Override
    protected List<BaseInit> getInitList() {
        // `ConnectionClient` is the only entry in the init list.
        return CollectionUtils.asList(new BaseInit[]{ConnectionClient.getInstance()});
    }

    @Override
    public String getName() {
        return "IMData";
    }
}
