/*
 * Builds the common headers attached to outgoing requests: e-passport token, bearer Authorization,
 * device uuid, app id, platform, version, authId and the current gray strategy.
 * handleAppendRequestHeader delegates to the static buildRequestHeaders, which
 * TrantorPushHookHandler also calls directly for its own request. The HTTP and business error
 * callbacks do nothing.
 */
package com.sankuai.saas.store.commonapp.bundle.network;

import android.text.TextUtils;

import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.foundation.network.compat.INetworkHookHandler;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.commonapp.bundle.gray.GrayStrategyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加公共 header
 */
public final class NetworkHookHandler implements INetworkHookHandler {
    @Override
    public Map<String, String> handleAppendRequestHeader() {
        return buildRequestHeaders();
    }

    @Override
    public void onHttpError(String url, int httpCode) {
    }

    @Override
    public void onBizError(String url, int bizCode) {
    }


    public static Map<String, String> buildRequestHeaders() {
        final Map<String, String> ret = new HashMap<>();
        final TrantorAccountService accountService = BundlePlatform.obtainService(TrantorAccountService.class, true);
        final String token = accountService.getToken();
        ret.put("etoken", StringUtils.getOrDefaultIfEmpty(accountService.getEPassportToken(), ""));
        // Authorization and uuid are left out when empty, while etoken is always present, as an
        // empty string if the account has none.
        if (!TextUtils.isEmpty(token)) {
            ret.put("Authorization", "Bearer " + token);
        }
        if (!TextUtils.isEmpty(SaContext.getUuid())) {
            ret.put("uuid", SaContext.getUuid());
        }
        // additional headers
        ret.put("appId", String.valueOf(SaContext.getAppId()));
        ret.put("os", "android");
        ret.put("appVersion", SaContext.getEffectiveVersionName());
        ret.put("authId", SaContext.getValue("authId"));
        // This reads the same gray strategy value that MRNHookHandler and the JS get method read.
        ret.put("reco-liteset", GrayStrategyManager.getInstance().getGrayStrategy());
        return ret;
    }

}
