/*
 * Offers three HttpClient adapters, each a RetrofitApacheClient over a different named call
 * factory from RetrofitCallFactorySingleton. Each lives in its own holder class, so a factory is
 * looked up only when its client is first requested.
 */
package com.meituan.android.singleton;

import org.apache.http.client.HttpClient;

public class HttpClientSingleton {

    public static final String DEFAULT_KEY = "default";
    public static final String UUID_KEY = "uuid";

    private static class UUIDSingletonHolder {
        private static HttpClient client = createClient();

        private static HttpClient createClient() {
            return new RetrofitApacheClient(RetrofitCallFactorySingleton.getCallFactory(
                    "uuid"));
        }
    }

    private static class DefaultSingletonHolder {
        private static HttpClient client = createClient();

        private static HttpClient createClient() {
            return new RetrofitApacheClient(RetrofitCallFactorySingleton.getCallFactory(
                    "defaultokhttp"));
        }
    }

    private static class ApiSingletonHolder {
        private static HttpClient client = createClient();

        private static HttpClient createClient() {
            return new RetrofitApacheClient(RetrofitCallFactorySingleton.getCallFactory(
                    "okhttp"));
        }
    }

    /**
     * Key mapping: null goes through getDefaultHttpClient to the "okhttp" client, DEFAULT_KEY
     * gives the "defaultokhttp" client, and UUID_KEY gives the "uuid" client; any other key,
     * including "okhttp" itself, throws IllegalArgumentException.
     */
    public static HttpClient getHttpClient(String key) {
        if(key == null) {
            return getDefaultHttpClient();
        } else if (key.equals(DEFAULT_KEY)) {
            return DefaultSingletonHolder.client;
        } else if (key.equals(UUID_KEY)) {
            return UUIDSingletonHolder.client;
        } else{
            throw new IllegalArgumentException("key:" + key + "not supported");
        }
    }

    public static HttpClient getDefaultHttpClient() {
        return ApiSingletonHolder.client;
    }
}
