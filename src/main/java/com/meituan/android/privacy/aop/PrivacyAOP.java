/*
 * Static accessors that return the privacy system's hook, network filter, permission guard and
 * policy objects from the impl package.
 */
package com.meituan.android.privacy.aop;

import com.meituan.android.privacy.impl.PrivacyNetFilter;
import com.meituan.android.privacy.impl.PrivacySystem;
import com.meituan.android.privacy.impl.config.PolicyImpl;
import com.meituan.android.privacy.impl.permission.PrivacyPolicyPermission;
import com.meituan.android.privacy.interfaces.INetFilter;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.PrivacySystemFactory;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;
import com.sankuai.waimai.manipulator.runtime.MethodEntryHook;

public class PrivacyAOP {
    /**
     * PrivacySystem.a() runs before MethodEntryHook.c(), and the hook returned is the result of
     * the second call.
     */
    public static MethodEntryHook<Void> installHook(PrivacySystemFactory factory) {
        PrivacySystem.a();
        return MethodEntryHook.c();
    }

    public static INetFilter getNetFilter() {
        return PrivacyNetFilter.e();
    }

    public static IPermissionGuard getPermissionGuard() {
        return PrivacyPolicyPermission.t();
    }

    /**
     * tag, method and data are passed in that order to the object that PolicyImpl.b() returns.
     */
    public static PrivacyPolicy getPolicy(String tag, String method, String data) {
        return PolicyImpl.b().a(tag, method, data);
    }
}
