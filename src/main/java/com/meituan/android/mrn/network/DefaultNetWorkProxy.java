/*
 * Network proxy that needs no React context. It takes the bundle name from the params, looks the
 * bundle up in the shared bundle manager, and posts the named common-parameter script to that
 * bundle's executor handler. Error reports are dropped.
 */
package com.meituan.android.mrn.network;

import android.os.Handler;
import android.text.TextUtils;

import com.dianping.jscore.JSExecutor;
import com.facebook.common.logging.FLog;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.module.NetWorkProxyInterface;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class DefaultNetWorkProxy implements NetWorkProxyInterface {

    public MRNRequestCommonParamManager commonParamManager;

    public DefaultNetWorkProxy(MRNRequestCommonParamManager commonParamManager) {
        this.commonParamManager = commonParamManager;
    }


    @Override
    public void reportError(String errorMsg) {}

    @Override
    public MRNBundle getBundle(String bundleName) {
        // The bundle manager throws IllegalStateException when it is not yet set up; this is
        // logged and null is returned.
        try {
            return MRNBundleManager.sharedInstance().getBundle(bundleName);
        } catch (IllegalStateException e){
            FLog.e("DefaultNetWorkProxy", "MRN未初始化");
        }
        return null;
    }

    @Override
    public void invokeScript(final String name, final JSONObject params, final CountDownLatch latch) {
        // params must not be null. Without a bundleName there is nothing to run, so the latch is
        // released at once and no script is posted.
        String bundleName = params.has("bundleName") ? params.optString("bundleName") : "";
        if (TextUtils.isEmpty(bundleName)){
            latch.countDown();
            return;
        }
        // The bundle may be null here if lookup failed; it is still passed to the script runner,
        // while the executor is created from the name alone.
        final MRNBundle bundle = getBundle(bundleName);
        final JSExecutor executor = this.commonParamManager.getOrCreateExecutor(bundleName);
        Handler handler = null;
        if (executor != null) {
            handler = MRNRequestCommonParamManager.executorHandlers.get(executor);
        }
        if (executor == null || handler == null) {
            FLog.e("DefaultNetWorkProxy", "js引擎创建失败");
            latch.countDown();
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                DefaultNetWorkProxy.this.commonParamManager.runCommonParamScript(executor, bundle, name, latch, params);
            }
        });
    }


}
