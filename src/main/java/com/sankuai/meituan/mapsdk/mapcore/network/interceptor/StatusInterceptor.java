/*
 * Checks the business status field in JSON response bodies and turns any status other than 200
 * into a reported metric plus a BusinessException. intercept first lets unzipResponse wrap a gzip
 * body in a decompressing stream. readBytes then drains and closes the body, and the bytes are
 * parsed as JSON. Finally a new RawResponse is built whose body replays the buffered bytes.
 * Because the original body is consumed here, callers of this interceptor only ever see the
 * rebuilt body.
 */
package com.sankuai.meituan.mapsdk.mapcore.network.interceptor;

import android.net.Uri;
import android.util.ArrayMap;

import com.sankuai.meituan.mapsdk.mapcore.net.BusinessException;
import com.sankuai.meituan.mapsdk.mapcore.report.MapReport;
import com.sankuai.meituan.retrofit2.Headers;
import com.sankuai.meituan.retrofit2.HttpHeaders;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计业务错误状态的拦截器
 */
public final class StatusInterceptor implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RawResponse response = chain.proceed(request);

        Uri uri = Uri.parse(request.url());
        String api = uri.getPath();
        String key = uri.getQueryParameter("key");

        // 解压 gzip 响应
        response = unzipResponse(request, response);
        // The whole body is loaded into memory; readBytes closes the original body even if reading
        // fails.
        final byte[] bytes = readBytes(response.body());
        String json = new String(bytes, "UTF-8");
        try {
            // get status
            JSONObject jo = new JSONObject(json);
            // A body that is not JSON, or lacks status or msg, throws JSONException, which is only
            // printed, so such responses pass through with their bytes intact, as do responses
            // with status 200.
            final int status = jo.getInt("status");
            String msg = jo.getString("msg");
            // check status
            if (status != 200) {
                // The metric is sent before throwing, so each rejected status is counted even
                // though the caller receives only the exception.
                reportStatus(api, key, status);
                throw new BusinessException(status, msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ResponseBody _responseBody = response.body();
        // The rebuilt response gets a body that serves the bytes already read and forwards the rest.
        ResponseBody responseBody = new ResponseBody() {
            @Override
            public String contentType() {
                return _responseBody.contentType();
            }

            @Override
            public long contentLength() {
                // Reports the buffered, already decoded length, e.g. a gzip body that inflates to
                // 5000 bytes is advertised as 5000.
                return bytes.length;
            }

            @Override
            public InputStream source() {
                // Each call returns a fresh stream over the same array, so the body can be read
                // more than once.
                return new ByteArrayInputStream(bytes);
            }

            @Override
            public void close() {
                _responseBody.close();
            }
        };
        return new RawResponse.Builder(response).body(responseBody).build();
    }

    private static byte[] readBytes(ResponseBody body) throws IOException {
        InputStream in = body.source();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            body.close();
        }
    }

    private void reportStatus(String api, String key, int status) {
        // Sends status, api path and key as string dimensions and the status again as a float; key
        // is null when the URL has no key parameter.
        Map<String, String> stringMap = new ArrayMap<>();
        stringMap.put("status", String.valueOf(status));
        stringMap.put("api", api);
        stringMap.put("key", key);

        Map<String, Float> floats = new ArrayMap<>();
        floats.put("statusCode", (float) status);

        MapReport.report(stringMap, floats);
    }

    private RawResponse unzipResponse(Request request, RawResponse response) {
        Headers headers = Headers.fromList(response.headers());
        // Only bodies marked exactly gzip are unwrapped, and only when HttpHeaders.hasBody says
        // the method and response can carry a body.
        if ("gzip".equals(headers.get("Content-Encoding"))
                && HttpHeaders.hasBody(request.method(), response)) {
            // Content-Encoding and Content-Length are removed because the decompressed stream no
            // longer matches either of them.
            Headers newHeaders = headers.newBuilder().removeAll("Content-Encoding")
                    .removeAll("Content-Length").build();
            final ResponseBody body = response.body();
            ResponseBody responseBody = new ResponseBody() {
                @Override
                public String contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    return body.contentLength();
                }

                @Override
                public InputStream source() {
                    try {
                        // GZIPInputStream reads the gzip header on construction; if that fails,
                        // the exception is printed and a source from the original body is returned
                        // instead.
                        return new GZIPInputStream(body.source());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return body.source();
                }

                @Override
                public void close() {
                    body.close();
                }
            };
            return new RawResponse.Builder(response).headers(newHeaders.getHeaders()).body(responseBody).build();
        } else {
            return response;
        }
    }

}
