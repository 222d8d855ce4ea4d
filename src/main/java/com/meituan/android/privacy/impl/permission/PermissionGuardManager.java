/*
 * Initializes the privacy permission subsystem once per process. It stores the config on the
 * shared PermissionGuard, initializes config storage, and registers a factory that supplies the
 * PrivacyPolicyPermission singleton. It then installs the policy callback, hooks Activity
 * lifecycle events, initializes the permission wrapper and routes logging to a recorder.
 */
package com.meituan.android.privacy.impl.permission;

import android.app.Application;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.histories.PrivacyRecorder;
import com.meituan.android.privacy.impl.config.ConfigStorage;
import com.meituan.android.privacy.impl.config.PolicyImpl;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.IPermissionGuardFactory;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.PermissionGuardConfig;
import com.meituan.android.privacy.interfaces.PrivacyConfig;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicyManager;
import com.meituan.android.privacy.interfaces.monitor.LogDelegateFactory;

public class PermissionGuardManager {

    /**
     * Set only after every step of init has finished, so a call that throws part way leaves it
     * false and a later init runs all steps again.
     */
    private static boolean initialized;

    /**
     * 统一初始化 PermissionGuard 和 PrivacyPolicy，只执行一次
     */
    public static void init(Application application, PrivacyConfig config) {
        if (initialized) {
            return;
        }

        // 初始化 PermissionGuard 相关
        PermissionGuard delegate = PermissionGuard.Instance.INSTANCE;
        delegate.setInitConfig(config);

        ConfigStorage.getInstance(application).init();

        // 初始化 PrivacyPolicy 相关
        PermissionGuardConfig.init(application, new IPermissionGuardFactory() {
            @Override
            @NonNull
            public IPermissionGuard create() {
                // Each call to the factory returns the same shared instance rather than a new
                // guard.
                return PrivacyPolicyPermission.getInstance();
            }
        });

        // 初始化时统一操作
        PrivacyPolicyManager.callback = PolicyImpl.getInstance();
        // Because of the initialized guard, this path registers the lifecycle callback only once.
        PrivacyPolicyActivityLifecycleListener.getInstance().register(application);

        // 权限包装器初始化
        PrivacyPolicyPermission.getInstance().init(application);

        // The recorder is built from the context that PermissionGuard resolves for the
        // application.
        LogDelegateFactory.logDelegate = PrivacyRecorder.getInstance(delegate.getContext(application));

        initialized = true;
    }
}
