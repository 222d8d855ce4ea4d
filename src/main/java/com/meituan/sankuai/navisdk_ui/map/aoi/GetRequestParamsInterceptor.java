/*
 * Retrofit interceptor that rewrites each outgoing request URL to append common query parameters,
 * then passes the rewritten request down the chain. The parameters are platform, API version, app
 * id, SDK version, app version name, device uuid, user id and login token. RetrofitAoiService
 * installs it, so every AOI call carries them.
 */
package com.meituan.sankuai.navisdk_ui.map.aoi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.passport.UserCenter;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.InterceptorProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RawResponseProxy;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Request;

import java.io.IOException;

/**
 * AOI数据请求参数
 */
public class GetRequestParamsInterceptor implements InterceptorProxy {
    private final Context context;

    public GetRequestParamsInterceptor(Context context) {
        this.context = context;
    }

    private String addCommonParams(String baseUrl) {
        // The version name comes from the package manager. If that lookup throws, the failure is
        // recorded through Statistic and the navigator's info provider supplies the app version
        // instead.
        PackageManager manager = this.context.getPackageManager();

        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.context.getPackageName(), 0);
        } catch (Exception e) {
            Statistic.ofString("addCommonParamsToGetUrl", "get packageInfo failed").putInt("GetRequestParamsInterceptor#addCommonParamsToGetUrl", 2);
        }

        HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl).newBuilder();
        urlBuilder.addQueryParameter("os", "Android");
        urlBuilder.addQueryParameter("version", "v1");
        urlBuilder.addQueryParameter("appid", String.valueOf(NVGlobal.appId()));
        urlBuilder.addQueryParameter("sdkVersion", "5.7.200.1.4");
        if (info != null) {
            urlBuilder.addQueryParameter("version_name", info.versionName);
        } else {
            urlBuilder.addQueryParameter("version_name", Navigator.getInstance().getInfoProvider().getAppVersion());
        }

        urlBuilder.addQueryParameter("uuid", DeviceInfoUtil.getUuid(this.context));
        urlBuilder.addQueryParameter("userid", String.valueOf(UserCenter.getInstance(this.context).getUserId()));
        urlBuilder.addQueryParameter("token", UserCenter.getInstance(this.context).getToken());
        return urlBuilder.build().toString();
    }

    @Override
    public RawResponseProxy intercept(Chain chain) throws IOException {
        // Only the URL changes; everything else is copied from the original request by its
        // builder.
        Request originRequest = chain.request();

        String newUrl = this.addCommonParams(originRequest.url());

        Request newRequest = originRequest.newBuilder().url(newUrl).build();

        return chain.proceed(newRequest);
    }
}
