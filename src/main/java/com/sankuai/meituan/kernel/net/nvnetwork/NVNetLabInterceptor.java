/*
 * Alters traffic from a key and value stored through NetLabCIPStorage: when they are valid and the
 * key is not the default size, each response keeps its body but gets the stored value, parsed as
 * an integer, as its status code; when the key is the default size, the value is sent as the
 * User-Agent header instead; otherwise requests pass unchanged.
 */
package com.sankuai.meituan.kernel.net.nvnetwork;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.kernel.net.base.NetLabCIPStorage;

import rx.Observable;
import rx.functions.Func1;

public class NVNetLabInterceptor extends NetLabCIPStorage implements RxInterceptor {

    @Override
    public Observable<Response> intercept(RxChain chain) {
        Request request = chain.request();
        int size = getStoredKey();
        final String value = getStoredValue();
        if (isValid(size, value)) {
            if (!isDefaultSize(size)) {
                final Request finalRequest = request;
                return chain.proceed(finalRequest)
                        .map(new Func1<Response, Response>() {
                            @Override
                            public Response call(Response response) {
                                return response.newBuilder().statusCode(Integer.valueOf(value)).build();
                            }
                        });
            }else {
                request = request.newBuilder().addHeaders("User-Agent", value).build();
            }
        }

        return chain.proceed(request);
    }

}
