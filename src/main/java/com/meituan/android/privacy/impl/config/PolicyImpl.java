/*
 * Bridges the config layer to the interfaces layer: one eagerly built instance answers policy
 * callbacks by looking up the config-side policy and copying it into an interfaces-side
 * PrivacyPolicy, while create builds a policy from an item with a fallback to defaults.
 */
package com.meituan.android.privacy.impl.config;

import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;

/**
 * Hands the configured policies to the interfaces' PrivacyPolicyManager.
 */
public class PolicyImpl implements com.meituan.android.privacy.interfaces.config.PrivacyPolicyManager.IPolicyCallback {
    private static final PolicyImpl instance = new PolicyImpl();

    public static PolicyImpl getInstance() {
        return instance;
    }

    /**
     * The item's policy for the api or permission, or the defaults.
     */
    public static PrivacyPolicy create(String permission, String api, String configKey, Item item) {
        // A null item, and an item with no policy for this permission and api, both fall back to
        // PrivacyPolicy.create().
        PrivacyPolicy policy = item == null ? null : item.getPolicy(permission, api);
        return policy != null ? policy : PrivacyPolicy.create();
    }

    @Override
    public PrivacyPolicy providePolicy(String business, String permission, String api) {
        com.meituan.android.privacy.impl.config.PrivacyPolicy found = PrivacyPolicyManager.getPolicy(business, permission, api);
        // The two PrivacyPolicy types are distinct classes, so the ten fields are copied one by
        // one; a field added to the config-side class keeps create()'s value here until a line for
        // it is added.
        PrivacyPolicy policy = PrivacyPolicy.create();
        policy.enable = found.enable;
        policy.enableOnBackground = found.enableOnBackground;
        policy.threshold = found.threshold;
        policy.enableShowAppAlert = found.enableShowAppAlert;
        policy.needScenePermission = found.needScenePermission;
        policy.perceptionType = found.perceptionType;
        policy.intervalShowAppAlert = found.intervalShowAppAlert;
        policy.onlyCache = found.onlyCache;
        policy.enableFirstPass = found.enableFirstPass;
        policy.mnCheckHijack = found.mnCheckHijack;
        return policy;
    }
}
