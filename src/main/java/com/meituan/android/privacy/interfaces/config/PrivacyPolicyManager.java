/*
 * Looks up a PrivacyPolicy by method, owner and ev through an installed callback, or returns a
 * fresh PrivacyPolicy.create() when no callback is set.
 */
package com.meituan.android.privacy.interfaces.config;

import androidx.annotation.NonNull;

public class PrivacyPolicyManager {
    public static volatile IPolicyCallback callback;

    @NonNull
    public static PrivacyPolicy getPolicy(String methodId, String classOwner, String ev) {
        return callback != null ?
                callback.providePolicy(methodId, classOwner, ev) : PrivacyPolicy.create();
    }

    public interface IPolicyCallback {
        PrivacyPolicy providePolicy(String methodId, String classOwner, String ev);
    }
}
