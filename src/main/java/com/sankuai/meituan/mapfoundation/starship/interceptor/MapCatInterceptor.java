/*
 * Watches each response coming back from the network chain and, for responses not served from
 * cache, sends one monitoring record with path, mapped error code, request and response sizes,
 * timing, tunnel, IP and headers. Each instance builds its own monitor service, whose union id is
 * the one passed to the constructor. intercept only maps the response stream and returns every
 * response unchanged. Any exception while building or sending the record is caught and printed, so
 * it never replaces the response.
 */
package com.sankuai.meituan.mapfoundation.starship.interceptor;

import android.content.Context;
import android.net.Uri;

import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

/**
 * Reports each non-cached response to the CAT monitor service.
 */
public class MapCatInterceptor implements CatInterceptor {
    Context context;
    int appId;
    String unionId;
    String appKey;
    MonitorService monitorService;

    public MapCatInterceptor(Context context, int appId, String unionId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.unionId = unionId;
        this.appKey = appKey;
        // getUnionid reads the captured constructor parameter unionId, which shadows the field of
        // the same name.
        this.monitorService = new BaseMonitorService(context, appId, appKey) {
            @Override
            protected String getUnionid() {
                return unionId;
            }
        };
    }

    /**
     * Counts header bytes as the default-charset length of all keys and values joined with no
     * separators; for example {"a":"bc"} counts 3. A null value adds the four characters of null.
     */
    private int getHeadersSize(Map<String, String> headers) {
        if (headers == null || headers.size() == 0) {
            return 0;
        }
        StringBuilder valueBuilder = new StringBuilder();
        for (String key : headers.keySet()) {
            valueBuilder.append(key).append(headers.get(key));
        }
        return valueBuilder.toString().getBytes().length;
    }

    @Override
    public Observable<Response> intercept(RxInterceptor.RxChain chain) {
        final Request request = chain.request();
        Observable<Response> result = chain.proceed(request);
        return result.map(new Func1<Response, Response>() {

            @Override
            public Response call(Response response) {
                // Cached responses are returned with nothing reported.
                if (response.isCache()) {
                } else {
                    try {
                        int errNo = 0;
                        // Statuses 204 and 205 are replaced by fixed custom codes; any other
                        // status, for example 200 or 404, is reported unchanged.
                        int resCode = response.statusCode();
                        //customized
                        if (resCode == 204) {
                            errNo = 7980204;
                        } else if (resCode == 205) {
                            errNo = 7980205;
                        } else {
                            errNo = resCode;
                        }

                        String path;

                        // The path prefers the request's catCommand; when that is null or empty,
                        // host plus URL path is used, so host h and path /p give h/p.
                        path = request.catCommand();
                        if (path == null || path.isEmpty()) {
                            Uri uri = Uri.parse(request.url());
                            path = uri.getHost() + uri.getPath();
                        }

                        // reset moves a markable body back to its last mark before available() is
                        // read, so bytes already consumed are counted. If reset throws, the catch
                        // skips the report.
                        InputStream inputStream = request.input();
                        if (inputStream != null && inputStream.markSupported()) {
                            inputStream.reset();
                        }
                        // For example, 100 available body bytes, headers {"k":"v"} counting 2, and
                        // a 30-byte URL give reqSize 132.
                        int reqSize = (inputStream != null ? inputStream.available() : 0) +
                                getHeadersSize(request.headers()) +
                                request.url().getBytes().length;
                        int respSize = (response.result() != null ? response.result().length : 0) +
                                getHeadersSize(response.headers());

                        // A null or empty extend map is reported as an empty string; otherwise
                        // each entry becomes a field of one JSON object.
                        Map<String, String> catExtendMap = request.getCatExtendMap();
                        String catExtendStr = "";
                        if (catExtendMap != null && !catExtendMap.isEmpty()) {
                            JSONObject jsonObject = new JSONObject();
                            for (String key : catExtendMap.keySet()) {
                                jsonObject.put(key, catExtendMap.get(key));
                            }
                            catExtendStr = jsonObject.toString();
                        }

                        String requestUrl = request.url();

                        // replace swaps every occurrence of the host text in the URL, not only the
                        // host part. Only the reported URL changes; path was already computed.
                        if (requestUrl.contains("render=0")) { // 以固定的host上报
                            requestUrl = requestUrl.replace(Uri.parse(request.url()).getHost(), "maprender-pre-load-data.com");
                        }

                        monitorService.pvCat(0,
                                path,
                                0,
                                response.tunnel,
                                response.source,
                                errNo,
                                reqSize,
                                respSize,
                                (int) response.getTimeInterval(),
                                response.ip,
                                catExtendStr,
                                request.samplingRate(),
                                requestUrl,
                                response.originalUrl(),
                                request.method(),
                                request.headers(),
                                response.headers(),
                                null,
                                "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }
        });
    }
}
