/*
 * Adds the host's common parameters as headers to each request passing through. The parameters are
 * fetched from ParamsManager.INSTANCE per request, and without them the request goes on unchanged.
 * Each value passes through addHeader, which skips null or empty text, so a host only needs to
 * fill the fields it has.
 */
package com.meituan.epassport.base.network.interceptor;

import android.text.TextUtils;

import com.meituan.epassport.base.IRequiredParams;
import com.meituan.epassport.base.ParamsManager;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

/**
 * 给每个账号请求带上宿主提供的公共参数（放在请求头里），未设置的参数不带
 */
public class EPassportParamsInterceptor implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        IRequiredParams params = ParamsManager.INSTANCE.getParams();
        if (params == null) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder();
        addHeader(builder, "appKey", params.getAppKey());
        addHeader(builder, "appVersion", params.getAppVersion());
        addHeader(builder, "uuid", params.getUUID());
        // String.valueOf turns a number, or a null object, into non-empty text, so unlike the
        // others this header is not dropped when unset.
        addHeader(builder, "partType", String.valueOf(params.getPartType()));
        addHeader(builder, "partKey", params.getPartKey());
        addHeader(builder, "bizLine", params.getBizLine());
        addHeader(builder, "languageEnv", params.getLanguageEnv());
        addHeader(builder, "interCodeEnv", params.getInterCodeEnv());
        return chain.proceed(builder.build());
    }

    private static void addHeader(Request.Builder builder, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.header(name, value);
        }
    }
}
