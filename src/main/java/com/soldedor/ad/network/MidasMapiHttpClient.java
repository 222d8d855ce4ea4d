/*
 * Forwards every IHttpClient call unchanged to the client given at construction, letting
 * MidasHttpEngine hand out a separate object over a shared client.
 */
package com.soldedor.ad.network;

import com.soldedor.ad.network.model.MidasRequestHandler;
import com.soldedor.ad.network.model.MidasResponse;

public class MidasMapiHttpClient implements IHttpClient {
    private IHttpClient delegate;

    /**
     * A null client is accepted here but makes every later call throw NullPointerException.
     */
    public MidasMapiHttpClient(IHttpClient httpClient) {
        delegate = httpClient;
    }

    @Override
    public MidasResponse execute4(IRequest request, String methodId) {
        return delegate.execute4(request, methodId);
    }

    @Override
    public void cancelAll2(IRequest request) {
        delegate.cancelAll2(request);
    }

    @Override
    public void enqueue2(IRequest request, MidasRequestHandler requestHandler) {
        delegate.enqueue2(request, requestHandler);
    }
}
