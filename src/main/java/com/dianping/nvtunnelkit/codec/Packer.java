/*
 * Per-connection codec from IN to OUT that is told of connects and disconnects; Generator makes a
 * new packer.
 */
package com.dianping.nvtunnelkit.codec;

public interface Packer<C, IN, OUT> {

    void onDisconnect(C conn);

    void onConnect(C conn);

    interface Generator<C, IN, OUT> {
        Packer<C, IN, OUT> createPacker();
    }
    OUT pack(C conn, IN data) throws Exception;
}
