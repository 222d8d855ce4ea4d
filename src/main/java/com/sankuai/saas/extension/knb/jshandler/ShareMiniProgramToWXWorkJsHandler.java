/*
 * Serves empower.shareMiniProgramToWXWork by reading seven string arguments and handing them, with
 * a listener, to the share service. Argument parsing and the share call sit in separate try blocks
 * so their failures get distinct codes: -1000 for bad arguments and -3000 for an exception thrown
 * by the share call. The final result arrives through the listener, which maps failure and success
 * onto the JS callbacks.
 */
package com.sankuai.saas.extension.knb.jshandler;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.saas.foundation.knb.annotation.JsHandler;
import com.sankuai.saas.foundation.share.OnShareListener;
import com.sankuai.saas.foundation.share.ShareService;
import com.sankuai.saas.framework.BundlePlatform;

import org.json.JSONObject;

/**
 * [funcId]empower.shareMiniProgramToWXWork
 *
 * [desc]分享企微小程序
 *
 * [in]schema 企微schema
 * agentId corpId username path 企微小程序参数
 * title 标题
 * imageUrl 图片链接
 *
 */
@JsHandler(name = "empower.shareMiniProgramToWXWork",signature = "gOn9anbQxsClLZK8388v8+c+axclD8mgLEtMPNVStSSgwwgxPGQLENNwlIfv6ZxflsedzY0mvR2Feh6NEcKYRQ==")
public class ShareMiniProgramToWXWorkJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String schema;
        String agentId;
        String corpId;
        String username;
        String path;
        String title;
        String imageUrl;
        try {
            JSONObject params = jsBean().argsJson;
            // getString throws when a key is absent, so all seven arguments are required, and the
            // first missing one aborts with -1000 before the service is called.
            schema = params.getString("schema");
            agentId = params.getString("agentId");
            corpId = params.getString("corpId");
            username = params.getString("username");
            path = params.getString("path");
            title = params.getString("title");
            imageUrl = params.getString("imageUrl");
        } catch (Exception e) {
            jsCallbackError(-1000, "参数错误");
            return;
        }
        try {
            BundlePlatform.getService(ShareService.class).shareMiniProgramToWXWork(
                    schema, agentId, corpId, username, path, title, imageUrl, new OnShareListener() {
                        @Override
                        public void onShareFailed(int errorCode, String msg) {
                            // The share service's own error code is passed to the page unchanged,
                            // with its message appended.
                            jsCallbackError(errorCode, "分享失败：" + msg);
                        }

                        @Override
                        public void onShareSuccess() {
                            jsCallback();
                        }
                    });
        } catch (Exception e) {
            jsCallbackError(-3000, "分享失败：" + e.getMessage());
        }
    }
}
