/*
 * Holds the app-wide interceptor registry for MApi and wires it into an NVDefaultNetworkService
 * builder. configureBuilder adds a fixed sequence of interceptors. Two of them, headInterceptor
 * and tailInterceptor, apply the caller-registered head and tail MapiInterceptor lists. Four
 * placeholders take their behaviour from the named map at request time. The lists are
 * copy-on-write and the map is concurrent, so registration can happen while requests are in
 * flight. Each request works on a snapshot copy, so a change affects only requests that start
 * afterwards.
 */
package com.dianping.dataservice.mapi.interceptors;

import android.content.Context;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.ResponseUnauthorizedListener;
import com.dianping.dataservice.mapi.impl.UpdateNewTokenListener;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.functions.Func1;

/**
 * MApi 请求过程中拦截器控制器.
 * 支持{@link MApiService} 内部使用拦截器对请求/结果进行拦截。
 */
public class MapiInterceptorManager {

    /**
     * Applied by headInterceptor in insertion order; addHeadInterceptor ignores an interceptor
     * already present by equals.
     */
    private final CopyOnWriteArrayList<MapiInterceptor> headInterceptors = new CopyOnWriteArrayList<>();
    /**
     * Applied by tailInterceptor, under the same ordering and duplicate rules as the head list.
     */
    private final CopyOnWriteArrayList<MapiInterceptor> tailInterceptors = new CopyOnWriteArrayList<>();
    /**
     * Only stored, added to and removed here; this class never calls interrupt itself.
     */
    private final CopyOnWriteArrayList<MapiResponseInterrupter> responseInterrupters = new CopyOnWriteArrayList<>();
    /**
     * Looked up by RxInterceptorPlaceholder on every request, keyed by names such as "backup_1".
     */
    private final ConcurrentHashMap<String, RxInterceptor> namedInterceptors = new ConcurrentHashMap<>();
    private final RxInterceptor headInterceptor = new RxInterceptor() {
        @Override
        public Observable<Response> intercept(RxChain chain) {
            // Copying the list gives the request and response passes of one call the same
            // interceptors, even if the list changes in between.
            List<MapiInterceptor> localInterceptors = new ArrayList<>(headInterceptors);
            Request realRequest = applyRequestInterceptors(localInterceptors, chain.request());
            return chain.proceed(realRequest).map(new Func1<Response, Response>() {
                @Override
                public Response call(Response rawResponse) {
                    return applyResponseInterceptors(localInterceptors, rawResponse);
                }
            });
        }
    };
    private final RxInterceptor tailInterceptor = new RxInterceptor() {
        @Override
        public Observable<Response> intercept(RxChain chain) {
            List<MapiInterceptor> localInterceptors = new ArrayList<>(tailInterceptors);
            Request realRequest = applyRequestInterceptors(localInterceptors, chain.request());
            return chain.proceed(realRequest).map(new Func1<Response, Response>() {
                @Override
                public Response call(Response rawResponse) {
                    return applyResponseInterceptors(localInterceptors, rawResponse);
                }
            });
        }
    };

    /**
     * Feeds each interceptor the previous one's result. One that throws has its stack trace
     * printed and is skipped, and the request from the step before is carried forward.
     */
    private Request applyRequestInterceptors(List<MapiInterceptor> interceptors, Request request) {
        for (int i = 0; i < interceptors.size(); i++) {
            try {
                request = interceptors.get(i).onRequest(request);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return request;
    }

    /**
     * Walks the list backwards, so the response unwinds in the reverse of the request order. For
     * example, with [A, B] the request passes A then B, and the response passes B then A.
     * Exceptions are skipped as in the request pass.
     */
    private Response applyResponseInterceptors(List<MapiInterceptor> interceptors, Response response) {
        for (int i = interceptors.size() - 1; i >= 0; i--) {
            try {
                response = interceptors.get(i).onResponse(response);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return response;
    }

    /** 注册拦截器 */
    @Deprecated
    public MapiInterceptorManager registerInterceptor(String name, RxInterceptor interceptor) {
        // ConcurrentHashMap throws on a null name or interceptor; the exception is printed and the
        // call still returns this for chaining.
        try {
            namedInterceptors.put(name, interceptor);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return this;
    }

    /** 注销拦截器 */
    @Deprecated
    public MapiInterceptorManager unregisterInterceptor(String name) {
        try {
            namedInterceptors.remove(name);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The nested holder class is initialised on the first getInstance call, which creates exactly
     * one manager.
     */
    private static final class InstanceHolder {
        private static final MapiInterceptorManager INSTANCE = new MapiInterceptorManager();
    }

    private MapiInterceptorManager() {
    }

    public static MapiInterceptorManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public MapiInterceptorManager addTailInterceptor(MapiInterceptor interceptor) {
        // contains relies on equals, so an equal interceptor added twice is kept once and runs
        // once per request.
        if (!tailInterceptors.contains(interceptor)) {
            tailInterceptors.add(interceptor);
        }
        return this;
    }

    public MapiInterceptorManager addHeadInterceptor(MapiInterceptor interceptor) {
        if (!headInterceptors.contains(interceptor)) {
            headInterceptors.add(interceptor);
        }
        return this;
    }

    public MapiInterceptorManager addResponseInterrupter(MapiResponseInterrupter interrupter) {
        if (!responseInterrupters.contains(interrupter)) {
            responseInterrupters.add(interrupter);
        }
        return this;
    }

    /**
     * Returns the live list itself, so callers iterate over its copy-on-write snapshot and any
     * change they make alters the registry.
     */
    public List<MapiResponseInterrupter> getResponseInterrupters() {
        return responseInterrupters;
    }

    public RxInterceptor getInterceptor(String name) {
        try {
            // A missing name yields null. A null name makes ConcurrentHashMap throw, and that is
            // also turned into null, so the placeholder simply passes through.
            return namedInterceptors.get(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public MapiInterceptorManager removeTailInterceptor(MapiInterceptor interceptor) {
        tailInterceptors.remove(interceptor);
        return this;
    }

    public MapiInterceptorManager removeHeadInterceptor(MapiInterceptor interceptor) {
        headInterceptors.remove(interceptor);
        return this;
    }

    public MapiInterceptorManager removeResponseInterrupter(MapiResponseInterrupter interrupter) {
        responseInterrupters.remove(interrupter);
        return this;
    }

    /**
     * onRequest's return value becomes the next interceptor's input, and the same holds for
     * onResponse.
     */
    public interface MapiInterceptor {

        Request onRequest(Request request);

        Response onResponse(Response response);
    }

    public NVDefaultNetworkService.Builder configureBuilder(
            Context context,
            NVDefaultNetworkService.Builder builder,
            BasicMApiRequest.ProcessRequestHandler preProcessHandler,
            NetworkInfoHelper dnsHelper,
            UpdateNewTokenListener updateListener,
            ResponseUnauthorizedListener unauthorizedListener
    ) {
        // Interceptors are added in this exact sequence. Head interceptors come before
        // pre-processing, and tail interceptors come after protocol handling, mocking and sign
        // post-processing. Then come the four named placeholders, risk processing and yoda-header
        // clearing. The placeholder names must match the keys passed to registerInterceptor.
        return builder.addRxInterceptor(headInterceptor)
                .addRxInterceptor(new MapiRequestPreProcessInterceptor(preProcessHandler))
                .addRxInterceptor(new MapiProtocolInterceptor(dnsHelper, updateListener, unauthorizedListener))
                .addRxInterceptor(RxNVNetworkMockInterceptor.getInstance())
                .addRxInterceptor(new MapiRequestPostProcessInterceptor())
                .addRxInterceptor(tailInterceptor)
                .addRxInterceptor(new RxInterceptorPlaceholder("backup_1"))
                .addRxInterceptor(new RxInterceptorPlaceholder("backup_2"))
                .addRxInterceptor(new RxInterceptorPlaceholder("buff_preload"))
                .addRxInterceptor(new RxInterceptorPlaceholder("fetch_preload"))
                .addRxInterceptor(new RiskProcessInterceptor(context))
                .addRxInterceptor(new FixYodaInterceptor());
    }

    public interface MapiResponseInterrupter {
        /**
         * 拦截器拦截 Response.
         *
         * @param service 请求服务
         * @param request 请求对象
         * @param handler 请求处理句柄
         * @param response 响应结果
         */
        boolean interrupt(MApiService service, MApiRequest request, RequestHandler handler, MApiResponse response);
    }
}
