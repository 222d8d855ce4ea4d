/*
 * Requests the gray release data for the current user, tenant and store, and turns the reply into
 * cached GrayStrategy entries and an exact bundle-version map. fetchGrayStrategyInternal builds
 * the request, applies a timeout and parses on the main thread. An object payload goes to
 * parseV2Response, which stores litesets and versions together through GrayConfigStorageHelper. An
 * array payload of liteset names is written straight to storage under key_gray_strategy_v2.
 * Failures are logged and turned into an empty string, so the returned Observable emits "" rather
 * than an error.
 */
package com.sankuai.saas.foundation.boot.gray;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 灰度发布信息获取器。
 * <p>负责向灰度 API 发起请求，解析包含 litesets 和 versions 的新版响应，
 * 并缓存为 {@link GrayStrategy} 数组和精确版本映射。
 * <p>同时提供公共参数构建方法。
 */
class GrayReleaseFetcher {

  private static final String KEY_GRAY_STRATEGY = "key_gray_strategy_v2";

  private final WeaklyConfigService mStorage;
  /**
   * Supplies the active strategy's API URL, used as the fallback request address, and is handed on
   * to the storage helper.
   */
  private final GrayStrategyManager mManager;

  GrayReleaseFetcher(WeaklyConfigService storage, GrayStrategyManager manager) {
    this.mStorage = storage;
    this.mManager = manager;
  }

  /**
   * 构建灰度接口公共请求参数。
   *
   * @return 包含 userId、poiId、tenantId、appType、appId 的参数 Map
   */
  Map<String, Object> buildGrayReleaseParams() {
    AccountService accountService = BundlePlatform.getService(AccountService.class);

    String tenantId = StringUtils.nullToEmpty(accountService.getTenantId());
    // A store id is sent only when isAllStore returns "0"; in any other case poiId is an empty
    // string.
    String poiId = "0".equals(accountService.isAllStore())
        ? StringUtils.nullToEmpty(accountService.getStoreId())
        : "";
    String userId = String.valueOf(accountService.getUserId());
    // appType falls back to "7", and appId is fixed at "5".
    String appType = BundlePlatform.getService(HornService.class).getString(
        "empower_native_config", "qnhAppType", String.valueOf(7));
    String appId = "5";

    Map<String, Object> params = new HashMap<>();
    params.put("userId", userId);
    params.put("poiId", poiId);
    params.put("tenantId", tenantId);
    params.put("appType", appType);
    params.put("appId", appId);
    return params;
  }

  /**
   * 从远程灰度 API 获取灰度策略信息，并更新缓存。
   * <p>从 Horn 读取超时时间和接口地址，发送请求后解析 litesets + versions 响应，
   * 失败或超时时记录日志。
   *
   * @return 响应 data 字符串的 Observable，无有效数据、失败或超时为空字符串
   */
  Observable<String> fetchGrayStrategyInternal() {
    AccountService accountService = BundlePlatform.getService(AccountService.class);

    String tenantId = StringUtils.nullToEmpty(accountService.getTenantId());
    String poiId = "0".equals(accountService.isAllStore())
        ? StringUtils.nullToEmpty(accountService.getStoreId())
        : "";
    String userId = String.valueOf(accountService.getUserId());
    // The request parameters repeat those of buildGrayReleaseParams. The timeout defaults to 2000
    // ms and the URL to the active strategy's getApiUrl unless HornService overrides them.
    int timeout = BundlePlatform.getService(HornService.class).getInt(
        "empower_native_config", "grayReleaseAPITimeout", 2000);
    String apiUrl = BundlePlatform.getService(HornService.class).getString(
        "empower_native_config", "greyReleaseTokenQueryApiURL", mManager.getStrategy().getApiUrl());
    String appType = BundlePlatform.getService(HornService.class).getString(
        "empower_native_config", "qnhAppType", String.valueOf(7));

    Map<String, Object> params = new HashMap<>();
    params.put("userId", userId);
    params.put("poiId", poiId);
    params.put("tenantId", tenantId);
    params.put("appType", appType);
    params.put("appId", "5");

    ApiService apiService = BundlePlatform.getService(ApiService.class);
    // observeOn precedes map, so parsing and storage writes run on the main thread. An exception
    // thrown while parsing becomes an error handled by onErrorResumeNext below.
    return apiService
        .sendRequest(apiUrl, params)
        .timeout(timeout, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .map(
            response -> {
              if (!TextUtils.isEmpty(response)) {
                JSONObject fullResponse = JSON.parseObject(response);
                // A missing code reads as -1, so only an explicit code of 0 counts as success.
                // Anything else yields an empty string and leaves the cache unchanged.
                int code = fullResponse.containsKey("code") ? fullResponse.getIntValue("code") : -1;
                if (code == 0) {
                  Object dataObj = fullResponse.get("data");
                  if (dataObj instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject) dataObj;
                    parseV2Response(jsonData);
                    return jsonData.toJSONString();
                  } else if (dataObj instanceof JSONArray) {
                    JSONArray arr = (JSONArray) dataObj;
                    // An empty list clears the cache to an empty array, so no header is added
                    // afterwards.
                    if (arr == null || arr.isEmpty()) {
                      mStorage.putObject(KEY_GRAY_STRATEGY, new GrayStrategy[0]);
                      GrayLogger.debug("strategy", "v1_empty_clear_cache");
                    } else {
                      // A single name becomes one FRONT_BACKEND strategy for ALL bundles, so
                      // GrayHeaderBuilder applies it to any bundle unless the name carries an rn_
                      // segment. A single empty name leaves the cache as it was.
                      if (arr.size() == 1) {
                        String key = arr.getString(0);
                        if (!TextUtils.isEmpty(key)) {
                          GrayStrategy s = new GrayStrategy();
                          s.liteSetName = key;
                          s.liteSetType = GrayStrategy.LiteSetType.FRONT_BACKEND;
                          s.childAppName = "ALL";
                          mStorage.putObject(KEY_GRAY_STRATEGY, new GrayStrategy[]{s});
                          GrayLogger.debug("strategy", "v1_success_single");
                        }
                      } else if (arr.size() > 1) {
                        // More than one name is treated as an error: it is reported with the count
                        // and list, and the cache is cleared.
                        Map<String, Object> infoMap = new HashMap<>();
                        infoMap.put("count", arr.size());
                        infoMap.put("litesets", arr.toJSONString());
                        GrayLogger.error("strategy", "multiple_keys", infoMap, null);
                        mStorage.putObject(KEY_GRAY_STRATEGY, new GrayStrategy[0]);
                      }
                    }
                    return arr.toJSONString();
                  }
                }
              }
              return "";
            })
        .onErrorResumeNext(
            error -> {
              // A reply slower than the timeout is reported as time_out and any other failure as
              // fail; both end in an empty string.
              if (error instanceof TimeoutException) {
                GrayLogger.error("strategy", "time_out", null, error);
              } else {
                GrayLogger.error("strategy", "fail", null, error);
              }
              return Observable.just("");
            });
  }

  /**
   * 解析新版响应格式 {litesets: [...], versions: {result: [...], conflict: {...}}}。
   *
   * @param jsonData 响应 data 对象
   */
  void parseV2Response(JSONObject jsonData) {
    if (jsonData == null) {
      return;
    }

    // Left null if litesets is absent or fails to parse; the versions are still parsed and stored
    // in that case.
    GrayStrategy[] grayLitesets = null;
    Map<String, String> exactVersionMap;

    String litesetsJson = jsonData.getString("litesets");
    if (!TextUtils.isEmpty(litesetsJson)) {
      try {
        grayLitesets = JSON.parseObject(litesetsJson, GrayStrategy[].class);
      } catch (Exception e) {
        GrayLogger.error("gray_api", "parse_litesets_error", null, e);
      }
    }

    JSONObject versionsObj = jsonData.getJSONObject("versions");
    exactVersionMap = parseVersionsResult(versionsObj);

    GrayConfigStorageHelper.storeGrayConfig(mStorage, grayLitesets, exactVersionMap, mManager);

    GrayLogger.logVersionsParsed(grayLitesets, exactVersionMap);
  }

  private Map<String, String> parseVersionsResult(JSONObject versionsObj) {
    Map<String, String> versionMap = new HashMap<>();
    if (versionsObj == null) {
      return versionMap;
    }

    try {
      String resultJson = versionsObj.getString("result");
      if (!TextUtils.isEmpty(resultJson)) {
        String[] resultArray = JSON.parseObject(resultJson, String[].class);
        if (resultArray != null) {
          for (String entry : resultArray) {
            if (!TextUtils.isEmpty(entry)) {
              String[] parts = entry.split("@");
              if (parts.length == 2) {
                versionMap.put(parts[0], parts[1]);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      GrayLogger.error("gray_api", "parse_versions_error", null, e);
    }

    return versionMap;
  }
}
