/*
 * Catches HTTP 418 responses that carry a "sec-yoda-check: true" header. It reads their error body
 * into memory once, then either starts a native challenge through YodaConfirm or passes a rebuilt
 * response straight to the caller's callback. intercept checks isYodaChallenge, buffers the body
 * with readStream, parses it with MtsiInfo.parse and rewraps the bytes with wrapResponseBody,
 * because the original stream has been read to the end. For a native challenge, createYodaListener
 * builds a listener: on success it re-enqueues the same call on the main thread after
 * timeoutMillis, and on error or cancel it delivers the buffered response. Listeners sit in
 * yodaListeners under their request code until one of these outcomes removes them.
 */
package com.meituan.android.risk.mtretrofit.interceptors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meituan.android.common.dfingerprint.DFPConfigs;
import com.meituan.android.common.dfingerprint.network.ContentType;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;
import com.meituan.android.risk.mtretrofit.bean.MtsiInfo;
import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.meituan.android.risk.mtretrofit.monitor.report.RiskCommonReport;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.ResponseInterceptor;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

public class RiskResponseInterceptor implements ResponseInterceptor {
    private static final String TAG = "RiskResponseInterceptor";
    private static final String MTGUARD_TAG = "MtRetrofitInterceptor";
    /**
     * Header name looked for by hasSharkDuration; its presence picks the event code reported
     * before a resend.
     */
    private static final String SHARK_DURATIOIN = "M-SHARK-DURATION";
    private  Context context;
    /**
     * Delay in milliseconds between a successful challenge result and the resend of the original
     * call.
     */
    private final int timeoutMillis = 1000;
    /**
     * Listeners keyed by challenge request code. An entry is added right after interceptConfirm
     * and removed by whichever of the three listener callbacks fires.
     */
    HashMap<String, YodaResponseListener> yodaListeners;
    /**
     * Bound to the main looper, so the delayed resend runs on the main thread whichever thread
     * delivered the challenge result.
     */
    Handler mainHandler;

    public RiskResponseInterceptor(Context context) {
        this.context = context;
        this.yodaListeners = new HashMap<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks until read returns -1. Any Throwable
     * is logged and yields null, which intercept treats as "not handled" and answers with false.
     */
    private ByteArrayOutputStream readStream(InputStream inputStream) {
        try {
            ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) > -1) {
                outputstream.write(buffer, 0, len);
            }
            outputstream.flush();
            return outputstream;
        } catch (Throwable e) {
            MTGuardLog.setErrorLogan(e);
        }
        return null;
    }

    /**
     * Builds an error Response that copies the original error body but reads from the given
     * stream. Its url, reason, code and headers delegate to the original response, so the caller
     * sees the same status and headers with a readable body.
     */
    private Response wrapResponseBody(final Response response, InputStream inputStream) {
        RawResponse rawResponse = new RawResponse() {
            @Override
            public String url() {
                return response.url();
            }

            @Override
            public String reason() {
                return response.message();
            }

            @Override
            public int code() {
                return response.code();
            }

            @Override
            public ResponseBody body() {
                return null;
            }

            @Nullable
            @Override
            public List<Header> headers() {
                return response.headers();
            }
        };

        // Relies on response.errorBody() being non-null; intercept checks this before calling
        // here.
        return Response.error(response.errorBody().newBuilder().setSource(inputStream).build(), rawResponse);
    }

    /**
     * Case-insensitive scan of header names. A null response, a null header list or null entries
     * give false.
     */
    final boolean hasSharkDuration(Response response) {
        if (response != null && response.headers() != null) {
            for (Header header: (List<Header>) response.headers()) {
                if (header != null && SHARK_DURATIOIN.equalsIgnoreCase(header.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // Handles a Yoda challenge response; returns true when the response has been consumed here.
    @Override
    public boolean intercept(Call call, Response response, Callback callback) {
        // Any response that is not a challenge returns false, so the normal response path handles
        // it untouched.
        if (!isYodaChallenge(response)) {
            return false;
        }
        ResponseBody errorBody = response.errorBody();
        // A missing body, or a length of zero or less, is left to the normal path because there is
        // nothing to parse.
        if (errorBody == null || errorBody.contentLength() <= 0) {
            return false;
        }

        InputStream inputStream = errorBody.source();
        if (inputStream == null) {
            return false;
        }
        ByteArrayOutputStream outputstream = readStream(inputStream);
        if (outputstream == null) {
            return false;
        }
        // Starts empty so that a decoding failure still reaches MtsiInfo.parse with an empty
        // string rather than null.
        String stream = "";
        try {
            stream = new String(outputstream.toByteArray(), Charset.forName("UTF-8"));
        } catch (Exception e) {
            LogTracker.logError(MTGUARD_TAG, "intercept exception = " + e.getMessage(), true);
        }

        MtsiInfo mtsiInfo = MtsiInfo.parse(stream);
        if (mtsiInfo != null) {
            // Stores the HTTP status on the parsed info; it is always 418 here, since
            // isYodaChallenge has passed.
            mtsiInfo.httpStatus = response.code();
        }

        // A fresh stream over the buffered bytes takes the place of the consumed original, so
        // whoever receives realResponse can still read the full body.
        InputStream responseStream = new ByteArrayInputStream(outputstream.toByteArray());
        Response realResponse = wrapResponseBody(response, responseStream);
        if (mtsiInfo != null && mtsiInfo.isNativeChallenge()) {
            // Without a context no challenge is started, and false hands the response back to the
            // normal path.
            if (context == null) {
                return false;
            }
            YodaResponseListener yodaCallback = createYodaListener(call, realResponse, callback);
            YodaConfirm.interceptConfirm(context, mtsiInfo.requestCode, yodaCallback);
            // Stored after interceptConfirm; the listener's callbacks remove the entry using the
            // request code they are given.
            yodaListeners.put(mtsiInfo.requestCode, yodaCallback);
            return true;
        }
        // Challenge responses that are not native, or whose body did not parse, go straight to the
        // callback with the rebuilt body. Returning true stops any other handling.
        callback.onResponse(call, realResponse);
        return true;
    }

    /**
     * True only for status 418 with a "sec-yoda-check" header equal to "true", both compared
     * case-insensitively, and no "Content-Type" header missing the JSON content type from
     * DFPConfigs. Example: a 200 returns false at once; a 418 with "sec-yoda-check: false" returns
     * false in the loop; a 418 without that header ends with false.
     */
    public boolean isYodaChallenge(Response response) {
        if (response == null) {
            return false;
        }
        if (response.code() != 418) {
            return false;
        }
        boolean containSecYodaCheck = false;
        for (Header h : (List<Header>) response.headers()) {
            if (h == null || TextUtils.isEmpty(h.getName())) {
                continue;
            }
            if (h.getName().equalsIgnoreCase("sec-yoda-check")) {
                if ("true".equalsIgnoreCase(h.getValue())) {
                    containSecYodaCheck = true;
                } else {
                    return false;
                }
            }
            if (h.getValue() !=  null) {
                // This name match is case-sensitive, unlike the sec-yoda-check match, so a header
                // spelled "content-type" is not checked.
                if ("Content-Type".equals(h.getName())) {
                    if (!h.getValue().contains(DFPConfigs.getContentType(ContentType.application_json))) {
                        return false;
                    }
                }
            }
        }
        return containSecYodaCheck;
    }
    /**
     * The listener captures the original call, the rebuilt response and the caller's callback. The
     * rebuilt response is what the caller gets on error, on cancel, or when enqueueing the resend
     * throws.
     */
    private YodaResponseListener createYodaListener(final Call call, final Response response, final Callback callback) {
        return new YodaResponseListener() {
            @Override
            public void onYodaResponse(final String requesetCode, String MTSI) {
                if (mainHandler != null) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Event code 901 when the challenged response carried
                                // M-SHARK-DURATION, 902 otherwise.
                                RiskCommonReport.reportEvent("risk_resend_count", hasSharkDuration(response) ? 901 : 902, 0L, 100);
                                // Re-enqueues the original call object. Its result goes to the
                                // caller's callback, and a status of 400 or more is also reported
                                // together with the request URL.
                                call.enqueue(new Callback() {
                                    @Override
                                    public void onResponse(Call retryCall, Response response) {
                                        LogTracker.logError(TAG, "buildYodaCallback retry execute ", true);
                                        if (callback != null) {
                                            callback.onResponse(call, response);
                                        }
                                        // monitor resend request fail
                                        if (response != null && response.code() >= 400) {
                                            RiskCommonReport.reportEventWithUrl("risk_resend_fail", response.code(), 0L, call != null && call.request() != null ? call.request().url() : "",
                                                    100);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call call, Throwable t) {
                                        if (callback != null) {
                                            callback.onFailure(call, t);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // If enqueueing throws, the caller receives the buffered challenge
                                // response instead of a new result.
                                LogTracker.logError(TAG, e.getMessage() + "", true);
                                if (callback != null) {
                                    callback.onResponse(call, response);
                                }
                            }
                        }
                    }, timeoutMillis);
                }
                // Runs right after posting, so the entry is gone before the delayed resend
                // executes.
                if (yodaListeners != null) {
                    yodaListeners.remove(requesetCode);
                }
            }

            @Override
            public void onError(String requesetCode, com.meituan.android.yoda.retrofit.Error error) {
                // On a challenge error the caller still gets the buffered 418 response, so its
                // callback is not left without an answer.
                if (callback != null) {
                    LogTracker.logError(TAG, "buildYodaCallback onError ", true);
                    callback.onResponse(call, response);
                }
                if (yodaListeners != null) {
                    yodaListeners.remove(requesetCode);
                }
            }

            @Override
            public void onCancel(String requesetCode) {
                // Cancelling is handled like an error: the buffered 418 response goes to the
                // caller and the listener entry is removed.
                if (callback != null) {
                    LogTracker.logError(TAG, "buildYodaCallback onCancel ", true);
                    callback.onResponse(call, response);
                }
                if (yodaListeners != null) {
                    yodaListeners.remove(requesetCode);
                }
            }
        };
    }
}
