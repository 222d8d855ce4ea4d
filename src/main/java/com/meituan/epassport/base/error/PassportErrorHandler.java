/*
 * Maps any Throwable to an EpassportException whose detail is a localized message chosen by the
 * kind of failure. toEpassportException tries the network, parse, null-pointer and server
 * classifiers in that order. Each classifier returns null when it does not apply, and a generic
 * login-failure message is the fallback. A single instance is created lazily through a holder
 * class and keeps the SDK context it captured at creation for the connectivity check.
 */
package com.meituan.epassport.base.error;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;

import androidx.annotation.MainThread;

import com.google.gson.JsonParseException;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.utils.StringUtils;
import com.sankuai.meituan.retrofit2.exception.HttpException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class PassportErrorHandler {
    // 空的错误堆栈
    private static String emptyStackTrace = "";
    /**
     * Read once, when the singleton is built. If the SDK context is null at that moment,
     * isNetworkConnected reports offline for the life of the instance.
     */
    private Context context = EPassportSdkManager.getContext();

    /**
     * The holder class is initialized only on the first getInstance call, and class initialization
     * runs once, so a single instance is created lazily.
     */
    private static class Stub {
        static PassportErrorHandler instance = new PassportErrorHandler();
    }

    public static PassportErrorHandler getInstance() { return Stub.instance; }

    private EpassportException createParseError(Throwable e) {
        if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            return new EpassportException(e, StringUtils.getAppString(R.string.epassport_error_data_parse));
        }
        return null;
    }

    private EpassportException createNetworkError(Throwable e) {
        // The exception type checks run before the connectivity check, so a timeout while offline
        // still gets the timeout message.
        if (e instanceof HttpException) {
            return new EpassportException(e, StringUtils.getAppString(R.string.epassport_service_error_retry));
        } else if (e instanceof SSLException) {
            return new EpassportException(e, StringUtils.getAppString(R.string.epassport_error_net_check_datetime));
        } else if (e instanceof SocketException || e instanceof UnknownHostException) {
            return new EpassportException(e, StringUtils.getAppString(R.string.epassport_error_net_check_network));
        } else if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
            return new EpassportException(e, StringUtils.getAppString(R.string.epassport_error_timeout_retry));
        } else if (!isNetworkConnected(context)) {
            return new EpassportException(null, StringUtils.getAppString(R.string.epassport_network_unavailable));
        }
        return null;
    }

    private EpassportException createNullPointerError(Throwable e) {
        if (e instanceof NullPointerException) {
            return new EpassportException(e, StringUtils.getAppString(R.string.epassport_operate_fail_exit_retry));
        }
        return null;
    }

    private EpassportException createServerError(Throwable e) {
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // A server error without its own message keeps only the stack trace and has no detail,
            // so hasDetail is false.
            if (serverException.getErrorMessage() == null) {
                return new EpassportException(e);
            }
            return new EpassportException(e, serverException.getErrorMessage());
        }
        return null;
    }

    private EpassportException createLoginError(Throwable e) {
        // Never returns null, so toEpassportException always produces an exception, even for a
        // null input.
        return new EpassportException(e, StringUtils.getAppString(R.string.epassport_login_failure_exit_retry));
    }

    /**
     * Prints the full trace, including causes, into an in-memory writer and returns it as text.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return emptyStackTrace;
        }

        Throwable t = tr;
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // Reports connected only when an active network exists and is connected. A missing
                // context, service or network all count as offline.
                if (mNetworkInfo != null) if (mNetworkInfo.isConnected()) return true;
            }
        }
        return false;
    }

    @MainThread
    public EpassportException toEpassportException(Throwable throwable) {
        EpassportException ee = createNetworkError(throwable);
        if (ee != null) {
            return ee;
        }
        ee = createParseError(throwable);
        if (ee != null) {
            return ee;
        }
        ee = createNullPointerError(throwable);
        if (ee != null) {
            return ee;
        }
        ee = createServerError(throwable);
        if (ee != null) {
            return ee;
        }
        return createLoginError(throwable);
    }
}
