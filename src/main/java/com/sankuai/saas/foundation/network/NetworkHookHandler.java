/*
 * Builds the headers appended to outgoing requests. They carry account identity from
 * AccountService (tenant and account ids, ePassport and bearer tokens, store and tenant ids), the
 * device UUID, app version fields and the gray-flow routing value. handleAppendRequestHeader
 * returns a fresh map from generateRequestHeader on each call, and both error hooks do nothing.
 */
package com.sankuai.saas.foundation.network;

import android.text.TextUtils;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.boot.gray.GrayFlowStrategyFactory;
import com.sankuai.saas.foundation.boot.gray.GrayStrategyManager;
import com.sankuai.saas.foundation.network.compat.INetworkHookHandler;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

public final class NetworkHookHandler implements INetworkHookHandler {

    @Override
    public Map<String, String> handleAppendRequestHeader() {
        return generateRequestHeader();
    }

    public static Map<String,String> generateRequestHeader() {
        final Map<String,String> headers = new HashMap<>();

        AccountService accountService = BundlePlatform.getService(AccountService.class, true);
        User user = accountService.getCurrentUser();
        String token = accountService.getToken();

        // The ids are added only when both the user and its accountInfo exist; concatenating with
        // "" turns them into strings.
        if (user != null && user.accountInfo != null) {
            headers.put("qnh-tenant-id", user.accountInfo.tenantId + "");
            headers.put("qnh-account-id", user.accountInfo.accountId + "");
        }

        // etoken is always present, with an empty fallback when no ePassport token exists.
        headers.put("etoken", StringUtils.getOrDefaultIfEmpty(accountService.getEPassportToken(), ""));

        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
        }

        // The UUID is fetched twice, once for the emptiness check and once for the value.
        if (!TextUtils.isEmpty(SaContext.getUuidAndReportIfEmpty())) {
            headers.put("uuid", SaContext.getUuidAndReportIfEmpty());
        }

        String storeId = accountService.getStoreId();

        if (!TextUtils.isEmpty(storeId)) {
            // A comma-separated multi-store value is sent as -1, so "12,34" becomes "-1"; a single
            // id passes through unchanged.
            headers.put("storeId", storeId.contains(",") ? "-1" : storeId);
        }

        String tenantId = accountService.getTenantId();

        if (!TextUtils.isEmpty(tenantId)) {
            headers.put("tenantId", tenantId);
        }

        // appId is filled from the app's version code, converted to a string.
        headers.put("appId",String.valueOf(SaContext.getVersionCode()));
        headers.put("os","android");
        headers.put("appVersion",SaContext.getEffectiveVersionName());
        // authId is added with whatever getParam returns, without an emptiness check.
        headers.put("authId", SaContext.getParam("authId"));

        String grayFlowHeaderValue = GrayFlowStrategyFactory.getStrategy(GrayStrategyManager.getInstance())
                .getGrayHeaderValue();

        if (!TextUtils.isEmpty(grayFlowHeaderValue)) {
            // reco-liteset is added only when the gray strategy returns a non-empty value.
            headers.put("reco-liteset", grayFlowHeaderValue);
        }
        return headers;
    }

    @Override
    public void onHttpError(String url, int httpCode) {
        // NOOP
    }

    @Override
    public void onBizError(String url, int bizCode) {
        // NOOP
    }

}
