/*
 * Serves empower.registerWXWork by passing the page's schema argument to the share service's
 * registerWXWork. A missing schema returns ERROR_CODE_INVALID_PARAMS. Any exception is returned as
 * ERROR_CODE_REGISTER_FAIL with its message, and success sends an empty callback.
 */
package com.sankuai.saas.extension.knb.jshandler;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.saas.foundation.knb.annotation.JsHandler;
import com.sankuai.saas.foundation.share.ShareService;
import com.sankuai.saas.framework.BundlePlatform;

import org.json.JSONObject;

/**
 * 注册企业微信
 *
 * [funcId]empower.registerWXWork
 *
 * [in]schema 企微schema
 *
 */
@JsHandler(name = "empower.registerWXWork",signature = "KuX5Db1S+xUNDrt7WyvERmYipNzw/rVniabQOboUjw/cJ+XYsQUupWeN61vysI8Lh5WjlaeWgLwQKDLHAmNmaA==")
public class RegisterWXWorkJsHandler extends BaseJsHandler {

    private static final int ERROR_CODE_REGISTER_FAIL = -3000;
    private static final int ERROR_CODE_INVALID_PARAMS = -1000;

    @Override
    public void exec() {
        try {
            JSONObject params = jsBean().argsJson;
            // The null fallback separates a missing key from a present one; an empty string still
            // counts as present and is registered.
            String schema = params.optString("schema", null);
            if (schema != null) {
                BundlePlatform.getService(ShareService.class).registerWXWork(schema);
                jsCallback();
            } else {
                jsCallbackError(ERROR_CODE_INVALID_PARAMS, "未传入schema");
            }
        } catch (Exception e) {
            jsCallbackError(ERROR_CODE_REGISTER_FAIL, "企微注册失败：" + e.getMessage());
        }
    }
}
