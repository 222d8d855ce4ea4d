package com.sankuai.meituan.kernel.net.nvnetwork;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.kernel.net.base.EnvUtils;
import com.sankuai.meituan.kernel.net.utils.DpMonitorUtil;

import rx.Observable;

public class NVDpMapiInterceptor implements RxInterceptor {

    private final Context context;
    /**
     * Cached value derived from the user agent; starting empty makes the first request compute it,
     * and a failed or empty lookup is retried on the next request.
     */
    private String pragmaOs = "";

    public NVDpMapiInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Response> intercept(RxChain chain) {
        Request request = chain.request();
        if (TextUtils.isEmpty(pragmaOs)){
            try {
                pragmaOs = DpMonitorUtil.getPragmaOs(EnvUtils.getUserAgent());
            } catch (Exception ignore) {
            }
        }

        if (request != null) {
            Request.Builder builder = request.newBuilder();
            if (request.headers() == null || TextUtils.isEmpty(request.headers().get("pragma-os"))) {
                builder.addHeaders("pragma-os", pragmaOs);
            }
            if (request.headers() == null || TextUtils.isEmpty(request.headers().get("pragma-mtid"))) {
                builder.addHeaders("pragma-mtid", DpMonitorUtil.getMtid(context));
            }
            request = builder.build();
        }
        return chain.proceed(request);
    }
}
