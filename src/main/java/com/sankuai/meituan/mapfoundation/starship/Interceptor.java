/*
 * Receives a Chain, may read or replace its request through proceed, and returns a response.
 */
package com.sankuai.meituan.mapfoundation.starship;

import java.io.IOException;

public interface Interceptor {

    public IResponse intercept(Chain chain) throws IOException;

    public interface Chain {
        IRequest request();
        IResponse proceed(IRequest wrappedRequest) throws IOException;
    }

}
