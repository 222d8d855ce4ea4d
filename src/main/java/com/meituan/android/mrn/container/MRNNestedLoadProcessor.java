/*
 * Lets a nested scene reuse an MRN engine that already runs the same bundle, instead of loading a
 * new one. findReusableInstance returns an instance only if several checks pass: both names are
 * non-empty, the per-bundle high-speed reuse switch is on, the target is a nested scene, the
 * pooled instance has an initialized React context, and the instance already hosts a scene
 * MRNSceneUtils counts as the same. Any failed check returns null, so the caller keeps its normal
 * load path. reuseLoad then fires the delegate's bundle, instance and context ready callbacks in
 * that order and starts rendering.
 */
package com.meituan.android.mrn.container;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.common.logging.FLog;
import com.meituan.android.mrn.config.MRNCommonConfig;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstancePool;
import com.meituan.android.mrn.utils.MRNSceneUtils;

import java.util.Set;

public class MRNNestedLoadProcessor {

    private static final String TAG = "MRNNestedLoadProcessor";

    /**
     * 返回复用的实例，返回为null，原逻辑
     */
    public static MRNInstance findReusableInstance(MRNSceneCompatDelegate loadProcessCallback) {
        if (loadProcessCallback == null) {
            return null;
        }
        final String bundleName = loadProcessCallback.getBundleName();
        final String componentName = loadProcessCallback.getComponentName();

        if (!TextUtils.isEmpty(bundleName) && !TextUtils.isEmpty(componentName)) {
            boolean isHighSpeedReuseEngine = MRNCommonConfig.getInstance().canHighSpeedReuseEngine(bundleName);
            FLog.i(TAG, "needHighPerformanceReuse" + " bundleName:" + bundleName + ", componentName:" + componentName + ", canHighSpeedReuseEngine:" + isHighSpeedReuseEngine);
            if (isHighSpeedReuseEngine) {
                IMRNScene targetScene = loadProcessCallback.getScene();

                if (!(targetScene instanceof IMRNNestedScene)) {
                    return null;
                }
                // The instance comes from the shared pool by bundle name. The scene check below
                // decides whether it can actually be shared.
                MRNInstance mrnInstance = MRNInstancePool.getPool().findInstance(bundleName, Boolean.FALSE);

                // reuseLoad dereferences the bundle and the React instance manager, and reuse
                // skips context creation. That is why all five conditions must hold before an
                // instance is offered.
                if (mrnInstance != null //
                        && mrnInstance.getReactInstanceManager() != null //
                        && mrnInstance.getReactInstanceManager().hasInitializeReactContext() //
                        && mrnInstance.getReactInstanceManager().getCurrentReactContext() != null //
                        && mrnInstance.bundle != null) {

                    Set<IMRNScene> sameMrnInstances = mrnInstance.getScenes();
                    // An instance that hosts no scenes is never reused, even if its context is
                    // ready.
                    if (sameMrnInstances != null && sameMrnInstances.size() != 0) {
                        for (IMRNScene otherScene : sameMrnInstances) {
                            if (MRNSceneUtils.isSameScene(otherScene, targetScene)) {
                                FLog.i(TAG, "needHighPerformanceReuse" + " bundleName:" + bundleName + ", componentName:" + componentName + ", 开始复用引擎：" + mrnInstance);
                                return mrnInstance;
                            }
                        }
                    }
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * Bundle准备完毕- 高性能的mrn复用，全局复用
     */
    public static void reuseLoad(@NonNull MRNSceneCompatDelegate delegate, @NonNull MRNInstance mrnInstance) {
        // Each ready callback is timed on its own, so a slow step shows up in the logs.
        long start = System.currentTimeMillis();
        // 通知业务 Bundle 准备完毕
        delegate.onFetchBundleReady(mrnInstance.bundle, 0);
        FLog.i(TAG, "highPerformanceReuseLoad.onFetchBundleReady" + " costTime:" + (System.currentTimeMillis() - start) + "ms");

        start = System.currentTimeMillis();
        // MRNInstance 准备完毕
        delegate.onFetchInstanceReady(mrnInstance);
        FLog.i(TAG, "highPerformanceReuseLoad.onFetchInstanceReady" + " costTime:" + (System.currentTimeMillis() - start) + "ms");

        start = System.currentTimeMillis();
        // MRNInstance 中有 ReactContext，上下文准备完毕
        delegate.onFetchContextReady(mrnInstance.getReactInstanceManager());
        FLog.i(TAG, "highPerformanceReuseLoad.onFetchContextReady(MRNInstance is ready)" + " costTime:" + (System.currentTimeMillis() - start) + "ms");

        final String bundleName = delegate.getBundleName();
        //引擎复用，这里会直接调用startReactApplication
        if (delegate.getReactRootView() != null && mrnInstance.isBundleLoaded(bundleName)) {
            FLog.i(TAG, "highPerformanceReuse MRNInstance 直接复用，startReactApplication component:" + delegate.getMainComponentName());

            delegate.setNeedReload(false);
            delegate.startReactApplication();
        } else {
            FLog.i(TAG, "highPerformanceReuse MRNInstance 直接复用，startApplication component:" + delegate.getMainComponentName());

            if (delegate.getScene().renderApplicationImmediately()) {
                delegate.startApplication(mrnInstance.bundle);
            }
        }
    }
}
