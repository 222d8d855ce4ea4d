/*
 * Turns network outcomes into code-log reports and, for failures, into a ResponseError carrying an
 * error code and a user-facing message. Each package-level onError overload picks a code and
 * message for one kind of failure: an HTTP status, a business error, or any other throwable. Each
 * then funnels into the private onError, which chooses the event name, attaches request details,
 * reports, and builds the returned error. onSuccess reports a completed call. The error is
 * returned rather than thrown, so callers must emit or throw it themselves.
 */
package com.sankuai.saas.foundation.network.calladapter;

import android.system.ErrnoException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.network.exception.BizException;
import com.sankuai.saas.foundation.network.exception.HttpException;
import com.sankuai.saas.foundation.network.exception.ResponseError;
import com.sankuai.saas.foundation.network.helper.ResponseHelper;
import com.sankuai.saas.framework.BundlePlatform;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 错误上报工具
 */
class ReportUtils {

    /**
     * 默认api地址
     */
    private static final String DEFAULT_REPORT_MODULE = "unknown";

    /**
     * The message strings are read from resources when the class loads, so SaContext must already
     * hold a context by the first use of this class.
     */
    private static final String EX_SERVER = SaContext.getContext().getString(
            R.string.saas_foundation_network_text_server_exception);
    private static final String EX_SYSTEM = SaContext.getContext().getString(
            R.string.saas_foundation_network_text_system_exception);

    private static final String EX_NETWORK = SaContext.getContext().getString(
            R.string.saas_foundation_network_text_network_exception);
    private static final String EX_UNKNOWN = SaContext.getContext().getString(
            R.string.saas_foundation_network_text_unknown_exception);

    /**
     * Membership is tested with isInstance, so subclasses count too. Because IOException is in the
     * set, every IOException subtype, including timeouts and unknown hosts, is treated as a
     * network failure.
     */
    private static final Set<Class<? extends Throwable>> NETWORK_EXCEPTION = new HashSet<>();

    static {
        NETWORK_EXCEPTION.add(ConnectTimeoutException.class);
        NETWORK_EXCEPTION.add(SocketTimeoutException.class);
        NETWORK_EXCEPTION.add(UnknownHostException.class);
        NETWORK_EXCEPTION.add(IOException.class);
        NETWORK_EXCEPTION.add(ErrnoException.class);
    }

    private static boolean isNetworkException(Throwable exception) {
        for (Class<? extends Throwable> aClass : NETWORK_EXCEPTION) {
            if (aClass.isInstance(exception)) {
                return true;
            }
        }
        return false;
    }

    /**
     * HTTP status failures get code -1 and the generic server message, and the exception's own
     * response is the one reported.
     */
    static RuntimeException onError(
            @Nullable Request request,
            HttpException exception
    ) {
        return onError(
                -1,
                EX_SERVER,
                true,
                exception.response(),
                request,
                null
        );
    }

    /**
     * 成功接口数据上报
     */
    static void onSuccess(@NonNull Request request, @NonNull Response response) {
        // When dumpResponse returns null, the title shows "unknown" for the code. Success reports
        // use level 0 and type 0, against level 2 and type 1 for failures.
        String api = ResponseHelper.getRequestPath(request.url(), DEFAULT_REPORT_MODULE);
        JSONObject resp = ResponseHelper.dumpResponse(response);

        String title = "【网络请求】 api地址：" + api;
        title += resp != null
                ? " , 返回code : " + resp.getString("code")
                : " , 返回code : " + "unknown";
        BundlePlatform.getService(CodeLogService.class).obtainMessage()
                .setScene("network")
                .setModule("network")
                .setEvent("success")
                .setLevel(0)
                .setType(0)
                .setTitle(title)
                .putValue("api", api)
                .putValue("request", ResponseHelper.dumpRequest(request))
                .putValue("response", resp)
                .putValue("traceId", ResponseHelper.getResponseTraceId(response))
                .report();
    }

    static RuntimeException onError(
            @Nullable Request request,
            @Nullable Response rawResponse,
            BizException exception
    ) {
        // The business code is kept either way. An empty business message is replaced by the
        // generic server message, and otherwise the server's own text is used. For example, code
        // 1001 with message "no stock" returns ResponseError(1001, "no stock"), since no throwable
        // is passed on to the debug override.
        if (TextUtils.isEmpty(exception.errMsg())) {
            return onError(
                    exception.errCode(),
                    EX_SERVER,
                    true,
                    rawResponse,
                    request,
                    null
            );
        } else {
            return onError(
                    exception.errCode(),
                    exception.errMsg(),
                    false,
                    rawResponse,
                    request,
                    null
            );
        }
    }

    static RuntimeException onError(
            @Nullable Request request,
            @Nullable Response rawResponse,
            Throwable rawThrowable
    ) {
        // A network-class throwable gives -3 with the network message, and any other throwable
        // gives -2 with the system message. A null throwable gives -4 with the unknown message.
        int errCode;
        String errMsg = EX_UNKNOWN;
        if (rawThrowable != null) {
            if (isNetworkException(rawThrowable)) {
                errCode = -3;
                errMsg = EX_NETWORK;
            } else {
                errCode = -2;
                errMsg = EX_SYSTEM;
            }
        } else {
            errCode = -4;
        }
        return onError(
                errCode,
                errMsg,
                true,
                rawResponse,
                request,
                rawThrowable
        );
    }

    private static RuntimeException onError(
            int errCode,
            String errMsg,
            boolean showExMsg,
            @Nullable Response rawResponse,
            @Nullable Request request,
            Throwable rawThrowable
    ) {
        // 统计异常
        String event;
        // Only -3 and -2 have their own events; -1, -4 and every business code are reported as
        // system_fail.
        if (errCode == -3) {
            event = "network_error";
        } else if (errCode == -2) {
            event = "system_error";
        } else {
            event = "system_fail";
        }
        final ResponseError error = ResponseHelper.getResponseError(rawThrowable, errMsg);

        // The request cause and path are added only when a request exists, so with a null request
        // the api stays "unknown".
        String api = DEFAULT_REPORT_MODULE;
        if (request != null) {
            ResponseHelper.addRequestCause(error, request);
            api = ResponseHelper.getRequestPath(request.url(), DEFAULT_REPORT_MODULE);
        }
        CodeLogService service = BundlePlatform.getService(CodeLogService.class);
        final String title = "【网络请求-失败】 api地址：" + api;
        service.report(service.obtainMessage()
                .setScene("network")
                .setModule("network")
                .setEvent(event)
                .setLevel(2)
                .setType(1)
                .setTitle(title)
                .putValue("api", api)
                .putValue("request", ResponseHelper.dumpRequest(request))
                .putValue("response", ResponseHelper.dumpResponse(rawResponse))
                .putValue("traceId", ResponseHelper.getResponseTraceId(rawResponse))
                .setThrowable(rawThrowable));

        // Release builds keep the errMsg chosen earlier. Debug builds prefer the throwable's own
        // message. For example, a debug
        // SocketTimeoutException with message "timeout" yields ResponseError(-3, "timeout").
        if (SaContext.isDebugMode() && rawThrowable != null && rawThrowable.getMessage() != null) {
            errMsg = rawThrowable.getMessage();
        }
        return new ResponseError(errCode, errMsg, rawThrowable);
    }
}
