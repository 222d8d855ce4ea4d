package com.dianping.nvnetwork;

import com.dianping.nvtunnelkit.exception.SendException;

/**
 * Told what becomes of a TN tunnel's sessions: sent, answered, failed to send, a status message,
 * and the tunnel's errors.
 */
public interface TNCallback {
    void onSendSuccess(TNSession session);

    void onStatusMessage(TNSession session, String message);

    void onResponse(TNSession session);

    void onSendFailed(TNSession session, SendException exception);

    void onError(Throwable error);
}
