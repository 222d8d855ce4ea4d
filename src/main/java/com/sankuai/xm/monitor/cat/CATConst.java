package com.sankuai.xm.monitor.cat;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.io.IOException;

/**
 * Error codes the SDK reports for a request that ended in an exception. Network failures are
 * negative (the scheduler retries those); any other exception is -1.
 */
public class CATConst {
    public static final int ERR_UNKNOWN = -1;
    public static final int ERR_TIMEOUT = -2;
    public static final int ERR_CONNECT = -3;
    public static final int ERR_UNKNOWN_HOST = -4;
    public static final int ERR_IO = -5;

    public static int getExceptionCode(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return ERR_TIMEOUT;
        } else if (e instanceof ConnectException) {
            return ERR_CONNECT;
        } else if (e instanceof UnknownHostException) {
            return ERR_UNKNOWN_HOST;
        } else if (e instanceof IOException) {
            return ERR_IO;
        }
        return ERR_UNKNOWN;
    }
}
