/*
 * Builds one network service per instance in the constructor and sends every asynchronous request
 * through it. pendingRequests maps each MApiRequest instance to the wrapper that carries the
 * converted request, the handler and the interrupter. The wrapper also receives the map itself.
 * abort removes the entry and cancels the request by the converted request the wrapper holds.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.interceptors.MapiInterceptorManager;
import com.dianping.dataservice.mapi.interceptors.YodaResponseInterrupter;
import com.dianping.dataservice.mapi.utils.HeaderUtils;
import com.dianping.dataservice.mapi.utils.LocationLfpBuilder;
import com.dianping.dataservice.mapi.utils.LogUtils;
import com.dianping.dataservice.mapi.utils.MAPIConverter;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.dataservice.mapi.utils.RequestSignUtils;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The mapi service on the long-connection network service: each request is converted to the
 * network service's form and runs through the chain MapiInterceptorManager configures (protocol,
 * signing, risk, Yoda); the answer comes back converted, and a failure is first offered to the
 * response interrupters (Yoda verification). One request instance runs once at a time. Before the
 * chain's own steps each request gets the location fingerprint header (when the settings ask for
 * it) and the forced signature (RequestSignUtils, when force signing is on).
 */
public class DefaultMApiService implements MApiService {

    private final MapiNVNetworkServiceWrapper networkService;
    private final MapiInterceptorManager.MapiResponseInterrupter interrupter;
    private final ConcurrentHashMap<HttpRequest, InnerMapiRequestHandlerWrapper> pendingRequests = new ConcurrentHashMap<>();

    /**
     * Static and shared by all instances. It keeps no state and reads MapiConfig on each call, so
     * a settings change applies from the next request on.
     */
    private static final BasicMApiRequest.ProcessRequestHandler PRE_PROCESS = new BasicMApiRequest.ProcessRequestHandler() {
        @Override
        public Request process(Request request) {
            MapiConfig config = MapiConfig.getInstance();
            List<NameValuePair> lfp = LocationLfpBuilder.buildLfpParams(request, config.isAdditionalLfpHeader(),
                    config.getLfpPathRules(), config.getLfpShrinkMode(), config.getLfpMaxShrinkLength(),
                    config.getLfpMaxShrinkArraySize());
            // buildLfpParams may return null, and pairs with a null value are skipped, so only
            // values that are present become headers.
            if (lfp != null) {
                for (NameValuePair pair : lfp) {
                    if (pair.getValue() != null) {
                        HeaderUtils.putHeader(request.headers(), pair.getName(), pair.getValue(), false);
                    }
                }
            }
            return RequestSignUtils.processRequest(request, null);
        }
    };

    public DefaultMApiService(Context context) {
        // Runs before configureBuilder and before any request, because PRE_PROCESS reads this
        // shared instance on every call.
        MapiConfig.getInstance().init(context);
        NVDefaultNetworkService.Builder builder = MapiInterceptorManager.getInstance().configureBuilder(context,
                new NVDefaultNetworkService.Builder(context), PRE_PROCESS, new NetworkInfoHelper(context), null, null);
        this.networkService = new MapiNVNetworkServiceWrapper(builder.build());
        // A single interrupter per service, handed to every wrapper so that a failed answer can be
        // offered to it.
        this.interrupter = new YodaResponseInterrupter(context);
    }

    @Override
    public void exec(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler) {
        // A request instance stays in the map until its entry is removed, so an exec of the same
        // instance in the meantime is only logged. That handler then gets no callback.
        if (pendingRequests.containsKey(request)) {
            LogUtils.logWarning("cannot exec duplicate request (same instance)", true);
            return;
        }
        // execSync converts with the same flag, so both paths send the request in the same form.
        Request nvRequest = MAPIConverter.toNvRequest(request, false);
        InnerMapiRequestHandlerWrapper wrapper = new InnerMapiRequestHandlerWrapper(request, nvRequest, handler,
                pendingRequests, this, interrupter);
        // Put before the network call, so the entry already exists even if the answer comes back
        // at once.
        pendingRequests.put(request, wrapper);
        networkService.exec(nvRequest, wrapper);
    }

    @Override
    public MApiResponse execSync(MApiRequest request) {
        // No wrapper and no map entry: no interrupter sees this answer, and abort cannot cancel
        // it.
        return MAPIConverter.toMApiResponse(networkService.execSync(MAPIConverter.toNvRequest(request, false)));
    }

    @Override
    public void abort(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler, boolean mayInterruptIfRunning) {
        // Neither the handler nor mayInterruptIfRunning is checked, so any caller holding the
        // request cancels it. Because the entry is gone, the same instance can then be passed to
        // exec again.
        InnerMapiRequestHandlerWrapper wrapper = pendingRequests.remove(request);
        if (wrapper != null) {
            // Cancels by the converted request stored in the wrapper, the same instance
            // networkService.exec received.
            networkService.abort(wrapper.nvRequest);
        }
    }
}
