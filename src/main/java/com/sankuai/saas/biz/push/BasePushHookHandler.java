/*
 * Base push hook that supplies notification icons and reports push identifiers to the server.
 * postConfirm adds printer details under "extra" to the caller's parameters. It then builds a POST
 * request when subscribed, sends it through ApiService, parses the reply as JSON and emits true
 * only for code 0. The icon getters read the shared PushConstants.NOTIFICATION_BEAN.config and
 * fall back to the application icon, or to white, while it is null.
 */
package com.sankuai.saas.biz.push;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.push.operation.print.PrinterInfo;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.network.NetworkHookHandler;
import com.sankuai.saas.foundation.network.model.Request;
import com.sankuai.saas.foundation.push.ICommonAppPushConfig;
import com.sankuai.saas.foundation.push.compat.IPushHookHandler;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 推送通道消息服务端上报的基类
 */
public abstract class BasePushHookHandler implements IPushHookHandler {
    /**
     * 获取打印机信息
     *
     * @return Map
     */
    private static Map<String, Object> buildPrinterInfo() {
        // Each printer value goes through emptyIfNull, so the map never holds null and a missing
        // field is sent as "".
        final PrinterInfo printerInfo = PrinterInfo.loadPrinterInfo();
        final Map<String, Object> params = new HashMap<>();
        params.put("printerName", emptyIfNull(printerInfo.getPuid()));
        params.put("printerBrand", emptyIfNull(printerInfo.getDisplayBrand()));
        params.put("printerModel", emptyIfNull(printerInfo.getModel()));
        params.put("printerPuid", emptyIfNull(printerInfo.getPuid()));

        return params;
    }

    /**
     * 组装推送上报请求
     *
     * @param params 参数
     * @return 请求
     * @throws Exception 构造Request出错时抛出
     */
    private static Request buildConfirmRequest(final HashMap params) throws Exception {
        // Headers come from NetworkHookHandler at build time; because postConfirm calls this
        // inside fromCallable, an exception here reaches the subscriber as onError instead of
        // being thrown to the caller.
        return new Request.Builder()
                .setUrl("https://storeapi.example/storemanagement/push/config/confirm")
                .setMethod("POST")
                .setHeader(NetworkHookHandler.generateRequestHeader())
                .setParams(params)
                .build();
    }

    /**
     * 推送上报
     *
     * @param params 参数
     * @return Observable
     */
    protected static Observable<Boolean> postConfirm(final Map<String, Object> params) {
        // Callers pass Collections.singletonMap, which is immutable, so the entries are copied
        // into a new HashMap first; putting "extra" into the original would throw
        // UnsupportedOperationException.
        final HashMap<String, Object> map = new HashMap<>();
        map.putAll(params);
        map.put("extra", buildPrinterInfo());
        // fromCallable defers building, so nothing is sent unless someone subscribes;
        // subscribeOn(io) moves building, sending, parsing and the success check off the calling
        // thread.
        return Observable.fromCallable(() -> buildConfirmRequest(map))
                .flatMap(BasePushHookHandler::sendConfirmRequest)
                .map(JsonParser::parseJsonObject)
                .map(BasePushHookHandler::isSuccessResponse)
                // 后台线程请求
                .subscribeOn(Schedulers.io());
    }

    @Override
    public int getNotificationIcon() {
        // config is assigned in BizPushActivator.onStart; before that it is null and the
        // application icon is used.
        final ICommonAppPushConfig config = PushConstants.NOTIFICATION_BEAN.config;
        if (config == null) {
            return SaContext.getContext().getApplicationInfo().icon;
        } else {
            return config.getNotificationIcon();
        }
    }

    @Override
    public int getNotificationSmallIcon() {
        final ICommonAppPushConfig config = PushConstants.NOTIFICATION_BEAN.config;

        if (config == null) {
            return SaContext.getContext().getApplicationInfo().icon;
        } else {
            return config.getNotificationSmallIcon();
        }
    }

    @Override
    public int getNotificationSmallIconBgColorForL() {
        final ICommonAppPushConfig config = PushConstants.NOTIFICATION_BEAN.config;
        if (config == null) {
            return android.R.color.white;
        } else {
            return config.getNotificationSmallIconBgColorForL();

        }
    }

    @Override
    public int getNotificationSmallIconForL() {
        final ICommonAppPushConfig config = PushConstants.NOTIFICATION_BEAN.config;
        if (config == null) {
            return SaContext.getContext().getApplicationInfo().icon;
        } else {
            return config.getNotificationSmallIconForL();

        }
    }

    /**
     * 上报snpPushUuid
     *
     * @param snpPushUuid 推送uuid
     * @return Observable
     */
    @NonNull
    @Override
    public Observable<Boolean> reportSharkPushUuid(@NonNull final String snpPushUuid) {
        // doOnError only logs; the error still propagates to the subscriber.
        return postConfirm(Collections.singletonMap("unionId", snpPushUuid))
                .doOnError(BasePushHookHandler::logReportFailure);
    }

    private static Observable<String> sendConfirmRequest(final Request request) {
        return BundlePlatform.getService(ApiService.class).sendRequest(request);
    }

    private static Boolean isSuccessResponse(final JSONObject obj) {
        // containsKey is checked first because fastjson's getIntValue returns 0 for a missing key;
        // e.g. {"code":0} gives true, while {"code":1} or {"msg":"ok"} gives false.
        return obj.containsKey("code") && obj.getIntValue("code") == 0;
    }

    private static void logReportFailure(final Throwable throwable) {
        CodeLogger.reportError("app", "report_uuid", "upload shark uuid to server fail", throwable);
    }

    private static String emptyIfNull(final String value) {
        // TextUtils.isEmpty covers both null and "", so either comes back as "".
        return TextUtils.isEmpty(value) ? "" : value;
    }

}
