/*
 * Receives each item R with its connection and seq value; it may throw any Exception.
 */
package com.dianping.nvtunnelkit.conn;

public interface DataCallback<C, R> {

    void onData(R data, C connection, int seq) throws Exception;

}
