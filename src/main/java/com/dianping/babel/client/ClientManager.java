/*
 * Process-wide singleton that holds an Android context and API service and lazily builds one
 * shared MApiClient from them.
 */
package com.dianping.babel.client;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;

public class ClientManager {

    private Context context;
    private MApiService apiService;

    private volatile MApiClient apiClient;

    private ClientManager() {

    }

    public static class Holder {
        static ClientManager instance = new ClientManager();
    }

    public static ClientManager getInstance() {
        return Holder.instance;
    }


    /**
     * Double-checked locking: the volatile field lets readers skip the lock once the client
     * exists. The client is built once from whatever init supplied at that moment, so init must
     * run before the first call, and later init calls do not change the existing client.
     */
    public MApiClient getApiClient() {

        if (apiClient == null) {
            synchronized (ClientManager.class) {
                if (apiClient == null) {
                    apiClient = new MApiClient(apiService, context);
                }
            }
        }
        return apiClient;
    }

    public void init(Context context, MApiService apiService) {
        this.context = context;
        this.apiService = apiService;
    }


    public Context getContext() {
        return context;
    }
}
