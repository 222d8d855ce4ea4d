/*
 * Forwards per-request tunnel timing events into the shared per-URL status that
 * InnerStatusHelper.getStatus returns, choosing which timing to record from a one-byte action
 * code. updateStatus records values that carry a duration or size, and updateStatusFinish records
 * bare markers. Both methods look up the status by the request URL on each call and do nothing
 * when that URL is empty. Action codes a method has no case for are ignored.
 */
package com.dianping.nvnetwork.shark;

import com.dianping.nvnetwork.InnerStatusHelper;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tnold.TNBaseConnection;
import com.dianping.nvtunnelkit.utils.StringUtils;

/**
 * The action constants are the only values either switch tests; ACTION_RESERVED has no case in
 * either method, so passing it changes nothing.
 */
public class TunnelInnerStatusHelper {
    public static final byte ACTION_OPEN = 0;
    public static final byte ACTION_RECEIVE = 1;
    public static final byte ACTION_RESERVED = 2;
    public static final byte ACTION_TIMEOUT = 3;
    public static final byte ACTION_PAUSE = 4;
    public static final byte ACTION_CLOSE = 5;

    /**
     * consumeTime and size are passed through unchanged; size is used only by ACTION_OPEN, and
     * ACTION_PAUSE or ACTION_CLOSE fall to default here.
     */
    public static <C extends TNBaseConnection> void updateStatus(TNRequest request, C connection, long consumeTime, int size, byte action) {
        String url = request.url;
        if (StringUtils.isEmpty(url)) {
            return;
        }
        InnerStatusHelper.InnerStatus innerStatus = InnerStatusHelper.getStatus(url);
        switch (action) {
            case ACTION_OPEN:
                innerStatus.markSend(consumeTime, size);
                break;
            case ACTION_RECEIVE:
                innerStatus.setRttNanos(consumeTime);
                break;
            case ACTION_TIMEOUT:
                innerStatus.setTunnelNanos(consumeTime);
                break;
            default:
                break;
        }
    }

    /**
     * Records a marker with no value; the same ACTION_OPEN code means markSend in updateStatus but
     * markTunnelStart here.
     */
    public static <C extends TNBaseConnection> void updateStatusFinish(TNRequest request, C connection, byte action) {
        String url = request.url;
        if (StringUtils.isEmpty(url)) {
            return;
        }
        InnerStatusHelper.InnerStatus innerStatus = InnerStatusHelper.getStatus(url);
        switch (action) {
            case ACTION_OPEN:
                innerStatus.markTunnelStart();
                break;
            case ACTION_PAUSE:
                innerStatus.markWrite();
                break;
            case ACTION_CLOSE:
                innerStatus.markResponseEnd();
                break;
            default:
                break;
        }
    }
}
