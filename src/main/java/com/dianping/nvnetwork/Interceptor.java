/*
 * Deprecated interceptor: intercept receives a Chain, and the Chain's proceed sends a request
 * onward.
 */
package com.dianping.nvnetwork;

@Deprecated
public interface Interceptor {

    Response intercept(Chain chain);

    @Deprecated
    interface Chain {

        Request request();

        Response proceed(Request request);
    }
}
