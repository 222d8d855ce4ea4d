/*
 * Computes request signatures for four HTTP client request types. Each method pulls out the
 * method, URL, User-Agent, Content-Encoding, content type and body bytes and passes them to
 * MTGuard.requestSignatureForBabelV4. All four apply the same defaults: an empty content encoding
 * and a "text/html" content type when none is found. Each returns null for a null request or when
 * signing throws, and logs the error under its own tag. A body that cannot be read is passed as
 * null, and signing still goes ahead. For the nvnetwork request, reading the body stream uses it
 * up, so readStreamBytes restores it through reset or through the supplied builder before the
 * request is sent.
 */
package com.meituan.android.risk.mapi.utils;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.IOUtils;
import com.meituan.android.risk.mapi.monitor.log.LogTracker;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.squareup.okhttp.MediaType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import okio.Buffer;

public class SignatureUtils {

    public static final String mtgSignatureKey = "mtgsig";

    /**
     * requestBuilder should be the builder that produces the request actually sent, because
     * readStreamBytes may put a copied body stream into it.
     */
    public static Map<String, String> getNvSignature(Request request, Request.Builder requestBuilder) {
        if (request == null) {
            return null;
        }
        Map<String, String> signatureMap = null;
        String method = request.method();
        String path = request.url();
        String userAgent = null;
        String contentEncoding = null;
        String contentType = null;
        if (request.headers() != null) {
            // When headers() is null, userAgent stays null and is passed to the signer as null,
            // while encoding and type still get their defaults.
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


        // The body is read only after the headers, and the map returned by the signer is handed
        // back as it is.
        byte[] body = readStreamBytes(request.input(), requestBuilder);

        try {
            signatureMap = MTGuard.requestSignatureForBabelV4(method, path, userAgent, contentEncoding, contentType, body);
        } catch (Exception e) {
            LogTracker.logError("signature-nv", "exception = " + e.getMessage(), true);
        }

        return signatureMap;
    }

    public static Map<String, String> getRetrofit2Signature(com.sankuai.meituan.retrofit2.Request request) {
        if (request == null) {
            return null;
        }
        Map<String, String> signatureMap = null;
        String method = request.method();
        String path = request.url();
        String userAgent = null;
        String contentEncoding = null;
        String contentType = null;
        if (request.headers() != null) {
            userAgent = request.header("User-Agent");
            contentEncoding = request.header("Content-Encoding");
            // Unlike the okhttp variants, this path takes the content type only from the
            // Content-Type header and never from the RequestBody.
            contentType = request.header("Content-Type");
        }

        if (TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }

        if (TextUtils.isEmpty(contentType)) {
            contentType = "text/html";
        }
        RequestBody requestBody = request.body();
        byte[] body = null;
        if (requestBody != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                // writeTo serializes the body into memory. If it throws, body stays null and the
                // request is still signed without a body.
                requestBody.writeTo(byteArrayOutputStream);
                body = byteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                LogTracker.logError("signature-retrofit2", "writeTo IOException:" + e.getMessage(), true);
            } finally {
                IOUtils.closeQuietly(byteArrayOutputStream);
            }
        }

        try {
            signatureMap = MTGuard.requestSignatureForBabelV4(method, path, userAgent, contentEncoding, contentType, body);
        } catch (Exception e) {
            LogTracker.logError("signature-retrofit2", "signature exception = " + e.getMessage(), true);
        }
        return signatureMap;
    }

    public static Map<String, String> getOkHttpSignature(com.squareup.okhttp.Request request) {
        if (request == null) {
            return null;
        }
        Map<String, String> signatureMap = null;
        String method = request.method();
        String path = request.urlString();
        com.squareup.okhttp.RequestBody requestBody = request.body();
        // The body's MediaType comes first. The Content-Type header is used only when the body has
        // none, and "text/html" only when both are empty. Example: a body typed "application/json"
        // with a "text/plain" header is signed as "application/json".
        MediaType mediaType = requestBody != null ? requestBody.contentType() : null;
        String type = mediaType != null ? mediaType.toString() : null;
        String userAgent = null;
        String contentEncoding = null;
        if (request.headers() != null) {
            userAgent = request.header("User-Agent");
            contentEncoding = request.header("Content-Encoding");
            if (TextUtils.isEmpty(type)) {
                type = request.header("Content-Type");
            }
        }

        if (TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }

        if (TextUtils.isEmpty(type)) {
            type = "text/html";
        }
        byte[] body = null;

        if (requestBody != null) {
            Buffer buffer = new Buffer();
            try {
                // The body is copied into an okio Buffer and read back as bytes. Unlike the
                // nvnetwork path, no stream restore step follows.
                requestBody.writeTo(buffer);
                body = buffer.readByteArray();
            } catch (Exception e) {
                LogTracker.logError("signature-okhttp", "writeTo IOException:" + e.getMessage(), true);
            } finally {
                IOUtils.closeQuietly(buffer);
            }
        }

        try {
            signatureMap = MTGuard.requestSignatureForBabelV4(method, path, userAgent, contentEncoding, type, body);
        } catch (Exception e) {
            LogTracker.logError("signature-okhttp", "signature exception = " + e.getMessage(), true);
        }
        return signatureMap;
    }

    /**
     * Follows the same flow as getOkHttpSignature for okhttp3 types, taking the URL from the
     * HttpUrl's string form.
     */
    public static Map<String, String> getOkHttp3Signature(okhttp3.Request request) {
        if (request == null) {
            return null;
        }
        Map<String, String> signatureMap = null;
        String method = request.method();
        String path = request.url().toString();
        okhttp3.RequestBody requestBody = request.body();
        okhttp3.MediaType mediaType = requestBody != null ? requestBody.contentType() : null;
        String type = mediaType != null ? mediaType.toString() : null;
        String userAgent = null;
        String contentEncoding = null;
        if (request.headers() != null) {
            userAgent = request.header("User-Agent");
            contentEncoding = request.header("Content-Encoding");
            if (TextUtils.isEmpty(type)) {
                type = request.header("Content-Type");
            }
        }

        if (TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }

        if (TextUtils.isEmpty(type)) {
            type = "text/html";
        }
        byte[] body = null;

        if (requestBody != null) {
            Buffer buffer = new Buffer();
            try {
                requestBody.writeTo(buffer);
                body = buffer.readByteArray();
            } catch (Exception e) {
                // A failed copy is logged under the okhttp3 tag, and signing goes on with a null
                // body.
                LogTracker.logError("signature-okhttp3", "writeTo IOException:" + e.getMessage(), true);
            } finally {
                IOUtils.closeQuietly(buffer);
            }
        }

        try {
            signatureMap = MTGuard.requestSignatureForBabelV4(method, path, userAgent, contentEncoding, type, body);
        } catch (Exception e) {
            LogTracker.logError("signature-okhttp3", "signature exception = " + e.getMessage(), true);
        }
        return signatureMap;
    }


    // Reads the whole stream and restores it (via reset or a copied input) so the request can still send it
    private static byte[] readStreamBytes(InputStream stream, Request.Builder requestBuilder) {
        if (stream == null) {
            // A request with no input stream is signed with a null body, and the builder is not
            // touched.
            return null;
        }
        byte[] body = null;
        try {
            if (stream.markSupported()) {
                // mark(0) passes a read limit of zero, so whether reset still works after the full
                // read depends on the stream class. The case where it fails is handled below.
                stream.mark(0);
            }
            int data = stream.available();
            // available() only sizes the first buffer, falling back to 4096 when it reports 0 or
            // less. The loop reads until -1 whatever the estimate was.
            data = data > 0 ? data : 4096;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream(data);
            byte[] buffer = new byte[4096];
            int len = 0;
            while ((len = stream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            // A markable stream is rewound when its mark still holds. Otherwise the drained stream
            // is replaced in the builder by a copy. With a null requestBuilder this throws, and the
            // body is returned as null.
            boolean rewound = false;
            if (stream.markSupported()) {
                try {
                    stream.reset();
                    rewound = true;
                } catch (Exception resetException) {
                    rewound = false;
                }
            }
            if (!rewound) {
                requestBuilder.input(new ByteArrayInputStream(outStream.toByteArray()));
            }
            // body is set only after the stream has been restored, so a failure anywhere above
            // leaves the returned value null.
            body = outStream.toByteArray();
        } catch (Exception e) {
            // unreadable body is signed as null
        }
        return body;
    }
}
