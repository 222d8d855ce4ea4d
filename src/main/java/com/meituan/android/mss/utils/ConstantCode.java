/*
 * Holds the SDK's numeric result codes and turns a Throwable into one of them. A few exceptions
 * are matched by exact class and message and count as a user cancel. Otherwise the exact exception
 * class is looked up in a table of network and SSL failures, with fallbacks for runtime, other and
 * null throwables. ErrorCodeConvert relies on it for client-side errors.
 */
package com.meituan.android.mss.utils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.conn.ConnectTimeoutException;

public class ConstantCode {

    public static final int CODE_SUCCESS = 200; //上传成功
    public static final int CODE_NETWORK_ERROR = -5000; //通用网络错误
    public static final int CODE_CANCELED = -5001; //用户取消
    public static final int CODE_TIMEOUT = -5002; //请求超时

    public static final int CODE_CLIENT_ERROR = -5005; // 客户端错误
    public static final int CODE_NULL_ERROR = -5010; // 空对象引用
    public static final int CODE_RUNTIME_ERROR = -5011; // 通用Runtime异常

    public static final int CODE_UNKNOWN_ERROR = -5012; // 未知异常引用

    public static final int CODE_SERVICE_ERROR_1 = -5103;
    public static final int CODE_SERVICE_ERROR_2 = -5104;
    public static final int CODE_SERVICE_ERROR_3 = -5105;
    public static final int CODE_SERVICE_ERROR_4 = -5106;

    public static final int CODE_OK = 200;
    public static final int CODE_INTERNAL_ERROR = -2001;
    public static final int CODE_UNSPECIFIED = -2000;

    /**
     * Looked up by exact class through getClass(), so inheritance is ignored.
     * FileNotFoundException is not listed and gets CODE_UNKNOWN_ERROR rather than IOException's
     * -500, and the Exception.class entry (-599) only matches a plain Exception.
     */
    public static Map<Class, Integer> exceptionCodeMap = new HashMap<Class, Integer>() {
        {
            put(IOException.class, -500);
            put(SocketException.class, -501);
            put(BindException.class, -502);
            put(ConnectException.class, -503);
            put(HttpRetryException.class, -504);
            put(MalformedURLException.class, -505);
            put(NoRouteToHostException.class, -506);
            put(PortUnreachableException.class, -507);
            put(ProtocolException.class, -508);
            put(SocketTimeoutException.class, -509);
            put(UnknownHostException.class, -510);
            put(UnknownServiceException.class, -511);
            put(URISyntaxException.class, -512);
            put(SSLException.class, -551);
            put(SSLHandshakeException.class, -552);
            put(SSLKeyException.class, -553);
            put(SSLPeerUnverifiedException.class, -554);
            put(SSLProtocolException.class, -555);
            put(Exception.class, -599);
            put(ConnectTimeoutException.class, -406);
            put(InterruptedIOException.class, -407);
            put(IllegalArgumentException.class, -417);
            put(IllegalStateException.class, -418);
        }
    };

    /**
     * Exceptions compare by identity, so get() with a thrown exception would never hit these keys;
     * toErrorCode scans them and compares only class and message.
     */
    public static final Map<Exception, Integer> cancelExceptionCodes = new HashMap<Exception, Integer>() {
        {
            put(new IOException("Canceled"), CODE_CANCELED);
            put(new IOException("Already canceled"), CODE_CANCELED);
            put(new SocketException("Socket closed"), CODE_CANCELED);
            put(new SocketException("Socket is closed"), CODE_CANCELED);
        }
    };

    public static int toErrorCode(Throwable throwable) {
        if (throwable instanceof Exception) {
            Exception exception = (Exception) throwable;

            for (Exception key : cancelExceptionCodes.keySet()) {
                // Both must match exactly: SocketException("Socket closed") gives -5001, while
                // SocketException("Connection reset") falls through to the class table and gives
                // -501.
                if (exception.getClass().equals(key.getClass()) && exception.getMessage() != null && exception.getMessage().equals(key.getMessage())) {
                    return cancelExceptionCodes.get(key);
                }
            }

            Integer code = exceptionCodeMap.get(exception.getClass());
            if (code != null) {
                return code;
            } else if (exception instanceof RuntimeException) {
                return CODE_RUNTIME_ERROR;
            }
            return CODE_UNKNOWN_ERROR;
        } else if (throwable == null) {
            return ConstantCode.CODE_NULL_ERROR;
        }
        return CODE_UNKNOWN_ERROR;
    }
}
