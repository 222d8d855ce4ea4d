/*
 * Picks the test or production base URL at construction and creates Retrofit service proxies for
 * that URL through NetManager's cache.
 */
package com.meituan.android.edfu.mbar.netservice;

import com.sankuai.meituan.retrofit2.Retrofit;

public class ScanNetService {

    /**
     * The constructor always replaces this value; isTestEnvironment returns false here, so
     * production is chosen unless a subclass overrides it.
     */
    protected String baseUrl = "https://mop.service.example/";

    public String getProdUrl() {
        return NetConstants.BASE_URL;
    }

    public String getTestUrl() {
        return NetConstants.TEST_BASE_URL;
    }

    public ScanNetService() {
        if (isTestEnvironment()) {
            baseUrl = getTestUrl();
        } else {
            baseUrl = getProdUrl();
        }
    }

    public <T> T createService(final Class<T> service) {
        Retrofit retrofit = NetManager.getInstance().getRetrofit(baseUrl, service);
        return retrofit.create(service);
    }

    public boolean isTestEnvironment() {
        return false;
    }

}
