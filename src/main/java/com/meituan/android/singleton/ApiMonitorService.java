/*
 * Sends API request metrics and DNS results to the IMonitorService of the network factory. The
 * nested holder builds the single instance the first time getInstance runs, and in that same step
 * copies the factory's monitor service into a static field. Each report method checks that field
 * and does nothing when it is null, so reports are silently dropped if the factory was absent at
 * that moment.
 */
package com.meituan.android.singleton;

import com.sankuai.meituan.kernel.net.IMonitorService;
import com.sankuai.meituan.kernel.net.INetFactory;

import java.util.List;

public class ApiMonitorService {
    /**
     * Written only while SingletonHolder initializes; class initialization runs once, so a factory
     * that becomes available later is never picked up.
     */
    private static IMonitorService monitorService ;

    private static class SingletonHolder {
        private static ApiMonitorService instance = createInstance();

        private static ApiMonitorService createInstance() {
            INetFactory factory = RetrofitCallFactorySingleton.getNetFactory();
            if (factory != null) {
                monitorService = factory.getMonitorService() ;
            }
            return new ApiMonitorService();
        }
    }

    public static ApiMonitorService getInstance() {
        return SingletonHolder.instance;
    }

    private ApiMonitorService() {}

    public void reportCall(long cost, String path, int netType, int  httpCode, int bzCode, int status, int success, int sample, String reqId) {
        if (monitorService != null) {
            // The variants without an uploadRatio pass 100, and the variants without extra pass
            // null, to the same reportRequest call.
            monitorService.reportRequest(cost, path, netType, httpCode, bzCode, status, success, sample, reqId, null, 100);
        }
    }

    public void reportCallWithSample(long cost, String path, int netType, int  httpCode, int bzCode, int status, int success, int sample, String reqId, int uploadRatio) {
        if (monitorService != null) {
            monitorService.reportRequest(cost, path, netType, httpCode, bzCode, status, success, sample, reqId, null, uploadRatio);
        }
    }

    public void reportCallWithExtra(long cost, String path, int netType, int  httpCode, int bzCode, int status, int success, int sample, String reqId, String extra) {
        if (monitorService != null) {
            monitorService.reportRequest(cost, path, netType, httpCode, bzCode, status, success, sample, reqId, extra, 100);
        }
    }

    public void reportCallWithExtraAndSample(long cost, String path, int netType, int  httpCode, int bzCode, int status, int success, int sample, String reqId, String extra, int uploadRatio) {
        if (monitorService != null) {
            monitorService.reportRequest(cost, path, netType, httpCode, bzCode, status, success, sample, reqId, extra, uploadRatio);
        }
    }

    public void uploadDns(String host, List<String> dnsIpList) {
        if (monitorService != null) {
            monitorService.uploadDNS(host, dnsIpList);
        }
    }
}
