/*
 * Declares the callbacks around one send S on a connection C: preparing it, binding it to a
 * connection, choosing a connection, deciding whether to send, aborting it and finishing it. The
 * Dispatcher offers a matching set and receives a lifecycle through setLifecycle.
 */
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.exception.SendException;

public interface ISendLifecycle<C, S> {
    void onPrepareSend(S send, C connection);

    void onSendAborted(S send, SendException e);

    /**
     * Takes no send argument, unlike onSendAborted, so it cannot name a particular send.
     */
    void onSendError(Throwable error);

    void onBindConnection(S send, C connection);

    C selectConnection(S send);

    boolean shouldSend(S send, C connection);

    void onSendFinished(S send);


    /**
     * Mirrors the callbacks.
     */
    interface Dispatcher<C, S> {
        void dispatchStart(S send);

        void dispatchFailed(S send, SendException e);

        void dispatchError(Throwable error);

        void dispatchConnectionAssigned(S send, C connection);

        void setLifecycle(ISendLifecycle<C, S> lifecycle);

        C selectConnection(S send);

        boolean canSend(S send, C connection);

        /**
         * Unlike onSendFinished, this also receives the connection.
         */
        void dispatchFinished(S send, C connection);
    }
}
