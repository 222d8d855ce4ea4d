/*
 * Declares the callbacks for a send outcome: a result with the connection it arrived on and an int
 * type, a general error, or a failed request. Dispatcher is the side that raises these callbacks,
 * and it takes one listener through setSenderResult.
 */
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.exception.SendException;

public interface ISenderResult<C, S, R> {

    void onResult(R result, C connection, int type);

    void onError(Throwable throwable);

    void onSendFailed(S sendRequest, SendException exception);

    interface Dispatcher<C,S,R> {
        void dispatchResult(R result, C connection, int type);
        void dispatchError(Throwable throwable);
        void dispatchSendFailed(S sendRequest, SendException exception);
        void setSenderResult(ISenderResult<C,S,R> listener);
    }
}
