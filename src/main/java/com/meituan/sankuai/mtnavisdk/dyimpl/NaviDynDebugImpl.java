/*
 * Debug hooks for the host. Every entry except the UI debug activity first checks that a debug
 * environment exists; if it does not, the entry logs and does nothing more. When the environment
 * exists, the hooks parse navigation start parameters from an intent, show the test configuration
 * dialog, or bind the floating test view. Setting up the UI debug activity is handed to a new
 * UIDebugActivityProxy with no environment check.
 */
package com.meituan.sankuai.mtnavisdk.dyimpl;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Keep;

import com.meituan.sankuai.mtnavisdk.utils.CheckNaviParamsHelper;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.api.IDebugProvider;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk_ui.utils.debugger.TestConfigDialog;
import com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat.TestNavFloatUIBinder;

/**
 * 导航调试相关
 */
@Keep
public class NaviDynDebugImpl implements IDebugProvider {
    private static final String TAG = "NaviDynDebugImpl";

    @Override
    public ApiClass.StartNaviParams checkNaviParamsForAPI(Intent intent) {
        if (!MtNaviManager.getInstance().hasDebugEnv()) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " showDebugDialog() called hasNoDebugEnv return", 3);
            // Without a debug environment the caller gets null instead of parsed start parameters.
            return null;
        }

        return CheckNaviParamsHelper.parseApiStartNaviParams(intent);
    }


    /**
     * 启动调试方案dialog
     */
    @Override
    public void showDebugDialog(Activity activity) {
        if (!MtNaviManager.getInstance().hasDebugEnv()) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " showDebugDialog() called hasNoDebugEnv return", 3);
            return;
        }
        TestConfigDialog testConfigDialog = new TestConfigDialog(activity);
        // A new dialog is built for the given activity on each call and shown at once.
        testConfigDialog.show();
    }


    /**
     * 显示悬窗
     */
    @Override
    public void showFloatDebugView() {
        if (!MtNaviManager.getInstance().hasDebugEnv()) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " showDebugDialog() called hasNoDebugEnv return", 3);
            return;
        }
        TestNavFloatUIBinder.bind();
    }


    /**
     * 显示UI组件独立测试控制界面
     */
    @Override
    public void handleUIDebugActivityOnCreate(Activity activity) {
        new UIDebugActivityProxy().setupTestViews3(activity);
    }

}
