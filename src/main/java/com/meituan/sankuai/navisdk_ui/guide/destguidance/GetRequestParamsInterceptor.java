/*
 * Rewrites every outgoing request so its URL carries a fixed set of common query parameters, then
 * passes the rewritten request on down the chain and returns its response unchanged.
 * appendCommonParams reads the app id, app version, device uuid and the user center's user id and
 * token at call time, so each request carries the current values.
 */
package com.meituan.sankuai.navisdk_ui.guide.destguidance;

import android.content.Context;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.passport.UserCenter;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.InterceptorProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RawResponseProxy;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Request;

import java.io.IOException;

public class GetRequestParamsInterceptor implements InterceptorProxy {

    private final Context context;
    public GetRequestParamsInterceptor(Context context) {
        this.context = context;
    }

    /**
     * The app version is added twice under two key spellings, and every value is fetched again on
     * each call rather than cached.
     */
    private String appendCommonParams(String url) {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();

        builder.addQueryParameter("os", "Android");
        builder.addQueryParameter("version", "v1");
        builder.addQueryParameter("appId", String.valueOf(NVGlobal.appId()));
        builder.addQueryParameter("version_name", Navigator.getInstance().getInfoProvider().getAppVersion());
        builder.addQueryParameter("versionName", Navigator.getInstance().getInfoProvider().getAppVersion());
        builder.addQueryParameter("uuid", DeviceInfoUtil.getUuid(context));
        builder.addQueryParameter("userid", String.valueOf(UserCenter.getInstance(context).getUserId()));
        builder.addQueryParameter("token", UserCenter.getInstance(context).getToken());

        return builder.build().toString();
    }

    @Override
    public RawResponseProxy intercept(Chain chain) throws IOException {
        Request origin = chain.request();
        String originUrl = origin.url();
        // Only the URL is replaced, on a copy built from the original request; the original
        // request object itself is not passed on.
        String oldUrl = appendCommonParams(originUrl);
        RawResponseProxy proxy = chain.proceed(origin.newBuilder().url(oldUrl).build());
        return proxy;
    }
}
