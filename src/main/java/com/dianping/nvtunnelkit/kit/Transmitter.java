package com.dianping.nvtunnelkit.kit;

/**
 * One layer of a tunnel that takes S packages down and reports back through its listeners.
 * startSend announces a package, send hands it to a connection (null: the layer picks one),
 * endSend ends its bookkeeping.
 */
public interface Transmitter<C, S, R> {
    void startSend(S sRequest);

    void send(S sRequest, C connection);

    void endSend(S sRequest);

    void setSendLifecycle(ISendLifecycle<C, S> sendLifecycle);

    void setSenderResult(ISenderResult<C, S, R> senderResult);

    void setSendProcessLifecycle(ISendProcessLifecycle<C, S> sendProcessLifecycle);
}
