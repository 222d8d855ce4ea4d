/*
 * Sends S over connection C; cancel and flush take only the send.
 */
package com.dianping.nvtunnelkit.kit;

public interface ISender<C, S> {
    void send(S send, C connection);

    void cancel(S send);

    void flush(S send);

}
