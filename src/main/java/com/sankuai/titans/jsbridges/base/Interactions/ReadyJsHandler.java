/*
 * Answers the page's ready call. It first needs the page URL and replies at once when that URL is
 * in the configured bridge white list. Otherwise it asks the first loaded bridge manager service
 * to request bridge access with the app's access key, and replies when that request ends.
 */
package com.sankuai.titans.jsbridges.base.Interactions;

import android.text.TextUtils;

import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.titans.config.ConfigManager;
import com.sankuai.titans.protocol.jsbridge.DeprecatedJsBridge;
import com.sankuai.titans.protocol.jsbridge.IJsBridgeManager;
import com.sankuai.titans.protocol.jsbridge.JsHandlerResultInfo;
import com.sankuai.titans.protocol.jsbridge.RespResult;
import com.sankuai.titans.protocol.utils.UrlUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * <pre>
 * api 作用：唤起H5的ready事件
 * 接口参数：{}
 * </pre>
 */
@SuppressWarnings("unused")
public class ReadyJsHandler extends DeprecatedJsBridge {

    @Override
    protected void doExecAsync(Object param) {
        final String h5Url = jsHost().getPageContext().getUrl();
        if (TextUtils.isEmpty(h5Url)) {
            // An empty URL cannot be checked against the white list, so the page gets a context
            // error instead.
            jsCallback(new RespResult.Builder().setError(JsHandlerResultInfo.Error_5_ContextError.getCode(), "url is null").build());
            return;
        }
        List<String> whiteList = ConfigManager.getInstance().titansConfig.getBridgeWhiteList();
        // A missing list becomes an empty set, so the white-list check fails and control falls
        // through to the access request.
        Set<String> allWhileList =
                whiteList == null ? new HashSet<String>() : new TreeSet<>(whiteList);
        boolean isWhiteListEnable =
                UrlUtils.isInWhiteList(h5Url, allWhileList);
        // 白名单页面无需权限验证
        if (isWhiteListEnable) {
            jsCallback(new RespResult.Builder().build());
            return;
        }

        // Success and failure both send the same empty reply, so the ready call is answered
        // however the access request ends; get(0) needs at least one registered service.
        ServiceLoader.loadServices(IJsBridgeManager.class, null).
                get(0)
                .requestBridgeAccess(this, jsHost().getTitansContext().getAppConfig().getBridgeAccessKey(), new IJsBridgeManager.IBridgeAccessCallback() {
                    @Override
                    public void onSuccess(List<String> urls) {
                        jsCallback(new RespResult.Builder().build());
                    }

                    @Override
                    public void onFail() {
                        jsCallback(new RespResult.Builder().build());
                    }
                });
    }
}
