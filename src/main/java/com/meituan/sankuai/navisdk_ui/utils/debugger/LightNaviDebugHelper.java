/*
 * Builds a light-navigation debug panel of buttons, but only when MtNaviManager reports a debug
 * environment. Each button forwards its action to a LightNaviDebugCallback. Most buttons then call
 * refreshButtons, which reads the callback's initialized and loaded flags and passes them to
 * LightNaviButtonManager.updateState to decide which buttons show. The static itemViewHelper is
 * shared by the whole class and is replaced on each successful addTestButtons call.
 * callByReflection is a separate helper that invokes a public static method by name and logs any
 * failure instead of throwing it.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

import java.lang.reflect.Method;

/**
 * description: 轻导航专用调试工具类
 * 提供轻导航相关的调试按钮和方法
 */
public class LightNaviDebugHelper {
    /**
     * Prefixed with "Shadow-MtNavi-" in every log line that this class writes.
     */
    private static final String TAG = "LightNaviDebugHelper";
    
    /**
     * Stays null until addTestButtons passes its debug-environment check, and is overwritten each
     * time it passes.
     */
    private static AndyItemViewHelper itemViewHelper;
    
    /**
     * 轻导航按钮管理器
     */
    public static class LightNaviButtonManager {
        /**
         * These fields are filled in by buildButtonManager; updateState skips any field that is
         * still null.
         */
        private Button initOnlineButton;
        private Button initTestButton;
        private Button loadDivaButton;
        private Button loadLocalButton;
        private Button bindEngineButton;
        private Button startNaviButton;
        private Button stopNaviButton;
        private Button releaseButton;
        private Button engineModeButton;
        private TextView statusText;

        /**
         * Status text is chosen by checking initialized first and loaded second. For example,
         * initialized=true, loaded=false and envLabel "测试" show "已初始化(测试)", hide both init
         * buttons, show both load buttons, and hide bind, start, stop and release.
         */
        public void updateState(boolean initialized, boolean loaded, String envLabel, String engineMode) {
            if (statusText != null) {
                String stateText;
                if (!initialized) {
                    stateText = "轻导航状态: " + "未初始化";
                } else if (!loaded) {
                    stateText = "轻导航状态: " + "已初始化(" + envLabel + ")";
                } else {
                    stateText = "轻导航状态: " + "已加载(" + envLabel + ")";
                }
                statusText.setText(stateText);
            }
            if (initOnlineButton != null) {
                initOnlineButton.setVisibility(initialized ? View.GONE : View.VISIBLE);
            }
            if (initTestButton != null) {
                initTestButton.setVisibility(initialized ? View.GONE : View.VISIBLE);
            }
            if (loadDivaButton != null) {
                loadDivaButton.setVisibility(initialized ? View.VISIBLE : View.GONE);
                // Once loaded, this button stays visible with the label "算路", but clicking it
                // still calls loadLightNavi(true).
                loadDivaButton.setText(loaded ? "算路" : "加载轻导航(Diva)");
            }
            if (loadLocalButton != null) {
                // The local load button is visible only in the window after initialization and
                // before loading.
                loadLocalButton.setVisibility((initialized && !loaded) ? View.VISIBLE : View.GONE);
            }
            if (bindEngineButton != null) {
                bindEngineButton.setVisibility(loaded ? View.VISIBLE : View.GONE);
            }
            if (startNaviButton != null) {
                startNaviButton.setVisibility(loaded ? View.VISIBLE : View.GONE);
            }
            if (stopNaviButton != null) {
                stopNaviButton.setVisibility(loaded ? View.VISIBLE : View.GONE);
            }
            if (releaseButton != null) {
                releaseButton.setVisibility(loaded ? View.VISIBLE : View.GONE);
            }
            if (engineModeButton != null) {
                engineModeButton.setText("导航模式: " + engineMode);
            }
        }
    }
    
    /**
     * 轻导航调试回调接口
     */
    public interface LightNaviDebugCallback {
        /**
         * 初始化轻导航
         * @param isTestEnv 是否是测试环境
         */
        void initLightNavi(boolean isTestEnv);
        
        /**
         * 加载轻导航
         * @param useDiva 是否使用Diva加载
         */
        void loadLightNavi(boolean useDiva);
        
        /**
         * 绑定轻导航引擎
         */
        void bindLightNaviEngine();
        
        /**
         * 开始轻导航
         */
        void startLightNavi();
        
        /**
         * 完成轻导航
         */
        void stopLightNavi();
        
        /**
         * 释放轻导航
         */
        void releaseLightNavi();
        
        /**
         * 判断轻导航是否已加载
         * @return boolean
         */
        boolean isLoaded();

        /**
         * 判断轻导航是否已初始化
         * @return boolean
         */
        boolean isInitialized();

        /**
         * 切换轻导航/传统导航
         */
        void toggleEngineMode();

        /**
         * 获取当前导航模式
         * @return String
         */
        String getEngineMode();
    }
    
    /**
     * 添加轻导航测试按钮
     * @param parent 父布局
     * @param inflater 布局加载器
     * @param callback 轻导航调试回调
     * @return 按钮管理器
     */
    public static LightNaviButtonManager addTestButtons(LinearLayout parent, LayoutInflater inflater, LightNaviDebugCallback callback) {
        // Callers get null here and must check for it; itemViewHelper keeps whatever value it had
        // before.
        if (!MtNaviManager.getInstance().hasDebugEnv()) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " addLightNaviTestBtns() called hasNoDebugEnv return", 3);
            return null;
        }
        
        // 使用AndyItemViewHelper创建按钮
        itemViewHelper = new AndyItemViewHelper(parent, inflater);

        return buildButtonManager(itemViewHelper, callback);
    }

    /**
     * The anonymous listeners capture manager and statusText, but they run only on a click. By
     * then every field has been assigned, so refreshButtons sees a complete manager.
     */
    private static LightNaviButtonManager buildButtonManager(AndyItemViewHelper helper, LightNaviDebugCallback callback) {
        FlexboxLayout group = helper.addBtnContainer2(
                "轻导航调试",
                true,
                true,
                true,
                null
        );
        // The group's title view serves as the status line. updateState and several click handlers
        // overwrite it directly.
        TextView statusText = AndyItemViewHelper.findItemTitle(group);
        statusText.setText("轻导航状态: " + "未初始化");
        LightNaviButtonManager manager = new LightNaviButtonManager();
        manager.statusText = statusText;
        // Toggles the mode and then reads it back for the label. It does not call refreshButtons,
        // so the visibility of the other buttons is left unchanged.
        manager.engineModeButton = helper.addButton(group, "导航模式: " + callback.getEngineMode(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    callback.toggleEngineMode();
                    Button button = (Button) v;
                    button.setText("导航模式: " + callback.getEngineMode());
                } catch (Exception e) {
                    LoganProxy.w("Shadow-MtNavi-" + TAG + " toggleEngineMode failed: " + e.getMessage(), 3);
                }
            }
        }, false);
        // Passing "线上" makes the status read "已初始化(线上)". On failure the exception is logged and
        // the status shows failure, but button visibility is not refreshed.
        manager.initOnlineButton = helper.addButton(group, "初始化轻导航(线上)", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    callback.initLightNavi(false);
                    refreshButtons(manager, callback, "线上");
                } catch (Exception e) {
                    LoganProxy.w("Shadow-MtNavi-" + TAG + " initLightNavi failed: " + e.getMessage(), 3);
                    statusText.setText("轻导航状态: " + "初始化失败");
                }
            }
        }, false);
        // Same as the online init, except it passes isTestEnv=true and uses the label "测试".
        manager.initTestButton = helper.addButton(group, "初始化轻导航(测试)", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    callback.initLightNavi(true);
                    refreshButtons(manager, callback, "测试");
                } catch (Exception e) {
                    LoganProxy.w("Shadow-MtNavi-" + TAG + " initLightNaviTest failed: " + e.getMessage(), 3);
                    statusText.setText("轻导航状态: " + "初始化失败");
                }
            }
        }, false);
        // The envLabel is null, so refreshButtons replaces it. For example, a successful load
        // shows "已加载(已初始化)" instead of the environment chosen at init.
        manager.loadDivaButton = helper.addButton(group, "加载轻导航(Diva)", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    callback.loadLightNavi(true);
                    refreshButtons(manager, callback, null);
                } catch (Exception e) {
                    LoganProxy.w("Shadow-MtNavi-" + TAG + " loadLightNaviDiva failed: " + e.getMessage(), 3);
                    statusText.setText("轻导航状态: " + "加载失败");
                }
            }
        }, false);
        manager.loadLocalButton = helper.addButton(group, "加载轻导航(本地)", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    callback.loadLightNavi(false);
                    refreshButtons(manager, callback, null);
                } catch (Exception e) {
                    LoganProxy.w("Shadow-MtNavi-" + TAG + " loadLightNaviLocal failed: " + e.getMessage(), 3);
                    statusText.setText("轻导航状态: " + "加载失败");
                }
            }
        }, false);
        manager.bindEngineButton = helper.addButton(group, "绑定导航引擎", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The guard relies only on isLoaded. The status set afterwards is not
                    // reflected in button visibility, and the next refreshButtons call overwrites
                    // it.
                    if (!callback.isLoaded()) {
                        Toast.makeText(v.getContext(), "请先加载轻导航", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    callback.bindLightNaviEngine();
                    statusText.setText("轻导航状态: " + "已绑定引擎");
                } catch (Exception e) {
                    LoganProxy.w("Shadow-MtNavi-" + TAG + " bindLightNaviEngine failed: " + e.getMessage(), 3);
                    statusText.setText("轻导航状态: " + "绑定引擎失败");
                }
            }
        }, false);
        manager.startNaviButton = helper.addButton(group, "开始轻导航", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the same isLoaded guard as bind, and it also sets the status text
                    // without refreshing the buttons.
                    if (!callback.isLoaded()) {
                        Toast.makeText(v.getContext(), "请先加载轻导航", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    callback.startLightNavi();
                    statusText.setText("轻导航状态: " + "已开始导航");
                } catch (Exception e) {
                    LoganProxy.w("Shadow-MtNavi-" + TAG + " startLightNaviPage failed: " + e.getMessage(), 3);
                    statusText.setText("轻导航状态: " + "开始导航失败");
                }
            }
        }, false);
        manager.stopNaviButton = helper.addButton(group, "结束轻导航", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Unlike bind and start, this handler calls the callback without checking
                    // isLoaded first.
                    callback.stopLightNavi();
                    statusText.setText("轻导航状态: " + "已结束导航");
                } catch (Exception e) {
                    LoganProxy.w("Shadow-MtNavi-" + TAG + " stopLightNavi failed: " + e.getMessage(), 3);
                    statusText.setText("轻导航状态: " + "结束导航失败");
                }
            }
        }, false);
        manager.releaseButton = helper.addButton(group, "释放轻导航", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // After release, refreshButtons re-reads both flags. If the callback reports
                    // loaded as false, bind, start, stop and release are hidden again.
                    callback.releaseLightNavi();
                    refreshButtons(manager, callback, null);
                } catch (Exception e) {
                    LoganProxy.w("Shadow-MtNavi-" + TAG + " releaseLightNavi failed: " + e.getMessage(), 3);
                    statusText.setText("轻导航状态: " + "释放失败");
                }
            }
        }, false);
        // Syncs the panel with the callback's current state, replacing the fixed "未初始化" text set
        // at creation.
        refreshButtons(manager, callback, null);
        return manager;
    }

    /**
     * A null envLabel becomes "已初始化" or "未初始化" based on the current flags. An explicit label, such
     * as "线上" from an init click, is used only for that single refresh.
     */
    private static void refreshButtons(LightNaviButtonManager manager, LightNaviDebugCallback callback, String envLabel) {
        boolean initialized = callback.isInitialized();
        boolean loaded = callback.isLoaded();
        if (envLabel == null) {
            envLabel = initialized ? "已初始化" : "未初始化";
        }
        manager.updateState(initialized, loaded, envLabel, callback.getEngineMode());
    }

    /**
     * 通过反射调用轻导航方法
     * @param className 类名
     * @param methodName 方法名
     * @param params 参数
     */
    public static void callByReflection(String className, String methodName, Object... params) {
        // Invokes the method with a null receiver, so only static methods work. Parameter types
        // come from each argument's runtime class, so a method declared with int will not match an
        // Integer argument. A null argument throws a NullPointerException. Every exception is
        // caught and logged, and any return value is discarded.
        try {
            Class<?> clazz = Class.forName(className);
            Method method = null;
            if (params.length == 0) {
                method = clazz.getMethod(methodName);
            } else {
                Class<?>[] paramTypes = new Class[params.length];
                for (int i = 0; i < params.length; i++) {
                    paramTypes[i] = params[i].getClass();
                }
                method = clazz.getMethod(methodName, paramTypes);
            }
            if (method != null) {
                method.invoke(null, params);
            }
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " callLightNaviMethodByReflection failed: " + e.getMessage(), 3);
        }
    }
    
    /**
     * 获取AndyItemViewHelper实例
     * @return AndyItemViewHelper
     */
    public static AndyItemViewHelper getItemViewHelper() {
        // Returns null until a call to addTestButtons passes the debug check.
        return itemViewHelper;
    }
}
