// Stand-in for the CDN fail-over SDK's error codes: a negative code per kind of network failure.
package com.meituan.phoenix.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public final class ExceptionCodeUtil {
    private ExceptionCodeUtil() {
    }

    public static int getCode(IOException e) {
        if (e instanceof UnknownHostException) {
            return -101;
        }
        if (e instanceof ConnectException) {
            return -102;
        }
        if (e instanceof SocketTimeoutException) {
            return -103;
        }
        if (e instanceof SSLException) {
            return -104;
        }
        if (e instanceof InterruptedIOException) {
            return -105;
        }
        return getDefaultCode();
    }

    public static int getDefaultCode() {
        return -100;
    }
}
