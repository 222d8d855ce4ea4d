/*
 * Wires the debug bundle into the platform: it registers the debug service, adds an
 * environment-override init task, and on start loads debug options and shows the debug entrances.
 * Every lifecycle hook except service registration and removal returns early outside debug mode.
 * onStart and onStop use the debugService field set in registerBundleService, so that registration
 * must happen before either hook runs.
 */
package com.sankuai.saas.foundation.debug;

import com.alibaba.fastjson.parser.ParserConfig;
import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.debug.inittask.OverrideEnvTask;
import com.sankuai.saas.foundation.debug.ui.bean.GroupTitleItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.IItemBean;
import com.sankuai.saas.foundation.debug.utils.ConfigConstants;
import com.sankuai.saas.foundation.debug.utils.ItemBeanDeserializer;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;
import com.sankuai.saas.framework.utils.CommonUtils;

/**
 * 调试管理
 */
public final class DebugActivator extends BundleActivator {

    private DebugServiceImpl debugService;

    @Override
    protected void onStart() {
        if (!SaContext.isDebugMode()) {
            return;
        }

        // 调试的时候，加载调试配置并显示调试入口
        if (CommonUtils.isDebugEntranceEnabled()) {
            // Both the group-title bean type and the item interface are mapped to the same
            // deserializer in fastjson's global config, which has to be in place before the
            // options JSON is parsed below.
            ParserConfig.getGlobalInstance().putDeserializer(GroupTitleItemBean.class, ItemBeanDeserializer.getInstance());
            ParserConfig.getGlobalInstance().putDeserializer(IItemBean.class, ItemBeanDeserializer.getInstance());
            // The constants are cleared before each parse, so every onStart reloads the options
            // from the asset file.
            ConfigConstants.clear();
            ConfigConstants.parseDebugOptions("bundleframework/app_debug_config.json");
            debugService.showDebugEntrance();
        }
    }

    @Override
    protected void onStop() {
        if (!SaContext.isDebugMode()) {
            return;
        }
        if (CommonUtils.isDebugEntranceEnabled()) {
            debugService.hideDebugEntrance();
        }
    }

    @Override
    protected void registerBundleService() {
        debugService = new DebugServiceImpl();
        BundlePlatform.registerService(DebugService.class, debugService);
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        if (!SaContext.isDebugMode()) {
            return;
        }
        // This task name string is the same value as DebugService.OVERRIDE_ENV_TASK.
        aurora.addTask(new OverrideEnvTask("OVERRIDE_ENV_TASK"), -1);
    }

    @Override
    public int priority() {
        return 40;
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(DebugService.class);
    }
}
