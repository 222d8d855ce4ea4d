/*
 * Holds a process-wide MidasHttpEngine singleton that stores one injected IHttpClient and hands
 * out client objects. setClient must be called before getMapiClient, which otherwise returns null;
 * the create methods build new clients without touching the stored one.
 */
package com.soldedor.ad.network;

import android.content.Context;

public class MidasHttpEngine {
    private static String logTag = "MidasHttpEngine";

    private IHttpClient client;

    private MidasHttpEngine() {
    }

    public static MidasHttpEngine getInstance() {
        // The instance is created when Handle is first loaded, which the JVM does once and in a
        // thread-safe way.
        return MidasHttpEngine.Handle.instance;
    }

    public static void setClient(IHttpClient httpClient) {
        MidasHttpEngine.Handle.instance.client = httpClient;
    }

    public IHttpClient getMapiClient() {
        if (null != client) {
            // Returns a new wrapper around the stored client on every call.
            return new MidasMapiHttpClient(client);
        } else {
            return null;
        }
    }

    public IHttpClient createCommonClient(Context context) {
        return new MidasHttpClient(context);
    }

    public IHttpClient createMapiClient(IHttpClient localClient) {
        return new MidasMapiHttpClient(localClient);
    }

    @Deprecated
    public IHttpClient createLegacyHttpClient() {
        return new MidasHttpClient();
    }

    public IHttpClient createHttpClient(Context context) {
        return new MidasHttpClient(context);
    }

    static class Handle {
        private static MidasHttpEngine instance = new MidasHttpEngine();
    }

}
