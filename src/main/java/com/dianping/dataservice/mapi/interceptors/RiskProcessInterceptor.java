/*
 * When the risk component is available, delegates the whole chain step to the risk library's
 * common-params interceptor; otherwise it proceeds unchanged. A wrapper counts calls to proceed,
 * so a synchronous failure inside the risk code can be handled safely. If the failure happened
 * before downstream was reached, it falls back to a plain proceed. If downstream was already
 * called, the failure is rethrown so the request is not sent twice.
 */
package com.dianping.dataservice.mapi.interceptors;

import android.content.Context;

import com.dianping.dataservice.mapi.utils.LogUtils;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.risk.mapi.interceptors.RiskMapiCommonParamsInterceptor;

import rx.Observable;

/** 风控处理拦截器。当风控组件可用时拦截请求和结果进行通用参数的合入。 */
class RiskProcessInterceptor implements RxInterceptor {

    /**
     * Created once per configured builder with the given Context and reused for every request.
     */
    private final RiskMapiCommonParamsInterceptor commonParamsInterceptor;

    public RiskProcessInterceptor(Context context) {
        commonParamsInterceptor =  new RiskMapiCommonParamsInterceptor(context);
    }

    @Override
    public Observable<Response> intercept(RxChain chain) {
        if (MapiConfig.getInstance().isRiskComponentAvailable()) {
            // A fresh wrapper per request, so callCount reflects only this call.
            CountableRxChain countableRxChain = new CountableRxChain(chain);
            try {
                return commonParamsInterceptor.intercept(countableRxChain);
            } catch (Throwable cause) {
                // Only exceptions thrown synchronously by intercept are caught here; errors
                // emitted later through the returned Observable pass through untouched.
                if (countableRxChain.callCount > 0) {
                    throw cause;
                } else {
                    LogUtils.logError("risk.handle.error", "[RISK] Risk component error.", cause, true);
                    return chain.proceed(chain.request());
                }
            }
        } else {
            return chain.proceed(chain.request());
        }
    }

    /** 记录下游被调用次数的 RxChain 包装。 */
    private static final class CountableRxChain implements RxChain {

        private RxChain delegate;
        /**
         * Incremented on each proceed, so a value above zero means the request already went
         * downstream.
         */
        private int callCount = 0;

        public CountableRxChain(RxChain delegate) {
            this.delegate = delegate;
        }

        @Override
        public Observable<Response> proceed(Request realRequest) {
            ++callCount;
            return delegate.proceed(realRequest);
        }

        @Override
        public Request request() {
            return delegate.request();
        }
    }
}
