/*
 * Contract for the network clients here: synchronous execute4 returning a MidasResponse,
 * asynchronous enqueue2 with a handler, and cancelAll2.
 */
package com.soldedor.ad.network;

import com.soldedor.ad.network.model.MidasRequestHandler;
import com.soldedor.ad.network.model.MidasResponse;

public interface IHttpClient {
    MidasResponse execute4(IRequest request, String methodId);

    void cancelAll2(IRequest request);

    void enqueue2(IRequest request, MidasRequestHandler requestHandler);
}
