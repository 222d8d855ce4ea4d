// Stand-in for the long-connection network SDK's Rx interceptor type.
package com.dianping.nvnetwork;

import rx.Observable;

public interface RxInterceptor {

    Observable<Response> intercept(RxChain chain);

    interface RxChain {
        Request request();

        Observable<Response> proceed(Request request);
    }
}
