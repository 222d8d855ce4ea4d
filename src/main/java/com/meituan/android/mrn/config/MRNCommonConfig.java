/*
 * Registers a fixed set of feature switches and bundle-name lists with MRNFeatureConfigManager
 * when the singleton is built, then answers questions such as whether a bundle may run or reuse an
 * engine by reading the current values back. The first key registered, enableOptimizeHornKey,
 * decides how every later key is registered: when its value reads true, each later key also gets
 * options that turn caching off. Boolean getters return the stored flag. List getters use one of
 * three membership patterns: a plain whitelist, a whitelist that rejects empty names, or a
 * blacklist that lets empty names through. Two methods combine a master switch with a whitelist.
 */
package com.meituan.android.mrn.config;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.utils.config.ConfigManager;
import com.meituan.android.mrn.utils.config.ConfigOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Typed view over the "mrn_common_config_android" namespace. Each key below is registered once
 * with a default and a description, and each getter reads it back from
 * MRNFeatureConfigManager.instance.
 */
public class MRNCommonConfig {
    /**
     * These strings are the lookup keys in MRNFeatureConfigManager, and every key constant here is
     * registered in the constructor; changing a value changes which stored entry the matching
     * getter reads.
     */
    public static final String enableOptimizeHornKey = "MRNCommon.enableOptimizeHorn";
    /**
     * Passed with every registration, so all keys of this class share one namespace.
     */
    private static final String configNamespace = "mrn_common_config_android";

    public static final String disableViewOperationsOnCatalystDestroyKey = "MRNCommon.disableViewOperationsOnCatalystDestroy";
    public static final String enableViewOperationsCallbackKey = "MRNCommon.enableViewOperationsCallback";
    public static final String mrnListMRTBundlesKey = "MRNCommon.mrnListMRTBundles";
    public static final String mrnListMRTEnableKey = "MRNCommon.mrnListMRTEnable";
    public static final String mrnListFSPEnableKey = "MRNCommon.mrnListFSPEnable";
    public static final String mrnListFSPBundlesKey = "MRNCommon.mrnListFSPBundles";
    public static final String mrnWebViewLinkEnableKey = "MRNCommon.mrnWebViewLinkEnable";
    public static final String mrnLoadingBackEnableKey = "MRNCommon.mrnLoadingBackEnable";
    public static final String mrnOutLinkBackToOtherPageEnableKey = "MRNCommon.mrnOutLinkBackToOtherPageEnable";
    public static final String fatalErrorUpdatePreRenderEngineEnableKey = "MRNCommon.fatalErrorUpdatePreRenderEngineEnable";
    public static final String msiSendEventInJsThreadEnableKey = "MRNCommon.msiSendEventInJsThreadEnable";
    public static final String msiEventBlackListKey = "MRNCommon.msiEventBlackList";
    public static final String shortVideoLoadingWhiteListKey = "MRNCommon.shortVideoLoadingWhiteList";
    public static final String exceptionDispatchWhiteListKey = "MRNCommon.exceptionDispatchWhiteList";
    public static final String reactInstanceConditionPauseWhiteListKey = "MRNCommon.reactInstanceConditionPauseWhiteList";
    public static final String highSpeedReuseEngineBlackListKey = "MRNCommon.highSpeedReuseEngineBlackList";
    public static final String localServerReuseEngineWhiteListKey = "MRNCommon.localServerReuseEngineWhiteList";
    public static final String reactRunApplicationCheckBlackListKey = "MRNCommon.reactRunApplicationCheckBlackList";
    public static final String onForegroundRunInMainThreadKey = "MRNCommon.onForegroundRunInMainThread";
    public static final String swipeRefreshOnDetachTryCatchKey = "MRNCommon.swipeRefreshOnDetachTryCatch";
    public static final String reactEditTextOnTouchTryCatchKey = "MRNCommon.reactEditTextOnTouchTryCatch";
    public static final String shouldReportErrorLimitAllKey = "MRNCommon.shouldReportErrorLimitALL";
    public static final String shouldReportErrorLimitWhitelistKey = "MRNCommon.shouldReportErrorLimitWhitelist";
    public static final String setSoftInputModeWhitelistKey = "MRNCommon.setSoftInputModeWhitelist";
    public static final String fixPageMonitorStorageKey = "MRNCommon.fixPageMonitorStorage";
    public static final String fixLauncherOptionExceptionResolveKey = "MRNCommon.fixLauncherOptionExceptionResolve";
    public static final String mainThreadSetPriorityKey = "MRNCommon.mainThreadSetPriority";
    public static final String enablePresetAnimatedTransitionKey = "MRNCommon.enablePresetAnimatedTransition";
    public static final String enableFadeAnimFromTranslucentKey = "MRNCommon.enableFadeAnimFromTranslucent";
    public static final String fixDimensionsKey = "MRNCommon.fixDimensions";
    public static final String fixMsiContextBundleNameKey = "MRNCommon.fixMsiContextBundleName";
    public static final String supportManualStopLoadingKey = "MRNCommon.supportManualStopLoading";
    public static final String changeCheckUpdateTimingKey = "MRNCommon.changeCheckUpdateTiming";
    public static final String softInputModeUnSpecifiedFixKey = "MRNCommon.softInputModeUnSpecifiedFix";
    public static final String softInputModeUnSpecifiedFixWhiteListKey = "MRNCommon.softInputModeUnSpecifiedFixWhiteList";
    public static final String enableFixActivityLifecycleListenerKey = "MRNCommon.enableFixActivityLifecycleListener";
    public static final String enableOverflowViewResponseOnTouchKey = "MRNCommon.enableOverflowViewResponseOnTouch";
    public static final String enableOverflowViewResponseOnTouchWhiteListKey = "MRNCommon.enableOverflowViewResponseOnTouchWhiteList";
    public static final String l9ExceptionBreakCheckUpdateAllKey = "MRNCommon.L9ExceptionBreakCheckUpdateAll";

    /**
     * Order matters: enableOptimizeHornKey is registered first, with explicit no-cache options,
     * because registerConfig reads that key's value on each of the following calls to choose how
     * to register.
     */
    private MRNCommonConfig() {
        registerConfigWithOptions(enableOptimizeHornKey, boolean.class, false, "是否允许horn治理", createConfigOptions());
        this.registerConfig(disableViewOperationsOnCatalystDestroyKey, boolean.class, false, "引擎销毁时，是否禁止 UI 队列操作(createView 等)继续执行");
        // The anonymous TypeToken subclass passes the full generic type List<String> instead of
        // the erased List class; the raw Collections.EMPTY_LIST default makes an unset list read
        // as empty.
        this.registerConfig(mrnListMRTBundlesKey, new TypeToken<List<String>>() {
        }.getType(), Collections.EMPTY_LIST, "MRNListView 采集 MRNLMRT 指标的 bundle 白名单");
        this.registerConfig(mrnListMRTEnableKey, boolean.class, false, "MRNListView 是否采集 MRNLMRT 指标");
        this.registerConfig(mrnListFSPBundlesKey, new TypeToken<List<String>>() {
        }.getType(), Collections.EMPTY_LIST, "MRNListView 采集 MRNLFSP 指标的 bundle 白名单");
        this.registerConfig(mrnListFSPEnableKey, boolean.class, false, "MRNListView 是否采集 MRNLFSP 指标");
        this.registerConfig(mrnWebViewLinkEnableKey, boolean.class, false, "MRNWebview 是否采集 跳转链接 埋点");
        this.registerConfig(mrnLoadingBackEnableKey, boolean.class, true, "Loading时是否可以返回的需求开关");
        this.registerConfig(mrnOutLinkBackToOtherPageEnableKey, boolean.class, true, "MRN外链容器返回是否需要跳转到其他页面");
        this.registerConfig(fatalErrorUpdatePreRenderEngineEnableKey, boolean.class, false, "JS Fatal错误才更新预热引擎状态的逻辑开关");
        this.registerConfig(enableViewOperationsCallbackKey, boolean.class, true, "是否开启UI Operation的callback");
        this.registerConfig(msiSendEventInJsThreadEnableKey, boolean.class, false, "MSI发送事件是否在js线程(尝试修复jni crash)");
        this.registerConfig(msiEventBlackListKey, new TypeToken<List<String>>() {
        }.getType(), Collections.EMPTY_LIST, "MSI事件黑名单");
        this.registerConfig(shortVideoLoadingWhiteListKey, new TypeToken<List<String>>() {
        }.getType(), Collections.EMPTY_LIST, "短视频自定义Loading包名白名单");
        this.registerConfig(exceptionDispatchWhiteListKey, new TypeToken<List<String>>() {
        }.getType(), Arrays.asList("rn_group_mrn-gamevideo-native"), "MRN重建引擎通知其他页面刷新的bundle白名单");
        this.registerConfig(reactInstanceConditionPauseWhiteListKey, new TypeToken<List<String>>() {
        }.getType(), Arrays.asList("rn_group_mrn-gamevideo-native"), "MRN 条件暂停白名单(兼容内嵌场景)");
        this.registerConfig(highSpeedReuseEngineBlackListKey, new TypeToken<List<String>>() {
        }.getType(), Collections.EMPTY_LIST, "高速复用引擎bundle黑名单");
        this.registerConfig(localServerReuseEngineWhiteListKey, new TypeToken<List<String>>() {
        }.getType(), Arrays.asList("rn_group_mrn-gamevideo-native", "rn_group_mrn-gamevideo", "rn_group_mrn-gamevideo-tag", "rn_group_mrn-gamevideo-series", "rn_group_mrn-gamevideo-author", "rn_mrn_mrn-shortvideo-demo"), "LocalServer复用引擎bundle白名单");
        this.registerConfig(reactRunApplicationCheckBlackListKey, new TypeToken<List<String>>() {
        }.getType(), Collections.EMPTY_LIST, "ReactRoot runApplication bundle黑名单");
        this.registerConfig(onForegroundRunInMainThreadKey, boolean.class, false, "是否将app进入前台后的逻辑切到子线程处理");
        this.registerConfig(swipeRefreshOnDetachTryCatchKey, boolean.class, false, "SwipeRefresh组件在onDetachFromWindow时是否进行try catch（bugfix变更开关）");
        this.registerConfig(reactEditTextOnTouchTryCatchKey, boolean.class, false, "ReactEditText组件在onTouchEvent时是否进行try catch（bugfix变更开关）");
        this.registerConfig(shouldReportErrorLimitAllKey, boolean.class, false, "是否所有包开启重复异常上报限制");
        this.registerConfig(shouldReportErrorLimitWhitelistKey, new TypeToken<List<String>>() {
        }.getType(), Collections.EMPTY_LIST, "开启重复异常上报限制白名单，总开关关闭时生效");
        this.registerConfig(setSoftInputModeWhitelistKey, new TypeToken<List<String>>() {
        }.getType(), Arrays.asList("rn_supermarket_medicine-imlight-inquiry"), "设置resize键盘模式白名单");
        this.registerConfig(fixPageMonitorStorageKey, boolean.class, false, "开启MRNPageMonitor退出指标上报兜底逻辑修复");
        this.registerConfig(fixLauncherOptionExceptionResolveKey, boolean.class, true, "MRNBaseActivity启动参数异常是否捕获处理开关");
        this.registerConfig(mainThreadSetPriorityKey, boolean.class, false, "主线程优先级设置");
        this.registerConfig(fixDimensionsKey, boolean.class, false, "横屏切竖屏页面window宽高更新不及时问题修复开关");
        this.registerConfig(fixMsiContextBundleNameKey, boolean.class, true, "MSI上下文bundleName修复");
        this.registerConfig(enablePresetAnimatedTransitionKey, boolean.class, false, "设置转场动画");
        this.registerConfig(supportManualStopLoadingKey, boolean.class, false, "MRN支持人工停止Loading开关");
        this.registerConfig(changeCheckUpdateTimingKey, boolean.class, false, "是否将初始化时全量检查更新逻辑切到子线程处理，保证在本地包信息初始化完成后再执行");
        this.registerConfig(enableFadeAnimFromTranslucentKey, boolean.class, true, "fade进场动画执行完成后将页面设置的透明度恢复");
        this.registerConfig(softInputModeUnSpecifiedFixKey, boolean.class, true, "修复软键盘模式自动检测错误回滚总开关");
        // Registered with the raw ArrayList.class and a fresh ArrayList default; the getter for
        // this key casts the value to ArrayList, so the stored value must be an ArrayList or null.
        this.registerConfig(softInputModeUnSpecifiedFixWhiteListKey, ArrayList.class, new ArrayList<String>(), "修复软键盘模式自动检测错误白名单——非标准壳bundle白名单");
        this.registerConfig(enableFixActivityLifecycleListenerKey, boolean.class, true, "是否允许应用前后台监听方案的问题修复");
        this.registerConfig(enableOverflowViewResponseOnTouchKey, boolean.class, false, "修复绝对定位元素超出父View无法正常响应点击事件，全bundle放量开关");
        // Same ArrayList registration as the soft input whitelist;
        // shouldResponseOverflowViewOnTouch casts the value back to ArrayList.
        this.registerConfig(enableOverflowViewResponseOnTouchWhiteListKey, ArrayList.class, new ArrayList<String>(), "修复绝对定位元素超出父View无法正常响应点击事件bundle白名单");
        this.registerConfig(l9ExceptionBreakCheckUpdateAllKey, boolean.class, true, "一次轮询过程中，需要下载的bundle全部报错L9_EXCEPTION，不再checkUpdateAll");
    }

    /**
     * The mode is chosen per call by reading the Horn optimize flag at that moment: with the flag
     * on, the key gets createConfigOptions (cache off); otherwise the manager's registration
     * without options is used.
     */
    private void registerConfig(String key, Type type, Object value, String description) {
        if (isHornOptimizeEnabled()) {
            MRNFeatureConfigManager.registerConfigWithOptions(key, type, value, configNamespace, description, createConfigOptions());
        } else {
            MRNFeatureConfigManager.registerConfig(key, type, value, configNamespace, description);
        }
    }

    /**
     * Always passes the given options, independent of the flag; it is used only for the flag
     * itself, whose registration cannot depend on its own value.
     */
    private void registerConfigWithOptions(String key, Type type, Object value, String description, ConfigOptions configOptions) {
        MRNFeatureConfigManager.registerConfigWithOptions(key, type, value, configNamespace, description, configOptions);
    }

    /**
     * Builds a new options object on each call from ConfigManager.createOptions and clears
     * useCache; other fields keep whatever createOptions set.
     */
    private ConfigOptions createConfigOptions() {
        ConfigOptions options = ConfigManager.createOptions();
        options.useCache = false;
        return options;
    }

    /**
     * Built eagerly during class initialization, so the first use of MRNCommonConfig runs every
     * registration, and MRNFeatureConfigManager must already be usable at that point.
     */
    private static MRNCommonConfig instance = new MRNCommonConfig();

    /**
     * Replaces the shared object that getInstance returns; because the constructor is private,
     * only this class creates instances, and passing null makes getInstance return null.
     */
    public static void setInstance(MRNCommonConfig instance) {
        MRNCommonConfig.instance = instance;
    }

    public static MRNCommonConfig getInstance() {
        return instance;
    }

    /**
     * Unlike the other boolean getters, this one tolerates a missing value: null reads as false,
     * and anything else is cast to Boolean.
     */
    public boolean isHornOptimizeEnabled() {
        Object hornOptimizeEnabled = MRNFeatureConfigManager.instance.getValue(enableOptimizeHornKey);
        return hornOptimizeEnabled != null && (Boolean) hornOptimizeEnabled;
    }

    public boolean isViewOperationsDisabledOnCatalystDestroy() {
        // The cast unboxes the stored Object to boolean, so this getter and the similar ones
        // depend on the key holding a non-null Boolean; a null value would throw
        // NullPointerException.
        return (boolean) MRNFeatureConfigManager.instance.getValue(disableViewOperationsOnCatalystDestroyKey);
    }

    public boolean isViewOperationsCallbackEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(enableViewOperationsCallbackKey);
    }

    public boolean isMrnListMrtBundle(String bundleName) {
        List<String> whiteList = (List<String>) MRNFeatureConfigManager.instance.getValue(mrnListMRTBundlesKey);
        // Plain whitelist check: a null or empty list gives false; otherwise membership is decided
        // by equals, with no check on bundleName itself. Example: with the list ["a","b"], "b"
        // gives true and "c" gives false. The FSP, MSI event, short video and soft input mode
        // checks use the same pattern.
        return whiteList != null && !whiteList.isEmpty() ? whiteList.contains(bundleName) : false;
    }

    public boolean isMrnListMrtEnabled() {
        // The enable flag and the MRT bundle list are read separately; this getter does not look
        // at the list.
        return (boolean) MRNFeatureConfigManager.instance.getValue(mrnListMRTEnableKey);
    }

    public boolean isMrnListFspBundle(String bundleName) {
        List<String> whiteList = (List<String>) MRNFeatureConfigManager.instance.getValue(mrnListFSPBundlesKey);
        return whiteList != null && !whiteList.isEmpty() ? whiteList.contains(bundleName) : false;
    }

    public boolean isMrnListFspEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(mrnListFSPEnableKey);
    }

    public boolean isMrnLoadingBackEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(mrnLoadingBackEnableKey);
    }

    public boolean isMrnOutLinkBackToOtherPageEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(mrnOutLinkBackToOtherPageEnableKey);
    }

    public boolean canRunApplication(String bundleName) {
        List<String> blackList = (List<String>) MRNFeatureConfigManager.instance.getValue(reactRunApplicationCheckBlackListKey);
        // Blacklist rule: an empty bundle name, or a null or empty list, lets the bundle run; only
        // a listed name returns false. Example: with the list ["x"], "x" gives false, while "y" or
        // "" gives true.
        if (TextUtils.isEmpty(bundleName) || blackList == null || blackList.isEmpty()) {
            return true;
        } else {
            return !blackList.contains(bundleName);
        }
    }

    public boolean isFatalErrorUpdatePreRenderEngineEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(fatalErrorUpdatePreRenderEngineEnableKey);
    }

    public boolean isMsiSendEventInJsThreadEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(msiSendEventInJsThreadEnableKey);
    }

    public boolean isMsiEventBlacklisted(String eventName) {
        List<String> blackList = (List<String>) MRNFeatureConfigManager.instance.getValue(msiEventBlackListKey);
        return blackList != null && !blackList.isEmpty() ? blackList.contains(eventName) : false;
    }

    public boolean isShortVideoLoadingWhitelisted(String bundleName) {
        List<String> whiteList = (List<String>) MRNFeatureConfigManager.instance.getValue(shortVideoLoadingWhiteListKey);
        return whiteList != null && !whiteList.isEmpty() ? whiteList.contains(bundleName) : false;
    }

    public boolean isExceptionDispatchWhitelisted(String bundleName) {
        List<String> whiteList = (List<String>) MRNFeatureConfigManager.instance.getValue(exceptionDispatchWhiteListKey);
        // Guarded whitelist: an empty or null bundle name is never a member, even if the list
        // holds an empty string. Example: the default list holds one gamevideo bundle name, so
        // with the default value that exact name returns true. The pause, local server reuse and
        // error report limit checks follow the same rule.
        if (TextUtils.isEmpty(bundleName) || whiteList == null || whiteList.isEmpty()) {
            return false;
        } else {
            return whiteList.contains(bundleName);
        }
    }

    public boolean isReactInstancePauseWhitelisted(String bundleName) {
        List<String> whiteList = (List<String>) MRNFeatureConfigManager.instance.getValue(reactInstanceConditionPauseWhiteListKey);
        if (TextUtils.isEmpty(bundleName) || whiteList == null || whiteList.isEmpty()) {
            return false;
        } else {
            return whiteList.contains(bundleName);
        }
    }

    public boolean canHighSpeedReuseEngine(String bundleName) {
        List<String> blackList = (List<String>) MRNFeatureConfigManager.instance.getValue(highSpeedReuseEngineBlackListKey);
        // Same rule as canRunApplication, applied to a separate list; the default list is empty,
        // so by default every bundle may reuse an engine.
        if (TextUtils.isEmpty(bundleName) || blackList == null || blackList.isEmpty()) {
            return true;
        } else {
            return !blackList.contains(bundleName);
        }
    }

    public boolean isLocalServerReuseEngineWhitelisted(String bundleName) {
        List<String> whiteList = (List<String>) MRNFeatureConfigManager.instance.getValue(localServerReuseEngineWhiteListKey);
        if (TextUtils.isEmpty(bundleName) || whiteList == null || whiteList.isEmpty()) {
            return false;
        } else {
            return whiteList.contains(bundleName);
        }
    }

    public boolean isOnForegroundRunInMainThreadEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(onForegroundRunInMainThreadKey);
    }

    public boolean isSwipeRefreshOnDetachTryCatchEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(swipeRefreshOnDetachTryCatchKey);
    }

    public boolean isReactEditTextOnTouchTryCatchEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(reactEditTextOnTouchTryCatchKey);
    }

    /**
     * Reads only the all-bundles switch; it does not consult the whitelist read by
     * isErrorReportLimitWhitelisted.
     */
    public boolean isReportErrorLimitAllEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(shouldReportErrorLimitAllKey);
    }

    public boolean isErrorReportLimitWhitelisted(String bundleName) {
        List<String> whiteList = (List<String>) MRNFeatureConfigManager.instance.getValue(shouldReportErrorLimitWhitelistKey);
        // Reads only the list; the all-bundles switch is not checked here, so a bundle outside the
        // list gives false even when that switch is on.
        if (TextUtils.isEmpty(bundleName) || whiteList == null || whiteList.isEmpty()) {
            return false;
        } else {
            return whiteList.contains(bundleName);
        }
    }


    public boolean isSoftInputModeWhitelisted(String bundleName) {
        List<String> whiteList = (List<String>) MRNFeatureConfigManager.instance.getValue(setSoftInputModeWhitelistKey);
        // No empty-name guard here, unlike the other bundle whitelists; the default list holds one
        // bundle name.
        return whiteList != null && !whiteList.isEmpty() ? whiteList.contains(bundleName) : false;
    }

    public boolean isFixPageMonitorStorageEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(fixPageMonitorStorageKey);
    }

    public boolean isFixLauncherOptionExceptionResolveEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(fixLauncherOptionExceptionResolveKey);
    }

    public boolean isMainThreadSetPriorityEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(mainThreadSetPriorityKey);
    }

    public boolean isFixDimensionsEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(fixDimensionsKey);
    }

    public boolean isFixMsiContextBundleNameEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(fixMsiContextBundleNameKey);
    }

    public boolean isPresetAnimatedTransitionEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(enablePresetAnimatedTransitionKey);
    }

    public boolean isManualStopLoadingSupported() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(supportManualStopLoadingKey);
    }

    public boolean isChangeCheckUpdateTimingEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(changeCheckUpdateTimingKey);
    }

    public boolean isFadeAnimFromTranslucentEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(enableFadeAnimFromTranslucentKey);
    }

    /**
     * The decision has three steps. First, the master switch (default true) returns false when it
     * is off, whatever the other inputs are. Next, a standard shell bundle returns true without
     * consulting the list. Otherwise the bundle must appear in the whitelist. Example: with the
     * switch on, isStandardShellBundle false and an empty list, the result is false.
     */
    public boolean shouldFixSoftInputModeUnspecified(String bundleName, boolean isStandardShellBundle) {
        ConfigManager manager = MRNFeatureConfigManager.instance;
        if (!(boolean) manager.getValue(softInputModeUnSpecifiedFixKey)) {
            return false;
        }
        if (isStandardShellBundle) {
            return true;
        }
        // the whitelist covers bundles outside the standard shell
        List<String> fixBundleWhiteList = (ArrayList<String>) manager.getValue(softInputModeUnSpecifiedFixWhiteListKey);
        // A null list gives false; there is no empty-name guard, so contains runs directly on
        // bundleName.
        return fixBundleWhiteList != null && fixBundleWhiteList.contains(bundleName);
    }

    public boolean isFixActivityLifecycleListenerEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(enableFixActivityLifecycleListenerKey);
    }

    /**
     * The order is the reverse of shouldFixSoftInputModeUnspecified: the all-bundles switch
     * (default false) returns true at once, and only when it is off does the whitelist decide.
     * Example: with the switch off and the list ["a"], "a" gives true and "b" gives false.
     */
    public boolean shouldResponseOverflowViewOnTouch(String bundleName) {
        ConfigManager manager = MRNFeatureConfigManager.instance;
        if ((boolean) manager.getValue(enableOverflowViewResponseOnTouchKey)) {
            return true;
        }
        List<String> whiteList = (ArrayList<String>) manager.getValue(enableOverflowViewResponseOnTouchWhiteListKey);
        return whiteList != null && whiteList.contains(bundleName);
    }

    /**
     * The default is true, so this check stays on unless the config value says otherwise.
     */
    public boolean isL9ExceptionBreakCheckUpdateAllEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(l9ExceptionBreakCheckUpdateAllKey);
    }

}
