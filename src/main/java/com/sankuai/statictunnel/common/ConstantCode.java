/*
 * Defines the numeric result codes the tunnel reports and maps exceptions onto them. getErrorCode
 * first treats a fixed set of exceptions as cancellations, matching each by exact class and exact
 * message. Otherwise it looks up the exception's exact class in EXCEPTION_CODES. Anything unmapped
 * falls back to a runtime code or a general unknown code. Subclasses are not matched through their
 * parents; only an entry for the exception's own class counts.
 */
package com.sankuai.statictunnel.common;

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

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Result and error codes reported by the tunnel.
 */
public class ConstantCode {
    public static final int SUCCESS = 200;
    public static final int ERROR_URL_NULL = -5000;
    public static final int ERROR_CANCELED = -5001;
    public static final int ERROR_SYNC_NOT_NOTIFIED = -5002;
    public static final int ERROR_FILE_NOT_FOUND = -5005;
    public static final int ERROR_UNKNOWN_CAUSE = -5010;
    public static final int ERROR_CODE_5103 = -5103;
    public static final int ERROR_RUNTIME = -5011;
    public static final int ERROR_UNKNOWN = -5012;
    public static final int ERROR_INTERRUPTED = -5104;
    public static final int ERROR_NO_DATA = -5105;
    public static final int ERROR_OUT_OF_MEMORY = -5106;

    // exception -> code
    public static Map<Class, Integer> EXCEPTION_CODES = new HashMap<Class, Integer>() {
        {
            // Keys are compared by exact Class equality in getErrorCode. A FileNotFoundException,
            // for example, has no entry of its own and so does not get the IOException code -500.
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
            // Matches only an exception whose class is exactly Exception, e.g. new Exception("x")
            // gives -599.
            put(Exception.class, -599);

            put(ConnectTimeoutException.class, -406);
            put(InterruptedIOException.class, -407);

            put(IllegalArgumentException.class, -417);
            put(IllegalStateException.class, -418);
        }
    };

    /**
     * The keys serve as templates: getErrorCode compares their class and message with the incoming
     * exception and then reads the code stored under that same key object.
     */
    public static final Map<Exception, Integer> CANCEL_EXCEPTIONS = new HashMap<Exception, Integer>() {
        {
            put(new IOException("Canceled"), ERROR_CANCELED);
            put(new IOException("Already canceled"), ERROR_CANCELED);
            put(new SocketException("Socket closed"), ERROR_CANCELED);
            put(new SocketException("Socket is closed"), ERROR_CANCELED);
            put(new StreamResetException(ErrorCode.CANCEL), ERROR_CANCELED);
        }
    };

    public static final int SUCCESS_ALT = 200;

    public static final int ERROR_SOCKET_INVALID = -2001;

    public static final int ERROR_GENERIC = -2000;

    public static int getErrorCode(Exception e) {

        // A null exception has no class to look up, so it gets ERROR_UNKNOWN_CAUSE (-5010).
        if (e == null) {
            return ERROR_UNKNOWN_CAUSE;
        }

        for (Exception exception : CANCEL_EXCEPTIONS.keySet()) {
            // Both class and message must match exactly, and an exception with a null message
            // never counts as a cancellation. Example: new SocketException("Socket closed") gives
            // ERROR_CANCELED (-5001), while a SocketException with any other message goes on to
            // the table and gets -501.
            if (e.getClass().equals(exception.getClass()) && e.getMessage() != null
                    && e.getMessage().equals(exception.getMessage())) {
                return CANCEL_EXCEPTIONS.get(exception);
            }
        }

        Integer codeInMap = EXCEPTION_CODES.get(e.getClass());
        if (codeInMap != null) {
            return codeInMap;
        }
        // This is reached only for classes without their own entry. IllegalArgumentException
        // therefore still gets -417 from the table, while a NullPointerException gets
        // ERROR_RUNTIME (-5011).
        if (e instanceof RuntimeException) {
            return ERROR_RUNTIME;
        }
        // Unmapped checked exceptions, such as FileNotFoundException, end here with ERROR_UNKNOWN
        // (-5012).
        return ERROR_UNKNOWN;
    }
}
