/*
 * Inbound codec: for one IN, unpack may append any number of OUT items to the list; Generator
 * creates instances.
 */
package com.dianping.nvtunnelkit.codec;

import java.util.List;

public interface UnPacker<C, IN, OUT> {

    void unpack(C conn, int tunnelType, IN data, List<OUT> out) throws Exception;

    void onDisconnect(C conn);

    void onConnect(C conn);

    interface Generator<C, IN, OUT> {
        UnPacker<C, IN, OUT> createUnPacker();
    }
}
