/*
 * Prepares outgoing MAPI requests by adding MTGuard signature headers and a "siua" identity
 * header. processRequest first asks shouldSkipSign, which is driven by MapiConfig's forceSign flag
 * and path blacklist. It then either hands the request to a caller-supplied handler or signs it
 * according to the body stream type. Signing consumes the body, so a ByteArrayInputStream body is
 * first rebuilt over a re-readable copy, and streams that cannot be re-read are left unsigned.
 * wrapRequestInput does the same rewrap on its own, without signing.
 */
package com.dianping.dataservice.mapi.utils;

import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.nvnetwork.Request;
import com.dianping.util.WrapInputStream;
import com.meituan.android.common.mtguard.MTGuard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import okio.Buffer;

/**
 * Sign
 */
public class RequestSignUtils {

    /**
     * May return a different Request than it was given (rebuilt body or handler result), so
     * callers must use the return value. When signing is skipped the handler still runs. An
     * exception in the signing path is printed and the request is returned as it stood at that
     * moment.
     */
    public static Request processRequest(Request request, BasicMApiRequest.ProcessRequestHandler processRequestHandler) {
        if (!shouldSkipSign(request)) {
            try {
                long startTime = SystemClock.elapsedRealtimeNanos();
                String type = "-";
                String mode = "skip";
                boolean siuaAdded = false;
                // A supplied handler replaces the built-in signing entirely; the siua header below
                // is still added to its result.
                if (processRequestHandler != null) {
                    mode = "original";
                    request = processRequestHandler.process(request);
                } else {
                    InputStream inputStream = request.input();
                    // With no body there is nothing to consume, so the request is signed in place.
                    if (inputStream == null) { // null
                        type = "null";
                        signRequest(request);
                        // 无需clone输入流
                        mode = "force";
                    } else if (inputStream instanceof WrapInputStream) {
                        // WAIS，可多次读取的输入流
                        type = "wrapped";
                        signRequest(request);
                        // 已Wrap
                        mode = "force";
                    } else if (inputStream instanceof ByteArrayInputStream) {
                        // BAIS，Clone输入流并触发延签
                        ByteArrayInputStream bais = (ByteArrayInputStream) inputStream;
                        WrappedByteArrayInputStream wrappedInput = null;
                        try {
                            wrappedInput = new WrappedByteArrayInputStream(bais);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If copying the bytes failed, the request stays unsigned with mode still
                        // "skip" and type "bai-invalid".
                        if (wrappedInput == null) {
                            // wrap失败
                            type = "bai-invalid";
                        } else {
                            type = "bai";
                            // Signing reads the body, so the request is rebuilt over a
                            // re-readable byte copy before it is signed.
                            request = request.newBuilder().input(wrappedInput).build();
                            signRequest(request);
                            // 已Clone
                            mode = "force";
                        }
                    } else { // unknown
                        // Other stream types could be consumed by reading them, so they are
                        // neither read nor signed; mode stays "skip" and only the log records
                        // "invalid".
                        type = "invalid";
                    }
                }
                // Runs for every branch above, handler included, but never overwrites an existing
                // siua header and skips a null or empty identity.
                if (!request.headers().containsKey("siua")) {
                    String userIdentity = getUserIdentity();
                    if (!TextUtils.isEmpty(userIdentity)) {
                        siuaAdded = true;
                        request.addHeaders("siua", userIdentity);
                    }
                }
                if (MapiConfig.getInstance().isVerboseEnabled()) {
                    String costTime = LogUtils.formatDuration(SystemClock.elapsedRealtimeNanos() - startTime);
                    // Example line: "[RP] [force] [bai] [true] Request process cost [...]ms.
                    // URL:POST-..." for a byte-array body that was signed and received a siua
                    // header.
                    LogUtils.logInfo(String.format(Locale.getDefault(), "[RP] [%s] [%s] [%b] Request process cost [%s]ms. URL:%s-%s", mode, type, siuaAdded, costTime, request.method(), request.url()), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return request;
        } else {
            return processRequestHandler != null ? processRequestHandler.process(request) : request;
        }
    }

    /**
     * 获取MtGuard的用户身份
     */
    private static String getUserIdentity() {
        byte[] bytes = null;
        try {
            bytes = MTGuard.userIdentification();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Bytes are decoded with the platform default charset; any throwable from MTGuard leaves
        // null, and processRequest then adds no header.
        return bytes != null ? new String(bytes) : null;
    }

    /**
     * Signing is skipped entirely when forceSign is off. When it is on, a request is skipped only
     * if its URL path exactly equals a blacklist entry: with {"/api/a.bin"}, a URL with path
     * /api/a.bin and a query string is skipped, but /api/a.bin/ is signed. An empty blacklist or
     * an unparsable or empty path means sign.
     */
    private static boolean shouldSkipSign(Request request) {
        if (MapiConfig.getInstance().isForceSign()) {
            if (MapiConfig.getInstance().getForceSignBlacklist() != null && MapiConfig.getInstance().getForceSignBlacklist().size() > 0) {
                String url = request.url();
                String path = null;
                try {
                    path = Uri.parse(url).getPath();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(path)) {
                    // 是否是黑名单路径
                    return MapiConfig.getInstance().getForceSignBlacklist().contains(path);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private static void signRequest(Request request) {
        String requestMethod = request.method();

        String requestUrl = request.url();
        String userAgent = "MApi 1.0 (com.dianping.v1 9.1.6 null null; Android " + Build.VERSION.RELEASE + ")";
        String contentEncoding = null;
        String contentType = null;
        // When headers exist, their User-Agent replaces the built-in default; then a missing
        // Content-Encoding becomes "" and a missing Content-Type becomes "text/html".
        if (request.headers() != null) {
            userAgent = request.headers().get("User-Agent");
            contentEncoding = request.headers().get("Content-Encoding");
            contentType = request.headers().get("Content-Type");
        }
        if (TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }
        if (TextUtils.isEmpty(contentType)) {
            contentType = "text/html";
        }
        byte[] bodyBytes = readAllBytes(request.input());
        try {
            Map<String, String> header = MTGuard.requestSignatureForBabelV4(
                    requestMethod,
                    requestUrl,
                    userAgent,
                    contentEncoding,
                    contentType,
                    bodyBytes
            );
            // Returned signature headers are added to this same Request object, so the caller's
            // instance carries them without being rebuilt.
            for (Map.Entry<String, String> entry : header.entrySet()) {
                request.addHeaders(entry.getKey(), entry.getValue());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads to end of stream in 4096-byte chunks; available() only sizes the output buffer, with
     * 4096 used when it reports 0 or less. Any exception returns null.
     */
    private static byte[] readAllBytes(InputStream inputStream) {
        if (inputStream == null) {
            return new byte[10];
        }
        try {
            // Mark before and reset after, so a stream that supports marks is back at its start
            // for the actual send; a stream without mark support is left fully consumed.
            if (inputStream.markSupported()) {
                inputStream.mark(0);
            }
            int available = inputStream.available();
            if (available <= 0) {
                available = 4096;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream(available);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            if (inputStream.markSupported()) {
                inputStream.reset();
            }
            return baos.toByteArray();
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * 包装可重复读取的输入流
     */
    public static Request wrapRequestInput(Request request) {
        if (request == null) {
            return null;
        } else {
            try {
                InputStream input = request.input();
                if (input != null && !(input instanceof WrapInputStream)) { // not WAIS
                    if (input instanceof ByteArrayInputStream) {
                        try {
                            WrappedByteArrayInputStream originalStream = new WrappedByteArrayInputStream((ByteArrayInputStream) input);
                            LogUtils.logInfo("[WRAP] Wrap input for url: " + request.url(), false);
                            return request.newBuilder().input(originalStream).build();
                        } catch (Exception originalException) {
                            LogUtils.logError("failed.wrap.wais.input", request.url(), originalException, true);
                            return request;
                        }
                    } else {
                        if (input.markSupported()) { // 支持mark，但无法wrap
                            LogUtils.logError("failed.wrap.marksupport.input", request.url() + "\n" + input.getClass().getName(), null, true);
                        } else { // 不支持mark
                            LogUtils.logError("failed.wrap.marknotsupport.input", request.url(), null, true);
                        }
                        return request;
                    }
                } else {
                    return request; // 不需要wrap
                }
            } catch (Exception e) {
                LogUtils.logError("failed.wrap.input", request.url(), e, true);
                return request;
            }
        }
    }

    /**
     * 支持多次读取的流(可多次调用reset)
     */
    private static class WrappedByteArrayInputStream extends WrapInputStream {
        private final byte[] bytes;

        WrappedByteArrayInputStream(ByteArrayInputStream baseInputStream) throws Exception {
            Buffer buffer = new Buffer();
            buffer.readFrom(baseInputStream);
            bytes = buffer.readByteArray();
        }

        @Override
        protected InputStream openSource() throws IOException {
            return new ByteArrayInputStream(bytes);
        }
    }
}
