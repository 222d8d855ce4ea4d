/*
 * Exposes native feature switches to JavaScript as blocking synchronous bridge methods, so JS
 * receives each boolean as a direct return value. Each answer comes from a config singleton.
 * Per-bundle answers first look up the MRN instance bound to this module's React context, and fall
 * back to false when no instance is found.
 */
package com.meituan.android.mrn.module;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.mrn.config.MRN2MSIConfig;
import com.meituan.android.mrn.config.MRNCommonConfig;
import com.meituan.android.mrn.config.MRNRuntimeGcConfig;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.utils.MRNEngineUtils;

@ReactModule(name = MRNNativeToJSConfigModule.MODULE_NAME)
public class MRNNativeToJSConfigModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "MRNNativeToJSConfig";

    public MRNNativeToJSConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 按压事件是否执行
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean shouldExecPressEvent() {
        return MRN2MSIConfig.getInstance().isTextInputOnPressEventEnabled();
    }

    /**
     * 是否需要销毁当前bundle实例的JS变量
     *
     * @return true:需要销毁 false:不需要销毁
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean shouldDestroyJSVar() {
        // The bundle-specific switch needs the instance's bundle name, so without a bound instance
        // the method answers false.
        MRNInstance instance = getCurrentMRNInstance();
        if (instance != null) {
            return MRNRuntimeGcConfig.getInstance().isDestroyJSVarBundle(instance.bundleName);
        }
        return false;
    }

    /**
     * 判断是否需要收敛某些错误致命级别
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean shouldReportErrorLimit() {
        // 先判断全放通开关
        if (MRNCommonConfig.getInstance().isReportErrorLimitAllEnabled()) {
            // The global switch overrides the per-bundle whitelist, so the instance lookup is
            // skipped entirely.
            return true;
        }
        // 再按bundle判断
        MRNInstance instance = getCurrentMRNInstance();
        if (instance != null) {
            return MRNCommonConfig.getInstance().isErrorReportLimitWhitelisted(instance.bundleName);
        }
        return false;
    }

    /**
     * 判断这个api是否需要用msi工具类实现
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean shouldUseMsiImplementedUtilsApi(String apiName) {
        // 没有开启统一总开关，直接返回
        if (!MRN2MSIConfig.getInstance().isBridgeToMsiEnabled()) {
            return false;
        }
        // 不在统一白名单中
        if (!MRN2MSIConfig.getInstance().isInApiWhiteList(apiName)) {
            return false;
        }
        // 不在bundle白名单中
        String bundleId = null;
        // Resolves the id for the bundle whitelist. An empty bundleName falls back to the attached
        // bundle's name, e.g. bundleName "" with bundle.name "a" yields "a". With no bundle the
        // empty bundleName is kept, and with no instance the id stays null.
        MRNInstance instance = getCurrentMRNInstance();
        if (instance != null) {
            if (TextUtils.isEmpty(instance.bundleName)) {
                if (instance.bundle != null) {
                    bundleId = instance.bundle.name;
                } else {
                    bundleId = instance.bundleName;
                }
            } else {
                bundleId = instance.bundleName;
            }
        }
        if (!MRN2MSIConfig.getInstance().isInBundleWhiteList(bundleId)) {
            return false;
        }
        // Reached only after all three checks pass in order: master switch, API whitelist, then
        // bundle whitelist.
        return true;
    }

    private MRNInstance getCurrentMRNInstance() {
        // Looks the instance up through this module's application context; callers treat a null
        // result as no bound instance.
        return MRNEngineUtils.findApplicationInstance(getReactApplicationContext());
    }

    @Override
    @NonNull
    public String getName() {
        return MODULE_NAME;
    }
}
