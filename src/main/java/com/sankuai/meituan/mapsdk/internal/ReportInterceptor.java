/*
 * Sits in the request chain to record metrics for each search call and to turn the service's JSON
 * status into an error. After the request proceeds, it reports upload and download sizes and the
 * call itself, unzips a gzip body, and reads the whole body into memory. It then swaps in a
 * replacement body holding that text and parses the JSON status field. Statuses other than 200 are
 * reported and raised as BusinessException. A body that is not JSON is reported as 1810, and the
 * rebuilt response is returned. One shared instance is created lazily through getInstance.
 */
package com.sankuai.meituan.mapsdk.internal;

import android.net.Uri;
import android.util.ArrayMap;

import com.sankuai.meituan.mapfoundation.starship.IRequest;
import com.sankuai.meituan.mapfoundation.starship.IResponse;
import com.sankuai.meituan.mapfoundation.starship.Interceptor;
import com.sankuai.meituan.mapfoundation.starship.ResponseBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

class ReportInterceptor implements Interceptor {

    private int countHeaderBytes(Map<String,String> headers) {
        if (headers == null || headers.size() == 0) {
            return 0;
        }

        StringBuilder header = new StringBuilder();
        for (String key: headers.keySet()) {
            header.append(key);
            header.append(headers.get(key));
        }
        byte[] bytes = header.toString().getBytes(StandardCharsets.UTF_8);
        return bytes.length;
    }

    /**
     * Estimates upload as header bytes plus URL bytes plus the body length; a length of -1 means
     * unknown and adds nothing.
     */
    private long requestSize(IRequest request) {
        long totalSize = countHeaderBytes(request.getHeaders());
        byte[] bytes = request.url().getBytes(StandardCharsets.UTF_8);
        totalSize += bytes.length;
        IRequest.IRequestBody body = request.body();
        if (body != null) {
            long length = body.contentLength();
            if (length != -1) {
                totalSize += length;
            }
        }
        return totalSize;
    }

    /**
     * Counts no URL or status line. Because intercept calls this before decompressGzip, the body
     * length is the one reported for the response as received.
     */
    private long responseSize(IResponse response) {
        long totalSize = countHeaderBytes(response.getHeaders());
        IResponse.IResponseBody body = response.body();
        if (body != null) {
            long length = body.contentLength();
            if (length != -1) {
                totalSize += length;
            }
        }
        return totalSize;
    }

    /**
     * Only an exact, case-sensitive "gzip" value triggers unzipping; any other response is
     * returned untouched.
     */
    private IResponse decompressGzip(IResponse response) {
        Map<String, String> headers = response.getHeaders();
        String encoding = headers.get("Content-Encoding");
        if (!"gzip".equals(encoding)) {
            return response;
        }

        // Taken out of the map getHeaders returned, since the wrapped body below yields already
        // unzipped bytes.
        headers.remove("Content-Encoding");
        final IResponse.IResponseBody originalBody = response.body();
        final IResponse.IResponseBody unzipBody = new IResponse.IResponseBody() {
            @Override
            public InputStream source() {
                // Each call wraps a fresh source in GZIPInputStream; if reading the gzip header
                // fails, it falls back to a new raw source from the original body.
                try {
                    return new GZIPInputStream(originalBody.source());
                } catch (IOException e) {
                    e.printStackTrace();
                    return originalBody.source();
                }
            }

            @Override
            public void close() {
                originalBody.close();
            }

            @Override
            public long contentLength() {
                // Reports the original, compressed length, not the unzipped size.
                return originalBody.contentLength();
            }

            @Override
            public String contentType() {
                return originalBody.contentType();
            }

            @Override
            public String string() {
                try {
                    MediaType type = contentType() == null ? null : MediaType.parse(contentType());
                    return new Buffer().readFrom(source()).readString(
                            type != null && type.charset() != null ? type.charset() : StandardCharsets.UTF_8);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };

        final IResponse originalResponse = response;
        return new IResponse() {
            @Override
            public int code() {
                return originalResponse.code();
            }

            @Override
            public IResponseBody body() {
                return unzipBody;
            }

            @Override
            public Map<String, String> getHeaders() {
                return originalResponse.getHeaders();
            }

            @Override
            public String message() {
                return originalResponse.message();
            }

            @Override
            public String url() {
                return originalResponse.url();
            }
        };
    }

    private ReportInterceptor() {
    }

    private static ReportInterceptor instance;

    /**
     * Lazily creates one shared instance, checking again under the class lock so two racing
     * threads do not both create one.
     */
    public static ReportInterceptor getInstance() {
        if (instance == null) {
            synchronized (ReportInterceptor.class) {
                if (instance == null) {
                    instance = new ReportInterceptor();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the JSON status both as a tag and as a float field, tagged with the API and the
     * request key.
     */
    private void reportStatus(String api, String key, int statusCode) {
        Map<String, String> tags = new ArrayMap<>();
        tags.put("status", String.valueOf(statusCode));
        tags.put( "api", api);
        tags.put( "key", key);

        Map<String, Float> fields = new ArrayMap<>();
        fields.put("MMapAndroidBizStatusCode", (float) statusCode);
        ReportManager.reportMonitorData(tags, fields);
    }

    /**
     * Recorded for every call that gets a response, whatever its status.
     */
    private void reportSearchCall(String api, String key) {
        Map<String, Object> meta = new ArrayMap<>();
        meta.put("search_sdk_api", api);
        meta.put("search_sdk_key", key);
        ReportManager.reportSearchMeta(meta);
    }

    /**
     * Tagged with the HTTP code, not the JSON status, with the byte counts sent as floats.
     */
    private void reportFlow(String api, int code, long upload, long download) {
        Map<String, String> tags = new ArrayMap<>();
        tags.put("status", String.valueOf(code));
        tags.put( "api", api);

        Map<String, Float> fields = new ArrayMap<>();
        fields.put("MMapAndroidUploadFlow", (float) upload);
        fields.put("MMapAndroidDownloadFlow", (float) download);

        ReportManager.reportMonitorData(tags, fields);
    }

    @Override
    public IResponse intercept(Chain chain) throws IOException {
        IRequest request = chain.request();
        // The request proceeds first; if it throws, nothing below is reported.
        IResponse response = chain.proceed(request);

        Uri uri = Uri.parse(request.url());
        // Every "/v1/" in the path is removed, so "/v1/location/geo" becomes "location/geo"; key
        // is the request's key query parameter, or null if absent.
        String api = uri.getPath().replace("/v1/", "");
        String key = uri.getQueryParameter("key");

        // Sizes are taken before decompression, so download flow reflects the body as received.
        long uploadFlow = requestSize(request);
        long downloadFlow = responseSize(response);
        reportFlow(api, response.code(), uploadFlow, downloadFlow);

        reportSearchCall(api, key);

        response = decompressGzip(response);
        try {
            Charset charset = StandardCharsets.UTF_8;
            IResponse.IResponseBody body = response.body();
            String contentType = body.contentType();
            if (contentType != null) {
                MediaType mediaType = MediaType.parse(contentType);
                if (mediaType != null && mediaType.charset() != null) {
                    charset = mediaType.charset();
                }
            }

            Buffer buffer;
            // The body is read fully into memory, and the nested finally closes the body even if
            // closing the stream throws.
            InputStream in = response.body().source();
            try {
                buffer = new Buffer().readFrom(in);
            } finally {
                try {
                    in.close();
                } finally {
                    response.body().close();
                }
            }
            final String bodyText = buffer.clone().readString(charset);
            final Charset bodyCharset = charset;
            final String bodyContentType = contentType;
            // The original stream has been consumed, so the text is re-encoded in the charset of
            // its Content-Type into a fresh body. Its length is reported as -1 because it is not
            // computed.
            response = new ResponseBuilder(response)
                    .setBody(new IResponse.IResponseBody() {
                        // Reading through string() or source() drains this buffer, so the
                        // replacement body can be read only once.
                        Buffer buffer = new Buffer().writeString(bodyText, bodyCharset);
                        @Override
                        public void close() {
                            buffer.close();
                        }

                        @Override
                        public long contentLength() {
                            return -1;
                        }

                        @Override
                        public String contentType() {
                            return bodyContentType;
                        }

                        @Override
                        public InputStream source() {
                            return buffer.inputStream();
                        }

                        @Override
                        public String string() {
                            return buffer.readString(bodyCharset);
                        }
                    })
                    .build();
            JSONObject resp = new JSONObject(bodyText);
            // A missing status gives -1, which is reported and raised like any other status that
            // is not 200.
            int status = resp.optInt("status", -1);
            String msg = resp.optString("msg", "");

            reportStatus(api, key, status);

            if (status != GlobalConfig.statusOk) {
                // MTCallback.onFailure looks for this exception as the cause of its failure and
                // maps its status with mapStatusCode.
                throw new BusinessException(status, msg);
            }
        } catch (JSONException e) {
            reportStatus(api, key, 1810);
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public String toString() {
        return "MapSearch-ReportInterceptor";
    }
}
