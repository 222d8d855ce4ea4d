/*
 * Produces signature headers for outgoing requests from several HTTP clients (nvnetwork,
 * Retrofit2, OkHttp, OkHttp3, Apache HttpClient). Each sign method gathers the same six inputs:
 * method, URL, User-Agent, Content-Encoding, Content-Type and the raw body bytes. It normalizes a
 * missing encoding to "" and a missing content type to "text/html", then passes them to
 * requestSignatureForBabelV4 and returns its header map. Bodies that can only be read once are
 * buffered and put back on the request, so it can still be sent. Failures are logged and yield a
 * null map or a null body rather than an exception.
 */
package com.meituan.android.risk.mtretrofit.utils;

import android.text.TextUtils;

import com.android.internal.http.multipart.MultipartEntity;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.IOUtils;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;
import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.sankuai.meituan.retrofit2.RequestBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import okio.Buffer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * 兼容nvnetwork,okhttp,okhttp3,apache,retrofit2
 * 所有http的框架库传递给mtgsig的数据都要符合如下规范：
 * 1.如果没有content type需要传递&quot;text/html&quot;
 * 2.如果没有content encoding则传递空字符串.
 */
public class SignatureUtils {
    /**
     * Key under which the signature is known to callers; the sign methods themselves only return
     * whatever map the signing call produces.
     */
    public static final String MTG_SIGNATURE_KEY = "mtgsig";

    /**
     * 读取请求实体的字节数据
     * 不可重复读取的实体会先缓存再写回请求；读取InputStream失败时，MultipartEntity改用writeTo方式读取
     */
    private static byte[] readEntityBytes(HttpRequest httpRequest) {
        // Only entity-enclosing requests (e.g. POST/PUT) can carry a body; anything else yields
        // null.
        if (httpRequest instanceof HttpEntityEnclosingRequest) {
            if (((HttpEntityEnclosingRequest) httpRequest).getEntity() != null) {
                HttpEntity entity = ((HttpEntityEnclosingRequest) httpRequest).getEntity();
                HttpEntity bufferedEntity = entity;

                try {
                    // A non-repeatable entity would be used up by reading it here. Wrapping it in
                    // BufferedHttpEntity and setting that on the request lets the same bytes be
                    // read now and sent later.
                    if (!((HttpEntityEnclosingRequest) httpRequest).getEntity().isRepeatable()) {
                        bufferedEntity = new BufferedHttpEntity(((HttpEntityEnclosingRequest) httpRequest).getEntity());
                        ((HttpEntityEnclosingRequest) httpRequest).setEntity(bufferedEntity);
                    }
                } catch (IOException e) {
                    // If buffering fails, no body is signed and the request keeps its original
                    // entity.
                    MTGuardLog.setErrorLogan(e);
                    return null;
                }

                try {
                    InputStream inputStream = bufferedEntity.getContent();
                    try {
                        return com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.IOUtils.toByteArray(inputStream);
                    } finally {
                        IOUtils.closeQuietly(inputStream);
                    }
                } catch (Exception e) {
                    MTGuardLog.setErrorLogan(e);
                    MTGuardLog.setErrorLogan(e);
                    try {
                        // Fallback when getContent fails: a repeatable MultipartEntity is
                        // serialized through writeTo instead. The content length presizes the
                        // buffer, and a negative (unknown) length uses the default size.
                        if (bufferedEntity instanceof MultipartEntity && bufferedEntity.isRepeatable()) {
                            long length = bufferedEntity.getContentLength();
                            ByteArrayOutputStream baos = (length >= 0) ? new ByteArrayOutputStream((int) length) : new ByteArrayOutputStream();
                            bufferedEntity.writeTo(baos);
                            return baos.toByteArray();
                        }
                    } catch (IOException e1) {
                        MTGuardLog.setErrorLogan(e1);
                    }

                }
            }
        }
        return null;
    }

    /**
     * 为nvnetwork请求生成签名
     */
    public static Map<String, String> signNvRequest(com.dianping.nvnetwork.Request request, com.dianping.nvnetwork.Request.Builder builder) {
        if (request == null) {
            return null;
        }

        String method = request.method();
        String url = request.url();

        //find host & path
        String userAgent = null;
        String contentEncoding = null;
        String contentType = null;

        if (request.headers() != null) {
            userAgent = request.headers().get("User-Agent");
            contentEncoding = request.headers().get("Content-Encoding");
            contentType = request.headers().get("Content-Type");
        }

        // Defaults applied identically in every sign method so all clients feed the signer the
        // same shape of input.
        contentEncoding = (TextUtils.isEmpty(contentEncoding)) ? "" : contentEncoding;
        contentType = (TextUtils.isEmpty(contentType)) ? "text/html" : contentType;

        // Reading may consume the request's stream, so readStreamBytes hands the builder a fresh
        // copy when the original cannot be rewound.
        byte[] data = readStreamBytes(request.input(), builder);
        Map<String, String> headerMap = null;
        try {
            // A signing failure is logged and null is returned, so the caller must handle a
            // missing header map.
            headerMap = MTGuard.requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, data);
        } catch (Exception e) {
            LogTracker.logError("signature-nv", "exception = " + e.getMessage(), true);
        }
        return headerMap;
    }

    /**
     * 为retrofit2请求生成签名
     */
    public static Map<String, String> signRetrofitRequest(com.sankuai.meituan.retrofit2.Request request) {
        if (request == null) {
            return null;
        }

        String method = request.method();
        String url = request.url();

        //find host & path
        String userAgent = null;
        String contentEncoding = null;
        String contentType = null;

        if (request.headers() != null) {
            userAgent = request.header("User-Agent");
            contentEncoding = request.header("Content-Encoding");
            contentType = request.header("Content-Type");
        }

        contentEncoding = (TextUtils.isEmpty(contentEncoding)) ? "" : contentEncoding;
        contentType = (TextUtils.isEmpty(contentType)) ? "text/html" : contentType;
        byte[] data = null;
        // The body is serialized into memory just for signing. If writeTo fails, data stays null
        // and the request is still signed without a body.
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                requestBody.writeTo(baos);
                data = baos.toByteArray();
            } catch (Exception e) {
                LogTracker.logError("signature-retrofit2", "writeTo IOException:" + e.getMessage(), true);
            } finally {
                IOUtils.closeQuietly(baos);
            }
        }
        Map<String, String> headerMap = null;
        try {
            headerMap = MTGuard.requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, data);
        } catch (Exception e) {
            LogTracker.logError("signature-retrofit2", "signature exception = " + e.getMessage(), true);
        }
        return headerMap;
    }

    /**
     * 为okhttp请求生成签名
     */
    public static Map<String, String> signOkHttpRequest(com.squareup.okhttp.Request request) {
        if (request == null) {
            return null;
        }

        String method = request.method();
        String url = request.urlString();

        //get content type
        String contentType = null;
        // The body's own MediaType takes priority. The Content-Type header is consulted only when
        // the body has none, e.g. a JSON body's "application/json; charset=utf-8" wins over any
        // header.
        com.squareup.okhttp.RequestBody requestBody = request.body();
        if (requestBody != null) {
            com.squareup.okhttp.MediaType mediaType = requestBody.contentType();
            if (mediaType != null) {
                contentType = mediaType.toString();
            }
        }

        //find host & path
        String userAgent = null;
        String contentEncoding = null;

        if (request.headers() != null) {
            userAgent = request.header("User-Agent");
            contentEncoding = request.header("Content-Encoding");

            contentType = TextUtils.isEmpty(contentType) ? request.header("Content-Type") : contentType;
        }

        contentEncoding = (TextUtils.isEmpty(contentEncoding)) ? "" : contentEncoding;
        contentType = (TextUtils.isEmpty(contentType)) ? "text/html" : contentType;

        byte[] data = null;

        if (requestBody != null) {
            // Serializing into an okio Buffer leaves the RequestBody itself untouched.
            // readByteArray drains the buffer into the byte array.
            okio.Buffer buffer = new okio.Buffer();
            try {
                requestBody.writeTo(buffer);
                data = buffer.readByteArray();
            } catch (Exception e) {
                LogTracker.logError("signature-okhttp", "writeTo IOException:" + e.getMessage(), true);
            } finally {
                IOUtils.closeQuietly(buffer);
            }
        }
        Map<String, String> headerMap = null;
        try {
            headerMap = MTGuard.requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, data);
        } catch (Exception e) {
            LogTracker.logError("signature-okhttp", "signature exception = " + e.getMessage(), true);
        }
        return headerMap;
    }

    /**
     * 为apache HttpClient请求生成签名
     */
    public static Map<String, String> signApacheRequest(URI uri, HttpRequest httpRequest) {
        if (uri == null || httpRequest == null) {
            return null;
        }

        // Falls back to "GET" when the request has no request line.
        String method = "GET";
        if (httpRequest.getRequestLine() != null) {
            method = httpRequest.getRequestLine().getMethod();
        }
        // toASCIIString percent-encodes any non-ASCII characters, so the signed URL is pure ASCII.
        String url = uri.toASCIIString();

        //get content type
        String contentType = null;
        if (httpRequest instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) httpRequest).getEntity();
            if (entity != null && entity.getContentType() != null) {
                contentType = entity.getContentType().getValue();
            }
        }

        //find host & path
        String userAgent = null;
        String contentEncoding = null;

        if (httpRequest.getAllHeaders() != null) {

            // getLastHeader picks the last value when a header is repeated.
            Header userAgentHeader = httpRequest.getLastHeader("User-Agent");
            userAgent = (userAgentHeader != null) ? userAgentHeader.getValue() : null;
            Header contentEncodingHeader = httpRequest.getLastHeader("Content-Encoding");
            contentEncoding = (contentEncodingHeader != null) ? contentEncodingHeader.getValue() : null;

            Header contentTypeHeader = httpRequest.getLastHeader("Content-Type");
            // The entity's content type wins; the Content-Type header is used only when the entity
            // supplies none.
            contentType = (TextUtils.isEmpty(contentType)) ? ((contentTypeHeader != null) ? contentTypeHeader.getValue() : null) : contentType;
        }

        contentEncoding = (TextUtils.isEmpty(contentEncoding)) ? "" : contentEncoding;
        contentType = (TextUtils.isEmpty(contentType)) ? "text/html" : contentType;
        // May replace the request's entity with a buffered copy, so this must run before the
        // request is executed.
        byte[] data = readEntityBytes(httpRequest);
        Map<String, String> headerMap = null;
        try {
            headerMap = MTGuard.requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, data);
        } catch (Exception e) {
            LogTracker.logError("signature-okhttp3", "signature exception = " + e.getMessage(), true);
        }
        return headerMap;
    }

    /**
     * 为okhttp3请求生成签名
     */
    public static Map<String, String> signOkHttp3Request(okhttp3.Request request) {
        if (request == null) {
            return null;
        }

        String method = request.method();
        String url = request.url().toString();

        //get content type
        String contentType = null;
        // Same precedence as the OkHttp path: the body's MediaType first, then the Content-Type
        // header, then "text/html".
        okhttp3.RequestBody requestBody = request.body();
        if (requestBody != null) {
            okhttp3.MediaType mediaType = requestBody.contentType();
            if (mediaType != null) {
                contentType = mediaType.toString();
            }
        }
        //find host & path
        String userAgent = null;
        String contentEncoding = null;

        if (request.headers() != null) {
            userAgent = request.header("User-Agent");
            contentEncoding = request.header("Content-Encoding");

            contentType = TextUtils.isEmpty(contentType) ? request.header("Content-Type") : contentType;
        }

        contentEncoding = (TextUtils.isEmpty(contentEncoding)) ? "" : contentEncoding;
        contentType = (TextUtils.isEmpty(contentType)) ? "text/html" : contentType;

        byte[] data = null;
        if (requestBody != null) {
            Buffer buffer = new okio.Buffer();
            try {
                requestBody.writeTo(buffer);
                data = buffer.readByteArray();
            } catch (Exception e) {
                LogTracker.logError("signature-okhttp3", "writeTo IOException:" + e.getMessage(), true);
            } finally {
                IOUtils.closeQuietly(buffer);
            }
        }
        Map<String, String> headerMap = null;
        try {
            headerMap = MTGuard.requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, data);
        } catch (Exception e) {
            LogTracker.logError("signature-okhttp3", "signature exception = " + e.getMessage(), true);
        }
        return headerMap;
    }

    /**
     * Copies the whole stream into memory and tries to leave the request sendable. A null stream,
     * or any exception while reading, returns null and leaves the builder untouched.
     */
    private static byte[] readStreamBytes(InputStream input, com.dianping.nvnetwork.Request.Builder builder) {
        if (input == null) {
            return null;
        }
        try {
            if (input.markSupported()) {
                // The mark is set with a read limit of 0. After the full read, reset may therefore
                // throw on streams that honour the limit, which is the case handled below.
                input.mark(0);
            }

            int size = input.available();
            // available() only presizes the buffer. When it reports 0, a 4 KiB start is used and
            // the loop still reads to end of stream.
            ByteArrayOutputStream output = new ByteArrayOutputStream((size > 0) ? size : 1024 * 4);
            byte[] buff = new byte[1024 * 4];
            int len;
            while ((len = input.read(buff)) != -1) {
                output.write(buff, 0, len);
            }
            // 流不可重置时，用读出的数据重新设置请求体
            if (input.markSupported()) {
                try {
                    input.reset();
                } catch (IOException e) {
                    // Rewinding failed, so the builder gets a new stream over the bytes just read,
                    // and the request still carries its body.
                    builder.input(new ByteArrayInputStream(output.toByteArray()));
                }
            } else {
                // A stream without mark support cannot be rewound at all, so it is always replaced
                // with a copy.
                builder.input(new ByteArrayInputStream(output.toByteArray()));
            }
            return output.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
