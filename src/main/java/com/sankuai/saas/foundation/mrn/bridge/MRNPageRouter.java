/*
 * Registers as MRNPageRouter and may replace a module already registered under that name, giving
 * JavaScript page navigation calls. Each navigation method forwards to an MRNPageRouterImpl built
 * with this module. Closing with a rootTag is handled here, by running the default back-press
 * behaviour of the MRN scene for that tag. Closing without a tag goes through the router's
 * backPressed.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.utils.MRNSceneUtils;
import com.sankuai.saas.common.util.log.SaLogger;

/**
 * MRNPageRouter 模块
 */

@ReactModule(name = MRNPageRouter.MODULE_NAME, canOverrideExistingModule = true)
public final class MRNPageRouter extends ReactContextBaseJavaModule {

    static final String MODULE_NAME = "MRNPageRouter";
    /**
     * Set once in the constructor and never reassigned in this class.
     */
    private MRNPageRouterImpl pageRouter;

    public MRNPageRouter(ReactApplicationContext reactContext) {
        super(reactContext);
        pageRouter = new MRNPageRouterImpl(this);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public boolean canOverrideExistingModule() {
        // Returning true matches the annotation flag and lets this module take the place of
        // another module registered under the same name.
        return true;
    }

    /**
     * 跳转url
     */
    @ReactMethod
    public void openUrl(final String url, final ReadableMap options) {
        if (null != pageRouter) {
            pageRouter.openUrl(url, options, null);
        }
    }

    @ReactMethod
    public void openUrlWithResult(final String url, final ReadableMap options, final Promise promise) {
        // Delegates with null customOptions, so both result variants share one path in the router.
        openUrlWithResultCustom(url, options, null, promise);
    }

    @ReactMethod
    public void openUrlWithResultCustom(final String url, final ReadableMap options, final ReadableMap customOptions, final Promise promise) {
        if (null != pageRouter) {
            pageRouter.openUrlWithResultCustom(url, options, customOptions, promise);
        }
    }

    /**
     * 关闭回到bundle
     */
    @ReactMethod
    public void close() {
        this.closeWithParams(null);
    }

    /**
     * 关闭回到bundle，支持参数
     *
     * @param options 支持rootTag参数
     */
    @ReactMethod
    public void closeWithParams(final ReadableMap options) {
        if (pageRouter == null) {
            return;
        }
        // A rootTag targets the scene that shows that root view. Null options, or options without
        // rootTag, fall back to the router's backPressed.
        if (options != null && options.hasKey("rootTag")) {
            int currentViewTag = options.getInt("rootTag");
            finishActivityWithRootTag(currentViewTag);
            return;
        }
        pageRouter.backPressed();
    }


    @ReactMethod
    public void closeWithRootTag(int rootTag) {
        // Wraps the tag in a map so the single close path in closeWithParams handles it.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("rootTag", rootTag);
        closeWithParams(writableMap);
    }

    @ReactMethod
    public void go(final String param) {
        if (null != pageRouter) {
            pageRouter.go(param);
        }
    }

    @ReactMethod
    public void backPressed() {
        if (null != pageRouter) {
            pageRouter.backPressed();
        }

    }

    @ReactMethod
    public void setResult(final String results) {
        if (null != pageRouter) {
            pageRouter.setResult(results);
        }
    }

    @ReactMethod
    public void startActivity(final String protocol, final String params) {
        if (null != pageRouter) {
            pageRouter.startActivity(protocol, params);
        }
    }

    @ReactMethod
    public void startActivityForResult(final String protocol, final String params, final int requestCode) {
        if (null != pageRouter) {
            pageRouter.startActivityForResult(protocol, params, requestCode);
        }
    }

    /**
     * Gives code outside this class that holds the module access to the protected
     * getReactApplicationContext.
     */
    public ReactApplicationContext getReactContext() {
        return getReactApplicationContext();
    }

    private void finishActivityWithRootTag(final int rootTag){
        try {
            // Nothing happens when no scene is registered for the tag or the scene has no default
            // back handler. Any exception is logged as a warning and not reported to JavaScript.
            IMRNScene mScene = MRNSceneUtils.getSceneByRootTag(rootTag);
            if (mScene != null && mScene.getDefaultHardwareBackBtnHandler() != null) {
                mScene.getDefaultHardwareBackBtnHandler().invokeDefaultOnBackPressed();
            }
        } catch (Throwable e) {
            SaLogger.warnWithThrowable("MRNPageRouter", "finishActivityWithRootTag exception", e);
        }
    }
}
