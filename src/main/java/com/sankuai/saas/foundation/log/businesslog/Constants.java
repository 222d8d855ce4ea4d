/*
 * Keys and strings for business logging: the remote config key, the production and test report
 * domains, and the scene, module and event names attached to code-log messages when a report step
 * fails.
 */
package com.sankuai.saas.foundation.log.businesslog;

public class Constants {
    public static final String BUSINESS_LOG_HORN_CONFIG_KEY = "businessLogConfig";

    public static final String BUSINESS_REPORT_DOMAIN_PROD = "https://logs.example";
    public static final String BUSINESS_REPORT_DOMAIN_TEST = "https://logs-test.example";


    public static final String LOG_SCENE = "business_log";
    /**
     * The group-polling names mark failures of the batching pipeline itself, while a failed batch
     * request uses the report-group names.
     */
    public static final String LOG_MODULE_GROUP_POLLING = "group_polling";
    public static final String LOG_MODULE_GROUP_POLLING_FAIL = "group_polling_fail";
    public static final String LOG_EVENT_REPORT_GROUP_FAIL = "report_group_api_fail";

    public static final String LOG_MODULE_REPORT = "report_api";
    public static final String LOG_EVENT_REPORT_API_FAIL = "report_api_fail";

    public static final String LOG_MODULE_REPORT_GROUP = "report_group_api";
    public static final String LOG_MODULE_APP_USER_INFO = "report_app_user_info";
    public static final String LOG_MODULE_APP_USER_INFO_FAIL = "report_app_user_info_fail";

}
