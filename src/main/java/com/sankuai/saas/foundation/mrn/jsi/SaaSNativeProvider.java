/*
 * Exposes account, context and cache values to JavaScript as plain strings and booleans. Each call
 * looks up the needed service through BundlePlatform. @Keep keeps the class and its members from
 * being stripped or renamed by the shrinker.
 */
package com.sankuai.saas.foundation.mrn.jsi;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.storage.CacheConfigService;
import com.sankuai.saas.framework.BundlePlatform;

/**
 * SaaS JSI API
 */
@Keep
public class SaaSNativeProvider {

    public String getStoreInfo() {
        // A null store-info string becomes the empty string.
        return StringUtils.nullToEmpty(BundlePlatform.getService(AccountService.class).getStoreInfoStr());
    }

    public String shopUser() {
        // The current user is serialized to a JSON string with fastjson.
        return JSON.toJSONString(BundlePlatform.getService(AccountService.class).getCurrentUser());
    }

    public String authId() {
        // A missing authId param is reported as "-1".
        return StringUtils.nullToDefault(SaContext.getParam("authId"), "-1");
    }

    public String shopUserToken() {
        return StringUtils.nullToEmpty(BundlePlatform.getService(AccountService.class).getToken());
    }

    public String uuid() {
        return SaContext.getUuid();
    }

    public String getObject(String key) {
        // A missing key reads back as the empty string.
        return BundlePlatform.getService(CacheConfigService.class).getString(key, "");
    }

    public void setObject(String key, String value) {
        BundlePlatform.getService(CacheConfigService.class).putString(key, value);
    }

    public boolean isDebug() {
        return SaContext.isDebugMode();
    }
}
