package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.exception.SendException;

public interface ISendLifecycle<C, S> {
    void onSendStart(S send);

    void onSendFailed(S send, SendException e);

    /**
     * Takes no send argument, unlike onSendFailed, so it cannot name a particular send.
     */
    void onError(Throwable error);

    void onConnectionAssigned(S send, C connection);

    C getConnection(S send);

    /**
     * The only callback here that answers yes or no for a send on a given connection.
     */
    boolean canSend(S send, C connection);

    void onSendFinished(S send, C connection);


    /**
     * Mirrors the callbacks; getConnection appears here as selectConnection.
     */
    interface Dispatcher<C, S> {
        void dispatchStart(S send);

        void dispatchFailed(S send, SendException e);

        void dispatchError(Throwable error);

        void dispatchConnectionAssigned(S send, C connection);

        void setLifecycle(ISendLifecycle<C, S> lifecycle);

        C selectConnection(S send);

        boolean canSend(S send, C connection);

        void dispatchFinished(S send, C connection);
    }
}
