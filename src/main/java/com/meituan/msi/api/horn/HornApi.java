/*
 * Exposes cached Horn configuration to MSI callers by type and lets them register for change
 * notifications. Both getters read the cached string for a type through Horn.accessCache and pass
 * it to parseContent, so a response carries either a parsed JSON tree or the raw string.
 * Registration validates the request and hands it to the HornRegistry singleton, which later
 * pushes change events to the registering dispatcher.
 */
package com.meituan.msi.api.horn;

import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.meituan.android.common.horn.Horn;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.api.MSIError;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.log.ApiLog;

import java.util.Map;

public class HornApi implements IMsiApi {
    /**
     * Codes passed to MSIError.fromCode; the type code serves both the async getter and
     * registration, the params code only registration.
     */
    private static final int ERROR_CODE_TYPE_INVALID = 20001;
    private static final int ERROR_CODE_PARAMS_INVALID = 20002;

    // Falls back to the raw string when the cached content is not valid JSON.
    private void parseContent(GetHornCacheResponse result, String content) {
        try {
            result.content = new JsonParser().parse(content);
        } catch (Exception e) {
            ApiLog.error("json object parse failed. " + e.getMessage() + " , hornCache:" + content);
            result.content = content;
        }
    }


    @MsiApiMethod(name = "getHornCache", request = GetHornCacheParam.class, response = GetHornCacheResponse.class)
    public void getHornCacheAsync(GetHornCacheParam param, MsiContext context) {
        // A null or empty type reports an error through the context and returns before the cache
        // is read, so onSuccess is not called.
        if (TextUtils.isEmpty(param.type)) {
            context.onError(500, "type参数错误", MSIError.fromCode(ERROR_CODE_TYPE_INVALID));
            return;
        }
        GetHornCacheResponse result = new GetHornCacheResponse();
        parseContent(result, Horn.accessCache(param.type));
        context.onSuccess(result);
    }

    @MsiApiMethod(name = "getHornCacheSync", request = GetHornCacheParam.class, response = GetHornCacheResponse.class)
    public GetHornCacheResponse getHornCacheSync(GetHornCacheParam param, MsiContext Context) {
        GetHornCacheResponse result = new GetHornCacheResponse();
        if (TextUtils.isEmpty(param.type)) {
            // Unlike the async variant, a missing type returns an empty response and reports no
            // error.
            return result;
        }
        parseContent(result, Horn.accessCache(param.type));
        return result;
    }

    @MsiApiMethod(name = "registerHorn", request = RegisterHornConfigParam.class)
    public void registerHornConfig(RegisterHornConfigParam param, MsiContext Context) {
        if (TextUtils.isEmpty(param.type)) {
            Context.onError(500, "type参数错误", MSIError.fromCode(ERROR_CODE_TYPE_INVALID));
            return;
        }
        // params is optional, but when present it must be a Map, because it is cast to Map for
        // HornRegistry.register below.
        if (param.params != null && !(param.params instanceof Map)) {
            Context.onError(500, "params存在，但是params参数类型错误", MSIError.fromCode(ERROR_CODE_PARAMS_INVALID));
            return;
        }

        HornRegistry.getInstance().register(param.type, Context, (Map) param.params);
        // Success is reported as soon as registration is done; later config changes reach the
        // caller as dispatcher events, not through this context.
        Context.onSuccess(EmptyResponse.INSTANCE);
    }
}
