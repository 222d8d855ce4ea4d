/*
 * Thin reporting layer that sends every gray event under the grayv2 scene through CodeLogger, as
 * module and operation pairs with optional extra fields; normal events go out asynchronously.
 */
package com.sankuai.saas.foundation.boot.gray;

import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * 灰度日志上报工具类。
 */
class GrayLogger {

  private static final String SCENE = "grayv2";

  /**
   * Sends no extra fields; only module and operation describe the event.
   */
  static void debug(String module, String operation) {
    CodeLogger.reportWithDerivedTitle(SCENE, module, operation, null);
  }

  static void error(String module, String operation, Map<String, Object> extra, Throwable throwable) {
    CodeLogger.reportErrorWithDefaultTitle(SCENE, module, operation, extra, throwable);
  }

  static void normal(String module, String operation, Map<String, Object> extra) {
    CodeLogger.reportEventAsync(SCENE, module, operation, extra);
  }

  /**
   * Summarises a parsed response: account ids when an AccountService exists, the liteset count (0
   * for null) and the number of exact versions. The map text is added only when it has entries.
   */
  static void logVersionsParsed(GrayStrategy[] grayStrategies, Map<String, String> versionMap) {
    try {
      AccountService accountService = BundlePlatform.getService(AccountService.class);
      Map<String, Object> infoMap = new HashMap<>();
      if (accountService != null) {
        infoMap.put("userId", String.valueOf(accountService.getUserId()));
        infoMap.put("tenantId", StringUtils.nullToEmpty(accountService.getTenantId()));
        infoMap.put("poiId", StringUtils.nullToEmpty(accountService.getStoreId()));
      }
      infoMap.put("litesets", grayStrategies != null ? grayStrategies.length : 0);
      infoMap.put("exactVersions", versionMap.size());
      if (!versionMap.isEmpty()) {
        infoMap.put("versionMap", versionMap.toString());
      }
      CodeLogger.reportEventAsync(SCENE, "gray_api", "versions_parsed", infoMap);
    } catch (Exception e) {
      CodeLogger.reportErrorWithDefaultTitle(SCENE, "gray_api", "versions_parsed_log_fail", null, e);
    }
  }
}
