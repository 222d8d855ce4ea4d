/*
 * Declares what a config source answers per privacy key: permission hints, the item, app guard
 * policy per api, and a hash; createPolicy builds a policy from an item that getItem returned.
 */
package com.meituan.android.privacy.impl.config;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.config.AppGuardPolicy;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicy;

/**
 * A source of privacy items by privacy key.
 */
interface Config {
    ConfigStorage.PermissionHints getPermissionHints(String privacyKey);

    Item getItem(String privacyKey, boolean setFlag);

    @NonNull
    AppGuardPolicy getAppGuardPolicy(String api);

    PrivacyPolicy createPolicy(Item item, String permission, String api);

    String getHash();
}
