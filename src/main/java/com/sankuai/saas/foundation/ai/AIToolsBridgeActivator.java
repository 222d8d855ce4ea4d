/*
 * Starts and stops MSI event listening for AIToolsMSIBridge along with the bundle, in the main
 * process only.
 */
package com.sankuai.saas.foundation.ai;

import com.sankuai.saas.framework.bundle.BundleActivator;
import com.sankuai.saas.framework.utils.CommonUtils;

/**
 * AIToolsMSIBridge模块激活类
 * 负责在模块启动时注册MSI事件监听和在关闭时取消监听
 */
public class AIToolsBridgeActivator extends BundleActivator {

    @Override
    protected void onStart() {
        // 只在主进程中注册MSI事件监听
        if (CommonUtils.isMainProcess()) {
            AIToolsMSIBridge.getInstance().registerMSIEventListener();
        }
    }

    @Override
    protected void onStop() {
        // 只在主进程中取消注册MSI事件监听
        if (CommonUtils.isMainProcess()) {
            AIToolsMSIBridge.getInstance().unregisterMSIEventListener();
        }
    }
    

}
