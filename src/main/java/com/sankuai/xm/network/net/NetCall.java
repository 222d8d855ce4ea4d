/*
 * A single request's call, run by execute or enqueue and stopped by cancel; it reports not
 * canceled unless overridden.
 */
package com.sankuai.xm.network.net;

public  interface NetCall  {

    NetRequest getRequest();

    boolean isExecuted();

    void enqueue(NetClient.NetCallback callback);

    void cancel();

    default boolean isCanceled() {
        return false;
    }

    NetResponse execute() throws Exception;
}
