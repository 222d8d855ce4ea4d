/*
 * Callback pair that receives the request together with its response on either outcome.
 */
package com.soldedor.ad.network.model;

public interface MidasRequestHandler<T extends MidasRequest, R extends MidasResponse> {

    void onSuccess(T midasRequest, R data);
    void onFailure(T midasRequest, R data);
}
