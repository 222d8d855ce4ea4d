/*
 * Adds an Accept-Encoding header to requests that carry neither Accept-Encoding nor Range, passes
 * the request down the chain, and decodes gzip or Brotli responses only when it made that offer.
 * supportsBrotli decides per request whether br is offered, from a global switch, a shared failure
 * counter, library availability and a host-plus-path list. Gzip bodies are decoded lazily as they
 * are read, while Brotli bodies are read fully and decoded while the response is rebuilt. Each
 * Brotli failure raises the shared counter, so enough failures stop later requests from offering
 * br.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.kernel.net.BrotliUtils;
import com.sankuai.meituan.kernel.net.IBrotliService;
import com.sankuai.meituan.retrofit2.ext.RetrofitGlobalConfig;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;

/**
 * Bridges from application code to network code. First it builds a network request from a user
 * request. Then it proceeds to call the network. Finally it builds a user response from the network
 * response.
 */
final class BridgeInterceptor implements Interceptor {

    /**
     * Defers an IOException to the first read, so a method that must return a stream can still
     * report the failure to whoever reads it.
     */
    private static InputStream failedInputStream(final IOException cause) {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                throw cause;
            }
        };
    }

    /**
     * Drains the whole source into memory, decodes it in one call and returns the decoded bytes;
     * try-with-resources closes the original body stream once it is drained.
     */
    private InputStream createBrotliInputStream(InputStream inputStream) throws IBrotliService.BrotliException {
        try (BufferedSource contentReader = Okio.buffer(Okio.source(inputStream))) {
            Buffer buffer = new Buffer(); //写临时缓存区
            contentReader.readAll(buffer);
            byte[] decompressedBytes = BrotliUtils.decompress(buffer.readByteArray());
            buffer.close();
            return new ByteArrayInputStream(decompressedBytes);
        } catch (IBrotliService.BrotliException brotliException) {
            // supportsBrotli compares this count with the threshold, so with a threshold of 3 the
            // third failure stops all later requests from offering br.
            int exceptionCount = RetrofitGlobalConfig.brotliExceptionCount.incrementAndGet();
            LogUtils.log("createBrDecompressInputStream exception code: " + brotliException.getErrorCode() + ", msg: " + brotliException.getMessage()
                            + ", exceptionCount:" + exceptionCount
            );
            throw brotliException;
        } catch (IOException e) {
            // A read failure is not rethrown here but surfaces on the first read of the returned
            // stream.
            return failedInputStream(e);
        }
    }

    /**
     * Unlike the gzip path, decoding happens now, during interception, rather than when the caller
     * reads the body.
     */
    private RawResponse decompressBrotliResponse(RawResponse response) throws IBrotliService.BrotliException {
        final String responseUrl = response.url();
        final String responseReason = response.reason();
        final int responseCode = response.code();
        Headers responseHeaders = Headers.fromList(response.headers());
        // 消费Content-Encoding和Content-Length字段
        responseHeaders = responseHeaders.newBuilder().removeAll("Content-Encoding").removeAll("Content-Length").build();

        final ResponseBody body = response.body();

        // Length -1 marks the decoded size as unknown, because the removed Content-Length
        // described the compressed bytes.
        ResponseBody decompressedBody =
                new ResponseBody.Builder(body).setContentType(body.contentType()).setContentLength(-1).setSource(createBrotliInputStream(body.source())).build();
        return new RawResponse.Builder().url(responseUrl).code(responseCode).reason(responseReason).headers(responseHeaders.getHeaders()).body(decompressedBody).build();
    }

    /**
     * url, code, reason and the trimmed headers are captured once and served by an anonymous
     * RawResponse whose body is gunzipped while read.
     */
    private RawResponse decompressGzipResponse(RawResponse response) {
        final String responseUrl = response.url();
        final String responseReason = response.reason();
        final int responseCode = response.code();
        // 消费Content-Encoding和Content-Length字段
        final Headers responseHeaders = Headers.fromList(response.headers())
                .newBuilder().removeAll("Content-Encoding").removeAll("Content-Length").build();
        final ResponseBody body = response.body();

        ResponseBody decompressedBody = new ResponseBody() {
            public InputStream source() {
                try {
                    // The constructor reads the gzip header from the body, which is why it can
                    // throw; every call to source wraps body.source() anew.
                    GZIPInputStream gzipInputStream = new GZIPInputStream(body.source());
                    return gzipInputStream;
                } catch (IOException e) {
                    // If anything goes wrong opening the stream, return one that reports the failure on read
                    return failedInputStream(e);
                }
            }

            public void close() {
                body.close();
            }

            public String contentType() {
                return body.contentType();
            }

            public long contentLength() {
                return -1;
            }
        };

        return new RawResponse() {
            @Override
            public String url() {
                return responseUrl;
            }

            @Override
            public int code() {
                return responseCode;
            }

            @Override
            public String reason() {
                return responseReason;
            }

            @Override
            public List<Header> headers() {
                return responseHeaders.getHeaders();
            }

            @Override
            public ResponseBody body() {
                return decompressedBody;
            }
        };
    }

    /**
     * 判断是否可以启用br压缩，只有以下需要满足才能启用br压缩：
     * 1. 总开关 RetrofitGlobalConfig.isBrotliEnabled() 为 true
     * 2. 异常次数没有超过阈值
     * 3. br库加载成功
     * 4. 请求的host+path匹配br压缩列表
     */
    private boolean supportsBrotli(Request okHttpRequest) {
        //assert 业务不使用br压缩，直接返回false
        if (!RetrofitGlobalConfig.isBrotliEnabled()) {
            return false;
        }

        //assert br压缩异常次数超过阈值，直接返回false
        if (RetrofitGlobalConfig.brotliExceptionCount.get() >= RetrofitGlobalConfig.getBrotliExceptionThreshold()) {
            return false;
        }

        //assert br库加载失败，直接返回false
        if (!BrotliUtils.isBrotliSupported()) {
            return false;
        }

        //assert 请求的host+path不在br压缩列表中，返回false
        try {
            URL url = new URL(okHttpRequest.url());
            // Matching uses exact host plus path without scheme, port or query, so host h with
            // path /a/b must be listed as h/a/b; an entry of * enables every request.
            String str = url.getHost() + url.getPath();
            Set<String> brList= RetrofitGlobalConfig.getBrotliHosts();

            if (str != null && brList != null) {
                return brList.contains(str) || brList.contains("*");
            }
        } catch (Exception e) {
            // A malformed URL or any other failure falls through to false, so br is then not
            // offered.
            System.out.println("supportBrCompress exception: "+e);
        }
        return false;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request userRequest = chain.request();

        boolean transparentBrCompression = supportsBrotli(userRequest);

        Request networkRequest = userRequest;
        // If we add an "Accept-Encoding: gzip" header field we're responsible for also decompressing
        // the transfer stream.
        boolean transparentGzip = false;
        // A caller-supplied Accept-Encoding or a Range request leaves the request unchanged and
        // transparentGzip false, so the response is then returned exactly as received.
        if (userRequest.header("Accept-Encoding") == null && userRequest.header("Range") == null) {
            transparentGzip = true;
            Request.Builder requestBuilder = userRequest.newBuilder();
            // 透明br压缩需要判断br压缩的透明条件
            if (transparentBrCompression) {
                requestBuilder.header("Accept-Encoding", "gzip,br");
            } else {
                requestBuilder.header("Accept-Encoding", "gzip");
            }
            networkRequest = requestBuilder.build();
        }

        RawResponse networkResponse = chain.proceed(networkRequest);


        // 解压br响应数据（透明br压缩&br压缩）
        if (transparentBrCompression && transparentGzip && "br".equalsIgnoreCase(HttpHeaders.findHeaderValue("Content-Encoding", networkResponse.headers())) && HttpHeaders.hasBody(networkRequest.method(), networkResponse)) {
            // Decoding needs all of these: br was offered here, the server answered
            // Content-Encoding br, and the method and status allow a body.
            return decompressBrotliResponse(networkResponse);
        }

        // 解压gzip响应数据（透明gzip压缩）
        if (transparentGzip && "gzip".equalsIgnoreCase(HttpHeaders.findHeaderValue("Content-Encoding", networkResponse.headers()))
                && HttpHeaders.hasBody(networkRequest.method(), networkResponse)) {
            // A br response arriving when br was not offered matches neither branch and passes
            // through encoded.
            return decompressGzipResponse(networkResponse);
        }

        return networkResponse;
    }

}
