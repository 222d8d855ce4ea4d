/*
 * Network proxy bound to a React application context. It runs a named common-parameter script on
 * the JS executor of the bundle that belongs to the application instance found for that context.
 * Errors are reported against that instance's manager, and bundle lookup by name returns null.
 * Each early exit counts down the latch, so a thread waiting on it is released.
 */
package com.meituan.android.mrn.network;

import android.os.Handler;

import com.dianping.jscore.JSExecutor;
import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.module.NetWorkProxyInterface;
import com.meituan.android.mrn.utils.MRNEngineUtils;
import com.meituan.android.mrn.utils.MRNErrorUtil;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class BridgeNetWorkProxy implements NetWorkProxyInterface {

    public MRNRequestCommonParamManager commonParamManager;
    public ReactApplicationContext context;


    public BridgeNetWorkProxy(ReactApplicationContext context, MRNRequestCommonParamManager commonParamManager) {
        this.context = context;
        this.commonParamManager = commonParamManager;
    }

    @Override
    public void reportError(String errorMsg) {
        // Reports even when no instance is found, passing a null manager.
        MRNInstance instance = MRNEngineUtils.findApplicationInstance(context);
        MRNErrorUtil.reportException(instance != null ? instance.getReactInstanceManager() : null, new Throwable(errorMsg));
    }


    @Override
    public MRNBundle getBundle(String bundleName) {
        return null;
    }

    @Override
    public void invokeScript(String name,final JSONObject params, final CountDownLatch latch) {
        MRNInstance instance = MRNEngineUtils.findApplicationInstance(context);
        // Without an instance there is no bundle to run against, so the latch is released at once
        // rather than left for the script to release.
        if (instance == null) {
            latch.countDown();
            return;
        }
        final MRNBundle bundle = instance.bundle;
        final JSExecutor executor = commonParamManager.getOrCreateExecutor(bundle.name);
        Handler handler = null;
        if (executor != null) {
            // The handler comes from the shared executor-to-handler map, and the script is posted
            // to it rather than run on the caller's thread.
            handler = MRNRequestCommonParamManager.executorHandlers.get(executor);
        }
        if (executor == null || handler == null) {
            FLog.e("BridgeNetWorkProxy", "js引擎创建失败");
            latch.countDown();
            return;
        }
        final String functionName = name;
        // The latch is passed along, so from here counting it down is left to
        // runCommonParamScript.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BridgeNetWorkProxy.this.commonParamManager.runCommonParamScript(executor, bundle, functionName, latch,params);
            }
        });
    }
}
