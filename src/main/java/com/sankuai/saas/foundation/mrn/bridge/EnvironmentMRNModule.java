/*
 * Answers React Native queries about the running app and device under the name environment:
 * identifiers, channel, stage, flags, push token, status bar height and time. Each method resolves
 * its Promise synchronously with a single value and does nothing when the Promise is null; none of
 * them rejects. isDebug and isLowDevice return booleans, while isMainApp, isPDA and isPushDebug
 * return 1 or 0.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.time.SntpClock;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.ui.StatusBarUtils;
import com.sankuai.saas.foundation.debug.DebugService;
import com.sankuai.saas.foundation.mrn.util.LowDeviceUtil;
import com.sankuai.saas.foundation.push.PushService;
import com.sankuai.saas.foundation.scancode.PDAScanCodeService;
import com.sankuai.saas.framework.BundlePlatform;

@SuppressWarnings("unused")
@ReactModule(name = EnvironmentMRNModule.MODULE_NAME)
public class EnvironmentMRNModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "environment";

    @SuppressWarnings("unused")
    public EnvironmentMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void authId(Promise promise) {
        if (promise != null) {
            // An empty or missing authId parameter is replaced by the string "-1", so JS gets a
            // string either way.
            promise.resolve(StringUtils.getOrDefaultIfEmpty(SaContext.getParam("authId"), "-1"));
        }
    }

    @ReactMethod
    public void currentMillis(Promise promise) {
        if (promise != null) {
            promise.resolve(SntpClock.currentTimeMillis());
        }
    }

    @ReactMethod
    public void flavor(Promise promise) {
        if (promise != null) {
            promise.resolve(SaContext.getAppChannel());
        }
    }

    @ReactMethod
    public void getStage(Promise promise) {
        if (promise != null) {
            promise.resolve(SaContext.getStage());
        }
    }

    @ReactMethod
    public void isDebug(Promise promise) {
        if (promise != null) {
            promise.resolve(SaContext.isBeta());
        }
    }

    @ReactMethod
    public void isLowDevice(Promise promise) {
        if (promise != null) {
            promise.resolve(LowDeviceUtil.isLowDevice());
        }
    }

    @ReactMethod
    public void isMainApp(Promise promise) {
        if (promise != null) {
            // Compares the applicationId parameter with the real package name using the null-safe
            // TextUtils.equals. A match gives 1, and a missing parameter gives 0.
            promise.resolve(TextUtils.equals(
                    SaContext.getParam("applicationId"), SaContext.getContext().getPackageName()
            ) ? 1 : 0);
        }
    }

    @ReactMethod
    public void isPDA(Promise promise) {
        if (promise != null) {
            promise.resolve(BundlePlatform.getService(PDAScanCodeService.class).isPDA() ? 1 : 0);
        }
    }

    @ReactMethod
    public void isPushDebug(Promise promise) {
        if (promise != null) {
            // The && short-circuits, so DebugService is looked up only in a beta build. A non-beta
            // build reports 0 whatever the debug setting is.
            promise.resolve(
                    SaContext.isBeta() && BundlePlatform.getService(DebugService.class).useBetaPush() ? 1 : 0
            );
        }
    }

    @ReactMethod
    public void pushToken(final Promise promise) {
        if (promise != null) {
            promise.resolve(BundlePlatform.getService(PushService.class).getPushToken());
        }
    }

    @ReactMethod
    public void scheme(Promise promise) {
        if (promise != null) {
            // The scheme query is answered with SaContext.getAppName(), not with a separate scheme
            // value.
            promise.resolve(SaContext.getAppName());
        }
    }

    @ReactMethod
    public void statusBarHeight(Promise promise) {
        if (promise != null) {
            promise.resolve(StatusBarUtils.getStatusBarHeight());
        }
    }

    @ReactMethod
    public void uuid(Promise promise) {
        if (promise != null) {
            promise.resolve(SaContext.getUuidAndReportIfEmpty());
        }
    }

}
