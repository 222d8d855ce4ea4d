/*
 * Process-wide singleton for debug operations on installed bundles: locking a business bundle to
 * one version, and deleting bundles. getInstance creates the instance and must be called before
 * sharedInstance. Lock state is written through BundleDebugInfoStore, and both operations reach
 * bundles via MRNBundleManager.sharedInstance(). Broken preconditions are reported by throwing
 * exceptions carrying user-facing messages.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNStorageManager;
import com.meituan.android.mrn.utils.LoganUtil;

public class MRNDebugBundleManager {
    private static volatile MRNDebugBundleManager instance;
    /**
     * Set by getInstance; sharedInstance throws until it becomes true.
     */
    private static volatile boolean initialized;
    private final MRNStorageManager storageManager;
    private Context appContext;

    private MRNDebugBundleManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.storageManager = MRNStorageManager.sharedInstance();
    }

    public static synchronized MRNDebugBundleManager getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Invalid context argument");
        }
        if (instance == null) {
            instance = new MRNDebugBundleManager(context.getApplicationContext());
        }
        initialized = true;
        return instance;
    }

    public static synchronized MRNDebugBundleManager sharedInstance() {
        if (!initialized) {
            throw new IllegalStateException("MRNBundleManager::createInstance() needs to be called before MRNBundleManager::sharedInstance()");
        }
        return instance;
    }

    /**
     * Rejects empty arguments, unknown bundles, online builds without DebugKit, and dependency
     * bundles, and does nothing when the lock state already matches. Locking one version also
     * unlocks every other locked version with the same name, so this path leaves at most one
     * version of a name locked.
     */
    public void setBundleLocked(String bundleName, String version, boolean debugLock) throws Exception {
        if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(version)) {
            throw new IllegalArgumentException("参数为空");
        }
        MRNBundle mrnBundle = MRNBundleManager.sharedInstance().getBundle(bundleName, version);
        if (mrnBundle == null) {
            throw new Exception("未找到指定的 Bundle");
        }
        if (Environments.isOnline() && !Environments.isDebugKitEnabled()) {
            throw new Exception("请打开DebugKit开关后再尝试");
        }
        // only business bundles (type 1) can be locked
        if (mrnBundle.bundleType != 1) {
            throw new Exception("依赖包暂不支持版本锁定，一般主包会指定其依赖包的版本");
        }
        if (mrnBundle.isLocked() == debugLock) {
            return;
        }
        setDebugLock(mrnBundle.name, mrnBundle.version, debugLock);

        if (debugLock) {
            for (MRNBundle appBundle : MRNBundleManager.sharedInstance().getAllBundles()) {
                if (TextUtils.equals(bundleName, appBundle.name) && !TextUtils.equals(version, appBundle.version)) {
                    if (appBundle.isLocked()) {
                        setDebugLock(appBundle.name, appBundle.version, false);
                    }
                }
            }
        }
    }

    /**
     * Reads the debug info record for the pair, updates its enabled flag and stores it back; empty
     * arguments are ignored.
     */
    public void setDebugLock(String bundleName, String version, boolean debugLock) {
        if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(version)) return;
        BundleDebugInfo info = BundleDebugInfoStore.instance.getInfo(bundleName, version);
        info.setEnabled(debugLock);
        BundleDebugInfoStore.instance.putInfo(bundleName, version, info);
    }

    /**
     * Refuses locked bundles unless ignoreLockState is set. A business bundle needs a content
     * path, and removal fails while it is in use. A dependency bundle can be removed only when
     * ignoreLockState is true, and the result of that removal is not checked.
     */
    public void deleteBundle(MRNBundle mrnBundle, boolean ignoreLockState) throws Exception {
        if (mrnBundle == null) {
            throw new Exception("bundle 为空");
        }

        if (mrnBundle.isLocked() && !ignoreLockState) {
            throw new Exception("此包被锁定，无法删除，请先解锁");
        }

        LoganUtil.logInfo("[MRNBundleManager@deleteBundleForDebug]", mrnBundle);
        if (Environments.isOnline() && !Environments.isDebugKitEnabled()) {
            throw new Exception("线上包不支持删除");
        }
        if (mrnBundle.bundleType == 1) {
            if (TextUtils.isEmpty(mrnBundle.getBundlePath())) {
                throw new Exception("内容目录为空，无法删除");
            }
            boolean suc = MRNBundleManager.sharedInstance().removeBundleAndInstance(mrnBundle, false);
            if (!suc) throw new Exception("当前包正在使用中，无法删除");
        } else {
            if (!ignoreLockState) {
                throw new Exception("依赖包暂不支持删除");
            } else {
                MRNBundleManager.sharedInstance().removeBundleAndInstance(mrnBundle, true);
            }
        }
    }
}
