package com.meituan.banma.matrix.wifi.net;

import com.meituan.banma.matrix.wifi.log.MatrixLog;

/**
 * A failed request: the server's code and message, or one of the local failures.
 */
public class BanmaNetError {

    /** The response could not be read. */
    public static final int CODE_PARSE_ERROR = -1;
    /** The request did not reach the server or its answer did not come back. */
    public static final int CODE_NETWORK_ERROR = -2;

    private static final String TAG = "BanmaNetError";

    public final int code;
    public final String msg;

    public BanmaNetError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static BanmaNetError parseError() {
        return new BanmaNetError(CODE_PARSE_ERROR, "数据解析失败");
    }

    public static BanmaNetError networkError() {
        return new BanmaNetError(CODE_NETWORK_ERROR, "网络连接失败");
    }

    /**
     * Records an exception a request ran into; the caller rethrows it.
     */
    public static void handleException(Exception e) {
        MatrixLog.logThrowable(TAG, e);
    }

    @Override
    public String toString() {
        return "BanmaNetError{code=" + code + ", msg=" + msg + "}";
    }
}
