/*
 * Builds and filters report records for monitoring events. buildReportData checks the event
 * against MonitorRuleDelegate rules and against a URL filter for data-conversion modules. It then
 * serializes business info, report type, provider data and a library version tag into JSON, and
 * falls back to an error record when serialization fails. isReportAllowed rechecks a stored record
 * by parsing its JSON back, appendProviderData merges provider data into it later, and getBelong
 * chooses the owner name for a report.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.model.GsonProvider;

import java.util.HashMap;
import java.util.Map;

class ReportDataParse {

    /**
     * Mutable report holder. The constructor sets the strings it touches to empty and weight to 1,
     * and pageName and babelJson start null. origin is one of the two constants, and
     * buildReportData always uses 2.
     */
    @Keep
    static final class ReportData {
        static final int FROM_BABEL = 1;
        static final int FROM_SNIFFER = 2;
        String babelJson;
        String business;
        String describe;
        String module;
        boolean needReportProviderData;
        boolean normal;
        int origin;
        String pageName;
        String reportJson;
        String type;
        int weight;

        public ReportData(int origin) {
            this.reportJson = "";
            this.business = "";
            this.module = "";
            this.type = "";
            this.describe = "";
            this.weight = 1;
            this.origin = origin;
        }

        public void setBabelMap(String babelJson) {
            this.babelJson = babelJson;
        }

        public void setBusiness(String business) {
            this.business = business;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public void setNormal(boolean normal) {
            this.normal = normal;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public void setProviderDataNeedReport(boolean needReportProviderData) {
            this.needReportProviderData = needReportProviderData;
        }

        public void setReportJson(String jsonString) {
            this.reportJson = jsonString;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }

    /**
     * Parses reportJson back into a map and runs the URL filter on its businessInfo entry. Any
     * exception allows the report, including the one from calling get on the null map Gson returns
     * for empty JSON.
     */
    static boolean isReportAllowed(ReportData reportData) {
        try {
            Map reportMap = (Map) GsonProvider.getInstance().getGson().fromJson(reportData.reportJson, new TypeToken<Map<Object, Object>>() {
            }.getType());
            return isUrlAllowed(reportData.pageName, reportData.module, reportData.normal, (Map) reportMap.get("businessInfo"));
        } catch (Exception e2) {
            if (SkyeyeCenter.debug) {
                System.out.println("Bussiness-Monitor :networkFilter:exception: " + e2.toString());
            }
            return true;
        }
    }

    /**
     * Only the modules "data_convert" and "skyeye_data_convert" with a String requestUrl are
     * filtered; a null map, other modules and non-String URLs pass.
     */
    private static boolean isUrlAllowed(String pageName, String module, boolean isNormal, Map map) {
        boolean isRuleAllowed;
        if (map == null) {
            return true;
        }
        if (!TextUtils.equals(module, "data_convert") && !TextUtils.equals(module, "skyeye_data_convert")) {
            return true;
        }
        if (!(map.get("requestUrl") instanceof String)) {
            return true;
        }
        String requestUrl = (String) map.get("requestUrl");
        // For normal reports, a non-empty requestUrl is removed from the map it was passed, so it
        // does not reach the JSON built afterward. The local copy still drives the checks below.
        if (!TextUtils.isEmpty(requestUrl) && isNormal) {
            map.remove("requestUrl");
        }
        // Requests of the login page to account hosts are never reported
        if (TextUtils.equals("com.meituan.passport.LoginActivity", pageName) && isPassportUrl(requestUrl)) {
            return false;
        }
        // Otherwise the decision belongs to the URL rules, which allow everything until the rule
        // parser exists.
        isRuleAllowed = MonitorRuleDelegate.getInstance().isAllowedUrl(requestUrl);
        return isRuleAllowed;
    }

    /**
     * Plain substring checks, so each host name matches anywhere in the URL, including path or
     * query.
     */
    private static boolean isPassportUrl(String url) {
        boolean contains;
        boolean contains2;
        boolean contains3;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        contains = url.contains("passport.company.example");
        if (contains) {
            return true;
        }
        contains2 = url.contains("verify.company.example");
        if (contains2) {
            return true;
        }
        contains3 = url.contains("open.company.example");
        return contains3;
    }

    /**
     * Returns the String "belong" entry of the detail map. The current activity is used instead
     * when the map is null or empty or the entry is empty, and the ClassCastException from a
     * non-String entry is caught with the same result. For report type "sdk_skyeye" the key is
     * also removed from the caller's map. For example, {belong: "X"} with "sdk_skyeye" returns "X"
     * and leaves the map without belong.
     */
    public static String getBelong(String reportType, Map detailData) {
        String belong;
        boolean equals;
        if (detailData == null || detailData.size() <= 0) {
            belong = "";
        } else {
            try {
                belong = (String) detailData.get("belong");
            } catch (Exception e) {
                return SkyeyeCenter.getCurrentActivity();
            }
            try {
                equals = TextUtils.equals(reportType, "sdk_skyeye");
                if (equals) {
                    detailData.remove("belong");
                }
            } catch (Exception e) {
            }
        }
        return TextUtils.isEmpty(belong) ? SkyeyeCenter.getCurrentActivity() : belong;
    }

    public static ReportData buildReportData(String business, String module, String type, String describe, Map map, boolean isNormal, String pageName, SkyeyeMonitorImpl.BusinessMonitorDataProviderDelegate provider) {
        String json = null;
        // First gate: except for data_convert and protocol_jump, events go through the
        // "other_business" rule with pageName as the moment. The call happens before the
        // initialization check and can start the lazy rule parser.
        if (!TextUtils.equals("data_convert", module) && !TextUtils.equals("protocol_jump", module) && !isRuleAllowed("other_business", pageName, isNormal) && SkyeyeCenter.isInitialized()) {
            if (SkyeyeCenter.debug) {
                System.out.println(String.format("Bussiness-Monitor:Report-Block:[module:%s],[type:%s]", module, type));
            }
            return null;
        } else if (SkyeyeCenter.isInitialized() && !isUrlAllowed(pageName, module, isNormal, map)) {
            if (SkyeyeCenter.debug) {
                System.out.println(String.format("Bussiness-Monitor:Report-Block:[module:%s],[type:%s]", module, type));
            }
            return null;
        } else {
            ReportData reportData = new ReportData(2);
            reportData.setPageName(pageName);
            HashMap hashMap = new HashMap();
            // The caller's map is nested by reference under businessInfo, and only when it is
            // non-empty.
            if (map != null && map.size() > 0) {
                hashMap.put("businessInfo", map);
            }
            hashMap.put("reportType", type);
            // Null provider data marks the record so appendProviderData can add it later.
            // Otherwise provider keys go in at top level and can replace reportType or
            // businessInfo, but not skyeyeVersion, which is put afterward.
            if (provider != null) {
                Map providerData = provider.getProviderData(pageName);
                if (providerData == null) {
                    reportData.setProviderDataNeedReport(true);
                } else {
                    hashMap.putAll(providerData);
                }
            }
            hashMap.put("skyeyeVersion", "1.1.52");
            try {
                // HTML escaping is off, so characters such as < and = stay literal in the JSON.
                json = new GsonBuilder().disableHtmlEscaping().create().toJson(hashMap);
            } catch (Throwable throwable) {
                reportData.setNormal(false);
                reportData.setBusiness("skyeye_check");
                reportData.setModule("SkyeyeMonitorImpl");
                reportData.setType("toJsonError");
                reportData.setDescribe("AssertionError");
                StringBuilder sb = new StringBuilder();
                sb.append("business:");
                sb.append(business);
                sb.append(",module:");
                sb.append(module);
                sb.append(",type:");
                sb.append(type);
                reportData.setReportJson(sb.toString());
            }
            // Only the failure path reaches here with null json; any serialized map yields at
            // least "{}".
            if (TextUtils.isEmpty(json)) {
                return reportData;
            }
            reportData.setNormal(isNormal);
            reportData.setBusiness(business);
            // The "skyeye_" prefix produces the second module name that the URL filter accepts
            // when isReportAllowed rechecks a stored record.
            reportData.setModule("skyeye_" + module);
            reportData.setType(type);
            reportData.setDescribe(describe);
            reportData.setReportJson(json);
            return reportData;
        }
    }

    private static boolean isRuleAllowed(String type, String moment, boolean isNormalShow) {
        return MonitorRuleDelegate.getInstance().matchRule(type, moment, isNormalShow);
    }

    /**
     * Re-parses reportJson, merges the page's provider data at top level and writes the JSON back.
     * Only JsonSyntaxException is turned into an error record; any other exception reaches the
     * caller.
     */
    public static void appendProviderData(ReportData reportData, SkyeyeMonitorImpl.BusinessMonitorDataProviderDelegate businessMonitorDataProviderDelegate) {
        try {
            Map map = (Map) GsonProvider.getInstance().getGson().fromJson(reportData.reportJson, new TypeToken<Map<Object, Object>>(){}.getType());
            map.putAll(businessMonitorDataProviderDelegate.getProviderData(reportData.pageName));
            reportData.setReportJson(new GsonBuilder().disableHtmlEscaping().create().toJson(map));
        } catch (JsonSyntaxException e) {
            reportData.setNormal(false);
            // Built before the setters below overwrite the fields, so the string keeps the
            // record's original business, module and type.
            StringBuilder sb = new StringBuilder();
            sb.append("business:");
            sb.append(reportData.business);
            sb.append(",module:");
            sb.append(reportData.module);
            sb.append(",type:");
            sb.append(reportData.type);
            reportData.setReportJson(sb.toString());
            reportData.setBusiness("skyeye_check");
            reportData.setModule("SkyeyeMonitorImpl");
            reportData.setType("toJsonError");
            reportData.setDescribe("AssertionError");
        }
    }
}
