package com.sankuai.meituan.skyeye.library.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds each report (rules, belong page, provider data) and sends it: normal reports aggregated,
 * errors at once. In the Meituan app reports are held by CacheManager until the rules are ready.
 */
public class SkyeyeMonitorImpl implements ISkyeyeMonitor {

    /**
     * Adds the host's identity fields (device, user, channel, login state) to a report.
     */
    static class BusinessMonitorDataProviderDelegate {
        private final ISkyeyeMonitorDataProvider provider;

        BusinessMonitorDataProviderDelegate(ISkyeyeMonitorDataProvider provider) {
            this.provider = provider;
        }

        /**
         * Null without a provider, so the report is marked to get the fields at flush time.
         */
        Map getProviderData(String pageName) {
            if (provider == null) {
                return null;
            }
            Map<String, Object> data = new HashMap<>();
            data.put("deviceId", provider.getDeviceId());
            data.put("userId", provider.getUserId());
            data.put("channel", provider.getChannel());
            data.put("isLogin", provider.isLoggedIn());
            data.put("loginType", provider.getLoginType());
            data.put("pushToken", provider.getPushToken());
            data.put("pageName", pageName);
            return data;
        }
    }

    @Override
    public void reportData(String business, String module, String type, String describe, Map map) {
        report(business, module, type, describe, map, false);
    }

    @Override
    public void reportWithMap(String business, String module, String type, Map map) {
        report(business, module, type, "", map, true);
    }

    @Override
    public void reportSuccess(String business, String module, String type, Map map) {
        reportWithMap(business, module, type, map);
    }

    @Override
    public void reportError(String business, String module, String type, String describe, Map map) {
        reportData(business, module, type, describe, map);
    }

    private void report(String business, String module, String type, String describe, Map map, boolean normal) {
        BusinessMonitorDataProviderDelegate bdp = new BusinessMonitorDataProviderDelegate(SkyeyeCenter.getDataProvider());
        if (SkyeyeUtils.isMeituanApp()) {
            CacheManager.getInstance().submitReport(business, module, type, describe, map, normal, bdp);
            return;
        }
        ReportDataParse.ReportData data = ReportDataParse.buildReportData(business, module, type, describe, map, normal, ReportDataParse.getBelong(business, map), bdp);
        if (data == null) {
            return;
        }
        if (data.normal) {
            SnifferHelper.reportAggregated(data);
        } else {
            SnifferHelper.reportSmell(data);
        }
    }
}
