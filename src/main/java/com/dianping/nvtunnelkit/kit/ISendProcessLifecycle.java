/*
 * Declares package-private progress callbacks for a send on a connection, each tagged with a byte
 * type, and a Dispatcher with matching methods that receives a lifecycle through setLifecycle.
 */
package com.dianping.nvtunnelkit.kit;

interface ISendProcessLifecycle<C, S> {
    void onProcessStart(S send, C connection, byte type);

    void onProgress(S send, C connection, long total, int percent, byte type);

    void onProcessEnd(S send, C connection, byte type);


    interface Dispatcher<C, S> {
        void dispatchProcessStart(S send, C connection, byte type);

        void dispatchProgress(S send, C connection, long total, int percent, byte type);

        void dispatchProcessEnd(S send, C connection, byte type);

        void setLifecycle(ISendProcessLifecycle<C, S> lifecycle);
    }
}
