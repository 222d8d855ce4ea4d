// Stand-in for the CV log SDK's request-signing interceptor (its signing keys are not here): requests pass unsigned.
package com.meituan.android.edfu.cvlog.netservice;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class BaIntercepter implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
