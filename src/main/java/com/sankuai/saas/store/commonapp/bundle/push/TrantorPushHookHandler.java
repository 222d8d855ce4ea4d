/*
 * Reports push identifiers to the store-management confirm endpoint and supplies notification
 * icons. Both report methods go through postConfirm, which on an io thread builds a POST carrying
 * one parameter and the common headers from NetworkHookHandler. It sends that request through
 * ApiService, parses the reply as JSON and maps it to true only when its code is 0. The icon
 * getters use the ICommonAppPushConfig held by PushConstants when there is one, and otherwise fall
 * back to the application's icon, or to white for the background color.
 */
package com.sankuai.saas.store.commonapp.bundle.push;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.push.PushConstants;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.network.model.Request;
import com.sankuai.saas.foundation.push.ICommonAppPushConfig;
import com.sankuai.saas.foundation.push.compat.IPushHookHandler;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.biz.daxiang.manager.ConnectionManager;
import com.sankuai.saas.store.commonapp.bundle.network.NetworkHookHandler;

import java.util.Collections;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 上报push间接关联信息给服务端
 */
public final class TrantorPushHookHandler implements IPushHookHandler {
    @Override
    @NonNull
    public Observable<Boolean> reportPushToken(@NonNull final String token) {
        // Without a device uuid nothing is sent and the token is not stored; the caller gets false
        // at once.
        if (TextUtils.isEmpty(SaContext.getUuid())) {
            return Observable.just(false);
        }

        // The token goes to ConnectionManager before the upload, so it is kept even if the report
        // later fails.
        ConnectionManager.getInstance().setPushToken(token);
        return postConfirm(Collections.singletonMap("pushToken", token));
    }

    @NonNull
    @Override
    public Observable<Boolean> reportSharkPushUuid(@NonNull String uuid) {
        // Failures are logged, then still passed to the subscriber as errors; reportPushToken logs
        // nothing.
        return postConfirm(Collections.singletonMap("unionId", uuid))
                .doOnError(TrantorPushHookHandler::logUploadError);
    }

    private static void logUploadError(Throwable throwable) {
        CodeLogger.error("app", "report_uuid", "upload shark uuid to server fail", throwable);
    }

    private static Observable<Boolean> postConfirm(final Map<String, Object> params) {
        // fromCallable defers building the request, headers included, until subscription, and
        // subscribeOn moves that work and the send onto the io scheduler; an exception in any step
        // ends the stream with an error rather than false.
        return Observable.fromCallable(() -> buildConfirmRequest(params))
                .flatMap(TrantorPushHookHandler::sendRequest2)
                .map(JsonParser::parseObject)
                .map(TrantorPushHookHandler::isSuccess)
                .subscribeOn(Schedulers.io());
    }

    private static Request buildConfirmRequest(Map params) throws Exception {
        return new Request.Builder()
                .setUrl("https://api.example/storemanagement/push/config/confirm")
                .setMethod("POST")
                .setHeader(NetworkHookHandler.buildRequestHeaders())
                .setParams(params)
                .build();
    }

    private static Observable sendRequest2(Request request) {
        return BundlePlatform.getService(ApiService.class).sendRequest(request);
    }

    private static Boolean isSuccess(JSONObject t) {
        // {"code":0} maps to true, while {"code":1} or a reply without a code key maps to false.
        return t.containsKey("code") && t.getIntValue("code") == 0;
    }

    @Override
    public int getNotificationIcon() {
        ICommonAppPushConfig commonAppPushConfig = PushConstants.INSTANCE.commonAppPushConfig;
        return commonAppPushConfig == null
                ? SaContext.getContext().getApplicationInfo().icon : commonAppPushConfig.getNotificationIcon();
    }

    @Override
    public int getNotificationSmallIcon() {
        ICommonAppPushConfig commonAppPushConfig = PushConstants.INSTANCE.commonAppPushConfig;
        return commonAppPushConfig == null
                ? SaContext.getContext().getApplicationInfo().icon :
                commonAppPushConfig.getNotificationSmallIcon();
    }

    @Override
    public int getNotificationSmallIconForL() {
        ICommonAppPushConfig commonAppPushConfig = PushConstants.INSTANCE.commonAppPushConfig;
        return commonAppPushConfig == null
                ? SaContext.getContext().getApplicationInfo().icon :
                commonAppPushConfig.getNotificationSmallIconForL();
    }

    @Override
    public int getNotificationSmallIconBgColorForL() {
        ICommonAppPushConfig commonAppPushConfig = PushConstants.INSTANCE.commonAppPushConfig;
        // This fallback is a color resource id, not a packed color value.
        return commonAppPushConfig == null
                ? android.R.color.white :
                commonAppPushConfig.getNotificationSmallIconBgColorForL();
    }
}
