/*
 * Reports each network response of the nvnetwork Rx pipeline to the monitoring service obtained
 * from CatHelper. The interceptor maps the downstream Observable so that every non-cached Response
 * passes through reportCat. reportCat derives a command name, a status code, request and response
 * sizes, an extension JSON and a report URL, then calls pvCat. The same Response object is emitted
 * whether reporting succeeds or throws.
 */
package com.sankuai.meituan.mapsdk.mapcore.network.interceptor;

import android.net.Uri;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.mapsdk.mapcore.CatHelper;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class RxCatInterceptor implements RxInterceptor {

    @Override
    public Observable<Response> intercept(RxChain chain) {
        final Request request = chain.request();
        return chain.proceed(request).map(new Func1<Response, Response>() {
            @Override
            public Response call(Response response) {
                return reportCat(response);
            }

            public Response reportCat(Response response) {
                // Responses served from cache produced no network traffic, so they are not
                // reported.
                if (!response.isCache()) {
                    try {
                        int code = response.statusCode();
                        // 204、205 映射为专用的 cat 状态码
                        if (code == 204) {
                            // Only 204 and 205 are remapped, to 7980204 and 7980205; every other
                            // status is passed through as it is.
                            code = 7980204;
                        }
                        if (code == 205) {
                            code = 7980205;
                        }
                        String catCommand = request.catCommand();
                        // Without an explicit command, host plus path of the URL stands in, e.g.
                        // host a.example and path /v1/tile give a.example/v1/tile.
                        if (catCommand == null || catCommand.isEmpty()) {
                            Uri uri = Uri.parse(request.url());
                            catCommand = uri.getHost() + uri.getPath();
                        }
                        InputStream inputStream = request.input();
                        // The body stream may already have been read while sending; rewinding a
                        // markable stream lets available() count from its mark again, while
                        // non-markable streams are measured from their current position.
                        if (inputStream != null && inputStream.markSupported()) {
                            inputStream.reset();
                        }
                        int requestSize = (inputStream != null ? inputStream.available() : 0) +
                                getHeadersSize(request.headers()) + request.url().getBytes().length;
                        int responseSize = (response.result() != null ? response.result().length : 0) +
                                getHeadersSize(response.headers());

                        String extend = "";
                        Map<String, String> extendMap = request.getCatExtendMap();
                        // An empty or missing extension map leaves extend as an empty string;
                        // otherwise each entry becomes one JSON field.
                        if (extendMap != null && !extendMap.isEmpty()) {
                            JSONObject catJsonObject = new JSONObject();
                            Set<String> keys = extendMap.keySet();
                            for (String key : keys) {
                                catJsonObject.put(key, extendMap.get(key));
                            }
                            extend = catJsonObject.toString();
                        }
                        // render=0 的预加载请求以固定域名上报
                        String reportUrl = request.url();
                        // Preload requests carrying render=0 are reported under a fixed host;
                        // String.replace substitutes every occurrence of the original host text in
                        // the URL, not just the authority part.
                        if (reportUrl.contains("render=0")) {
                            String host = Uri.parse(request.url()).getHost();
                            reportUrl = reportUrl.replace(host, "maprender-pre-load-data.example");
                        }
                        CatHelper.getMonitorService().pvCat(
                                0,
                                catCommand, // biz cmd
                                0,
                                response.tunnel,
                                response.source, // 请求来源
                                code, // status
                                requestSize,
                                responseSize,
                                (int) (response.getTimeInterval()),
                                response.ip,
                                extend,
                                request.samplingRate(),
                                reportUrl,
                                response.originalUrl(),
                                request.method(),
                                request.headers(),
                                response.headers(),
                                null,
                                ""
                        );
                    } catch (Exception e) {
                        // Any failure while building the report is only printed, and the response
                        // is still returned below.
                        e.printStackTrace();
                    }
                }
                return response;
            }
        });
    }

    /**
     * Sums the byte length of every key and value concatenated without separators, using the
     * platform default charset; a null or empty map gives 0.
     */
    private int getHeadersSize(Map<String, String> headers) {
        if (headers != null && headers.size() != 0) {
            StringBuilder result = new StringBuilder();
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                String value = headers.get(key);
                result.append(key).append(value);
            }
            return result.toString().getBytes().length;
        } else {
            return 0;
        }
    }

}
